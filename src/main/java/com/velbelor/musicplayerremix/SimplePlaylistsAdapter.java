/*
 * Shows one row per playlist from a MediaStore playlists cursor. Each row has the playlist name
 * and a subtitle with its song count and total length. newView inflates the row and caches its
 * subviews in a ViewHolder tag. bindView fills the holder from the cursor, reads the playlist's
 * songs through MusicUtils, and wires the edit and options areas. Edit starts
 * PlaylistsongsRBFActivity with the playlist id and name, and options shows a more-options dialog.
 * Both areas' touch listeners share one Handler and the checkSelectionTimer field to highlight
 * after a short press.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SimplePlaylistsAdapter extends SimpleCursorAdapter {

	/**
	 * Row layout resource, inflated by newView and recorded in each holder.
	 */
	private int m_layout;
	/**
	 * Cast to RemixFragmentActivity by the click handlers and displayOptions, so a different
	 * context throws ClassCastException there.
	 */
	private Context m_context;
	private int m_selectionColor;
	/**
	 * Created with no Looper, so it binds to the constructing thread's looper and posted
	 * highlights run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * One field shared by every row and both touch listeners: each ACTION_DOWN overwrites it, and
	 * ACTION_UP or ACTION_CANCEL removes whichever runnable it holds then.
	 */
	private Runnable checkSelectionTimer;
	/**
	 * These flags gate every Log.i and Log.e call in this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Beyond the standard SimpleCursorAdapter arguments, it takes the colour painted on a pressed
	 * edit or options area.
	 */
	public SimplePlaylistsAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, int theSelectionColor) {
		super(context, layout, c, from, to, flags);
		try {
			 if (m_INFO)Log.i("com.velbelor.musicplayerremix:SimplePlaylistsAdapter constructor","selectionColor = " + theSelectionColor);
			m_context = context;
			m_layout = layout;
			m_selectionColor = theSelectionColor;
		}
		catch (Exception e) {}
	}
	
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
			holder.rlPlaylistItemOptions = (RelativeLayout)view.findViewById(R.id.rlPlaylistItemOptions);
			holder.rlPlaylistItemEdit = (RelativeLayout)view.findViewById(R.id.rlPlaylistItemEdit);
			holder.txtPlaylistTitle = (TextView)view.findViewById(R.id.txtPlaylistTitle);
			holder.txtPlaylistSubtitle = (TextView)view.findViewById(R.id.txtPlaylistSubtitle);
			view.setTag(holder);
		} 
		catch (Exception e) {
			// Any inflate or lookup failure is thrown on with its cause.
			throw new RuntimeException(e);
		}
	 
		return view;
	}

	/**
	 * Runs for each recycled or new row, so the listeners are replaced on every bind and always
	 * read the holder filled for the current playlist.
	 */
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the NAME or
		// _ID column.
		holder.playlistTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
		holder.txtPlaylistTitle.setText(holder.playlistTitle);
		holder.playlistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
		// Both totals are reset before summing because the holder is reused across rows.
		holder.numSongs = 0;
		holder.duration = 0;
		// A null result or an empty cursor leaves the row as 0 songs with zero duration.
		Cursor playlistCursor = MusicUtils.getPlaylistSongInfo(context, holder.playlistId);
		if(playlistCursor != null){
			if(playlistCursor.getCount() > 0){
				playlistCursor.moveToFirst();
				holder.numSongs = playlistCursor.getCount();
				for (int i=0; i < holder.numSongs; i++) {
					// Each song's duration is in milliseconds and is truncated to whole seconds
					// before adding, so three songs of 1500 ms total 3 seconds, not 4.
					holder.duration += playlistCursor.getLong(playlistCursor.getColumnIndexOrThrow("duration")) / 1000;
					playlistCursor.moveToNext();
				}
			}
			playlistCursor.close();
		}
		
		String songDesignator;
		// Only exactly one song takes the singular, so 0 shows as "0 songs".
		if(holder.numSongs == 1L){
			songDesignator = "song";
		}
		else{
			songDesignator = "songs";
		}
		
		holder.txtPlaylistSubtitle.setText(holder.numSongs + " " + songDesignator + " - " + MusicUtils.makeTimeString(context, holder.duration));
		
		// The edit and options areas are optional in the layout, and rows without them get no
		// listeners.
		if (holder.rlPlaylistItemEdit != null){
			holder.rlPlaylistItemEdit.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					try {
						 if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimplePlaylistsAdapter rlPlaylistItemEdit onClick","Playlists list edit click detected");
						((RemixFragmentActivity)m_context).m_sdQuickMenu.close();

			    		Intent editPlaylist = new Intent(m_context, PlaylistsongsRBFActivity.class);
			    		editPlaylist.putExtra("playlistId", holder.playlistId);
			    		editPlaylist.putExtra("playlistName", holder.playlistTitle);
				        ((RemixFragmentActivity)m_context).startActivity(editPlaylist);
		            }
					catch (Exception e) {if (m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsAdapter rlPlaylistItemEdit onClick", e.getMessage(), e);}
				}
			});
			holder.rlPlaylistItemEdit.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						int action = event.getAction();
						 if (m_INFO)Log.i("com.velbelor.musicplayerremix:SimplePlaylistsAdapter rlPlaylistItemEdit onTouch","Playlists list edit touch - action = " + action);
						
						// The highlight is only posted, not applied, on press: a tap released
						// within 75 ms removes it before it runs, so no colour flashes.
						if (action == MotionEvent.ACTION_DOWN){
							checkSelectionTimer = new Runnable(){
								public void run() {
									v.setBackgroundColor(m_selectionColor);
								}
							};
							
							handler.postDelayed(checkSelectionTimer, 75);		
						}
						else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
								// The background is reset to transparent on release or cancel,
								// whether or not the delayed highlight already ran.
								handler.removeCallbacks(checkSelectionTimer);
								v.setBackgroundColor(Color.TRANSPARENT);
						};
					}
					catch (Exception e) {if (m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsAdapter rlPlaylistItemEdit onClick", e.getMessage(), e);}
					// Returning false leaves the event unconsumed, so the click listener still
					// receives the tap.
					return false;
				}
			});
		}
		if (holder.rlPlaylistItemOptions != null){
			holder.rlPlaylistItemOptions.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try {
						 if (m_INFO)Log.i("com.velbelor.musicplayerremix:SimplePlaylistsAdapter rlPlaylistItemOptions onClick","Playlists list option click detected");
						// Exceptions from displayOptions, including a bad context cast, end up in
						// this catch and are logged.
						displayOptions(v, holder);
		            }
					catch (Exception e) {if (m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsAdapter rlPlaylistItemOptions onClick", e.getMessage(), e);}
				}
			});
			holder.rlPlaylistItemOptions.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						int action = event.getAction();
						 if (m_INFO)Log.i("com.velbelor.musicplayerremix:SimplePlaylistsAdapter rlPlaylistItemOptions onTouch","Playlists list option touch - action = " + action);
						
						if (action == MotionEvent.ACTION_DOWN){
							checkSelectionTimer = new Runnable(){
								public void run() {
									v.setBackgroundColor(m_selectionColor);
								}
							};
							handler.postDelayed(checkSelectionTimer, 75);		
						}
						else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
								handler.removeCallbacks(checkSelectionTimer);
								v.setBackgroundColor(Color.TRANSPARENT);
						};
					}
					catch (Exception e) {if (m_ERROR)Log.e("com.velbelor.musicplayerremix:ERROR in SimplePlaylistsAdapter rlPlaylistItemOptions onClick", e.getMessage(), e);}
					return false;
				}
			});
		}
	}
	
	private void displayOptions(View v, ViewHolder holder) {
		if(m_INFO)Log.i("com.velbelor.musicplayerremix:SimplePlaylistsAdapter displayOptions","displayOptions");
		// The dialog is shown through the activity's support FragmentManager under the tag
		// "dialogfragment_moreoptions".
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
		String playlistTitle = holder.playlistTitle;
		PlaylistMoreOptionsDialogFragment newFragment = new PlaylistMoreOptionsDialogFragment();
    	// newInstance is called on the new fragment itself, handing it the context, the playlist
    	// title and the playlist id before it is shown.
    	newFragment.newInstance(m_context, playlistTitle, holder.playlistId);
    	newFragment.show(fm, "dialogfragment_moreoptions");
	}
	
	/**
	 * Holds a row's subviews and the last bound playlist's id, title, song count and duration in
	 * seconds, which the listeners read at click time.
	 */
	static class ViewHolder {
		// View holder for the views we need access to
		int layoutResource;
		RelativeLayout rlPlaylistInfo;
		RelativeLayout rlPlaylistItemOptions;
		RelativeLayout rlPlaylistItemEdit;
		TextView txtPlaylistTitle;
		TextView txtPlaylistSubtitle;
		long numSongs;
		long playlistId;
		String playlistTitle;
		long duration;
	}
}
