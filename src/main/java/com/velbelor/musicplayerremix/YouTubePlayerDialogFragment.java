/*
 * Shows a dialog that searches YouTube for the current artist and song, lists the matching videos
 * with thumbnail, title, channel and duration, and plays the chosen one in an embedded player.
 * onCreateView inflates the layout, adds a YouTubePlayerSupportFragment as a child, starts that
 * player at once if a video id for this song is already stored in the app's preferences, and
 * launches a background search. The search task fills the id, thumbnail and details lists, and its
 * onPostExecute builds the list adapter and initializes the player. The player object, the current
 * video id and a "displayed" flag live on the hosting RemixFragmentActivity, which every callback
 * reaches by casting context. Playback position and playing state are carried across re-creation
 * through the saved-instance bundle, and the player is released in onDestroyView.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnInitializedListener so the child player fragment reports back here; m_myself is the
 * listener passed to every initialize call, and list rows, the video-id list, the bitmap list and
 * the details list all share the index order of m_searchResultList.
 */
public class YouTubePlayerDialogFragment extends DialogFragment implements YouTubePlayer.OnInitializedListener{
    /* Used for detailed logging for diagnostics */
    private static boolean m_INFO = true;
    /**
     * Like m_INFO, these flags gate Log.w and Log.e calls; they are static, so they apply to every
     * instance.
     */
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;
    /**
     * Created once in onCreate and attached to each new player in onInitializationSuccess, so a
     * player built after re-creation reports to the same kind of listener.
     */
    private MyPlayerStateChangeListener m_myPlayerStateChangeListener = null;
    private View m_rootView = null;
    /**
     * Starts as whatever newInstance received, then is replaced by the activity in
     * onActivityCreated and onCreateDialog; nearly every method casts it to RemixFragmentActivity
     * or reads its Application as MusicPlayerRemix, so the host must be that activity.
     */
    private Context context = null;
    /**
     * Together with artistName this forms both the search query "artist song" and the preference
     * key "artist__song__YouTubeVideoId" that remembers the chosen video.
     */
    private String songName = null;
    private String artistName = null;
    /**
     * Position handed to cueVideo when the player did not restore itself; restored from the
     * bundle, or captured from the player in onDestroyView, and 0 means from the start.
     */
    private int m_videoTimeInMs = 0;
    private List<SearchResult> m_searchResultList = null; /* yt videos returned by search */
    private YouTubePlayerSupportFragment m_youTubePlayerFragmentt = null;    /* yt player displayed by fragment in this frag  */
    private YouTubePlayerDialogFragment m_myself = null;  /* instance of this frag so listeners can dismiss it */
    private Button m_btnYouTubeClose = null;
    private ListView m_lvYouTubeVideos = null;
    private RelativeLayout m_rlLoading = null;
    private RelativeLayout m_rlLoadFailed = null;
    /**
     * Filled in doInBackground in the same order as m_searchResultList, so a list click at
     * position p cues m_videoIds.get(p).
     */
    private List<String> m_videoIds = new ArrayList<String>();
    /**
     * One entry per search result, holding null where a thumbnail could not be fetched or decoded,
     * so indices stay aligned with the results.
     */
    private List<Bitmap> m_thumbnailBitmaps = new ArrayList<Bitmap>();
    private SimpleYouTubeAdapter m_listAdapter = null;
    /**
     * Duration details per result as returned by retrieveVideoDetails, which adds null when a
     * lookup fails; getYouTubeData reads it by the same index.
     */
    private List<Video> m_videoList = new ArrayList<Video>();
    /**
     * Starts true so that a freshly opened dialog plays the video as soon as it loads; after
     * re-creation it holds whether the player was playing, so a paused video stays cued but
     * paused.
     */
    private boolean m_youTubeVideoWasPlaying = true;
    /**
     * Kept in a field so its button handlers can cancel it and drop the reference.
     */
    private Dialog m_youtubeMissingDialog = null;

