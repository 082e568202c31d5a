/*
 * Shows the now-playing cursor as list rows with titles, optional album-art thumbnails, a playing
 * indicator, a drag handle and an options area. Each bindView copies cursor values into the row's
 * ViewHolder and picks padding and handle visibility from the views the layout contains. It then
 * starts an AlbumArtAsyncTask unless the thumbnail's DownloadedDrawable already links to a task
 * loading the same song and album. It also shows the indicator when the bound service's audio id
 * matches the row. The options area tints its background after a 75 ms press and, on click, opens
 * a more-options dialog built from the holder. The context must be an Activity whose application
 * is MusicPlayerRemix, and a RemixFragmentActivity for service and dialog access.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class SimpleNowPlayingAdapter extends SimpleCursorAdapter {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	private Context m_context;
	private int m_layout;
	private int m_selectionColor;
	/**
	 * Read once from the "albumArtAlbumSource" preference, defaulting to true. It decides whether
	 * AlbumArtAsyncTask tries album-based art before embedded art.
	 */
	private boolean m_albumArtAlbumSource;

	// For Now Playing list option click background color change
	private Handler handler = new Handler();
	/**
	 * One field for all rows: each ACTION_DOWN replaces it, and ACTION_UP or ACTION_CANCEL removes
	 * whichever runnable it holds at that moment.
	 */
	private Runnable checkSelectionTimer;

	public SimpleNowPlayingAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);

		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:SimpleNowPlayingAdapter constructor",
						"selectionColor = " + selectionColor);
			}

			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;

			// If the context is not an Activity of a MusicPlayerRemix application, the exception
			// is logged and this flag keeps its default of false.
			m_albumArtAlbumSource = ((MusicPlayerRemix) ((Activity) m_context)
					.getApplication()).m_prefs.getBoolean("albumArtAlbumSource",
					true);

		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.m_context.getClass().getSimpleName()
								+ " SimpleNowPlayingAdapter", e.getMessage(), e);
			}
		}
	}

	/**
	 * Layouts may omit the thumbnail, drag handle or indicator, and findViewById then leaves that
	 * holder field null; bindView branches on those nulls.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View v = null;

		try {
			LayoutInflater inflator = LayoutInflater.from(context);
			v = inflator.inflate(m_layout, parent, false);

			final ViewHolder holder = new ViewHolder();

			holder.layoutResource = m_layout;
			holder.rlSongArtistAlbum = (RelativeLayout) v
					.findViewById(R.id.rlSongArtistAlbum);
			holder.rlNowPlayingItemOptions = (RelativeLayout) v
					.findViewById(R.id.rlNowPlayingItemOptions);
			holder.txtNowPlayingSongName = (TextView) v
					.findViewById(R.id.txtNowPlayingSongName);
			holder.txtNowPlayingArtistAlbum = (TextView) v
					.findViewById(R.id.txtNowPlayingArtistAlbum);
			holder.imgAlbumArtThumbnail = (ImageView) v
					.findViewById(R.id.imgAlbumArtThumbnail);
			holder.imgDragHandle = (ImageView) v
					.findViewById(R.id.nowPlayingDragHandle);
			holder.rlNowPlayingIndicator = (RelativeLayout) v
					.findViewById(R.id.rlNowPlayingIndicator);

			v.setTag(holder);

		} catch (Exception e) {

			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + this.m_context.getClass().getSimpleName()
								+ " newView", e.getMessage(), e);
			}
			throw new RuntimeException(e);
		}

		return v;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		try {

			final ViewHolder holder = (ViewHolder) view.getTag();

			holder.sortOrder = cursor.getLong(cursor
					.getColumnIndexOrThrow("NowplayingSortOrder"));

			holder.songName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			holder.txtNowPlayingSongName.setText(holder.songName);
			holder.txtNowPlayingSongName.setTag("listItemTitle");
			holder.txtNowPlayingSongName.setTextColor(0xFF303030);

			holder.artistName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			holder.albumName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			String artistAlbum = holder.artistName + " - " + holder.albumName;

			holder.txtNowPlayingArtistAlbum.setText(artistAlbum);
			holder.txtNowPlayingArtistAlbum.setTag("listItemSubtitle");
			holder.txtNowPlayingArtistAlbum.setTextColor(0xFF505050);

			holder.songId = cursor.getLong(cursor
					.getColumnIndexOrThrow("NowPlayingSongId"));
			holder.albumId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			holder.artistId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

			// With both a handle and a thumbnail, the handle is hidden and the text padded. With a
			// handle only, the handle shows its on or off state. With no handle, the text is
			// padded.
			if (holder.imgDragHandle != null) {

				if (holder.imgAlbumArtThumbnail != null) {
					holder.imgDragHandle.setVisibility(View.GONE);
					holder.txtNowPlayingSongName.setPadding(10, 0, 0, 0);
					holder.txtNowPlayingArtistAlbum.setPadding(10, 0, 0, 0);
				} else {
					holder.txtNowPlayingSongName.setPadding(0, 0, 0, 0);
					holder.txtNowPlayingArtistAlbum.setPadding(0, 0, 0, 0);

					// When no service is bound, the handle is always drawn in its off state.
					if (((RemixFragmentActivity) this.m_context).mService != null) {
						try {
							if (((RemixFragmentActivity) this.m_context).mService
									.getQueuePosition() == holder.sortOrder)
								holder.imgDragHandle
										.setBackgroundResource(R.drawable.drag_handle_on);
							else
								holder.imgDragHandle
										.setBackgroundResource(R.drawable.drag_handle_off);
						} catch (Exception e) {
							if (m_ERROR) {
								Log.e("com.velbelor.musicplayerremix:ERROR in SimpleNowPlayingAdapter bindView #1",
												e.getMessage(), e);
							}
						}
					} else {
						holder.imgDragHandle
								.setBackgroundResource(R.drawable.drag_handle_off);
					}

					holder.imgDragHandle.setVisibility(View.VISIBLE);
				}
			} else {
				holder.txtNowPlayingSongName.setPadding(10, 0, 0, 0);
				holder.txtNowPlayingArtistAlbum.setPadding(10, 0, 0, 0);
			}

			if (holder.imgAlbumArtThumbnail != null) {

				// Returns false only when the task already attached to this thumbnail loads the
				// same song and album, so rebinding that row starts no second load.
				if (SimpleNowPlayingAdapter.cancelPotentialDownload(holder)) {
					AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context,
							holder);
					// The placeholder holds a weak reference to the task, so a later bind of this
					// recycled view can find the task and cancel it.
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
							task);
					holder.imgAlbumArtThumbnail
							.setImageDrawable(downloadedDrawable);
					try {
						// If the executor rejects the task, the exception is ignored and the black
						// placeholder stays.
						task.execute(holder);
					} catch (final RejectedExecutionException e) {
					}
				}

				// The indicator is only updated for layouts that also have a thumbnail.
				if (holder.rlNowPlayingIndicator != null) {
					try {
						// With no bound service, the indicator is hidden.
						if (((RemixFragmentActivity) this.m_context).mService != null
								&& ((RemixFragmentActivity) this.m_context).mService
								.getAudioId() == holder.songId) {
							holder.rlNowPlayingIndicator
									.setVisibility(View.VISIBLE);
						} else {
							holder.rlNowPlayingIndicator
									.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.musicplayerremix:ERROR in SimpleNowPlayingAdapter bindView #2",
											e.getMessage(), e);
						}
					}
				}
			}

			// Both listeners are set again on every bind so they capture this holder, and
			// displayOptions then sees the current song's values.
			holder.rlNowPlayingItemOptions
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {

								if (m_INFO) {
									Log.i("com.velbelor.musicplayerremix:SimpleNowPlayingAdapter rlNowPlayingItemOptions onClick",
													"Now Playing list option click detected");
								}

								displayOptions(v, holder);
							} catch (Exception e) {
								if (m_ERROR) {
									Log.e("com.velbelor.musicplayerremix:ERROR in SimpleNowPlayingAdapter rlNowPlayingItemOptions onClick",
													e.getMessage(), e);
								}
							}
						}
					});

			holder.rlNowPlayingItemOptions
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(final View v, MotionEvent event) {
							try {
								final int action = event.getAction();

								if (m_INFO) {
									Log.i("com.velbelor.musicplayerremix:SimpleNowPlayingAdapter rlNowPlayingItemOptions onTouch",
													"Now Playing list option touch - action = "
															+ action);
								}

								// The tint is posted 75 ms after the press, so a touch cancelled
								// sooner, for example by a scroll, never changes the colour. Up or
								// cancel drops the pending tint and resets the background to
								// transparent.
								if (action == MotionEvent.ACTION_DOWN) {
									checkSelectionTimer = new Runnable() {

										@Override
										public void run() {
											v.setBackgroundColor(m_selectionColor);
										}
									};

									handler.postDelayed(checkSelectionTimer,
											75);
								} else if (action == MotionEvent.ACTION_UP
										|| action == MotionEvent.ACTION_CANCEL) {
									handler.removeCallbacks(checkSelectionTimer);
									v.setBackgroundColor(0x0);
								}
							} catch (Exception e) {
								if (m_ERROR) {
									Log.e("com.velbelor.musicplayerremix:ERROR in SimpleNowPlayingAdapter rlNowPlayingItemOptions onClick",
													e.getMessage(), e);
								}
							}

							// Returning false leaves the event unconsumed, so the click listener
							// still fires.
							return false;
						}
					});
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "
										+ this.m_context.getClass()
												.getSimpleName() + " bindView",
								e.getMessage(), e);
			}
		}
	}

	static class ViewHolder {
		int layoutResource;
		RelativeLayout rlSongArtistAlbum;
		RelativeLayout rlNowPlayingItemOptions;
		TextView txtNowPlayingSongName;
		TextView txtNowPlayingArtistAlbum;
		ImageView imgAlbumArtThumbnail;
		ImageView imgDragHandle;
		RelativeLayout rlNowPlayingIndicator;

		String songName;
		String artistName;
		String albumName;
		long songId;
		long albumId;
		long artistId;
		long sortOrder;
	}

	/**
	 * Finds the task through the thumbnail's current drawable. Returns null when the drawable is
	 * not a DownloadedDrawable or the weak reference was cleared.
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
	 * Example: a task with song 5 and album 9 on a row rebound to song 7, album 9 is cancelled and
	 * true is returned. A task whose ids are still -1 is also cancelled. bindView sets
	 * holder.songId and holder.albumId before calling this.
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder) {
		boolean cancel = true;
		AlbumArtAsyncTask bitmapDownloaderTask = SimpleNowPlayingAdapter
				.getBitmapDownloaderTask(holder);

		if (bitmapDownloaderTask != null) {
			long bitmapSongId = bitmapDownloaderTask.songId;
			long bitmapAlbumId = bitmapDownloaderTask.albumId;

			if ((bitmapSongId == -1) || (bitmapAlbumId == -1)
					|| (bitmapSongId != holder.songId)
					|| (bitmapAlbumId != holder.albumId)) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same song's album art is already being loaded.
				cancel = false;
			}
		}

		return cancel;
	}

	/**
	 * Black placeholder shown while art loads, and the link from an image view back to its loading
	 * task.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
			super(android.graphics.Color.BLACK);
			bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(
					bitmapDownloaderTask);
		}

		public AlbumArtAsyncTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Affects only rows inflated after the call; existing rows keep the layout stored in their
	 * holder.
	 */
	public void setResource(int resource) {
		m_layout = resource;
	}

	/**
	 * An inner class, so it reads the adapter's m_albumArtAlbumSource. Its holder is the same one
	 * passed to execute, and onPostExecute writes to that holder's image view.
	 */
	private class AlbumArtAsyncTask extends
			AsyncTask<ViewHolder, Void, Bitmap> {

		private ViewHolder holder;
		private Context context;

		/**
		 * Both ids stay -1 until doInBackground copies them, and cancelPotentialDownload never
		 * treats -1 as a match.
		 */
		private long songId = -1;
		private long albumId = -1;

		public AlbumArtAsyncTask(Context context, ViewHolder holder) {

			this.holder = holder;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Bitmap doInBackground(ViewHolder... params) {

			Bitmap bm = null;

			holder = params[0];

			songId = holder.songId;
			albumId = holder.albumId;

			try {
				// Sources are tried in order until one gives a bitmap: the "album_art" URI with
				// the album id appended (album 42 gives "album_art/42"), then getArtwork with the
				// album id, then getArtwork with -1.
				if (m_albumArtAlbumSource) {
					Uri sArtworkUri = Uri.parse("album_art");
					Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
					// Check to see if there's a file image to display for the
					// album
					try {
						bm = MusicUtils.getThumbnail(context, uri,
								holder.imgAlbumArtThumbnail.getWidth(),
								holder.imgAlbumArtThumbnail.getHeight());
					} catch (Exception e) {
					}
					if (bm == null) // No file image for the album so get the
									// album art if exists
					{
						bm = MusicUtils.getArtwork(context, true, songId,
								albumId, holder.imgAlbumArtThumbnail.getWidth(),
								holder.imgAlbumArtThumbnail.getHeight(), false);
					}
					if (bm == null) // No album artwork so get the embedded art
									// if it exists
					{
						bm = MusicUtils.getArtwork(context, true, songId, -1,
								holder.imgAlbumArtThumbnail.getWidth(),
								holder.imgAlbumArtThumbnail.getHeight());
					}
				} else {
					// With the preference off, only the -1 album-id lookup is tried.
					bm = MusicUtils.getArtwork(context, true, songId, -1,
							holder.imgAlbumArtThumbnail.getWidth(),
							holder.imgAlbumArtThumbnail.getHeight());
				}
			} catch (Exception e) {
			}

			// Any exception during lookup is swallowed and yields a null bitmap.
			return bm;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A null bitmap leaves the black placeholder in place.
			if (result != null) {

				holder.imgAlbumArtThumbnail.setImageBitmap(result);
			}
		}

	}

	/**
	 * Builds a title such as A - "S" for artist A and song S, and passes the holder's ids and
	 * names to newInstance. It then shows the dialog with the tag "dialogfragment_moreoptions"
	 * through the RemixFragmentActivity's fragment manager.
	 */
	private void displayOptions(View v, ViewHolder holder) {
		if (m_INFO) {
			Log.i("com.velbelor.musicplayerremix:SimpleNowPlayingAdapter displayOptions",
							"displayOptions");
		}

		FragmentManager fm = ((RemixFragmentActivity) m_context)
				.getSupportFragmentManager();
		String title = holder.artistName + " - \"" + holder.songName + "\"";

		NowPlayingMoreOptionsDialogFragment moreOptionsDialog = new NowPlayingMoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(m_context, title, holder.songId,
				holder.songName, holder.albumName, holder.artistName,
				holder.albumId, holder.artistId);
		moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}

}
