package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog with the per-album actions, such as play, shuffle and add to playlist. Each chosen row is
 * passed to RemixFragmentActivity.optionSelector as a command number.
 */
public class GenrealbumMoreOptionsDialogFragment extends DialogFragment {

    private String title;
    private Context context;
    private long genrealbumId; 
    private String genrealbumName;
    private String artistName;

    // names of the string resources used as option labels
    private final String[] m_optionLabelIds = {
	    "play_album_next",
	    "play_album",
	    "shuffle_album",
	    "playlist_add",
	    "faves_add",
	    "albumart_download",
	    "youtube_artist",
    };

    // names of the drawable resources used as option icons
    private final String[] m_optionDrawableIds = {
	    "play_next",
	    "playall",		
	    "shuffleall",    		
	    "playlist_add",	
	    "faves_add",		
	    "albumart_download", 
	    "youtube_artist",
    };

    /**
     * The three option arrays are matched by index. m_optionLabelIds, m_optionDrawableIds and
     * m_optionCmdIds must stay the same length and in the same order. An index past the end of
     * this array would throw in onClick.
     */
    private int[] m_optionCmdIds = new int[7];

    /**
     * newInstance must be called before the dialog is shown. Despite its name, it fills this
     * existing object rather than making a new one. The fields it sets are not saved to a Bundle
     * and live only as long as the retained instance does.
     */
    public final void newInstance(
	    Context context,
	    String title, 
	    long genrealbumId,
	    String genrealbumName,
	    String artistName) {

	// store the parameters
	this.title = title;
	// context is replaced by getActivity() in onActivityCreated, so after the activity is
	// recreated the old activity is not kept.
	this.context = context;
	this.genrealbumId = genrealbumId;
	this.genrealbumName = genrealbumName;
	this.artistName = artistName;

	// setup method/function number matching up with selected option number
	// action to invoke based on position selected in display (command numbers handled by RemixFragmentActivity.optionSelector)
	m_optionCmdIds[0] = 16;
	m_optionCmdIds[1] = 17;
	m_optionCmdIds[2] = 18;
	m_optionCmdIds[3] = 1;
	m_optionCmdIds[4] = 2;
	m_optionCmdIds[5] = 15;
	m_optionCmdIds[6] = 10;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// This tells the hosting Activity being recreated (ie: rotated screen) to reuse the saved dialog
	setRetainInstance(true);

	Log.i("com.velbelor.musicplayerremix:GenrealbumMoreOptionsDialogFragment onCreate", "beginning");

	// This makes the dialog cancelable
	setCancelable(true);
	setStyle(DialogFragment.STYLE_NORMAL, 0);	
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// restore the context, if available
	this.context = getActivity();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	AlertDialog.Builder builder = null;
	AlertDialog alertDialog = null;

	// use the current activity, which is a new one after the activity is recreated
	this.context = getActivity();

	// The dialog is built every time, including when a saved state is present, using the
	// fields kept by the retained instance.
	{

	    // create an alert dialog using the passed in title
	    Log.i("com.velbelor.musicplayerremix:GenrealbumMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);

	    // create the adapter for the dialog
	    List<Map<String, ?>> moreOptions = getMoreOptionsData();
	    SimpleAdapter adapter = new SimpleAdapter(this.context, moreOptions, R.layout.more_options_row,
		    new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem" }, new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });

	    // Final vars used in anonymous listener classes.
	    final long albumIdForThread = genrealbumId;
	    final String albumNameForThread = genrealbumName;
	    final String artistNameForThread = artistName;

	    // Create the more options AlertDialog with list data
	    builder = new AlertDialog.Builder(this.context)
	    .setCancelable(true)
	    .setTitle(this.title)
	    .setAdapter(
		    adapter,
		    new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
			    try {
				// The 'which' argument contains the index position of the selected item
				Log.i("com.velbelor.musicplayerremix:GenrealbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);  
				// The artist id is looked up by name at click time, because only the artist name
				// is passed in. The song, playlist and other arguments are fixed at null or -1.
				long artistId = MusicUtils.getArtistIdByName(GenrealbumMoreOptionsDialogFragment.this.context, artistNameForThread);
				((RemixFragmentActivity)GenrealbumMoreOptionsDialogFragment.this.context).optionSelector(
					m_optionCmdIds[which], 
					-1L, // songIdForThread 
					null, 
					albumNameForThread, 
					artistNameForThread, 
					albumIdForThread, 
					artistId, 
					null, -1L, null, -1L, -1L);
			    } catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in GenrealbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
			    }
			}
		    }
		    );
	    alertDialog = builder.create();
	}

	return alertDialog;
    }

    @Override
    public void onDestroyView() {

	// This gets called after 'onDestroy' on Activityrecreation. This is a work around to keep the dialog displayed.
	if (getDialog() != null && getRetainInstance())
	    getDialog().setOnDismissListener(null);
	super.onDestroyView();
    }

    // Build the content of the more options data structure
    public List<Map<String, ?>> getMoreOptionsData() {

	List<Map<String, ?>> moreOptions = new ArrayList<Map<String, ?>>();

	for (int i = 0; i < m_optionDrawableIds.length; i++) {
	    Log.i("com.velbelor.musicplayerremix:GenrealbumMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);

	    Map<String, Object> specialModes = new HashMap<String, Object>();
	    // Icons and labels are looked up by resource name. getIdentifier returns 0 for a missing
	    // name, and getString(0) then throws.
	    specialModes.put("imgMoreOptionsItem", (int)this.getResources().getIdentifier(m_optionDrawableIds[i], "drawable", 
		    this.context.getPackageName()));
	    specialModes.put("txtMoreOptionsItem", this.getResources().getString(this.getResources().getIdentifier(m_optionLabelIds[i], "string", 
		    this.context.getPackageName())));
	    moreOptions.add(specialModes);
	}

	return moreOptions;
    }
}
