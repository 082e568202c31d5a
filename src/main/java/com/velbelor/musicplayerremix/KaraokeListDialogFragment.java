/*
 * Lists the karaoke recordings stored for one song and artist, and opens
 * KaraokeDetailsDialogFragment on the one picked. GetKaraokeListData builds the song's directory
 * path, reads its files whose names split on "__" into three pieces, and fills both the list rows
 * and m_songPaths. When nothing is found, a single placeholder row and placeholder path are added,
 * and the click handler skips opening details for that path.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaraokeListDialogFragment extends DialogFragment {
    private Context context;
    private Dialog m_alertDialog;
    private String artistName, songName, m_songDirPath;
    /**
     * Kept index-aligned with the adapter rows, so the click position picks the matching file
     * path.
     */
    private List<String> m_songPaths = new ArrayList<>();
    private static boolean m_INFO = true, m_ERROR = true;

    /**
     * Fills an instance the caller already built; it must run before show.
     */
    public final void newInstance(Context context, String _songName, String _artistName) {
        this.context = context;
        songName = _songName;
        artistName = _artistName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onCreateDialog after recreation.
        outState.putString("songName", songName);
        outState.putString("artistName", artistName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.context = getActivity();
        Context context = this.context;
        if(savedInstanceState != null){
            songName = savedInstanceState.getString("songName");
            artistName = savedInstanceState.getString("artistName");
        }

        // Must run before the adapter is built, because it fills m_songPaths and m_songDirPath,
        // which the adapter receives.
        List<Map<String, ?>> karaokeListData = GetKaraokeListData(songName, artistName);
        SimpleKaraokesAdapter karaokeListAdapter = new SimpleKaraokesAdapter(context, karaokeListData, R.layout.listitem_karaoke,
                new String[] { "txtKaraokeDateTime" }, new int[] { R.id.txtKaraokeDateTime }, m_songPaths, m_songDirPath,
                ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());

        m_alertDialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(artistName + " - \"" + songName + "\"")
                .setAdapter(karaokeListAdapter, KaraokeListItemClickListener)
                .create();
        return m_alertDialog;
    }

    DialogInterface.OnClickListener KaraokeListItemClickListener
            = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // The placeholder path stands for an empty list and opens nothing; the list dialog
                // is dismissed either way.
                if(!m_songPaths.get(which).equals(getResources().getString(R.string.noKaraokeFound))) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    KaraokeDetailsDialogFragment karaokeDetailsDialog = new KaraokeDetailsDialogFragment();
                    karaokeDetailsDialog.newInstance(getActivity(), songName, artistName, m_songPaths.get(which));
                    karaokeDetailsDialog.show(fm, "dialogfragment_karaokedetails");
                }
                getDialog().dismiss();
            } catch (Exception ex) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:ERROR in KaraokeListItemClickListener", ex.getMessage(), ex);
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    private List<Map<String, ?>> GetKaraokeListData(String _songName, String _artistName) {
        boolean karaokeSongDirExists = false;
        List<Map<String, ?>> karaokeListSimpleListItems = new ArrayList<>();
        File[] karaokeRecordings = null;
        URLParamEncoder urlParamEncoder = new URLParamEncoder();
        // Cleared so a rebuild after recreation does not append duplicate paths.
        m_songPaths.clear();

        // Path is the app storage path, then "karaokes", then the encoded song name, "__" and the
        // encoded artist, ending in a separator so file names can be appended.
        String songPath = ((RemixActivity)context).m_appStoragePath + "karaokes" + File.separator + urlParamEncoder.encode(_songName) + "__" + urlParamEncoder.encode(_artistName) + File.separator;
        if(m_INFO) {
            Log.i("com.velbelor.musicplayerremix:KaraokesListDialogFragment.GetKaraokeListData", "songPath = " + songPath);
        }
        m_songDirPath = songPath;
        File karaokeSongDir = new File(songPath);
        try {
            if(karaokeSongDir.exists() && karaokeSongDir.isDirectory()) {
                karaokeSongDirExists = true;
            }
        }
        catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:ERROR in KaraokesListDialogFragment.GetKaraokeListData", "Error while opening karaoke song directory (" + songPath + ") - " + ex.getMessage(), ex);
            }
        }
        // listFiles is only called on an existing directory; it returns null on an I/O error, and
        // the null check below covers that.
        if(karaokeSongDirExists)
            karaokeRecordings = karaokeSongDir.listFiles();
        if (karaokeRecordings!= null) {
            if(m_INFO) {
                Log.i("com.velbelor.musicplayerremix:KaraokesListDialogFragment.GetKaraokeListData", "karaokeRecordings.length = " + karaokeRecordings.length);
            }
            if(karaokeRecordings.length>0) {
                for (int i = 0; i < karaokeRecordings.length; i++) {
                    try {
                        // Names are compared as strings, so "9__a__b" comes before "10__a__b".
                        Arrays.sort(karaokeRecordings, new SortDescending());
                        if (karaokeRecordings[i].exists() && !karaokeRecordings[i].isDirectory()) {
                            String[] recordingNamePieces = karaokeRecordings[i].getName().split("__");
                            // Only names with exactly three pieces are listed; for example
                            // "123__a__b" gives "123", "a" and "b", and the first piece is read as
                            // a number for the date text.
                            if(recordingNamePieces != null && recordingNamePieces.length == 3) {
                                Map<String, Object> karaokeListItem = new HashMap<>();
                                karaokeListItem.put("txtKaraokeDateTime", Utilities.getDate(Long.valueOf(recordingNamePieces[0]), "MM/dd/yyyy hh:mm:ss aaa"));
                                // Paths and rows are added together, keeping the same index.
                                m_songPaths.add(songPath + karaokeRecordings[i].getName());
                                karaokeListSimpleListItems.add(karaokeListItem);
                            }
                        }
                    } catch (Exception ex) {
                        if (m_ERROR) {
                            Log.e("com.velbelor.musicplayerremix:ERROR in KaraokeListDialogFragment.getKaraokesData", "Error while listing karaoke song directory (" + karaokeRecordings[i].getAbsolutePath() + ") - " + ex.getMessage(), ex);
                        }
                        // One bad entry, such as a non-numeric timestamp, is skipped and the
                        // listing goes on.
                        continue;
                    }
                }
            }
        }
        // An empty result gets one placeholder row so the dialog still shows a message.
        if(karaokeListSimpleListItems.size() <= 0) {
            // means no karaoke songs were found
            m_songPaths.add(getResources().getString(R.string.noKaraokeFound));
            Map<String, Object> karaokeListItem = new HashMap<>();
            karaokeListItem.put("txtKaraokeDateTime", getResources().getString(R.string.noKaraokeFound));
            karaokeListSimpleListItems.add(karaokeListItem);
        }
        return karaokeListSimpleListItems;
    }

    /**
     * Reverses natural name order, so names sort in descending string order.
     */
    private class SortDescending implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            return f2.getName().compareTo(f1.getName());
        }
    }
}
