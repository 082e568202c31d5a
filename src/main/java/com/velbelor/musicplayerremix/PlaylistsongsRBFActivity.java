/*
 * Shows the songs of one playlist, whose id and name come from the launching intent, in a list
 * fragment or a grid that share one adapter. Header buttons play, shuffle or queue the whole
 * playlist or open sort and display dialogs, and each needs a non-null mService; without it the
 * user only sees a not-ready dialog. Drag and swipe callbacks from the drag-sort list read play
 * orders from the adapter's cursor, change the playlist through MusicUtils and then requery with
 * refreshList. The chosen sort clause in m_playlistsongsSortOrder drives both that requery and
 * every loadPlaylist call. sortOrderSelector and displayViewSelector persist their choice and
 * restart loader 16 on the list fragment.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView.DragListener;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;

/**
 * Playlist songs screen built on RemixBrowsingFragmentActivity, which supplies mService,
 * m_currentContext, the header views and loadPlaylist used below.
 */
public class PlaylistsongsRBFActivity extends RemixBrowsingFragmentActivity {
	/**
	 * Each flag gates one log level for every Log call in this class; all three start enabled.
	 */
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;

	public GridView m_gvPlaylistsongsList;
	/**
	 * Set in onCreate from the "playlistId" extra, or -1 when the extra is absent.
	 */
	public long m_playlistId;
	public String m_playlistName;

	/**
	 * One adapter backs both the grid and the fragment's ListView, and its cursor is what the
	 * drop, swipe and click handlers read rows from.
	 */
	public SimplePlaylistsongsAdapter m_playlistsongsAdapter;
	/**
	 * SQL ORDER BY clause passed to MusicUtils.query in refreshList and to loadPlaylist; the
	 * default equals sortOrderSelector case 0.
	 */
	public String m_playlistsongsSortOrder = Audio.Playlists.Members.PLAY_ORDER + " ASC";
	/**
	 * Index of the current sort choice; only 0 to 3 change the clause in sortOrderSelector.
	 */
	public int m_sortOrderId = 0;
	private PlaylistsongSortOptionsDialogFragment m_playlistsongSortOptionsDialog;
	private PlaylistsongDisplayOptionsDialogFragment m_playlistsongDisplayOptionsDialog;

