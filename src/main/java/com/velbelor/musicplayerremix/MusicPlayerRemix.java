package com.velbelor.musicplayerremix;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

// Application used to keep track of several global variables
public class MusicPlayerRemix extends Application
{
	// local constants to turn log messages on/off
	private final boolean m_INFO = true;
	private final boolean m_WARNING = true;
	private final boolean m_ERROR = true;

	// preferences
	public SharedPreferences m_prefs;
	public SharedPreferences m_SpecialPrefs;

	// non-cached variables - maintained by this object, but kept for use by other objects
	private Bitmap m_currentAlbumArt = null;
	private Bitmap m_appWallpaper = null;
	private Cursor m_nowPlayingCursor = null;
	private int m_backgroundColor = Color.BLACK;
	/**
	 * -1 is the initial value, before any id has been stored.
	 */
	private long m_playlistMultiAddId = -1;  // can be playlistId, genreId, albumId, or artistId
	private String m_playlistMultiAddName = null;
	private boolean m_playlistMultiAddInfoDisplayed = false;

	private boolean m_albumArtDownloadInProgress = false;

	private ExtAudioRecorder m_recorder = null;
	private long m_currentPos = 0;  // Store current music position for audio recorder
	private MainActivity m_mainActivity = null;

	private PendingIntent m_sleepTimerIntent = null;
	/**
	 * The last visibility set through setCastButtonVisibility is remembered, so a newly created
	 * button can be given the same state by restoreCastButtonVisibility.
	 */
	private int m_castVisibility = View.GONE;

	private IMediaService mService = null;

	// Audio effects
	public Equalizer m_mediaEqualizer = null;
	public BassBoost m_mediaBassBoost = null;
	public Virtualizer m_mediaVirtualizer = null;

	// Chromecast
	public RemoteMediaPlayer mRemoteMediaPlayer = null;
	public GoogleApiClient mApiClient = null;
	public boolean mCastWaitingToPlay = false;
	public boolean mWaitingForCastReconnect = false;
	
	
	// constructor 
	public MusicPlayerRemix() {

	}

