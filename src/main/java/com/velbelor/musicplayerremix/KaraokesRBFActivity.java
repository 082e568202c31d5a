/*
 * Shows the karaoke songs found on storage as a list of song and artist names, and opens a dialog
 * for the one that is tapped. onCreate hands the layout and themes to completeActivityCreation,
 * which wires the list and fills it through populateKaraokesList and getKaraokesData.
 * getKaraokesData reads the subdirectories of the karaokes folder under m_appStoragePath and
 * builds both the adapter rows and the parallel m_songNames and m_artistNames lists, so list
 * position i maps to index i in each. The click listener reads those lists by position and passes
 * the names to showKaraokeListDialog.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaraokesRBFActivity extends RemixBrowsingFragmentActivity {

    /**
     * Log switches: when one is false, the matching Log.i or Log.e calls in this class are
     * skipped.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    private ListView m_lvKaraokes;
    public SimpleAdapter m_karaokesAdapter;

    /**
     * Replaced by a new fragment on every tap, in showKaraokeListDialog.
     */
    public KaraokeListDialogFragment m_karaokeListDialog;
    public boolean m_displayKaraokeListDialog = false;
    /**
     * Filled in the same order as the adapter rows, so a clicked list position indexes the
     * matching song here and the matching artist in m_artistNames.
     */
    public List<String> m_songNames = new ArrayList<String>();
    public List<String> m_artistNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during creation, including one from the superclass, is logged and
        // swallowed rather than rethrown.
        try {
            super.onCreate(savedInstanceState);

            int mainViewLayoutResID = R.layout.karaokes_view;
            int themeResIDWithoutSysWallpaper = R.style.AppTheme_TransparentWithoutSysWallpaper;
            int themeResIDWithSysWallpaper = R.style.AppTheme_TransparentWithSysWallpaper;

            completeActivityCreation(savedInstanceState, mainViewLayoutResID, themeResIDWithoutSysWallpaper, themeResIDWithSysWallpaper);
        } catch (Exception e) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:" + "ERROR in KaraokesRBFActivity onCreate", e.getMessage(), e);
            }
        }
    }

    public void completeActivityCreation(Bundle savedInstanceState, int mainViewLayoutResID, int themeResIDWithoutSysWallpaper, int themeResIDWithSysWallpaper) {
        super.completeActivityCreation(savedInstanceState, mainViewLayoutResID, themeResIDWithoutSysWallpaper, themeResIDWithSysWallpaper);


        m_lvKaraokes = (ListView) findViewById(R.id.listview_karaokes);
        m_lvKaraokes.setOnItemClickListener(KaraokeItemClickListener);

        // add karaokes
        populateKaraokesList();
    }

    /**
     * Maps each row's txtSongNameItem and txtArtistNameItem values to the same-named TextViews of
     * listitem_simple; with no rows, no adapter is set and the list is hidden in favour of the
     * txtKaraokesEmpty message.
     */
    public void populateKaraokesList() {

        List<Map<String, ?>> KaraokesData = getKaraokesData();

        if (KaraokesData.size() > 0) {
            m_karaokesAdapter = new SimpleAdapter(
                    m_currentContext,
                    KaraokesData,
                    R.layout.listitem_simple,
                    new String[]{"txtSongNameItem", "txtArtistNameItem"},
                    new int[]{
                            R.id.txtSongNameItem,
                            R.id.txtArtistNameItem
                    }
            );
            m_lvKaraokes.setAdapter(m_karaokesAdapter);
        } else {
            m_lvKaraokes.setVisibility(View.GONE);
            TextView txtKaraokesEmpty = (TextView) findViewById(R.id.txtKaraokesEmpty);
            txtKaraokesEmpty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns one map per valid karaoke directory, or an empty list, never null, when the folder
     * is missing, cannot be listed or holds none.
     */
    public List<Map<String, ?>> getKaraokesData() {

        List<Map<String, ?>> karaokes = new ArrayList<Map<String, ?>>();
        File[] directories = null;

        URLParamEncoder encoder = new URLParamEncoder();

        // Cleared so a repeated scan does not leave old names that would no longer line up with
        // the new rows.
        m_songNames.clear();
        m_artistNames.clear();

        String karaokesDirectoryStr = m_appStoragePath + "karaokes" + File.separator;
        File karaokesDirectory = new File(karaokesDirectoryStr);

        boolean karaokesDirExist = false;

        try {

            // The folder is listed only when it exists and is a directory; an exception here just
            // leaves karaokesDirExist false.
            if (karaokesDirectory.exists() && karaokesDirectory.isDirectory()) {
                karaokesDirExist = true;
            }

        } catch (Exception e) {
            if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:ERROR in KaraokesRBFActivity.getKaraokesData", "Error while opening karaokes directory (" + karaokesDirectoryStr + ") - " + e.getMessage(), e);}
        }

        if (karaokesDirExist) {
            // listFiles returns null on an I/O error, which the null check below handles.
            directories = karaokesDirectory.listFiles();
        }

        if (directories != null && directories.length > 0) {

            for (int i=0; i < directories.length; i++) {
                try {

                    // Sorts entries in File pathname order, so rows appear in directory name
                    // order; after the first pass the array is already sorted.
                    Arrays.sort(directories);

                    if (directories[i].exists() && directories[i].isDirectory()) {

                        // directory names have the form <song>__<artist>
                        String[] dirNameParts = directories[i].getName().split("__");

                        // Example: "Hello__Band" splits into two parts and is kept; "A__B__C"
                        // gives three and "Song__" gives one, since split drops trailing empty
                        // strings, so both are skipped.
                        if (dirNameParts != null && dirNameParts.length == 2) {

                            String karaokeSongName = encoder.decode(dirNameParts[0]);
                            String karaokeArtistName = encoder.decode(dirNameParts[1]);

                            // Names are added to both lists and to the row map together, which
                            // keeps click positions aligned with the lists.
                            m_songNames.add(karaokeSongName);
                            m_artistNames.add(karaokeArtistName);
                            Map<String, Object> datum = new HashMap<String, Object>();
                            datum.put("txtSongNameItem", karaokeSongName);
                            datum.put("txtArtistNameItem", karaokeArtistName);
                            karaokes.add(datum);

                        }

                    }

                } catch (Exception e) {
                    if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:" + "ERROR in KaraokesRBFActivity.getKaraokesData", "Error while listing karaoke song directory (" + directories[i].getAbsolutePath() + ") - " + e.getMessage(), e);}
                    // An exception on one entry ends the whole scan; rows gathered before it are
                    // still returned.
                    break;
                }
            }
        }

        return karaokes;
    }

    public void updateList() {
        //this function is implemented to meet requirements of its superclass, but it is actually not needed here, leave it empty
    }

    public void mediaServiceReady() {
        //this function is implemented to meet requirements of its superclass, but it is actually not needed here, leave it empty
    }

    /**
     * While the main menu is open a tap only closes it; otherwise the names at the tapped position
     * open the karaoke list dialog, and any failure is logged.
     */
    public ListView.OnItemClickListener KaraokeItemClickListener = new ListView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (m_sdMainMenu.isOpened()) {
                m_sdMainMenu.animateClose();
            } else {
                try {
                    if (m_INFO) {Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " KaraokeItemClickListener", "karaokes list item click detected, position = " + position);}
                    showKaraokeListDialog(m_currentContext, m_songNames.get(position), m_artistNames.get(position));
                } catch (Exception e) {
                    if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (KaraokeItemClickListener onClick)", e.getMessage(), e);}
                }

            }
        }
    };

    /**
     * Builds a fresh KaraokeListDialogFragment, passes it the context and names through
     * newInstance, and shows it under the tag dialogfragment_karaokelist; errors are logged, not
     * thrown.
     */
    private void showKaraokeListDialog(Context context, String songName, String artistName) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            m_karaokeListDialog = new KaraokeListDialogFragment();
            m_karaokeListDialog.newInstance(context, songName, artistName);
            m_karaokeListDialog.show(fm, "dialogfragment_karaokelist");
        } catch (Exception e) {
            if (m_ERROR) {Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showKaraokeListDialog", e.getMessage(), e);}
        }
    }

}
