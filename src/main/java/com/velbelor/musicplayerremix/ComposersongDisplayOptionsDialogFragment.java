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
 * Dialog offering list or grid display for composer songs, calling back into
 * ComposersongsRBFActivity.
 */
public class ComposersongDisplayOptionsDialogFragment extends DialogFragment
{
	/**
	 * Set by newInstance before showing and replaced by the host activity once attached, so a
	 * retained fragment does not keep a stale context.
	 */
	private Context context; //context object to hold a Context object passed to the fragment
    
    /**
     * Sets the context to be held
     *
     * @param context the context to hold
     */
    public final void newInstance(Context context)
    {
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, which is why onDestroyView clears the dismiss
        // listener.
        setRetainInstance(true);
        
        Log.i("com.velbelor.musicplayerremix:ComposersongDisplayOptionsDialogFragment onCreate", "beginning");
        
        // Choose a style to use. STYLE_NORMAL = A basic dialog appearance. STYLE_NO_FRAME = A basic dialog appearance without a frame. STYLE_NO_INPUT = A basic dialog appearance without a frame and without the ability to interact with it. STYLE_NO_TITLE = A basic dialog appearance without any title.
        // Choose a theme to use. Specify 0 to use the default dialog theme. 
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
        setCancelable(true);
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
        AlertDialog showContentsDialog = null;
        // A dialog is built on every call, against the current host activity, so a retained
        // instance recreated after a configuration change does not use the previous activity.
        if ((context = getActivity()) != null)
        {
        	Log.i("com.velbelor.musicplayerremix:ComposersongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
        	
        	List<Map<String, ?>> songOptionsData = getSongOptionsData();
            SimpleAdapter listAdapter = new SimpleAdapter(context, songOptionsData, R.layout.displayoptionsdialogitem, new String[] { "imgDisplayOptionsItem", "txtDisplayOptionsItem"}, new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});
            
            showContentsDialog = new AlertDialog.Builder(context)
            .setCancelable(true)
	        .setTitle(getResources().getString(R.string.album_song_display_option_name))
	        .setAdapter(listAdapter, new DialogInterface.OnClickListener() 
	        {
	        	@Override
	            public void onClick(DialogInterface dialog, int which)
	        	{
	        		try
	        		{
	        			Log.i("com.velbelor.musicplayerremix:ComposersongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
	        			
	        			((ComposersongsRBFActivity)getActivity()).composersongDisplayViewSelector(which, true);
	        		}
	        		catch (Exception e)
	        		{
	        			Log.e("com.velbelor.musicplayerremix:ERROR in ComposersongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = "+ e.getMessage(), e);
	        		}
	        		
	        	}
	        })
	        .create();
        }
        return showContentsDialog;
    }
    
    @Override
    public void onDestroyView()
    {
		// Without this the retained dialog would be dismissed when its view is destroyed on
		// rotation.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
    }
       
    /**
     * Builds rows for the SimpleAdapter; the map keys must match the from-keys given in
     * onCreateDialog.
     */
    public List<Map<String, ?>> getSongOptionsData()
    {
        List<Map<String, ?>> songOptionsData = new ArrayList<Map<String, ?>>();
        Map<String, Object> songOptionsDataItemDetails = new HashMap<String, Object>();
        songOptionsDataItemDetails.put("imgDisplayOptionsItem", R.drawable.dv_list_av);
        songOptionsDataItemDetails.put("txtDisplayOptionsItem", getResources().getString(R.string.composersongs_list_view));
        songOptionsData.add(songOptionsDataItemDetails);
        
        Map<String, Object> songOptionsDataItemDetails2 = new HashMap<String, Object>();
        songOptionsDataItemDetails2.put("imgDisplayOptionsItem", R.drawable.dv_grid_av);
        songOptionsDataItemDetails2.put("txtDisplayOptionsItem", getResources().getString(R.string.composersongs_grid_view));
        songOptionsData.add(songOptionsDataItemDetails2);
        
        return songOptionsData;
    }
}
