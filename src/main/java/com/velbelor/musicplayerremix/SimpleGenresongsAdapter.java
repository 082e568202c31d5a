/*
 * Binds a cursor of songs from one genre to list rows and supplies section indexing for fast
 * scrolling. newView inflates a row and caches its child views in a ViewHolder stored as the view
 * tag. bindView copies the current row's title, artist, album, duration and ids into that holder,
 * starts an AlbumArtAsyncTask for the thumbnail, and wires the options area to open a more-options
 * dialog. A black DownloadedDrawable placeholder keeps a weak reference to the running task, so a
 * recycled row can find and cancel stale work. Section calls go to whichever indexer
 * setupAlphabetIndexer built for the host activity's current sort order.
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
import android.provider.MediaStore;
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
import java.util.concurrent.RejectedExecutionException;

public class SimpleGenresongsAdapter extends SimpleCursorAdapter implements SectionIndexer
{
	private static boolean          m_INFO  = true;
	private static boolean    	    m_ERROR = true;
	   
	/**
	 * Holds the highlight runnable from the most recent ACTION_DOWN on any row's options area, so
	 * the matching UP or CANCEL can remove it before it runs; every row shares this one field and
	 * handler.
	 */
	private Runnable          checkSelectionTimer;
	/**
	 * Created without a looper argument, so it binds to the constructing thread's looper and the
	 * posted runnables run there.
	 */
	private Handler           handler = new Handler();
	/**
	 * Cast to GenredetailsRBFActivity in bindView and setupAlphabetIndexer, and to
	 * RemixFragmentActivity in displayOptions, so the adapter must be given an activity of those
	 * types.
	 */
	private Context     	  m_context;
	/**
	 * Layout that newView inflates; setResource can change it for rows created later.
	 */
	private int         	  m_layout;
	private int         	  m_selectionColor;
	private ViewHolder  	  m_selectedHolder;
	/**
	 * At most one of the two indexers is non-null after setupAlphabetIndexer, because each sort
	 * case drops the other one; the section methods check this one first.
	 */
	private ReversibleAlphabetIndexer m_alphaIndexer;
	private ReversibleYearIndexer     m_yearIndexer;
	/**
	 * Sort order id from the last setupAlphabetIndexer call that had a non-null cursor, -1 before
	 * the first; used to detect a direction flip that needs a new indexer.
	 */
	private int m_lastSortOrderId = -1;
	
	// Constructor
    public SimpleGenresongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) 
    {
        // The cursor, column mapping and flags go to SimpleCursorAdapter; only the context, layout
        // and highlight colour are kept here for this class's own views.
        super(context, layout, c, from, to, flags);
        try
        {
        	if (m_INFO)
        	    Log.i("com.velbelor.musicplayerremix:SimpleGenresongsAdapter constructor", "selectionColor = " + selectionColor);

        	m_context	   = context;
        	m_layout 	   = layout;
        	m_selectionColor = selectionColor;
        }
        catch (Exception e) 
    	{
        }
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
    	View v = null;
    	try
    	{
	        LayoutInflater li = LayoutInflater.from(context);
	        // attachToRoot is false so the parent supplies layout params while the list itself
	        // adds the row.
	        v = li.inflate(m_layout, parent, false);
	
	        // The holder records the layout it was inflated from, because the touch handler picks
	        // its reset colour from it even if setResource later changes m_layout.
	        ViewHolder holder = new ViewHolder();
	        holder.layoutResource = m_layout;
	        holder.rlGenresongItemContainer = (RelativeLayout) v.findViewById(R.id.rlGenresongItemContainer);
	        holder.rlGenresongItemOptions   = (RelativeLayout) v.findViewById(R.id.rlGenresongItemOptions);
	        holder.txtGenresongNameItem 	= (TextView)   v.findViewById(R.id.txtGenresongNameItem);
	        holder.txtGenresongDurationItem = (TextView)   v.findViewById(R.id.txtGenresongDurationItem);
	        holder.imgAlbumArtThumbnail 	= (ImageView)  v.findViewById(R.id.imgAlbumArtThumbnail);
		        
	        v.setTag(holder);
    	}
        catch (Exception e) 
    	{
        	// Inflation or lookup failures are rethrown unchecked, since newView cannot declare
        	// checked exceptions and has no fallback view.
        	throw new RuntimeException(e);
        }
        
        return v;
    }
    
    @Override
    public void bindView(View view, final Context context, Cursor cursor) 
    { 
    	try	
        {
        	// Relies on newView having set the tag; any other view fails here and is logged by the
        	// outer catch.
        	final ViewHolder holder = (ViewHolder) view.getTag();
        	
        	holder.genresongName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)); 
        	holder.txtGenresongNameItem.setText(holder.genresongName);
        	holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        	holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        	holder.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
    		// MediaStore DURATION is in milliseconds, so dividing by 1000 gives whole seconds for
    		// makeTimeString; for example 215400 ms becomes 215 s, with the remainder dropped.
    		holder.durationStr = MusicUtils.makeTimeString(m_context, holder.duration / 1000);
        	
        	// The second text view shows the artist name, while the formatted duration stays in
        	// holder.durationStr.
        	holder.txtGenresongDurationItem.setText(holder.artistName);
        	holder.genresongId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
    	    holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
    	    holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
    	    // The genre id comes from the host activity rather than the cursor, so every row bound
    	    // while that activity is showing gets the same value.
    	    holder.genreId = ((GenredetailsRBFActivity) m_context).genreId;
		   	
        	try
    	    {
	            if (holder.imgAlbumArtThumbnail != null)
	            {
		    	    // Check if an existing view is using the ImageView
	            	if (cancelPotentialDownload(holder))
		            {
		            	// Reached only when no matching task is pending for this ImageView; the
		            	// holder's ids were updated above, so cancelPotentialDownload already
		            	// compared against the new row.
		            	AlbumArtAsyncTask astGetAlbumArt = new AlbumArtAsyncTask(m_context, holder);
		            	DownloadedDrawable dlDownloadedDrawable = new DownloadedDrawable(astGetAlbumArt);
		            	// The placeholder is installed before execute, so a rebind before
		            	// completion can reach this task through the ImageView's drawable.
		            	holder.imgAlbumArtThumbnail.setImageDrawable(dlDownloadedDrawable);
		            	try
		            	{
		                    astGetAlbumArt.execute(holder);
		            	}
		            	// Task could not be queued for execution
		    	        catch (RejectedExecutionException e) 
		    		    {
		            	}
		            }
	            }
    	    }
    	    catch (Exception e) 
        	{
	        	// Error
    	    	if (m_ERROR)
    		        Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresongsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
        	}

        	// Listeners are reassigned on each bind; the captured holder is the tag object of this
        	// view, so it always reflects the row currently shown.
        	holder.rlGenresongItemOptions.setOnClickListener(new View.OnClickListener()
	    	{
	        	public void onClick(View v)
	            {
	        		try
	                {
	        			if (m_INFO)
	        			    Log.i("com.velbelor.musicplayerremix:SimpleGenresongsAdapter rlGenresongItemOptions onClick", "Now Playing list option click detected");
	        			
	        			displayOptions(v, holder);
	                }
	        		catch (Exception e) 
	            	{
	                	// Error
	            		if (m_ERROR)
	            	        Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresongsAdapter rlGenresongItemOptions onClick", e.getMessage(), e);
	            	}
	            }
	        });
        	
        	holder.rlGenresongItemOptions.setOnTouchListener(new View.OnTouchListener()
	    	{
	      	   public boolean onTouch(final View v, MotionEvent event)
	           {
	      		try
	              {
	      	        int action = event.getAction();
	      	        
	      	        if (m_INFO)
	      	            Log.i("com.velbelor.musicplayerremix:SimpleGenresongsAdapter rlGenresongItemOptions onTouch", "Now Playing list option touch - action = " + action);

	      	        if (action == MotionEvent.ACTION_DOWN)
	                {
	      	          // A press shorter than 75 ms gets no tint because UP removes the runnable
	      	          // before it fires; a longer press tints the area with m_selectionColor.
	      	          checkSelectionTimer = new Runnable()
	    	          {
	    	            public void run()
	    	            {
	                       v.setBackgroundColor(m_selectionColor);
	    	            }
	    	          };

	    	          handler.postDelayed(checkSelectionTimer, 75);
	                }
	      	        else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
	      	        {
	      	        	handler.removeCallbacks(checkSelectionTimer);

		                    	// The reset colour depends on the layout the row came from:
		                    	// transparent for the sort-order layout, otherwise black with
		                    	// alpha 0x99.
		                    	if (holder.layoutResource == R.layout.genresong_list_item_sortorder)
			                        v.setBackgroundColor(Color.TRANSPARENT);
		                    	else
		                    		v.setBackgroundColor(0x99000000);
		                }
	              }
	      		catch (Exception e) 
	          	{
	              	// Error
	          		if (m_ERROR)
	          	        Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresongsAdapter rlGenresongItemOptions onClick", e.getMessage(), e);
	          	}
	      		
	                // Returning false leaves the event unconsumed, so the click listener still
	                // fires.
	                return false;
	            }
	        });
        }
    	catch (Exception e) 
    	{
    		if (m_ERROR)
    	        Log.e("com.velbelor.musicplayerremix:ERROR in SimpleGenresongsAdapter bindView", e.getMessage(), e);
    	}
	}
    
    /**
     * Returns null for a null holder, for any drawable other than the placeholder (such as a
     * finished bitmap), or once the weak reference has been cleared.
     */
    private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder genresongViewHolder) 
    {
        if (genresongViewHolder != null) 
        {
            final Drawable drawable = genresongViewHolder.imgAlbumArtThumbnail.getDrawable();
            
            if (drawable instanceof DownloadedDrawable) 
            {
                final DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }
    
    private static boolean cancelPotentialDownload(ViewHolder newViewHolder) 
    {
        final AlbumArtAsyncTask astGetAlbumArt = getBitmapDownloaderTask(newViewHolder);

        if (astGetAlbumArt != null) 
        {
            final long currentGenresongId = astGetAlbumArt.genresongId;
            final long currentAlbumId = astGetAlbumArt.albumId;

            // A task whose ids are still -1 has not recorded them in doInBackground yet and is
            // cancelled; otherwise it survives only if both ids match. For example, a task for
            // song 12, album 4 on a row now bound to song 30 is cancelled, and true lets bindView
            // start a new one.
            if ((currentGenresongId == -1) || (currentAlbumId == -1) || currentGenresongId != newViewHolder.genresongId || currentAlbumId != newViewHolder.albumId) 
            {
            	astGetAlbumArt.cancel(true);
            } 
            else 
            {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }
    
    /**
     * Affects only views inflated afterwards; existing rows keep the layoutResource stored in
     * their holders.
     */
    public void setResource(int layoutResource)
    {
    	m_layout = layoutResource;
    }
    
    private void displayOptions(View view, ViewHolder holder)
	{
    	if (m_INFO)
    	    Log.i("com.velbelor.musicplayerremix:SimpleGenresongsAdapter displayOptions", "displayOptions");

    	m_selectedHolder = holder;

		// Requires m_context to be a RemixFragmentActivity for its support fragment manager.
		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		// For artist X and title Y the header reads X - "Y".
		String topheader = holder.artistName + " - " + "\"" + holder.genresongName + "\"";
		GenresongMoreOptionsDialogFragment moreOptionsDialog = new GenresongMoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(m_context, topheader, holder.genresongId, holder.genresongName, holder.albumName, holder.artistName, holder.albumId, holder.artistId);
		moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}
    
    /**
     * Each section method prefers the alphabet indexer, falls back to the year indexer, and with
     * neither returns 0 (null for getSections).
     */
    public int getPositionForSection(int section)
    {
    	if (m_alphaIndexer != null)
    	    return m_alphaIndexer.getPositionForSection(section);
    	else if (m_yearIndexer != null)
    	    return m_yearIndexer.getPositionForSection(section);
    	else
    		return 0;
    }

    public int getSectionForPosition(int position) 
    {
    	if (m_alphaIndexer != null)
    	    return m_alphaIndexer.getSectionForPosition(position);
    	else if (m_yearIndexer != null)
    	    return m_yearIndexer.getSectionForPosition(position);
    	else
    		return 0;
    }

    public Object[] getSections() 
    {
    	if (m_alphaIndexer != null)
    	    return m_alphaIndexer.getSections();
    	else if (m_yearIndexer != null)
    	    return m_yearIndexer.getSections();
    	else
    		return null;
    }
    
    /**
     * Call this whenever the cursor or the activity's sort order changes. Sort ids 0 and 1 index
     * the TITLE column alphabetically, and 2 and 3 index the YEAR column. A null cursor drops both
     * indexers and leaves m_lastSortOrderId untouched.
     */
    public void setupAlphabetIndexer(Cursor cursor) 
    {
    	if (cursor != null)
    	{
    		switch (((GenredetailsRBFActivity) m_context).m_genresongSortOrderId)
    		{
    		case 0: // Song name ascending
    			// Destory indexer which isn't used
    			if (m_yearIndexer != null)
    			{
    				m_yearIndexer.setCursor(null);
    				m_yearIndexer = null;
    			}
    			
    			// An existing indexer is reused with the new cursor unless the previous order was
    			// descending, because the direction is passed only at construction; coming from a
    			// year order, m_alphaIndexer is already null, so a new one is built.
    			if ((m_alphaIndexer == null) || (m_lastSortOrderId == 1))
    			{
    				// Destroy previous indexer if any
    				if (m_alphaIndexer != null)
    				{
    					m_alphaIndexer.setCursor(null);
    					m_alphaIndexer = null;
    				}
    				
        			m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE), 
        					                                       " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
    			}
    			else
        			m_alphaIndexer.setCursor(cursor);
    			
    			break;
    		
    		case 1: // Song name descending
    			// Destory indexer which isn't used
    			if (m_yearIndexer != null)
    			{
    				m_yearIndexer.setCursor(null);
    				m_yearIndexer = null;
    			}
    				
    			if ((m_alphaIndexer == null) || (m_lastSortOrderId == 0))
    			{
    				// Destroy previous indexer if any
    				if (m_alphaIndexer != null)
    				{
    					m_alphaIndexer.setCursor(null);
    					m_alphaIndexer = null;
    				}
    				
        			// Descending uses the reversed section string and true as the last argument,
        			// the reverse of the ascending case.
        			m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE), 
        					                                       " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
    			}
    			else
        			m_alphaIndexer.setCursor(cursor);
    			
    			break;

    		case 2: // Song year ascending
    			// Destory indexer which isn't used
    			if (m_alphaIndexer != null)
    			{
    				m_alphaIndexer.setCursor(null);
    				m_alphaIndexer = null;
    			}
    			
    			// Same reuse rule as the title cases, with 3 as the opposite order.
    			if ((m_yearIndexer == null) || (m_lastSortOrderId == 3))
    			{
    				// Destroy previous indexer if any
    				if (m_yearIndexer != null)
    				{
    					m_yearIndexer.setCursor(null);
    					m_yearIndexer = null;
    				}

    				// The year indexer gets true for ascending and false for descending, the
    				// opposite of the alphabet indexer's flag.
    				m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR), true);
    			}
    			else
    				m_yearIndexer.setCursor(cursor);
    			
    			break;

    		case 3: // Song year descending
    			// Destory indexer which isn't used
    			if (m_alphaIndexer != null)
    			{
    				m_alphaIndexer.setCursor(null);
    				m_alphaIndexer = null;
    			}
    			
    			if ((m_yearIndexer == null) || (m_lastSortOrderId == 2))
    			{
    				// Destroy previous indexer if any
    				if (m_yearIndexer != null)
    				{
    					m_yearIndexer.setCursor(null);
    					m_yearIndexer = null;
    				}
    				
    				m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR), false);
    			}
    			else
    				m_yearIndexer.setCursor(cursor);
    			
    			break;

    		// Unknown sort ids leave the indexers as they are, but m_lastSortOrderId is still
    		// updated below.
    		default:
    			break;
    		}

    		// Recorded after the switch so the next call can spot a flip: 0 then 1 rebuilds the
    		// indexer, while 0 then 0 only swaps the cursor.
    		m_lastSortOrderId = ((GenredetailsRBFActivity) m_context).m_genresongSortOrderId;
    	}
    	else
    	{
    		if (m_alphaIndexer != null)
    		{
    			m_alphaIndexer.setCursor(null);
    			m_alphaIndexer = null;
    		}
    		
    		if (m_yearIndexer != null)
    		{
    			m_yearIndexer.setCursor(null);
    			m_yearIndexer = null;
    		}
    	}
    }
    
    /**
     * Loads one row's thumbnail off the UI thread. Its ids start at -1 and are set at the start of
     * doInBackground; cancelPotentialDownload reads them to decide whether the task still matches
     * its row.
     */
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> 
    {
        private ViewHolder holder;
        private long genresongId = -1;
        private long albumId = -1;
		private Context context;

        public AlbumArtAsyncTask(Context context, ViewHolder holder) 
        {
        	this.holder = holder;
        	this.context = context;
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... params) 
        {
        	Bitmap bm = null;
        	holder = params[0];
        	genresongId = holder.genresongId;
        	albumId = holder.albumId;
        	try
        	{
        		final Uri sArtworkUri = Uri.parse("album_art");
        		// The album id is appended to this base URI, and the image is scaled to the
        		// ImageView's current width and height.
        		final Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
				try 
				{
					bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				} 
				catch (Exception e) 
				{
				}

				// Fallbacks run in order: artwork by song and album id, then by song id alone with
				// -1L as the album id; the result stays null if all three attempts fail.
				if (bm == null)
    				bm = MusicUtils.getArtwork(context, true, genresongId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);

    			if (bm == null)
    				bm = MusicUtils.getArtwork(context, true, genresongId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
        	}
			catch (Exception e) 
        	{
        	}
        		
        	return bm;
        }

        @Override
        protected void onPreExecute() 
        {
        }

        @Override
        protected void onProgressUpdate(Void... values) 
        {
        }

        @Override
        protected void onPostExecute(Bitmap result) 
        {
			// A null result leaves the black placeholder in place. A cancelled task gets
			// onCancelled instead of this method, so it cannot overwrite a row that has been
			// rebound.
			if (result != null)
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
        }

        @Override
        protected void onCancelled() 
        {
        }
    }
    
    /**
     * Black placeholder shown while art loads; the weak reference lets it point at its task
     * without keeping the task alive, so getBitmapDownloaderTask may return null.
     */
    static class DownloadedDrawable extends ColorDrawable 
    {
        private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) 
        {
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
        }

        public AlbumArtAsyncTask getBitmapDownloaderTask() 
        {
            return bitmapDownloaderTaskReference.get();
        }
    }
    
    /**
     * Per-row cache of child views and of the current row's values, kept as the row view's tag;
     * bindView overwrites the values on every bind.
     */
    static class ViewHolder
    {
	    String           genresongName;
	    String           artistName;
	    String           albumName;
	    long             duration;
	    long             genresongId;
	    long             albumId;
	    long             artistId;
	    long             genreId;
	    String           durationStr;
	    RelativeLayout   rlGenresongItemContainer;
	    TextView         txtGenresongNameItem;
	    TextView         txtGenresongDurationItem;
	    RelativeLayout   rlGenresongItemOptions;
	    ImageView        imgAlbumArtThumbnail;
	    int			     layoutResource;
    }
}
