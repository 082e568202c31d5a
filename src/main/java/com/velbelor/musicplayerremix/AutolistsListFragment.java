/*
 * Shows the fixed menu of automatic song lists as rows of a title and a subtitle. When the host
 * activity is created, the fragment first attaches whatever adapter the activity already holds. It
 * then rebuilds the row data, stores that data and a new SimpleAdapter back on the activity, and
 * attaches the new adapter. Row clicks go to the activity's own listener, so the activity holds
 * the data, the adapter and the click handling, and this fragment only fills and wires them.
 */
package com.velbelor.musicplayerremix;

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

public class AutolistsListFragment extends ListFragment
{
    /**
     * Logging switches: info messages are written only while m_INFO is true, and error messages
     * only while m_ERROR is true.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:AutolistsListFragment onCreate", "onCreate");
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:AutolistsListFragment onActivityCreated", "onActivityCreated");
         
        // start with the current adapter
            setListAdapter(((RemixFragmentActivity)getActivity()).m_autolistsAdapter);
        
        ((RemixFragmentActivity)getActivity()).m_autolistData = GetAutolistData();
        ((RemixFragmentActivity)getActivity()).m_autolistsAdapter = new SimpleAdapter(getActivity(),
        		((RemixFragmentActivity)getActivity()).m_autolistData, R.layout.autolist_item_layout,
        		new String[] { "txtAutolistTitle", "txtAutolistSubtitle" },
                new int[] { R.id.txtAutolistTitle, R.id.txtAutolistSubtitle });
        // This runs after the activity's fields have been replaced, so the list shows the new
        // adapter rather than the one attached just before. The adapter binds only the two text
        // keys to their views; the cmdAutolistItem value stays in each row map without being
        // shown.
        setListAdapter(((RemixFragmentActivity)getActivity()).m_autolistsAdapter);
         
        // The activity's listener receives the clicked position, which for this list is the row's
        // index in the list from GetAutolistData, not its cmdAutolistItem value.
        getListView().setOnItemClickListener(((RemixFragmentActivity)getActivity()).AutolistItemClickListener);

        // transparent cache color hint
        getListView().setCacheColorHint(0);
    }
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
         if (m_INFO) Log.i("com.velbelor.musicplayerremix:AutolistsListFragment onCreateView", "onCreateView");
         
         // attachToRoot is false because the fragment manager adds the returned view to the
         // container itself.
         return inflater.inflate(R.layout.autolist_fragment, container, false);
     }
     
     
    /**
     * Builds ten rows in display order, each a map holding a title, a subtitle and an integer id
     * under cmdAutolistItem. Position and id match only for the first four rows. The publisher row
     * sits at position 4 with id 9, so each later row sits one place after its id: genre, id 4, is
     * at position 5, and position, id 8, is at 9.
     */
    private List<Map<String, ?>> GetAutolistData()
    {
        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        
        // If a string lookup throws, for example when the fragment has no host and getResources
        // fails, the error is logged and the rows built so far are returned. The list can then be
        // shorter than ten rows, and it is empty if the first lookup fails.
        try
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsDetails));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsDetails));
            map.put("cmdAutolistItem", 0);
            data.add(map);

            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByArtist));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByArtist));
            map.put("cmdAutolistItem", 1);
            data.add(map);

            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByAlbumArtist));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByAlbumArtist));
            map.put("cmdAutolistItem", 2);
            data.add(map);

            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByAlbum));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByAlbum));
            map.put("cmdAutolistItem", 3);
            data.add(map);

            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByPublisher));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByPublisher));
            map.put("cmdAutolistItem", 9);
            data.add(map);

            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByGenre));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByGenre));
            map.put("cmdAutolistItem", 4);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByRecord));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByRecord));
            map.put("cmdAutolistItem", 5);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByProducer));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByProducer));
            map.put("cmdAutolistItem", 6);
            data.add(map);
            
            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByEngineer));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByEngineer));
            map.put("cmdAutolistItem", 7);
            data.add(map);

            map = new HashMap<String, Object>();
            map.put("txtAutolistTitle", getResources().getString(R.string.autolistSongsByPosition));
            map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistDetails_SongsByPosition));
            map.put("cmdAutolistItem", 8);
            data.add(map);
        }
        catch (Exception e)
        {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in AutolistsListFragment GetAutolistData", e.getMessage(), e);
        }
        
        return data;
    }
    
}
