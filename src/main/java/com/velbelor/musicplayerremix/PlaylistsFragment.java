/*
 * Hosts the playlists screen. It inflates the pane layout, adds a PlaylistsListFragment as a child
 * on first creation, and wires the new-playlist text to listeners held by RemixFragmentActivity.
 * Each lifecycle step logs and swallows its own exceptions, leaving the screen partly set up
 * rather than failing.
 */
package com.velbelor.musicplayerremix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressWarnings("unused")
public class PlaylistsFragment extends Fragment
{
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public PlaylistsFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			if(m_INFO) {
				Log.i("com.velbelor.musicplayerremix:PlaylistsFragment onCreate", "onCreate");
			}

			//Display playlists list
			if(savedInstanceState == null)
			{
				//Fragment and transaction
				Fragment playlistsListFragment = new PlaylistsListFragment();

				// Added only when there is no saved state, since after recreation the child
				// fragment manager restores the child itself and adding it again would stack a
				// second list.
				getChildFragmentManager().beginTransaction().add(R.id.playlistslistfragmentcontainer, playlistsListFragment).commit();
			}
		}
		catch(Exception ex)
		{
			if(m_ERROR) {Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsFragment onCreate", ex.getMessage(), ex);}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Stays null if inflation throws, so no view is returned.
		View v = null;

		try
		{
			if(m_INFO) {
				Log.i("com.velbelor.musicplayerremix:PlaylistsFragment onCreateView", "onCreateView");
			}

			v = inflater.inflate(R.layout.fragment_playlists_pane, container, false);
		}
		catch(Exception ex)
		{
			if(m_ERROR) {Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsFragment onCreateView", ex.getMessage(), ex);}
		}

		return v;
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			//Setting new playlist action text
			TextView txtNewPlaylist = (TextView) getActivity().findViewById(R.id.txtNewPlaylist);
			// The text view is found through the activity, so it must already be in the activity's
			// hierarchy here, and the cast requires the host to be a RemixFragmentActivity.
			txtNewPlaylist.setOnTouchListener(((RemixFragmentActivity)getActivity()).NewPlaylistTouchListener);
			txtNewPlaylist.setOnClickListener(((RemixFragmentActivity)getActivity()).NewPlaylistClickListener);
		}
		catch(Exception ex)
		{
			if(m_ERROR) {Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsFragment onActivityCreated", ex.getMessage(), ex);}
		}
	}
}
