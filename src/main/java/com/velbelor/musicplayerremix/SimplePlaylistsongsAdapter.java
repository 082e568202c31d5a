/*
 * Binds playlist-member cursor rows into list items. Each item shows the title, the artist and
 * album, an optional drag handle, an options button and an album-art thumbnail loaded off the main
 * thread. newView inflates the current layout and caches its child views in a ViewHolder tag.
 * bindView fills that holder from the cursor and starts an AlbumArtAsyncTask, whose pending state
 * sits in a DownloadedDrawable placeholder on the thumbnail. Fast-scroll sections come from the
 * indexer that setupAlphabetIndexer built for the host activity's sort order. The sort order it
 * records also decides whether bindView shows the drag handle, so it should run before rows are
 * bound.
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

/**
 * The context passed in must be a RemixFragmentActivity for the options dialog and a
 * PlaylistsongsRBFActivity for setupAlphabetIndexer, because both casts are made without checks.
 */
public class SimplePlaylistsongsAdapter extends SimpleCursorAdapter implements SectionIndexer {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * Created on the thread that constructs the adapter; the touch listeners post their delayed
	 * highlight through it.
	 */
	private Handler handler = new Handler();
	/**
	 * One field shared by every row, holding only the runnable from the latest ACTION_DOWN, which
	 * is the one a later up or cancel event removes.
	 */
	private Runnable checkSelectionTimer;

	private Context m_context = null;

	private int m_layout;
	private int m_selectionColor;

	/**
	 * Holds the cached child views plus the ids and names of the row last bound into them. The
	 * click listener, the dialog and the album-art task all read these fields, so they change
	 * whenever the view is recycled onto another row.
	 */
	static class ViewHolder {
		long playlistsongId;
		long albumId;
		long artistId;
		long playlistId;
		String playlistsongName;
		String albumName;
		String artistName;
		/**
		 * Kept per view because setResource can change m_layout after the view was inflated.
		 */
		int layoutResource;
		RelativeLayout rlPlaylistsongArtistAlbumItemContainer;
		RelativeLayout rlPlaylistsongItemOptions;
		TextView txtPlaylistsongNameItem;
		TextView txtArtistAlbumItem;
		ImageView imgAlbumArtThumbnail;
		ImageView imgDragHandle;
	}

	private ViewHolder m_selectedHolder = null;

	private ReversibleAlphabetIndexer m_alphaIndexer = null;
	private ReversibleYearIndexer m_yearIndexer = null;

