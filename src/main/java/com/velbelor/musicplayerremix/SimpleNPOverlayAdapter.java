/*
 * Shows the songs of a now-playing cursor as rows of an overlay list, with a title line, an
 * "artist - album" line and an optional drag handle. newView inflates a row once and caches its
 * child views in a ViewHolder stored as the row's tag. bindView reads that tag on every bind and
 * refreshes the holder from named cursor columns. When the row has a drag handle, bindView picks
 * the on or off handle image by comparing the service's queue position with the row's sort order,
 * which needs the construction context to be a MediaService. Inflation errors are rethrown, while
 * binding errors are only logged.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Overlay Now Playing adapter
 * 
 */
public class SimpleNPOverlayAdapter extends SimpleCursorAdapter {

	/**
	 * Shared by all instances and gates error logging; when false, caught exceptions are swallowed
	 * with no log.
	 */
	private static boolean m_ERROR = true;

	private Context m_context;
	/**
	 * Layout inflated for every row in newView; it is also copied into each holder.
	 */
	private int m_layout;

	public SimpleNPOverlayAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		try {
			m_context = context;
			m_layout = layout;
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ this.m_context.getClass().getSimpleName()
						+ " SimpleNPOverlayAdapter", e.getMessage(), e);
			}
		}
	}

	/**
	 * Inflates the row and caches its three child views in a ViewHolder set as the view's tag,
	 * which bindView casts back. Any failure is logged and rethrown as a RuntimeException, so no
	 * null row is returned.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View v = null;

		try {
			LayoutInflater inflator = LayoutInflater.from(context);
			v = inflator.inflate(m_layout, parent, false);

			ViewHolder holder = new ViewHolder();

			holder.layoutResource = m_layout;
			holder.txtNowPlayingSongNameOverlay = (TextView) v
					.findViewById(R.id.txtNowPlayingSongNameOverlay);
			holder.txtNowPlayingArtistOverlay = (TextView) v
					.findViewById(R.id.txtNowPlayingArtistOverlay);
			holder.imgDragHandle = (ImageView) v
					.findViewById(R.id.nowPlayingDragHandle);

			v.setTag(holder);

		} catch (Exception e) {

			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ this.m_context.getClass().getSimpleName() + " newView",
						e.getMessage(), e);
			}
			throw new RuntimeException(e);
		}
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {

			// A null or closed cursor returns early, so a recycled row keeps the text and ids from
			// its previous bind.
			if (cursor == null) {
				return;
			}

			if (cursor.isClosed()) {
				return;
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			// The cursor must have the columns "NowplayingSortOrder" and "NowPlayingSongId". If
			// one is missing, getColumnIndexOrThrow throws into the outer catch and the row stays
			// partly bound.
			holder.sortOrder = cursor.getLong(cursor
					.getColumnIndexOrThrow("NowplayingSortOrder"));

			holder.songName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			holder.txtNowPlayingSongNameOverlay.setText(holder.songName);
			holder.txtNowPlayingSongNameOverlay.setTag("listItemTitle");
			holder.txtNowPlayingSongNameOverlay.setTextColor(0xFF303030);

			holder.artistName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			holder.albumName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			// For artist "A" and album "B" this gives "A - B"; a null artist or album is
			// concatenated as "null".
			String artistAlbum = holder.artistName + " - " + holder.albumName;

			holder.txtNowPlayingArtistOverlay.setText(artistAlbum);
			holder.txtNowPlayingArtistOverlay.setTag("listItemSubtitle");
			holder.txtNowPlayingArtistOverlay.setTextColor(0xFF404040);

			holder.songId = cursor.getLong(cursor
					.getColumnIndexOrThrow("NowPlayingSongId"));
			holder.albumId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			holder.artistId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

			// The handle is null when the layout has no nowPlayingDragHandle view, and the text
			// then gets a 10-pixel left padding instead.
			if (holder.imgDragHandle != null) {

				holder.txtNowPlayingSongNameOverlay.setPadding(0, 0, 0, 0);
				holder.txtNowPlayingArtistOverlay.setPadding(0, 0, 0, 0);

				try {
					// A queue position of 3 marks the row with sort order 3 as "on". If the
					// context is not a MediaService, the stack trace is printed, the handle keeps
					// its earlier background and is still made visible.
					if (((MediaService) m_context).getQueuePosition() == holder.sortOrder)
						holder.imgDragHandle.setBackgroundResource(R.drawable.drag_handle_on);
					else
						holder.imgDragHandle.setBackgroundResource(R.drawable.drag_handle_off);
				} catch (Exception e) {
					e.printStackTrace();
				}

				holder.imgDragHandle.setVisibility(View.VISIBLE);
			} else {
				holder.txtNowPlayingSongNameOverlay.setPadding(10, 0, 0, 0);
				holder.txtNowPlayingArtistOverlay.setPadding(10, 0, 0, 0);
			}

		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ this.m_context.getClass().getSimpleName() + " bindView",
						e.getMessage(), e);
			}
		}
	}

	/**
	 * Per-row cache of child views plus the cursor values of the row's current song, rewritten on
	 * every bind.
	 */
	static class ViewHolder {
		int layoutResource;
		TextView txtNowPlayingSongNameOverlay;
		TextView txtNowPlayingArtistOverlay;
		ImageView imgDragHandle;

		String songName;
		String artistName;
		String albumName;
		long songId;
		long albumId;
		long artistId;
		long sortOrder;
	}

}