	// allow all activities to create the app-level preferences
	public void createPrefs(Context context) {
		// Created once. Later calls keep the first instance whatever context is passed.
		if (m_prefs == null) {
			m_prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	// object containing special preferences using getPackageName() string
	public void createSpecialPrefs(Context context) {
		if (m_SpecialPrefs == null) {
			// The file name is derived from the package name, so these values live apart from the
			// default preferences.
			m_SpecialPrefs = context.getSharedPreferences(this.getPackageName()+"_special_prefs",MODE_PRIVATE);
		}
	}

	// creates an Equalizer object so that it can be disabled
	public void createEqualizer(int priority, int sessionId) {
		try {
			// The special preference "musicEffectsDisabled" overrides the normal prefs. When it is
			// set, this call releases all three effects, not only the equalizer. m_SpecialPrefs
			// must have been created by createSpecialPrefs before this runs, otherwise the
			// NullPointerException is caught below and only the equalizer is released.
			boolean musicEffectsDisabled = m_SpecialPrefs.getBoolean("musicEffectsDisabled",false);
			if (musicEffectsDisabled == false) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createEqualizer","creating equalizer - sessionId = " + sessionId);
				m_mediaEqualizer = new Equalizer(priority,sessionId);
				if (m_mediaEqualizer != null) {
					boolean enableEqualizer = m_prefs.getBoolean("enableEqualizer",false);
					// Only the on/off state is applied here. Band levels or presets are applied
					// separately by setEqualizerLevels, which does nothing unless the equalizer is
					// enabled.
					int status = m_mediaEqualizer.setEnabled(enableEqualizer);
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createEqualizer","equalizer enabled = " + enableEqualizer + " - status = " + status);
				} else {
					throw new Exception("Unable to create Equalizer object");
				}
			} else {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createEqualizer","equalizer disabled");
				destroyEqualizer();
				destroyBassBoost();
				destroyVirtualizer();
			}
		} catch (NoClassDefFoundError e) {
			m_mediaEqualizer = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createEqualizer (NoClassDefFoundError)",e.getMessage(),e);
		} catch (ExceptionInInitializerError e) {
			m_mediaEqualizer = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createEqualizer (ExceptionInInitializerError)",e.getMessage(),e);
		} catch (Exception e) {
			destroyEqualizer();
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createEqualizer",e.getMessage(),e);
		}		
	}

	// creates a BassBoost object so that it can be disabled
	public void createBassBoost(int priority, int sessionId) {
		try {
			// Same rule as createEqualizer: with effects disabled, every effect is released.
			boolean musicEffectsDisabled = m_SpecialPrefs.getBoolean("musicEffectsDisabled",false);
			if (musicEffectsDisabled == false) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createBassBoost","creating bass boost - sessionId = " + sessionId);
				// A strength of 0 means off. Any positive stored strength both sets the level and
				// enables the effect. The int is narrowed to short, so stored values outside the
				// short range wrap.
				int bassBoostStrength = m_prefs.getInt("bassBoostStrength",0);
				m_mediaBassBoost = new BassBoost(priority,sessionId);
				if (m_mediaBassBoost != null) {
					// Strength is set before enabling, so the effect never runs briefly at a stale
					// level.
					m_mediaBassBoost.setStrength((short) bassBoostStrength);
					if (bassBoostStrength > 0) {
						int status = m_mediaBassBoost.setEnabled(true);
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createBassBoost","bass boost enabled - status = " + status);
					} else {
						int status = m_mediaBassBoost.setEnabled(false);
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createBassBoost","bass boost disabled - status = " + status);
					}
				} else {
					throw new Exception("Unable to create Bass Boost object");
				}
			} else {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createBassBoost","bass boost disabled");
				destroyEqualizer();
				destroyBassBoost();
				destroyVirtualizer();
			}
		} catch (NoClassDefFoundError e) {
			m_mediaBassBoost = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createBassBoost (NoClassDefFoundError)",e.getMessage(),e);
		} catch (ExceptionInInitializerError e) {
			m_mediaBassBoost = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createBassBoost (ExceptionInInitializerError)",e.getMessage(),e);
		} catch (Exception e) {
			destroyBassBoost();
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createBassBoost",e.getMessage(),e);
		}		
	}

