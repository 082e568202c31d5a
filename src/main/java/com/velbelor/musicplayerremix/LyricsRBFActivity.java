/*
 * Shows the lyrics of one song, passed in the launching intent, and records karaoke takes while
 * that song plays. onResume looks for lyrics in saved state, then in a text file beside the song,
 * then in the song's tags through GetLyricsAsyncTask. If all of these are empty it downloads them
 * with downloadLyrics. displayLyrics takes the download result; on failure it retries with tweaked
 * names, and on success it caches the lyrics and shows them. The karaoke buttons queue start and
 * stop AudioRecordAsyncTasks on one executor, which share the recorder held by the application
 * object. Pinching resizes the lyrics text, and shaking while recording runs the humpty animation.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.text.WordUtils;

public class LyricsRBFActivity extends RemixBrowsingFragmentActivity {

    /**
     * Logging switches; every log call in this class checks one of these first.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    /**
     * Song identity read from the intent in onCreate. songName and artistName are overwritten by
     * download retries and custom searches, while originalSongName and originalArtistName keep the
     * intent values.
     */
    private long songId;
    private String songName;
    private String artistName;
    private long albumId;
    private long artistId;
    private String albumName;

    /**
     * Shown while a download runs and reused across automatic retries; null means no dialog is up,
     * so every dismissal also nulls it and the next downloadLyrics builds a fresh one.
     */
    private ProgressDialog m_progressDialog;
    /**
     * HTTP task of the latest download, cancelled when the user cancels the progress dialog.
     */
    private LyricsHTTPTask m_lyricsTask;
    private GetLyricsAsyncTask m_getLyricsTask;
    /**
     * Plain retries allowed once the name tweaks are spent; the count resets only when
     * downloadLyrics is called with originalAttempt true.
     */
    private final int MAX_LYRICS_ATTEMPTS = 2;
    /**
     * Set when the progress dialog is cancelled before a result arrived; displayLyrics then
     * ignores results until the next downloadLyrics clears it.
     */
    private boolean m_lyricsDownloadAborted = false;
    /**
     * Each name tweak in displayLyrics is tried once; these flags are reset together before a
     * user- or tag-triggered download.
     */
    private boolean m_periodReplacementAttempted = false;
    private boolean m_remixRemovalAttempted = false;
    private boolean m_capitalizeSongAttempted = false;
    /**
     * 1 stores downloaded lyrics in the song's tag, 2 writes them to a text file beside the song,
     * and any other value caches nothing; reread on every onResume.
     */
    private int m_lyricCacheSetting;
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    /**
     * Handler and runnable that start a recording; stopRecording removes a pending runnable so a
     * quick stop cancels a start that has not run yet.
     */
    private Handler m_handler;
    private Runnable m_recordRunnable;
    /**
     * Drives the humpty animation on the main thread.
     */
    private Handler m_humptyHandler;
    private Runnable m_humptyRunnable;
    private RelativeLayout m_rlKaraokeOff;
    private RelativeLayout m_rlKaraokeOn;
    private RelativeLayout m_rlRefreshLyrics;
    private RelativeLayout m_rlKaraokeList;
    private ScaleGestureDetector m_scaleGestureDetector;
    /**
     * Target wav file of the current take, set by startRecording and read by AudioRecordAsyncTask
     * when it starts the recorder.
     */
    private String m_recordFilePath = null;
    /**
     * Result of creating the karaokes folder in onCreate; startRecording refuses to record when
     * false.
     */
    private boolean m_karaokesDirExists = false;
    /**
     * Latest start or stop task; the start runnable compares it before and after startRecording to
     * see whether a task was created.
     */
    private AudioRecordAsyncTask m_audioRecordTask;
    // start and stop tasks run one after another, so a stop waits for a start that is still preparing
    private static final Executor m_recordExecutor = Executors.newSingleThreadExecutor();
    /**
     * Plain retries used since the last original attempt, compared with MAX_LYRICS_ATTEMPTS.
     */
    private int m_lyricsRetryAttempts = 0;
    /**
     * Top padding of the humpty image in pixels; grows by 50 per frame and is reset to 0 on each
     * shake.
     */
    private int m_humptyPadding = 0;
    /**
     * True when the tag read came from the refresh button, so GetLyricsAsyncTask.onPostExecute
     * asks the user instead of acting on its own.
     */
    private boolean m_bRefreshingLyrics = false;

    private String originalSongName;
    private String originalArtistName;

    public TextView m_tvLyrics;
    /**
     * Lyrics currently shown; saved under "retrievedLyrics" across recreation, and when null
     * onResume loads them again.
     */
    private String m_lyrics;
    private ImageView m_imgHumpty;
    private LinearLayout m_llKaraokeOff;
    /**
     * Start empty and are filled with the original names in onCreate.
     */
    public String m_searchArtistName = "";
    public String m_searchSongName = "";
    /**
     * Last karaoke list dialog shown by showKaraokeListDialog.
     */
    public KaraokeListDialogFragment m_karaokeListDialog;

    /**
     * Reads the song from the intent, prepares the karaokes folder, restores saved lyrics and then
     * builds the screen. The songName, artistName and albumName extras must be present because
     * trim is called on them directly. Every failure is logged rather than rethrown.
     */
    @Override
	protected  void onCreate(Bundle savedInstanceState){
        try {
            super.onCreate(savedInstanceState);
            int contentLayoutId = R.layout.activity_lyrics_rbf;
            songId = getIntent().getLongExtra("songId", -1);
            songName = getIntent().getStringExtra("songName").trim();
            artistName = getIntent().getStringExtra("artistName").trim();
            albumId = getIntent().getLongExtra("albumId", -1);
            artistId = getIntent().getLongExtra("artistId", -1);
            albumName = getIntent().getStringExtra("albumName").trim();

            // Kept before any retry changes songName or artistName; titles, file paths and karaoke
            // names all use these copies.
            originalSongName = songName;
            originalArtistName = artistName;

            // Both search fields start as empty strings, so the first creation fills them with the
            // intent names.
            if (m_searchArtistName == null || m_searchArtistName == "") {
                m_searchArtistName = originalArtistName;
            }
            if (m_searchSongName == null || m_searchSongName == "") {
                m_searchSongName = originalSongName;
            }

            // mkdir creates only the last folder, so the app storage path must already exist; a
            // failure only disables recording and leaves the lyrics working.
            File karaokesDir = new File(m_appStoragePath + "karaokes");
            m_karaokesDirExists = true;
            try {
                if (karaokesDir == null || karaokesDir.exists() == false || karaokesDir.isDirectory() == false) {
                    m_karaokesDirExists = karaokesDir.mkdir();
                }
            } catch (Exception e) {
                m_karaokesDirExists = false;
                if (m_ERROR)
                    Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity.onCreate", "Error while creating karaokes directory - " + e.getMessage(), e);
            }

            if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate", "m_recordFilePath = " + m_recordFilePath);

            // Restored lyrics make onResume skip the file, tag and web lookups.
            if (savedInstanceState != null) {
                m_lyrics = savedInstanceState.getString("retrievedLyrics");
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate", "m_lyrics are being restored");
            } else {
                if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate", "m_lyrics NOT defined yet");
            }

            // Fed from dispatchTouchEvent and onTouchEvent so pinches resize the lyrics.
            m_scaleGestureDetector = new ScaleGestureDetector(this, new simpleOnScaleGestureListener());

            // The override below reads originalSongName and originalArtistName, so it runs only
            // after they are set above.
            completeActivityCreation(savedInstanceState, contentLayoutId, R.style.Theme_BlackBackground, 2131427349);

        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity onCreate", e.getMessage(), e);
        }
	}

    /**
     * Nothing to refresh on this screen.
     */
    @Override
    public void updateList() {
    }

    /**
     * After the superclass call, looks up the views and wires their touch and click listeners,
     * prepares the humpty animation and the shake listener, and applies the stored text size.
     */
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

        TextView tvTitle = (TextView) findViewById(R.id.songTitle);
        tvTitle.setText(originalSongName);

        TextView tvSubtitle = (TextView) findViewById(R.id.songSubtitle);
        tvSubtitle.setText(originalArtistName);

        m_rlKaraokeOff = (RelativeLayout) findViewById(R.id.rl_karaokeoff);
        m_rlKaraokeOff.setOnTouchListener(KaraokeOffTouchListener);
        m_rlKaraokeOff.setOnClickListener(KaraokeOffClickListener);

        m_rlKaraokeOn = (RelativeLayout) findViewById(R.id.rl_karaokeon);
        m_rlKaraokeOn.setOnTouchListener(KaraokeOnTouchListener);
        m_rlKaraokeOn.setOnClickListener(KaraokeOnClickListener);

        m_llKaraokeOff = (LinearLayout) findViewById(R.id.ll_karaokeoff);

        m_rlRefreshLyrics = (RelativeLayout) findViewById(R.id.rl_refreshlyrics);
        m_rlRefreshLyrics.setOnTouchListener(RefreshLyricsTouchListener);
        m_rlRefreshLyrics.setOnClickListener(RefreshLyricsClickListener);

        m_rlKaraokeList = (RelativeLayout) findViewById(R.id.rl_karaokelist);
        m_rlKaraokeList.setOnTouchListener(KaraokeListTouchListener);
        m_rlKaraokeList.setOnClickListener(KaraokeListClickListener);

        m_tvLyrics = (TextView) findViewById(R.id.lyricstext);
        // Same preference key that the pinch handler writes; 17 is used until the user has pinched
        // once.
        m_tvLyrics.setTextSize(((MusicPlayerRemix)getApplication()).m_prefs.getFloat("lyricsTextSize", 17F));

		m_humptyHandler = new Handler();
		// slides the humpty image down the screen while a recording is running
		m_humptyRunnable = new Runnable() {

			@Override
			public void run() {
                try {
                    // Each frame shows the current padding and then raises it by 50. With a 1920
                    // px screen, the frames show paddings 0, 50 ... 1900; the next value, 1950, is
                    // not below 1920, so the image is hidden after 39 frames 10 ms apart. Ending
                    // the recording hides it at once.
                    m_imgHumpty.setPadding(0, m_humptyPadding, 0, 0);
                    m_humptyPadding += 50;
                    if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
                        if (m_humptyPadding < m_utilities.getScreenHeight()) {
                            m_humptyHandler.postDelayed(m_humptyRunnable, 10);
                        } else {
                            if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " m_humptyRunnable", "HUMPTY GONE - animation done");
                            m_imgHumpty.setVisibility(View.GONE);
                        }
                    } else {
                        if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " m_humptyRunnable", "HUMPTY GONE - not recording");
                        m_imgHumpty.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure hides the image so it is not left half-way down the screen.
                    m_imgHumpty.setVisibility(View.GONE);
                }
			}
			
		};
		
	    // The listener is registered in onResume and unregistered in onPause, so shakes arrive
	    // only while this screen is in the foreground.
	    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    mSensorListener = new ShakeEventListener();
	    mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

	      @Override
	      public void onShake() {
              try {
                  if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
                      if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setOnShakeListener onShake", "HUMPTY ON");
                      m_humptyPadding = 0;
                      m_imgHumpty.setVisibility(View.VISIBLE);
                      m_humptyHandler.post(m_humptyRunnable);
                  } else {
                      if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setOnShakeListener onShake", "NO HUMPTY");
                  }
              } catch (Exception e) {
              }
	      }
	    });

        // Assigned after the shake listener is built, but shakes can arrive only after onResume
        // registers the listener, and by then the image is set.
        m_imgHumpty = (ImageView) findViewById(R.id.iv_humpty);

    }
    
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onPause", "onPause");
		    if (mSensorManager != null) mSensorManager.unregisterListener(mSensorListener);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onPause", e.getMessage(), e);
		}
	}

	/**
	 * Restores the recording state, re-registers the shake listener and makes sure lyrics are
	 * shown. Lyrics are looked up in this order: m_lyrics, the text file beside the song, the song
	 * tags, and only then the web.
	 */
	@TargetApi(11)
	@Override
	public void onResume() {
		try {
			super.onResume();
			
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onResume", "onResume");

            // A recorder still held by the application means a take is in progress, so the stop
            // button is shown and the screen is kept on.
            if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
                m_llKaraokeOff.setVisibility(View.INVISIBLE);
                m_rlKaraokeOn.setVisibility(View.VISIBLE);
                updateScreenOnSetting(true);
            }

		    if (mSensorManager != null) {
			    mSensorManager.registerListener(mSensorListener,
			            mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			            SensorManager.SENSOR_DELAY_UI);
            }

			m_lyricCacheSetting = retrieveLyricCachingSetting();

			try {
				if (m_lyrics == null) {
                    // The file is read line by line, and each line gets a '\n' appended. No path,
                    // or no file at that path, skips the read.
                    String lyricsPath = getLyricsFilePath();

                    File lyricsFile = (lyricsPath != null) ? new File(lyricsPath) : null;
                    if (lyricsFile != null && lyricsFile.exists() == true) {
                        StringBuilder lyricsText = new StringBuilder();
                        if (lyricsPath != null) {
                            FileReader fr = new FileReader(lyricsFile);
                            if (fr != null) {
                                BufferedReader br = new BufferedReader(fr);
                                if (br != null) {
                                    String line;
                                    while ((line = br.readLine()) != null) {
                                        lyricsText.append(line);
                                        lyricsText.append('\n');
                                    }
                                    m_lyrics = lyricsText.toString();
                                    br.close();
                                }
                                fr.close();
                            }
                        }
                    }
					
					// A file holding only whitespace counts as no lyrics.
					if (m_lyrics != null) {
						m_lyrics = m_lyrics.trim();
						if (m_lyrics.isEmpty()) m_lyrics = null;
					}

					if (m_lyrics == null) {
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onResume" , "Launching GetLyricsAsyncTask");

						// Marks this tag read as automatic, so GetLyricsAsyncTask.onPostExecute
						// either shows the tag lyrics or downloads without asking.
						m_bRefreshingLyrics = false;
						m_getLyricsTask = new GetLyricsAsyncTask(m_currentContext, songId);
			            try {
							// On Honeycomb and later the task runs on the shared thread pool
							// instead of the default serial executor.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								m_getLyricsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, songId);
							} else {
								m_getLyricsTask.execute(songId);
							}
			            } catch (RejectedExecutionException e) {
			            	if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.onResume (RejectedExecutionException)", e.getMessage(), e);
			            }
					} else {
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onResume" , "m_lyrics is NOT null 2");
						applyLyrics();
					}
				} else {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onResume" , "m_lyrics is NOT null 1");
					applyLyrics();
				}
			} catch (Exception e) {
				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.onResume during retrieveLyricsFromTag", e.getMessage(), e);
			}
			
		} catch (Exception e) {
			if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.onResume", e.getMessage(), e);
		}
	}
    
    @Override
    protected  void onSaveInstanceState(Bundle outState){
    	// Only the lyrics text survives recreation; recording state lives in the application
    	// object.
    	super.onSaveInstanceState(outState);
    	outState.putString("retrievedLyrics", m_lyrics);
    }
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchTouchEventResult = false;
		try {
	    	m_scaleGestureDetector.onTouchEvent(ev);
	    	dispatchTouchEventResult = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.dispatchTouchEvent", e.getMessage(), e);
		}
	    return dispatchTouchEventResult;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        try {
            m_scaleGestureDetector.onTouchEvent(event);
        } catch (Exception e) {
            if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.dispatchTouchEvent", e.getMessage(), e);
        }
	    return false;
	}

    /**
     * Turns pinch gestures into lyrics text size changes and stores each new size in preferences.
     */
    public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Converts the pixel size to dp, scales it by the ratio of the current to the previous
            // finger span, and clamps the result to 12–32. For 20 dp with the span growing from
            // 300 to 330 the factor is 1.1, giving 22 dp; 31 dp times 1.1 is 34.1, which is
            // clamped to 32.
            float currentTextSizeDp = m_utilities.convertPixelsToDp(m_tvLyrics.getTextSize());
            float scaleFactor = detector.getCurrentSpan() / detector.getPreviousSpan();
            float newTextSizeDp = currentTextSizeDp * scaleFactor;

            if (newTextSizeDp > 32) {
                newTextSizeDp = 32;
            } else if (newTextSizeDp < 12) {
                newTextSizeDp = 12;
            }

            m_tvLyrics.setTextSize(newTextSizeDp);

            // Written on every scale step, so the last size sticks for onResume and for
            // displayLyrics after a successful download.
            SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
            editor.putFloat("lyricsTextSize", newTextSizeDp);
            editor.apply();

            Utilities.requestBackup(m_currentContext);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

	/**
	 * Text containing "/>" is rendered as HTML; anything else is shown as plain text with three
	 * newlines appended. A null m_lyrics ends in the catch below and leaves the view unchanged.
	 */
	private void applyLyrics() {
		try {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:LyricsRBFActivity applyLyrics", "applyLyrics");

            if (m_lyrics.contains("/>") == true) {
                m_tvLyrics.setText(Html.fromHtml(m_lyrics));
            } else {
                m_tvLyrics.setText(m_lyrics + "\n\n\n");
            }
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " applyLyrics", e.getMessage(), e);
		}
	}

	/**
	 * Falls back to 1, tag caching, when the preference is missing or cannot be read.
	 */
	private int retrieveLyricCachingSetting() {
		int lyricCachingSetting = 1;
		try {
			lyricCachingSetting = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("lyricCachingSetting", 1);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " retrieveLyricCachingSetting", e.getMessage(), e);
		}
		return lyricCachingSetting;
	}
	
	/**
	 * Starts a web lookup for the current or custom names and reports through the LyricsHTTPTask
	 * it starts. Automatic retries from displayLyrics pass false so the retry count keeps running,
	 * while user- and tag-triggered calls pass true.
	 */
	public void downloadLyrics(boolean originalAttempt, String customArtistName, String customSongName) {
        if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " downloadLyrics", "downloadLyrics");

		boolean removeDialog = false;
        try {
			// Clearing m_lyrics lets the cancel listener tell whether a result has already
			// arrived.
			m_lyrics = null;
			m_lyricsDownloadAborted = false;
			
			if (originalAttempt) m_lyricsRetryAttempts = 0;
			
			m_tvLyrics.setText("");
			
			// Automatic retries find the dialog still showing and keep it, so one dialog covers
			// the whole retry chain.
			if (m_progressDialog == null) {
				m_progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.progressbar_downloadinglyrics), true);
				m_progressDialog.setCancelable(true);
				m_progressDialog.setCanceledOnTouchOutside(false);
				
				m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						if (m_lyricsTask != null) m_lyricsTask.cancel(true);

						if (m_lyrics == null) {
							m_progressDialog = null;
							m_lyricsDownloadAborted = true;
							m_lyrics = "Lyrics download aborted";
							m_tvLyrics.setGravity(Gravity.CENTER);
							if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " downloadLyrics dialog onCancel", "setting lyrics text");
                            m_tvLyrics.setText(Html.fromHtml(m_lyrics));
						}
					}
				});
				
				m_progressDialog.show();
			}
        } catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity.downloadLyrics 1", e.getMessage(), e);
			removeDialog = true;
        }
		
		// Setup failed after the dialog may have been created, so it is closed before the download
		// is attempted anyway.
		try {
			if (removeDialog == true && m_progressDialog != null) {
				if (m_progressDialog.isShowing()) m_progressDialog.dismiss();
				m_progressDialog = null;
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity.downloadLyrics 1.5", e.getMessage(), e);
		}
		
		try {
			// Custom names replace the working names for all later retries, but not the originals
			// used for file paths.
			if (customArtistName != null) artistName = customArtistName;
			if (customSongName != null) songName = customSongName;

			// Only the artist is capitalized here; the song keeps its case until the capitalize
			// retry.
			String artistNameFormatted = WordUtils.capitalizeFully(artistName);
			String songNameFormatted = songName;

			// URLEncoder uses form encoding, which turns spaces into '+', so each '+' is swapped
			// for %20. For "the beatles" and "Let It Be" the suffix becomes
			// "The%20Beatles:Let%20It%20Be". A '+' in a name is encoded as %2B and is not
			// affected.
			artistNameFormatted = URLEncoder.encode(artistNameFormatted, "utf-8");
			songNameFormatted = URLEncoder.encode(songNameFormatted, "utf-8");

			artistNameFormatted = artistNameFormatted.replace("+", "%20");
			songNameFormatted = songNameFormatted.replace("+", "%20");
			
	        String url = Lyrics.lyricsUrlPrefix() + artistNameFormatted + ":" + songNameFormatted;
	        
	        m_lyricsTask = new LyricsHTTPTask(m_currentContext);
	        m_lyricsTask.execute(url);
	        
		} catch (RejectedExecutionException e) {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity.downloadLyrics (RejectedExecutionException)", e.getMessage(), e);
			if (m_progressDialog != null) {
				if (m_progressDialog.isShowing()) m_progressDialog.dismiss();
				m_progressDialog = null;
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity.downloadLyrics 2", e.getMessage(), e);
			if (m_progressDialog != null) {
				if (m_progressDialog.isShowing()) m_progressDialog.dismiss();
				m_progressDialog = null;
			}
		}
	}
	
	/**
	 * Handles a download result. A failure tries the next name tweak or a plain retry, and each
	 * retry starts another downloadLyrics; a success caches the lyrics. Whatever ends up displayed
	 * also becomes m_lyrics. Results that arrive after the user aborted are dropped entirely.
	 */
	public void displayLyrics(String lyrics, Boolean success) {
		boolean bypassDisplay = false;
		if (m_lyricsDownloadAborted == false) {
            try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayLyrics", "success = " + success);
				if (success == false) {
					// The smaller fixed size is for the failure text; a success restores the
					// stored size below.
					m_tvLyrics.setTextSize(16);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayLyrics", "m_periodReplacementAttempted = " + m_periodReplacementAttempted + ", m_remixRemovalAttempted = " + m_remixRemovalAttempted + ", m_capitalizeSongAttempted = " + m_capitalizeSongAttempted + ", m_lyricsRetryAttempts = " + m_lyricsRetryAttempts);
					
					// Only one tweak is used per failure: periods first, then the bracket suffix,
					// then capitalization. A tweak that does not apply, such as no dot in either
					// name, still uses up its turn and the failure falls through to a plain retry.
					// For "Song" by "Band", with neither a dot nor a bracket, the first failure
					// gives retry 1, the second retry 2, the third the capitalize retry, and the
					// fourth is displayed.
					if (m_periodReplacementAttempted == false) {
						m_periodReplacementAttempted = true;
						// Dots are removed from both names at once, so "Mr. Brightside" becomes
						// "Mr Brightside".
						if (artistName.contains(".") || songName.contains(".")) {
							artistName = artistName.replace(".", "");
							songName = songName.replace(".", "");
							downloadLyrics(false, null, null);
							bypassDisplay = true;
						}
					} else if (m_remixRemovalAttempted == false) {
						m_remixRemovalAttempted = true;
						// The later of "(" and "[" wins, and a missing one gives -1. Requiring a
						// position above 0 keeps a title that starts with a bracket from being cut
						// to nothing.
						int remixStartPos1 = songName.lastIndexOf("(");
						int remixStartPos2 = songName.lastIndexOf("[");
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayLyrics", "remixStartPos1 = " + remixStartPos1 + ", remixStartPos2 = " + remixStartPos2);
						int remixStartPos = remixStartPos1;
						if (remixStartPos < remixStartPos2) {
							remixStartPos = remixStartPos2;
						}
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayLyrics", "remixStartPos = " + remixStartPos);
						if (remixStartPos > 0) {
							// The cut ends at the bracket and trim drops any space in front of
							// it. For "Song (Remix)" the bracket is at 5, and substring(0, 5)
							// trimmed gives "Song".
							songName = songName.substring(0, remixStartPos).trim();
							// A title with only spaces before the bracket trims to empty and is
							// not retried.
							if (!songName.isEmpty()) {
								downloadLyrics(false, null, null);
								bypassDisplay = true;
							}
						}
					} else if (m_capitalizeSongAttempted == false) {
						m_capitalizeSongAttempted = true;
						// capitalizeFully lowercases and then capitalizes each word, so "hello
						// WORLD" becomes "Hello World"; this retry always runs.
						songName = WordUtils.capitalizeFully(songName);
						downloadLyrics(false, null, null);
						bypassDisplay = true;
					}
					
					// This count is checked after the name tweaks above, and only when no tweaked
					// retry has just started, so one call starts at most one download.
					if (bypassDisplay == false && m_lyricsRetryAttempts < MAX_LYRICS_ATTEMPTS) {
						m_lyricsRetryAttempts += 1;
						downloadLyrics(false, null, null);
						bypassDisplay = true;
					}
				} else {
					// Success undoes the centring from an aborted download and the smaller failure
					// size.
					m_tvLyrics.setGravity(Gravity.NO_GRAVITY);
					m_tvLyrics.setTextSize(((MusicPlayerRemix)getApplication()).m_prefs.getFloat("lyricsTextSize", 17F));

					if (m_lyricCacheSetting == 1) {
			            try {
							// Tags and files store the plain text of the HTML result; a failed tag
							// write is only logged.
							boolean saveLyricsResult = SongTag.setLyrics(m_currentContext, songId, Html.fromHtml(lyrics).toString());
							if (saveLyricsResult == false) {
								throw new Exception("Saving the lyrics failed");
							}
			            } catch (Exception e) {
			            	if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.displayLyrics during saveLyricsToTag", e.getMessage(), e);
			            }
					} else if (m_lyricCacheSetting == 2) {
                        saveLyricsFile(Html.fromHtml(lyrics).toString());
					}
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity.displayLyrics", e.getMessage(), e);
				// The error text replaces the result and is shown below like any other result.
				lyrics = "Error while downloading lyrics\n\nError Details:  " + e.getMessage();
			}

			// Reached on success, on an exception, or once retries are exhausted; the dialog is
			// closed and the given text is rendered as HTML.
			if (bypassDisplay == false) {
                if (m_ERROR) Log.i("com.velbelor.musicplayerremix:LyricsRBFActivity.displayLyrics","displaying lyrics");

				if (m_progressDialog != null) {
					if (m_progressDialog.isShowing()) m_progressDialog.dismiss();
					m_progressDialog = null;
				}

				m_lyrics = lyrics;
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayLyrics", "setting lyrics text");
                m_tvLyrics.setText(Html.fromHtml(m_lyrics));
			}
		}
	}

	/**
	 * Overwrites any earlier file for this song; does nothing when no path can be built.
	 */
	private void saveLyricsFile(String lyrics) {
		try {
			String lyricsPath = getLyricsFilePath();
			
			if (lyricsPath != null) {
				FileWriter fw = new FileWriter(lyricsPath, false);
				fw.write(lyrics);
				fw.flush();
				fw.close();
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " saveLyricsFile", e.getMessage(), e);
		}
	}
	
	/**
	 * Builds "<song folder>/<encoded artist>__<encoded song>_lyrics.txt" from the original names,
	 * so tweaked search names always map to the same file. Returns null when the song path is
	 * unknown, blank, lacks a separator, or anything throws.
	 */
	private String getLyricsFilePath() {
		String lyricsPath = null;
		try {
			String songPath = MusicUtils.getSongPathById(m_currentContext, songId);
			URLParamEncoder urlParamEncoder = new URLParamEncoder();
			String artistNameFormatted = urlParamEncoder.encode(originalArtistName);
			String songNameFormatted = urlParamEncoder.encode(originalSongName);
			
			if (songPath != null) {
				songPath = songPath.trim();
				if (songPath != "") {
					// Everything before the last separator is the song's folder; a path with no
					// separator yields no file.
					int fileSepPos = songPath.lastIndexOf(File.separatorChar);
					if (fileSepPos >= 0) {
						String songDirPath = songPath.substring(0, fileSepPos);
						lyricsPath = songDirPath + File.separator
								+ artistNameFormatted + "__" + songNameFormatted
								+ "_lyrics.txt";
					}
				}
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " getLyricsFilePath", e.getMessage(), e);
			lyricsPath = null;
		}
		return lyricsPath;
	}
	
	/**
	 * Reads lyrics from the song's tags off the main thread; onPostExecute then shows them, asks
	 * the user, or starts a download, depending on the result and m_bRefreshingLyrics.
	 */
	private class GetLyricsAsyncTask extends AsyncTask<Long, Integer, String> {
		
		private long songId;

		public GetLyricsAsyncTask(Context context, Long songId) {
			this.songId = songId;
		}
		
	    @Override
		protected void onCancelled() {
		}

		@Override
		protected String doInBackground(Long... params) {
			String lyrics = null;
			try {
                if (m_ERROR) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " GetLyricsAsyncTask.doInBackground", "this.songId = " + songId);

                // A failed tag read is logged and treated the same as missing lyrics.
                lyrics = SongTag.getLyrics(m_currentContext, songId);
			} catch (Exception e) {
				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in GetLyricsAsyncTask doInBackground", "Error retrieving lyrics from music tags - songId = " + songId);
			}
			return lyrics;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String lyrics) {
            try {
                if (lyrics != null) {
					// Blank tag lyrics count as none.
					lyrics = lyrics.trim();
					if (lyrics.isEmpty()) {
						lyrics = null;
					}
				}

                // Automatic loads show tag lyrics at once. When the refresh button started the
                // read, the tag lyrics are not applied; a dialog offers three choices instead.
                if (lyrics != null) {
                    if (m_bRefreshingLyrics == false) {
                        m_lyrics = lyrics;
                        applyLyrics();
                        return;
                    }

						new AlertDialog.Builder(m_currentContext)
				    	.setTitle(getResources().getString(R.string.remix_warning_nonexistinglyrics_title))
				    	.setMessage(R.string.remix_warning_newlyricsnotfound_text)
				 		.setNegativeButton(R.string.remix_warning_newlyrics_retry, new DialogInterface.OnClickListener() {
					        // Only closes the dialog, leaving the shown lyrics as they are.
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	return;
			           		}
				        })
				 		.setNeutralButton(R.string.remix_warning_nonexistinglyrics_search, new DialogInterface.OnClickListener() {
					        // Resets the tweak flags and opens the search dialog.
					        public void onClick(DialogInterface dialog, int whichButton) {
		            			m_periodReplacementAttempted = false;
		            			m_remixRemovalAttempted = false;
		            			m_capitalizeSongAttempted = false;
			                	FragmentManager fm = getSupportFragmentManager();
			                	LyricssearchDialogFragment lyricsSearchDialog = new LyricssearchDialogFragment();
			                	lyricsSearchDialog.newInstance(m_currentContext, getResources().getString(R.string.header_lyricssearch));
			                    lyricsSearchDialog.show(fm, "dialogfragment_lyricssearch");
			           		}
				        })
				 		.setPositiveButton(R.string.remix_warning_newlyrics_download, new DialogInterface.OnClickListener() {
					        // Resets the tweak flags and starts a fresh download with the current
					        // names.
					        public void onClick(DialogInterface dialog, int whichButton) {
		            			m_periodReplacementAttempted = false;
		            			m_remixRemovalAttempted = false;
		            			m_capitalizeSongAttempted = false;
		            			downloadLyrics(true, null, null);
			           		}
				        })
				 		.setCancelable(true)
				     	.show();

                } else {
                    // No tag lyrics after a refresh: the same three choices are offered with
                    // different texts.
                    if (m_bRefreshingLyrics == true) {
                        new AlertDialog.Builder(m_currentContext)
                        	.setTitle(getResources().getString(R.string.remix_warning_newlyricssearch_title))
                        	.setMessage(R.string.remix_warning_newlyricssearch_text)
                        	.setNegativeButton(R.string.remix_warning_newlyricssearch_retry, new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int whichButton) {
	        						return;
	        					}
                        	})
                        	.setNeutralButton(R.string.remix_warning_newlyricssearch_search, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
			            			m_periodReplacementAttempted = false;
			            			m_remixRemovalAttempted = false;
			            			m_capitalizeSongAttempted = false;
				                	FragmentManager fm = getSupportFragmentManager();
				                	LyricssearchDialogFragment lyricsSearchDialog = new LyricssearchDialogFragment();
				                	lyricsSearchDialog.newInstance(m_currentContext, getResources().getString(R.string.header_lyricssearch));
				                    lyricsSearchDialog.show(fm, "dialogfragment_lyricssearch");
								}
							})
                        	.setPositiveButton(R.string.remix_warning_newlyricssearch_cancel, new DialogInterface.OnClickListener() {
	        					public void onClick(DialogInterface dialog, int whichButton) {
			            			m_periodReplacementAttempted = false;
			            			m_remixRemovalAttempted = false;
			            			m_capitalizeSongAttempted = false;
			            			downloadLyrics(true, null, null);
	        					}
                        	})
    	                 	.setCancelable(true)
                        	.show();
                    } else {
                        // No tag lyrics on an automatic load: download straight away with a clean
                        // tweak ladder.
                        m_periodReplacementAttempted = false;
                        m_remixRemovalAttempted = false;
                        m_capitalizeSongAttempted = false;
                        downloadLyrics(true, null, null);
                    }
                }
            } catch (Exception e) {
            	if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in GetLyricsAsyncTask onPostExecute", "Error after retrieving lyrics from music tags - songId = " + songId);
            }
		}
	}
	
	/**
	 * Queues the start of a recording on the main looper, first dropping any start still waiting.
	 * The buttons switch to the stop state only when startRecording assigned a new task.
	 */
	View.OnClickListener KaraokeOffClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " KaraokeOffClickListener", "KaraokeOffClickListener");

				if (m_handler != null) {
					m_handler.removeCallbacks(m_recordRunnable);
					m_handler = null;
				}

				m_handler = new Handler();

				m_recordRunnable = new Runnable() {

					@Override
					public void run() {
						AudioRecordAsyncTask previousTask = m_audioRecordTask;
						startRecording();

                        if (m_audioRecordTask != previousTask) {
                            m_llKaraokeOff.setVisibility(View.INVISIBLE);
                            m_rlKaraokeOn.setVisibility(View.VISIBLE);
                        }
					}
					
				};

				m_handler.post(m_recordRunnable);

			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " KaraokeOffClickListener", e.getMessage(), e);
			}
		}
	};

	/**
	 * Highlights the button on press and restores its fixed background on release or cancel;
	 * returning false lets the click listener still fire.
	 */
	View.OnTouchListener KaraokeOffTouchListener = new View.OnTouchListener() {
        @Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " KaraokeOffTouchListener", "action = " + action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(0x99000000);
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " KaraokeOffTouchListener", e.getMessage(), e);
			}
			return false;
		}
	};

	/**
	 * Queues the stop task and swaps the buttons back at once, without waiting for the recorder to
	 * stop.
	 */
	View.OnClickListener KaraokeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " KaraokeOnClickListener", "KaraokeOnClickListener");

				stopRecording();

                m_rlKaraokeOn.setVisibility(View.INVISIBLE);
                m_llKaraokeOff.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " KaraokeOnClickListener", e.getMessage(), e);
			}
		}
	};

	/**
	 * Same press highlight as the other buttons.
	 */
	View.OnTouchListener KaraokeOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " KaraokeOnTouchListener", "action = " + action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(0x99000000);
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " KaraokeOnTouchListener", e.getMessage(), e);
			}
			return false;
		}
	};

	/**
	 * Rereads the tags with m_bRefreshingLyrics set, so the result is offered through a dialog
	 * rather than applied or downloaded on its own.
	 */
	View.OnClickListener RefreshLyricsClickListener = new View.OnClickListener() {

		@Override
		@TargetApi(11)
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RefreshLyricsClickListener", "RefreshLyricsClickListener");
		        try {
					m_bRefreshingLyrics = true;
					m_getLyricsTask = new GetLyricsAsyncTask(m_currentContext, songId);
		            try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							m_getLyricsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, songId);
						} else {
							m_getLyricsTask.execute(songId);
						}
		            } catch (RejectedExecutionException e) {
		            	if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.RefreshLyricsClickListener during retrieveLyricsFromTag (RejectedExecutionException)", e.getMessage(), e);
		            }
				} catch (Exception e) {
					if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.RefreshLyricsClickListener during retrieveLyricsFromTag", e.getMessage(), e);
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " RefreshLyricsClickListener", e.getMessage(), e);
			}
		}
	};

	/**
	 * Same press highlight as the other buttons.
	 */
	View.OnTouchListener RefreshLyricsTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " RefreshLyricsTouchListener", "action = " + action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(0x99000000);
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " RefreshLyricsTouchListener", e.getMessage(), e);
			}
			return false;
		}
	};

	/**
	 * Lists takes for the original song and artist names.
	 */
	View.OnClickListener KaraokeListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " KaraokeListClickListener", "KaraokeListClickListener");

                showKaraokeListDialog(m_currentContext, originalSongName, originalArtistName);

			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " KaraokeListClickListener", e.getMessage(), e);
			}
		}
	};

    /**
     * Creates a new dialog fragment on each call and keeps it in m_karaokeListDialog; failures are
     * logged only.
     */
    private void showKaraokeListDialog(Context context, String karaokeSongName, String karaokeArtistName) {
        try {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            if (m_ERROR) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " showKaraokeListDialog", "karaokeSongName = " + karaokeSongName);

            m_karaokeListDialog = new KaraokeListDialogFragment();
            m_karaokeListDialog.newInstance(context, karaokeSongName, karaokeArtistName);

            m_karaokeListDialog.show(fm, "dialogfragment_karaokelist");
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showKaraokeListDialog", e.getMessage(), e);
        }
    }

	/**
	 * Same press highlight as the other buttons.
	 */
	View.OnTouchListener KaraokeListTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " KaraokeListTouchListener", "action = " + action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundColor(0x99000000);
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " KaraokeListTouchListener", e.getMessage(), e);
			}
			return false;
		}
	};

	/**
	 * Makes sure this song is playing and queues a start task that records to a new wav file.
	 * Takes go in "karaokes/<song>__<artist>/" under the app storage path and are named "<current
	 * millis>__<song>__<artist>.wav", so each take gets its own file. Every failure ends in a
	 * toast and leaves m_audioRecordTask as it was, except when the executor rejects the task.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startRecording() {
        try {
            if (m_ERROR) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startRecording", "m_karaokesDirExists = " + m_karaokesDirExists);

            // Playback control needs the service; without it nothing is recorded.
            if (mService == null) {
                Toast.makeText(m_currentContext, R.string.error_startrecording_mapisnull, Toast.LENGTH_SHORT).show();
            } else {
                URLParamEncoder urlParamEncoder = new URLParamEncoder();
                if (m_karaokesDirExists == true) {
                    String songDirPath = m_appStoragePath + "karaokes" + File.separator + urlParamEncoder.encode(originalSongName) + "__" + urlParamEncoder.encode(originalArtistName) + File.separator;
                    File songDir = new File(songDirPath);
                    boolean songDirExists = true;
                    try {
                        if (songDir == null || songDir.exists() == false || songDir.isDirectory() == false) {
                            songDirExists = songDir.mkdir();
                        }
                    } catch (Exception e) {
                        songDirExists = false;
                        if (m_ERROR)
                            Log.e("com.velbelor.musicplayerremix:ERROR in LyricsRBFActivity.startRecording", "Error while creating karaoke song directory (" + songDirPath + ") - " + e.getMessage(), e);
                    }

                    if (songDirExists == true) {
                        m_recordFilePath = songDirPath
                                + String.valueOf(System.currentTimeMillis())
                                + "__"
                                + urlParamEncoder.encode(originalSongName)
                                + "__"
                                + urlParamEncoder.encode(originalArtistName)
                                + ".wav";
                        if (m_ERROR) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startRecording", "m_recordFilePath = " + m_recordFilePath);
                        // If this song is already loaded it is only resumed. Otherwise playback is
                        // paused, the song is passed to the host activity's optionSelector, and
                        // next and play are called on the service.
                        if (songId == mService.getAudioId()) {
                            if (!mService.isPlaying()) {
                                mService.play();
                            }
                        } else {
                            if (mService.isPlaying()) {
                                mService.pause();
                            }

                            ((RemixFragmentActivity) m_currentContext).
                                    optionSelector(21,
                                            songId,
                                            originalSongName,
                                            albumName,
                                            originalArtistName,
                                            albumId,
                                            artistId,
                                            null,
                                            -1,
                                            null,
                                            -1,
                                            -1);

                            mService.next();
                            mService.play();
                        }

                        // On Honeycomb and later the task runs on the single-thread executor
                        // shared with stop tasks.
                        m_audioRecordTask = new AudioRecordAsyncTask(m_currentContext, m_recordFilePath);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                m_audioRecordTask.executeOnExecutor(m_recordExecutor, m_recordFilePath);
                            } else {
                                m_audioRecordTask.execute(m_recordFilePath);
                            }
                        } catch (RejectedExecutionException e) {
                            if (m_ERROR)
                                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startRecording (RejectedExecutionException)", e.getMessage(), e);
                            Toast.makeText(m_currentContext, R.string.error_startrecording, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(m_currentContext, R.string.error_startrecording_createkaraokesongdir, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(m_currentContext, R.string.error_startrecording_createkaraokesdir, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startRecording", e.getMessage(), e);
            Toast.makeText(m_currentContext, R.string.error_startrecording, Toast.LENGTH_SHORT).show();
        }
    }

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void stopRecording() {
        try {
            if (m_audioRecordTask != null) {
                m_audioRecordTask.cancel(true);
                m_audioRecordTask = null;
            }

            // an empty path makes the task stop the running recording
            m_audioRecordTask = new AudioRecordAsyncTask(m_currentContext, "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                m_audioRecordTask.executeOnExecutor(m_recordExecutor, "");
            } else {
                m_audioRecordTask.execute("");
            }

            if (m_handler != null) {
                m_handler.removeCallbacks(m_recordRunnable);
                m_handler = null;
            }
        } catch (RejectedExecutionException e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startRecording (RejectedExecutionException)", e.getMessage(), e);
            Toast.makeText(m_currentContext, R.string.error_stoprecording, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            if (m_ERROR)
                Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startRecording", e.getMessage(), e);
            Toast.makeText(m_currentContext, R.string.error_stoprecording, Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Starts the recorder when given a file path and stops it when given the empty path. The
	 * recorder is kept in the application object, so onResume and the humpty code can tell whether
	 * a take is running.
	 */
	private class AudioRecordAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private Context context;
		private String recordFilePath;
        private Boolean stoppedRecording;
        private Boolean startRecordingFailed;

		public AudioRecordAsyncTask(Context context, String recordFilePath) {
			this.context = context;
			this.recordFilePath = recordFilePath;
            stoppedRecording = false;
            startRecordingFailed = false;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
                if (m_ERROR) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AudioRecordAsyncTask.doInBackground", "this.recordFilePath = " + recordFilePath);

				// The start branch puts the audio mode back to normal, creates the recorder and
				// stores it in the application before configuring it. The output file comes from
				// the activity field m_recordFilePath, not from this task's copy.
				if (recordFilePath != "") {
                    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
					((MusicPlayerRemix)getApplication()).setAudioRecorder(ExtAudioRecorder.getInstanse(false));
                    ((MusicPlayerRemix)getApplication()).getAudioRecorder().setOutputFile(m_recordFilePath);
                    ((MusicPlayerRemix)getApplication()).getAudioRecorder().prepare();
                    ((MusicPlayerRemix)getApplication()).getAudioRecorder().start();
                    if (m_ERROR) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AudioRecordAsyncTask.doInBackground", "after start");
				} else {
                    // Stops and releases the recorder only if one exists; clearing it tells the
                    // rest of the screen that recording has ended.
                    if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
                        ((MusicPlayerRemix)getApplication()).getAudioRecorder().stop();
                        ((MusicPlayerRemix)getApplication()).getAudioRecorder().release();
						((MusicPlayerRemix)getApplication()).setAudioRecorder(null);
                        stoppedRecording = true;
                    }
				}
			} catch (Exception e) {
                // Only start failures are flagged for a toast; a failed stop is just logged. The
                // returned value is always true.
                if (recordFilePath != "") {
                    startRecordingFailed = true;
                }
				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in AudioRecordAsyncTask doInBackground", "Unable to start karaoke recording - path = " + recordFilePath);
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Boolean b) {
			try {
                if (startRecordingFailed == true) {
                    Toast.makeText(m_currentContext, R.string.error_startrecording, Toast.LENGTH_SHORT).show();
                } else if (stoppedRecording == true) {
                    updateScreenOnSetting(false);
                    if (mService != null && mService.isPlaying()) {
                        mService.pause();
                    }

                    showKaraokeListDialog(m_currentContext, originalSongName, originalArtistName);
                } else if (recordFilePath != "") {
                    if (m_ERROR) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AudioRecordAsyncTask.onPostExecute", "start task complete");
                    updateScreenOnSetting(true);
                }
			} catch (Exception e) {
				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in AudioRecordAsyncTask onPostExecute", "Unable to start karaoke recording - path = " + recordFilePath);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

    @Override
    public void mediaServiceReady() {
    }

}
