/*
 * Turns an incoming search or view intent into playback, a playlist addition or a detail screen,
 * after first binding to the media service. onCreate builds the ServiceConnection, onStart binds
 * with it and keeps the token, and onStop unbinds and clears mService, so this order of calls must
 * hold. handleIntent runs only from onServiceConnected, and it reads the intent returned by
 * getIntent(). A voice "play from search" is matched by its focus to a playlist, genre, artist,
 * album or song. A selected suggestion or VIEW URI opens a song, album or artist, and anything
 * else forwards the query to SearchresultsRBFActivity.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

public class SearchActivity extends RemixActivity {

	/**
	 * Logging switches: every Log.i call in this class is guarded by m_INFO and every Log.e call
	 * by m_ERROR.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * Token returned by bindToService in onStart and handed back to unbindFromService in onStop;
	 * each start/stop cycle replaces it.
	 */
	private MusicUtils.ServiceToken mToken;

	/**
	 * Must be built in onCreate because onStart passes it to bindToService, and onStart always
	 * runs after onCreate.
	 */
	public ServiceConnection osc;

	public IMediaService mService = null;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		setContentView(R.layout.searchactivity);

		osc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName classname, IBinder obj) {
				try {
					// mService is set before handleIntent runs and is nulled again in onStop.
					mService = IMediaService.Stub.asInterface(obj);

					// Runs on every connection. A restart that binds again therefore replays the
					// same intent unless an earlier pass already finished the activity.
					handleIntent();
				} 
				catch (Exception e) {
					if (m_ERROR) {
						Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + "SearchActivity handleIntent", e.getMessage(), e);
					}
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

	}

	@Override 
	public void onStop() {
		try {
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onStop", "onStop beginning");
			}
			// Pairs with the bind in onStart. A failure here is only logged, and super.onStop()
			// still runs afterwards.
			MusicUtils.unbindFromService(mToken);	
			mService = null;      

			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onStop", "onStop end");
			}
		}
		catch (Exception e) {

			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onStop", e.getMessage(), e);
			}
		}

		super.onStop();
	}

	@Override 
	public void onStart() {
		super.onStart();

		try {

			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onStart", "beginning");
			}
			// Binding is asynchronous, so intent handling waits for onServiceConnected instead of
			// running here.
			mToken = MusicUtils.bindToService(this, osc);

			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onStart", "bindToService token is NOT null");
			}
		}
		catch (Exception e) {

			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onStart", e.getMessage(), e);
			}
		}

	}

	private void handleIntent() {
		// Declared outside the try so the finally block can close any cursor still open when a
		// branch throws or returns.
		Cursor c = null;
		
		try {
			Intent intent = getIntent();
			String query = intent.getStringExtra(SearchManager.QUERY);
			String action = intent.getAction();
			if (m_INFO) {
				Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "search query = " + query + ", action = " + action);
			}
			
			// A selected suggestion with no query text has nothing to act on, so the activity just
			// closes.
			if ((query == null) && action.equals("com.velbelor.musicplayerremix.SEARCHSELECTED")) {
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "exiting since search query is NULL");
				}
				finish();
				return;
			}

			// Set only when playback actually started. If a voice search matches nothing, the
			// action is neither SEARCHSELECTED nor VIEW, so control reaches the final else and the
			// spoken query is shown as ordinary search results.
			boolean foundMediaSearchResult = false;
			
			if (action.equals(android.provider.MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
				String focus = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
				String vquery = intent.getStringExtra(SearchManager.QUERY);
				String title = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);
				String album = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
				String artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
				String genre = intent.getStringExtra(MediaStore.EXTRA_MEDIA_GENRE);
				String playlist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_PLAYLIST);
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, searchFocus = " + focus);
				}
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, searchQuery = " + vquery);
				}
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, title = " + title);
				}
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, album = " + album);
				}
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, artist = " + artist);
				}
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, genre = " + genre);
				}
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, playlist = " + playlist);
				}

				// a voice search without EXTRA_MEDIA_FOCUS (an unstructured "play ...") is taken as
				// the "any" focus
				if (focus == null) {
					focus = "vnd.android.cursor.item/*";
				}
				// The playlist extra must be non-empty. Otherwise playlistId stays -1 and the
				// check below fails.
				if (focus.equals("vnd.android.cursor.item/playlist")) {
					long playlistId = -1;
					if ((playlist != null) && !playlist.equals("")) {
						playlistId = MusicUtils.getPlaylistIdByName(m_currentContext, playlist);
					}
					if (m_INFO) {
						Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, playlistId = " + playlistId);
					}

					// The short-circuit means playPlaylist is not called for a negative id, and a
					// false return from it leaves the flag unset.
					if ((playlistId >= 0) && 
							MusicUtils.playPlaylist(m_currentContext, playlistId, false, "play_order ASC", 0, null)) {
						foundMediaSearchResult = true;
					}
				}
				else if (focus.equals("vnd.android.cursor.item/genre")) {
					long genreId = -1;
					SongInfo[] si;
					// Genre focus needs a non-empty genre extra, and a negative id from
					// getGenreIdByName counts as no match.
					if ((genre != null) && !genre.equals("")) {
						genreId = MusicUtils.getGenreIdByName(m_currentContext, genre);
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, genreId = " + genreId);
						}

						if (genreId >= 0) {
							si = MusicUtils.getGenreSongsById(m_currentContext, genreId, "title_key ASC");

							if (si != null) {
								// The genre, artist, album and song branches all start playback
								// with this same call. Only the file/media URI branch below passes
								// true as the sixth argument.
								MusicUtils.playAllClearIds(m_currentContext, si, 0, -1, false, false, null); 
								foundMediaSearchResult = true;
							}
						}
					}
				}
				else if (focus.equals("vnd.android.cursor.item/artist")) {
					long artistId = -1;
					SongInfo[] si;
					// Same rule as the genre branch: an empty or missing artist name, or a
					// negative id, leaves the flag false.
					if ((artist != null) && !artist.equals("")) {
						artistId = MusicUtils.getArtistIdByName(m_currentContext, artist);
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, artistId = " + artistId);
						}

						if (artistId >= 0) {
							si = MusicUtils.getArtistSongsById(m_currentContext, artistId, "title_key ASC");

							if (si != null) {
								MusicUtils.playAllClearIds(m_currentContext, si, 0, -1, false, false, null); 
								foundMediaSearchResult = true;
							}
						}
					}
				}
				else if (focus.equals("vnd.android.cursor.item/album")) {
					SongInfo[] si;
					// An album match needs both the album and the artist name. An album alone
					// falls through without a result.
					if ((artist != null) && !artist.equals("") && (album != null) && !album.equals("")) {
						si = MusicUtils.getAlbumSongsByName(m_currentContext, album, artist);

						if (si != null) {
							MusicUtils.playAllClearIds(m_currentContext, si, 0, -1, false, false, null); 
							foundMediaSearchResult = true;
						}
					}
				}
				else if (focus.equals("vnd.android.cursor.item/audio") || focus.equals("vnd.android.cursor.item/*")) {
					SongInfo[] si;
					// A specific song needs both title and artist. The album extra is passed even
					// when null, as an optional hint.
					if ((artist != null) && !artist.equals("") && (title != null) && !title.equals("")) {
						si = MusicUtils.getSongByName(m_currentContext, title, album, artist);

						if (si != null) {
							MusicUtils.playAllClearIds(m_currentContext, si, 0, -1, false, false, null); 
							foundMediaSearchResult = true;
						}
					}
					else if ((vquery != null) && !vquery.equals("")) {
						// a plain query is tried as a playlist name first, then as a genre name
						long playlistId = MusicUtils.getPlaylistIdByName(m_currentContext, vquery);
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, playlistId = " + playlistId);
						}

						// A playlist that matches but fails to play does not fall back to the
						// genre lookup.
						if (playlistId >= 0) {
							if (MusicUtils.playPlaylist(m_currentContext, playlistId, false, "play_order ASC", 0, null)) {
								foundMediaSearchResult = true;
							}
						}
						else {
							// Reached only when no playlist matched, for example when the id
							// returned for "jazz" is -1 and then the genre id is looked up for
							// "jazz".
							long genreId = MusicUtils.getGenreIdByName(m_currentContext, vquery);
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, genreId = " + genreId);
							}

							if (genreId >= 0) {
								SongInfo[] si2 = MusicUtils.getGenreSongsById(m_currentContext, genreId, "title_key ASC");

								if (si2 != null) {
									MusicUtils.playAllClearIds(m_currentContext, si2, 0, -1, false, false, null); 
									foundMediaSearchResult = true;
								}
							}
						}
					}
				}
			}
			
			// Any successful voice match ends the activity here, so the URI handling below never
			// sees a play-from-search intent that found a result.
			if (foundMediaSearchResult) {
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "exiting since media search results found");
				}
				finish();
				return;
			}
			else if (action.equals("com.velbelor.musicplayerremix.SEARCHSELECTED") || action.equals(Intent.ACTION_VIEW)) {
				// Both SEARCHSELECTED and VIEW carry the target as the intent data, and its string
				// form picks the branch below.
				Uri uri = intent.getData();
				
				String path = uri.toString();
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "path = " + path);
				}

				// Direct song targets: a media-store audio row or a file path. Both build the
				// songs array before deciding whether to add or play.
				if (path.startsWith("content://media/external/audio/media/") || path.startsWith("file://")) {
					SongInfo[] songs = null;
					
					if (path.startsWith("file://")) {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "uri.getPath() = " + uri.getPath());
						}

						// First lookup by file path. If that returns no cursor, the file's tags
						// are read through SongTag and the lookup is repeated with those.
						c = MusicUtils.getSongDataByPath(m_currentContext, uri.getPath(), false);
						if (c == null) {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "c is NULL - going to try again");
							}

							SongInfo inputSI = SongTag.getSongInfoByPath(m_currentContext, uri.getPath());
							if (inputSI != null) {
								if (m_INFO) {
									Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "c is NULL - 2nd attempt - " +
											"songName = " + inputSI.songName + ", albumName = " + inputSI.albumName + ", artistName = " + inputSI.artistName);
								}

								c = MusicUtils.getSongDataBySongInfo(m_currentContext, inputSI);
							}
							else {
								if (m_INFO) {
									Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "c is NULL - no further attempts possible");
								}
							}
						}
					}
					else {
						c = MusicUtils.getSongDataById(m_currentContext, Long.valueOf(uri.getLastPathSegment()));
					}

					if (c != null) {
						if (c.getCount() > 0) {
							if (m_INFO) {
								Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "c.getCount() = " + c.getCount());
							}

							// One SongInfo per cursor row, copied in cursor order. With zero rows
							// songs stays null.
							songs = new SongInfo[c.getCount()];
							c.moveToFirst();

							for (int i = 0; i < c.getCount(); i++) {
								songs[i] = new SongInfo();

								songs[i].songId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

								songs[i].albumId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
								songs[i].artistId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

								songs[i].songName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
								songs[i].albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
								songs[i].artistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

								c.moveToNext();
							}
						}

						// Closed here and nulled so the finally block does not close it a second
						// time.
						if (!c.isClosed()) {
							c.close();
						}
						c = null;
					}
					else {
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "c is NULL");
						}
					}

					// A value other than -1 means the application is collecting songs into a
					// playlist. The song is then added rather than played, and songs may still be
					// null at this point.
					long playlistAddId = ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId();
					if (playlistAddId != -1) {
						MusicUtils.addToPlaylist(m_currentContext, songs, playlistAddId);
						displayPlaylistMultiAddInfo(true);
					}

					else {
						// Playback starts only when at least one row was found. An unknown file
						// just closes the activity.
						if ((songs != null) && (songs.length > 0)) {
							MusicUtils.playAllClearIds(m_currentContext, songs, 0, -1, false, true, null); 
						}
					}

					finish();
					return;
				}
				else {
					SongInfo[] songs = null;
					String tempstr;

					// Album URIs either add the whole album, ordered by track, to the collecting
					// playlist or open the album's song list.
					if (path.startsWith("content://media/external/audio/albums/")) {
						long albumId = Long.valueOf(uri.getLastPathSegment());
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "albumId = " + albumId);
						}

						long playlistAddId = ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId();
						if (playlistAddId != -1) {
							songs = MusicUtils.getAlbumSongsById(m_currentContext, albumId, "track ASC");
							MusicUtils.addToPlaylist(m_currentContext, songs, playlistAddId);
							displayPlaylistMultiAddInfo(true);
						}

						else {
							c = MusicUtils.getAlbumInfoByAlbumId(m_currentContext, albumId);

							// A missing or empty album cursor becomes an exception with the
							// localized no_album text. The catch block shows that text, and
							// finally closes the cursor.
							if (c == null) {
								tempstr = getResources().getString(R.string.no_album);
								throw new Exception(tempstr);
							}
							else if (c.getCount() <= 0) {
								tempstr = getResources().getString(R.string.no_album);
								throw new Exception(tempstr);
							}

							c.moveToFirst();
							// Columns are read by position, so this relies on
							// getAlbumInfoByAlbumId returning album name first and artist name
							// second. The cursor is closed later by the finally block.
							String albumname = c.getString(0);
							String artistname = c.getString(1);

							Intent myintent = new Intent(m_currentContext, AlbumsongsRBFActivity.class);
							myintent.putExtra("albumId", albumId);
							myintent.putExtra("albumName", albumname);
							myintent.putExtra("artistName", artistname);
							startActivity(myintent);
						}
						finish();
						return;
					}

					else if (path.startsWith("content://media/external/audio/artists/")) {
						long artistId = Long.valueOf(uri.getLastPathSegment());
						if (m_INFO) {
							Log.i("com.velbelor.musicplayerremix:" + "SearchActivity handleIntent", "artistId = " + artistId);
						}

						long playlistAddId = ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId();
						if (playlistAddId != -1) {
							songs = MusicUtils.getArtistSongsById(m_currentContext, artistId, "title_key ASC");
							MusicUtils.addToPlaylist(m_currentContext, songs, playlistAddId);
							displayPlaylistMultiAddInfo(true);
						}
						else {
							c = MusicUtils.getArtistInfoByArtistId(m_currentContext, artistId);

							if (c == null) {
								tempstr = getResources().getString(R.string.no_artist);
								throw new Exception(tempstr);
							}
							else if (c.getCount() <= 0) {
								tempstr = getResources().getString(R.string.no_artist);
								throw new Exception(tempstr);
							}
							c.moveToFirst();
							// Column 0 is taken as the artist name, by position, as in the album
							// branch.
							String artistname = c.getString(0);

							Intent intent2 = new Intent(m_currentContext, ArtistdetailsRBFActivity.class);
							intent2.putExtra("artistId", artistId);
							intent2.putExtra("artistName", artistname);
							startActivity(intent2);
						}
						finish();
						return;
					}
				}
			}
			else {
				if (m_INFO) {
					Log.i("com.velbelor.musicplayerremix:" + "SearchresultsRBFActivity handleIntent", "displaying search results");
				}
				
				// load a list of matches based on the query
				Intent myintent = new Intent(m_currentContext, SearchresultsRBFActivity.class);
				myintent.putExtra(SearchManager.QUERY, query);
				startActivity(myintent);

				finish();
			}
		} 
		catch (Exception e) {
			// Every failure in the branches above ends here: it is logged and its message is shown
			// to the user. The activity is not finished in this path.
			if (m_ERROR) {
				Log.e("com.velbelor.musicplayerremix:" + "ERROR in " + "SearchActivity handleIntent", e.getMessage(), e);
			}

			// The dialog cannot be dismissed by back or an outside touch, only by its OK button,
			// whose listener does nothing further.
			new AlertDialog.Builder(m_currentContext).setTitle(R.string.app_name).setMessage(e.getMessage())
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.setCancelable(false)
					.show();

		} 
		finally {
			// Closes cursors left open on early returns or throws, such as the album and artist
			// info cursors.
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() { 
		super.onDestroy();
	}

}
