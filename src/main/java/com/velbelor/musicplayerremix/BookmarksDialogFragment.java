/*
 * A retained dialog fragment that lists one song's bookmarks by title and, when a row is tapped,
 * plays that song from the bookmark's stored position. The caller must fill its fields through
 * newInstance before the fragment is shown, because onCreateDialog reads them directly.
 * getBookmarksPopupData turns the parallel title and position arrays into one map per row, and
 * SimpleBookmarksAdapter displays those rows together with the bookmark ids. A tap either seeks
 * the running service, when the song is the one currently playing, or looks the song up by name,
 * album and artist and starts it at that position.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarksDialogFragment extends DialogFragment {
	
	private String title;
	private Context context;
	private Dialog m_alertDialog;
	private String songName;
	private String albumName;
	private String artistName;
	private long[] bookmarkSongPositions;
	private String[] bookmarkTitles;
	private int[] bookmarkIds;
	private	boolean songCurrentlyPlaying;
	
	/**
	 * Despite its name this only stores the arguments in fields and creates nothing, so it must be
	 * called on the instance before show. The titles and positions arrays are read by the same
	 * index, so bookmarkSongPos needs at least as many entries as bmkrTitles.
	 */
	public final void newInstance(Context ctx, String ttl, int[] bookmarksIds, long[] bookmarkSongPos, String[] bmkrTitles,
							String sngName, String albmName, String arstName, boolean songCrntlyPlaying)
	{
		title = ttl;
		context = ctx;
		songName = sngName;
		albumName = albmName;
		artistName = arstName;
		bookmarkTitles = bmkrTitles;
		bookmarkIds = bookmarksIds;
		songCurrentlyPlaying = songCrntlyPlaying;
		bookmarkSongPositions = bookmarkSongPos;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are never written to the Bundle, so retaining the instance is what keeps
        // the values from newInstance alive across an activity recreation.
        setRetainInstance(true);
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        Log.i("com.velbelor.musicplayerremix:" + this.getClass().getSimpleName()
				+ " onCreate", "beginning");
        this.setCancelable(true);
		setStyle(style, theme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// A retained fragment outlives its old activity, so the context is refreshed to the new
    	// one here.
    	context = getActivity();
    }
	
	@TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder;
		// When a saved state is present the dialog is rebuilt only if this retained instance built
		// one before; otherwise null is returned.
		if(savedInstanceState == null || m_alertDialog != null)
		{
			context = getActivity();
			Log.i("com.velbelor.musicplayerremix:" + this.getClass().getSimpleName()
					+ " onCreateDialog", "this.title = " + title);
			List<Map<String, ?>> popupData = getBookmarksPopupData();
			ArrayList<Integer> bookmarkIdsList = new ArrayList<Integer>();
			// The ids are boxed into a list in the same order as the rows. For example, {7, 3}
			// becomes [7, 3], so row 0 pairs with id 7.
			for(int i = 0; i < bookmarkIds.length; i++)
			{
				bookmarkIdsList.add(i, bookmarkIds[i]);
			}
			final SimpleBookmarksAdapter listAdapter = new SimpleBookmarksAdapter(
					context, 
		            popupData, 
		            R.layout.group_row, 
		            new String[]{"txtBookmarkTitle"}, 
		            new int[]{R.id.txtBookmarkTitle},
		            bookmarkIdsList,
		            ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		
			// the click handler works with the values as they are when the dialog is built, but
			// reads each position from its row, which a delete removes along with the title
			final Context context = this.context;
			final String songName = this.songName;
			final String albumName = this.albumName;
			final String artistName = this.artistName;
			final boolean songCurrentlyPlaying = this.songCurrentlyPlaying;
			final long[] bookmarkSongPositions = this.bookmarkSongPositions;
		
			builder = new AlertDialog.Builder(context)
				.setCancelable(true)
			    .setTitle(title)
			    .setAdapter(listAdapter, new DialogInterface.OnClickListener()
			    {
			        public void onClick(DialogInterface dialog, int which)
			        {
			        	try
			        	{
			        		Log.i("com.velbelor.musicplayerremix:" + BookmarksDialogFragment.this.getClass().getSimpleName()
			        				+ " onCreateDialog (list onClick)", "which option selected = "
			        				+ which);
			        		// The quick menu is closed first so it does not stay open over the
			        		// playback that the tap starts.
			        		if(((RemixFragmentActivity)getActivity()).m_sdQuickMenu.isOpened())
			        			((RemixFragmentActivity)getActivity()).m_sdQuickMenu.close();
			        		// The position is read back from the adapter row as a Long, which
			        		// works because getBookmarksPopupData stored a boxed long under
			        		// "bookmarkSongPos".
			        		if(songCurrentlyPlaying)
			        		{
			        			((RemixFragmentActivity)getActivity()).mService.seek((Long) ((Map<String, ?>) listAdapter.getItem(which)).get("bookmarkSongPos"));	
			        		}
			        		else
			        		{
			        			SongInfo[] songToPlay = MusicUtils.getSongByName(context,
					        			songName,
					        			albumName,
					        			artistName);
			        			// The lookup result is played from index 0, starting at the
			        			// bookmark's position.
			        			MusicUtils.playAllClearIds(context, songToPlay, 0, (Long) ((Map<String, ?>) listAdapter.getItem(which)).get("bookmarkSongPos"), false, true, null);
			        		}
							// The dialog is dismissed only if it is still showing, so a dialog
							// that has already closed is not dismissed a second time.
							if((dialog != null) && (((Dialog) dialog).isShowing()))
							{
								dialog.dismiss();
							}
			        	}
			        	catch(Exception e)
			        	{
			        		Log.e("com.velbelor.musicplayerremix:ERROR in " + BookmarksDialogFragment.this.getClass().getSimpleName()
			        				+ " onCreateDialog (list onClick)", "which option selected = "
			        				+ which, e);
			        		// Any failure in the lookup, seek or play is logged, and the user sees
			        		// only a short toast.
			        		Toast.makeText(context, R.string.song_play_error_title, Toast.LENGTH_SHORT).show();
			        	}
			        }
				
			    });
		
			m_alertDialog = builder.create();
			return m_alertDialog;
		}
		return null;
    }
	
	@Override
	public void onDestroyView() {
	  // DialogFragment listens for its dialog's dismissal. Removing that listener before the view
	  // is destroyed stops a retained fragment from being dismissed when its dialog is torn down
	  // during recreation.
	  if (getDialog() != null && getRetainInstance())
	    getDialog().setOnDismissListener(null);
	  super.onDestroyView();
	}
	
	/**
	 * Builds one map per title, in title order. The "txtBookmarkTitle" key is the one bound to the
	 * row's text view by the adapter's from/to arrays. For example, titles {"Intro","Chorus"} with
	 * positions {0, 65000} give two rows. If an array is null or too short, the exception is
	 * logged and the list built so far is returned.
	 */
	public List<Map<String,?>> getBookmarksPopupData()
	{
		List<Map<String, ?>> values = null;
		try
		{
			values = new ArrayList<Map<String, ?>>();

			//iterate through all of the bookmark titles
			for (int i =0; i < bookmarkTitles.length; i++) {
	            Map<String, Object> v = new HashMap<String, Object>();

	            //store the title in the map
	            v.put("txtBookmarkTitle", bookmarkTitles[i]);
	            v.put("bookmarkSongPos", bookmarkSongPositions[i]);
	            values.add(v);
			}
		}
		catch(Exception e)
		{
			Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + ".getBookmarksPopupData", e.getMessage(), e);
		}

		return values;
	}

}