    /**
     * Not a factory despite its name: it sets fields on an already constructed fragment, and must
     * be called before the dialog is shown, because onCreateView reads the names to build the
     * search query and the preference key.
     */
    public final void newInstance(Context context, String songName, String artistName) {
        this.context = context;
        this.songName = songName;
        this.artistName = artistName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            // On re-creation newInstance is not called again, so the names, position and playing
            // state come from the keys written in onSaveInstanceState.
            if (savedInstanceState != null) {
                this.artistName = savedInstanceState.getString("artistName");
                this.songName = savedInstanceState.getString("songName");
                // Bundle.getInt returns 0 for a missing key, which cues the video from the start.
                this.m_videoTimeInMs = savedInstanceState.getInt("videoTimeInMs");
                this.m_youTubeVideoWasPlaying = savedInstanceState.getBoolean("youTubeVideoWasPlaying");
                if (m_INFO) {
                    Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreate", "m_videoTimeInMs = " + m_videoTimeInMs);
                }
            }
            // The self reference lets the anonymous listeners and the search task reach this
            // fragment; onDestroyView clears it, which stops the close button and onPostExecute
            // from acting on a torn-down view.
            m_myself = this;
            m_myPlayerStateChangeListener = new MyPlayerStateChangeListener();
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsFragment onCreate", ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            if (m_INFO) {
                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onActivityCreated", "onActivityCreated");
            }
            // After re-creation the context from newInstance is gone, so the activity now hosting
            // the fragment takes its place before any casts run.
            this.context = getActivity();
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:ERROR in YouTubePlayerDialogFragment.onActivityCreated", ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("artistName", this.artistName);
        outState.putString("songName", this.songName);
        // Defaults are the field values, which onDestroyView already filled in if the player has
        // been released.
        int videoTimeInMs = this.m_videoTimeInMs;
        boolean youTubeVideoWasPlaying = this.m_youTubeVideoWasPlaying;
        // While a player is still attached, its live position and playing state are saved instead,
        // so re-creation resumes where the video is right now.
        if (((RemixFragmentActivity)context).m_youTubePlayer != null) {
            videoTimeInMs = ((RemixFragmentActivity)context).m_youTubePlayer.getCurrentTimeMillis();
            youTubeVideoWasPlaying = ((RemixFragmentActivity)context).m_youTubePlayer.isPlaying();
        }
        outState.putInt("videoTimeInMs", videoTimeInMs);
        outState.putBoolean("youTubeVideoWasPlaying", youTubeVideoWasPlaying);
        if (m_INFO) {
            Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onSaveInstanceState", "videoTimeInMs = " + videoTimeInMs);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog ytDialog = null;
        try {
            if (m_INFO) {
                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreateDialog", "onCreateDialog");
            }
            // The activity is used for the builder so the dialog is themed and owned by the
            // current host.
            this.context = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context)
                    .setCancelable(true)
                    .setTitle("");
            /* Inflate the dialog view */
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_youtube_player, null);
            builder.setView(v);
            if (m_INFO) {
                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreateDialog", "before builder.create");
            }
            // show() both creates and displays the dialog, and that dialog is returned; if
            // anything throws, null is returned to the framework.
            ytDialog = builder.show();
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:ERROR in YouTubePlayerDialogFragment.onCreateDialog", ex.getMessage(), ex);
            }
        }

        return ytDialog;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (m_INFO) {
                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreateView", "onCreateView");
            }
            // The same layout is inflated here; this view, with its player container, list and
            // status panels, is the one all later lookups search.
            m_rootView = inflater.inflate(R.layout.dialog_youtube_player, container, false);
            ((RemixFragmentActivity)this.context).m_youTubePlayerDisplayed = true;
            // A new player fragment is made for each view, so a player from an earlier view is
            // never reused.
            m_youTubePlayerFragmentt = new YouTubePlayerSupportFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The child fragment manager ties the player fragment's lifecycle to this dialog
            // fragment rather than to the activity.
            transaction.add(R.id.fragment_youtube_player, m_youTubePlayerFragmentt)
                    .commit();
            if (m_INFO) {
                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreateView", "after transaction.add");
            }
            // Reads the remembered video for this song; for artist "A" and song "B" the key is
            // "A__B__YouTubeVideoId", and the empty default means no pick has been saved yet.
            if (m_rootView != null) {
                ((RemixFragmentActivity)this.context).m_youTubeVideoId = ((MusicPlayerRemix) ((Activity) this.context).getApplication()).m_prefs.getString(this.artistName + "__" + this.songName + "__YouTubeVideoId", "");
                if (!((RemixFragmentActivity)this.context).m_youTubeVideoId.equals("")) {
                    if (this.m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreateView", "initializing YouTubePlayer with saved video " + ((RemixFragmentActivity)this.context).m_youTubeVideoId);
                    }
                    // With a saved id the player starts now, without waiting for the search;
                    // onInitializationSuccess then cues the activity's current id.
                    m_youTubePlayerFragmentt.initialize(DevKeys.getYouTubePlayerDevKey(this.context), m_myself);
                } else {
                    if (this.m_INFO) {
                        Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreateView", "NOT initializing YouTubePlayer - no saved video");
                    }
                }
                /* Look for this artist and song on YouTube and load the first video in the YouTube player  */
                YouTubeSearchTask task = new YouTubeSearchTask(this.context, this.artistName + " " + this.songName);
                // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
                // executor, so the thread pool is asked for explicitly; the passed string is
                // ignored because the task uses the query given to its constructor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.artistName + " " + this.songName);
                } else {
                    task.execute(this.artistName + " " + this.songName);
                }
            }
            // The close button goes through m_myself, so after onDestroyView has cleared it a
            // click does nothing.
            m_btnYouTubeClose = (Button)m_rootView.findViewById(R.id.btnYouTubeClose);
            if (m_btnYouTubeClose != null) {
                m_btnYouTubeClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (m_myself != null) {
                                m_myself.dismiss();
                            }
                        } catch (Exception ex) {
                            if (m_ERROR) {
                                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment m_btnYouTubeClose onClick", ex.getMessage(), ex);
                            }
                        }
                    }
                });
            }
            m_lvYouTubeVideos = (ListView)m_rootView.findViewById(R.id.lvYouTubeVideos);
            if (m_lvYouTubeVideos != null) {
                // The list background is derived from the app's background colour by
                // MusicPlayerRemix.calculateMenuBackgroundColor.
                int menuBackgroundColor = ((MusicPlayerRemix)((Activity)this.context).getApplication()).calculateMenuBackgroundColor(((MusicPlayerRemix)((Activity)this.context).getApplication()).getBackgroundColor());
                m_lvYouTubeVideos.setBackgroundColor(menuBackgroundColor);
                // A row click makes that result the activity's current video and cues it; cueVideo
                // does not start playback, onLoading then saves it as this song's preferred video
                // and onLoaded plays it when m_youTubeVideoWasPlaying is true.
                m_lvYouTubeVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            ((RemixFragmentActivity) context).m_youTubeVideoId = m_videoIds.get(position);
                            if (m_INFO) {
                                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment m_lvYouTubeVideos onItemClick", "position = " + position + ", new m_youTubeVideoId = " + ((RemixFragmentActivity) context).m_youTubeVideoId);
                            }
                            if (((RemixFragmentActivity) context).m_youTubePlayer != null) {
                                ((RemixFragmentActivity) context).m_youTubePlayer.cueVideo(((RemixFragmentActivity) context).m_youTubeVideoId);
                            }
                            // The adapter is asked to redraw its rows after the current video
                            // changes.
                            if (m_listAdapter != null) {
                                m_listAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            if (m_ERROR) {
                                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment m_lvYouTubeVideos onItemClick", ex.getMessage(), ex);
                            }
                        }
                    }
                });
            }
            // The loading panel and the failure panel are switched by
            // YouTubeSearchTask.onPostExecute once the search finishes.
            m_rlLoading = (RelativeLayout)m_rootView.findViewById(R.id.rlLoading);
            m_rlLoadFailed = (RelativeLayout)m_rootView.findViewById(R.id.rlLoadFailed);
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onCreateView", ex.getMessage(), ex);
            }
        }
        return m_rootView;
    }

    @Override
    public void onDestroyView () {
        try {
            if (m_INFO) {
                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment MyPlayerStateChangeListener onDestroyView", "onDestroyView");
            }
            // With m_myself null, onPostExecute skips initializing the player and the close button
            // does nothing.
            m_myself = null;
            ((RemixFragmentActivity)this.context).m_youTubePlayerDisplayed = false;
            // Position and playing state are read before release because the player cannot be
            // queried afterwards; onSaveInstanceState falls back to these fields once the
            // activity's player is null.
            try {
                if (((RemixFragmentActivity) this.context).m_youTubePlayer != null) {
                    m_videoTimeInMs = ((RemixFragmentActivity) this.context).m_youTubePlayer.getCurrentTimeMillis();
                    m_youTubeVideoWasPlaying = ((RemixFragmentActivity) this.context).m_youTubePlayer.isPlaying();
                    ((RemixFragmentActivity) this.context).m_youTubePlayer.release();
                    ((RemixFragmentActivity) this.context).m_youTubePlayer = null;
                }
            } catch (IllegalStateException ex) {
                // An IllegalStateException while releasing is only logged as a warning and any
                // other exception as an error; either way teardown goes on.
                if (m_WARNING) {
                    Log.w("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onDestroyView (IllegalStateException releasing youtube player)", ex.getMessage());
                }
            } catch (Exception ex) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onDestroyView (Exception releasing youtube player)", ex.getMessage(), ex);
                }
            }
            // For a retained instance, the dismiss listener is removed before super.onDestroyView,
            // which dismisses the dialog, so that dismissal does not reach this fragment's
            // onDismiss and remove it.
            if ((getDialog() != null) && getRetainInstance()) {
                getDialog().setOnDismissListener(null);
            }
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onDestroyView", ex.getMessage(), ex);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        try {
            if (m_INFO) {
                Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onInitializationSuccess", "m_youTubeVideoId = " + ((RemixFragmentActivity)this.context).m_youTubeVideoId + ", m_videoTimeInMs = " + m_videoTimeInMs + ", wasRestored = " + wasRestored);
            }

            ((RemixFragmentActivity)this.context).m_youTubePlayer = player;
            ((RemixFragmentActivity)this.context).m_youTubePlayer.setFullscreenControlFlags(2);
            ((RemixFragmentActivity)this.context).m_youTubePlayer.setPlayerStateChangeListener(m_myPlayerStateChangeListener);
            ((RemixFragmentActivity)this.context).m_youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean isFullScreen) {
                }
            });
            try {
                // In landscape the player is switched to fullscreen right after it initializes; a
                // failure here is logged and does not stop the cue below.
                boolean deviceInLandscape = ((RemixFragmentActivity)this.context).m_utilities.isDeviceInLandscape();
                if ((deviceInLandscape == true) && (((RemixFragmentActivity)this.context).m_youTubePlayer != null)) {
                    ((RemixFragmentActivity)this.context).m_youTubePlayer.setFullscreen(true);
                }
            } catch (Exception ex) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:ERROR in YouTubePlayerDialogFragment onInitializationSuccess", "Error while changing YouTube player to fullscreen- " + ex.getMessage(), ex);
                }
            }

            // When wasRestored is true the player has brought back its own video and position, so
            // cueing again is skipped; otherwise the activity's current id is cued at
            // m_videoTimeInMs, for example 0 on a first open or the position saved before
            // rotation.
            if (wasRestored == false) {
                player.cueVideo(((RemixFragmentActivity)this.context).m_youTubeVideoId, m_videoTimeInMs);
            }
        } catch (Exception ex) {
            // Any failure while setting up the player closes the dialog and shows a short error
            // toast.
            this.dismiss();
            Toast.makeText(this.context, R.string.err_youtube, Toast.LENGTH_SHORT).show();
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onInitializationSuccess", ex.getMessage(), ex);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        try {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onInitializationFailure", "onInitializationFailure");
            }
            this.dismiss();
            if (error.isUserRecoverableError()) {
                /* Offer to fix the YouTube app, or turn off the inline YouTube player and search YouTube instead */
                AlertDialog.Builder youtubeMissingDialogBuilder = new AlertDialog.Builder(this.context);
                youtubeMissingDialogBuilder.setTitle(getResources().getString(R.string.youtube_missing_dialog_title));
                youtubeMissingDialogBuilder.setMessage(R.string.youtube_missing_dialog_message);
                // "No" turns off the inlineYoutubeEnabled preference, requests a backup of the
                // changed settings, tells the user with a long toast and hands the "artist song"
                // query to Google.searchYoutubeVideo.
                youtubeMissingDialogBuilder.setNegativeButton(R.string.youtube_missing_dialog_no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            SharedPreferences.Editor editor = ((MusicPlayerRemix) ((Activity) context).getApplication()).m_prefs.edit();
                            editor.putBoolean("inlineYoutubeEnabled", false);
                            editor.apply();
                            Utilities.requestBackup(context);
                            Toast.makeText(context, R.string.toast_youtube_without_player, Toast.LENGTH_LONG).show();
                            Google google = new Google(context);
                            google.searchYoutubeVideo(artistName + " " + songName);
                        } catch (Exception ex) {
                            if (m_ERROR) {
                                Log.e("com.velbelor.musicplayerremix:ERROR in YouTubePlayerDialogFragment m_youtubeMissingDialog No click", ex.getMessage(), ex);
                            }
                        }
                        // The stored dialog is cancelled and dropped after the "No" handling,
                        // whether or not that handling threw.
                        m_youtubeMissingDialog.cancel();
                        m_youtubeMissingDialog = null;
                    }
                });

                youtubeMissingDialogBuilder.setPositiveButton(R.string.youtube_missing_dialog_yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // "Yes" shows the recovery dialog supplied by the initialization
                            // result, with request code 1; the prompt is only cancelled here if
                            // showing that dialog throws.
                            error.getErrorDialog((Activity) context, 1).show();
                        } catch (Exception ex) {
                            if (m_ERROR) {
                                Log.e("com.velbelor.musicplayerremix:ERROR in YouTubePlayerDialogFragment m_youtubeMissingDialog Yes click", ex.getMessage(), ex);
                            }
                            m_youtubeMissingDialog.cancel();
                            m_youtubeMissingDialog = null;
                        }
                    }
                })
                        .setCancelable(true);
                // show() returns the displayed dialog, which is kept so the button handlers can
                // cancel it.
                m_youtubeMissingDialog = youtubeMissingDialogBuilder.show();
            } else {
                Toast.makeText(this.context, R.string.err_youtube, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment onInitializationFailure", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Runs the search and all thumbnail and detail downloads off the UI thread, writes the results
     * into the outer fragment's lists, and returns true only when at least one video came back.
     */
    private class YouTubeSearchTask extends AsyncTask<String, Void, Boolean> {
        private Context context = null;
        private String queryStr = null;

        /**
         * The context is used to read preferences and set the activity's current id from the
         * background, and the query is the one used for the search.
         */
        public YouTubeSearchTask(Context context, String queryStr) {
            this.context = context;
            this.queryStr = queryStr;
        }

        @Override
        protected Boolean doInBackground(String... thisString) {
            boolean successfullyLoaded = false;
            try {
                URL url = null;
                URLConnection connection = null;

                // The outer lists are written here on the worker thread and read by onPostExecute
                // on the UI thread after this method returns.
                m_searchResultList = retrieveYouTubeVideoList(queryStr);
                /* Clear results from any earlier search */
                m_thumbnailBitmaps.clear();
                m_videoIds.clear();
                if ((m_searchResultList != null) && (m_searchResultList.size() > 0)) {
                    /* Search was successful so we can try playing the first video that came back after the page loads  */
                    String youTubeVideoId = ((MusicPlayerRemix)((Activity)this.context).getApplication()).m_prefs.getString(artistName + "__" + songName + "__YouTubeVideoId", "");
                    Bitmap bm = null;
                    InputStream inputStream = null;
                    // Each result adds one id, one bitmap slot and one details entry in the same
                    // pass, so the lists stay index-aligned even when a download fails.
                    for (int i=0; i<m_searchResultList.size(); i++) {
                        m_videoIds.add(m_searchResultList.get(i).getId().getVideoId());

                        bm = null;
                        inputStream = null;
                        String imgUrl = m_searchResultList.get(i).getSnippet().getThumbnails().getDefault().getUrl();
                        try {
                            url = new URL(imgUrl);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        try {
                            connection = url.openConnection();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (connection != null) {
                            // Each thumbnail connection waits at most 5 s to connect and 10 s per
                            // read before the attempt fails.
                            connection.setConnectTimeout(5000);
                            connection.setReadTimeout(10000);
                            try {
                                inputStream = connection.getInputStream();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                bm = BitmapFactory.decodeStream(inputStream);
                            } catch (OutOfMemoryError e) {
                                System.gc();
                                Runtime.getRuntime().gc();
                                if (bm != null) {
                                    if (!bm.isRecycled()) {
                                        bm.recycle();
                                    }
                                    bm = null;
                                }
                                if (m_WARNING) {
                                    Log.w("com.velbelor.musicplayerremix:WARNING in YouTubePlayerDialogFragment.getYouTubeData", e.getMessage());
                                }
                            } finally {
                                // The stream is closed in finally so it is released whether
                                // decoding worked, returned null or ran out of memory.
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A null bitmap is still added so the row at this index is built without a
                        // thumbnail.
                        m_thumbnailBitmaps.add(bm);
                        // One extra API request per result fetches its duration; with the search
                        // capped at 10 results that is at most 10 requests.
                        m_videoList.add(retrieveVideoDetails(m_searchResultList.get(i).getId().getVideoId()));
                    }
                    // Without a saved pick the first result becomes the activity's current video,
                    // so the player initialized in onPostExecute cues it; a saved pick is left as
                    // it is.
                    if (youTubeVideoId.equals("")) {
                        ((RemixFragmentActivity)this.context).m_youTubeVideoId = m_searchResultList.get(0).getId().getVideoId();
                    }

                    // A null or empty result list leaves this false, which makes onPostExecute
                    // show the failure panel.
                    successfullyLoaded = true;
                }
            } catch (Exception ex) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment YouTubeSearchTask doInBackground",  ex.getMessage(), ex);
                }
            }

            return successfullyLoaded;
        }

        @Override
        protected void onPostExecute(Boolean successfullyLoaded) {
            try {
                // The loading panel is hidden on every outcome, success or failure.
                if (m_rlLoading != null) {
                    m_rlLoading.setVisibility(View.GONE);
                }
                if (successfullyLoaded == true) {
                    /* Display the list of YouTube vids in the ListView */
                    if (m_lvYouTubeVideos != null) {
                        /* Display items */
                        List<Map<String, ?>> youTubeData = getYouTubeData(m_searchResultList, m_videoList);
                        // The keys name the map entries built by getYouTubeData, and each is bound
                        // to the view id at the same position in the second array.
                        m_listAdapter = new SimpleYouTubeAdapter(context, youTubeData, R.layout.simplelistitem_youtube_item,
                                // Fields m_listAdapter should get data from
                                new String[]{"imgYouTubeItem", "txtYouTubeItem", "txtYouTubeChannel", "txtYouTubeVideoDuration"},
                                // View fields for data to go into of ListView item
                                new int[]{R.id.imgYouTubeItem, R.id.txtYouTubeItem, R.id.txtYouTubeChannel, R.id.txtYouTubeVideoDuration});
                        m_lvYouTubeVideos.setAdapter(m_listAdapter);
                        /* Give the player a third of the screen height */
                        int screenHeight = ((RemixFragmentActivity)this.context).m_utilities.getScreenHeight();
                        FrameLayout fragmentYouTubePlayer = (FrameLayout)m_rootView.findViewById(R.id.fragment_youtube_player);
                        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)fragmentYouTubePlayer.getLayoutParams();
                        // Example: a screen height of 1920 gives a player container of (int)(1920
                        // * 0.33) = 633 pixels.
                        rllp.height = (int)(screenHeight * 0.33);
                        fragmentYouTubePlayer.setLayoutParams(rllp);
                    }
                    // Initializing the player runs even when the saved id already started it in
                    // onCreateView, unless the dialog's view has been destroyed.
                    if (m_myself != null) {
                        m_youTubePlayerFragmentt.initialize(DevKeys.getYouTubePlayerDevKey(this.context), m_myself);
                    }
                } else {
                    // An unsuccessful search shows the failure panel in place of the list.
                    if (m_rlLoadFailed != null) {
                        m_rlLoadFailed.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                // Any exception while building the list also shows the failure panel, followed by
                // a short toast.
                if (m_rlLoadFailed != null) {
                    m_rlLoadFailed.setVisibility(View.VISIBLE);
                }
                Toast.makeText(this.context, 2131165959, Toast.LENGTH_SHORT).show();
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment YouTubeSearchTask onPostExecute", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Establishes a connection with YouTube and returns a list of videos based on the specified query
     *
     * @param queryTerm The query to use for the videos that will be returned.
     * @return a List of YouTube videos that match the query. Null if no YouTube videos could be retrieved.
     */
    private List<SearchResult> retrieveYouTubeVideoList(String queryTerm) {
        // Builds a YouTube Data API client with an initializer that leaves requests unchanged, and
        // a root URL given by OnlineHost.url applied to the library's default root.
        List<SearchResult> searchResultsList = null;
        try {
            YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setApplicationName(context.getPackageName()).setRootUrl(OnlineHost.url(YouTube.DEFAULT_ROOT_URL)).build();

            // Define the API request for retrieving search results.
            YouTube.Search.List search = youtube.search().list("id,snippet");

            // Set your developer key from Google Developer Console here
            search.setKey(DevKeys.getYouTubeDataDevKey(context));
            // The query is "artist song" as built in onCreateView.
            search.setQ(queryTerm);
            // Restrict the search results to only include videos.
            search.setType("video");

            // To increase efficiency, only retrieve the fields that the app uses.
            search.setFields("items(id/kind,id/videoId,snippet/title,snippet/channelTitle,snippet/thumbnails/default/url)");
            // At most 10 results are requested, which bounds the thumbnail downloads and detail
            // requests in doInBackground.
            search.setMaxResults(10l);

            // Call the API.
            SearchListResponse searchResponse = search.execute();
            // Any exception, network or API, is logged and leaves the result null, which
            // doInBackground treats like an empty list.
            searchResultsList = searchResponse.getItems();
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment retrieveYouTubeVideoList", ex.getMessage(), ex);
            }
        }
        return searchResultsList;
    }

    /**
     * Establishes a connection with YouTube and retrieves content details about the video with the passed in video id
     *
     * @return a Video that contains content details about the video. Null if no content could be retrieved.
     */
    private Video retrieveVideoDetails(String videoId) {
        // A separate client is built for each call, and each call fetches the content details of a
        // single video id.
        Video video = null;
        try {
            YouTube youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setApplicationName(context.getPackageName()).setRootUrl(OnlineHost.url(YouTube.DEFAULT_ROOT_URL)).build();
            // Define the API request for retrieving video details.
            YouTube.Videos.List videoSearch = youtube.videos().list("contentDetails");
            // Set your developer key from Google Developer Console here
            videoSearch.setKey(DevKeys.getYouTubeDataDevKey(context));
            // Only one id is sent, so at most one item comes back, and the field mask keeps only
            // its duration.
            videoSearch.setId(videoId);
            // To increase efficiency, only retrieve the fields that the app uses.
            videoSearch.setFields("items(contentDetails/duration)");
            videoSearch.setMaxResults(1l);

            VideoListResponse videoResponse = videoSearch.execute();
            List<Video> videos = videoResponse.getItems();
            // A missing or empty item list, or any exception, gives null, which getYouTubeData
            // turns into a "--:--" duration for that row.
            if ((videos != null) && (videos.size() > 0)) {
                video = videos.get(0);
            }
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment retrieveVideoDetails", ex.getMessage(), ex);
            }
        }
        return video;
    }

    /**
     * Prepares a YouTube data list for use in a simple adapter. Creates a data item containing the
     * video title (item), video channel name (channel), duration(length) and thumbnail bitmap
     *
     * @return A YouTube data list with a data item containing YouTube video title, channel, duration(length)
     * and thumbnail bitmap for use in a simple adapter.
     */
    public List<Map<String, ?>> getYouTubeData(List<SearchResult> searchResultList, List<Video> vidList) {
        // Builds one map per search result, reading the bitmap, details and id at the same index
        // i; the keys match the adapter's from-array and "videoId" is stored as well.
        List<Map<String, ?>> youTubeData = new ArrayList<Map<String, ?>>();
        String videoDurationUnformatted = null;
        int minPos = 2;
        int secStartPos = minPos;
        int secEndPos = minPos;
        String strMinutes = null;
        String strSeconds = null;
        long videoDurationHoursPortion = 0;
        long videoDurationMinsPortion = 0;
        long videoDurationSecsPortion = 0;
        long videoDurationInSecs = 0;
        String videoDurationFormatted = null;
        Map<String, Object> item = null;
        try {
            for (int i = 0; i < searchResultList.size(); i++) {
                item = new HashMap<String, Object>();
                // When no thumbnail was fetched the image key is left out of the map rather than
                // set to null.
                if ((this.m_thumbnailBitmaps.get(i) != null)) {
                    item.put("imgYouTubeItem", this.m_thumbnailBitmaps.get(i));
                }
                item.put("txtYouTubeItem", searchResultList.get(i).getSnippet().getTitle());
                item.put("txtYouTubeChannel", searchResultList.get(i).getSnippet().getChannelTitle());
                /* Video durations look like PT1H1M11S (1 hour 1 min 11 secs), PT20M5S (20 mins 5 secs), PT20S (20 secs) or PT1M (1 min) */
                try {
                    // A null details entry throws here and is caught by the inner catch, so that
                    // row shows "--:--" and the loop continues.
                    videoDurationUnformatted = vidList.get(i).getContentDetails().getDuration();
                    // An hours part is counted and taken off first, so "PT1H1M11S" goes on as "PT1M11S".
                    videoDurationHoursPortion = 0;
                    // For "PT1H1M11S" the H is at index 3, so the hours part is asked for from
                    // start 2 with length 1, and the rest becomes "PT" plus "1M11S".
                    int hourPos = videoDurationUnformatted.indexOf("H");
                    if (hourPos > 0) {
                        videoDurationHoursPortion = Long.valueOf(Utilities.mid(videoDurationUnformatted, 2, hourPos - 2));
                        videoDurationUnformatted = "PT" + videoDurationUnformatted.substring(hourPos + 1);
                    }
                    minPos = 2;
                    // Minutes begin at index 2 and seconds right after the M; for "PT1M11S" the M
                    // is at index 3, so secStartPos is 4.
                    secStartPos = videoDurationUnformatted.indexOf("M") + 1;
                    // For "PT20S" there is no M, so indexOf gives -1 and secStartPos 0; seconds
                    // then start at index 2 and minutes are skipped.
                    if (secStartPos <= 0) {
                        /* No minutes portion */
                        secStartPos = 2;
                        minPos = -1;
                    }
                    // For "PT1M11S" the S is at index 6, so secEndPos is 5; for "PT1M" there is no
                    // S and secEndPos becomes -2.
                    secEndPos = videoDurationUnformatted.indexOf("S")-1;
                    strMinutes = "0";
                    if (minPos >= 0) {
                        // For "PT1M11S" this asks for start 2 and length 4 - 2 - 1 = 1, covering
                        // the "1" between "PT" and "M".
                        strMinutes = Utilities.mid(videoDurationUnformatted, minPos, (secStartPos-minPos-1));
                    }
                    // For "PT1M11S" this asks for start 4 and length 5 - 4 + 1 = 2, covering "11";
                    // for "PT1M" the requested length is negative.
                    strSeconds = Utilities.mid(videoDurationUnformatted, secStartPos, secEndPos-secStartPos+1);
                    // A null or empty seconds part, as when there is no S, counts as 0 seconds.
                    if ((strSeconds == null) || (strSeconds.equals(""))) {
                        strSeconds = "0";
                    }
                    videoDurationMinsPortion = 0;
                    // A part that does not parse as a number is counted as 0 instead of dropping
                    // the whole duration.
                    try {
                        videoDurationMinsPortion = Long.valueOf(strMinutes);
                    } catch (Exception ex) {

                    }
                    videoDurationSecsPortion = 0;
                    try {
                        videoDurationSecsPortion = Long.valueOf(strSeconds);
                    } catch (Exception ex) {

                    }
                    // Example: "PT1H1M11S" gives 1 * 3600 + 1 * 60 + 11 = 3671 seconds, and
                    // "PT20S" gives 20.
                    videoDurationInSecs = (videoDurationHoursPortion * 3600l) + (videoDurationMinsPortion * 60l) + videoDurationSecsPortion;
                    // The total in seconds is handed to MusicUtils.makeTimeString for the text
                    // shown in the row.
                    videoDurationFormatted = MusicUtils.makeTimeString(this.context, videoDurationInSecs);
                    item.put("txtYouTubeVideoDuration", videoDurationFormatted);
                } catch (Exception ex) {
                    item.put("txtYouTubeVideoDuration", "--:--");
                    if (m_ERROR) {
                        Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment getYouTubeData (setting duration)", ex.getMessage(), ex);
                    }
                }
                // The id comes from the m_searchResultList field rather than the searchResultList
                // parameter; onPostExecute passes that same field, so the two match.
                item.put("videoId", m_searchResultList.get(i).getId().getVideoId());
                youTubeData.add(item);
            }
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment", ex.getMessage(), ex);
            }
        }

        return youTubeData;
    }

    /**
     * Attached to each player in onInitializationSuccess; it saves the chosen video, starts
     * playback when wanted and turns player errors into toasts.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        @Override
        public void onLoading() {
            if (m_INFO) Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment MyPlayerStateChangeListener onLoading", "onLoading");
            // Save the video as the preferred YouTube video for this song so we can load it first thing next time
            SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix)((Activity)context).getApplication()).m_prefs.edit();
            prefsEditor.putString(artistName + "__" + songName + "__YouTubeVideoId", ((RemixFragmentActivity) context).m_youTubeVideoId);
            prefsEditor.apply();
            // The preference change is followed by a backup request, as in the "No" button
            // handler.
            Utilities.requestBackup(context);
        }

        @Override
        public void onLoaded(String videoId) {
            if (((RemixFragmentActivity)context).m_youTubePlayer != null) {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment MyPlayerStateChangeListener onLoaded", "about to play videoId = " + videoId);
                if (m_youTubeVideoWasPlaying == true) {
                    ((RemixFragmentActivity) context).m_youTubePlayer.play();
                }
            } else {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment MyPlayerStateChangeListener onLoaded", "NOT playing videoId = " + videoId + " since ((RemixFragmentActivity) context).m_youTubePlayer is NULL");
            }
        }

        /**
         * Ad start, video start and video end need no action here.
         */
        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            try {
                /* Provide the user with details about the problem */
                if (errorReason == YouTubePlayer.ErrorReason.AUTOPLAY_DISABLED) {
                    Toast.makeText(context, R.string.youtubeError_autoplay_disabled, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.BLOCKED_FOR_APP) {
                    Toast.makeText(context, R.string.youtubeError_blocked_for_app, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.EMBEDDING_DISABLED) {
                    Toast.makeText(context, R.string.youtubeError_embedding_disabled, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.EMPTY_PLAYLIST) {
                    Toast.makeText(context, R.string.youtubeError_empty_playlist, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.INTERNAL_ERROR) {
                    Toast.makeText(context, R.string.youtubeError_internal_error, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.NETWORK_ERROR) {
                    Toast.makeText(context, R.string.youtubeError_network_error, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.NOT_PLAYABLE) {
                    Toast.makeText(context, R.string.youtubeError_not_playable, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.PLAYER_VIEW_TOO_SMALL) {
                    Toast.makeText(context, R.string.youtubeError_player_view_too_small, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY) {
                    Toast.makeText(context, R.string.youtubeError_unauthorized_overlay, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                    Toast.makeText(context, R.string.youtubeError_unexpected_service_disconnection, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.UNKNOWN) {
                    Toast.makeText(context, R.string.youtubeError_unknown, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.USER_DECLINED_HIGH_BANDWIDTH) {
                    Toast.makeText(context, R.string.youtubeError_user_declined_high_bandwidth, Toast.LENGTH_SHORT).show();
                } else if (errorReason == YouTubePlayer.ErrorReason.USER_DECLINED_RESTRICTED_CONTENT) {
                    Toast.makeText(context, R.string.youtubeError_user_declined_restricted_content, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.youtubeError_unspecified, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                if (m_ERROR) {
                    Log.e("com.velbelor.musicplayerremix:YouTubePlayerDialogFragment MyPlayerStateChangeListener onError", ex.getMessage(), ex);
                }
            }
        }
    }
}
