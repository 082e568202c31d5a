package com.velbelor.musicplayerremix;

import android.app.Activity;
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

/**
 * Cursor-backed song list adapter that also acts as the list's SectionIndexer, using either an
 * alphabet indexer or a year indexer depending on the activity's sort order.
 */
public class SimpleSongsAdapter extends SimpleCursorAdapter implements SectionIndexer {
	//Timer
	private Handler handler = new Handler();					
	/**
	 * Holds only the most recent press-highlight runnable, so ACTION_UP can cancel the pending
	 * highlight of the last row pressed.
	 */
	private Runnable checkSelectionTimer;
	
	private static boolean m_INFO = true;														//debugging mode
	private static boolean m_ERROR = true;															//error mode
	private Context m_context;																		//activity context
	private int m_layout;																			//row layout
	private ViewHolder m_selectedHolder;															//the holder object for the song item in an adapter row
	/**
	 * Compared against the activity's current sort order to decide whether an indexer can be
	 * reused with a new cursor or must be rebuilt in the opposite direction.
	 */
	private int m_lastSortOrderId = -1;																//holds last sort order selected (-1 for no selection yet)
	private ReversibleAlphabetIndexer m_alphaIndexer;												//indexer for alpha sorting
	private ReversibleYearIndexer m_yearIndexer;													//indexer for year sort
	/**
	 * Chooses the album art lookup in the background task: true looks up art by album id first,
	 * false goes straight to the song id lookup.
	 */
	private boolean m_albumArtAlbumSource;
	
