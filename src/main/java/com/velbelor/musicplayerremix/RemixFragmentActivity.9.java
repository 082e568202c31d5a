/*
 * Routes menu actions from the app's screens to the playback service, the media store helpers,
 * dialogs and other activities, and shows the results of an album art search. Subclasses call
 * optionSelector with an option number plus whatever song, album, artist, genre, composer,
 * playlist or fave ids they have, passing -1 or null for those that don't apply; the method then
 * picks the narrowest set those ids describe. Queue changes go through mService and, when they
 * succeed, are repeated in NowplayingContentProvider. The share option keeps its running
 * YoutubeJSONTask in m_youtubeTask so that cancelling the progress dialog can stop it.
 * displayAlbumArt reads the m_imageSearch fields, so they must already hold the album being
 * searched.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;
import com.google.android.youtube.player.YouTubePlayer;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Abstract, so it adds no RecognitionListener callbacks of its own; any concrete subclass has to
 * supply them.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements
		RecognitionListener
{
	/**
	 * Static switches that gate every info and error log call in this class; both start true and
	 * nothing here changes them.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Set to true each time removeQueue asks the service to drop a track.
	 */
	private boolean m_queueRestructured;
	/**
	 * While true, displayAlbumArt does nothing at all, and the album art progress dialog is left
	 * as it is.
	 */
	private boolean m_albumArtDownloadingCancelled;
	
	/**
	 * Playback service connection; the bookmark, remove-from-queue and add-to-queue options test
	 * it for null and show the no-player alert instead of acting.
	 */
	public IMediaService mService;
	private ProgressDialog m_albumartProgressDialog;
	public YouTubePlayer m_youTubePlayer;
	private YouTubePlayerDialogFragment m_youTubePlayerDialog;
	/**
	 * Held in a field so the share progress dialog's cancel listener can cancel it; the listener
	 * then clears it to null.
	 */
	private YoutubeJSONTask m_youtubeTask;
	public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
	
	/**
	 * Album, artist and song the current album art search is for; displayAlbumArt hands them to
	 * the results dialog together with the downloaded images.
	 */
	public long m_imageSearchAlbumId;
	public String m_imageSearchAlbumName;
	public String m_imageSearchArtistName;
	public long m_imageSearchSongId;
	public AlbumartsDialogFragment m_albumartsDialog;
	
	/**
	 * Passed to MusicUtils.deleteSongFromPlaylist by option 20.
	 */
	public Handler m_deleteSongFromPlaylistHandler;
	
	/**
	 * Runs one action chosen by whichOption. Options that act on several songs resolve the ids in
	 * a fixed priority: songId first, then albumId, artistId, genreId and composerName, so a valid
	 * songId always wins even when an album is also given. An unknown option falls to the default
	 * branch and does nothing. Every exception, including failures inside MusicUtils or the
	 * service, ends in the outer catch and is only logged, so callers never see it.
	 */
	public void optionSelector(int whichOption, long songId, String songName,
			String albumName, String artistName, long albumId, long artistId,
			String genreName, long genreId, String composerName,
			long playlistId, long favesId)
	{
		try
		{
			SongInfo[] songIds = null;
			
			FragmentManager fm = getSupportFragmentManager();
			
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" optionSelector",
						"selection = " + whichOption);
			
			switch (whichOption)
			{
				case 1: // add to a playlist
					// if songId > -1, then its for one song only
					// if songId = -1, then its for all songs in albumId
					// if albumId = -1 then, its for all songs in artistId
					// if artistId = -1 then its for all songs in genreId
					if (songId != -1)
					{
						// one song
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					}
					else if (albumId != -1)
					{
						// album, get all songs in album
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId, "track ASC");
					}
					else if (artistId != -1)
					{
						// artist, get all songs by artist
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId, MediaStore.Audio.Media.ARTIST_KEY);
					}
					else if (genreId != -1)
					{
						// genre, get all songs under genre
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, MediaStore.Audio.Media.TITLE_KEY);
					}
					else if (composerName != null)
					{
						// composer, get all songs composed by
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								MediaStore.Audio.Media.TITLE_KEY);
					}
					
					// If no id matched, or the query returned no songs, no playlist dialog is
					// shown and nothing is reported to the user.
					if (songIds != null && songIds.length > 0)
					{
						// show playlist dialog:
						PlaylistsDialogFragment playlistsDialog = new PlaylistsDialogFragment();
						playlistsDialog.newInstance(this, songIds);
						playlistsDialog.show(fm, "dialogfragment_playlists");
					}
					
					break;
				
				case 2: // add to faves
					// With a song or album name, the user chooses in the faves dialog. Only when
					// both names are null is saveFave called directly with type 2.
					if (songName != null || albumName != null)
					{
						showFavesDialog(songName, albumName, artistName, albumId);
					}
					else
					{
						saveFave(this,
									2,
									songName,
									albumName,
									artistName,
									albumId);
					}
					break;
				
				case 3: // add bookmark
					if (mService != null)
					{
						// The current playback position is read from the service and stored with
						// the bookmark.
						long songPos = mService.position(false);
						saveBookmark(this, songName, albumName, artistName,
								songPos);
						
						break;
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.noMediaPlayersRunning)
								.setMessage(R.string.noMediaPlayerIsRunning)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
				
				case 4: // show lyrics
				{
					// Each option that opens another screen or a full dialog closes the sliding
					// quick menu first, so it isn't left open behind it.
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					Intent instantPlayerIntent = new Intent(m_currentContext,
							LyricsRBFActivity.class);
					instantPlayerIntent.putExtra("songId", songId);
					instantPlayerIntent.putExtra("songName", songName);
					instantPlayerIntent.putExtra("albumName", albumName);
					instantPlayerIntent.putExtra("artistName", artistName);
					instantPlayerIntent.putExtra("albumId", albumId);
					instantPlayerIntent.putExtra("artistId", artistId);
					startActivity(instantPlayerIntent);
					break;
				}
				
				case 5: // OPTION_CMD_SHARE
				{
					// Shared text both with and without a YouTube link; the link and the closing
					// note are appended later, depending on the branch.
					String baselineShareText = "\u266b" + " #NowPlaying "
							+ "\"" + songName + "\"" + " by " + artistName
							+ " on " + "#MusicPlayerRemix";
					// A YouTube video id found earlier is cached in preferences under artist, song
					// and a suffix joined by double underscores, e.g. "A__B__YouTubeVideoId" for
					// artist A and song B; an empty string means nothing is cached yet.
					String youTubeVideoId = ((MusicPlayerRemix) getApplication()).m_prefs
							.getString(artistName + "__" + songName
									+ "__YouTubeVideoId",
									"");
					
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" optionSelector",
								"youTubeVideoId (OPTION_CMD_SHARE) = "
										+ youTubeVideoId);
					
					if (youTubeVideoId.equals("") == true)
					{
						// Cancelable by the back key but not by touching outside, so the only way
						// out while searching is the cancel path below.
						final ProgressDialog progressDialog = ProgressDialog.show(this,"",getResources().getString(R.string.searchingYoutube),true);
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
						
						// On cancel the pending search task is stopped and the text is still
						// shared, without a video link, so cancelling never loses the share.
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								if(m_youtubeTask!=null){
									m_youtubeTask.cancel(true);
									m_youtubeTask = null;
								}
								
								String shareText = baselineShareText + " \u266b";
								
								Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
								// resolveActivity returns null when no app handles ACTION_SEND; in
								// that case startActivity would throw, so a toast is shown
								// instead.
								if (sharingIntent.resolveActivity(getPackageManager()) != null)
									m_currentContext.startActivity(sharingIntent);
								else
									Toast.makeText(m_currentContext, 
											R.string.noActivitytoShareWithFound, 
											Toast.LENGTH_LONG).show();
							}
						});
						
						progressDialog.show();
						
						// drop trailing bracketed info (e.g. remix credits) from song and artist names
						int remixInfoPos1, remixInfoPos2;
						// The last '(' takes priority over the last '['; a bracket at index 0 is
						// not stripped because the test is > 0. E.g. "Hey & You [Live]" has '[' at
						// 10, giving "Hey & You ", and after the ampersand replace "Hey and You ".
						remixInfoPos1 = songName.lastIndexOf('(');
						remixInfoPos2 = songName.lastIndexOf('[');
						String currentSongAdjusted = remixInfoPos1 > 0? songName.trim().substring(0, remixInfoPos1) :(remixInfoPos2 > 0? songName.trim().substring(0, remixInfoPos2) :songName.trim());
						currentSongAdjusted = currentSongAdjusted.replace("&", "and");
						
						remixInfoPos1 = artistName.lastIndexOf('(');
						remixInfoPos2 = artistName.lastIndexOf('[');
						String currentArtistAdjusted = remixInfoPos1 > 0? artistName.trim().substring(0, remixInfoPos1) :(remixInfoPos2 > 0? artistName.trim().substring(0, remixInfoPos2) :artistName.trim());
						currentArtistAdjusted = currentArtistAdjusted.replace("&", "and");
						
						Google myGoogle = new Google(this);
						URLParamEncoder encoder = new URLParamEncoder();
						// The search string is artist then song, separated by a space, URL-encoded
						// and appended to the YouTube search prefix along with fixed query
						// options.
						String youtubeQueryUrl = myGoogle.youtubeSearchVideosPrefix()
								+ encoder.encode(currentArtistAdjusted + " "
										+ currentSongAdjusted)
								+ "&orderby=relevance&max-results=5&v=2&alt=json";
						
						// The task receives the baseline text, the closing note to append and the
						// progress dialog, so it can finish the share and close the dialog itself.
						m_youtubeTask = new YoutubeJSONTask(m_currentContext,
								baselineShareText, " \u266b",progressDialog);
						
						try{
							// Parameters are the query URL, the "get" method string and 3000
							// passed as a string.
							m_youtubeTask.execute(new String[] {
									youtubeQueryUrl,
									"get",
									String.valueOf(3000)
							});
						}catch(RejectedExecutionException e){
							if(m_ERROR)
								Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" optionSelector (RejectedExecutionException)",e.getMessage(),e);
						}
					}
					else
					{
						Google myGoogle = new Google(m_currentContext);
						// With a cached id no network call is made; e.g. id X gives baseline + " "
						// + prefix + "/X ♫".
						String shareText = baselineShareText
								+ " "
								+ myGoogle.youtubeVideoUrlPrefix()
								+ "/"
								+ youTubeVideoId + " " + "\u266b";
						
						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(
								android.content.Intent.EXTRA_TEXT, shareText);
						if (sharingIntent.resolveActivity(this.getPackageManager()) != null)
							startActivity(sharingIntent);
						else
							Toast.makeText(m_currentContext,
									R.string.noActivitytoShareWithFound,
									Toast.LENGTH_LONG).show();
					}
				}
				break;
				
				case 6: // album details
					// An album id of -1 shows an error alert that includes the id, instead of
					// opening the album screen.
					if (albumId != -1)
					{
						if (m_sdQuickMenu.isOpened())
						{
							m_sdQuickMenu.close();
						}
						Intent instantPlayerIntent = new Intent(m_currentContext,
								AlbumsongsRBFActivity.class);
						instantPlayerIntent.putExtra("albumId", albumId);
						instantPlayerIntent.putExtra("albumName", albumName);
						instantPlayerIntent.putExtra("artistName", artistName);
						startActivity(instantPlayerIntent);
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.error_unavailable_album)
								.setMessage(
										"Album id ("+albumId+") is invalid")
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
					
				case 7: // artist details
					if (artistId != -1)
					{
						if (m_sdQuickMenu.isOpened())
						{
							m_sdQuickMenu.close();
						}
						Intent instantPlayerIntent = new Intent(m_currentContext,
								ArtistdetailsRBFActivity.class);
						instantPlayerIntent.putExtra("artistId", artistId);
						instantPlayerIntent.putExtra("artistName", artistName);
						startActivity(instantPlayerIntent);
					}
					else
					{
						// When no artist id was passed, the artist is looked up by name. Only if
						// that lookup also returns -1 is the error alert shown.
						long valid_artistId = MusicUtils.getArtistIdByName(
								m_currentContext, artistName);
						if (valid_artistId != -1)
						{
							if (m_sdQuickMenu.isOpened())
							{
								m_sdQuickMenu.close();
							}
							Intent instantPlayerIntent = new Intent(m_currentContext,
									ArtistdetailsRBFActivity.class);
							instantPlayerIntent.putExtra("artistId",
									valid_artistId);
							instantPlayerIntent
									.putExtra("artistName", artistName);
							startActivity(instantPlayerIntent);
						}
						else
						{
							new AlertDialog.Builder(m_currentContext)
									.setTitle(R.string.error_unavailable_artist)
									.setMessage(
											"Artist id ("+artistId+") is invalid")
									.setPositiveButton(
											R.string.alert_dialog_ok,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton)
												{
												}
											}).setCancelable(false).show();
						}
					}
					break;
					
				case 8: // YouTube playback
					// close quick menu
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					
					// if music is playing, pause playback
					if (((MusicPlayerRemix) getApplication()).isCasting() == false
							&& mService != null && mService.isPlaying())
						mService.pause();
					
					// Cleared so a player from an earlier video is not reused; the new dialog is
					// expected to set it again.
					m_youTubePlayer = null;
					// if inline YouTube is enabled, display the player, otherwise
					// search YouTube for the video
					if (((MusicPlayerRemix) getApplication()).m_prefs
							.getBoolean("inlineYoutubeEnabled", true))
					{
						m_youTubePlayerDialog = new YouTubePlayerDialogFragment();
						m_youTubePlayerDialog.newInstance(this, songName,
								artistName);
						m_youTubePlayerDialog.show(fm, "dialogfragment_youtubeplayer");
					}
					else
					{
						Google myGoogle = new Google(this);
						myGoogle.searchYoutubeVideo(artistName + " "
								+ songName);
					}
					
					break;
				
				case 9: // about song
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					SongWikiDialogFragment songWikiDF = new SongWikiDialogFragment();
					songWikiDF.newInstance(this, artistName, songName);
					songWikiDF.show(fm, "dialogfragment_songwiki");
					break;
				
				case 10: // about artist
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					// Uses the same YouTube search as option 8's fallback, with the artist name
					// only as the query.
					Google myGoogle = new Google(this);
					myGoogle.searchYoutubeVideo(artistName);
					break;
				
				case 11: // edit song tags
					MusictagsDialogFragment musictagsDialog = new MusictagsDialogFragment();
					// Dialog title is the artist followed by the quoted song name, e.g. A "B".
					musictagsDialog.newInstance(m_currentContext, artistName + " "
							+ "\"" + songName + "\"", songId);
					musictagsDialog.show(fm, "dialogfragment_musictags");
					break;
				
				case 12: // remove from now playing
					if (mService != null)
					{
						removeQueue(songId);
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.noMediaPlayersRunning)
								.setMessage(R.string.noMediaPlayerIsRunning)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
				
				case 13: // delete song from storage
					// Deletion runs only from the positive button. The negative button, cancelling
					// and touching outside all leave storage unchanged.
					new AlertDialog.Builder(m_currentContext)
							.setTitle(
									getResources().getString(
											R.string.confirmDeleteHeader_boldPart)
											+ " "
											+ artistName
											+ " - \""
											+ songName + "\"" + "?")
							.setMessage(R.string.deleteConfirmation)
							.setNegativeButton(
									R.string.deleteConfirmationNegative_button,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											// NO LOGIC HERE
										}
									})
							.setPositiveButton(
									R.string.deleteConfirmationPositive_button,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton)
										{
											// process deletion
											long[] lSongIds = new long[] {songId};
											MusicUtils.deleteTracks(
													m_currentContext, lSongIds);
										}
									}).setCancelable(true).show();
					break;
				
				// Three options share this code. 14 takes the song out of the queue before adding
				// it again, 16 only adds, and 21 adds without a toast. A playlist id is only used
				// here, as the last choice, and its songs keep their play order.
				case 14:
				case 16:
				case 21:
					if (mService != null)
					{
						if (songId != -1)
						{
							// one song
							songIds = new SongInfo[1];
							songIds[0] = new SongInfo();
							songIds[0].songId = songId;
							songIds[0].albumId = albumId;
							songIds[0].artistId = artistId;
							songIds[0].songName = songName;
							songIds[0].albumName = albumName;
							songIds[0].artistName = artistName;
						}
						else if (albumId != -1)
						{
							// album, get all songs in album
							songIds = MusicUtils.getAlbumSongsById(
									m_currentContext, albumId,
									"track ASC");
						}
						else if (artistId != -1)
						{
							// artist, get all songs by artist
							songIds = MusicUtils.getArtistSongsById(
									m_currentContext, artistId,
									MediaStore.Audio.Media.ARTIST_KEY);
						}
						else if (genreId != -1)
						{
							// genre, get all songs under genre
							songIds = MusicUtils.getGenreSongsById(
									m_currentContext, genreId,
									MediaStore.Audio.Media.TITLE_KEY);
						}
						else if (composerName != null)
						{
							// composer, get all songs composed by
							songIds = MusicUtils.getComposerSongsByName(
									m_currentContext, composerName,
									MediaStore.Audio.Media.TITLE_KEY);
						}
						else if (playlistId != -1)
						{
							songIds = MusicUtils.getSongListForPlaylist(
									m_currentContext, playlistId, 
									MediaStore.Audio.Playlists.Members.PLAY_ORDER);
						}
						
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" optionSelector OPTION_CMD_PLAY_NEXT", "songIds = "
								+ songIds.length);
						
						// option 14 moves the song: take it out of the queue before adding it again
						if (whichOption == 14)
						{
							// The provider is only updated when the service really removed
							// something, so the two copies of the queue stay in step.
							int numRemoved = mService.removeTrack(songId);
							if (numRemoved > 0)
							{
								NowplayingContentProvider.removeFromQueue(
										m_currentContext, songId);
							}
						}
						// add the songs to the queue
						MusicUtils.addToCurrentPlaylist(m_currentContext,
								songIds, null);
						// The provider gets the id of the playing track along with the new songs.
						NowplayingContentProvider.addToQueue(m_currentContext,
								songIds, mService.getAudioId());
						
						// The count picks the plural form, e.g. 3 songs uses the form for 3 and
						// fills in 3.
						String songText = m_currentContext
								.getResources()
								.getQuantityString(
										R.plurals.NNNtracks,
										songIds.length,
										songIds.length);
						
						if (whichOption != 21)
							Toast.makeText(m_currentContext, songText, 0).show();
					}
					else
					{
						new AlertDialog.Builder(m_currentContext)
								.setTitle(R.string.noMediaPlayersRunning)
								.setMessage(R.string.noMediaPlayerIsRunning)
								.setPositiveButton(R.string.alert_dialog_ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton)
											{
											}
										}).setCancelable(false).show();
					}
					break;
				
				case 15: // find album art
					// The free-text query is artist and album joined by a space, alongside the
					// separate names and ids.
					initiateAlbumArtSearch(artistName, albumName, albumId,
							artistName + " " + albumName, songId);
					break;
				
				case 17: // play, in order
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					// get list of songs based on songId, albumId, artistId, ..
					if (songId != -1)
					{
						// one song
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					}
					else if (albumId != -1)
					{
						// album, get all songs in album
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId,
								"track ASC");
					}
					else if (artistId != -1)
					{
						// artist, get all songs by artist
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId,
								MediaStore.Audio.Media.ARTIST_KEY);
					}
					else if (genreId != -1)
					{
						// genre, get all songs under genre
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, MediaStore.Audio.Media.TITLE_KEY);
					}
					else if (composerName != null)
					{
						// composer, get all songs composed by
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								MediaStore.Audio.Media.TITLE_KEY);
					}
					// Replaces the current queue with the songs in their query order; if no id
					// matched, songIds is still null when passed.
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, 
							false, false, null);
					break;
				
				case 18: // play, in random order
					if (m_sdQuickMenu.isOpened())
					{
						m_sdQuickMenu.close();
					}
					// get list of songs based on songId, albumId, artistId, ..
					if (songId != -1)
					{
						// one song
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					}
					else if (albumId != -1)
					{
						// album, get all songs in album
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId,
								"RANDOM()");
					}
					else if (artistId != -1)
					{
						// artist, get all songs by artist
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId,
								"RANDOM()");
					}
					else if (genreId != -1)
					{
						// genre, get all songs under genre
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, "RANDOM()");
					}
					else if (composerName != null)
					{
						// composer, get all songs composed by
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								"RANDOM()");
					}
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, 
							false, false, null);
					break;
				
				case 19: // view bookmarks
					showBookmarksDialog(songName, albumName, artistName);
					break;
				
				// Removes one song from one playlist; the handler field lets the calling screen
				// react when it is done.
				case 20:
					// remove from playlist
					MusicUtils.deleteSongFromPlaylist(m_currentContext, songId,
							playlistId, -1, m_deleteSongFromPlaylistHandler);
					break;
				
				case 22: // OPTION_CMD_REMOVE_FROM_FAVES
					// remove faves from DB and then refresh list
					try
					{
						// Deletes the fave row by primary key, e.g. favesId 42 gives "_id = 42".
						String whereStr = "_id = "+favesId;
						// delete the row
						int faveRowsDeleted = m_currentContext.getContentResolver().delete(
								FavesContentProvider.CONTENT_URI, whereStr, null);
						// refresh list
						try
						{
							// Kept in its own try so a refresh failure is only logged and the user
							// still gets the removal toast.
							refreshFavesList();
						}
						catch (Exception e)
						{
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+
									" optionSelector OPTION_CMD_REMOVE_FROM_FAVES - calling refreshFavesList",
									e.getMessage(),e);
						}
						
						// The toast follows the row count from the delete, not whether the refresh
						// worked; zero rows gives the error toast.
						if (faveRowsDeleted > 0)
							Toast.makeText(m_currentContext, 
									R.string.faveHasBeenRemoved, 
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(m_currentContext, 
									R.string.errorRemovingFave, 
									Toast.LENGTH_SHORT).show();
					}
					catch(Exception e){
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" optionSelector OPTION_CMD_REMOVE_FROM_FAVES",
								e.getMessage(),e);
						Toast.makeText(m_currentContext, R.string.errorRemovingFave, Toast.LENGTH_SHORT).show();
					}
					
					break;
				
				default:
					break;
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" optionSelector", e.getMessage(), e);
		}
	}
	
	/**
	 * Removes every queue entry for songId from the service and repeats it in the provider. When
	 * the service reports nothing removed, the user gets a toast. The exception thrown after it
	 * only brings control to the catch so the failure is logged, and it never leaves this method.
	 */
	private void removeQueue(long songId)
	{
		try
		{
			m_queueRestructured = true;
			int numRemoved = mService.removeTrack(songId);
			if (numRemoved > 0)
			{
				NowplayingContentProvider.removeFromQueue(m_currentContext, songId);
			}
			else
			{
				Toast.makeText(m_currentContext, R.string.errorRemovingFromQueue,
						Toast.LENGTH_SHORT).show();
				throw new Exception("Remove Queue failed - numRemoved = "+numRemoved);
			}
		}
		catch(Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" removeQueue",
						e.getMessage(), e);
		}
	}
	
	/**
	 * Called with three lists that are expected to have the same length, one entry per image
	 * found. The progress dialog is closed first. A non-empty list opens the results dialog; an
	 * empty one reopens the search dialog with a no-results message. A null image list throws
	 * inside the try, so it is only logged.
	 */
	public void displayAlbumArt(List<Bitmap> albumArtImages,
			List<String> albumArtPaths, List<String> albumArtSizes)
	{
		try{
			// display them in a dialog
			// if one or more pictures, then display the album arts list
			// if no pictures, then display no results found
			// dismiss progress dialog here
			if (!m_albumArtDownloadingCancelled)
			{
				if (m_albumartProgressDialog != null)
				{
					if (m_albumartProgressDialog.isShowing())
						m_albumartProgressDialog.dismiss();

					// Nulled after dismissing so a second call doesn't try to dismiss the same
					// dialog again.
					m_albumartProgressDialog = null;
				}

				if (albumArtImages.size() > 0)
				{
					FragmentManager fm = getSupportFragmentManager();
					m_albumartsDialog = new AlbumartsDialogFragment();
					// The image lists come from the caller, while the album, artist and song ids
					// and names come from the m_imageSearch fields.
					m_albumartsDialog.newInstance(m_currentContext, 
									m_imageSearchAlbumId, 
									m_imageSearchAlbumName, 
									m_imageSearchArtistName, 
									m_imageSearchSongId, 
									albumArtImages,
									albumArtPaths,
									albumArtSizes);

					m_albumartsDialog.show(fm, "dialogfragment_albumarts");
				}
				else
				{
					// display the dialog for searching the artwork again
					try
					{
						FragmentManager fm = getSupportFragmentManager();
						// The empty-results dialog gets its own try, so a failure there shows the
						// download error toast as well as logging it.
						AlbumartsearchDialogFragment albumArtSearchDialog = new AlbumartsearchDialogFragment();
						albumArtSearchDialog.newInstance(
										m_currentContext, 
										getResources().getString(R.string.noAlbumArtsFound));
										
						albumArtSearchDialog.show(fm, "dialogfragment_albumartsearch");
					}
					catch (Exception e)
					{
						Toast.makeText(m_currentContext, 
								R.string.errorDownloadingAlbumArt,
								Toast.LENGTH_SHORT).show();
						
						if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" displayAlbumArt (AlbumartsearchDialogFragment)",
								e.getMessage(), e);
					}
				}
			}
		}
		catch(Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" displayAlbumArt", e.getMessage(), e);
		}
	}
}
