package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a container for the remix tips
 *
 */
public class RemixTipsRBFActivity extends RemixBrowsingFragmentActivity
{
	/**
	 * The remix tips list
	 */
    private ListView m_lvRemixTips;
    
    /**
     * The remix tips list adapter.
     */
    private SimpleAdapter m_remixtipsAdapter;
    
    /**
     * The on-click listener for the remix tips list.
     */
    public AdapterView.OnItemClickListener RemixTipItemClickListener = new AdapterView.OnItemClickListener()
    {
    	// While the main menu is open a tap only closes it; no tip dialog is shown.
    	@Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    	{
    		if (m_sdMainMenu.isOpened())
    		{
        		// close the slider to show the user that this action would simply close the slider
       			m_sdMainMenu.animateClose();
    		}
    		else
    		{
    			try
    			{
    				Log.i("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "RemixTipItemClickListener", "remix tip list item click detected, position = " + position);
    				
    			    int titleResId = 0;
    			    int messageResId = 0;
    			    
    			    // Positions must match the order of items built in getRemixTipsData; a new tip
    			    // needs both a list entry and a case here.
    			    switch (position)
    			    {
    			    	case 0:
    			    		titleResId = R.string.remix_way;
    			    		messageResId = R.string.remix_way_message;
    			    		break;
    			    	case 1:
    			    		titleResId = R.string.remix_commands;
    			    		messageResId = R.string.remix_commands_message;
    			    		break;
    			    	case 2:	
    			    		titleResId = R.string.remix_example;
    			    		messageResId = R.string.remix_example_message;
    			    		break;
    			    	case 3:
    			    		titleResId = R.string.repeat_shuffle_warning;
    			    		messageResId = R.string.repeat_shuffle_warning_message;
    			    		break;
    			    	case 4:
    			    		titleResId = R.string.hury_up;
    			    		messageResId = R.string.hurry_up_messages;
    			    		break;
    			    	default:
    			    	    break;
    			    }

    			    // Unknown positions leave both ids 0, so no dialog appears.
    			    if (titleResId != 0 && messageResId != 0)
    			    {
	    			    // Built on RemixActivity.m_currentContext, not this activity, so it shows
	    			    // on whatever context that field holds.
	    			    new AlertDialog.Builder(RemixActivity.m_currentContext)
	    			        .setTitle(titleResId)
	    			        .setMessage(messageResId)
	    			        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
	    			        {
	    			            public void onClick(DialogInterface dialog, int whichButton)
	    			            {
	    			                // User clicked OK, do nothing except dismiss the dialog
	    			            }
	    			        })
	    			        .setCancelable(false)
	    			        .show();
    			    }
    			}
    			catch (Exception ex)
    			{
    	    		Log.e("com.velbelor.musicplayerremix:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " " + "onCreate (RemixTipItemClickListener onClick)", ex.getMessage(), ex);
    	    	}
    		}
        }
    };
    
    /** Called when the activity is first created */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		try
		{
	        super.onCreate(savedInstanceState);
	        
	        int contentLayoutId = R.layout.activity_remixtipsrbf_main;
	        int regularTheme = R.style.remixTipsTheme;
	        int useSysWallpaperTheme = R.style.transparent_remixTipsTheme;

	        completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		}
		catch (Exception ex)
		{
    		Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", ex.getMessage(), ex);
    	}
    }
    
    /**
     * Complete the creation of the activity by finishing whatever was not done as part of the onCreate method call
     * 
     * @param savedInstanceState the instance state from the onCreate method
     * @param contentLayoutId the id of the layout to use for this activity's content
     * @param regularTheme the regular theme to use for this activity
     * @param useSysWallpaperTheme the special theme to use for this activity when the user 
     * specifies to use the system's wallpaper as this activity's wallpaper
     */
    @Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
    {
        // let the superclass complete the activity creation
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

        // set up this class's own remix tips ListView with its own list item click listener,
        // which displays a help message for each of the tips
        m_lvRemixTips = (ListView)findViewById(R.id.lv_remixTipsList);
        
        // Each map gives one row; its "txtRemixTipItem" key is bound through from/to to the
        // TextView with the same id.
        List<Map<String, ?>> remixtipsData = getRemixTipsData();
        
        // assign the ListView to an adapter
        // the following map, to and from are the 3rd, 4th and 5th parameters, respectively
        final String [] from = new String[] { "txtRemixTipItem" };
        final int [] to = new int[] { R.id.txtRemixTipItem };
        m_remixtipsAdapter = new SimpleAdapter(RemixTipsRBFActivity.this, remixtipsData, R.layout.remixtipitem, from, to);
        m_lvRemixTips.setAdapter(m_remixtipsAdapter);
        
        // setup list item click listener
        m_lvRemixTips.setOnItemClickListener(RemixTipItemClickListener);
	}
	
    /**
     * Save the current state of this activity.
     * @param outState the save state given by the system
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    }
    
	/**
	 * Nothing to do here when the media service is ready
	 */
	@Override
	public void mediaServiceReady()
	{
	}
	
	/**
	 * The remix tips list is static, so there is nothing to update
	 */
	@Override
	public void updateList()
	{
	}
	
    /**
     * Get the data needed to display the items in the remix tips list adapter
     * 
     * @return List<Map<String, ?>> the data needed to display the items in the remix tips list adapter
     */
    private List<Map<String, ?>> getRemixTipsData()
    {
    	// Five rows in the same order as the switch in RemixTipItemClickListener.
    	List<Map<String, ?>> contents = new ArrayList<Map<String, ?>>();

        Map<String, Object> remixtipItem = new HashMap<String, Object>();

        remixtipItem.put("txtRemixTipItem", getResources().getString(R.string.remix_way));
        contents.add(remixtipItem);
        
        remixtipItem = new HashMap<String, Object>();
        remixtipItem.put("txtRemixTipItem", getResources().getString(R.string.remix_commands));
        contents.add(remixtipItem);
        
        remixtipItem = new HashMap<String, Object>();
        remixtipItem.put("txtRemixTipItem", getResources().getString(R.string.remix_example));
        contents.add(remixtipItem);
        
        remixtipItem = new HashMap<String, Object>();
        remixtipItem.put("txtRemixTipItem", getResources().getString(R.string.repeat_shuffle_warning));
        contents.add(remixtipItem);
        
        remixtipItem = new HashMap<String, Object>();
        remixtipItem.put("txtRemixTipItem", getResources().getString(R.string.hury_up));
        contents.add(remixtipItem);

        return contents;
    }
}
