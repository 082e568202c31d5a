/*
 * Fills the help screen's support list with six text rows read from string resources. onCreateView
 * inflates support_list. onActivityCreated builds the rows, wraps them in a SimpleAdapter stored
 * on the hosting HelpRBFActivity, and attaches that activity's SupportItemClickListener. onDestroy
 * clears the activity's adapter reference. The host must be a HelpRBFActivity, or the casts throw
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
public class SupportListFragment extends ListFragment {

	private static boolean	m_INFO = true;
	private static boolean	m_ERROR = true;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		if(m_INFO) Log.i("com.velbelor.musicplayerremix:SupportListFragment onCreate", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(m_INFO) Log.i("com.velbelor.musicplayerremix:SupportListFragment onActivityCreated", "onActivityCreated");

		// Each map holds a single "txtSupportItem" entry, bound to the TextView
		// R.id.txtSupportItem in support_list_item.
		List<Map<String, ?>> values = getSupportData();
		((HelpRBFActivity) getActivity()).m_supportAdapter = new SimpleAdapter(getActivity(), values, R.layout.support_list_item, new String[] { "txtSupportItem" }, new int[] { R.id.txtSupportItem });

	   // getListView needs the view from onCreateView, and that view exists by the time
	   // onActivityCreated runs.
	   setListAdapter(((HelpRBFActivity) getActivity()).m_supportAdapter);
       getListView().setOnItemClickListener(((HelpRBFActivity) getActivity()).SupportItemClickListener);
	}

	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(m_INFO) Log.i("com.velbelor.musicplayerremix:SupportListFragment onCreateView", "onCreateView");
        //Here we are explicitly referencing the fragment layout for our list
        return inflater.inflate(R.layout.support_list, container, false);
    }
   
    @Override
	public void onDestroy() {
		
		// The base class is notified first. Clearing the activity's adapter happens in a try, so a
		// null or non-Help host is only logged.
		super.onDestroy();
		try{
	    	if(m_INFO) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
			((HelpRBFActivity) getActivity()).m_supportAdapter = null;
	    }catch(Exception e){
			if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
		}
	}
	
    /**
     * Row order sets each topic's position in the list, and that position is what the item click
     * listener receives, so reordering or inserting rows changes which topic each position refers
     * to.
     */
    private List<Map<String, ?>> getSupportData(){
		List<Map<String, ?>> values = new ArrayList<Map<String, ?>>();

		Map<String, Object> m = new HashMap<String, Object>();
	    m.put("txtSupportItem", getResources().getString(R.string.support_link_SidebarOptions_MainMenu));
	    values.add(m);

	    m = new HashMap<String, Object>();
	    m.put("txtSupportItem", getResources().getString(R.string.support_link_Playback_Playlists));
	    values.add(m); 
	    
	    m = new HashMap<String, Object>();
	    m.put("txtSupportItem", getResources().getString(R.string.support_link_Widgets));
	    values.add(m); 

	    m = new HashMap<String, Object>();
	    m.put("txtSupportItem", getResources().getString(R.string.support_Report_A_Bug));
	    values.add(m);
	    
	    m = new HashMap<String, Object>();
	    m.put("txtSupportItem", getResources().getString(R.string.remix_Rate_Upgrade));
	    values.add(m); 
	    
	    m = new HashMap<String, Object>();
	    m.put("txtSupportItem", getResources().getString(R.string.support_Music_Player_Remix_Website));
	    values.add(m); 
	   			    	    
		return values;
	}	
    
}
