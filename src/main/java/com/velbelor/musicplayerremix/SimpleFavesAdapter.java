/*
 * Fave rows are bound from a cursor that must have _id, FaveType, FaveIdJSON, FaveTitle and
 * FaveSubtitle columns. newView caches the child views in a ViewHolder tag, and bindView refills
 * that holder on every bind. The click listener reads the holder at click time, so it sees
 * whichever row the view was last bound to. displayOptions parses the stored JSON and resolves
 * names to media ids before it builds a dialog.
 */
package com.velbelor.musicplayerremix;

import org.json.JSONObject;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fave rows with their title and subtitle (FavesListFragment). A song or artist row's options
 * button opens that fave's more-options dialog, with the ids read from the row's FaveIdJSON.
 */
public class SimpleFavesAdapter extends SimpleCursorAdapter {

	private int m_layout;
	private Context m_context;
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public SimpleFavesAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, int theSelectionColor) {
		super(context, layout, c, from, to, flags);
		// displayOptions later casts this context to RemixFragmentActivity, so any other context
		// makes every options click fail and be logged.
		m_context = context;
		m_layout = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(m_layout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.rlFaveItemOptions = (RelativeLayout)view.findViewById(R.id.rlFaveItemOptions);
		holder.txtFaveTitle = (TextView)view.findViewById(R.id.txtFaveTitle);
		holder.txtFaveSubtitle = (TextView)view.findViewById(R.id.txtFaveSubtitle);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		// Recycled views reuse the same holder, so every field is overwritten here before the
		// listener can read it.
		holder.faveId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		holder.faveType = cursor.getString(cursor.getColumnIndexOrThrow("FaveType"));
		holder.faveIdJSON = cursor.getString(cursor.getColumnIndexOrThrow("FaveIdJSON"));
		holder.faveTitle = cursor.getString(cursor.getColumnIndexOrThrow("FaveTitle"));
		holder.txtFaveTitle.setText(holder.faveTitle);
		holder.txtFaveSubtitle.setText(cursor.getString(cursor.getColumnIndexOrThrow("FaveSubtitle")));

		// only song and artist faves have an options dialog
		boolean hasOptions = "Song".equals(holder.faveType) || "Artist".equals(holder.faveType);
		// INVISIBLE rather than GONE keeps the button's layout space on rows that have no options.
		holder.rlFaveItemOptions.setVisibility(hasOptions ? View.VISIBLE : View.INVISIBLE);
		holder.rlFaveItemOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:SimpleFavesAdapter rlFaveItemOptions onClick", "fave option click detected");
					displayOptions(holder);
				}
				catch (Exception e) {if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SimpleFavesAdapter rlFaveItemOptions onClick", e.getMessage(), e);}
			}
		});
	}

	/**
	 * JSON errors such as a missing key, and a failed cast, propagate to the onClick handler,
	 * which logs them and shows no dialog.
	 */
	private void displayOptions(ViewHolder holder) throws Exception {
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
		JSONObject json = new JSONObject(holder.faveIdJSON);
		// artistName is required for both types, so JSON without it fails before either branch
		// runs.
		String artistName = json.getString("artistName");
		if ("Song".equals(holder.faveType)) {
			SongInfo[] songs = MusicUtils.getSongByName(m_context, json.getString("songName"), json.getString("albumName"), artistName);
			// If no song matches the stored names, nothing is shown and the click gives no
			// feedback.
			if (songs == null || songs.length == 0) {
				return;
			}
			FaveSongMoreOptionsDialogFragment newFragment = new FaveSongMoreOptionsDialogFragment();
			// When several songs match, the first one returned is used.
			newFragment.newInstance(m_context, holder.faveTitle, songs[0].songId, songs[0].songName, songs[0].albumName, songs[0].artistName, songs[0].albumId, songs[0].artistId, holder.faveId);
			newFragment.show(fm, "dialogfragment_moreoptions");
		}
		else {
			// Every type other than Song reaches this branch, and the artist id is resolved from
			// the name at click time.
			FaveArtistMoreOptionsDialogFragment newFragment = new FaveArtistMoreOptionsDialogFragment();
			newFragment.newInstance(m_context, holder.faveTitle, MusicUtils.getArtistIdByName(m_context, artistName), artistName, holder.faveId);
			newFragment.show(fm, "dialogfragment_moreoptions");
		}
	}

	static class ViewHolder {
		RelativeLayout rlFaveItemOptions;
		TextView txtFaveTitle;
		TextView txtFaveSubtitle;
		long faveId;
		String faveType;
		String faveIdJSON;
		String faveTitle;
	}
}