	private int m_selectionColor;
	
	
	/*
	 * Constructor
	 */
	public SimpleSongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor)
	{
		//call super's constructor
		super(context, layout, c, from, to, flags);
		
		//catch any errors
		try {
	        // If the context is not an Activity or the prefs cannot be read, the cast below throws
	        // and the album-art source keeps the Java default of false, not the pref default of
	        // true.
	        if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSongsAdapter constructor", "selectionColor = " + selectionColor);
	        
	        //save activity context and row layout
	        m_context = context;
	        // newView inflates this layout, and the touch handler compares it to
	        // R.layout.song_list_item to choose the dark or light background.
	        m_layout = layout;
	        m_selectionColor = selectionColor;
	        
	        //get reference to application object
	        MusicPlayerRemix app = (MusicPlayerRemix) ((Activity) m_context).getApplication();
	        //get prefs
	        m_albumArtAlbumSource = app.m_prefs.getBoolean("albumArtAlbumSource",true);
		} catch (Exception ex) {
			//ignore, keep defaults
		}
	}
	
	
	
	
	
	/*
	 * newView - called to create a new view
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		//catch any errors
		try {
			//access appropriate inflater
			LayoutInflater inflater = LayoutInflater.from(context);
			//create new view using specified layout resource
			View view = inflater.inflate(m_layout, parent, false);
			//create new empty ViewHolder
			ViewHolder holder = new ViewHolder();
			//save the layout resource value
			holder.layoutResource = m_layout;
			//get reference to rlSongArtistAlbumItemContainer in view
			holder.rlSongArtistAlbumItemContainer = (RelativeLayout) view.findViewById(R.id.rlSongArtistAlbumItemContainer);
			//get reference to rlSongItemOptions in view
			holder.rlSongItemOptions = (RelativeLayout) view.findViewById(R.id.rlSongItemOptions);
			//get reference to txtSongNameItem in view
			holder.txtSongNameItem = (TextView)view.findViewById(R.id.txtSongNameItem);
			//get reference to txtArtistAlbumItem in view
			holder.txtArtistAlbumItem = (TextView)view.findViewById(R.id.txtArtistAlbumItem);
			//get reference to image view in view
			holder.imgAlbumArtThumbnail = (ImageView)view.findViewById(R.id.imgAlbumArtThumbnail);
			//attach the holder to the view (tag it for use later)
			view.setTag(holder);
			//return the view
			return view;
		} catch (Exception ex) {
			// Errors here are not recovered: they are thrown on with their cause.
			throw new RuntimeException(ex);
		}
	}
	
	
	
	
	
	/*
	 * bindView - called when view needs to be filled
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		//catch any errors here
		try {
			//get view's holder object
			final ViewHolder holder = (ViewHolder)view.getTag();
			
			//set song name in holder
			holder.songName = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
			//set song name in TextView
			holder.txtSongNameItem.setText(holder.songName);
			//tag
			holder.txtSongNameItem.setTag("listItemTitle");
			//attempt to reset the text color incase it was changed in code
			holder.txtSongNameItem.setTextColor(0xFFBBBBBB);
			
			//get artist name
			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
			//get album name
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
			//set artist and album text (artist - album)
			holder.txtArtistAlbumItem.setText(holder.artistName+" - "+holder.albumName);
			//tag
			holder.txtArtistAlbumItem.setTag("listItemSubtitle");
			//attempt to reset the text color incase it was changed in code
			holder.txtArtistAlbumItem.setTextColor(0xFF999999);
			
			//get song id
			holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID));
			//get album id
			holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(Media.ALBUM_ID));
			//get artist id
			holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(Media.ARTIST_ID));
			
			//start async task to get album art / thumbnail
			try {
				//first make sure values in holder are valid
                if (holder.imgAlbumArtThumbnail != null) {
                	//next check if async task needs to be started (if task doesn't exist of item already has a task attached)
                	if (cancelPotentialDownload(holder))
                	{			
			                //create new task (to get album art and thumbnail)
			                AlbumArtAsyncTask albumArtTask = new AlbumArtAsyncTask(m_context, holder);
			                // create an downloaded drawable
			                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(albumArtTask);
			                //attach downloaded drawable to the image view in holder
			                holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
			                
			                // AsyncTask.execute throws RejectedExecutionException when the
			                // executor queue is full; the row then keeps the black placeholder and
			                // gets no art.
			                try {
			                    //start the task
			                    albumArtTask.execute(holder);
			                }
			                //if an exception occurs 
			                catch (RejectedExecutionException ex) {
			                    //do nothing
			                }  
                	}
                }
            } catch (Exception ex) {
                //log the error
            	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleSongsAdapter bindView", "ERROR while starting album art task = "+ex.getMessage(), ex);
            }
			
			//set up listener for click on holder.rlSongItemOptions
			holder.rlSongItemOptions.setOnClickListener(new View.OnClickListener() {
				// Opens the options dialog for the song bound to this holder; because the listener
				// is set again on each bind, it uses the current song after recycling.
				@Override
				public void onClick(View v) {
					//catch any errors
					try {
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSongsAdapter rlSongItemOptions onClick", "Now Playing list option click detected");
						//call method to display options dialog
						displayOptions(v, holder);
					} catch (Exception ex) {
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleSongsAdapter rlSongItemOptions onClick", ex.getMessage(), ex);
					}
					
				}
			});
			
			// Gives press feedback on the options area: the highlight is delayed 75 ms so a quick
			// scroll that cancels the touch never flashes the row.
			holder.rlSongItemOptions.setOnTouchListener(new View.OnTouchListener()
			{
			    @Override
			    public boolean onTouch(View v, MotionEvent event)
			    {
			    	try {
		                // The raw action value is compared directly, so pointer-indexed actions
		                // from multi-touch fall through both branches and leave the background
		                // unchanged.
		                int action = event.getAction();
		                
		                if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSongsAdapter rlSongItemOptions onTouch", "Now Playing list option touch - action = "+action);
		                
		                if (action == MotionEvent.ACTION_DOWN) {
		                	//start the timer
		                    checkSelectionTimer = new Runnable() {
		                        public void run() {
		                        	// Runs on the handler's thread after the delay unless
		                        	// ACTION_UP or ACTION_CANCEL removed it first.
		                        	v.setBackgroundColor(m_selectionColor); 
		                        }
		                    };
		                    // Each ACTION_DOWN replaces the field, so only the latest pending
		                    // highlight can be removed.
		                    handler.postDelayed(checkSelectionTimer, 75);		                    
		                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
		                	//short-circuit the timer if it exists
		                    handler.removeCallbacks(checkSelectionTimer);
		                    //see if dark theme
		                    if (holder.layoutResource == R.layout.song_list_item) {
		                        //dark theme				                        
		                        //set item background color (none)
		                        v.setBackgroundColor(0x00000000); 
		                    } else {
		                        //light theme
		                        //set item background color (partially transparent)
		                        v.setBackgroundColor(0x99000000); 
		                    }
		                }
					} catch (Exception ex) {
						// Log tag names onClick although this is the touch handler.
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleSongsAdapter rlSongItemOptions onClick", ex.getMessage(), ex);
					}
	                
	                //allow normal processing to continue
	                return false;
			    }
			});
			
		} catch (Exception ex) {
			// Any failure in binding leaves the row partly filled with values from the previous
			// cursor position.
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleSongsAdapter bindView", ex.getMessage(), ex);
        }
	}
	
	
	
	
	
	/*
	 * getBitmapDownloaderTask - gets the bitmapDownloaderTask associated with a holder
	 */
	private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
		// Returns null when the image shows a real bitmap, when no task was attached, or when the
		// weakly held task has been collected.
		AlbumArtAsyncTask bittmapDownloaderTask = null;
		
        if (holder != null) {
            // imgAlbumArtThumbnail must be non-null here; bindView checks it before calling.
            Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                bittmapDownloaderTask = downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return bittmapDownloaderTask;
    }
	
	
	
	
	
	/*
	 * cancelPotentialDownload - attempts to cancel any async tasks that deemed irrelevant
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder) {
        // Returns true when a new task should start: there is no attached task, or the attached
        // task was cancelled because it was loading art for a different song or album.
        AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

        if (bitmapDownloaderTask != null) {
            long bitmapSongId = bitmapDownloaderTask.songId;
            long bitmapAlbumId = bitmapDownloaderTask.albumId;
            // The -1 values mean the task's doInBackground has not yet copied the ids, so its
            // target cannot be confirmed and it is cancelled.
            if ((bitmapSongId == -1) || (bitmapAlbumId == -1) || (bitmapSongId != holder.songId) || (bitmapAlbumId != holder.albumId)) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The art for the same song/album is already being loaded.
                return false;
            }
        }
        // True also when holder is null, because getBitmapDownloaderTask then finds no task.
        return true;
    }
	
	
	
	
	
	//album art/thumbnail async task
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
		//new activity context
		private Context context;
		//ids of the song/album whose art is loaded
		private long songId = -1;
		/**
		 * Stays -1 until doInBackground runs; cancelPotentialDownload reads this as an unknown
		 * target.
		 */
		private long albumId = -1;
		/**
		 * The same holder object is reused when its row is recycled, so a finished task sets its
		 * bitmap on whatever row the holder now shows, unless it was cancelled first.
		 */
		private ViewHolder holder = null;
		
		public AlbumArtAsyncTask(Context context, ViewHolder holder) {
			this.holder = holder;
			this.context = context;
		}
		
		
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Bitmap doInBackground(ViewHolder... params) {
			//holder of bitmap data to return
			Bitmap bm = null;
			
			// Replaces the holder given to the constructor with the execute argument; bindView
			// passes the same object to both.
			holder = params[0];	
			
			//get song id
			songId = holder.songId;
			//get album id
			albumId = holder.albumId;
			
			/****get album art/thumbnail bitmap (based on setting)********/
			try {
				// Image view width and height may be 0 if the row has not been laid out yet; they
				// are passed to MusicUtils as the target size.
				if (m_albumArtAlbumSource)
				{
					//album by album id
					//set up uri and bitmap to hold art/thumbnail
					Uri sArtworkUri = Uri.parse("album_art");
					//specify uri and albumId
		            Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
		            
		            //get thumbnail
		            try {
		                //get thumbnail from media store
		                bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
		            } catch (Exception ex) {
		            	//do nothing, leave thumbnail as null
		            }
		            
		            //if media store thumbnail doesn't exist
		            if (bm == null)
		            {
		                //check if art exists in other resources
		                bm = MusicUtils.getArtwork(context, true, songId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
		                
		            }
		            
		            //if album art wasn't still found try one more time using songId and album_id of -1 to force MusicUtils to do a check
		            if (bm == null)
		            {
		                //last check if art exists (use -1L for album id
		                bm = MusicUtils.getArtwork(context, true, songId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
		            }
				} else {
					//song by song id
					//last check if art exists (use -1L for album id
	                bm = MusicUtils.getArtwork(context, true, songId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				}
			} catch (Exception ex) {
				//ignore and return what was found so far
			}
			/**************************************************************/
			
			//return bitmap
			return bm;
		}
		
		@Override
        protected void onProgressUpdate(Void... values) {
            
        }
		
		/**
		 * AsyncTask calls onCancelled instead of this method once cancel was called, so a replaced
		 * task never sets a stale bitmap.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			//see if valid
            if (result != null)
            {
            	//attach result bitmap to image view
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
            }

		}
		
		@Override
		protected void onCancelled() {
			
		}
	}	
	
	
	
	
	
	/*
	 * DownloadedDrawable - placeholder drawable that keeps a reference to the task loading the art
	 */
	static class DownloadedDrawable extends ColorDrawable {
        /**
         * Weak reference so the placeholder does not keep a finished or discarded task alive.
         */
        private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
            // Black is shown in the thumbnail while the art loads.
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
        }

        /**
         * May return null once the task has been collected.
         */
        public AlbumArtAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }	
	
	
	
	
	
	/*
	 * setResource - set the layout resource
	 */
	public void setResource(int layout)
	{
		// Affects only views inflated afterwards and the theme check in the touch handler; views
		// already created keep their layout.
		m_layout = layout;
	}
	
	
	
	
	
	/*
	 * displayOptions
	 */
	private void displayOptions(View v, ViewHolder holder)
	{
		// Requires m_context to be a RemixFragmentActivity; otherwise the cast throws to the
		// caller, which logs it in onClick.
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleSongsAdapter displayOptions", "displayOptions");
		
		//save reference to selected holder object
		m_selectedHolder = holder;
		
		//access the fragment manager (via activity context)
		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		
		//get artist - song for dialog title
		String dialogTitle = holder.artistName + " - \"" + holder.songName + "\"";
		
		//create new dialog fragment object
        SongMoreOptionsDialogFragment moreOptionsDialogFragment = new SongMoreOptionsDialogFragment();
        
        //create moreOptionsDialogFragment
        moreOptionsDialogFragment.newInstance(m_context, dialogTitle, holder.songId, holder.songName, holder.albumName, holder.artistName, holder.albumId, holder.artistId);
    	//show dialog
        moreOptionsDialogFragment.show(fm, "dialogfragment_moreoptions");
	}
	
	
	
	
	
	/*
	 * viewHolder - static object class so we don't need to call findViewById(...) everytime the list is scrolled, instead, they can be saved and accessed using the List view's getTag() method				
	 */
	static class ViewHolder {
		//rows
		int layoutResource;
		
		//views
		TextView txtSongNameItem;
		/**
		 * Shows "artist - album"; a null value from the cursor is shown as the text "null".
		 */
		TextView txtArtistAlbumItem;
		/**
		 * Its drawable is either a DownloadedDrawable linked to the loading task or the loaded
		 * bitmap.
		 */
		ImageView imgAlbumArtThumbnail;
		
		RelativeLayout rlSongItemOptions;
		RelativeLayout rlSongArtistAlbumItemContainer;
		
		
		//objects
		long songId;
		long albumId;
		long artistId;
		String songName;
		String artistName;
		String albumName; 		
	}
	
	
	
	
	
	/*
	 * setupAlphabetIndexer - (re)creates appropriate indexer object based on sort option selected
	 */
    public void setupAlphabetIndexer(Cursor cursor) {
        // Requires m_context to be a SongsRBFActivity. Sort ids: 0 title A-Z, 1 title Z-A, 2 and 3
        // year in the two directions; at most one indexer is alive at a time.
        if (cursor != null) {
            //get song list to be displayed
            switch (((SongsRBFActivity) m_context).m_sortOrderId) {
            //normal A-Z
            case 0:
                //if the year indexer isn't null - destroy it
                if (m_yearIndexer != null) {
                    //kill it
                    m_yearIndexer.setCursor(null);
                    // Detaching the cursor before dropping the reference stops the old indexer
                    // from observing it.
                    m_yearIndexer = null;
                }
                
                //if alpha indexer is null or the last alphabet sort was reversed (create/re-create alphabet indexer)
                if (m_alphaIndexer == null || (m_alphaIndexer != null && m_lastSortOrderId == 1)) {
                    //if not null kill it
                    if (m_alphaIndexer != null)
                    {
                        //kill it
                        m_alphaIndexer.setCursor(null);
                        // Rebuilt because the section string and reverse flag are fixed when the
                        // indexer is created and cannot be switched.
                        m_alphaIndexer = null;
                    }
                    // get indexer
                    m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(Media.TITLE), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
                } else {
                    //set new cursor
                    m_alphaIndexer.setCursor(cursor);
                }
                // After switching from a year sort, the alpha indexer is null, so the first branch
                // creates it.
                break;
            // Uses the reversed section string, so sections run Z to 0, and the reverse flag is
            // true.
            case 1:
                //if the year indexer isn't null - destroy it
                if (m_yearIndexer != null) {
                    //kill it
                    m_yearIndexer.setCursor(null);
                    // Same teardown as case 0 so getSections never uses a stale year indexer.
                    m_yearIndexer = null;
                }
                
                //if alpha indexer is null or the last alphabet sort was normal (create/re-create alphabet indexer)
                if (m_alphaIndexer == null || (m_alphaIndexer != null && m_lastSortOrderId == 0)) {
                    //if not null kill it
                    if (m_alphaIndexer != null)
                    {
                        //kill it
                        m_alphaIndexer.setCursor(null);
                        // Rebuilt when coming from sort 0, whose indexer runs in the other
                        // direction.
                        m_alphaIndexer = null;
                    }
                    //get indexer
                    m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(Media.TITLE), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
                } else {
                    //set new cursor
                    m_alphaIndexer.setCursor(cursor);
                }
                // m_lastSortOrderId is updated after the switch, so the comparisons above see the
                // previous order.
                break;
            // Year sort with reverse flag true; reused only if the previous order was not 3.
            case 2:
                //if the alpha indexer isn't null - destroy it
                if (m_alphaIndexer != null) {
                    //kill it
                    m_alphaIndexer.setCursor(null);
                    // Alpha indexer is dropped so the SectionIndexer methods, which check alpha
                    // first, fall through to the year indexer.
                    m_alphaIndexer = null;
                }
                
				// The inline comment applies to order 3, the year order whose indexer has the
				// other reverse flag.
				if (m_yearIndexer == null || (m_yearIndexer != null
				        && m_lastSortOrderId == 3)) {
					// last sort order was the reversed year order, re-create
					if (m_yearIndexer != null)
					{
					    //kill it
		                m_yearIndexer.setCursor(null);
		                // Cleared before re-creation so the old indexer releases its cursor.
		                m_yearIndexer = null;
					}
                    // A cursor without the YEAR column gives index -1 here.
                    m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR), true);
                } else {
      				//set new cursor
    				m_yearIndexer.setCursor(cursor);
                }
                // A sort id outside 0-3 changes no indexer but is still saved as the last order.
                break;
            // Year sort with reverse flag false, the counterpart of case 2.
            case 3:
                //if the alpha indexer isn't null - destroy it
                if (m_alphaIndexer != null) {
                    //kill it
                    m_alphaIndexer.setCursor(null);
                    // Same teardown as case 2.
                    m_alphaIndexer = null;
                }
                
				// Rebuilt when the previous order was 2, whose indexer was built with the other
				// reverse flag.
				if (m_yearIndexer == null || (m_yearIndexer != null
				        && m_lastSortOrderId == 2)) {
					// last sort order was the reversed year order, re-create
				    if (m_yearIndexer != null)
                    {
                        //kill it
                        m_yearIndexer.setCursor(null);
                        // Cleared before creating the indexer with the other flag.
                        m_yearIndexer = null;
                    }
                    // Same YEAR column lookup as case 2, with the reverse flag false.
                    m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR), false);
                } else {
                    
					// set new cursor
                    m_yearIndexer.setCursor(cursor);
                }
                // End of the known sort ids.
                break;
            }
            
            //save new order for next time
            m_lastSortOrderId = ((SongsRBFActivity) m_context).m_sortOrderId;
        } else {
            //kill the indexers
            if (m_alphaIndexer != null) {
                //kill it
                m_alphaIndexer.setCursor(null);
                // A null cursor drops both indexers, so the SectionIndexer methods return 0 and
                // null.
                m_alphaIndexer = null;
            }
            if (m_yearIndexer != null) {
                //kill it
                m_yearIndexer.setCursor(null);
                // m_lastSortOrderId is left unchanged, so the next cursor recreates indexers only
                // through the null checks.
                m_yearIndexer = null;
            }
        }
    }
	
	
	
	
	
	//interface methods
	/*
	 * getPositionForSection - (SectionIndexer interface method) returns the position of the first occurrence of the given section in the data
	 * 						   source
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
	    //check if using alphabetic indexer
	    if (m_alphaIndexer != null) {
	        //return requested info
	        return m_alphaIndexer.getPositionForSection(sectionIndex);
	    } else if (m_yearIndexer != null) {
	    	//check if using year indexer
	        //return requested info
	        return m_yearIndexer.getPositionForSection(sectionIndex);
	    } else {
	        //no indexer
	        return 0;
	    }
	}
	
	
	
	
	
	/*
	 * getSectionForPosition - (section indexer interface method) returns the section the given position is in
	 */
	@Override
	public int getSectionForPosition(int position) {
	    //check if using alphabetic indexer
	    if (m_alphaIndexer != null) {
	        //return requested info
	        return m_alphaIndexer.getSectionForPosition(position);
	    } else if (m_yearIndexer != null) {
	        //check if using year indexer
	        //return requested info
	        return m_yearIndexer.getSectionForPosition(position);
	    } else {
	        //no indexer
	        return 0;
	    }
	}
	
	
	
	
	
	/*
     * getSections - (section indexer interface method) return the array of objects representing each section
     */
    @Override
    public Object[] getSections() {
        //check if using alphabetic indexer
        if (m_alphaIndexer != null) {
            //return requested info
            return m_alphaIndexer.getSections();
        } else if (m_yearIndexer != null) {
            //check if using year indexer
            //return requested info
            return m_yearIndexer.getSections();
        } else {
            //no indexer
            return null;
        }
    }
	
}
