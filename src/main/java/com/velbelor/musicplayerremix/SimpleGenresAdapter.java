/*
 * Binds a cursor of genres (columns "name" and "_id") to list rows, with each row's view lookups
 * cached in a ViewHolder stored as the view tag. For each bound row, an AsyncTask loads the
 * genre's songs in the background to count them and to pick one random song's artwork. The
 * ImageView gets a placeholder DownloadedDrawable that weakly references that task, so a recycled
 * row can either cancel the old load or keep it running. The options area highlights on a held
 * press and opens a more-options dialog, and a ReversibleAlphabetIndexer rebuilt on sort-order
 * flips backs the SectionIndexer methods.
 */
package com.velbelor.musicplayerremix;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

public class SimpleGenresAdapter extends SimpleCursorAdapter implements SectionIndexer {

	private Handler handler = new Handler();	
	/**
	 * One runnable shared by all rows: each ACTION_DOWN replaces it, and removeCallbacks only
	 * removes the most recently posted one.
	 */
	private Runnable checkSelectionTimer;
	/**
	 * Holder of the row whose options dialog was opened last.
	 */
	private ViewHolder m_selectedHolder;
	private Context m_context;
	/**
	 * Layout inflated by newView; changing it through setResource affects only rows inflated
	 * afterward.
	 */
	private int m_layout;
	private int m_selectionColor;
	private ReversibleAlphabetIndexer m_alphaIndexer;
	/**
	 * Stays -1 until the first indexer setup, then holds the sort order the current indexer was
	 * built for.
	 */
	private int m_lastSortOrderId = -1;
	
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
    public SimpleGenresAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);
        try{
        	if(m_INFO){
        		Log.i("com.velbelor.musicplayerremix:SimpleGenresAdapter constructor", "selectionColor = "+selectionColor);
        	}
        	m_context = context;
        	m_layout = layout;
        	m_selectionColor = selectionColor;
        }catch(Exception e){}
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	View v = null;
    	
    	try{
    		LayoutInflater li = LayoutInflater.from(context); 
 	        v = li.inflate(m_layout, parent, false);
 	       ViewHolder holder = new ViewHolder();
 	        // Recorded per row so the touch handler restores the rest background that matches the
 	        // layout this view was inflated from.
 	        holder.layoutResource = m_layout;
 	        
 	        holder.rlGenreItemContainer = (RelativeLayout)v.findViewById(R.id.rlGenreItemContainer);
 	        holder.rlGenreItemOptions = (RelativeLayout)v.findViewById(R.id.rlGenreItemOptions); 
 	        holder.txtGenreInfoItem = 	(TextView)v.findViewById(R.id.txtGenreInfoItem); 	        
 	        holder.txtGenreNameItem = (TextView)v.findViewById(R.id.txtGenreNameItem); 
            holder.imgAlbumArtThumbnail = (ImageView)v.findViewById(R.id.imgAlbumArtThumbnail);        
 	     
 	        v.setTag(holder);
 	 
    	}catch(Exception e){
    		// A failed inflation is thrown on with its cause.
    		throw new RuntimeException(e);
    	}
        
        return v;
    }
    
    @Override
    public void bindView(final View v, Context context, Cursor cursor) {
    	try{
    		final ViewHolder holder = (ViewHolder) v.getTag();
	        // Holders are reused across rows, so name and id are overwritten on every bind to
	        // reflect the current cursor row.
	        holder.genreName = cursor.getString(cursor.getColumnIndexOrThrow("name"));        
	        holder.txtGenreNameItem.setText(holder.genreName);        	   
	        // Must be set before cancelPotentialDownload, which compares it against the running
	        // task's genre id.
	        holder.genreId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
	        
            try{
    	        if(holder.imgAlbumArtThumbnail != null){
    		        // Example: a row bound to genre 5 is rebound to genre 9 while the task for 5
    		        // runs, so 5 != 9 cancels it and a new task starts; if the row is rebound to 5
    		        // again, no task is started and the text is not cleared.
    		        if (cancelPotentialDownload(holder)) {
    	                AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
    	                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
    	                // The black placeholder both shows while loading and carries the task
    	                // reference that later binds inspect.
    	                holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
    	                // Count text stays empty until onPostExecute fills it, or stays empty if
    	                // the genre has no songs.
    	                holder.txtGenreInfoItem.setText("");
    	                
    	                try{
		                  	// If the executor rejects the task, the row keeps the placeholder and
		                  	// empty text.
		                  	task.execute(new ViewHolder[] { holder });
    	                }catch (RejectedExecutionException reqe) {
    	                	//Ignore this exception
    	                }
    		        }
    	        }
            }catch(Exception e){
            	if(m_ERROR){
            		Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresAdapter bindView", "ERROR while starting album art task = "+e.getMessage(), e);
            	}
            }
	        
	        // Listeners are reassigned on every bind so their closures capture this bind's holder.
	        holder.rlGenreItemOptions.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						if(m_INFO){
							Log.i("com.velbelor.musicplayerremix:SimpleGenresAdapter rlGenreItemOptions onClick",  "Now Playing list option click detected");
						}						
						displayOptions(v, holder);						
					}catch(Exception e){
						if(m_ERROR){
							Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresAdapter rlGenreItemOptions onClick",  e.getMessage(), e);
						}						
					}
				}
			});
	        
	        holder.rlGenreItemOptions.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try{
						final int action = event.getAction();
						if(m_INFO){
							Log.i("com.velbelor.musicplayerremix:SimpleGenresAdapter rlGenreItemOptions onTouch",  "Now Playing list option touch - action = "+action);						
						}
						
						if(action == MotionEvent.ACTION_DOWN) {
							// The highlight appears only if the press lasts 75 ms; an ACTION_UP or
							// ACTION_CANCEL before then removes the runnable, so nothing changes.
							checkSelectionTimer = new Runnable(){
								public void run() {
									v.setBackgroundColor(m_selectionColor);
								}
							};
							handler.postDelayed(checkSelectionTimer, 75);							
						}
						else
						if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
							handler.removeCallbacks(checkSelectionTimer);
							// Rest background is fully transparent for the dark layout and
							// 0x99-alpha black otherwise.
							if(holder.layoutResource == R.layout.sdi_item_dark){
								v.setBackgroundColor(0x00000000);
							}else{
								v.setBackgroundColor(0x99000000);
							}						
						}						
					}catch(Exception e){
						if(m_ERROR){
							Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresAdapter rlGenreItemOptions onClick",  e.getMessage(), e);
						}						
					}
					
					// Returning false leaves the event unconsumed, so the click listener still
					// fires.
					return false;
				}
			});
	        
        }catch(Exception e){
        	if(m_ERROR){
        		Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresAdapter bindView", e.getMessage(), e);
        	}
        }
    }
    
    /**
     * Returns the task only while the placeholder is still set; once a bitmap replaces it, or the
     * weakly held task is collected, this yields null.
     */
    private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
        if (holder != null) {
            Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }
    
    /**
     * Returns true when bindView should start a new task, either because no task is attached or
     * because the old one was cancelled.
     */
    private static boolean cancelPotentialDownload(ViewHolder holder)
    {
    	
    	boolean result = true;
        AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

        if (bitmapDownloaderTask != null) {
            long bitmapGenreId = bitmapDownloaderTask.genreId;
            
            // A genreId of -1 means the task has not reached doInBackground yet, so it is
            // cancelled even if it was made for the same genre.
            if ((bitmapGenreId == -1) || (bitmapGenreId != holder.genreId)) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same genre is already being loaded.
                result = false;
            }
        }
        return result;
    }

	public void setResource(int resource){
    	if(m_INFO){
    		Log.i("com.velbelor.musicplayerremix:SimpleGenresAdapter setResource", "resource = "+resource);
    	}
	    	m_layout = resource;
    }
    
    static class ViewHolder {
    	RelativeLayout rlGenreItemContainer;
    	RelativeLayout rlGenreItemOptions;    	
        TextView txtGenreInfoItem;
        TextView txtGenreNameItem;
        ImageView imgAlbumArtThumbnail;
        long genreId;
        int layoutResource;
        String genreName;
    }
    
    /**
     * The cast to RemixFragmentActivity throws if the context is another type; the click listener
     * catches and logs it.
     */
    private void displayOptions(View v, ViewHolder holder){
		if(m_INFO){
			Log.i("com.velbelor.musicplayerremix:SimpleGenresAdapter displayOptions", "displayOptions");
		}			
		
		m_selectedHolder = holder;
		// DialogFragment.show() will take care of adding the fragment in a transaction.
	    FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
        // Create and show the dialog.
        GenreMoreOptionsDialogFragment newFragment;            
        String title = holder.genreName;
        
        newFragment = new GenreMoreOptionsDialogFragment();
        // The return value of newInstance is discarded; the dialog shown is newFragment itself.
        newFragment.newInstance(m_context, title, holder.genreId, holder.genreName);
        
	    newFragment.show(fm, "dialogfragment_moreoptions");
    }
    
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, GenreDisplayInfo> {
    	private ViewHolder holder;
    	private Context context;
    	private long songId = -1;
		/**
		 * Stays -1 until doInBackground copies the holder's id; cancelPotentialDownload reads it
		 * from the UI thread.
		 */
		private long genreId = -1;

        public AlbumArtAsyncTask(Context context, ViewHolder holder) {
        	this.holder = holder;
        	this.context = context;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
        }
        
        @Override
        protected void onPreExecute() {
        	
        }

        // Load the song count and artwork in background.
        @Override
        protected GenreDisplayInfo doInBackground(ViewHolder... params) {
            holder = params[0];
        	GenreDisplayInfo gInfo = null;
        	
        	this.songId = -1;
            this.genreId = holder.genreId;        
        	
            try{
            	// A null or empty song list returns null, so onPostExecute changes nothing and the
            	// count text stays empty.
            	SongInfo[] songs = MusicUtils.getGenreSongsById(context, genreId, null);
            	if(songs == null){
            		return gInfo;
            	}            	
            	if(songs.length <= 0){
            		return gInfo;
            	}
            	
            	gInfo = new GenreDisplayInfo();
            	gInfo.songCount = songs.length;
            	
            	// A hidden thumbnail skips artwork loading but still reports the song count.
            	if(holder.imgAlbumArtThumbnail.getVisibility() != View.VISIBLE){
            		gInfo.bm = null;
            		return gInfo;
            	}
            	
            	// Use the artwork of a random song of the genre
            	Random generator = new Random();
            	// Index is in [0, length), e.g. 4 songs gives 0..3, so the art can differ between
            	// binds of the same genre.
            	int index = generator.nextInt(songs.length);
            	Uri sArtworkUri = Uri.parse("album_art");
            	// withAppendedId adds the album id as a path segment, e.g. album 12 yields
            	// "album_art/12".
            	Uri u = ContentUris.withAppendedId(sArtworkUri, songs[index].albumId);
            	
            	try{  
	            	gInfo.bm = MusicUtils.getThumbnail(context, u, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
            	}catch(Exception e){
            		gInfo.bm = null;
            	}
            	
            	// Fallback order: thumbnail by album URI, then artwork by song and album, then
            	// artwork by song alone with album -1.
            	if(gInfo.bm == null){
            		gInfo.bm = MusicUtils.getArtwork(context, true, songs[index].songId, songs[index].albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
            	}
            	
            	if(gInfo.bm == null){
            		gInfo.bm = MusicUtils.getArtwork(context, true, songs[index].songId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
            	}
            }
            catch(Exception e){
            	if(m_ERROR){
            		Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresAdapter AlbumArtAsyncTask doInBackground", "ERROR while loading genre info = "+e.getMessage(), e);
            	}
            }         
            
            return gInfo;
        }

        @Override
        protected void onCancelled() {
        }

        // Once complete, set the genre art and the song count.
        @Override
        protected void onPostExecute(GenreDisplayInfo gInfo) {
            // AsyncTask skips onPostExecute for cancelled tasks, so a rebound row never receives
            // an old genre's result.
            if (gInfo != null){        	    
	            if(gInfo.bm != null){
	            	// Replacing the placeholder detaches the task, so the next bind of this view
	            	// starts a fresh load.
	            	holder.imgAlbumArtThumbnail.setImageBitmap(gInfo.bm);
	            }
	            
		        // Zero never reaches here because empty genres return null; 1 gives "1 song", 3
		        // gives "3 songs".
		        if(gInfo.songCount != 1){
		        	holder.txtGenreInfoItem.setText(gInfo.songCount+" songs");
		        }else{
		        	holder.txtGenreInfoItem.setText(gInfo.songCount+" song");
		        }
            }
        }
    }
    
    /**
     * Holding the task only weakly keeps the drawable from retaining a finished task.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
        }

        public AlbumArtAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
    
    // From SectionIndexer interface
    @Override
	public int getPositionForSection(int section) {
		// With no indexer, every section maps to position 0 and every position maps to section 0.
		return m_alphaIndexer != null ? m_alphaIndexer.getPositionForSection(section) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return m_alphaIndexer != null ? m_alphaIndexer.getSectionForPosition(position) : 0;
	}

	@Override
	public Object[] getSections() {
		return m_alphaIndexer != null ? m_alphaIndexer.getSections() : null;
	}
	
	
	/** Sets up an alphabet indexer for name based sorts. */    
	public void setupAlphabetIndexer(Cursor cursor) {        
		if(cursor != null){
			 // Sort order 0 is name A-Z, 1 is name Z-A
			 switch(((GenresRBFActivity)m_context).m_sortOrderId) {
             	case 0:
             		// Rebuilds only when there is no indexer or the last build was descending;
             		// otherwise it keeps the indexer and swaps in the new cursor.
             		if(m_alphaIndexer == null || m_lastSortOrderId == 1){
             			if(m_alphaIndexer != null){
             				m_alphaIndexer.setCursor(null);
             				m_alphaIndexer = null;
             			}	             		
	             		
	             		m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, 
		            		cursor.getColumnIndex("name"), 
		            		" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ",
		                    false);
	             	}else{
	             		m_alphaIndexer.setCursor(cursor);
	             	}
	                break;
	            case 1:
	            	// Mirror of case 0: rebuilds when switching from ascending, using the reversed
	            	// alphabet and the reverse flag set.
	            	if(m_alphaIndexer == null || m_lastSortOrderId == 0){
             			if(m_alphaIndexer != null){
             				m_alphaIndexer.setCursor(null);
             				m_alphaIndexer = null;
             			}
	             		
	            		m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, 
			                    cursor.getColumnIndex("name"), 
			                    " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210",
			                    true);
	            	}else{
	             		m_alphaIndexer.setCursor(cursor);
	             	}
	            	
	            	break;
	            // Other sort orders leave the current indexer and its alphabet unchanged.
	            default:
	            	break;
			 }			
			
			// Recorded after the switch so the next call can detect a flip between 0 and 1.
			m_lastSortOrderId = ((GenresRBFActivity)m_context).m_sortOrderId;
		}else{		
			// A null cursor drops the indexer, so getSections returns null until a cursor is set
			// up again.
			if(m_alphaIndexer != null){
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
		}
    }
	
	
	/**
	 * Result of one background load; bm stays null when the thumbnail is hidden or no artwork was
	 * found.
	 */
	public class GenreDisplayInfo{
	    public int songCount;
	    public Bitmap bm;
	}
}