	public SimplePlaylistsongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);

		try {
		  if (m_INFO)
		    Log.i("com.velbelor.musicplayerremix:SimplePlaylistsongsAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
		} catch (Exception e) {
			// nothing
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with attachToRoot false lets the list attach the row itself while still
			// using the parent's layout params.
			view = inflater.inflate(m_layout, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.rlPlaylistsongArtistAlbumItemContainer = (RelativeLayout) view.findViewById(R.id.rlPlaylistsongArtistAlbumItemContainer);
			holder.rlPlaylistsongItemOptions = (RelativeLayout) view.findViewById(R.id.rlPlaylistsongItemOptions);
			holder.txtPlaylistsongNameItem = (TextView) view.findViewById(R.id.txt_playlistsong_name_item);
			holder.txtArtistAlbumItem = (TextView) view.findViewById(R.id.txt_artist_album_item);
			holder.imgAlbumArtThumbnail = (ImageView) view.findViewById(R.id.imgAlbumArtThumbnail);
			holder.imgDragHandle = (ImageView) view.findViewById(R.id.imgDragHandle);

			// bindView casts this tag back, so any view not produced by newView would fail there.
			view.setTag(holder);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			ViewHolder holder = (ViewHolder) view.getTag();

			// Every column is looked up with getColumnIndexOrThrow, so a cursor missing one ends
			// binding at that point. The exception is logged by the outer catch and the rest of
			// the row keeps its old content.
			holder.playlistsongName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			holder.txtPlaylistsongNameItem.setText(holder.playlistsongName);
			holder.txtPlaylistsongNameItem.setTag("listItemTitle");
			holder.txtPlaylistsongNameItem.setTextColor(0xffbbbbbb);

			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			String artistAlbum = holder.artistName + " - " + holder.albumName;
			holder.txtArtistAlbumItem.setText(artistAlbum);
			holder.txtArtistAlbumItem.setTag("listItemSubtitle");
			holder.txtArtistAlbumItem.setTextColor(0xff999999);

			// The song id comes from the playlist member's AUDIO_ID column, and the cursor must
			// also carry a playlist_id column.
			holder.playlistsongId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
			holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
			holder.playlistId = cursor.getLong(cursor.getColumnIndexOrThrow("playlist_id"));
			if (holder.imgDragHandle != null) {
				// The drag handle shows only while the recorded sort order is 0. Other orders hide
				// it and indent the text by 10 pixels instead, and layouts without a handle always
				// use that indent.
				if (m_lastSortOrderId == 0) {
					holder.imgDragHandle.setVisibility(View.VISIBLE);
					holder.txtPlaylistsongNameItem.setPadding(0, 0, 0, 0);
					holder.txtArtistAlbumItem.setPadding(0, 0, 0, 0);
				} else {
					holder.imgDragHandle.setVisibility(View.GONE);
					holder.txtPlaylistsongNameItem.setPadding(10, 0, 0, 0);
					holder.txtArtistAlbumItem.setPadding(10, 0, 0, 0);
				}
			} else {
				holder.txtPlaylistsongNameItem.setPadding(10, 0, 0, 0);
				holder.txtArtistAlbumItem.setPadding(10, 0, 0, 0);
			}
			try {
				if (null != holder.imgAlbumArtThumbnail) {
					// Relies on the holder ids set just above for this row. It returns false only
					// when a started task is already loading this same song and album, and then
					// the thumbnail keeps its current drawable.
					if (cancelPotentialDownload(holder)) {
						AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
						// The black placeholder carries a weak reference to the task, so a later
						// bind of this view can find and cancel it.
						DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
						holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
						// A task rejected by the executor is simply skipped
						try {
							task.execute(holder);
						} catch (RejectedExecutionException e) {
							// Do nothing
						}
					}
				}
			} catch (Exception e) {
				if (m_ERROR)
					Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsongsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
			}

			// Listeners are set again on every bind; the closure captures this view's holder,
			// which is the same object on each bind of the view.
			holder.rlPlaylistsongItemOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onClick", "Now Playing list option click detected");
						displayOptions(v, holder);
					} catch (Exception e) {
						if (m_ERROR)
							Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onClick", e.getMessage(), e);
					}
				}
			});
			holder.rlPlaylistsongItemOptions.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						int action = event.getAction();
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onTouch", "Now Playing list option touch - action = " + action);
						// A press colors the row only after 75 ms, so a touch cancelled sooner,
						// such as the start of a scroll, never shows the selection color.
						if (action == MotionEvent.ACTION_DOWN) {
							checkSelectionTimer = new Runnable() {
								public void run() {
									v.setBackgroundColor(m_selectionColor);
								}
							};
							handler.postDelayed(checkSelectionTimer, 75);
						} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
							handler.removeCallbacks(checkSelectionTimer);
							// The reset color depends on the layout this row was inflated from:
							// transparent for the horizontal search layout, translucent black
							// otherwise.
							if (holder.layoutResource == R.layout.layout_search_playlists_horizontal) {
								v.setBackgroundColor(Color.TRANSPARENT);
							} else {
								// 99000000 = black at 60 percent opacity
								v.setBackgroundColor(0x99000000);
							}
						}
					} catch (Exception e) {
						if (m_ERROR)
							Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onClick", e.getMessage(), e);
					}
					// Returning false leaves the event unconsumed, so the click listener above
					// still receives the tap.
					return false;
				}
			});
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsongsAdapter bindView", e.getMessage(), e);
		}
	}

	/**
	 * Returns true when a new task must be started. A task's ids stay -1 until its doInBackground
	 * runs, so a task still queued is always cancelled and replaced. Example: the placeholder's
	 * task loads song 7 album 3 while the holder now holds song 9 album 3. The ids differ, so the
	 * task is cancelled with interruption and true is returned. With song 7 album 3 it returns
	 * false.
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder) {
		AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

		if (bitmapDownloaderTask != null) {
			long bitmapPlaylistsongId = bitmapDownloaderTask.playlistsongId;
			long bitmapAlbumId = bitmapDownloaderTask.albumId;
			if ((bitmapPlaylistsongId == -1 || bitmapAlbumId == -1) || (bitmapPlaylistsongId != holder.playlistsongId || bitmapAlbumId != holder.albumId)) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same artwork is already being loaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds the task only while the thumbnail still shows its DownloadedDrawable and the weak
	 * reference has not been cleared; once a bitmap replaces the placeholder, this returns null.
	 */
	private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
		if (holder != null) {
			Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * Affects only views inflated after the call, because existing rows keep their holder's
	 * layoutResource.
	 */
	public void setResource(int resource) {
		this.m_layout = resource;
	}

	/**
	 * Records the holder and opens the song options dialog with this row's ids and names, titled
	 * as artist - "song".
	 */
	private void displayOptions(View v, ViewHolder holder) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:SimplePlaylistsongsAdapter displayOptions", "displayOptions");
		m_selectedHolder = holder;
		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		String title = (String) holder.artistName + " - \"" + (String) holder.playlistsongName + "\"";
		PlaylistsongMoreOptionsDialogFragment moreOptionsDialog = new PlaylistsongMoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(m_context, title, holder.playlistsongId, holder.playlistsongName, holder.albumName, holder.artistName, holder.albumId, holder.artistId, holder.playlistId);
		moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}

	/**
	 * A cancelled AsyncTask never reaches onPostExecute, so cancelPotentialDownload is what keeps
	 * an older bitmap off a view that was rebound to another row.
	 */
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
		/**
		 * These stay -1 until doInBackground copies them from the holder, and
		 * cancelPotentialDownload reads -1 as not yet started.
		 */
		private long playlistsongId = -1;
		private long albumId = -1;
		private ViewHolder holder;
		private Context context;

		public AlbumArtAsyncTask(Context context, ViewHolder holder) {
			super();
			this.holder = holder;
			this.context = context;
		}

		@Override
		protected Bitmap doInBackground(ViewHolder... params) {
			Bitmap bm = null;
			// Ids and the image view size are read here on the worker thread; the size is 0 if the
			// view has not been laid out yet.
			holder = params[0];
			playlistsongId = holder.playlistsongId;
			albumId = holder.albumId;
			try {
				// Appends the album id to this relative uri, so album id 42 gives album_art/42.
				Uri sArtworkUri = Uri.parse("album_art");
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
				try {
					bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				} catch (Exception e) {
					// nothing
				}
				// Falls back first to artwork looked up by song and album, then by song alone with
				// album -1. An exception ends the chain and returns whatever was found, possibly
				// null.
				if (bm == null) {
					bm = MusicUtils.getArtwork(context, true, playlistsongId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
				}
				if (bm == null) {
					bm = MusicUtils.getArtwork(context, true, playlistsongId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				}
			} catch (Exception e) {
				// nothing
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the black placeholder showing.
			if (result != null) {
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			// do nothing
		}

		@Override
		protected void onCancelled() {
			// do nothing
		}

		@Override
		protected void onPreExecute() {
			// do nothing
		}

	}

	/**
	 * Black drawable that marks the thumbnail as loading; the weak reference keeps it from holding
	 * the task alive.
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
	 * The alphabet indexer takes priority over the year indexer; with neither, every section maps
	 * to position 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (m_alphaIndexer != null) {
			return m_alphaIndexer.getPositionForSection(section);
		} else if (m_yearIndexer != null) {
			return m_yearIndexer.getPositionForSection(section);
		} else {
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		if (m_alphaIndexer != null) {
			return m_alphaIndexer.getSectionForPosition(position);
		} else if (m_yearIndexer != null) {
			return m_yearIndexer.getSectionForPosition(position);
		} else {
			return 0;
		}
	}

	/**
	 * With no indexer there are no sections to report.
	 */
	@Override
	public Object[] getSections() {
		if (m_alphaIndexer != null) {
			return m_alphaIndexer.getSections();
		} else if (m_yearIndexer != null) {
			return m_yearIndexer.getSections();
		} else {
			return null;
		}
	}

	/**
	 * Sort order seen by the last setupAlphabetIndexer call with a non-null cursor, -1 before
	 * that. bindView reads it to decide on the drag handle.
	 */
	private int m_lastSortOrderId = -1;
	/**
	 * Chooses the indexer from the activity's m_sortOrderId. Orders 0 and 1 drop both indexers,
	 * order 2 indexes titles ascending and order 3 indexes them with a reversed section string.
	 * Any other value leaves the indexers as they are but is still recorded.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		if (cursor != null) {
			switch (((PlaylistsongsRBFActivity) m_context).m_sortOrderId) {
			case 0:
				if (m_yearIndexer != null) {
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				if (m_alphaIndexer != null) {
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				break;
			case 1:
				if (m_yearIndexer != null) {
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				if (m_alphaIndexer != null) {
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				break;
			case 2:
				if (m_yearIndexer != null) {
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				// Reuse is allowed only when the previous order was not 3, the other direction. The
				// indexer is also built when m_alphaIndexer is null, after orders 0, 1 or -1.
				if (m_alphaIndexer != null && m_lastSortOrderId != 3) {
					m_alphaIndexer.setCursor(cursor);
				} else {
					if (m_alphaIndexer != null) {
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
					// Indexes the TITLE column against the ascending section string; the last
					// argument is false here and true in the descending case below.
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
				}
				break;
			case 3:
				if (m_yearIndexer != null) {
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				// An indexer left over from order 2 runs the other way, so it is rebuilt.
				if (m_alphaIndexer != null && m_lastSortOrderId != 2) {
					m_alphaIndexer.setCursor(cursor);
				} else {
					if (m_alphaIndexer != null) {
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
				}
				break;
			}
			// Recorded after the switch so the next call can tell whether an existing alphabet
			// indexer runs the other way.
			m_lastSortOrderId = ((PlaylistsongsRBFActivity) m_context).m_sortOrderId;
		} else {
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
