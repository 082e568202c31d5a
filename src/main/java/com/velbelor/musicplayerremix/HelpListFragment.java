/*
 * Fragment that lists the help topics inside HelpRBFActivity. It inflates its own layout and
 * builds one row per help string in getHelpData. The resulting SimpleAdapter goes to the host's
 * m_helpAdapter field, and the host's HelpItemClickListener handles row clicks. onDestroy clears
 * that field again. The host must be a HelpRBFActivity, otherwise the casts throw
 * ClassCastException.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HelpListFragment extends ListFragment
{
	/**
	 * Static switches that turn this class's info and error logging on or off.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:HelpListFragment onCreate", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:HelpListFragment onActivityCreated", "onActivityCreated");

		// Each row map's txtHelpItem value is shown in the row layout's R.id.txtHelpItem view; the
		// adapter is stored on the host first and then set on this list from that same field.
		List<Map<String, ?>> data = getHelpData();
		((HelpRBFActivity)getActivity()).m_helpAdapter = new SimpleAdapter(
				this.getActivity(),
				data,
				2130903170,
				new String[] {"txtHelpItem"},
				new int[] {R.id.txtHelpItem}
		);
		this.setListAdapter(((HelpRBFActivity)getActivity()).m_helpAdapter);
		this.getListView().setOnItemClickListener(((HelpRBFActivity)getActivity()).HelpItemClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:HelpListFragment onCreateView", "onCreateView");
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(2130903143, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// If getActivity() returns null here, the field assignment throws NullPointerException,
		// which is caught and logged.
		try
		{
			if (m_INFO) Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
			((HelpRBFActivity)getActivity()).m_helpAdapter = null;
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
		}
	}

	private List<Map<String, ?>> getHelpData()
	{
		// Builds eight rows in fixed order; a new map is made for each row because the list keeps
		// references, and reusing one map would show the last string on every row.
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		Map<String, Object> map = null;

		map = new HashMap<String, Object>();
		map.put("txtHelpItem", this.getResources().getString(2131165436));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("txtHelpItem", this.getResources().getString(2131165917));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("txtHelpItem", this.getResources().getString(2131165514));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("txtHelpItem", this.getResources().getString(2131165939));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("txtHelpItem", this.getResources().getString(2131165763));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("txtHelpItem", this.getResources().getString(2131165824));
		data.add(map);
		map = new HashMap<String, Object>();
		// The seventh row's text depends on whether Trial.isTrial reports this package as a trial,
		// choosing one of two strings.
		if (Trial.isTrial(((HelpRBFActivity)getActivity()).getPackageName())) map.put("txtHelpItem", this.getResources().getString(2131165919));
		else map.put("txtHelpItem", this.getResources().getString(2131165437));
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("txtHelpItem", this.getResources().getString(2131165238));
		data.add(map);
		return data;
	}

}
