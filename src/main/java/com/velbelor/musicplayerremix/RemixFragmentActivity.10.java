/*
 * Shared base for the app's activities that hold the now-playing, main-menu and quick-menu
 * drawers. It saves favorites and bookmarks through content providers, starts cancellable
 * album-art image searches behind one progress dialog, starts shuffled or full-library playback,
 * and fills the track text views from the bound media service. Back and Menu key handling first
 * closes or toggles the drawers, and only when nothing is open does it hand the key to the
 * framework. m_searchRequested links onSearchRequested to the next Menu key release, so that
 * release is not read as a drawer toggle. updateTrackInfo is the central refresh: it prefers names
 * passed in, falls back to mService, and shows either play statistics through displayPlayInfo or
 * artist and album text.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.youtube.player.YouTubePlayer;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

	/**
	 * Static switches that every logging call in the class checks before writing info or error
	 * entries.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
    
	/**
	 * Values of the most recent album-art search, set by initiateAlbumArtSearch.
	 */
	public String m_imageSearchQueryStr;
	private ProgressDialog m_albumartProgressDialog;
	/**
	 * Holds at most one running search task; a new search cancels the old one first.
	 */
	private ImageSearchHTTPTask m_imageSearchTask;
	public long m_imageSearchSongId;
	public long m_imageSearchAlbumId;
	public String m_imageSearchAlbumName;
	public String m_imageSearchArtistName;
	/**
	 * Set to true only by the progress dialog's cancel listener, and reset to false at the start
	 * of every search.
	 */
	private boolean m_albumArtDownloadingCancelled;
	/**
	 * Set by onSearchRequested and cleared by the next Menu key release in onKeyUp, which is then
	 * passed to the framework instead of toggling the main menu.
	 */
	private boolean m_searchRequested;
	
	/**
	 * When true, and the current context is MainActivity, updateTrackInfo shows play count and
	 * last-play text instead of artist and album; passing explicit names to updateTrackInfo clears
	 * it.
	 */
	public boolean m_displayingPlayInfo;
	
	public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
	public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
	public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
  	private TabHost mTabHost;
  	
  	public TextView m_tvSongName;
  	public TextView m_tvArtistName;
  	public TextView m_tvAlbumName;
  	public TextView m_tvArtistAlbum;	
  	
  	/**
  	 * Length of the current track as reported by mService.duration(), refreshed on each
  	 * service-based updateTrackInfo.
  	 */
  	public long mDuration;
	
	public IMediaService mService;
	
	/**
	 * Dismissed and set to null by onBackPressed when the YouTube player is showing.
	 */
	private YouTubePlayerDialogFragment  m_youTubePlayerDialog;
	public YouTubePlayer m_youTubePlayer;
	public boolean m_youTubePlayerDisplayed;

	/**
	 * Builds one favorite row and inserts it at the end of the favorites list. type picks how
	 * specific the favorite is: 0 uses the most specific non-null name (song, else album, else
	 * artist), 1 saves the album when a song name is given and otherwise the artist, and 2 always
	 * saves the artist. For example, type 0 with song "X", artist "A" and album "B" gives title X,
	 * subtitle "A - B" and the JSON {"songName":"X","artistName":"A","albumName":"B"}.
	 * JSONObject.quote escapes quotes and backslashes in the names.
	 */
	@TargetApi(11)
	public void saveFave(Context context, int type, String songName, String albumName, String artistName, 
			long albumId) {
	
		Uri newFave = null;
		
		String faveType = "";
		String faveIdJSON = "";
		String faveTitle = "";
		String faveSubtitle = "";
		// Stays "unknown error" when the insert returns null without throwing, so the error dialog
		// still has details to show.
		String errDetails = "unknown error";
		
		try {
			switch (type) {
			case 0:
				if (songName != null) {
					faveType = "Song";
					faveIdJSON = "{\"songName\":" + JSONObject.quote(songName) + ",\"artistName\":" + JSONObject.quote(artistName) 
						+ ",\"albumName\":" + JSONObject.quote(albumName) + "}";
					faveTitle = songName;
					faveSubtitle = artistName + " - " + albumName;
				} else if (albumName != null) {
					faveType = "Album";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + ",\"albumName\":" 
						+ JSONObject.quote(albumName) + ",\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
					faveTitle = albumName;
					faveSubtitle = artistName;
				} else {
					faveType = "Artist";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + "}";
					faveTitle = artistName;
					faveSubtitle = "Artist";
				}
				break;
			// In this case a song name only chooses album over artist; the song itself is never
			// saved.
			case 1:
				if (songName != null) {
					faveType = "Album";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + ",\"albumName\":" 
						+ JSONObject.quote(albumName) + ",\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
					faveTitle = albumName;
					faveSubtitle = artistName;
				} else {
					faveType = "Artist";
					faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + "}";
					faveTitle = artistName;
					faveSubtitle = "Artist";
				}
				break;
			// A type other than 0, 1 or 2 matches no case, so the row is inserted with empty type,
			// JSON and title strings.
			case 2:
				faveType = "Artist";
				faveIdJSON = "{\"artistName\":" + JSONObject.quote(artistName) + "}";
				faveTitle = artistName;
				faveSubtitle = "Artist";
				break;
			}
			
			// The new favorite goes after all existing ones: it takes the highest SortOrder plus
			// one, or 0 when the table is empty. For example, existing orders 0, 1 and 4 give 5.
			int sortOrder = 0;
		
			String[] projection = new String[] { "SortOrder" };
			Cursor c = context.getContentResolver().
	        		query(FavesContentProvider.CONTENT_URI, projection, null, null, "SortOrder DESC");
			if (c.getCount() > 0) {
				c.moveToFirst();
				sortOrder = c.getInt(c.getColumnIndexOrThrow("SortOrder")) + 1;
			}
			
			ContentValues faveRow = new ContentValues();
			faveRow.put("FaveType", faveType);
			faveRow.put("FaveIdJSON", faveIdJSON);
			faveRow.put("FaveTitle", faveTitle);
			faveRow.put("FaveSubtitle", faveSubtitle);
			faveRow.put("SortOrder", sortOrder);
		    
			// A null Uri here, or an exception above, leads to the error dialog below instead of
			// the confirmation toast.
			newFave = context.getContentResolver().insert(FavesContentProvider.CONTENT_URI, faveRow);	
		    
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + ".saveFave", e.getMessage(), e);
			}
			errDetails = e.getMessage();
		}
		
		// The list refresh runs whether or not the insert worked, in its own try block so a
		// failure there cannot stop the user feedback below.
		try {
			refreshFavesList();
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + ".saveFave - calling refreshFavesList", e.getMessage(), e);
			}
		}
		
		if (newFave != null) {
			Toast.makeText(context, "\"" + faveTitle + "\" " + getResources().getString(R.string.added_to_favorites),
		    	    Toast.LENGTH_SHORT).show();
    	} else {
    		// Modal dialog that cannot be cancelled; the OK button has no action of its own and
    		// simply closes it.
    		new AlertDialog.Builder(context).setTitle(R.string.add_fave_error)
    		.setMessage("Error Details: " + errDetails)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    			}
    		})
    		.setCancelable(false)
    		.show();
    	}
	}
	
	/**
	 * Stores a bookmark with the position in milliseconds, and uses the position in seconds,
	 * formatted as a time string, as the title. For example, songPos 125000 passes 125 to
	 * makeTimeString. After a successful insert the service is asked to reload its bookmarks; a
	 * remote failure there is only printed. A failed insert shows the same style of modal error
	 * dialog as saveFave.
	 */
	public void saveBookmark(Context context, String songName, String albumName,
			String artistName, long songPos) {
		
		Uri newBookmark = null;
		String errDetails = "unknown error";
		
		try {
			ContentValues bookmarkRow = new ContentValues();
			bookmarkRow.put("BookmarkSongName", songName);
			bookmarkRow.put("BookmarkAlbumName", albumName);
			bookmarkRow.put("BookmarkArtistName", artistName);
			bookmarkRow.put("BookmarkSongPos", songPos);
			
			bookmarkRow.put("BookmarkTitle", MusicUtils.makeTimeString(this, songPos / 1000));
			bookmarkRow.put("BookmarkSubtitle", " ");
			
		    newBookmark = context.getContentResolver().insert(BookmarksContentProvider.CONTENT_URI, bookmarkRow);
		    
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + ".saveBookmark", e.getMessage(), e);
			}
			errDetails = e.getMessage();
		}
		
		if (newBookmark != null) {
			try {
				mService.refreshBookmarks();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			new AlertDialog.Builder(context).setTitle(R.string.add_bookmark_error)
			.setMessage("Error Details: " + errDetails)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setCancelable(false)
			.show();
		}
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    try {
	    	super.onSaveInstanceState(outState);
		
	    	if (m_INFO) {
	    		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", "onSaveInstanceState");
	    	}
	    	// The current tab tag is saved under "tab" only when a TabHost exists; with no
	    	// TabHost, nothing extra is written.
	    	if (mTabHost != null) outState.putString("tab", mTabHost.getCurrentTabTag());
    	
	    } catch (Exception e) {
	    	if (m_ERROR) {
	    		Log.e("com.velbelor.musicplayerremix:ERROR in " 
	    				+ m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", e.getMessage(), e);
	    	}
	    }
	}

	/**
	 * Closes all drawers before the search UI appears and records that a search was requested. The
	 * now-playing drawer may be null, but the main and quick menus are used without a null check:
	 * if one is null, the exception is logged and the flag is not set. It always returns the
	 * framework's result.
	 */
	@Override
	public boolean onSearchRequested() {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onSearchRequested", "onSearchRequested");
			}
			
			if (m_sdNowPlaying != null) {
				m_sdNowPlaying.close();	
			}
			m_sdMainMenu.close();
			m_sdQuickMenu.close();
				
			m_searchRequested  = true;
			
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + " onSearchRequested", e.getMessage(), e);
			}
		}
		
	    return super.onSearchRequested();
	}
	
	/**
	 * Only request code 100 is handled. On RESULT_OK the returned URI is stored as wallpaperUri,
	 * matchAlbumArtColor and useSysWallpaper are turned off, and forceRecreateWallpaper is turned
	 * on. Any other code, or a cancelled result, changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	    switch(requestCode) { 
	    case 100:
	        if (resultCode == Activity.RESULT_OK) {
	        	try {
	        		Uri selectedImageUri = imageReturnedIntent.getData();
	        		String imageUriStr = selectedImageUri.toString();
                
	        		SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        		prefsEditor.putString("wallpaperUri", imageUriStr);
	        		prefsEditor.putBoolean("matchAlbumArtColor", false);
	        		prefsEditor.putBoolean("useSysWallpaper", false);
	        		prefsEditor.putBoolean("forceRecreateWallpaper", true);
	        		// apply() writes the preferences asynchronously; the restart below rebuilds
	        		// the activity so it reads the new values.
	        		prefsEditor.apply();
	        		
	        		Utilities.requestBackup(m_currentContext);
               
	        		restartActivity();	
	        		
	        	} catch (Exception e) {
	        		if (m_ERROR) {
	        			Log.e("com.velbelor.musicplayerremix:ERROR in " 
	        					+ m_currentContext.getClass().getSimpleName() + " onActivityResult", e.getMessage(), e);
	        		}
	        	}
	        } 
	        
	        break;
	    }
	}
	
	//
	// if back button pressed while a drawer is opened, close that drawer instead of exiting
	//
	@Override
	public void onBackPressed() {
		// One Back press closes at most one thing, checked in this order: the now-playing drawer,
		// the main menu, the quick menu, then the YouTube dialog. Only when none of these is open
		// does the default Back behaviour run, which may leave the activity.
		boolean nowPlayingPanelOpened = false;
		
		try {
			if (m_sdNowPlaying != null && m_sdNowPlaying.isOpened()) {
				nowPlayingPanelOpened = true;
				m_sdNowPlaying.animateClose();		
			}
		
			if (!nowPlayingPanelOpened) {
				if (m_sdMainMenu.isOpened()) {
					m_sdMainMenu.animateClose();
				} else if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.animateClose();
				} else if (m_youTubePlayerDisplayed) {
					if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:ERROR in " 
								+ m_currentContext.getClass().getSimpleName() + " onBackPressed", "dismissing YouTube dialog");
					}
										
					if (m_youTubePlayer != null) {
						// Fullscreen is turned off before the dialog is dismissed.
						m_youTubePlayer.setFullscreen(false);
					}
					
					if (m_youTubePlayerDialog != null) {
						m_youTubePlayerDialog.dismiss();
						m_youTubePlayerDialog = null;
					}
				} else {
					if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:ERROR in " 
								+ m_currentContext.getClass().getSimpleName() + " onBackPressed", "calling super.onBackPressed");
					}
					
					super.onBackPressed();
				}
			}
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + " onBackPressed", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * A Menu key release toggles the main menu and consumes the event, unless a search was just
	 * requested; in that case the flag is cleared and the key goes to the framework. Other keys
	 * always go to the framework. If an exception occurs, rtn stays true, so the event counts as
	 * handled.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rtn = true;
		
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onKeyUp", "keyCode = " + keyCode + ", m_searchRequested = " + m_searchRequested);
			}
		
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (!m_searchRequested) {
					m_sdMainMenu.animateToggle();
					if (!m_sdMainMenu.isOpened()) {
						// isOpened is checked right after the toggle, so this call runs only when
						// the toggle leaves the drawer closed.
						m_sdMainMenu.sliderDisplayed(-1.0f);
					}
					return rtn;
				} else {
					m_searchRequested = false;
				}
			}
		
			rtn = super.onKeyUp(keyCode, event);
		} catch (Exception e){
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+ m_currentContext.getClass().getSimpleName() + " onKeyUp - keyCode = " + keyCode, e.getMessage(), e);
			}
		}
		
		return rtn;	
	}
	
	
    /**
     * Starts a new image search for queryStr and keeps one progress dialog for repeated calls.
     * songId and queryStr are always replaced, while a negative albumId or a null or empty album
     * or artist name keeps the earlier value. Any running search task is cancelled before a new
     * one is created and started with the URL built from queryStr.
     */
    public void initiateAlbumArtSearch(
    		String artistName, String albumName, long albumId, String queryStr, long songId
    		) {
    	
		try {
			m_imageSearchSongId = songId;
			if (albumId >= 0) m_imageSearchAlbumId = albumId;
			if (albumName != null && albumName != "") m_imageSearchAlbumName = albumName;
			if (artistName != null && artistName != "") m_imageSearchArtistName = artistName;
			m_imageSearchQueryStr = queryStr;
			m_albumArtDownloadingCancelled = false;
			
			if (m_albumartProgressDialog == null) {
				m_albumartProgressDialog = ProgressDialog.show(
						this, "", getResources().getString(R.string.downloading_albumart), true);
				m_albumartProgressDialog.setCancelable(true);
				m_albumartProgressDialog.setCanceledOnTouchOutside(false);
				
				// Cancelling the dialog marks the download as cancelled, stops and drops the task,
				// and drops the dialog, so the next search creates a new dialog.
				m_albumartProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						m_albumArtDownloadingCancelled = true;
						if (m_imageSearchTask != null) {
							m_imageSearchTask.cancel(true);
							m_imageSearchTask = null;
						}
		        		m_albumartProgressDialog = null;
					}
				});
				
				m_albumartProgressDialog.show();
			}
			
			if (m_imageSearchTask != null) {
				m_imageSearchTask.cancel(true);
				m_imageSearchTask = null;
			}
			            	
			m_imageSearchTask = new ImageSearchHTTPTask(m_currentContext);
		
			try {
				m_imageSearchTask.execute(Yahoo.yahooImageSearchUrl(queryStr));
			} catch (RejectedExecutionException e) {			
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " 
							+ m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch (RejectedExecutionException)", e.getMessage(), e);
				}
			}
		} catch (Exception e) {
    		if (m_ERROR) {
    			Log.e("com.velbelor.musicplayerremix:ERROR in " 
    					+ m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch", e.getMessage(), e);
    		}
    		
    		// On any other failure the progress dialog is dismissed and dropped, so the next
    		// search creates a new one.
    		if (m_albumartProgressDialog != null) {
    			if (m_albumartProgressDialog.isShowing()) {
    				m_albumartProgressDialog.dismiss();
    			}
    			m_albumartProgressDialog = null;
    		}
		}
    }
	
    /**
     * Plays every music file in random order, optionally limited by the min and max duration
     * preferences, which are given in minutes. For example, min "3" and max "10" give "is_music=1
     * AND duration>180000 AND duration<600000", because duration is in milliseconds. An empty or
     * non-numeric preference adds no limit. The order comes from the query's RANDOM() sort.
     * Nothing happens while mService is null.
     */
    public void shuffleAll() {
		try {
			if (mService == null) return;
			
			Cursor cursor = null; 
			
			String shuffleallMinDuration = ((MusicPlayerRemix) getApplication()).m_prefs.getString("shuffleallMinDuration", "");
			String shuffleallMaxDuration = ((MusicPlayerRemix) getApplication()).m_prefs.getString("shuffleallMaxDuration", "");
			    	
			String whereStr = "is_music=1";
			if (NumberUtils.isNumber(shuffleallMinDuration)) {
				whereStr = whereStr + " AND duration>" + (Integer.valueOf(shuffleallMinDuration).intValue() * 60 * 1000);
			}
			if (NumberUtils.isNumber(shuffleallMaxDuration)) {
				whereStr = whereStr + " AND duration<" + (Integer.valueOf(shuffleallMaxDuration).intValue() * 60 * 1000);
			}
			cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					MusicUtils.m_uiBindFrom, whereStr, null, "RANDOM()");
			
	        if (cursor != null) {
	            MusicUtils.playAll(this, cursor, null);
	            cursor.close();
	        }
	           
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " 
						+  m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
			}
		}
    }
    
    /**
     * Plays the whole music library in MediaStore's default order. The cursor is closed only if
     * playAll has not already closed it. Nothing happens while mService is null.
     */
    public void playAll() {
    	try {
    		if (mService == null) return;
       	
    		Cursor cursor = null; 
    		cursor = MusicUtils.query(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
    				MusicUtils.m_uiBindFrom, "is_music=1", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

    		if (cursor != null) {
   	            MusicUtils.playAll(this, cursor, null);
   	            if (!cursor.isClosed()) {
   	            	cursor.close();
   	            }
    		}
           
    	} catch (Exception ex) {
    		if (m_ERROR) {
    			Log.e("com.velbelor.musicplayerremix:ERROR in " 
    					+  m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
    		}
    	}
    }
    
    /**
     * Refreshes the track text views. When all three names are given they are shown directly,
     * play-info mode is turned off, and the service is not used. When any name is null, or setting
     * the text throws, the method falls through and reads everything from mService.
     */
    public void updateTrackInfo(String newSongName, String newAlbumName, String newArtistName) {
    	String path = null;
    	
		if (newSongName != null && newAlbumName != null && newArtistName != null) {  
			try { 
				if (m_tvSongName != null) m_tvSongName.setText("\"" + newSongName + "\"");
				if (m_tvArtistName != null) m_tvArtistName.setText(newArtistName);
				if (m_tvAlbumName != null) m_tvAlbumName.setText(newAlbumName);
				if (m_tvArtistAlbum != null) m_tvArtistAlbum.setText(newArtistName + " - " + newAlbumName);

				m_displayingPlayInfo = false;

				// Return early so the service-based values below do not overwrite the names just
				// shown.
				return;
				
			} catch (Exception ex) {
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " 
							+  m_currentContext.getClass().getSimpleName() + ".updateTrackInfo part 1", "error = " + ex.getMessage(), ex);
				}
			}
		}

		if (mService != null) {
			try {
				path = mService.getPath();
    	        
				// A null path is taken to mean nothing is loaded, so the whole library is started
				// shuffled.
				if (path == null) {
					if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path is null - shuffling all music");
					}
    	        		shuffleAll();
    	        } else {
    	        	if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path = " + path);
    	        	}
    	        	
    	        	// Play statistics replace artist and album text only in MainActivity; other
    	        	// activities always get artist and album.
    	        	if (m_displayingPlayInfo && m_currentContext.getClass() == MainActivity.class) {
    	        		displayPlayInfo();
    	        	} else {
    	        	
    	        		String artistName = mService.getArtistName();
    	        		// The media store's unknown marker is replaced with the app's localized
    	        		// "unknown" text before display.
    	        		if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
    	        			artistName = getString(R.string.unknown_artist_name);
    	        		}    				
    	        		if (m_tvArtistName != null) m_tvArtistName.setText(artistName);
    	        	
    	        		String albumName = mService.getAlbumName();
    	        		if (MediaStore.UNKNOWN_STRING.equals(albumName)) {
    	        			albumName = getString(R.string.unknown_album_name);
    	        		}
    	        		if (m_tvAlbumName != null) m_tvAlbumName.setText(albumName);
    	        	
    	        		if (m_tvArtistAlbum != null) m_tvArtistAlbum.setText(artistName + " - " + albumName);
    	        	}
    	        
    	        	// The song title is set in both branches, so play-info mode changes only the
    	        	// artist and album views.
    	        	if (m_tvSongName != null) m_tvSongName.setText("\"" + mService.getTrackName() + "\"");
    	        	    	        	  	        	
    	        	mDuration = mService.duration();
    	        }
    	        
			} catch (RemoteException ex) {
				if (m_ERROR) {
					Log.e("com.velbelor.musicplayerremix:ERROR in " 
							+  m_currentContext.getClass().getSimpleName() + ".updateTrackInfo", "error = " + ex.getMessage(), ex);
				}
    	    	finish();
			}
		}
    }
	
    /**
     * Shows how often the current song was played and when it was last played, in the artist and
     * album views. Rows are matched on mService.getAudioId() and sorted by LastPlayDate, newest
     * first, and only the first row is read. With no matching row, the views show 0 plays and the
     * "never" text.
     */
    public void displayPlayInfo() {
    	try {
    		if (mService != null) {
    			String lastPlayDate = getResources().getString(R.string.never);
    			long playCount = 0;
    			String[] projection = new String[] {"PlayCount", "SongId", "LastPlayDate"};
    			String whereStr = "SongId = " + mService.getAudioId();
    			String sortOrder = "LastPlayDate DESC";
    			Cursor c = m_currentContext.getContentResolver().query(SongplaysContentProvider.CONTENT_URI, projection, whereStr, null, sortOrder);
    			if (c != null && c.getCount() > 0) {
    				c.moveToFirst();
    				playCount = c.getLong(c.getColumnIndexOrThrow("PlayCount"));
    				// LastPlayDate is stored in seconds, so it is multiplied by 1000 to give the
    				// milliseconds that Utilities.getDate is passed.
    				lastPlayDate = Utilities.getDate((long) (c.getLong(c.getColumnIndexOrThrow("LastPlayDate")) * 1000), "MM/dd/yy kk:mm");
    			}
    					
    			if (m_tvArtistName != null) m_tvArtistName.setText(getResources().getString(R.string.plays) + " " + String.valueOf(playCount));
    			if (m_tvAlbumName != null) m_tvAlbumName.setText(getResources().getString(R.string.last_played) + " " + lastPlayDate);
    			if (m_tvArtistAlbum != null) m_tvArtistAlbum.setText(String.valueOf(playCount) + " " + getResources().getString(R.string.plays_for_this_song) 
    					+ " (" + getResources().getString(R.string.last_played) + " " + lastPlayDate + ")");
    		}
    	} catch (Exception e) {
    		if (m_ERROR) {
    			Log.e("com.velbelor.musicplayerremix:ERROR in " 
    					+ m_currentContext.getClass().getSimpleName() + " displayPlayInfo", e.getMessage(), e);
    		}
    	}
    }
    
}
