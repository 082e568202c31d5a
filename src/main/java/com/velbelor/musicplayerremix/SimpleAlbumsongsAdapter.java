/*
 * Each list row is inflated once by newView, which caches its child views in a ViewHolder set as
 * the view's tag; bindView then reuses that holder for whichever cursor row the view now shows.
 * For each bind it copies the row's fields into the holder, shows the title, duration and artist,
 * and, if the row has a thumbnail, starts an AlbumArtAsyncTask. That task is tied to the image
 * through a black DownloadedDrawable placeholder, so a later bind can find it and cancel it. The
 * options area opens a more-options dialog on click and highlights itself while pressed.
 * setupAlphabetIndexer must be called whenever the cursor or sort order changes so the
 * SectionIndexer methods see a matching index.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

/**
 * List adapter for an album's songs (AlbumsongsRBFActivity, AlbumsongListFragment); also a
 * SectionIndexer over the song titles when the songs are sorted by title. In track order there is
 * no index.
 */
public class SimpleAlbumsongsAdapter extends SimpleCursorAdapter implements SectionIndexer {
	/**
	 * Static switches shared by all instances; they gate every Log.i and Log.e call in the class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Must be the hosting activity: displayOptions casts it to RemixFragmentActivity and
	 * setupAlphabetIndexer to AlbumsongsRBFActivity.
	 */
	private Context m_context;
	/**
	 * Layout inflated by newView, also copied into each holder so the touch handler picks the
	 * reset colour that matches the row's own layout.
	 */
	private int m_layout;
	private ViewHolder m_selectedHolder;
	private int m_selectionColor;
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that built the
	 * adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * The last highlight posted on ACTION_DOWN, kept so ACTION_UP or ACTION_CANCEL can remove it
	 * before it fires; one field serves all rows.
	 */
	private Runnable checkSelectionTimer;
    /**
     * Null whenever the sort order is not by title; the SectionIndexer methods then fall back to 0
     * or null.
     */
    private ReversibleAlphabetIndexer m_alphaIndexer;
    /**
     * -1 before the first setup and after a null cursor.
     */
    private int m_lastSortOrderId = -1;
    
	public SimpleAlbumsongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		try {
			if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleAlbumsongsAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
		}catch(Exception e) {
		}
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View itemView;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			itemView = inflater.inflate(m_layout, parent, false);
			
			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.rlAlbumsongItemContainer = (RelativeLayout)itemView.findViewById(R.id.rlArtistsongItemContainer);
			holder.rlAlbumsongItemOptions = (RelativeLayout)itemView.findViewById(R.id.rlArtistsongItemOptions);
			holder.txtAlbumsongNameItem = (TextView)itemView.findViewById(R.id.txtArtistsongNameItem);
			holder.txtAlbumsongDurationItem = (TextView)itemView.findViewById(R.id.txtArtistsongDurationItem);
			holder.imgAlbumArtThumbnail = (ImageView)itemView.findViewById(R.id.imgAlbumArtThumbnail);
	        
