/*
 * Abstract base for the app's activities that does two jobs: it applies the chosen look (album-art
 * colour, the device wallpaper, a shared image, or a saved or default app wallpaper) and it sets
 * up casting when Google Play Services is available. Both parts read settings from the application
 * object's m_prefs and keep shared state there: the cached app wallpaper, mRemoteMediaPlayer,
 * mApiClient and mCastWaitingToPlay. On the creation path, customizeAesthetics sets the theme
 * before the content view. checkPlayServices finds the cast button by id, so it only works once
 * that layout is in place.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognitionListener;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Also implements RecognitionListener, but none of those callbacks appear in this class, so
 * concrete subclasses must supply them.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

	/**
	 * Logging switches. Each log call is wrapped in a check of one of these flags, so turning a
	 * flag off silences that level of logging everywhere in this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;

	/**
	 * Set from the "backgroundColor" preference only when album-art colour matching is off;
	 * otherwise it keeps whatever value it had before.
	 */
	public int m_backgroundColor;
	/**
	 * Theme resource ids applied with setTheme; m_useSysWallpaperTheme is used only when the
	 * "useSysWallpaper" preference wins.
	 */
	private int m_regularTheme, m_useSysWallpaperTheme;
	/**
	 * Becomes true once the activity has been created with the system-wallpaper theme. It lets a
	 * later call that finds the system wallpaper newly enabled restart the activity, because a
	 * theme can only take effect on creation.
	 */
	private boolean m_sysWallpaperSet;
	/**
	 * Together with m_intent, holds a possible ACTION_SEND share. Both are set to null after a
	 * shared image is used, so the same image is not applied again.
	 */
	public String m_intentAction;
	private Intent m_intent;
	private int m_contentLayoutId;
	/**
	 * Last "wallpaperUri" preference value that was applied. It starts null, so the first equals()
	 * comparison always fails and the wallpaper loads.
	 */
	private String lastWallpaperUriStr;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouteDialogFactory mMediaRouteDialogFactory;
	/**
	 * Cached lookup of the cast button. It is reset to null when casting is turned off, so the
	 * next call looks it up again with findViewById.
	 */
	public MediaRouteButton m_mrbCast;
	/**
	 * A null value here means casting is unavailable or disabled for this activity.
	 */
	public MediaRouter mMediaRouter;
	private CastMediaRouterCallback mMediaRouterCallback;
	/**
	 * Non-null while the Play Services dialog is open; checkPlayServices will not build a second
	 * dialog while it is set.
	 */
	private Dialog m_castDisableDialog;
	/**
	 * Both listeners are attached to the cast button the first time checkPlayServices finds it, so
	 * they must be assigned before that call to have any effect.
	 */
	View.OnTouchListener CastTouchListener;
	View.OnLongClickListener CastLongClickListener;

	@SuppressWarnings("deprecation")
	private void customizeAesthetics(boolean activityCreation, boolean recreateWallpaper) {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","recreateWallpaper = "+recreateWallpaper);
			}
			Uri wallpaperUri = null;
			boolean matchAlbumArtColor = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("matchAlbumArtColor", true);
			boolean useSysWallpaper = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("useSysWallpaper", false);
			boolean forceRecreateWallpaper = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("forceRecreateWallpaper", false);
			boolean displayWallpaperMsg = false;

			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","saved forceRecreateWallpaper = "+forceRecreateWallpaper);
			}
			
			// The stored "forceRecreateWallpaper" flag is used once: if it is set, it is cleared
			// in prefs and stays true locally. In effect the local flag is pref OR
			// recreateWallpaper. Example: pref true and argument false gives true now and false on
			// the next call.
			if (forceRecreateWallpaper) {
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putBoolean("forceRecreateWallpaper", false);
				editor.apply();
			} else if (recreateWallpaper) {
				forceRecreateWallpaper = true;
			}
			
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","useSysWallpaper = "+useSysWallpaper);
			}
			String wallpaperUriStr = ((MusicPlayerRemix)getApplication()).m_prefs.getString("wallpaperUri", "");
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","wallpaperUriStr = "+wallpaperUriStr);
			}
			try {
				// Dropping the cached wallpaper first means none of the branches below can reuse
				// an out-of-date bitmap.
				if (forceRecreateWallpaper) ((MusicPlayerRemix)getApplication()).clearAppWallpaper();

				//***** Check to see if user is sharing an image file to be used
				//      as the app's wallpaper
				if (Intent.ACTION_SEND.equals(m_intentAction)) {
					if ((m_intent != null) && (m_intent.getType().startsWith("image/"))) {
						wallpaperUri = (Uri)m_intent.getParcelableExtra(Intent.EXTRA_STREAM);
						if (wallpaperUri != null) {
							//***** Clear the intent so that the shared image
							//      isn't applied again later
							m_intent = null;
							m_intentAction = null;
							// Replacing the activity's intent stops a later getIntent() from
							// handing back the share again.
							setIntent(new Intent());  //invalidate the intent

							if (wallpaperUri != null) {
								wallpaperUri = MusicUtils.getImageDataByPath(m_currentContext, wallpaperUri.getPath(), false);
								if (m_INFO) {
									Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","shared wallpaper content path = "+wallpaperUri.getPath());
								}
								// A shared image overrides the system-wallpaper setting for this
								// call only. It is also the only case that asks setWallpaper to
								// show its message.
								useSysWallpaper = false;
								displayWallpaperMsg = true;
							}
						}
					}
				}
			}catch(Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" customizeAesthetics (wallpaper shared logic)", e.getMessage(),e);
				}
			}

			// Order of precedence: album-art colour first, then the system wallpaper, then the
			// app's own wallpaper.
			if (matchAlbumArtColor) {
				//***** Set regular theme and layout on creation
				if (activityCreation) {
					setTheme(m_regularTheme);
					setContentView(m_contentLayoutId);
				}
				// Runs on every call, not only on creation, so the background can follow the
				// current album art.
				matchBackgroundToAlbumArt();
			} else if (useSysWallpaper) {
				//***** If we need to go with the device's wallpaper
				//      then use the appropriate theme
				if (activityCreation) {
					m_sysWallpaperSet = true;
					setTheme(m_useSysWallpaperTheme);
					setContentView(m_contentLayoutId);
				} else if (!m_sysWallpaperSet) {
					//***** Restart once so that the system wallpaper
					//      theme gets applied
					restartActivity();
				}
			} else {
				//***** Set regular theme and layout on creation
				if (activityCreation) {
					setTheme(m_regularTheme);
					setContentView(m_contentLayoutId);
				}
				if (activityCreation || !wallpaperUriStr.equals(lastWallpaperUriStr)) {
					if (wallpaperUri != null) {  //***** This only happens when user shares an image with MusicPlayerRemix
						setWallpaper(wallpaperUri, null, "content://media"+wallpaperUri.getPath(), displayWallpaperMsg);
					} else if (!wallpaperUriStr.equals("")) {   //***** wallpaper saved in prefs
						wallpaperUri = Uri.parse(wallpaperUriStr);

						// The cached bitmap is reused unless a rebuild was forced, which avoids
						// decoding the image again.
						if ((((MusicPlayerRemix)getApplication()).getAppWallpaper() != null) && !forceRecreateWallpaper) {
							//***** No Toast message when reusing the cached wallpaper
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","using cached app wallpaper");
							}
							setAppBackground(((MusicPlayerRemix)getApplication()).getAppWallpaper(), false);
						} else {
							setWallpaper(wallpaperUri, null, wallpaperUriStr, false);
						}
					} else {  //***** No wallpaper saved: use the cached or the default app wallpaper
						if ((((MusicPlayerRemix)getApplication()).getAppWallpaper() != null) && !forceRecreateWallpaper) {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" customizeAesthetics","using cached default app wallpaper");
							}
							setAppBackground(((MusicPlayerRemix)getApplication()).getAppWallpaper(), false);
						} else {
							// This resource Uri string is passed only as the string that
							// identifies the default wallpaper; the image itself comes from
							// getDrawable.
							Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/drawable/default_wallpaper");
							String imageUriStr = uri.toString();
							//***** Need to surround this with try/catch in case device is
							//      running very low on memory
							try {
								setWallpaper(null, getResources().getDrawable(R.drawable.default_wallpaper), imageUriStr, false);
							} catch (OutOfMemoryError e) {
								System.gc();
								Runtime.getRuntime().gc();
								Toast.makeText(m_currentContext, R.string.failed_to_set_wallpaper_msg, Toast.LENGTH_LONG).show();
								if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+" customizeAesthetics (setting default wallpaper)",e.getMessage());
							}
						}
					}
				}
				// Recorded only in the app-wallpaper branch, so switching back to this mode after
				// the others compares against the last value seen here.
				lastWallpaperUriStr = wallpaperUriStr;
			}

			// Example: with matching off and no saved colour, the application's
			// getDefaultAppBackgroundColor() is used.
			if (!matchAlbumArtColor) {
				m_backgroundColor = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("backgroundColor", ((MusicPlayerRemix)getApplication()).getDefaultAppBackgroundColor());
				setBackgroundColor(m_backgroundColor);
			}
		} catch(Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" customizeAesthetics", e.getMessage(),e);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void checkPlayServices() {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","checkPlayServices");
			}
			boolean castingEnabled = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("castingEnabled", true);
			if (castingEnabled && (m_castDisableDialog == null)) {
				final int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_currentContext);
				// Three outcomes: SUCCESS sets up casting; a user-recoverable error shows a
				// dialog; any other error sets mMediaRouter to null, which turns casting off for
				// this activity.
				if (playServicesStatus != ConnectionResult.SUCCESS) {
					if (GooglePlayServicesUtil.isUserRecoverableError(playServicesStatus)) {
						AlertDialog.Builder castDisableDialogBuilder = new AlertDialog.Builder(m_currentContext);
						castDisableDialogBuilder.setTitle(getResources().getString(R.string.cast_disable_title));
						castDisableDialogBuilder.setMessage(R.string.cast_disable_msg);
						// Choosing "disable" stores castingEnabled=false, requests a backup and
						// hides the cast button. On the cast preferences screen it also unchecks
						// the Chromecast box so the screen matches the preference.
						castDisableDialogBuilder.setNegativeButton(R.string.cast_disable_neg_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
									editor.putBoolean("castingEnabled", false);
									editor.apply();
									Utilities.requestBackup(m_currentContext);
									Toast.makeText(m_currentContext, R.string.cast_disable_toast_msg, Toast.LENGTH_LONG).show();
									mMediaRouter = null;
									if (m_INFO) {
										Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","Making mrbCast insivible since they just disabled casting");
									}
									if (m_mrbCast == null) {
										m_mrbCast = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
									}
									if (m_mrbCast != null) {
										((MusicPlayerRemix)getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
										m_mrbCast = null;
									}
									if (m_currentContext.getClass() == CastPrefsRBFActivity.class) {
										CheckedTextView chktvEnableChromecast = (CheckedTextView) findViewById(R.id.chktvEnableChromecast);
										if (chktvEnableChromecast != null) {
											chktvEnableChromecast.setChecked(false);
										}
									}
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" castDisableDialog No click", e.getMessage(),e);
									}
								}
								// Clearing the reference even after a failure allows a later
								// checkPlayServices call to show the dialog again.
								if (m_castDisableDialog != null) {
									m_castDisableDialog.cancel();
									m_castDisableDialog = null;
								}
							}
						})
						.setPositiveButton(R.string.cast_disable_pos_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									if (m_currentContext.getClass() == CastPrefsRBFActivity.class) {
										CheckedTextView chktvEnableChromecast = (CheckedTextView) findViewById(R.id.chktvEnableChromecast);
										if (chktvEnableChromecast != null) {
											chktvEnableChromecast.setChecked(true);
										}
									}
									m_castDisableDialog.cancel();
									m_castDisableDialog = null;
									GooglePlayServicesUtil.getErrorDialog(playServicesStatus, (Activity)m_currentContext, 101).show();
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" castDisableDialog Yes click", e.getMessage(),e);
									}
									m_castDisableDialog.cancel();
									m_castDisableDialog = null;
								}
							}
						})
						.setCancelable(true);
						m_castDisableDialog = castDisableDialogBuilder.show();
					} else {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","Google Play Services not supported on this device");
						}
						mMediaRouter = null;
					}
				} else {
					// The selector limits routes to receivers for the app id in
					// R.string.google_cast_app_id.
					mMediaRouter = MediaRouter.getInstance(getApplicationContext());
					mMediaRouteSelector = new MediaRouteSelector.Builder()
						.addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.google_cast_app_id)))
						.build();

					if (mMediaRouter == null) {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","mMediaRouter is NULL");
						}
					} else {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","mMediaRouter is not NULL");
						}
					}

					mMediaRouterCallback = new CastMediaRouterCallback();

					// The button is set up only when it is not already cached. It restores its
					// saved visibility, is drawn at alpha 0.9 on MainActivity, and gets the
					// listeners, selector and dialog factory.
					if (m_mrbCast == null) {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","retrieving mrbCast object");
						}
						m_mrbCast = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
						if (m_mrbCast != null) {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","m_mrbCast is NOT null");
							}
							((MusicPlayerRemix)getApplication()).restoreCastButtonVisibility(m_mrbCast);
							if ((m_currentContext.getClass() == MainActivity.class) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
								m_mrbCast.setAlpha((float) 0.9);
							}
							m_mrbCast.setOnTouchListener(CastTouchListener);
							m_mrbCast.setOnLongClickListener(CastLongClickListener);
							m_mrbCast.setRouteSelector(mMediaRouteSelector);
							mMediaRouteDialogFactory = new MediaRouteDialogFactory();
							m_mrbCast.setDialogFactory(mMediaRouteDialogFactory);
						} else {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","m_mrbCast is null");
							}
						}
					}

					((MusicPlayerRemix)getApplication()).mCastWaitingToPlay = false;
					// A single RemoteMediaPlayer is kept on the application and created only once.
					// Its listeners are anonymous classes that hold a reference to the activity
					// that created them, so status updates call setPauseButtonImage on that
					// activity.
					if (((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer == null) {
						((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer = new RemoteMediaPlayer();
						((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
							@Override
							public void onStatusUpdated() {
								try {
									if (((MusicPlayerRemix)getApplication()).mApiClient == null) {
										if (m_INFO) {
											Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","mApiClient is null");
										}
									} else {
										// On each status update the pause button image and the
										// media service's play state are refreshed before any
										// state-specific handling.
										MediaStatus mediaStatus = ((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.getMediaStatus();
										if (mediaStatus != null) {
											if (m_INFO) {
												Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","RemoteMediaPlayer status = "+mediaStatus.getPlayerState()+", mCastWaitingToPlay = "+((MusicPlayerRemix)getApplication()).mCastWaitingToPlay);
											}
											setPauseButtonImage();
											if (((MusicPlayerRemix)getApplication()).getMediaService() != null) {
												((MusicPlayerRemix)getApplication()).getMediaService().notifyPlayStateChange();
											}
											// A pending play waits until the receiver reports IDLE
											// or PAUSED. The flag is cleared first, so play is
											// sent only once per wait.
											if (((MusicPlayerRemix)getApplication()).mCastWaitingToPlay) {
												if ((mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) ||
														(mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED)) {
													((MusicPlayerRemix)getApplication()).mCastWaitingToPlay = false;
													((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.play(((MusicPlayerRemix)getApplication()).mApiClient);
													if (m_INFO) {
														Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","sending play command to cast receiver now that it's ready to play");
													}
												}
											} else {
												// With no pending play, an IDLE state is treated as
												// the end of the current track, and the media
												// service is told to move on.
												if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
													if (((MusicPlayerRemix)getApplication()).getMediaService() != null) {
														if (m_INFO) {
															Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","PLAYER_STATE_IDLE calling trackEnded");
														}
														((MusicPlayerRemix)getApplication()).getMediaService().trackEnded();
													} else {
														if (m_INFO) {
															Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","PLAYER_STATE_IDLE mService is null");
														}
													}
												}
											}
										} else {
											if (m_INFO) {
												Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated","mediaStatus is null");
											}
										}
									}
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onStatusUpdated",e.getMessage(),e);
									}
								}
							}
						});

						((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
							@Override
							public void onMetadataUpdated() {
								try {
									// Metadata updates are only logged; the title is read from the
									// MediaInfo metadata when both are present.
									MediaInfo mediaInfo = ((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.getMediaInfo();
									if (mediaInfo != null) {
										MediaMetadata metadata = mediaInfo.getMetadata();
										if (metadata != null) {
											if (m_INFO) {
												Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onMetadataUpdated","TITLE being casted = "+metadata.getString(MediaMetadata.KEY_TITLE));
											}
										}
									}
								} catch(Exception e) {
									if (m_ERROR) {
										Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" RemoteMediaPlayer onMetadataUpdated",e.getMessage(),e);
									}
								}
							}
						});
					}
				}

				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","playServicesStatus = "+playServicesStatus);
				}
			} else {
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" checkPlayServices","Making mrbCast insivible since casting is disabled");
				}
				// Casting disabled: the same hiding steps as the dialog's disable button, but
				// without changing prefs.
				mMediaRouter = null;
				if (m_mrbCast == null) {
					m_mrbCast = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
				}
				if (m_mrbCast != null) {
					((MusicPlayerRemix)getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
					m_mrbCast = null;
				}
			}
		} catch(Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" checkPlayServices", e.getMessage(),e);
			}
		}
	}
}
