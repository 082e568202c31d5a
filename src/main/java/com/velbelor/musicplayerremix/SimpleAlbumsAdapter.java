/*
 * Binds album rows from a MediaStore cursor into list items, loads each row's album art on a
 * background task, and supplies fast-scroll sections by album name or year. newView inflates the
 * current layout and caches its child views in a ViewHolder tag. bindView fills that holder from
 * the cursor, puts in a black placeholder drawable that points back to the art task, and wires the
 * options button. A later bind of the same view checks that placeholder to cancel or keep the
 * running task. setupAlphabetIndexer must be called with each new cursor so the SectionIndexer
 * methods use an indexer matching the host activity's sort order.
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
import android.provider.MediaStore.Audio.Media;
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

public class SimpleAlbumsAdapter extends SimpleCursorAdapter implements SectionIndexer
{
	/**
	 * Logging switches; info and error logs are written only while these are true.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Handler on the thread that creates the adapter, used to delay the press highlight.
	 */
	private Handler handler = new Handler();
	/**
	 * Pending highlight from the latest ACTION_DOWN; one field is shared by all rows, so a new
	 * press replaces it.
	 */
	private Runnable checkSelectionTimer;
	/**
	 * Layout that newView inflates; setResource changes it for views created afterwards only.
	 */
	private int m_layout;
    /**
     * Per-row cache of child views plus the album fields read in bindView, stored as the row
     * view's tag so recycled rows skip findViewById. layoutResource remembers which layout the row
     * came from, because m_layout may change later.
     */
    static class ViewHolder {
    	int layoutResource;
        RelativeLayout rlAlbumItemContainer;
        RelativeLayout rlAlbumItemOptions;
    	TextView txtAlbumNameItem;
    	TextView txtArtistNameItem;
        ImageView imgAlbumArtThumbnail;
    	long albumId;
    	String albumName;
    	String artistName;
    }	
    private ViewHolder m_selectedHolder;
    private int m_selectionColor;
    private Context m_context;
	private ReversibleAlphabetIndexer m_alphaIndexer;						//Used to index alphabetically
	private ReversibleYearIndexer m_yearIndexer;							//Used to index years
    /**
     * Sort order used by the last setupAlphabetIndexer call; -1 means none yet, so the first call
     * always builds a fresh indexer.
     */
    private int m_lastSortOrderId = -1;
	
	/**
	 * Keeps the context for inflating, art loading and dialogs; selectionColor is the delayed
	 * pressed colour of the options button.
	 */
	public SimpleAlbumsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);
        try {
	        if (m_INFO)
	        	Log.i("com.velbelor.musicplayerremix:SimpleAlbumsAdapter constructor", "selectionColor = " + selectionColor);
	        m_context = context;
	        m_layout = layout;
	        m_selectionColor = selectionColor;
	        
        } catch (Exception x) {
        	
        }
	}

	@Override 
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View view;

		try {
		    LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot is false because the list adds the row itself.
			view = inflater.inflate(m_layout, parent, false);
	        final ViewHolder holder = new ViewHolder();
	        
	        // Recorded so the touch handler can pick the reset background that matches this row's
	        // layout.
	        holder.layoutResource = m_layout;

	        holder.rlAlbumItemContainer = (RelativeLayout)view.findViewById(R.id.rlAlbumItemContainer);
	        holder.rlAlbumItemOptions = (RelativeLayout)view.findViewById(R.id.rlAlbumItemOptions);
	      	holder.txtAlbumNameItem = (TextView)view.findViewById(R.id.txtAlbumNameItem);
	       	holder.txtArtistNameItem = (TextView)view.findViewById(R.id.txtArtistNameItem);
            holder.imgAlbumArtThumbnail = (ImageView)view.findViewById(R.id.imgAlbumArtThumbnail);
	       	
	        view.setTag(holder);
	        
		} catch (Exception x) {
			// On any inflation failure the cause is thrown on to the list.
			throw new RuntimeException(x);
		}
		
		return view;
    }


	@Override 
    public void bindView(View view, Context context, Cursor cursor) 
	{
        try { 
        	final ViewHolder holder = (ViewHolder)view.getTag();

	        //Set Album name
            holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
	        holder.txtAlbumNameItem.setText(holder.albumName);
	        
	        //Set Artist name
	        holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
	        holder.txtArtistNameItem.setText(holder.artistName);
	        
	      	//Set Album id
	        holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));

            try {
                //If this item has an album art view
                if (holder.imgAlbumArtThumbnail != null) {
                	//If no matching job is already running
                    if (cancelPotentialDownload(holder)) {
	                    // The placeholder is set before execute so a rebind during loading can
	                    // find the task. Example: a row recycled from album 12 to album 30 cancels
	                    // the task for 12 and starts one for 30, while rebinding to 30 as its task
	                    // runs keeps that task and starts none.
	                    final AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
	                    final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
	                    holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
	                    try {
	                    	// If the executor rejects the task, the black placeholder stays.
	                    	task.execute(holder);
	                    } catch (RejectedExecutionException x) {
	                    	
	                    }
                    }
                }
            } catch (Exception x) {
            	if (m_ERROR)
            		Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsAdapter bindView", "ERROR while starting album art task = " + x.getMessage(), x);
            }

	        // Listeners are set again on every bind, replacing those from the row's previous
	        // position; init copies the holder into the listener's own field so a click opens the
	        // options for the album bound here.
	        holder.rlAlbumItemOptions.setOnClickListener(new RelativeLayout.OnClickListener() {
	        	public RelativeLayout.OnClickListener init(ViewHolder tempHolder) { holder = tempHolder; return(this); }
	        	public void onClick(View v) {
	        		try {
	        	        if (m_INFO)
	        	        	Log.i("com.velbelor.musicplayerremix:SimpleAlbumsAdapter rlAlbumItemOptions onClick", "Now Playing list option click detected");
	        	        displayOptions(v, holder);
		        	} catch (Exception x) {
		    			if (m_ERROR)
		    				Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsAdapter rlAlbumItemOptions onClick", x.getMessage(), x);
		    		}
	        	}
	        	ViewHolder holder;
	        }.init(holder));
	        
	        // Returns false so the click listener still gets the gesture after this highlight
	        // handling.
	        holder.rlAlbumItemOptions.setOnTouchListener(new RelativeLayout.OnTouchListener() {
	        	public RelativeLayout.OnTouchListener init(ViewHolder tempHolder) { holder = tempHolder; return(this); }
				public boolean onTouch(View v, MotionEvent event) {
		        	try {
	    		        int action = event.getAction();
	    		        if (m_INFO)
	    		        	Log.i("com.velbelor.musicplayerremix:SimpleAlbumsAdapter rlAlbumItemOptions onTouch", "Now Playing list option touch - action = " + action);
	
	    		        // The highlight is posted 75 ms later, so a touch that ends or is
	    		        // cancelled sooner never shows the colour.
	    		        if (action == MotionEvent.ACTION_DOWN) {
	    		        	checkSelectionTimer = new Runnable() {
	    		    			@Override
	    		    			public void run() 
	    		    			{
	    		    				v.setBackgroundColor(m_selectionColor);
	    		    			}
	    		        	};
	    		        	handler.postDelayed(checkSelectionTimer, 75);
	    		        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
	    		        	// Drops a highlight not yet shown, then resets: transparent for the
	    		        	// forlater_item layout, otherwise 0x99000000, which is black at alpha
	    		        	// 0x99 (153 of 255, about 60 percent opaque).
	    		        	handler.removeCallbacks(checkSelectionTimer);

	    		        	//If this is For Later then set background to nothing
	    		        	if (holder.layoutResource == R.layout.forlater_item)
	    		        		v.setBackgroundColor(Color.TRANSPARENT);
	
	    		        	//Otherwise set a translucent background
	    		        	else
	    		        		v.setBackgroundColor(0x99000000);
	    		        }	        
		        	} catch (Exception x) {
		    			if (m_ERROR)
		    				Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsAdapter rlAlbumItemOptions onClick", x.getMessage(), x);
		    		}
		        	
					//Indicate that touch event is NOT yet consumed
					return(false);
				}
	        	ViewHolder holder;
	        }.init(holder));
	        

          
        } catch (Exception x) {
        	if (m_ERROR)
        		Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsAdapter bindView", x.getMessage(), x);
        }
    }

    
    /**
     * Returns the art task tied to the thumbnail, or null when the holder is null, the thumbnail
     * shows something other than the placeholder (such as a loaded bitmap), or the task has been
     * garbage collected.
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
     * Loads one row's album art off the UI thread and sets it on that row's thumbnail. albumId
     * stays -1 until doInBackground starts, and cancelPotentialDownload treats that as
     * cancellable.
     */
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
    	private long songId = -1;				//invalid song id
    	private long albumId = -1;				//invalid album id
    	private ViewHolder holder;					//ViewHolder instance used to get layout width and height
    	private Context context;				//Context used to get album art
    	
    	public AlbumArtAsyncTask(Context context, ViewHolder holder) {
    		this.holder = holder;
    		this.context = context;
    	}
    	
	    @Override
	    protected Bitmap doInBackground(ViewHolder... params) {
	    	Bitmap bm = null;
	    	
	    	// params[0] is the holder bindView also gave the constructor.
	    	holder = params[0];
            songId = -1;		//invalid song id
        	albumId = holder.albumId;

        	try {
	        	// Art is looked up by appending the album id to this URI, sized to the thumbnail's
	        	// current width and height.
	        	Uri sArtworkUri = Uri.parse("album_art");
	        	Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
	        	try {
	        		bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
	        	} catch (Exception x) { }
	        	
	            // Fallbacks: artwork by album id, then with album id -1; songId is -1 throughout.
	            // An exception in any step leaves bm null.
	            if (bm == null) {
	            	bm = MusicUtils.getArtwork(context, true, songId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
	            }

	            if (bm == null) {
	            	bm = MusicUtils.getArtwork(context, true, songId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
	            }
        	} catch (Exception x) { }

       		return bm;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected void onProgressUpdate(Void... values) {
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap result) {
	    	// AsyncTask skips this for a cancelled task, so art for a replaced album is not set; a
	    	// null result leaves the black placeholder.
	    	if (result != null) {
	    		holder.imgAlbumArtThumbnail.setImageBitmap(result);
	    	}
	    }

	    @Override
	    protected void onCancelled() {
	    	
	    }
	}

    
    /**
     * Black placeholder shown while art loads, linking the thumbnail to its task. The weak
     * reference keeps the drawable from holding the task alive.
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

    

    
    
    /**
     * Returns true when bindView may start a new task: none is linked, or the linked one is
     * cancelled because it has no album yet or loads a different album. Returns false only when a
     * task for the same album is already running. After a task sets its bitmap the placeholder is
     * gone, so the next bind loads the art again.
     */
    private static boolean cancelPotentialDownload(ViewHolder holder) {
    	boolean retVal = true;	//Allow for more jobs
    	AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

        if (bitmapDownloaderTask != null) {
        	//Get the album information of this task
        	long bitmapAlbumId = bitmapDownloaderTask.albumId;
        	
       		// Cancel prior task
        	//if doing the same thing then we don't need to do anything.
       		if ((bitmapAlbumId == -1) || (bitmapAlbumId != holder.albumId)) {
       			bitmapDownloaderTask.cancel(true);
       		} else {
       			retVal = false;	//Don't allow another job
       		}
        }
        
        //Whether another job may be created
        return retVal;
    }

    
	    
	/**
	 * Affects only rows inflated after this call; existing rows keep their holder's
	 * layoutResource.
	 */
	public void setResource(int resource) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SimpleAlbumsAdapter setResource", "resource = " + resource);
		
		m_layout = resource;
	}
	
	
	/**
	 * m_context must be a RemixFragmentActivity or the cast throws; the onClick catch logs it.
	 */
	private void displayOptions(View v, ViewHolder holder) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SimpleAlbumsAdapter displayOptions", "displayOptions");
	
		//Save this holder as the selected item
		m_selectedHolder = holder;
		
		//Gather parameters for Media Options Dialog Box
        FragmentManager mFragmentManager = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
        // For example, artist Foo and album Bar give: Foo - "Bar".
        String title = holder.artistName + " - \"" + holder.albumName + "\"";
        
        AlbumMoreOptionsDialogFragment moreOptionsDialog = new AlbumMoreOptionsDialogFragment();
        moreOptionsDialog.newInstance(m_context, title, holder.albumId, holder.albumName, holder.artistName, -1L);
        moreOptionsDialog.show(mFragmentManager, "dialogfragment_moreoptions");
	}
	
 	
    

    /**
     * The alphabet indexer takes precedence over the year one; with neither, positions and
     * sections are 0 and getSections returns null.
     */
    @Override
    public int getPositionForSection(int section) {
        return m_alphaIndexer != null ? m_alphaIndexer.getPositionForSection(section) : (m_yearIndexer != null ? m_yearIndexer.getPositionForSection(section) : 0);
    }
 
    @Override
    public int getSectionForPosition(int position) {
        return m_alphaIndexer != null ? m_alphaIndexer.getSectionForPosition(position) : (m_yearIndexer != null ? m_yearIndexer.getSectionForPosition(position) : 0);
    }
 
    @Override
    public Object[] getSections() {
        return m_alphaIndexer != null ? m_alphaIndexer.getSections() : (m_yearIndexer != null ? m_yearIndexer.getSections() : null);
    }

    /**
     * Picks the indexer for the activity's sort order: 0 and 1 index the ALBUM column with a
     * forward and a reversed alphabet, 2 and 3 index FIRST_YEAR passing true and false. The other
     * kind's indexer is detached and dropped. An existing indexer is rebuilt only when switching
     * between the two orders of its kind, as its direction is fixed when it is built; otherwise it
     * is pointed at the new cursor. Other ids change only m_lastSortOrderId. m_context must be an
     * AlbumsRBFActivity.
     */
    public void setupAlphabetIndexer(Cursor c)
    {
	    if (c != null) {
		    switch (((AlbumsRBFActivity)m_context).m_sortOrderId) {
		    case 0:
	            if (m_yearIndexer != null) {
	            	m_yearIndexer.setCursor(null);
		            m_yearIndexer = null;
	            }
            
	            // Example: last order 1 and now 0 drops the reversed indexer and builds a forward
	            // one; last order 0 again just re-points the cursor.
	            if ((m_alphaIndexer != null) && (m_lastSortOrderId == 1)) {
	            	m_alphaIndexer.setCursor(null);
		            m_alphaIndexer = null;
	            }
	
	            if (m_alphaIndexer == null) {
	    			m_alphaIndexer = new ReversibleAlphabetIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.ALBUM), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);	            
	            } else {
	            	m_alphaIndexer.setCursor(c);
	            }
		    	break;
		    case 1:
	            if (m_yearIndexer != null) {
	            	m_yearIndexer.setCursor(null);
		            m_yearIndexer = null;
	            }
		    	
	            if ((m_alphaIndexer != null) && (m_lastSortOrderId == 0)) {
	            	m_alphaIndexer.setCursor(null);
		            m_alphaIndexer = null;
	            }
	
	            if (m_alphaIndexer == null) {
	    			m_alphaIndexer = new ReversibleAlphabetIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.ALBUM), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);	            
	            } else {
	            	m_alphaIndexer.setCursor(c);
	            }
		    	break;
	    	case 2:
	            if (m_alphaIndexer != null) {
	            	m_alphaIndexer.setCursor(null);
		            m_alphaIndexer = null;
	            }

		    	if ((m_yearIndexer != null) && (m_lastSortOrderId == 3)) {
		            m_yearIndexer.setCursor(null);
		            m_yearIndexer = null;
		    	}
	
	            if (m_yearIndexer == null) {
	    			m_yearIndexer = new ReversibleYearIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR), true);	            
	            } else {
	            	m_yearIndexer.setCursor(c);
	            }
	    		break;
	    	case 3:
	            if (m_alphaIndexer != null) {
	            	m_alphaIndexer.setCursor(null);
		            m_alphaIndexer = null;
	            }

		    	if ((m_yearIndexer != null) && (m_lastSortOrderId == 2)) {
		            m_yearIndexer.setCursor(null);
		            m_yearIndexer = null;
		    	}
	
	            if (m_yearIndexer == null) {
	    			m_yearIndexer = new ReversibleYearIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR), false);	            
	            } else {
	            	m_yearIndexer.setCursor(c);
	            }
	    		break;
		    }
                
            // Recorded after the switch so the next call can tell whether the direction changed.
            m_lastSortOrderId = ((AlbumsRBFActivity)m_context).m_sortOrderId;    
        } else {
            // A null cursor detaches and drops both indexers, so getSections then returns null.
            if (m_alphaIndexer != null) {
            	m_alphaIndexer.setCursor(null);
	            m_alphaIndexer = null;
            }    
            if (m_yearIndexer != null) {
            	m_yearIndexer.setCursor(null);
	            m_yearIndexer = null;
            }    
        }
    }

    

}