			itemView.setTag(holder);
		}catch(Exception e) {
			// newView has no view to return on failure, so the error is rethrown unchecked.
			throw new RuntimeException(e);
		}
        return itemView;
    }
	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		try {
	        final ViewHolder holder = (ViewHolder) view.getTag();
	        
	        // getColumnIndexOrThrow throws if the cursor lacks a column; the outer catch logs it
	        // and the row stays partly bound.
	        holder.songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
	        holder.txtAlbumsongNameItem.setText(holder.songName);
	        
	        holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
	        holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
	        // The stored duration is in milliseconds and is divided by 1000 before formatting:
	        // 215000 becomes 215 seconds, and integer division drops any remainder.
	        holder.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
	        
	        // Duration is in milliseconds
	        holder.durationStr = MusicUtils.makeTimeString(m_context, holder.duration / 1000);
	        
            // The album is the screen's title, so the row shows the song's artist
            holder.txtAlbumsongDurationItem.setText("(" +holder.durationStr + ") " + holder.artistName);
            
	        // These ids feed the options dialog and the art task's match check in
	        // cancelPotentialDownload.
	        holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
	        holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
	        holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
	        
			try {
				if (holder.imgAlbumArtThumbnail != null) {
		        	// A task already running for the same song and artist is kept, so no second
		        	// one starts.
		        	if (cancelPotentialDownload(holder)) {
			        	final AlbumArtAsyncTask task = new AlbumArtAsyncTask(
			        		m_context, 
			        		holder
			        	);
		               
			        	// The placeholder is how the next bind of this view finds the running
			        	// task.
			        	DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
		               
			        	holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
		               
			        	// A refused task keeps its ids at -1, so the next bind of this view
			        	// cancels it and tries again.
			        	try {
			        		// Start the async album art task
		                   	task.execute(holder);
		               	}catch(RejectedExecutionException err) {
		               		// Too many tasks
		               	}
		           	}
				}
			}catch(Exception e) {
				if(m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsongsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
			}
	        
			// A new listener is set on every bind so the click acts on this holder's current data.
			holder.rlAlbumsongItemOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleAlbumsongsAdapter rlAlbumsongItemOptions onClick", "Now Playing list option click detected");
						displayOptions(v, holder);
					}catch (Exception e) {
						if(m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsongsAdapter rlAlbumsongItemOptions onClick", e.getMessage(), e);
					}
				}
			});
			
			holder.rlAlbumsongItemOptions.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						int action = event.getAction();
						
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleAlbumsongsAdapter rlAlbumsongItemOptions onTouch", "Now Playing list option touch - action = " + action);
						
						if (action == MotionEvent.ACTION_DOWN) {
	                        // The highlight waits 75 ms, so a press that is cancelled or released
	                        // sooner, such as the start of a scroll, never shows it.
	                        checkSelectionTimer = new Runnable() {
	                            @Override
	                            public void run() {
	                            	// Set selected background color
	                            	v.setBackgroundColor(m_selectionColor);
	                            }
	                        };
	                        handler.postDelayed(checkSelectionTimer, 75);
						}else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
							// The pending highlight is removed before the colour is reset, so it
							// cannot fire after the reset.
							handler.removeCallbacks(checkSelectionTimer);
			    			
							// The reset colour depends on the layout: the album song row goes
							// transparent, any other goes to semi-opaque black, 0x99000000.
							if(holder.layoutResource == R.layout.albumsong_list_item) {
								v.setBackgroundColor(0);
							}else {
								v.setBackgroundColor(0x99000000);
							}
			    		}
					}catch (Exception e) {
						if(m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsongsAdapter rlAlbumsongItemOptions onClick", e.getMessage(), e);
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// runs.
					return false;
				}
			});
        }catch(Exception e) {
        	if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleAlbumsongsAdapter bindView", e.getMessage(), e);
        }
    }
	/**
	 * Caches a row's child views and the data last bound to it; layoutResource is fixed when the
	 * view is inflated.
	 */
	static class ViewHolder
	{
		RelativeLayout rlAlbumsongItemContainer;
		RelativeLayout rlAlbumsongItemOptions;
		TextView txtAlbumsongNameItem;
		TextView txtAlbumsongDurationItem;
		ImageView imgAlbumArtThumbnail;
		String songName;
		String artistName;
		String albumName;
		long duration;
		String durationStr;
		long songId;
		long albumId;
		long artistId;
		int layoutResource;
	}
	/**
	 * Loads one thumbnail off the UI thread, sized to the image view, and sets it when done.
	 */
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap>
	{
		private Context context;
		private ViewHolder holder;
		/**
		 * Stay -1 until doInBackground copies them from the holder; cancelPotentialDownload treats
		 * -1 as a mismatch.
		 */
		private long songId = -1;
		private long artistId = -1;
        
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
			songId = holder.songId;
			artistId = holder.artistId;
            
			try { 
				// Any exception leaves bm null, so the black placeholder stays.
				bm = MusicUtils.getArtwork(context, true, songId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
        	} catch (Exception ex) {}
        	
        	return bm;
		}
        
		@Override
		protected void onPostExecute(Bitmap result)
		{
			// A null result leaves the placeholder in place.
			if(result != null) {
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
			}
		}
        
		@Override
		protected void onCancelled() {}
        
		@Override
		protected void onPreExecute() {}
        
		@Override
		protected void onProgressUpdate(Void... values) {}
	}
	/**
	 * Black placeholder that holds its task only weakly, so it does not keep the task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable
	{
		private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;
        
		public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask)
		{
			super(Color.BLACK);
			bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
		}
        
		/**
		 * Returns null once the task has been collected.
		 */
		public AlbumArtAsyncTask getBitmapDownloaderTask()
		{
			return bitmapDownloaderTaskReference.get();
		}
	}
	/**
	 * Returns true when bindView should start a new task. With no task, true. A task for song 5
	 * now shown on a row bound to song 7 is cancelled, and true is returned. A task whose ids
	 * match the holder returns false. A task that has not yet copied its ids still holds -1, so it
	 * is cancelled as well.
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder)
	{
		boolean bContinue = true;
		AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);
        
		// has a download task already been started?
		if (bitmapDownloaderTask != null) {
			long bitmapSongId = bitmapDownloaderTask.songId;
			long bitmapArtistId = bitmapDownloaderTask.artistId;
			// does holder match last bound holder?
			if ((bitmapSongId == -1) || (bitmapArtistId == -1) || (bitmapSongId != holder.songId) || (bitmapArtistId != holder.artistId)) {
				// cancel prior task because a new holder is bound to this view
				bitmapDownloaderTask.cancel(true);
			} else {
				// holder matches last bound holder so continue with current task
				bContinue = false;
			}
		}
        
		return bContinue;
	}
	/**
	 * Finds the task only while the image still shows the placeholder; once onPostExecute sets a
	 * bitmap, or for a null holder, it returns null.
	 */
	private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder)
	{
		AlbumArtAsyncTask ret = null;
		if (holder != null) {
			Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				ret =  downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return ret;
	}
	/**
	 * Changes which layout newView inflates; views that already exist keep their old layout and
	 * the reset colour that goes with it.
	 */
	public void setResource(int layoutResourceId) {
		m_layout = layoutResourceId;
	}
    /**
     * The dialog title joins artist and song, e.g. Artist - "Song", and the dialog is shown under
     * the tag dialogfragment_moreoptions.
     */
    private void displayOptions(View v, ViewHolder holder){
		if(m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleAlbumsongsAdapter displayOptions", "displayOptions");
		m_selectedHolder = holder;
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
		String dialogTitle = holder.artistName + " - \"" + holder.songName + "\"";
		AlbumsongMoreOptionsDialogFragment moreOptionsDialog = new AlbumsongMoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(m_context, dialogTitle, holder.songId, holder.songName, holder.albumName, holder.artistName, holder.albumId, holder.artistId);
		moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}
	/**
	 * 0 is returned when there is no index, which is the case in track order.
	 */
	@Override
	public int getPositionForSection(int section) {
		int result = 0;
		if(m_alphaIndexer != null) {
			result = m_alphaIndexer.getPositionForSection(section);
		}
		return result;
	}
	@Override
	public int getSectionForPosition(int position) {
		int result = 0;
		if(m_alphaIndexer != null) {
			result = m_alphaIndexer.getSectionForPosition(position);
		}
		return result;
	}

	@Override
	public Object[] getSections() {
		Object[] result = null;
		if(m_alphaIndexer != null) {
			result = m_alphaIndexer.getSections();
		}
		return result;
	}
	/**
	 * Builds or repoints the title index for the album's sort order: 2 is title ascending and 3
	 * title descending; the track orders 0 and 1 get no index. A null cursor releases it.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		// A null cursor gives -1, which matches neither title order, so the index is only
		// released.
		int sortOrderId = (cursor != null) ? ((AlbumsongsRBFActivity)m_context).m_sortOrderId : -1;
		
		// An index built for the other direction is dropped, since its section order is fixed
		// when it is made.
		if(m_alphaIndexer != null && (sortOrderId != m_lastSortOrderId || cursor == null)) {
			m_alphaIndexer.setCursor(null);
			m_alphaIndexer = null;
		}
		
		// A new index is built if the order changed, and repointed otherwise. Going from 2 to 3
		// drops the old index and builds one over the reversed section string with the reverse
		// flag set.
		if(sortOrderId == 2 || sortOrderId == 3) {
			if(m_alphaIndexer == null) {
				if(sortOrderId == 2) {
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor,
														cursor.getColumnIndex(MediaStore.Audio.Media.TITLE),
														" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
				}else {
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor,
														cursor.getColumnIndex(MediaStore.Audio.Media.TITLE),
														" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
				}
			}else {
				m_alphaIndexer.setCursor(cursor);
			}
		}
		
		// Remembered so the next call can tell whether the direction changed.
		m_lastSortOrderId = sortOrderId;
	}
}
