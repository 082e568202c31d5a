/*
 * Shows saved karaoke recordings as a list backed by two parallel lists indexed by row position:
 * m_data holds the row maps and m_songPaths holds the file paths. getView fills in the date-time
 * text and wires a delete control. Deleting removes the file, then its folder if that is left
 * empty, and on success removes the row from both lists and refreshes. When the last row is gone,
 * the host activity's karaoke list dialog is dismissed, and in KaraokesRBFActivity the list is
 * rebuilt. The lists are held by reference, so the caller sees these removals.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SimpleKaraokesAdapter extends SimpleAdapter
{
	private static boolean     m_INFO  = true;
	private static boolean     m_ERROR = true;
    
	private Runnable           checkSelectionTimer;
	private Handler            handler = new Handler();
    private Context     	   m_context;
    private int         	   m_layout;
    private int         	   m_selectionColor;
    /**
     * Must keep the same length and order as m_data, since one position indexes both lists.
     */
    private List<String>       m_songPaths;
    private String     		   m_songDirPath;
    private List<Map<String,?>> m_data;
    
    // Constructor
    public SimpleKaraokesAdapter(Context context, List<Map<String,?>> data, int layout, String[] from, int[] to, List<String> songPaths, String songDirPath, int selectionColor)
    {
        super(context, data, layout, from, to);
        try
        {
        	if (m_INFO)
        	    Log.i("com.velbelor.musicplayerremix:SimpleKaraokesAdapter constructor", "selectionColor = " + selectionColor);

        	m_context	     = context;
        	m_layout         = layout;
        	m_songPaths      = songPaths;
        	m_songDirPath    = songDirPath;
        	m_data			 = data;
        	m_selectionColor = selectionColor;
        }
        catch (Exception e) 
    	{
        }
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        View v = null;
        try
        {
	        // Recycled views are reused; new rows always inflate karaoke_list_item with no parent,
	        // whatever m_layout holds.
	        v = convertView;
	        if (v == null) 
	        {
	            LayoutInflater vi;
	            vi = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.karaoke_list_item, null);
	        }
	        
	        // The holder is built afresh on each call and not stored as a tag; it only names the
	        // row's views locally.
	        ViewHolder holder = new ViewHolder();
	        holder.layoutResource = m_layout;
	        holder.rlKaraokeItemDelete = (RelativeLayout) v.findViewById(R.id.rlKaraokeItemDelete);
	        // The position is stored on the view so the click handler reads the row it belongs to
	        // at click time; each rebind of a recycled view overwrites it.
	        holder.rlKaraokeItemDelete.setTag(R.id.position_tag, position);
	        holder.txtKaraokeDateTime  = (TextView) v.findViewById(R.id.txtKaraokeDateTime);
	        holder.txtKaraokeDateTime.setText((String) m_data.get(position).get("txtKaraokeDateTime"));

	        // When the first path equals the no-songs message, the list holds only that
	        // placeholder row, so its delete control is hidden.
	        if (m_context.getResources().getString(R.string.no_karaoke_songs_exist).equals(m_songPaths.get(0)))
	            holder.rlKaraokeItemDelete.setVisibility(View.GONE);
	        else
	            holder.rlKaraokeItemDelete.setVisibility(View.VISIBLE);
	        
	        holder.rlKaraokeItemDelete.setOnClickListener(new View.OnClickListener() 
	        {
	            @Override
	            public void onClick(final View v) 
	            {
	            	// Error
	            	String err = "";
	            	// err stays empty on success, and position stays -1 if the tag cannot be read,
	            	// which skips the row removal below.
	            	int position = -1;
	        		try
	                {
	        			if (m_INFO)
	        			    Log.i("com.velbelor.musicplayerremix:SimpleKaraokesAdapter rlKaraokeItemDelete onClick", "rlKaraokeItemDelete");

	        			position = (Integer) v.getTag(R.id.position_tag);
	        			String songPath = m_songPaths.get(position);
	        			if (m_INFO)
	        			    Log.i("com.velbelor.musicplayerremix:SimpleKaraokesAdapter rlKaraokeItemDelete onClick", "position = " + position + ", songPath = " + songPath);
	        			
	        			File karaoke = new File(songPath);
	        			// A missing file raises no error, so its row is still removed from the
	        			// list.
	        			if (karaoke.exists())
	        			{
	        				if (karaoke.delete() == false)
            					throw new Exception(m_context.getResources().getString(R.string.error_deleting_karaoke_song));

	        				File karaokeDir = new File(m_songDirPath);
	        				// Only an empty folder is removed; a folder that still holds other
	        				// recordings is kept.
	        				if ((karaokeDir.isDirectory()) && (karaokeDir.exists()))
	        				{
            					File[] filesInDir = karaokeDir.listFiles();
            					if (filesInDir.length <= 0)
            					{
            						// Folder empty, delete it
            						if (karaokeDir.delete() == false)
            				            throw new Exception(m_context.getResources().getString(R.string.error_deleting_karaoke_folder));
            					}
	        				}
	        			}
	                }
	        		catch (Exception e) 
	            	{
	                	// Error
	            		if (m_ERROR)
                	        Log.e("com.velbelor.musicplayerremix:ERROR in SimpleKaraokesAdapter rlKaraokeItemDelete onClick 1", e.getMessage(), e);

	            		err = e.getMessage();
	            	}
	        		
	        		// On failure the row stays and a non-cancellable dialog shows the exception
	        		// message; its OK handler only closes it.
	        		try
	                {
	        			// Display any errors
	        			if (err != "")
	        			{
	        	    		(new AlertDialog.Builder(m_context))
	        	    		.setTitle(R.string.error_deleting_karaoke_song)
	        	    		.setMessage("Error Details: " + err)
	        	    		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
	        	    		{
	        	    		    public void onClick(DialogInterface dialog, int whichButton) 
	        	    		    {
	        	    		    	// Dismiss error dialog
	        	    		    }
	        	    		})
	        	    		.setCancelable(false)
	        	    		.show();
	        			}
	        			else
	        			{
	        				if (m_INFO)
	        				    Log.i("com.velbelor.musicplayerremix:SimpleKaraokesAdapter rlKaraokeItemDelete onClick", "Deleting karaoke song row in list - position = " + position);
	        				
		        			// Both lists drop the same index before the refresh, keeping them
		        			// aligned; for example, deleting row 1 of three leaves the old rows 0
		        			// and 2 as the new 0 and 1.
		        			if (position >= 0)
		        			{
		        				m_songPaths.remove(position);
		        				m_data.remove(position);
		        				notifyDataSetChanged();
		        				
		        				// An empty list closes the hosting dialog; the class is matched
		        				// exactly with ==, so subclasses of these activities are not
		        				// recognised.
		        				if (getCount() <= 0)
		        				{
		        					if (m_context.getClass() == LyricsRBFActivity.class)
		        					{
		        					    if (((LyricsRBFActivity) m_context).m_karaokeListDialog != null)
		        					        ((LyricsRBFActivity) m_context).m_karaokeListDialog.dismiss();
		        					}
		        					else if (m_context.getClass() == KaraokesRBFActivity.class)
		        					{
		        					    if (((KaraokesRBFActivity) m_context).m_karaokeListDialog != null)
		        					        ((KaraokesRBFActivity) m_context).m_karaokeListDialog.dismiss();
		        					
		        					    // Force re-population of karaoke songs list
		        					    ((KaraokesRBFActivity) m_context).populateKaraokesList();
		        					}
		        				}
		        			}
	        			}
	                }
	        		catch (Exception e) 
	            	{
	                	// Error
	            		if (m_ERROR)
            	            Log.e("com.velbelor.musicplayerremix:ERROR in SimpleKaraokesAdapter rlKaraokeItemDelete onClick 2", e.getMessage(), e);
	            	}
	            }
	        });
	        
	        holder.rlKaraokeItemDelete.setOnTouchListener(new View.OnTouchListener() 
	        {
		      	   public boolean onTouch(final View v, MotionEvent event)
		           {
		      		try
		              {
		      	        int action = event.getAction();
		      	        
		      	        if (m_INFO)
		      	            Log.i("com.velbelor.musicplayerremix:SimpleKaraokesAdapter rlKaraokeItemDelete onTouch", "Karaoke song delete touch - action = " + action);

		      	        // A press of 75 ms or longer tints the control with m_selectionColor; UP
		      	        // or CANCEL removes any pending tint and resets the background to
		      	        // transparent.
		      	        if (action == MotionEvent.ACTION_DOWN)
		                {
		      	          checkSelectionTimer = new Runnable()
		    	          {
		    	            public void run()
		    	            {
		                       v.setBackgroundColor(m_selectionColor);
		    	            }
		    	          };

		    	          handler.postDelayed(checkSelectionTimer, 75);
		                }
		      	        else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
		      	        {
		      	        	handler.removeCallbacks(checkSelectionTimer);
		      	          	v.setBackgroundColor(Color.TRANSPARENT);
		                }
		              }
		      		catch (Exception e) 
		          	{
		              	// Error
		          		if (m_ERROR)
            	            Log.e("com.velbelor.musicplayerremix:ERROR in SimpleKaraokesAdapter rlKaraokeItemDelete onTouch", e.getMessage(), e);
		          	}
		      		
		                // Returning false lets the click listener still receive the gesture.
		                return false;
		            }
		        });
        }
        catch (Exception e) 
	    {
        	// Any failure while building the row is rethrown unchecked.
        	throw new RuntimeException(e);
        }
        
        return v;
    }
    
    static class ViewHolder
    {
    	TextView         txtKaraokeDateTime;
    	RelativeLayout   rlKaraokeItemDelete;
	    /**
	     * Recorded on each row, but the delete control here always resets to transparent, whatever
	     * the layout.
	     */
	    int			     layoutResource;
    }
}
