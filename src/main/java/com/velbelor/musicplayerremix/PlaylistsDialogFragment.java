/*
 * Lets the user pick a playlist for a set of songs. Row 0 opens PlaylistnameDialogFragment to
 * create a new playlist holding those songs, and every other row adds them to an existing
 * playlist. Songs come from newInstance and are saved in the state bundle under "songIds", so a
 * recreated fragment restores them in onCreateDialog. GetPlaylistDialogData fills the rows and
 * m_playlistIds side by side, offset by one for the new-playlist row. With no songs, no dialog is
 * built.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class PlaylistsDialogFragment extends DialogFragment
{	
	private static boolean m_ERROR = true;
	private SongInfo[] songIds;
	/**
	 * m_playlistIds[i] holds the id shown on list row i + 1, because row 0 is the new-playlist
	 * entry.
	 */
	private long[] m_playlistIds;
	private Context context;
	private ListView m_lvPlaylistDialog;

	public final void newInstance(Context currentContext, SongInfo[] songIds) {
		this.context = currentContext;
		this.songIds = songIds;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.context = this.getActivity();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Saved so onCreateDialog can restore the songs when the fragment is rebuilt.
		savedInstanceState.putParcelableArray("songIds", songIds);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		try
		{			
			this.context = getActivity();
			final Context currentContext = this.context;
			if (savedInstanceState != null) {
				Parcelable[] songIdParcelable = savedInstanceState.getParcelableArray("songIds");
				// A Bundle hands back Parcelable[], so after checking the first element's class
				// the array is copied into a new SongInfo[]; an empty saved array keeps the
				// current songIds.
				if(songIdParcelable.length > 0) {
					if(songIdParcelable[0].getClass() == SongInfo.class) {
						songIds = Arrays.copyOf(songIdParcelable, songIdParcelable.length, SongInfo[].class);
					}
				}
			}
			
			if(songIds != null) {
				if(songIds.length > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(currentContext).
							setCancelable(true).setTitle(this.getResources().getString(R.string.txt_453_select_playlist));
					
					//Inflate and set the layout for the dialog
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View view = inflater.inflate(R.layout.fragment_playlists_dialog, null);
					builder.setView(view);
	
					m_lvPlaylistDialog = (ListView)(view.findViewById(R.id.lvPlaylistDialog));
					List<Map<String, ?>> playlistDialogData = GetPlaylistDialogData();
	
					SimpleAdapter playlistDialogAdapter = new SimpleAdapter(
							getActivity(),
							playlistDialogData,
							R.layout.list_playlist_dialog,
							new String[] {"txtPlaylistDialogTitle"},
							new int[] {R.id.txtPlaylistDialogTitle});
	
					m_lvPlaylistDialog.setAdapter(playlistDialogAdapter);
					m_lvPlaylistDialog.setOnItemClickListener(PlaylistDialogItemClickListener);
					
					return builder.create();
				}
			}
			// Null or empty songs reach this throw, so the catch logs which case occurred and
			// returns null instead of a dialog.
			throw new Exception("songIds is " + (songIds == null ? "null" : "empty"));
		}
		catch(Exception ex) {
			if(m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsDialogFragment.onCreateDialog", ex.getMessage(), ex);
			}

			return null;
		}
	}
	
	@Override
	public void onDestroyView()
	{
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	private List<Map<String, ?>> GetPlaylistDialogData()
	{
		//Fill in the data
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
		Map<String, Object> listItem;
		listItem = new HashMap<String, Object>();
		listItem.put("txtPlaylistDialogTitle", this.getResources().getString(R.string.txt_451_newplaylist));
		list.add(listItem);

		// Every playlist row from the cursor is appended after the fixed new-playlist row.
		Cursor cursor = MusicUtils.getPlaylists(context);
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				// Sized to the cursor count so cursor row i maps to index i; for example, 3
				// playlists fill list rows 1 to 3 and ids at 0 to 2.
				m_playlistIds = new long[cursor.getCount()];

				cursor.moveToFirst();
				for(int i = 0; i < cursor.getCount(); i++)
				{
					m_playlistIds[i] = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));

					listItem = new HashMap<String, Object>();
					listItem.put("txtPlaylistDialogTitle", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
					list.add(listItem);

					cursor.moveToNext();
				}				
			}
			// Closed whether or not it had rows; a null cursor leaves only the new-playlist row.
			cursor.close();
		}
		return list;
	}
	
	AdapterView.OnItemClickListener PlaylistDialogItemClickListener = new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			try
			{
				// Position 0 is always the new-playlist row added first by GetPlaylistDialogData.
				if(position == 0)
				{
					//Add to a new playlist
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					
					//Calling dialog fragment for entering new playlist name
					PlaylistnameDialogFragment pnameDialogFragment = new PlaylistnameDialogFragment();
					// Id -1 makes that dialog create a playlist, and passing songIds makes it add
					// these songs once the playlist exists.
					pnameDialogFragment.newInstance(getActivity(), getResources().getString(2131165730), -1, null, songIds);
					pnameDialogFragment.show(fragmentManager, "dialogfragment_playlistname");
				}
				else
				{
					//Add to an existing playlist
					MusicUtils.addToPlaylist(context, songIds, m_playlistIds[position-1]);
				}
				
				// The picker closes after either choice; any exception is logged and the picker
				// stays open.
				getDialog().dismiss();
			}
			
			catch(Exception ex)
			{

				if(m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistDialogItemClickListener", ex.getMessage(), ex);
				}
			}
		}
	};
}
