/*
 * Abstract base activity that prepares the media-player state its subclasses share, then connects
 * playback to a media service. onCreate routes the volume keys to the music stream, reads the
 * launching intent, builds the UI handlers, runs the trial-expiry check and creates the
 * ServiceConnection. It creates the connection but does not bind it. When the service connects,
 * the connection stores the IMediaService proxy, sets up the volume bar, registers for playback
 * broadcasts and starts a polling task that re-queues itself. It then chooses what to load from
 * the intent action: songs added since the last visit, a search-selected song or album, or the
 * queue already held by the service. If nothing is queued, it offers a prompt. Subclasses must
 * assign the volume bar, toggle layouts and status receiver before the service connects, because
 * onServiceConnected reads them directly.
 */
package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

	/**
	 * Logging switches. Every log call below tests its flag first, so setting one to false
	 * silences that level in the whole class without removing any calls.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;

	private boolean m_sysWallpaperSet;
	private Intent m_statusListenerIntent;
	private hHandler mHandler;
	/**
	 * Static, so every instance shares it and the most recently created activity sets its value
	 * from the application's cache directory.
	 */
	private static String ALBUM_ART_CACHE_PATH;
	private Intent m_intent;

	/**
	 * Holds the action of the launching intent. onServiceConnected compares it against the
	 * search-selected and new-songs actions to choose which loading path runs.
	 */
	public String m_intentAction;
	public ServiceConnection osc;
	/**
	 * Read only on the existing-queue path of onServiceConnected. When it is true it is cleared
	 * before queueChanged(true) runs, so the replay happens once per connection.
	 */
	public boolean m_queueChangedPriorToService;
	private boolean m_autoPlay;
	public boolean paused;
	public Utilities m_utilities;
	/**
	 * Binder proxy to the media service. It is null until onServiceConnected and is set back to
	 * null on disconnect, which is why the position task checks it before each call.
	 */
	public IMediaService mService;
	public Handler m_deleteSongFromPlaylistHandler;
	/**
	 * Not assigned in this class. onServiceConnected calls setMax and setProgress on this seek bar
	 * without a null check, and passes the two toggle layouts to the button-image setters.
	 */
	public SeekBar m_sbVolumeControl;
	public RelativeLayout m_rlRepeatToggle;
	public RelativeLayout m_rlShuffleToggle;
	/**
	 * Only one polling task is kept. Each new connection cancels the previous task before starting
	 * a fresh one, so reconnects do not leave two refresh chains running.
	 */
	public UpdateCurrentPositionTask m_updateCurrentPosTask;
	public BroadcastReceiver mStatusListener;
	public SearchManager.OnCancelListener SearchManagerOnCancelListener;
	
	/**
	 * Polls the playback position off the UI thread. doInBackground asks the service for the
	 * position. onPostExecute, on the UI thread, passes it to refreshNow, and whatever delay
	 * refreshNow returns goes to queueNextRefresh, which keeps the cycle going.
	 */
	public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {
		@Override
		protected Long doInBackground(String... t) {

			if (mService != null) {
				try {
					// Raising the thread priority is best effort, and any failure is ignored
					// because the position query does not depend on it.
					Thread.currentThread().setPriority(9);
				}
				catch (Exception ex) {
				}
				try {
					// Any failure here, including a RemoteException from the binder, is printed
					// and then falls through to the zero result below.
					return mService.position(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// When no service is bound, or the call fails, the result is zero rather than null.
			// onPostExecute therefore still refreshes and schedules the next poll.
			return new Long(0);
		}
		
		@Override
		protected void onPostExecute(Long pos) {
			try {
				// If refreshNow throws, queueNextRefresh is skipped and no further poll is
				// scheduled by this task.
				long next = refreshNow(pos, false);
				queueNextRefresh(next);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	    	super.onCreate(savedInstanceState);

	        // Use the media volume buttons
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    	// Playback is treated as paused until the service reports otherwise.
	    	paused = true;
	    	m_sysWallpaperSet = false;
	    	
	    	ALBUM_ART_CACHE_PATH = getApplication().getCacheDir() + File.separator + ".musicplayerremix";
	    	
	        // The intent is kept whole because the search path later reads its data URI and the
	        // itemType extra.
	        m_intent = getIntent();
	        m_intentAction = getIntent().getAction();

	        // m_autoPlay is only read from the preferences on a fresh start of MainActivity
	        if (m_currentContext.getClass() == MainActivity.class) {
	        	// A null saved state means a fresh start. A recreated MainActivity always gets
	        	// false here and never takes the stored autoPlay preference.
	        	if (savedInstanceState == null) {
		        	m_autoPlay = ((MusicPlayerRemix) this.getApplication()).m_prefs.getBoolean("autoPlay", false);
	        	}
	        	else {
	        		m_autoPlay = false;
	        	}
	        	
	        	((MusicPlayerRemix) this.getApplication()).setMainActivity((MainActivity) m_currentContext);
	        }

	        if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate", "intent action = " + m_intentAction); }

	        m_utilities = new Utilities(this);
			
	        mHandler = new hHandler(this);
	        
	        // arg1 greater than zero selects the removed toast, while zero or negative selects the
	        // not-removed toast. Returning true marks every message as handled.
	        m_deleteSongFromPlaylistHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					try {
						if (msg.arg1 > 0) {
							Toast.makeText(m_currentContext, R.string.song_removed_from_playlist_msg, Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(m_currentContext, R.string.song_removed_from_playlist_NOT_msg, Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e) {
						if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " deleteSongFromPlaylistHandler handleMessage", e.getMessage(), e); }
					}
					
					return true;
				}
			});

	        // The listener field is read at this moment. Assigning SearchManagerOnCancelListener
	        // later does not change what the search manager already holds.
	        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        searchManager.setOnCancelListener(SearchManagerOnCancelListener);

	        /* TRIAL REQUIREMENT --------------------------------------------------------------
	         * if no install date is stored yet, the time/date of this first execution is assigned
	         */
	        if (Trial.isTrial(getPackageName()) == true) {
		        // The default of -1 marks that no install time has been stored. Any stored value
		        // is a millisecond timestamp, so it is never negative.
		        long trialInstallDateG = ((MusicPlayerRemix)this.getApplication()).m_prefs.getLong("trialInstallDateG", -1);
		        
		        // On a first trial run, the current time in milliseconds is stored. apply writes
		        // it asynchronously, and then requestBackup is called.
		        if (trialInstallDateG < 0) {
		        	/*
		        	 * this section runs each time a new trial install occurs
		        	 */
		        	trialInstallDateG = System.currentTimeMillis();

		        	// write the pref back
		        	SharedPreferences.Editor ed = ((MusicPlayerRemix)((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
		        	ed.putLong("trialInstallDateG", trialInstallDateG);
		        	ed.apply();
		        	Utilities.requestBackup(m_currentContext);
		        }
		        else {
		        	/*
		        	 * has the trial expired?
		        	 */
		        	if (System.currentTimeMillis() > (Trial.trialTimeInMs() + trialInstallDateG)) {
		            	// The dialog cannot be cancelled and both of its buttons finish the
		            	// activity, so an expired trial cannot continue past this point.
		            	new AlertDialog.Builder(m_currentContext)
		            	    .setNegativeButton(R.string.quit_msg, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            	((Activity)m_currentContext).finish();
	                            }
	                        })
		            	    .setTitle(R.string.trial_expired)
		            	    .setMessage(R.string.trial_expiration_msg)
		            	    .setPositiveButton(R.string.exit_and_go_to_playstore, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            	try {
			                            // take the user there with an intent
			                            Uri uri = Uri.parse("market://details?id=com.velbelor.musicplayerremix");
			                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
			                            // resolveActivity returns null when no installed app
			                            // handles the market URI. In that case a toast is shown
			                            // instead, and the activity finishes either way.
			                            if (i.resolveActivity(getPackageManager()) != null) {
			                            	startActivity(i);
			                            }
			                            else {
			                            	// no Google Play!?
			                            	Toast.makeText(m_currentContext, R.string.failed_play_store_launch, Toast.LENGTH_LONG).show();
			                            }
	                            	} catch (Exception e) {
	                                    if (m_WARNING) { Log.w("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "trial expiration visit play store failed"); }
	                            	}

                            		((Activity)m_currentContext).finish();
	                            }
	                        })
                            .setCancelable(false)
		            	    .show();
		            	
		        		// Returning here skips building osc, so for an expired trial the service
		        		// connection object stays null.
		        		return;
		        	}
		        }
	        }
	        /* END TRIAL REQUIREMENT --------------------------------------------------------*/

	        osc = new ServiceConnection() {
		         public void onServiceConnected(ComponentName classname, IBinder obj) {
		        	 try {
		        		 // asInterface turns the raw binder into the IMediaService proxy, which is
		        		 // also handed to the application so other components can reach the same
		        		 // service.
		        		 mService = IMediaService.Stub.asInterface(obj);
		        		 ((MusicPlayerRemix)getApplication()).setMediaService(mService);
		        		 // Set to true only when the new-songs path has filled the queue. That
		        		 // skips both the search-selection and existing-queue handling below.
		        		 boolean loadingNewList = false;
		
		        		 if (mService != null) {
		        			 
		        			 // The seek bar range follows the service's maximum stream volume, so
		        			 // its progress values map one to one onto volume steps.
		        			 m_sbVolumeControl.setMax(mService.getStreamMaxVolume());
		        			 m_sbVolumeControl.setProgress(mService.getVolume());
		
		        			 try {
		                		 // A failure to set the notification height is printed and does
		                		 // not stop the rest of the connection setup.
		                		 mService.setNotificationHeight(m_utilities.convertDpToPixel(50.0F));
		        			 } catch (RemoteException e) {
		        				 e.printStackTrace();
		        			 }

		        			 // let the user know that an earlier instance of mp3 composer is busily running in the background as Service
		        			 if (m_currentContext.getClass() == ComposersRBFActivity.class && mService.isComposerThreadAlive()) {
			        			 new AlertDialog.Builder(m_currentContext)
		            			    .setTitle(R.string.composer_background_service_title)
		            			    .setMessage(R.string.composer_background_service_msg)
		            			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                }
		                            })
		                            .setCancelable(false)
		            			    .show();
		        			 }
		        		 }
		
		        		 // These five actions are the broadcasts that mStatusListener receives
		        		 // while this activity is connected.
		        		 IntentFilter f = new IntentFilter();
		        		 f.addAction("com.android.music.playstatechanged");
		        		 f.addAction("com.android.music.metachanged");
		        		 f.addAction("com.android.music.queuechanged");
		        		 f.addAction("com.velbelor.musicplayerremix.albumartchanged");
			                f.addAction("com.velbelor.musicplayerremix.bookmarkschanged");
	                		// The filter is copied through the IntentFilter copy constructor. The
	                		// return value is the current sticky broadcast matching the filter, or
	                		// null if there is none.
	                		m_statusListenerIntent = registerReceiver(mStatusListener, new IntentFilter(f));
	
	                		updateTrackInfo(null, null, null);

	                		// Cancelling with true also interrupts a poll that is already running
	                		// in the background.
	                		if (m_updateCurrentPosTask != null) {
	                			m_updateCurrentPosTask.cancel(true);
	                			m_updateCurrentPosTask = null;
	                		}
	                		m_updateCurrentPosTask = new UpdateCurrentPositionTask();
	                		
	        	        	// start polling the playback position; each result queues the next refresh
                			try {
		                		// execute uses AsyncTask's default executor. If the executor
		                		// rejects the task, the failure is logged and polling does not
		                		// start for this connection.
		                		m_updateCurrentPosTask.execute("");
                			} catch (RejectedExecutionException e) {
                				// the executor could not accept another task
                				if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (RejectedExecutionException)", e.getMessage(), e); }
                			}
			
	        	            if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "mService assigned, m_queueChangedPriorToService = " + m_queueChangedPriorToService + ", m_intentAction = " + m_intentAction); }
		        			 
	        		        Uri uri = null;
	        		        String itemType = null;
	
	        				// uri and itemType stay null unless the service is bound and the
	        				// intent came from a search selection, which sends control to the
	        				// existing-queue branch further down.
	        				if (mService != null && "com.velbelor.musicplayerremix.SEARCHSELECTED".equals(m_intentAction)) {
	        		            uri = getIntent().getData();
	        		            itemType = getIntent().getStringExtra("itemType");
	        				}

        					if (mService != null && "com.velbelor.musicplayerremix.NEWSONGS_VIEWER".equals(m_intentAction)) {
        					    if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "com.velbelor.musicplayerremix.NEWSONGS_VIEWER"); }
        						// get the timestamp and fill the queue with the songs added since then
        					    long lastNewSongDateAdded = ((MusicPlayerRemix)getApplication()).m_prefs.getLong("lastNewSongDateAdded", 0);
        					    SongInfo[] list = MusicUtils.getNewSongs(m_currentContext, lastNewSongDateAdded); 
        						MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, false, null);

        						SharedPreferences.Editor ed = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        			        // The timestamp is stored in seconds, unlike the millisecond trial
	        			        // date. For example, 1,700,000,000,123 ms is stored as
	        			        // 1,700,000,000.
	        			        ed.putLong("lastNewSongDateAdded", System.currentTimeMillis() / 1000);
	        			        ed.apply();
	        			        Utilities.requestBackup(m_currentContext);

	        			        loadingNewList = true;
        					}

        			        if (loadingNewList == false) {
	        					if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "uri = " + uri); }
	        					if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "itemType = " + itemType); }

	        					// Both values are needed. Without them, control goes to the
	        					// existing-queue handling in the else branch.
	        					if (uri != null && itemType != null) {
		        		            try {
		        		                // The data URI is the search suggestion uri that was clicked
		        		                // the path is the row id of the item
		        		                String id = uri.getLastPathSegment();
		        	                	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "id = " + id); }
		        	                	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "itemType = " + itemType); }

		        			            // Only the item types Song and Album are acted on. Any
		        			            // other itemType passes through without changing the
		        			            // queue.
		        			            if (itemType.equals("Song")) {
		        			            	// if a single song is tapped from search list...
		        			                Cursor c = MusicUtils.getSongDataById(m_currentContext, Long.valueOf(id));
		
		        			            	if (c != null) {
		        			                	if (c.getCount() > 0) {
			        			            		SongInfo[] list = new SongInfo[c.getCount()];
			        			            			
			        			            		c.moveToFirst();
			        			            			
			        			            		for (int j=0; j<c.getCount(); j++) {
			        			            			list[j].songId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

			        			            			list[j].albumId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			        			            			list[j].artistId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

			        			            			list[j].songName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			        			            			list[j].albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			        			            			list[j].artistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

			        			            			c.moveToNext();
			        			            		}

			        			            		MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, true, null);
		        			                	}
		        			                	
	        			            		// The cursor is closed whether or not it contained
	        			            		// rows.
	        			            		if (c.isClosed() == false) {
	        			            			c.close();
	        			            		}
	        			                }
		        			            }
		        			            else {
		        			            	if (itemType.equals("Album")) {
		        			                 	SongInfo[] list = MusicUtils.getSongListForAlbum(m_currentContext, Long.valueOf(id));
		
		        			                 	if (list != null) {
			        			                 	if (list.length > 0) {
				        			                 	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "list.length = " + list.length); }
			        			                 		MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, true, null);
			        			                	}
		        			                 		else {
		        			                 			// These exceptions exist so the catch below can show
		        			                 			// their message text as the dialog body.
		        			                 			throw new Exception("Song list for selected album is empty");
		        			                 		}
		        			                 	}
		        			                 	else {
		        			                 		throw new Exception("Selected album was not found");
		        			                 	}
		        			            	}
		        			            }
		        		            } catch (Exception e) {
		        	                	// Any failure on the search path is logged and reported in
		        	                	// a dialog whose message is e.getMessage(). The activity
		        	                	// stays open after the user presses OK.
		        	                	if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", e.getMessage(), e); }
		        				        
		                                new AlertDialog.Builder(m_currentContext)
			            			    .setTitle(R.string.uh_oh)
			            			    .setMessage(e.getMessage())
			            			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            })
			                            .setCancelable(false)
			            			    .show();
		        		            }
	        					}
	        					else {
	        		                if (m_queueChangedPriorToService == true) {
	        		                	m_queueChangedPriorToService = false;
	        		                	queueChanged(true);
	        		                }
	        		                
	        			            try
	        			            {
	        			            	// Any one of the three checks counts as existing content:
	        			            	// a non-negative audio id, active playback or a non-null
	        			            	// path. Returning here skips the no-song prompt.
	        			            	if (mService.getAudioId() >= 0 || mService.isPlaying() || mService.getPath() != null) {
	        		                    	// make sure the proper button image is assigned if there is/was a list already queued
	        			    				setRepeatButtonImage(mService, m_rlRepeatToggle);
	        		                   		setShuffleButtonImage(mService, m_rlShuffleToggle);
	        			                
	        		                    	// assign the proper play/pause button image
	        		                    	setPauseButtonImage();
	        		                    	return;
	        			            	}
	        			            }
	        			            catch (RemoteException ex)
	        			            {
	        		            		// A RemoteException is logged and then falls through, so
	        		            		// the user sees the no-song prompt.
	        		            		Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection", "error - " + ex);
	        			            }

	        			            // nothing is queued or playing
			        	    		new AlertDialog.Builder(m_currentContext)
			            	    	    .setTitle(R.string.no_song_queued)
			            	    	    .setMessage(R.string.would_you_like_to_add_songs)
			            	    	    .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			                                    public void onClick(DialogInterface dialog, int whichButton) {
			        	                        		new AlertDialog.Builder(m_currentContext)
			        	                    			    .setTitle(R.string.no_list_to_load)
			        	                    			    .setMessage(R.string.exiting_because_list_not_loaded)
			        	                    			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			        	                                        public void onClick(DialogInterface dialog, int whichButton) {
			        	                                        	((Activity)m_currentContext).finish();
			        	                                        }
			        	                                    })
			        	                                    .setCancelable(false)
			        	                    			    .show();
			                                    }
			                                })
			                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                                    	public void onClick(DialogInterface dialog, int whichButton) {
		                                    		((Activity)m_currentContext).finish();
		                            			}
			                                })
			                                .setCancelable(false)
			            	    	    .show();
	        					}
        					}
		        	 } catch (Exception e) {
			        	// Any other exception from connection setup is logged and swallowed. Steps
			        	// after the failing one do not run for this connection.
			        	if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", e.getMessage(), e); }
			         }
		         }
		
		         public void onServiceDisconnected(ComponentName classname) {
	            	if (m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceDisconnected", "onServiceDisconnected"); }
	            	// Clearing the proxy makes the position task return zero until a new
	            	// connection assigns it again.
	            	mService = null;
		         }
	        };
		 } catch (Exception e) {
        	// An exception anywhere in onCreate is logged and swallowed, and the steps after it,
        	// including building osc, are not run.
        	if (m_ERROR) { Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e); }
         }
	}

}
