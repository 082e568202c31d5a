/*
 * Shows a dialog titled with the artist and song that hosts a nested SongWikiFragment, which loads
 * a Wikipedia search for the song. newInstance must be called on a fresh instance before it is
 * shown, because it sets the context and both names. onSaveInstanceState stores the names and
 * onCreateDialog restores them, so they survive recreation. onCreateDialog builds the bare window,
 * and onCreateView supplies its content, including a close button that dismisses the fragment
 * through m_myself.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SongWikiDialogFragment extends DialogFragment {

	//Members
	private Context context = null;
	private String artistName;
	private String songName;
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	private Button m_btnSongWikiClose = null;
	/**
	 * Lets the anonymous click listener dismiss this fragment; it is set in onCreate.
	 */
	private SongWikiDialogFragment m_myself;

	public SongWikiDialogFragment() {
		super();
	}

	/**
	 * Configures a fragment that is already constructed rather than creating one. It must run
	 * before the fragment is shown, since onCreateView reads both names.
	 */
	public final void newInstance(Context context, String artistName, String songName) {
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongWikiDialogFragment newInstance", "artistName = " + artistName + ", songName = " + songName);
		this.context = context;
		this.artistName = artistName;
		this.songName = songName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongWikiDialogFragment onCreate", "artistName = " + artistName + ", songName = " + songName);
			m_myself = this;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsFragment onCreate",e.getMessage(), e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{ 
		try {
			super.onActivityCreated(savedInstanceState);

			if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongWikiDialogFragment onActivityCreated", "onActivityCreated");
			// Replaces the context passed to newInstance with the hosting activity once it is
			// available.
			context = getActivity();
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SongWikiDialogFragment.onActivityCreated",e.getMessage(), e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("artistName", artistName);
		outState.putString("songName", songName);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		try {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongWikiDialogFragment onCreateDialog", "onCreateDialog");

			context = getActivity();
			Context context = this.context;

			if (savedInstanceState != null) {
				// After the system recreates the fragment through the no-argument constructor, the
				// fields start empty, so the saved names fill them here. onCreateDialog runs
				// before onCreateView, so the URL built there sees the restored values.
				artistName = savedInstanceState.getString("artistName");
				songName = savedInstanceState.getString("songName");
			}

			// If any of the input params are null return no dialog
			if (artistName == null) {
				throw new Exception("artistName is null");									
			}
			if (songName == null) {
				throw new Exception("songName is null");									
			}

			dialog = new Dialog(context);
			dialog.setCancelable(true);
			// Example: artist Artist and song Song give the title Artist - "Song".
			dialog.setTitle(artistName + " - \"" + songName + "\"");

			if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongWikiDialogFragment onCreateDialog", "before builder.create");
			// The content comes from onCreateView and the fragment shows the dialog. On a thrown
			// exception the method returns null.

		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SongWikiDialogFragment.onCreateDialog",e.getMessage(), e);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongWikiDialogFragment onCreateView", "onCreateView");
    	View v = inflater.inflate(R.layout.fragment_song_wiki_dialog, container, false);

		// Each name is percent-encoded on its own and the two are joined with "+". For example,
		// artist "Foo Bar" and song "A/B" append Foo%20Bar+A%2FB to the search base.
		String wikiHomeUrl = OnlineHost.url("http://en.wikipedia.org/wiki/Special:Search?search=") + Uri.encode(artistName) + "+" + Uri.encode(songName);            
		SongWikiFragment songWikiFragment = new SongWikiFragment();
		songWikiFragment.newInstance(context, wikiHomeUrl);
		// Adding through the child fragment manager ties the page's lifetime to this dialog;
		// fragment_container in the inflated layout receives it.
		getChildFragmentManager().beginTransaction().add(R.id.fragment_container, songWikiFragment).commit();

		m_btnSongWikiClose = (Button) v.findViewById(R.id.btnSongWikiClose);
        m_btnSongWikiClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (m_myself != null) {
						m_myself.dismiss();
					}
				}
				catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:SongWikiDialogFragment m_btnSongWikiClose onClick", e.getMessage(), e);
				}
			}
		});

		if (m_INFO) Log.i("com.velbelor.musicplayerremix:SongWikiDialogFragment onCreateView", "after transaction.add");
        return v;
    }

	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss listener keeps the dialog, torn down along
		// with the view, from dismissing the fragment itself.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
}
