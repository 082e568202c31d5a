/*
 * Binds the player screens' now-playing queue, favourites and playlist lists to a remote media
 * service and keeps the playback controls in step with it. queueChanged reads the queue from
 * mService and stores the now-playing query parameters. It then starts or restarts the now-playing
 * fragment's loader and calls startPlayback. startPlayback opens any URI carried by the launching
 * intent, refreshes the repeat, shuffle, track and X-of-Y displays, and restarts
 * UpdateCurrentPositionTask, whose completion feeds refreshNow and queueNextRefresh. Each method
 * catches and logs its own exceptions, so a failure in a UI callback never propagates.
 */
package com.velbelor.musicplayerremix;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.cast.MediaStatus;
import java.util.concurrent.RejectedExecutionException;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
	/**
	 * Gates the informational logging; like m_ERROR below, it is static, starts true and is never
	 * changed in this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * One-shot flag read by startPlayback: when set and the intent action is not one of the
	 * content-opening ones, play() is called once and the flag is cleared.
	 */
	private boolean m_autoPlay;
	/**
	 * Stays null until the service connects; every method here checks it before use, and
	 * queueChanged only records a flag while it is null.
	 */
	public IMediaService mService = null;
	/**
	 * Snapshot of the queue taken by the last queueChanged; its length is the "Y" in the X-of-Y
	 * label, and it becomes an empty array when getQueue fails remotely.
	 */
	public long[] m_currentPlaylist = null;
	/**
	 * Positions in the same units as mService.duration(), drawn as tick marks over the scrubber by
	 * addBookmarkIndicators.
	 */
	public long[] m_bookmarkSongPositions = null;
	/**
	 * Records that queueChanged was called while mService was null, so that call did nothing
	 * beyond setting this flag.
	 */
	public boolean m_queueChangedPriorToService = false;
	public SimpleNowPlayingAdapter m_nowPlayingAdapter = null;
	public SimpleFavesAdapter m_favesAdapter = null;
	public SimplePlaylistsAdapter m_playlistsAdapter = null;
	/**
	 * Now-playing query parameters published by queueChanged: a fixed content URI, no where
	 * clause, and the user's last selected sort order.
	 */
	public Uri m_nowPlayingDataUri = null;
	public String m_nowPlayingDataWhereStr = null;
	public String m_nowPlayingDataSortOrder = null;
	/**
	 * Only one polling task is kept; startPlayback cancels the old one before starting a new one,
	 * so two refresh loops never run side by side.
	 */
	public UpdateCurrentPositionTask m_updateCurrentPosTask = null;
	public RelativeLayout m_rlRepeatToggle = null;
	public RelativeLayout m_rlShuffleToggle = null;
	/**
	 * Tracks which layout toggleNPList currently shows; the toggle flips it only after all view
	 * changes succeed.
	 */
	private boolean m_nowPlayingListViewShown = false;
	public RelativeLayout m_rlPlayPauseContainer = null;
	public TextView m_tvXofY = null;
	/**
	 * Set through setFavesFragmentRef; while it is null, reloadFavesList only logs.
	 */
	private FavesListFragment m_favesListFragment = null;
	public ImageView m_imgAlbumArt;
	/**
	 * Container for the bookmark tick views; addBookmarkIndicators empties and rebuilds it on
	 * every call.
	 */
	public RelativeLayout m_rlBookmarkIndicators;
	public String m_intentAction;
	public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
	public Utilities m_utilities;

	/**
	 * Single poll of the playback position; each run schedules the next one through onPostExecute,
	 * forming a loop that ends when the task is cancelled.
	 */
	public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {
		@Override
		protected Long doInBackground(String... params) {
			long result = 0L;

			// With no service the task returns 0, and onPostExecute still refreshes and queues the
			// next poll.
			if (mService != null) {
				try {
					// Raises the worker thread to priority 9 on Java's 1 to 10 scale so polls keep
					// pace with the UI; a refused priority change is ignored because polling works
					// without it.
					Thread.currentThread().setPriority(9);
				} catch (Exception e) {
				}

				try {
					result = mService.position(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			try {
				// We need to get the next delay and queue the next refresh regardless of whether the async task returned success or failure
				long newCurMediaPos = refreshNow(result, false);
				// The value refreshNow returns is what queueNextRefresh receives, so both calls
				// must stay in this order.
				queueNextRefresh(newCurMediaPos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * initFlag selects initLoader, which reuses an existing loader with id 1, or restartLoader,
	 * which discards it and queries again. Pass true for the first load and false for later queue
	 * changes. A null fragment or sort order throws inside the outer try, which skips
	 * startPlayback.
	 */
	public void queueChanged(boolean initFlag) {
		try {
			// If service is connected
			if (mService != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "getting current playlist, " + "initFlag = " + initFlag);

				try {
					m_currentPlaylist = mService.getQueue();
				} catch (RemoteException ex) {
					// An empty array rather than null makes updateXY show the "--/--" placeholder
					// instead of a stale count.
					m_currentPlaylist = new long[0];
				}

				// Create the URI and sort order for the new playlist
				Uri nowPlayingDataUri = null;
				String nowPlayingDataWhereStr = null;
				String nowPlayingDataSortOrder = null;
				nowPlayingDataUri = NowplayingContentProvider.CONTENT_URI;
				nowPlayingDataWhereStr = null;
				nowPlayingDataSortOrder = MusicUtils.getLastSelectedSortOrder(this).trim();
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "sortOrder = [" + nowPlayingDataSortOrder + "]");

				// Published to the fields before the loader is (re)started below, so anything
				// reading them while the query is built sees the new values.
				m_nowPlayingDataUri = nowPlayingDataUri;
				m_nowPlayingDataWhereStr = nowPlayingDataWhereStr;
				m_nowPlayingDataSortOrder = nowPlayingDataSortOrder;

				reloadNowPlayingList();

				// Depending on the layout, the list fragment lives under one of two ids, so the
				// sliding id is tried when the fixed one is absent.
				NowPlayingListFragment nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list);
				if (nowPlayingListFragment == null)
					nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sliding_nowplaying_list);

				if (initFlag) {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "before initLoader");
					nowPlayingListFragment.getLoaderManager().initLoader(1, null, nowPlayingListFragment);
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "after initLoader");
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "before restartLoader");
					nowPlayingListFragment.getLoaderManager().restartLoader(1, null, nowPlayingListFragment);
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "after restartLoader");
				}

				// Runs last, so the queue snapshot and list are already in place when the X-of-Y
				// label and track info are refreshed.
				startPlayback();
			}
			// If service hasn't been connected
			else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "mService is null, " + "initFlag = " + initFlag);
				m_queueChangedPriorToService = true;
			}
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " queueChanged", "error = " + ex.getMessage(), ex);
		}
	}

	private void startPlayback() {
		try {
			// Don't try starting playback if the service hasn't been connected
			if (mService == null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is null");
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is NOT null");

				final Intent intent = getIntent();
				final Uri uri = intent.getData();
				if (uri != null && uri.toString().length() > 0) {
					String scheme = uri.getScheme();
					String filename;
					if ("file".equals(scheme))
						filename = uri.getPath();
					else
						filename = uri.toString();
					try {
						// Stops current playback before opening the new file, so the previous
						// track does not keep playing.
						mService.stop();
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to open " + filename);
						mService.openFile(filename);
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to play " + filename);
						// Replaces the intent with an empty one, so a later startPlayback call
						// (say from the next queueChanged) does not reopen the same URI.
						setIntent(new Intent());
					} catch (Exception ex) {
						Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "couldn't start playback: " + ex);
					}
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "uri is null or zero-length" + ", data string = " + intent.getDataString() + ", action = " + m_intentAction);
				}

				// These display refreshes run whether or not a file was opened above.
				setRepeatButtonImage(mService, m_rlRepeatToggle);
				setShuffleButtonImage(mService, m_rlShuffleToggle);
				updateTrackInfo(null, null, null);
				updateXY();

				// Restart the task that keeps the scrubber position updated
				if (m_updateCurrentPosTask != null) {
					// A cancelled AsyncTask skips onPostExecute, so the old task queues no further
					// refresh and its loop ends before the new task starts.
					m_updateCurrentPosTask.cancel(true);
					m_updateCurrentPosTask = null;
				}
				m_updateCurrentPosTask = new UpdateCurrentPositionTask();
				// If the executor refuses the task, execute throws RejectedExecutionException,
				// which is caught and logged below, and the auto-play step that follows is
				// skipped.
				m_updateCurrentPosTask.execute("");

				// Actions that open specific content start playing right away; otherwise play only if auto-play is pending
				if (m_intentAction != "android.intent.action.VIEW" && m_intentAction != "com.velbelor.musicplayerremix.SEARCHSELECTED" && m_intentAction != "com.velbelor.musicplayerremix.NEWSONGS_VIEWER") {
					if (m_autoPlay) {
						try {
							// Cleared before play(), so a play() that fails is not retried on a
							// later call.
							m_autoPlay = false;
							mService.play();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "ABOUT TO PLAY");
						// The action is cleared below, so later calls fall into the auto-play
						// branch instead of playing again.
						if (m_intentAction == "com.velbelor.musicplayerremix.NEWSONGS_VIEWER")
							setIntent(new Intent());
						m_intentAction = "";
						mService.play();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (RejectedExecutionException e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback (RejectedExecutionException)", e.getMessage(), e);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback", e.getMessage(), e);
		}
	}

	/**
	 * Does nothing unless the adapter holds an open cursor. Because setListAdapter resets the
	 * list's scroll, the list view state is saved first and restored afterwards, keeping the
	 * user's place.
	 */
	public void reloadNowPlayingList() {
		try {
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "beginning");

			if (m_nowPlayingAdapter != null && m_nowPlayingAdapter.getCursor() != null && !m_nowPlayingAdapter.getCursor().isClosed()) {
				NowPlayingListFragment nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list);
				if (nowPlayingListFragment == null) {
					nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sliding_nowplaying_list);
				}

				// Save the scroll position
				Parcelable listViewState = nowPlayingListFragment.getListView().onSaveInstanceState();

				m_nowPlayingAdapter.notifyDataSetChanged();
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after notifyDataSetChanged");
				nowPlayingListFragment.setListAdapter(m_nowPlayingAdapter);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after setListAdapter");

				// Restore the scroll position
				nowPlayingListFragment.getListView().onRestoreInstanceState(listViewState);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after onRestoreInstanceState");
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onClick)", e.getMessage(), e);
		}
	}

	public void setFavesFragmentRef(FavesListFragment frag2) {
		m_favesListFragment = frag2;
	}

	public void updateXY() {
		// The placeholder stays whenever the service, queue or position lookup is missing or
		// fails.
		String newXofY = "--/--";

		try {
			if (mService != null) {
				if (m_currentPlaylist != null) {
					if (m_currentPlaylist.length > 0) {
						// The position is zero-based, so with an index of 2 in a 10-item queue the
						// label reads "3/10".
						long currentPos = MusicUtils.getCurrentPos() + 1L;
						newXofY = currentPos + "/" + m_currentPlaylist.length;
					} else {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is zero-length");
					}
				} else {
					if (m_INFO)
						Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is null");
				}
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateXY", "mService is null");
			}
		} catch (Exception ex) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + "updateXY", "error = " + ex.getMessage(), ex);
		}

		// Set outside the try, so the placeholder is shown even after an exception.
		if (m_tvXofY != null)
			m_tvXofY.setText(newXofY);
	}

	/**
	 * Scrolls the now-playing list to the current queue index, found through the same two fragment
	 * ids as queueChanged; the long position is narrowed to int for setSelection.
	 */
	private void displayCurrentSong() {
		try {
			NowPlayingListFragment nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_nowplaying_list);
			if (nowPlayingListFragment == null)
				nowPlayingListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_sliding_nowplaying_list);

			nowPlayingListFragment.getListView().setSelection((int) MusicUtils.getCurrentPos());
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayCurrentSong", e.getMessage(), e);
		}
	}

	/**
	 * This method requires m_rlBookmarkIndicators to be non-null, because its first steps run
	 * outside any try. Duration is fetched once and shared by every tick; it stays 0 when the
	 * service is missing or the call fails.
	 */
	private void addBookmarkIndicators() {
		// If previous indicators exist, delete them all
		if (m_rlBookmarkIndicators.getChildCount() > 0)
			m_rlBookmarkIndicators.removeAllViews();

		// Now recreate indicators for each of the current bookmarks
		if (m_bookmarkSongPositions != null && m_bookmarkSongPositions.length > 0) {
			if (m_INFO)
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " addBookmarkIndicators", "bookmarkSongPositions.length = " + m_bookmarkSongPositions.length);
			long duration = 0;
			try {
				if (mService != null)
					duration = mService.duration();
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int i = 0; i < m_bookmarkSongPositions.length; i++)
				addBookmarkIndicator(m_bookmarkSongPositions[i], duration);
		}
	}

	/**
	 * The tick's left padding scales songPos against duration across the container width, less 4
	 * px. For example, width 400, songPos 30000 and duration 120000 give 400 * 0.25 - 4 = 96. A
	 * zero duration puts every tick at the left edge.
	 */
	private void addBookmarkIndicator(long songPos, long duration) {
		try {
			ImageView newBookmarkIndicator = new ImageView(m_currentContext);
			m_rlBookmarkIndicators.addView(newBookmarkIndicator);
			newBookmarkIndicator.setImageResource(R.drawable.bookmark6);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.rlScrubber);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rlScrubber);
			newBookmarkIndicator.setLayoutParams(layoutParams);

			// The extra padding on the top adjusts how far down the img appears and the left adjusts
			// how far from the left a tick will be placed
			int paddingOffsetLeft = 0;
			if (duration > 0)
				paddingOffsetLeft = (int) (m_rlBookmarkIndicators.getWidth() * ((float) songPos / (float) duration)) - 4;
			newBookmarkIndicator.setPadding(paddingOffsetLeft, 24, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Child 1 of the play/pause container is the icon. While casting, the remote player's state
	 * picks pause or play; otherwise mService.isPlaying() does. With no service and no cast, the
	 * icon is left unchanged.
	 */
	private void setPauseButtonImage() {
		try {
			// Retrieve the instance of the application class
			// This is to keep the play/pause button state in sync when casting
			MusicPlayerRemix musicPlayerRemixApplication;
			musicPlayerRemixApplication = ((MusicPlayerRemix) getApplication());
			// Check to see if we're casting
			boolean casting = musicPlayerRemixApplication.isCasting();

			ImageView iv = (ImageView) m_rlPlayPauseContainer.getChildAt(1);
			if (iv != null) {
				if (!casting) {
					if (mService != null) {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mService.isPlaying() = " + mService.isPlaying());

						if (mService.isPlaying())
							iv.setImageResource(R.drawable.m3blackpause_occ);
						else
							iv.setImageResource(R.drawable.m3blackplay_occ);
					}
				} else {
					// When no media status is available yet, the icon keeps its previous image.
					MediaStatus mediaStatus = musicPlayerRemixApplication.mRemoteMediaPlayer.getMediaStatus();
					if (mediaStatus != null) {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus.getPlayerState() = " + mediaStatus.getPlayerState());

						if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
							iv.setImageResource(R.drawable.m3blackpause_occ);
						} else {
							iv.setImageResource(R.drawable.m3blackplay_occ);
						}
					} else {
						if (m_INFO)
							Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus is null");
					}
				}
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "iv is null");
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", e.getMessage(), e);
		}
	}

	/**
	 * Requeries the now-playing table using the where clause and sort order stored on the
	 * application object, not the fields set by queueChanged. changeCursor closes the adapter's
	 * previous cursor before the list is notified.
	 */
	public void refreshNowPlayingList() {
		try {
			Cursor newNowPlayingQueueCursor;
			Cursor nowPlayingQueueCursor;

			newNowPlayingQueueCursor = MusicUtils.query(m_currentContext, NowplayingContentProvider.CONTENT_URI, NowplayingTable.availableColumns, ((MusicPlayerRemix) getApplication()).getNowPlayingDataWhereStr(), null, ((MusicPlayerRemix) getApplication()).getNowPlayingDataSortOrder());

			if (newNowPlayingQueueCursor != null && !newNowPlayingQueueCursor.isClosed()) {
				m_nowPlayingAdapter.changeCursor(newNowPlayingQueueCursor);
				nowPlayingQueueCursor = m_nowPlayingAdapter.getCursor();

				if (nowPlayingQueueCursor != null && !nowPlayingQueueCursor.isClosed())
					m_nowPlayingAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " refreshNowPlayingList", e.getMessage(), e);
		}
	}

	/**
	 * Restarts loader 1 on the faves fragment, so it queries again rather than reusing cached
	 * results.
	 */
	public void reloadFavesList() {
		try {
			if (m_favesListFragment != null) {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is NOT null");
				m_favesListFragment.getLoaderManager().restartLoader(1, null, m_favesListFragment);
			} else {
				if (m_INFO)
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is null");
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", e.getMessage(), e);
		}
	}

	/**
	 * Same refresh pattern as refreshNowPlayingList, but for favourites, which are ordered by
	 * their SortOrder column in descending order.
	 */
	public void refreshFavesList() {
		try {
			Cursor newFavesQueueCursor;
			Cursor favesQueueCursor;

			newFavesQueueCursor = MusicUtils.query(m_currentContext, FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, null, "SortOrder DESC");

			if (newFavesQueueCursor != null && !newFavesQueueCursor.isClosed()) {
				m_favesAdapter.changeCursor(newFavesQueueCursor);
				favesQueueCursor = m_favesAdapter.getCursor();

				if (favesQueueCursor != null && !favesQueueCursor.isClosed())
					m_favesAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " refreshFavesList", e.getMessage(), e);
		}
	}

	/**
	 * errDetails stays empty on success; a failed play, a missing cursor or any exception fills it
	 * and shows a single-button dialog. A null m_playlistsAdapter throws, and that exception's
	 * message is what gets shown.
	 */
	public void loadPlaylist(long playlistId, boolean shuffleFlag, String sortOrder, int position) {
		String errDetails = "";

		try {
			// If there is an adapter to work with
			if (m_playlistsAdapter.getCursor() != null) {
				// If a playlist was successfully loaded into the queue
				if (MusicUtils.playPlaylist(m_currentContext, playlistId, shuffleFlag, sortOrder, position, null)) {
					// If the slider drawer is open
					if (m_sdQuickMenu.isOpened()) {
						// Close it
						m_sdQuickMenu.animateClose();
					}
				} else
					errDetails = getResources().getString(R.string.playlist_play_unsuccessful);
			} else
				errDetails = getResources().getString(R.string.list_load_failed);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (PlaylistItemClickListener onClick)", e.getMessage(), e);
			errDetails = e.getMessage();
		}

		if (errDetails != "") {
			// Display error message
			new AlertDialog.Builder(m_currentContext).setTitle(R.string.app_name).setMessage("Error Details: " + errDetails).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				// The button only closes the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setCancelable(false).show();
		}
	}

	/**
	 * v must be a RelativeLayout whose first child is the toggle icon. Hiding the list re-centres
	 * the popup by half the space left beside the album art: a 1080 px screen and 600 px art give
	 * (1080 - 600) / 2 = 240. Showing the list uses a fixed offset of 6.
	 */
	private void toggleNPList(View v) {
		try {
			ImageView imgNPListToggle = (ImageView) (((RelativeLayout) v).getChildAt(0));
			RelativeLayout rlNowPlayingList = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNowPlayingList);
			RelativeLayout rlFragmentNPListContainer = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlFragmentNPListContainer);
			RelativeLayout rlNPMusicControls = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNPMusicControls);
			RelativeLayout rlScrubberContainer = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlScrubberContainer);
			RelativeLayout rlScrubberTopBorder = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNPControlsTopBorderLandscape);
			RelativeLayout rlNowPlayingTopBorder = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlNowPlayingTopBorder);
			boolean deviceInLandscape = getUtilitiesRef().isDeviceInLandscape();

			// If the now playing list is shown
			if (m_nowPlayingListViewShown) {
				adjustNPPopupLayout(false, (m_utilities.getScreenWidth() - m_imgAlbumArt.getWidth()) / 2);

				rlNowPlayingList.setVisibility(View.INVISIBLE);
				rlFragmentNPListContainer.setVisibility(View.INVISIBLE);
				rlNPMusicControls.setVisibility(View.VISIBLE);
				rlScrubberContainer.setVisibility(View.VISIBLE);
				m_imgAlbumArt.setVisibility(View.VISIBLE);

				// Only landscape layouts show the border views; the scrubber border is checked for
				// null because a layout may not include it.
				if (deviceInLandscape) {
					if (rlScrubberTopBorder != null)
						rlScrubberTopBorder.setVisibility(View.VISIBLE);
					rlNowPlayingTopBorder.setVisibility(View.VISIBLE);
				}

				// Change toggle button image
				imgNPListToggle.setImageResource(R.drawable.expanded_arrows_border4_occ);
			}
			// Now playing list isn't shown
			else {
				adjustNPPopupLayout(true, 6);

				// Portrait hides the controls and album art to make room for the list; landscape
				// keeps them and hides only the borders.
				if (!deviceInLandscape) {
					rlNPMusicControls.setVisibility(View.INVISIBLE);
					m_imgAlbumArt.setVisibility(View.INVISIBLE);
				} else {
					if (rlScrubberTopBorder != null)
						rlScrubberTopBorder.setVisibility(View.INVISIBLE);

					rlNowPlayingTopBorder.setVisibility(View.INVISIBLE);
				}
				rlScrubberContainer.setVisibility(View.INVISIBLE);
				rlNowPlayingList.setVisibility(View.VISIBLE);
				rlFragmentNPListContainer.setVisibility(View.VISIBLE);

				// Change toggle button image
				imgNPListToggle.setImageResource(R.drawable.bottomarrow_occ);
			}

			// Flipped after all view changes, so an exception partway through leaves the flag at
			// its old value.
			m_nowPlayingListViewShown = !m_nowPlayingListViewShown;
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleNPList", e.getMessage(), e);
		}
	}
}
