/*
 * Retained dialog that lists two display-view choices for the composers screen. Picking row
 * `which` calls displayViewSelector(which, true) on the hosting ComposersRBFActivity, so the row
 * order must match the indexes that method accepts. newInstance sets the context field first;
 * onActivityCreated then replaces it with the current activity, and so does onCreateDialog on
 * recreation. getComposerOptionsData builds the icon and label maps that the SimpleAdapter binds
 * into each row.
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

public class ComposerDisplayOptionsDialogFragment extends DialogFragment {

	private Context context;

	/**
	 * Despite its name, this only stores the context. It must run before the dialog is first
	 * shown, because onCreateDialog builds the adapter and builder from this field.
	 */
	public final void newInstance(Context context) {
		this.context = context;
	} // newInstance()

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, so its fields persist while the
		// hosting activity is replaced.
		setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:"+this.getClass().getSimpleName()+" onCreate", "beginning");
		setCancelable(true);
		setStyle(STYLE_NORMAL,0);
	}// onCreate()

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();
	} // onActivityCreated()
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// On recreation the dialog is rebuilt against the current activity.
		if (savedInstanceState != null)
			this.context = getActivity();
		Log.i("com.velbelor.musicplayerremix:"+this.getClass().getSimpleName()+" onCreateDialog", "onCreateDialog");
		List<Map<String, ?>> optionsList = getComposerOptionsData();
		// The key array and the view id array are paired by position: the first key fills the
		// image view and the second fills the text view of each row.
		SimpleAdapter adapter = new SimpleAdapter(context, optionsList,
				2130903162, new String[] {
						"imgDisplayOptionsItem", "txtDisplayOptionsItem" }, new int[] {
						R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem });
		AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setCancelable(true)
		.setTitle(getResources().getString(2131165483))
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The host must be a ComposersRBFActivity; any other host causes a
				// ClassCastException, which is caught and logged, so the click does nothing.
				try {
					Log.i("com.velbelor.musicplayerremix:"+ComposerDisplayOptionsDialogFragment.this.getClass().getSimpleName()+" onCreateDialog (list onClick)","which option selected = " + which);
					((ComposersRBFActivity) ComposerDisplayOptionsDialogFragment.this.getActivity())
					.displayViewSelector(which, true);
				} catch (Exception e) {
					Log.e("com.velbelor.musicplayerremix:ERROR in "+ComposerDisplayOptionsDialogFragment.this.getClass().getSimpleName()+" onCreateDialog (list onClick)", "which option selected = " + which + ", error = "+ e.getMessage(),e);
				} // try-catch
			} // onClick()
		}).create();
		return alertDialog;
	} // onCreateDialog()

	@Override
	public void onDestroyView() {
		// Clearing the dismiss listener before the view is torn down keeps a retained dialog from
		// dismissing itself, and removing its fragment, during a configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		} // if
		super.onDestroyView();
	} // onDestroyView()

    public List<Map<String, ?>> getComposerOptionsData() {
        // List order sets row order: the first map becomes row 0 and the second becomes row 1, and
        // these are the `which` values passed on click.
        List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();     	
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put("imgDisplayOptionsItem", 2130837642);
        map.put("txtDisplayOptionsItem", getResources().getString(2131165599));
        result.add(map);
        map = new HashMap<String, Object>();
        map.put("imgDisplayOptionsItem", 2130837625);
        map.put("txtDisplayOptionsItem", getResources().getString(2131165553));
        result.add(map);
        return result;
    } // getComposerOptionsData()

} // class
