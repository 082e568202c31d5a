/*
 * Shows one row per MediaStore playlist, with its name and a subtitle of song count and total
 * length, for an overlay list. newView inflates the row and caches its views in a ViewHolder tag.
 * bindView fills the row from the cursor and a per-playlist song query through MusicUtils. Unlike
 * the main playlists adapter, it wires no click or touch handling.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SimplePlaylistsOverlayAdapter extends SimpleCursorAdapter {

	/**
	 * Row layout resource inflated by newView.
	 */
	private int m_layout;

	private static boolean m_INFO = true;
	
	/**
	 * theSelectionColor is only logged here and is not stored.
	 */
	public SimplePlaylistsOverlayAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, int theSelectionColor) {
		super(context, layout, c, from, to, flags);
		try {
			 if (m_INFO)Log.i("com.velbelor.musicplayerremix:SimplePlaylistsOverlayAdapter constructor","selectionColor = " + theSelectionColor);
			m_layout = layout;
		}
		catch (Exception e) {}
	}
	
	/**
	 * An inflate or lookup failure is logged and then rethrown wrapped in a RuntimeException.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		try 
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(m_layout, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.rlPlaylistInfo = (RelativeLayout)view.findViewById(R.id.rlPlaylistInfo);
			holder.txtPlaylistTitle = (TextView)view.findViewById(R.id.txtPlaylistTitle);
			holder.txtPlaylistSubtitle = (TextView)view.findViewById(R.id.txtPlaylistSubtitle);
			view.setTag(holder);
		} 
		catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:SimplePlaylistsOverlayAdapter newView", "Failed to create row view", e);
			throw new RuntimeException(e);
		}
	 
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		// getColumnIndexOrThrow throws if the cursor lacks the NAME or _ID column.
		holder.playlistTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
		holder.txtPlaylistTitle.setText(holder.playlistTitle);
		holder.playlistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
		// The totals are reset on each bind because recycled rows reuse their holder.
		holder.numSongs = 0;
		holder.duration = 0;
		// A null or empty result leaves the row at 0 songs and zero duration.
		Cursor playlistCursor = MusicUtils.getPlaylistSongInfo(context, holder.playlistId);
		if(playlistCursor != null){
			if(playlistCursor.getCount() > 0){
				playlistCursor.moveToFirst();
				holder.numSongs = playlistCursor.getCount();
				for (int i=0; i < holder.numSongs; i++) {
					// Millisecond durations are truncated per song, so two songs of 999 ms add 0
					// seconds.
					holder.duration += playlistCursor.getLong(playlistCursor.getColumnIndexOrThrow("duration")) / 1000;
					playlistCursor.moveToNext();
				}
			}
			playlistCursor.close();
		}
		
		String songDesignator;
		// Only a count of exactly one uses "song"; 0 and 2 and up use "songs".
		if(holder.numSongs == 1L){
			songDesignator = "song";
		}
		else{
			songDesignator = "songs";
		}
		
		holder.txtPlaylistSubtitle.setText(holder.numSongs + " " + songDesignator + " - " + MusicUtils.makeTimeString(context, holder.duration));
	}
	
	/**
	 * Caches the row's views plus the bound playlist's id, title, song count and duration in
	 * seconds.
	 */
	static class ViewHolder {
		// View holder for the views we need access to
		int layoutResource;
		RelativeLayout rlPlaylistInfo;
		TextView txtPlaylistTitle;
		TextView txtPlaylistSubtitle;
		long numSongs;
		long playlistId;
		String playlistTitle;
		long duration;
	}
}