	// creates a Virtualizer object so that it can be disabled
	public void createVirtualizer(int priority, int sessionId) {
		try {
			// Same rule as createEqualizer: with effects disabled, every effect is released.
			boolean musicEffectsDisabled = m_SpecialPrefs.getBoolean("musicEffectsDisabled",false);
			if (musicEffectsDisabled == false) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createVirtualizer","creating virtualizer - sessionId = " + sessionId);
				// Same convention as bass boost: 0 disables, a positive value enables at that
				// strength, and the value is narrowed to short.
				int virtualizerStrength = m_prefs.getInt("virtualizerStrength",0);
				m_mediaVirtualizer = new Virtualizer(priority,sessionId);
				if (m_mediaVirtualizer != null) {
					m_mediaVirtualizer.setStrength((short) virtualizerStrength);
					if (virtualizerStrength > 0) {
						int status = m_mediaVirtualizer.setEnabled(true);	
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createVirtualizer","virtualizer enabled - status = " + status);
					} else {
						int status = m_mediaVirtualizer.setEnabled(false);	
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createVirtualizer","virtualizer disabled - status = " + status);
					}
				} else {
					throw new Exception("Unable to create Virtualizer object");
				}
			} else {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createVirtualizer","virtualizer disabled");
				destroyEqualizer();
				destroyBassBoost();
				destroyVirtualizer();
			}
		} catch (NoClassDefFoundError e) {
			m_mediaVirtualizer = null; 
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createVirtualizer (NoClassDefFoundError)",e.getMessage(),e);
		} catch (ExceptionInInitializerError e) {
			m_mediaVirtualizer = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createVirtualizer (ExceptionInInitializerError)",e.getMessage(),e);
		} catch (Exception e) {
			destroyVirtualizer();
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" createVirtualizer",e.getMessage(),e);
		}		
	}

	// updates equalizer levels given current actual preferences or preset number
	public void setEqualizerLevels() {
		try {
			if (m_mediaEqualizer != null) {
				if (m_mediaEqualizer.getEnabled()) {
					final short nbands = m_mediaEqualizer.getNumberOfBands();

					// first check to see if a preset equalizer is defined
					final int eqPreset = m_prefs.getInt("eqPreset",-1);
					if (eqPreset >= 0) {
						if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" setEqualizerLevels","eqPreset = " + eqPreset);
						m_mediaEqualizer.usePreset((short) eqPreset);
					} else {
						// pull each of the equalizer band levels from the preferences and use them
						for (short i=0; i<nbands; ++i) {
							final int level = m_prefs.getInt("eqLevel"+i,0);
							if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" setEqualizerLevels","level[" + i + "] = " + level);
							m_mediaEqualizer.setBandLevel(i,(short) level);
						}				
					}
				} else {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" setEqualizerLevels","equalizer is disabled");
				}
			} else {
				if (m_WARNING) Log.w("com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" setEqualizerLevels","m_mediaEqualizer is NULL");
			}
		} catch (Exception e) {
			// Any failure releases the equalizer and drops the reference, so later calls see a null
			// equalizer and only log a warning.
			destroyEqualizer();
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" setEqualizerLevels",e.getMessage(),e);
		}		
	}

	// releases m_mediaEqualizer if it is defined
	public void destroyEqualizer() {
		try {
			if (m_mediaEqualizer != null) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix destroyEqualizer","releasing equalizer");
				// The field is nulled after release, so calling destroy twice is a no-op. If
				// release throws, the field is still nulled in the catch.
				m_mediaEqualizer.release();
				m_mediaEqualizer = null;
			}
		// NOTE: Must wrap inside a try/catch loop
		} catch (ExceptionInInitializerError e) {
			m_mediaEqualizer = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" destroyEqualizer (ExceptionInInitializerError)",e.getMessage(),e);
		} catch (Exception e) {
			m_mediaEqualizer = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" destroyEqualizer",e.getMessage(),e);
		}		
	}

	// releases m_mediaBassBoost if it is defined
	public void destroyBassBoost() {
		try {
			if (m_mediaBassBoost != null) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix destroyBassBoost","releasing bass boost");
				// The field is nulled after release, so calling destroy twice is a no-op. If
				// release throws, the field is still nulled in the catch.
				m_mediaBassBoost.release();
				m_mediaBassBoost = null;
			}
		// NOTE: Must wrap inside a try/catch loop
		} catch (ExceptionInInitializerError e) {
			m_mediaBassBoost = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" destroyBassBoost (ExceptionInInitializerError)",e.getMessage(),e);
		} catch (Exception e) {
			m_mediaBassBoost = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" destroyBassBoost",e.getMessage(),e);
		}		
	}

	// releases m_mediaVirtualizer if it is defined
	public void destroyVirtualizer() {
		try {
			if (m_mediaVirtualizer != null) {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix destroyVirtualizer","releasing virtualizer");
				// The field is nulled after release, so calling destroy twice is a no-op. If
				// release throws, the field is still nulled in the catch.
				m_mediaVirtualizer.release();
				m_mediaVirtualizer = null;
			}
		} catch (ExceptionInInitializerError e) {
			m_mediaVirtualizer = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" destroyVirtualizer (ExceptionInInitializerError)",e.getMessage(),e);			
		} catch (Exception e) {
			m_mediaVirtualizer = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" destroyVirtualizer",e.getMessage(),e);
		}		
	}

	// cleanup in case device memory gets filled up
	@Override
	public void onLowMemory() {
		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in MusicPlayerRemix","LOW MEMORY");
		
		System.gc();
		Runtime.getRuntime().gc();
	}

	public boolean getPlaylistMultiAddInfoDisplayed() { return(m_playlistMultiAddInfoDisplayed); }
	public void setPlaylistMultiAddInfoDisplayed(boolean infoDisplayed) { m_playlistMultiAddInfoDisplayed = infoDisplayed; }

	public long getPlaylistMultiAddId() { return(m_playlistMultiAddId); }
	public void setPlaylistMultiAddId(long id) { m_playlistMultiAddId = id; }
	
	public String getPlaylistMultiAddName() { return(m_playlistMultiAddName); }
	public void setPlaylistMultiAddName(String name) { m_playlistMultiAddName = name; }
	
	// get the current album art - this is not maintained by all activities but some need to have a reference to it
	public Bitmap getCurrentAlbumArt() {
		return(m_currentAlbumArt);
	}

	// set the current album art for use by other classes 
	public void setCurrentAlbumArt(Bitmap bm) {
		m_currentAlbumArt = bm;
	}

	// get the app wallpaper - this is not maintained by all activities but some need to have a reference to it
	public Bitmap getAppWallpaper() {
		return(m_appWallpaper);
	}

	// set the app wallpaper for use by other classes 
	public void setAppWallpaper(Bitmap bm) {
		m_appWallpaper = bm;
	}

	// clear the app wallpaper - this is not maintained by all activities but some need to have a reference to it
	public void clearAppWallpaper() {
		try {
			if (m_appWallpaper != null) {
		        // Recycling frees the bitmap's pixels for every holder of this reference, not only
		        // this object. Callers must not keep using a wallpaper obtained earlier through
		        // getAppWallpaper.
		        if (m_appWallpaper.isRecycled() == false) {  // not sure if this first check is necessary
		        	m_appWallpaper.recycle();
		        }
		        m_appWallpaper = null;
			}
	    } catch (Exception e) {
	    	m_appWallpaper = null;
			if (m_ERROR) Log.e("ERROR in com.velbelor.musicplayerremix:"+ getClass().getSimpleName() +" clearAppWallpaper",e.getMessage(),e);
	    }
	}
	
	// get the default background color - this depends on the Android version it is running on
    public int getDefaultAppBackgroundColor() {
		// for newer versions of Android use a lighter blue
		if (Build.VERSION.SDK_INT >= 11) {
			return 0xff0857a6;  // lighter blue
		} else {
			return 0xff023b73;  // dark blue
		}
    }

    // get the default nowPlaying background color - this applies to main and nowPlaying layouts
    public int getDefaultBackgroundColor() {
    	return 0xff33b5e5;  // lighter blue
    }
    
	// set the now playing cursor for use by other classes 
    // HOWEVER - m_nowPlayingCursor is only intended to be used temporarily while onCreate is called;
    //              inevitably it is closed leaving it in a bad state
    public void setNowPlayingCursor(Cursor c) {
    	try {
    		m_nowPlayingCursor = c;
    	} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicPlayerRemix.setNowPlayingCursor",e.getMessage(),e);
    	}
    }

	// get the now playing cursor for use by other classes 
    public Cursor getNowPlayingCursor() {
		return(m_nowPlayingCursor);
	}

	public void setBackgroundColor(int backgroundColor) {
		m_backgroundColor = backgroundColor;
	}

	public int getBackgroundColor() {
		return(m_backgroundColor);
	}

    // NowPlayingData where str
    public void setNowPlayingDataWhereStr(String nowPlayingDataWhereStr) {
    	// Stored with apply(), which writes asynchronously. The in-memory value seen by the getter
    	// is updated at once, but the file may lag behind a process kill.
    	SharedPreferences.Editor ed = m_SpecialPrefs.edit();
		ed.putString("nowPlayingDataWhereStr",nowPlayingDataWhereStr);
		ed.apply();
    }
    public String getNowPlayingDataWhereStr() {
    	// Returns null until a value has been stored.
    	return m_SpecialPrefs.getString("nowPlayingDataWhereStr",null);
    }

    // NowPlayingData sort order
    public void setNowPlayingDataSortOrder(String nowPlayingDataSortOrder) {
    	SharedPreferences.Editor ed = m_SpecialPrefs.edit();
		ed.putString("nowPlayingDataSortOrder",nowPlayingDataSortOrder);
		ed.apply();
    }
    public String getNowPlayingDataSortOrder() {
    	return m_SpecialPrefs.getString("nowPlayingDataSortOrder",null);
    }

	public void setAlbumArtDownloadInProgress(boolean albumArtDownloadInProgress) {
		m_albumArtDownloadInProgress = albumArtDownloadInProgress;
	}

	public boolean getAlbumArtDownloadInProgress() {
		return(m_albumArtDownloadInProgress);
	}
	
	public void setAudioRecorder(ExtAudioRecorder recorder) {
		m_recorder = recorder;
	}

	public ExtAudioRecorder getAudioRecorder() {
		return(m_recorder);
	}

	public void setCurrentPos(long currentPos) {
		m_currentPos = currentPos;
	}

	public long getCurrentPos() {
		return(m_currentPos);
	}
	
	public void setSleepTimerIntent(PendingIntent sleepTimerIntent) {
		m_sleepTimerIntent = sleepTimerIntent;
	}

	public PendingIntent getSleepTimerIntent() {
		return(m_sleepTimerIntent);
	}
	
	public void setMainActivity(MainActivity activity) {
		m_mainActivity = activity;
	}

	public MainActivity getMainActivity() {
		return(m_mainActivity);
	}

	public void setCastButtonVisibility(MediaRouteButton mrbCast, int visibility) {
		// The value is stored before it is applied, so restoreCastButtonVisibility reproduces it
		// on other screens.
		m_castVisibility = visibility;
		mrbCast.setVisibility(visibility);
	}
	
	public void restoreCastButtonVisibility(MediaRouteButton mrbCast) {
		mrbCast.setVisibility(m_castVisibility);
	}

	public boolean isCasting() {
		boolean isCastingFlag = false;
		try {
			// Casting counts only when both Cast objects exist and the client is currently
			// connected. A player left over after a disconnect reports false.
			if ((mRemoteMediaPlayer != null) && (mApiClient != null) && (mApiClient.isConnected())) {
				isCastingFlag = true;
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicPlayerRemix.isCasting",e.getMessage(),e);
		}
		return(isCastingFlag);
	}
	
	public void setMediaService(IMediaService svc) {
		mService = svc;
	}

	public IMediaService getMediaService() {
		return(mService);
	}

	public int calculateMenuBackgroundColor(int refColor) {
    	// these menu items use these colors
    	int menuBackgroundColor = 0xffcdcdcd;  // opaque grey used if we can't extract the real backgroundColor
    	// The alpha is masked off first, so the opacity of refColor never affects the derived menu
    	// color.
    	int refColorWithoutAlpha = refColor & 0x00ffffff;
		try {
			// calculate a slightly translucent menu background color lighter than the refColor
			int red = Color.red(refColorWithoutAlpha);
			int green = Color.green(refColorWithoutAlpha);
			int blue = Color.blue(refColorWithoutAlpha);
			
			// Integer division pulls each channel most of the way toward 0xff while keeping a
			// trace of the reference hue: 0 becomes 213 and 255 stays 255. A divisor of 1 would
			// return the reference channel unchanged.
			red = 0xff - (0xff - red) / 6;  // note 6 controls how much lighter the color becomes and must be bigger than 1
			green = 0xff - (0xff - green) / 6;
			blue = 0xff - (0xff - blue) / 6;
			
			// The alpha byte 0xea is added on top of the three shifted channels; each channel is
			// at most 0xff, so the sums never carry into a neighbouring byte. For example,
			// refColor 0xff0857a6 gives red 0x08, so red = 255 - 247/6 = 255 - 41 = 214, and the
			// result is 0xead6e6f1.
			menuBackgroundColor = 0xea000000 + (red<<16) + (green<<8) + blue;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in MusicPlayerRemix calculateMenuBackgroundColor",e.getMessage(),e);
		}
		return(menuBackgroundColor);
	}
	
}
