/*
 * Shows a retained, cancelable dialog listing two display choices, album view and song view, each
 * as an icon and a text row. getPlaylistsongOptionsData builds the row maps that onCreateDialog
 * feeds to a SimpleAdapter. A tap passes the row position straight to the hosting
 * PlaylistsongsRBFActivity's displayViewSelector, so the row order in that method sets what each
 * position means.
 */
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

public class PlaylistsongDisplayOptionsDialogFragment extends DialogFragment {
	private Context context;

	public PlaylistsongDisplayOptionsDialogFragment()  {
		// empty, required constructor
	}
	
	/**
	 * Only stores the context; onActivityCreated and onCreateDialog both overwrite it with the
	 * current activity.
	 */
	public final void newInstance(Context context)  {
	 this.context = context;
	}
	
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // Keeps this fragment instance across configuration changes; onDestroyView checks this flag.
  setRetainInstance(true);
  Log.i("com.velbelor.musicplayerremix:PlaylistsongDisplayOptionsDialogFragment onCreate", "beginning");
  setCancelable(true);
  // Style 0 is STYLE_NORMAL, and theme 0 selects the default theme for that style.
  setStyle(0, 0);
 }

 @Override
	public void onActivityCreated(Bundle savedInstanceState)  {
  super.onActivityCreated(savedInstanceState);
 	this.context = getActivity();
 }

 @Override
 @TargetApi(Build.VERSION_CODES.HONEYCOMB)
 public Dialog onCreateDialog(Bundle savedInstanceState)  {
 	AlertDialog dlg = null;
    
  // The dialog is built on every call, including when it is restored from saved state.
  context = getActivity();
  { 
	   Log.i("com.velbelor.musicplayerremix:PlaylistsongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
	   List<Map<String, ?>> data = getPlaylistsongOptionsData();
   final SimpleAdapter adapter =
       new SimpleAdapter(context, data, R.layout.listrow_isf, new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"}, 
         new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});
	   dlg = new AlertDialog.Builder(context)
    .setCancelable(true)
    .setTitle(getResources().getString(R.string.displayview_prompt))
    .setAdapter(adapter, new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int which) {
      // Position 0 is the album view row and 1 the song view row, as built by
      // getPlaylistsongOptionsData. True is passed as the second argument, whereas the playlist
      // song list passes false when it applies the saved preference.
      try {
       Log.i("com.velbelor.musicplayerremix:PlaylistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
  	   ((PlaylistsongsRBFActivity)getActivity()).displayViewSelector(which, true);
       
      } catch (Exception e) {
       Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)", 
         "which option selected = " + which + ", error = " + e.getMessage(), e);
      }
 		}
   }).create();
  }
		
  return dlg;
	}
	
 @Override
 public void onDestroyView() {
	 // When a retained fragment's view is torn down during a configuration change, its dialog is
	 // dismissed too. Removing the dismiss listener first keeps that dismissal from removing the
	 // fragment, so the fragment and its dialog survive the change.
	 if (getDialog() != null && getRetainInstance())  {
		 getDialog().setOnDismissListener(null);
	 }
	 
  super.onDestroyView();
 }
 
 /**
  * Each map holds a drawable id under "imgDisplayOptionsItem" and a label under
  * "txtDisplayOptionsItem". These are the keys the adapter in onCreateDialog binds to the row's
  * image and text views.
  */
 public List<Map<String, ?>> getPlaylistsongOptionsData()  {
 	List<Map<String, ?>> listData = new ArrayList<Map<String, ?>>();
 	Map<String, Object> m;
 	
 	m = new HashMap<String, Object>();
 	m.put("imgDisplayOptionsItem", R.drawable.album_view);
 	m.put("txtDisplayOptionsItem", getResources().getString(R.string.album_view));
 	listData.add(m);
 	m = new HashMap<String, Object>();
 	m.put("imgDisplayOptionsItem", R.drawable.song_view);
 	m.put("txtDisplayOptionsItem", getResources().getString(R.string.song_view));
 	listData.add(m);
   
 	return listData;
	}

}