	/**
	 * Plays the whole playlist in the currently shown order; the -1 start position is passed when
	 * no particular song was picked.
	 */
	OnClickListener PlayAllClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
				if (mService != null) {
					loadPlaylist(m_playlistId, false, m_playlistsongsSortOrder, -1);
				} else {
					new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.dialog_activitynotready_title)
						.setMessage(R.string.dialog_activitynotready_message)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//don't need to do anything here
							}
						}).setCancelable(false).show();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * Same as Play All but hands "RANDOM()" as the order clause, so the query itself returns the
	 * songs in shuffled order.
	 */
	OnClickListener ShuffleAllClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
				if (mService != null) {
					loadPlaylist(m_playlistId, false, "RANDOM()", -1);
				} else {
					new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.dialog_activitynotready_title)
						.setMessage(R.string.dialog_activitynotready_message)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//don't need to do anything here
							}
						}).setCancelable(false).show();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}
		}
	};

	OnClickListener QueueAllClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
				// The playlist id is passed to optionSelector as its eleventh argument, read back
				// through a cast of m_currentContext to this class.
				if (mService != null) {
					//16: queue all songs of the playlist
					((RemixFragmentActivity)m_currentContext).optionSelector(16, -1, null, null, null, -1, -1, null, -1, null, ((PlaylistsongsRBFActivity)m_currentContext).m_playlistId, -1);
				} else {
					new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.dialog_activitynotready_title)
						.setMessage(R.string.dialog_activitynotready_message)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//don't need to do anything here
							}
						}).setCancelable(false).show();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * Opens the sort options dialog; the mService check is repeated inside
	 * showPlaylistsongSortOptionsDialog.
	 */
	OnClickListener SortOrderClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				if (mService != null) {
					showPlaylistsongSortOptionsDialog();
				} else {
					new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.dialog_activitynotready_title)
						.setMessage(R.string.dialog_activitynotready_message)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//don't need to do anything here
							}
						}).setCancelable(false).show();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * Opens the display options dialog, the list or grid choice; this listener is only attached
	 * when m_rlDisplayView exists.
	 */
	OnClickListener DisplayViewClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
				if (mService != null) {
					showPlaylistsongDisplayOptionsDialog();
				} else {
					new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.dialog_activitynotready_title)
						.setMessage(R.string.dialog_activitynotready_message)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//don't need to do anything here
							}
						}).setCancelable(false).show();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
			}
		}
	};

	/**
	 * Called when a dragged row is released; from and to are row positions in the current sort
	 * order, not play orders.
	 */
	public DropListener PlaylistsongItemOnDrop = new DropListener() {
	    @Override
	    public void drop(int from, int to) {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemOnDrop", "from = " + from + ", to = " + to);
			// Below API 11 the drag listener sets the list divider to 0 while dragging, so it is
			// put back to 1 here.
			if (android.os.Build.VERSION.SDK_INT < 11) {
				PlaylistsongListFragment fragPlaylistsongList = (PlaylistsongListFragment)getSupportFragmentManager().findFragmentById(R.id.fr_playlistsongslist);
				(fragPlaylistsongList.getListView()).setDividerHeight(1);
			}
	    	// Row positions are turned into the PLAY_ORDER values stored in those rows. Example:
	    	// play orders 0,1,2 sorted ASC, dragging row 2 to row 0 calls reorderPlaylistSongs
	    	// with 2 and 0; under DESC the rows hold 2,1,0, so the same drag passes 0 and 2.
	    	if (from != to) { //dragged to different position in the list
				Cursor c = m_playlistsongsAdapter.getCursor();
				if (c != null && !c.isClosed()) {
					int playlistFromPlayOrder, playlistToPlayOrder;
			    	c.moveToPosition(from);
			    	playlistFromPlayOrder = c.getInt(c.getColumnIndexOrThrow(Audio.Playlists.Members.PLAY_ORDER));
			    	c.moveToPosition(to);
			    	playlistToPlayOrder = c.getInt(c.getColumnIndexOrThrow(Audio.Playlists.Members.PLAY_ORDER));
					MusicUtils.reorderPlaylistSongs(m_currentContext, m_playlistId, playlistFromPlayOrder, playlistToPlayOrder);
					// Requery so the rows show the new play orders rather than the drag library's
					// temporary arrangement.
					refreshList();
				}
	    	} else { //dropped in the same position (no move) - let the adapter redraw its views
				// Nothing changes in the playlist, so the adapter only redraws its rows.
				m_playlistsongsAdapter.notifyDataSetChanged();
	    	}
	    }
	};

	/**
	 * Only touches the divider on API levels below 11; the reordering itself happens in the drop
	 * listener.
	 */
	public DragListener PlaylistsongItemOnDrag = new DragListener() {
	    @Override
	    public void drag(int from, int to) {
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemOnDrag", "from = " + from + ", to = " + to);
			if (android.os.Build.VERSION.SDK_INT < 11) {
				PlaylistsongListFragment fragPlaylistsongList = (PlaylistsongListFragment)getSupportFragmentManager().findFragmentById(R.id.fr_playlistsongslist);
				(fragPlaylistsongList.getListView()).setDividerHeight(0);
			}
	    }
	};

	/**
	 * Called when a row is swiped away; the sign of velocityX picks the preference to read,
	 * positive meaning a right swipe.
	 */
	public RemoveListener PlaylistsongItemRemove = new RemoveListener() {
	    public void remove(int which, float velocityX) {
	    	// These stay -1 when the cursor is null or closed, and are passed on to
	    	// deleteSongFromPlaylist that way.
	    	long songId = -1;
	    	int playOrder = -1;
	    	try {
	    		Cursor c = m_playlistsongsAdapter.getCursor();
	    		if (c != null && !c.isClosed()) {
		    		c.moveToPosition(which);
		    		songId = c.getLong(c.getColumnIndexOrThrow(Audio.Playlists.Members.AUDIO_ID));
		    		playOrder = c.getInt(c.getColumnIndexOrThrow(Audio.Playlists.Members.PLAY_ORDER));
	    		}
	    		int playlistSwipeAction;
	    		// Right swipes default to 0 (delete) and left swipes to 1 (move to top); a stored
	    		// value other than 0 or 1 falls through to the final branch.
	    		if (velocityX > 0) (playlistSwipeAction) = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("playlistSwipeRightAction", 0); //0: delete (default)
	    		else (playlistSwipeAction) = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("playlistSwipeLeftAction", 1); //1: move to top (default)
	    		if (playlistSwipeAction == 0) { //0: delete
	    			//delete song from playlist
	    			MusicUtils.deleteSongFromPlaylist(m_currentContext, songId, m_playlistId, playOrder, m_deleteSongFromPlaylistHandler);
	    		} else if (playlistSwipeAction == 1) { //1: move to top
	    			// The cursor is still on row `which` from the move above, so the first read
	    			// gets the swiped song's play order and the second gets row 0's. Under a title
	    			// sort, row 0 is the first title, not necessarily play order 0.
	    			if (which != 0) { //move the swiped song to the top of the playlist
						int playlistFromPlayOrder, playlistToPlayOrder;
				    	playlistFromPlayOrder = c.getInt(c.getColumnIndexOrThrow(Audio.Playlists.Members.PLAY_ORDER));
				    	c.moveToPosition(0);
				    	playlistToPlayOrder = c.getInt(c.getColumnIndexOrThrow(Audio.Playlists.Members.PLAY_ORDER));
						MusicUtils.reorderPlaylistSongs(m_currentContext, m_playlistId, playlistFromPlayOrder, playlistToPlayOrder);
						Toast.makeText(m_currentContext, R.string.toast_playlistsong_movetotop, Toast.LENGTH_LONG).show();
	    			} else { //the reorder's change re-queries the list; row 0 changes nothing, so refresh it
	    				refreshList(); //refresh the list to bring back the swiped item
	    			}
	    		} else { //no operation
	    			// The swipe removed the row on screen only, so requerying brings it back.
	    			refreshList(); //refresh the list to bring back the removed item
	    		}
	    	} catch (Exception e) {
	    		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemRemove", e.getMessage(), e);
	    	}
	    }
	};

	/**
	 * The extras must be read before completeActivityCreation, which sets the title from
	 * m_playlistName.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
	        int contentLayoutId = R.layout.activity_playlistsongs;

			//Extract the data
			Intent intent = getIntent();
			m_playlistId = intent.getLongExtra("playlistId", -1);
			m_playlistName = intent.getStringExtra("playlistName");

			// Passes the layout plus a regular and a transparent theme; choosing between them is
			// left to the base class.
			completeActivityCreation(savedInstanceState, contentLayoutId, R.style.Theme_Dark, R.style.Theme_Transparent_TabsShowing);

		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in PlaylistsongsRBFActivity onCreate", e.getMessage(), e);
		}
	}

	/**
	 * Runs the base setup first, then sets the playlist title and wires the header buttons. The
	 * display button is optional in the layout and is wired only when present.
	 */
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(m_playlistName);
    	m_rlPlayAll.setOnClickListener(PlayAllClickListener);
    	m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
    	m_rlQueueAll.setOnClickListener(QueueAllClickListener);
    	m_rlSortOrder.setOnClickListener(SortOrderClickListener);

        m_gvPlaylistsongsList = (GridView)findViewById(R.id.gv_playlistsongslist);
        if (m_rlDisplayView != null) {
        	m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
        }
	}

	/**
	 * Creates a new dialog fragment on each call, hands it this activity through newInstance, then
	 * shows it under the "dialogfragment_sortoptions" tag.
	 */
	private void showPlaylistsongSortOptionsDialog() {
	    try {
	    	if (mService != null) {
			    FragmentManager fm = getSupportFragmentManager();
			    m_playlistsongSortOptionsDialog = new PlaylistsongSortOptionsDialogFragment();
			    m_playlistsongSortOptionsDialog.newInstance(this);
			    m_playlistsongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
	    	} else {
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.dialog_activitynotready_title)
					.setMessage(R.string.dialog_activitynotready_message)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							//don't need to do anything here
						}
					}).setCancelable(false).show();
	    	}
	    } catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showPlaylistsongSortOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Same pattern as the sort dialog, under the "dialogfragment_displayoptions" tag.
	 */
	private void showPlaylistsongDisplayOptionsDialog() {
	    try {
	    	if (mService != null) {
			    FragmentManager fm = getSupportFragmentManager();
			    m_playlistsongDisplayOptionsDialog = new PlaylistsongDisplayOptionsDialogFragment();
			    m_playlistsongDisplayOptionsDialog.newInstance(this);
			    m_playlistsongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
	    	} else {
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.dialog_activitynotready_title)
					.setMessage(R.string.dialog_activitynotready_message)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							//don't need to do anything here
						}
					}).setCancelable(false).show();
	    	}
	    } catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showPlaylistsongDisplayOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Requeries the playlist members directly, without the loader, in the current sort order, and
	 * swaps the result into the shared adapter. A null or closed result returns early and leaves
	 * the old cursor in place.
	 */
	private void refreshList() {
        try {
    		String[] uiBindFrom = { Audio.Playlists.Members._ID, Audio.Playlists.Members.PLAY_ORDER, ///Keep _ID, PlayOrder as first two
    				Audio.Playlists.Members.AUDIO_ID, Audio.Playlists.Members.PLAYLIST_ID, Audio.Playlists.Members.TITLE,
    				Audio.Playlists.Members.ARTIST, Audio.Playlists.Members.ALBUM, Audio.Playlists.Members.YEAR,
    				Audio.Playlists.Members.ALBUM_ID, Audio.Playlists.Members.ARTIST_ID };
    		Cursor newC = MusicUtils.query(m_currentContext,
    				MediaStore.Audio.Playlists.Members.getContentUri("external", m_playlistId),
    				uiBindFrom, null, null, m_playlistsongsSortOrder);
    		if (newC == null || newC.isClosed()) return;
    		m_playlistsongsAdapter.changeCursor(newC);
    		Cursor c2 = m_playlistsongsAdapter.getCursor();
    		if (c2 == null || c2.isClosed()) return;
    		m_playlistsongsAdapter.notifyDataSetChanged();
    	} catch (Exception e) {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " refreshList", e.getMessage(), e);
    	}
    }

	/**
	 * Switches between list (0) and grid (1) and returns the row layout id for that view. Any
	 * other value changes no visibility and returns 0. The scroll state of whichever view was
	 * visible before the switch is carried to whichever is visible after.
	 */
	public int displayViewSelector(int which, boolean reloadList) {
		int viewResource = 0;
    	try {
    		ImageView imgDisplayView = (ImageView)findViewById(R.id.img_displayview);

            Parcelable listState = null;
    		PlaylistsongListFragment fragPlaylistSongList = (PlaylistsongListFragment)getSupportFragmentManager().findFragmentById(R.id.fr_playlistsongslist);
    		GridView gv = (GridView)findViewById(R.id.gv_playlistsongslist);
            //save previous display view state
            if (findViewById(R.id.fr_playlistsongslist).getVisibility() == View.VISIBLE) {
            	listState = fragPlaylistSongList.getListView().onSaveInstanceState();
            }
            else if (findViewById(R.id.gv_playlistsongslist).getVisibility() == View.VISIBLE) {
            	listState = gv.onSaveInstanceState();
            }

    		switch (which) {
	    		case 0:
	    			gv.setVisibility(View.INVISIBLE);
	    		    findViewById(R.id.fr_playlistsongslist).setVisibility(View.VISIBLE);
	    		    if (imgDisplayView != null) { imgDisplayView.setImageResource(R.drawable.ic_menu_list); }
	    		    viewResource = R.layout.simple_playlistsong_item;
	    		    break;
	    		case 1:
	    			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
	    			// Column width depends on screen width and right padding. Examples: width 600
	    			// with padding 0 gives 154; width 600 with padding above 0 leaves the width
	    			// unchanged; width 500 gives 114 with padding or 144 without; width 320 gives
	    			// 114.
	    			if (m_utilities.getScreenWidth() >= 540) {
	    				if (gv.getPaddingRight() <= 0) gv.setColumnWidth(154);
	    			} else {
	    				if (m_utilities.getScreenWidth() >= 480) {
	    					if (gv.getPaddingRight() > 0) gv.setColumnWidth(114);
		    				else gv.setColumnWidth(144);
	    				} else gv.setColumnWidth(114);
	    			}
			    	findViewById(R.id.fr_playlistsongslist).setVisibility(View.INVISIBLE);
			    	gv.setVisibility(View.VISIBLE);
	    		    if (imgDisplayView != null) { imgDisplayView.setImageResource(R.drawable.ic_menu_gallery); }
	    		    viewResource = R.layout.simple_grid_item;
	    		    break;
    		}

			//Load selected options
			if (reloadList) {
    			m_playlistsongsAdapter.setViewResource(viewResource);
    			m_playlistsongsAdapter.setResource(viewResource);
    			m_playlistsongsAdapter.notifyDataSetChanged();
    			m_gvPlaylistsongsList.setAdapter(m_playlistsongsAdapter);
    		    fragPlaylistSongList.getListView().setAdapter(m_playlistsongsAdapter);
    			LoaderManager loaderManager = fragPlaylistSongList.getLoaderManager();
				loaderManager.restartLoader(16, null, fragPlaylistSongList);
				//saved to pref
	        	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        	editor.putInt("defaultPlaylistsongsDisplayView", which);
	        	editor.apply();
	        	Utilities.requestBackup(m_currentContext);
    		}

    		//restore previous state
            if (listState != null) {
            	// State saved from the list may be restored into the grid or the reverse, so a
            	// ClassCastException is logged as a warning rather than an error.
            	try {
            		if (findViewById(R.id.fr_playlistsongslist).getVisibility() == View.VISIBLE) { //the view is in visible state
                    	fragPlaylistSongList.getListView().onRestoreInstanceState(listState);
            		}
                    else if (findViewById(R.id.gv_playlistsongslist).getVisibility() == View.VISIBLE) { //the view is in visible state
                    	gv.onRestoreInstanceState(listState);
                    }
                } catch (ClassCastException E) {
	        		if (m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in "+ m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
                } catch (Exception E) {
	        		if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+ m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ERROR while restoring instance state - " + E.getMessage(), E);
                }
            }
	    } catch (Exception e) {
	    	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in "+ m_currentContext.getClass().getSimpleName() + " displayViewSelecto", e.getMessage(), e);
	    }
		return viewResource;
	}


	/**
	 * Stores which even outside 0 to 3, in which case the sort clause and icon stay as they were.
	 * Each case pairs an ascending or descending clause with its own icon.
	 */
	public void sortOrderSelector(int which, boolean reloadList) {
		m_sortOrderId = which;
		ImageView imgSortOrder = (ImageView)findViewById(R.id.img_sortorder);
		switch (which) {
    		case 0:
    			m_playlistsongsSortOrder = Audio.Playlists.Members.PLAY_ORDER + " ASC";
    			if (imgSortOrder != null) {imgSortOrder.setImageResource(R.drawable.ic_menu_play_clip);}
    			break;
    		case 1:
    			m_playlistsongsSortOrder = Audio.Playlists.Members.PLAY_ORDER + " DESC";
    			if (imgSortOrder != null) {imgSortOrder.setImageResource(R.drawable.new_ic_menu_play_clip);}
    			break;
    		case 2:
    			m_playlistsongsSortOrder = Audio.Playlists.Members.TITLE + " ASC";
    			if (imgSortOrder != null) {imgSortOrder.setImageResource(R.drawable.ic_menu_sort_alphabetically);}
    			break;
    		case 3:
    			m_playlistsongsSortOrder = Audio.Playlists.Members.TITLE + " DESC";
    			if (imgSortOrder != null) {imgSortOrder.setImageResource(R.drawable.new_ic_menu_sort_alphabetically);}
    			break;
		}

		//Load selected options
		if (reloadList) {
			PlaylistsongListFragment fragPlaylistSongList = (PlaylistsongListFragment)getSupportFragmentManager().findFragmentById(R.id.fr_playlistsongslist);
			LoaderManager loaderManager = fragPlaylistSongList.getLoaderManager();
			loaderManager.restartLoader(16, null, fragPlaylistSongList);

			//saved to pref
        	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        	editor.putInt("defaultPlaylistsongsSortOrder", which);
        	editor.apply();
        	Utilities.requestBackup(m_currentContext);
		}
	}


	/**
	 * Required by the base class; this screen needs no setup when the service becomes ready.
	 */
	@Override
	public void mediaServiceReady() {
		//Nothing to do here
	}

	/**
	 * Redraws rows from the existing cursor without requerying; a null adapter is skipped.
	 */
	@Override
	public void updateList() {
		if (m_playlistsongsAdapter != null) m_playlistsongsAdapter.notifyDataSetChanged();
	}

	/**
	 * A tap while the side menu is open only closes the menu. Otherwise the tap either adds the
	 * song to the playlist chosen for multi-add or starts playback at the tapped position.
	 */
	public OnItemClickListener PlaylistsongItemClickListener = new OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	if (m_sdMainMenu.isOpened()) {
	    		m_sdMainMenu.animateClose();
	    	} else {
	    		String errDetails = "";
	    		try {
				    if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemClickListener", "playlistsongs list item click detected, position = " + position);
				    // A multi-add id other than -1 means a target playlist was picked earlier; the
				    // song's AUDIO_ID is wrapped in a one-element SongInfo array for
				    // addToPlaylist.
				    if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1) { //song was selected for multiadd
				    	if (m_playlistsongsAdapter != null) {
					    	if (m_playlistsongsAdapter.getCount() > 0) {
						    	SongInfo[] songIds = new SongInfo[1];
						    	songIds[0] = new SongInfo();
					        	songIds[0].songId = m_playlistsongsAdapter.getCursor().getLong(m_playlistsongsAdapter.getCursor().getColumnIndexOrThrow(Audio.Playlists.Members.AUDIO_ID));
					        	MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
						    	displayPlaylistMultiAddInfo(true);
					    	} else errDetails = getResources().getString(R.string.toast_songadd_nosongs);
				    	} else errDetails = getResources().getString(R.string.toast_songadd_adapternotfound);
				    } else { //song was selected for play
				    	// The position is a row index in m_playlistsongsSortOrder, the same order
				    	// loadPlaylist is given, so the tapped song lines up with the loaded
				    	// queue.
				    	loadPlaylist(m_playlistId, false, m_playlistsongsSortOrder, position);
				    }
	    		} catch (Exception e) {
	    			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (PlaylistsongItemClickListener onClick)", e.getMessage(), e);
	    			errDetails = e.getMessage();
	    		}
	    		// Set when the adapter is missing, when it has no rows, or from an exception
	    		// message, and shown in a dialog prefixed with "Error Details:".
	    		if (errDetails != "") {
					new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.EXCEPTION)
						.setMessage("Error Details: " + errDetails)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								//don't need to do anything here
							}
						}).setCancelable(false).show();
	    		}
	    	}
	    }
	};

}
