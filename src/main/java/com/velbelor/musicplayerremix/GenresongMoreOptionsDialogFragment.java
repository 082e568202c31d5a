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
 * Dialog listing the additional options available for a genre song.
 * 
 * When setRetainInstance(true), onDestroyView() is still called, so the
 * dismiss listener is cleared there to keep the retained dialog alive.
 */
public class GenresongMoreOptionsDialogFragment extends DialogFragment {
	
	/**
	 * These fields are set by newInstance and kept across activity re-creation by
	 * setRetainInstance. context is replaced with the new activity in onActivityCreated.
	 */
	private Context context;
	private String title;
	private long genresongId;
	private String genresongName;
	private String albumName;
	private String artistName;
	private long albumId;
	/**
	 * Label, drawable and command arrays are parallel and indexed by the clicked row. All three
	 * must keep the same length (13) and order.
	 */
	private long artistId;
    // label strings are saved in strings.xml file in order to support localization
    private final String[] m_optionLabelIds = new String[] {
    		"play_next", "playlist_add", "faves_add", "lyrics", 
    		"view_album", "view_artist", "view_bookmarks", "albumart_download",
    		"youtube_song", "song_wiki", "youtube_artist", "edit_music_tags", "delete_file"};
    // drawable resource names for each option
    private final String[] m_optionDrawableIds = new String[] { 
    		"play_next", "playlist_add", "faves_add", "lyrics",
    		"albums", "artists", "bookmarks", "albumart_download", 
    		"youtube_song", "song_wiki", "youtube_artist", "music_tags", "delete_file"};
    /**
     * Filled in newInstance. Until it is called every entry is 0.
     */
    private int[] m_optionCmdIds = new int[13];

	/**
	 * Despite its name, this configures an existing instance instead of creating one. It must be
	 * called before the dialog is shown, because onCreateDialog reads these fields.
	 */
	public final void newInstance(Context context, String title, 
			long genresongId, String genresongName, String albumName, String artistName, 
			long albumId, long artistId) 
	{
		this.title = title;
		this.context = context;
		this.genresongId = genresongId;
		this.genresongName = genresongName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
		this.artistId = artistId;

		// command ids handled by RemixFragmentActivity.optionSelector, in the order of the option lists above
		m_optionCmdIds[0] = 16;
		// Each value is the command for the option at the same index in m_optionLabelIds. For
		// example, index 4 ("view_album") sends command 6.
		m_optionCmdIds[1] = 1;
		m_optionCmdIds[2] = 2;
		m_optionCmdIds[3] = 4;
		m_optionCmdIds[4] = 6;
		m_optionCmdIds[5] = 7;
		m_optionCmdIds[6] = 19;
		m_optionCmdIds[7] = 15;
		m_optionCmdIds[8] = 8;
		m_optionCmdIds[9] = 9;
		m_optionCmdIds[10] = 10;
		m_optionCmdIds[11] = 11;
		m_optionCmdIds[12] = 13;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// if false, then this fragment will be destroyed when its activity is destroyed
		// true will retain the fragment across activity re-creation (such as from a configuration change)
		setRetainInstance(true);
		
		Log.i("com.velbelor.musicplayerremix:GenresongMoreOptionsDialogFragment onCreate", "beginning");

		// set default properties of fragment
		setCancelable(true);
		// argument 1: STYLE_NORMAL, STYLE_NO_TITLE, STYLE_NO_FRAME, STYLE_NO_INPUT or custom style
		// argument 2: specify a theme to use for the dialog which overrides any new themes applied to the style
		// set to 0 to keep this default and use the theme from the host Activity
		setStyle(STYLE_NORMAL, 0);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog alertDialog = null;
		
		// A dialog is built on every call, including after re-creation with saved state, using
		// the retained field values and the current activity.
		context = getActivity();
		{
			Log.i("com.velbelor.musicplayerremix:GenresongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
			List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
	        SimpleAdapter moreOptionsAdapter = new SimpleAdapter(context, 
	        		moreOptionsData, R.layout.simple_item_icon48x48_text,
	        		new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"},
	        		new int[] { R.id.imgSimpleItemIcon48x48, R.id.txtSimpleItemText });
	        
	        // The captured copies are the values at dialog creation. Later changes to the fields
	        // do not reach the click handler, but albumId and artistId are read from the fields
	        // when clicked.
	        final long genresongId = this.genresongId;
	        final String genresongName = this.genresongName;
	        final String albumName = this.albumName;
	        final String artistName = this.artistName;
			// use final on the parameters to make available in the anonymous inner class below
			alertDialog = new AlertDialog.Builder(this.context)
			.setCancelable(true) // default is true
			.setTitle(this.title)
			.setAdapter(moreOptionsAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						Log.i("com.velbelor.musicplayerremix:GenresongMoreOptionsDialogFragment onCreateDialog (list onClick)", 
								"which option selected = " + which);
						// run the selected command in the hosting activity
						((RemixFragmentActivity)context).optionSelector(
								m_optionCmdIds[which], 
								genresongId, 
								genresongName,
								albumName,
								artistName,
								albumId,
								artistId,
								null,
								-1, 
								null,
								-1,
								-1);
					} // end try
					catch (Exception ex)
					{
						Log.e("com.velbelor.musicplayerremix:ERROR in GenresongMoreOptionsDialogFragment onCreateDialog (list onClick)", 
								"which option selected = " + which + ", error = " + ex.getMessage(), ex);
					}
				} // end onClick
			}).create(); // end AlertDialog.Builder call chain
		}
		
		return alertDialog;
	}
	
	@Override
	public void onDestroyView()
	{
	    // A retained DialogFragment still has onDestroyView called on rotation. Clearing the
	    // dismiss listener stops the dialog from dismissing itself when its view is torn down.
	    if (getDialog() != null && getRetainInstance())
	    {
	    	// only done when the instance is retained
			getDialog().setOnDismissListener(null);
	    }

		super.onDestroyView();
	}
	
    /**
     * Builds one row per option from resource names looked up at runtime. A missing drawable name
     * yields id 0, and a missing string name makes getString throw.
     */
    public List<Map<String, ?>> getMoreOptionsData()
    {
		List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
		Map<String, Object> item = null;

		for(int i = 0; i < m_optionDrawableIds.length; i++)
		{
			Log.i("com.velbelor.musicplayerremix:GenresongMoreOptionsDialogFragment getMoreOptionsData", 
					"drawable id " + i + " = " + m_optionDrawableIds[i]);
			item = new HashMap<String, Object>();
			item.put("imgMoreOptionsItem", 
					getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
			item.put("txtMoreOptionsItem", 
					getResources().getString(
							getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
			moreOptionsData.add(item);
		}
		return moreOptionsData;
    	
    }
}
