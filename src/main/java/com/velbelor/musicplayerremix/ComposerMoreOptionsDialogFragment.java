/*
 * Retained dialog that offers four actions for one composer. newInstance stores the title, context
 * and composer name and fills the command ids. getMoreOptionsData looks up each drawable and
 * string by name to build the rows. A click sends that row's command, with the composer name, to
 * the host's optionSelector. The label, drawable and command arrays are parallel: row i uses entry
 * i of each, so all three must keep the same length and order.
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

public class ComposerMoreOptionsDialogFragment extends DialogFragment {

	private Context context;
	private String title;
	// this is the sole determiner of what options are served up, in what
	// sequence
	private final String[] m_optionLabelIds = { "play_composer_next",
			"play_composer", "shuffle_composer", "playlist_add" };
	/**
	 * Resource names of the row icons, looked up at run time through getIdentifier.
	 */
	private final String[] m_optionDrawableIds = { "play_next", "playall",
			"shuffleall", "playlist_add" };
	/**
	 * Only newInstance fills these slots; until it runs, every entry is 0.
	 */
	private int[] m_optionCmdIds = new int[4];
	private String composerName;

	public ComposerMoreOptionsDialogFragment() {
	}

	/**
	 * This must run before the dialog is shown, because onCreateDialog reads title and
	 * composerName, and the click handler reads the command ids.
	 */
	public final void newInstance(Context context, String title,
			String composerName) {
		this.title = title;
		this.context = context;
		this.composerName = composerName;
		// These are command numbers for the four rows in order, passed unchanged to
		// optionSelector.
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 17;
		m_optionCmdIds[2] = 18;
		m_optionCmdIds[3] = 1;
	} // newInstance()

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Log.i("com.velbelor.musicplayerremix:"+this.getClass().getSimpleName()+" onCreate", "beginning");
		setCancelable(true);
		setStyle(STYLE_NORMAL,0);
	}// onCreate()

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After recreation, the retained fields remain but the old activity is gone, so the
		// context is taken from the current one.
		if (savedInstanceState != null)
			this.context = getActivity();
		Log.i("com.velbelor.musicplayerremix:"+this.getClass().getSimpleName()+" onCreateDialog", "this.title = " + this.title);
		List<Map<String, ?>> moreOptionsList = getMoreOptionsData();
		SimpleAdapter adapter = new SimpleAdapter(context, moreOptionsList,
				2130903174, new String[] {
						"imgMoreOptionsItem", "txtMoreOptionsItem" }, new int[] {
						R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });
		// The field is copied into a final local so that the anonymous listener can capture it.
		final String composerName = this.composerName;
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(this.title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					// Only the command id and composerName carry data in this call; -1 and null
					// fill the other slots. The cast requires the context to be a
					// RemixFragmentActivity, and a failed cast is logged.
					try {
							Log.i("com.velbelor.musicplayerremix:"+ComposerMoreOptionsDialogFragment.this.getClass().getSimpleName()+" onCreateDialog (list onClick)","which option selected = " + which);
							((RemixFragmentActivity) ComposerMoreOptionsDialogFragment.this.context)
								.optionSelector(m_optionCmdIds[which], -1, 
										null, null, null, -1, -1,
										null, -1, composerName, -1, -1);
						} catch (Exception e) {
							Log.e("com.velbelor.musicplayerremix:ERROR in "+ComposerMoreOptionsDialogFragment.this.getClass().getSimpleName()+" onCreateDialog (list onClick)", "which option selected = " + which + ", error = "
									+ e.getMessage(), e);
						} // try-catch
					} // onClick()
				}).create();
		return alertDialog;
	} // onCreateDialog()

	@Override
	public void onDestroyView() {
		// Clearing the dismiss listener stops a retained dialog from dismissing itself, and
		// removing its fragment, when its view is destroyed on rotation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	public List<Map<String, ?>> getMoreOptionsData() {
		List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();

		// The drawable array sets the row count, so the label and command arrays must be at least
		// as long.
		for (int i = 0;i < m_optionDrawableIds.length; i++) {
			Log.i("com.velbelor.musicplayerremix:"+this.getClass().getSimpleName()+" getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
			Map<String, Object> map = new HashMap<String, Object>();
			// getIdentifier returns 0 when no resource has that name, and getString(0) then throws
			// Resources.NotFoundException, which aborts building the dialog.
			map.put("imgMoreOptionsItem",
					getResources().getIdentifier(m_optionDrawableIds[i],
							"drawable", context.getPackageName()));
			map.put("txtMoreOptionsItem", getResources().getString(
					getResources().getIdentifier(m_optionLabelIds[i], "string",
							context.getPackageName())));
			result.add(map);
		} // for

		return result;
	} // getMoreOptionsData()
} // class
