/*
 * Shows a dialog that lists ten extra options. Each option is a label string name, a drawable name
 * and a command id, read from the default shared preferences with fallbacks to built-in names and
 * the host MainActivity's default command ids. A caller constructs the fragment and calls
 * newInstance on it to set the title and a preset slot before showing it; both values survive
 * recreation through saved state. Tapping a row either runs that command on the current track
 * through the host's optionSelector, or swaps the option with the preset slot in the preferences
 * and has MainActivity rebuild its presets.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreOptionsDialogFragment extends DialogFragment
{
	private Context context;
	private String title;
	private int configurePresetNumber;
	
	/**
	 * The three option arrays and both default arrays are indexed together by slot, so each
	 * default array needs at least this many entries.
	 */
	private final int m_NUM_EXTRA_OPTIONS = 10;
	
	private String[] m_extraOptionLabelIds = new String[m_NUM_EXTRA_OPTIONS];
	private String[] m_extraOptionDrawableIds = new String[m_NUM_EXTRA_OPTIONS];
	private int[] m_extraOptionCmdIds = new int[m_NUM_EXTRA_OPTIONS];
	
	/**
	 * Slot i pairs the i-th label name with the i-th drawable name. Both are resolved by name in
	 * getMoreOptionsData, so each must name a real string or drawable resource.
	 */
	private final String[] m_defaultExtraOptionLabelIds = {	"view_album", "view_artist", "view_bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist",
			   "remove_from_queue", "delete_file", "edit_music_tags"};
	private final String[] m_defaultExtraOptionsDrawableIds = {	"albums", "artists", "bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist",
			   "remove_queue" , "delete_file", "music_tags" };
	
	private SharedPreferences m_prefs;
	
	public MoreOptionsDialogFragment()
	{
	}
	
	/**
	 * Creates nothing: it only stores the title, preset slot and context on this instance, and it
	 * must be called before the dialog is shown.
	 */
	public final void newInstance(Context context, String title, int configurePresetNumber)
	{
		this.title = title;
		this.configurePresetNumber = configurePresetNumber;
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{    
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		// A retained fragment keeps the loaded option arrays and m_prefs across a configuration
		// change, and onCreate does not run again for it.
		setRetainInstance(true);
		
		Log.i("com.velbelor.musicplayerremix:MoreOptionsDialogFragment onCreate", "beginning");
		
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0); 
		
		m_prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		for(int i = 0; i < m_extraOptionLabelIds.length; i++)
		{
			// Keys are built per slot; slot 3, for example, reads extraOption3LabelId, which
			// defaults to albumart_download. The command default comes from the host cast to
			// MainActivity, so any other host throws a ClassCastException here.
			m_extraOptionLabelIds[i] = m_prefs.getString("extraOption" + i + "LabelId", m_defaultExtraOptionLabelIds[i]);
			m_extraOptionDrawableIds[i] = m_prefs.getString("extraOption" + i + "DrawableId", m_defaultExtraOptionsDrawableIds[i]);
			m_extraOptionCmdIds[i] = m_prefs.getInt("extraOption" + i + "CmdId", ((MainActivity)context).m_defaultExtraOptionCmdIds[i]);
			
			Log.i("com.velbelor.musicplayerremix:MoreOptionsDialogFragment onCreate", "m_extraOptionCmdIds[" + i + "] = " + m_extraOptionCmdIds[i]);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
	    super.onActivityCreated(savedInstanceState);
	    
	    // The context is refreshed here and in onCreateDialog because a retained fragment outlives
	    // the activity it was first attached to.
	    this.context = getActivity();
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // The title and slot set through newInstance live only in fields, so they are saved here
	    // and read back in onCreateDialog.
	    outState.putString("title", title);
	    outState.putInt("configurePresetNumber", configurePresetNumber);
	}
	
	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		this.context = getActivity();
		
		// On first creation the bundle is null, and the fields set by newInstance are used
		// unchanged.
		if(savedInstanceState != null)
		{
			this.title = savedInstanceState.getString("title");
			this.configurePresetNumber = savedInstanceState.getInt("configurePresetNumber");
		}
		
		Log.i("com.velbelor.musicplayerremix:MoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
		
		final List<Map<String, ?>> moreOptionsData = this.getMoreOptionsData();

		// Each row binds the map's image id to img_more_options_item and its label text to
		// txt_more_options_item; the int argument is the row resource used for every item.
		final SimpleAdapter listAdapter = new SimpleAdapter(this.context, moreOptionsData, 2130903174, new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"}, new int[] {R.id.img_more_options_item, R.id.txt_more_options_item});
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		AlertDialog moreOptionsDialog = builder.setCancelable(true).setTitle(this.title).setAdapter(listAdapter, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The run branch passes the current track's audio id, names, album id and artist
				// id from the host's media service, with null or -1 for the remaining arguments.
				try
				{
					Log.i("com.velbelor.musicplayerremix:MoreOptionsDialogFragment onCreateDialog (list onClick)", "which extra option selected = " + which + ", configurePresetNumber = " + configurePresetNumber);
					
					// a negative preset number means the option is run, otherwise it is swapped with that preset
					if(configurePresetNumber < 0)
					{
					
						((RemixFragmentActivity)context).optionSelector(m_extraOptionCmdIds[which], 
																		((RemixFragmentActivity)context).mService.getAudioId(), 
																		((RemixFragmentActivity)context).mService.getTrackName(),
																		((RemixFragmentActivity)context).mService.getAlbumName(),
																		((RemixFragmentActivity)context).mService.getArtistName(),
																		((RemixFragmentActivity)context).mService.getAlbumId(),
																		((RemixFragmentActivity)context).mService.getArtistId(),
																		null, -1L, null, -1L, -1L);
					}
					else
					{
						// In a swap with slot 2 and row 5, preset 2 takes extra option 5's label,
						// drawable and command. Extra option 5 takes preset 2's current values,
						// which are read from MainActivity's arrays, so those arrays must hold the
						// live presets.
						SharedPreferences.Editor editor = m_prefs.edit();
						editor.putString("presetOption" + configurePresetNumber + "LabelId", m_extraOptionLabelIds[which]);
						editor.putString("presetOption" + configurePresetNumber + "DrawableId", m_extraOptionDrawableIds[which]);
						editor.putInt("presetOption" + configurePresetNumber + "CmdId", m_extraOptionCmdIds[which]);
						
						editor.putString("extraOption" + which + "LabelId", ((MainActivity)context).m_presetOptionLabelIds[configurePresetNumber]);
						editor.putString("extraOption" + which + "DrawableId", ((MainActivity)context).m_presetOptionDrawableIds[configurePresetNumber]);
						editor.putInt("extraOption" + which + "CmdId", ((MainActivity)context).m_presetOptionCmdIds[configurePresetNumber]);
						
						// All six values go out in one apply, so both sides of the swap are stored
						// together before the presets are rebuilt.
						editor.apply();
						
						Utilities.requestBackup(context);
						
						((MainActivity)context).setupPresetOptions();
					}
				}
				catch(Exception e)
				{
					// The selection is logged here together with the exception.
					Log.e("com.velbelor.musicplayerremix:ERROR in MoreOptionsDialogFragment onCreateDialog (list onClick)", "which extra option selected = " + which + ", configurePresetNumber = " + configurePresetNumber, e);
				}
			}
		}).create();
		
		return moreOptionsDialog;
	}
	
	@Override
	public void onDestroyView()
	{
		// DialogFragment registers itself as the dialog's dismiss listener. Clearing it first
		// means the dismissal during view teardown does not reach this fragment's onDismiss, so
		// the retained fragment is kept.
		if (getDialog() != null && getRetainInstance())
		{
			getDialog().setOnDismissListener(null);
		}
	    
	    super.onDestroyView();
	}
	
	/**
	 * Builds one map per slot, in slot order, so a row's position equals the slot index that the
	 * click handler receives as which.
	 */
	public List<Map<String, ?>> getMoreOptionsData()
	{
		List<Map<String, ?>> moreOptions = new ArrayList<Map<String, ?>>();
		
		for(int i = 0; i < m_extraOptionDrawableIds.length; i++)
		{
			Log.i("com.velbelor.musicplayerremix:MoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_extraOptionDrawableIds[i]);
			
			Map<String, Object> item = new HashMap<String, Object>(); 
			// getIdentifier returns 0 for a name with no matching resource. For the label, that 0
			// makes getString throw Resources.NotFoundException, which nothing on this path
			// catches.
			item.put("imgMoreOptionsItem", getResources().getIdentifier(this.m_extraOptionDrawableIds[i], "drawable", this.context.getPackageName()));
			item.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(this.m_extraOptionLabelIds[i], "string", this.context.getPackageName())));
			moreOptions.add(item); 
		}

		return moreOptions;
	}
}
