/*
 * Provides the shared behaviour of the remix activities. It requests a media service binding when
 * started or resumed and unbinds when paused. While casting, the hardware volume keys step the
 * cast device volume. On destroy it tears down dialogs, background tasks and view drawables. The
 * paused flag ties the lifecycle methods together: onPause sets it, and bindToMediaService binds
 * only while it is set and clears it, so after a bind a later onStart/onResume pair does not bind
 * again until the next onPause. onResume also restores cast route discovery, aesthetics,
 * fine-tuned controls, the playback position and the swipe setting.
 */
package com.velbelor.musicplayerremix;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.speech.RecognitionListener;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.google.android.gms.cast.Cast;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Base activity for the remix screens: media service binding, lifecycle
 * handling, cast volume keys, the now-playing popup layout and list gestures.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements
RecognitionListener {
	
	/**
	 * Log switches for info, warning and error output; every log call in this class checks the
	 * matching flag first.
	 */
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;

	/**
	 * Receives message 2 when the service bind returns no token; onPause removes any pending
	 * message 1 from it.
	 */
	private hHandler mHandler;
	/**
	 * Set by onPause and cleared by bindToMediaService, so binding happens at most once between
	 * two pauses.
	 */
	public boolean paused;

	/**
	 * Last position read from the application in refreshCurrentPos; only a positive value is
	 * passed on to refreshNow.
	 */
	private long m_lastKnownPos;

	/**
	 * Token returned by MusicUtils.bindToService and handed back to unbindFromService in onPause;
	 * null after a failed bind.
	 */
	public MusicUtils.ServiceToken mToken;
	/**
	 * Connection passed to MusicUtils.bindToService each time a bind is attempted.
	 */
	public ServiceConnection osc;
	/**
	 * Cleared on every bind and after the receiver is unregistered; onPause unregisters
	 * mStatusListener only while this is non-null.
	 */
	private Intent m_statusListenerIntent;

	/**
	 * Reset to false on every pause.
	 */
	private boolean m_searchRequested = false;

	public BroadcastReceiver mStatusListener;

	private RelativeLayout m_rlRemixContainer;

	/**
	 * Set to null in onPause after unbinding; the volume keys read the service volume only when
	 * this is non-null.
	 */
	public IMediaService mService;

	// cast
	public MediaRouter mMediaRouter;
	/**
	 * Used with mMediaRouter in onResume; if either is null, onResume calls checkPlayServices
	 * instead of adding the router callback.
	 */
	private MediaRouteSelector mMediaRouteSelector;
	/**
	 * Added with active scan in onResume and removed in onPause, so route discovery runs only
	 * while the activity is in the foreground.
	 */
	private CastMediaRouterCallback mMediaRouterCallback;
	public ImageView m_imgAlbumArt;
	/**
	 * Set true just before each cast volume change made from a key press.
	 */
	private boolean m_settingCastVolume;
	/**
	 * Volume seek bar; while casting its progress is max times the cast volume, otherwise it is
	 * copied from the service volume.
	 */
	public SeekBar m_sbVolumeControl;
	/**
	 * Cancelled and set to null in both onPause and onDestroy; a failure there is only logged as a
	 * warning.
	 */
	private Dialog m_castDisableDialog;
	public LinearLayout m_llFineTunedControls;
	/**
	 * Cancelled with interruption and set to null in onDestroy.
	 */
	private YoutubeJSONTask m_youtubeTask;
	/**
	 * Dismissed and set to null on every pause.
	 */
	public AlbumartsDialogFragment m_albumartsDialog;
	/**
	 * Cancelled with interruption and set to null in onDestroy.
	 */
	private ImageSearchHTTPTask m_imageSearchTask;
	/**
	 * Its dialog, when one exists, is cancelled in onDestroy and the field is set to null.
	 */
	private YouTubePlayerDialogFragment m_youTubePlayerDialog;

	/**
	 * Gives both now-playing border panes the width newBorderWidth and the full parent height,
	 * pins them to the left and right edges, and anchors them above llNPMiddle when the list is
	 * showing or above llNPRemixControlsLand when it is not. Does nothing while the current
	 * context is MainActivity.
	 */
	private void adjustNPPopupLayout(boolean listDisplaying, int newBorderWidth) {
		if (m_currentContext.getClass() != MainActivity.class) {
			if (listDisplaying) {
				final RelativeLayout rlNowPlayingLeftBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingLeftBorder);
				RelativeLayout.LayoutParams lpLeft;
				final RelativeLayout rlNowPlayingRightBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingRightBorder);
				RelativeLayout.LayoutParams lpRight;

				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ ".adjustNPPopupLayout listDisplaying = true",
							"newBorderWidth = " + newBorderWidth);
				// New LayoutParams replace the old ones, so only the two rules added here apply;
				// any earlier rule on the border is dropped.
				lpLeft = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				lpLeft.addRule(RelativeLayout.ABOVE, R.id.llNPMiddle);
				rlNowPlayingLeftBorder.setLayoutParams(lpLeft);
				
				lpRight = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				lpRight.addRule(RelativeLayout.ABOVE, R.id.llNPMiddle);
				rlNowPlayingRightBorder.setLayoutParams(lpRight);
			} else {
				final RelativeLayout rlNowPlayingLeftBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingLeftBorder);
				RelativeLayout.LayoutParams lpLeft;
				final RelativeLayout rlNowPlayingRightBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingRightBorder);
				RelativeLayout.LayoutParams lpRight;

				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ ".adjustNPPopupLayout listDisplaying = false",
							"newBorderWidth = " + newBorderWidth);
				// Same width and edges as the list branch; only the view the borders sit above
				// differs.
				lpLeft = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				lpLeft.addRule(RelativeLayout.ABOVE,
						R.id.llNPRemixControlsLand);
				rlNowPlayingLeftBorder.setLayoutParams(lpLeft);
				
				lpRight = new RelativeLayout.LayoutParams(newBorderWidth,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				lpRight.addRule(RelativeLayout.ABOVE,
						R.id.llNPRemixControlsLand);
				rlNowPlayingRightBorder.setLayoutParams(lpRight);

			}
		}
	}

	/**
	 * While casting, volume-up and volume-down presses change the cast device volume and are
	 * consumed by returning true. When not casting, the seek bar is only synced to the service
	 * volume and the key continues to the default handling, which still adjusts the local stream.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		try {
			// Only key-down is handled, so one press and release steps the volume once.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (((MusicPlayerRemix) getApplication()).isCasting()) {
						double currentVolume = Cast.CastApi
								.getVolume(((MusicPlayerRemix) getApplication()).mApiClient);
						// At full volume nothing is set and the key falls through to
						// super.dispatchKeyEvent.
						if (currentVolume < 1.0) {
							try {
								// Step of one fifteenth capped at 1.0: from 0.95 the sum is
								// 1.0166..., so the result is 1.0. From 0.0, fifteen presses reach
								// the top.
								double newVolume = Math.min(currentVolume
										+ 0.06666666666666667, 1.0);
								m_settingCastVolume = true;
								Cast.CastApi
										.setVolume(
												((MusicPlayerRemix) getApplication()).mApiClient,
												newVolume);
								// The bar mirrors the new volume on its own scale, and the int
								// cast truncates: with a max of 100, a volume of 0.4 gives 40, but
								// an accumulated 0.39999 gives 39.
								m_sbVolumeControl
										.setProgress((int) (m_sbVolumeControl
												.getMax() * newVolume));
								// Consuming the event keeps the local stream volume from also
								// changing while the cast volume moves.
								return true;
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" dispatchKeyEvent - unable to increment casting volume",e.getMessage(),e);
							}
						}
					} else {
						// Local playback: the bar takes the service volume as read at key-down,
						// and the event is still passed to super.
						if (mService != null) {
							m_sbVolumeControl.setProgress(mService
									.getVolume());
						}
					}
					break;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (((MusicPlayerRemix) getApplication()).isCasting()) {
						double currentVolume = Cast.CastApi
								.getVolume(((MusicPlayerRemix) getApplication()).mApiClient);
						// At zero nothing is set and the key falls through to the default
						// handling.
						if (currentVolume > 0.0) {
							try {
								// Floor of 0.0: from 0.05 the difference is -0.0166..., so the
								// result is 0.0.
								double newVolume = Math.max(currentVolume
										- 0.06666666666666667, 0.0);
								m_settingCastVolume = true;
								Cast.CastApi
										.setVolume(
												((MusicPlayerRemix) getApplication()).mApiClient,
												newVolume);
								m_sbVolumeControl
										.setProgress((int) (m_sbVolumeControl
												.getMax() * newVolume));
								return true;
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" dispatchKeyEvent - unable to decrement casting volume",e.getMessage(),e);
							}
						}
					} else {
						if (mService != null) {
							m_sbVolumeControl.setProgress(mService
									.getVolume());
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" dispatchKeyEvent",e.getMessage(),e);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Every context menu registered on this activity gets the aesthetics menu with a fixed header
	 * title.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:"
					+ m_currentContext.getClass().getSimpleName()
					+ ".onCreateContextMenu", "beginning");
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.aesthetics, menu);
		menu.setHeaderTitle("Aesthetic Options");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Aesthetic choices are consumed here; any item setSelectedAestheticMenuItem rejects goes
		// to the default handling.
		if (setSelectedAestheticMenuItem(item))
			return true;
		else
			return super.onContextItemSelected(item);
	}

	/**
	 * Only logs and delegates; the service is released in onPause, not here.
	 */
	@Override
	public void onStop() {
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onStop", "onStop");
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onStop", e.getMessage(), e);
		}
		super.onStop();
	}

	/**
	 * Binds only when paused is set, clearing it first so a second call before the next onPause
	 * does nothing. A null token means the bind failed, and message 2 is sent to mHandler.
	 * Exceptions are logged, not rethrown.
	 */
	private void bindToMediaService() {
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " bindToMediaService", "bindToMediaService");
			if (paused) {
				paused = false;
				
				m_statusListenerIntent = null;
				
				mToken = MusicUtils.bindToService(this, osc);
				if (mToken == null) {
					// something went wrong
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"
								+ m_currentContext.getClass().getSimpleName()
								+ " bindToMediaService",
										"bindToService token is null - quitting");
					mHandler.sendEmptyMessage(2);
				}
			}
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " bindToMediaService", e.getMessage(), e);
		}
	}

	/**
	 * Calls super first, then requests the service bind and shows the album art the application
	 * has cached, if this screen has an art view.
	 */
	@Override
	public void onStart() {
		try {
			super.onStart();
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onStart", "onStart");
			
			bindToMediaService();

			// The view and the cached bitmap must both be non-null; with no cached art the view
			// keeps whatever image it had.
			if (m_imgAlbumArt != null) {
				if (((MusicPlayerRemix) getApplication())
						.getCurrentAlbumArt() != null) {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"
								+ m_currentContext.getClass().getSimpleName()
								+ ".onStart",
								"getCurrentAlbumArt is NOT NULL");
					m_imgAlbumArt
							.setImageBitmap(((MusicPlayerRemix) getApplication())
									.getCurrentAlbumArt());
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"
								+ m_currentContext.getClass().getSimpleName()
								+ ".onStart",
								"getCurrentAlbumArt is NULL");
				}
			}
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onStart", e.getMessage(), e);
		}
	}

	/**
	 * Storing the new intent means the getIntent call in the next onResume sees its action rather
	 * than the launch intent's.
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		if (m_INFO)
			Log.i("com.velbelor.musicplayerremix:"
					+ m_currentContext.getClass().getSimpleName()
					+ " onNewIntent", "onNewIntent");
		setIntent(intent);
	}

	/**
	 * Releases what onStart and onResume set up: dialogs, the router callback, the album art
	 * dialog, queued handler message 1, the status receiver and the service binding. Setting
	 * paused lets the next bindToMediaService bind again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onPause", "onPause");
			
			try {
				if (m_castDisableDialog != null) {
					m_castDisableDialog.cancel();
					m_castDisableDialog = null;
				}
			} catch (Exception e) {
				if (m_WARNING)
					Log.w("com.velbelor.musicplayerremix:WARNING in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause closing m_castDisableDialog",
							e.getMessage());
			}
			
			// Stops the active-scan route discovery that onResume started.
			if (mMediaRouter != null) {
				// Remove the MediaRouter callback
				mMediaRouter.removeCallback(mMediaRouterCallback);
			}
			
			m_searchRequested = false;
			
			if (m_albumartsDialog != null) {
				m_albumartsDialog.dismiss();
				m_albumartsDialog = null;
			}
			
			paused = true;
			// Drops any queued message 1 so the handler does not process it while the activity is
			// paused.
			mHandler.removeMessages(1);
			
			
			try {
				// Unregisters only when both the receiver and m_statusListenerIntent are set. An
				// IllegalArgumentException is logged, and the rest of onPause still runs.
				if (mStatusListener != null){
					if(m_statusListenerIntent != null){
						unregisterReceiver(mStatusListener);
						m_statusListenerIntent = null;
					}
				}
			} catch (IllegalArgumentException e) {
				if (m_ERROR)
					Log.e("com.velbelor.musicplayerremix:ERROR in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause while unregistering receiver",
							e.getMessage(), e);
			}

			// Before this activity unbinds, the main activity, when the application still holds
			// one, is told to refresh its current position.
			MainActivity mainActivity = ((MusicPlayerRemix) getApplication())
					.getMainActivity();
			if (mainActivity != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause", "updating main activity current pos");
				mainActivity.refreshCurrentPos();
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ " onPause", "main activity is NULL");
			}

			// Unbinding comes last. Clearing mService stops the volume keys from querying a
			// released service.
			MusicUtils.unbindFromService(mToken);
			mService = null;
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onPause", e.getMessage(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Intent intent = getIntent();
			String intentAction = null;
			if (intent != null)
				intentAction = intent.getAction();
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onResume", "onResume");
			
			// Casting counts as enabled when the preference has never been stored.
			boolean castingEnabled = ((MusicPlayerRemix) getApplication()).m_prefs
					.getBoolean("castingEnabled", true);

			if (castingEnabled) {
	
				// If the router, the selector or the application's remote player is missing,
				// checkPlayServices runs. Otherwise the stored callback is re-added with active
				// scan, matching its removal in onPause.
				if (mMediaRouter == null
						|| mMediaRouteSelector == null
						|| ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer == null) {

					try {
						// These checks only log which piece is null. checkPlayServices is called
						// once, whichever of the three is missing.
						if (mMediaRouter == null)
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "mMediaRouter is NULL - calling checkPlayServices");
						if (mMediaRouteSelector == null)
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "mMediaRouteSelector is NULL - calling checkPlayServices");
						if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer == null)
							if (m_INFO)
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "mRemoteMediaPlayer is NULL - calling checkPlayServices");
						
						
						checkPlayServices();
					} catch (Exception e) {
						if (m_ERROR)
							Log.e("com.velbelor.musicplayerremix:ERROR in "
									+ m_currentContext.getClass().getSimpleName()
									+ ".onResume",
									"Error while checking Google Play Services - "
											+ e.getMessage(), e);
					}
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "adding mMediaRouter callback");
					mMediaRouter.addCallback(mMediaRouteSelector,
							mMediaRouterCallback,
							MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
				}
			} else {
				// checkPlayServices is called even when casting is disabled.
				checkPlayServices();
			}

			// Requests a bind only if onPause ran since the last bind; otherwise this call does
			// nothing.
			bindToMediaService();

			customizeAesthetics(false, false);

			// Reads the multi-add flag from the application context and hands it straight to
			// togglePlaylistMultiAdd.
			boolean alreadyDisplayingInfo = ((MusicPlayerRemix) getApplicationContext())
					.getPlaylistMultiAddInfoDisplayed();
			
			togglePlaylistMultiAdd(alreadyDisplayingInfo);
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onResume", "onResume intentAction = "
						+ intentAction);
			// Defaults to hidden. INVISIBLE, not GONE, keeps the controls' space in the layout.
			boolean displayingFineTunedControls = ((MusicPlayerRemix) getApplication()).m_prefs
					.getBoolean("displayingFineTunedControls", false);
			if (displayingFineTunedControls)
				m_llFineTunedControls.setVisibility(LinearLayout.VISIBLE);
			else
				m_llFineTunedControls.setVisibility(LinearLayout.INVISIBLE);
			// Position, swipe setting, track info and pause button are refreshed after the bind
			// request; any exception here is logged and ends onResume early.
			refreshCurrentPos();
			refreshListGestures();

			updateTrackInfo(null, null, null);
			setPauseButtonImage();
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onResume", e.getMessage(), e);
		}
	}

	/**
	 * Cancels dialogs and background tasks, then strips drawables from the remix container. Each
	 * dialog is closed in its own try so one failure does not skip the rest.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " onDestroy", "onDestroy");
			
			try {
				if (m_castDisableDialog != null) {
					m_castDisableDialog.cancel();
					m_castDisableDialog = null;
				}
			} catch (Exception e) {
				if (m_WARNING)
					Log.w("com.velbelor.musicplayerremix:WARNING in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onDestroy closing m_castDisableDialog",
							e.getMessage());
			}

			try {
				if (m_youTubePlayerDialog != null) {
					if (m_youTubePlayerDialog.getDialog() != null) {
						m_youTubePlayerDialog.getDialog().cancel();
					} 
					m_youTubePlayerDialog = null;
				}
			} catch (Exception e) {
				if (m_WARNING)
					Log.w("com.velbelor.musicplayerremix:WARNING in "
							+ m_currentContext.getClass().getSimpleName()
							+ " onDestroy closing m_youTubePlayerDialog",
							e.getMessage());
			}


			// cancel(true) lets a running task be interrupted. Setting the fields to null drops
			// the activity's references to the tasks.
			if (m_imageSearchTask != null) {
				m_imageSearchTask.cancel(true);
				m_imageSearchTask = null;
			}
			if (m_youtubeTask != null) {
				m_youtubeTask.cancel(true);
				m_youtubeTask = null;
			}


			// Clears drawable callbacks across the whole container tree and requests garbage
			// collection. Setting the field to null means a repeated call skips this block.
			if (m_rlRemixContainer != null) {
				unbindDrawables(m_rlRemixContainer);
				System.gc();
				Runtime.getRuntime().gc();
				m_rlRemixContainer = null;
			}
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " onDestroy", e.getMessage(), e);
		}
	}
	
    /**
     * Depth-first walk: clears each view's background drawable callback, then recurses into every
     * child before removing all children from the group. Any exception is swallowed and ends the
     * walk for that subtree.
     */
    private void unbindDrawables(View view) {
    	try {
    		if (view.getBackground() != null) {
    			view.getBackground().setCallback(null);
    		}
    		if (view instanceof ViewGroup) {
    			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
    				unbindDrawables(((ViewGroup) view).getChildAt(i));
    			}
    			((ViewGroup) view).removeAllViews();
    		}
    	} catch (Exception e) {
    	}
    }

	/**
	 * Reads the position kept by the application. refreshNow runs only for a value above 0, so 0
	 * or a negative position leaves the display unchanged.
	 */
	public void refreshCurrentPos() {
		try {
			m_lastKnownPos = ((MusicPlayerRemix) getApplication())
					.getCurrentPos();
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"
						+ m_currentContext.getClass().getSimpleName()
						+ " refreshCurrentPos", "m_lastKnownPos = "
						+ m_lastKnownPos);
			if (m_lastKnownPos > 0)
				refreshNow(m_lastKnownPos, true);
		} catch (final Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " refreshCurrentPos", e.getMessage(), e);
		}
	}

	/**
	 * Looks up the now-playing list fragment by its portrait id, then by its landscape id. It sets
	 * swipe-to-remove from the enableNPSwipe preference, which defaults to true.
	 */
	public void refreshListGestures() {
		try {
			NowPlayingListFragment fragment;
			if ((fragment = ((NowPlayingListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.frNowPlayingList))) == null)
				fragment = ((NowPlayingListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.frNowPlayingListLand));
			// Exact class comparison, so a subclass of DragSortListView is left unchanged. If
			// neither fragment exists, the null fragment throws here and the error is only logged.
			if (fragment.getListView().getClass() == DragSortListView.class) {
				Boolean enableNPSwipe = ((MusicPlayerRemix) getApplication()).m_prefs
						.getBoolean("enableNPSwipe", true);
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:"
							+ m_currentContext.getClass().getSimpleName()
							+ " refreshListGestures", "enableNPSwipe = "
							+ enableNPSwipe);
				((DragSortListView) fragment.getListView())
						.setRemoveEnabled(enableNPSwipe);
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " refreshListGestures", e.getMessage(), e);
		}
	}
}
