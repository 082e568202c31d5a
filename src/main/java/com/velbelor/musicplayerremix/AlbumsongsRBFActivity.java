/*
 * Shows the songs of one album in a two-tab screen, a song list and a wiki page, and wires the
 * bottom buttons to play, shuffle, queue or re-sort that album. onCreate reads the album id and
 * names from the launching intent and builds the wiki search URL, then calls
 * completeActivityCreation, which sets up the tabs, long-press defaults and a one-time tip. Sort
 * state lives in m_sortOrderId and m_albumsongsSortOrder, which sortOrderSelector keeps in step.
 * Play and item clicks query songs with that same sort string, so playback order matches the list.
 * Most actions first check mService and show an alert when it is null.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class AlbumsongsRBFActivity extends RemixBrowsingFragmentActivity {
	
	private TabHost mDetailsTabHost;
	private ViewPager mDetailsViewPager;
	/**
	 * Public so other classes can reach the pager-backed tabs; it is created once in
	 * completeActivityCreation and is null before that.
	 */
	public TabsAdapter mDetailsTabsAdapter;

	/**
	 * Read by the item click listener and updateList, both of which need a cursor-backed adapter;
	 * nothing in this class assigns it.
	 */
	public SimpleAlbumsongsAdapter m_albumsongsAdapter;
	/**
	 * Matches case 0 of sortOrderSelector (track ascending), so the list starts in track order
	 * until a sort option is applied.
	 */
	public String m_albumsongsSortOrder = "track ASC";
	/**
	 * Holds the last index passed to sortOrderSelector; cases 0 to 3 are track ascending, track
	 * descending, title ascending and title descending.
	 */
	public int m_sortOrderId = 0;
    
    /**
     * Null until setFragmentRef is called; sortOrderSelector dereferences it whenever
     * updatePreferences is true.
     */
    private AlbumsongListFragment m_albumsongListFragment;
	private AlbumsongSortOptionsDialogFragment m_albumsongSortOptionsDialog;
	
	/**
	 * Falls back to -1 when the intent carries no album id.
	 */
	public long albumId;
	public String albumName;
	public String artistName;
	/**
	 * Built in onCreate from the encoded artist and album names joined by "+" with "+album"
	 * appended; for artist "A B" and album "C" the query part is "A%20B+C+album".
	 */
	public String m_wikiHomeUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Any exception during creation is caught and logged, so a bad extra or layout error
		// leaves a half-built screen instead of a crash.
		try {
			// The parent's onCreate must run first so the base activity state used below is ready.
			super.onCreate(savedInstanceState);
			
			// Get the album id, name, etc. from the intent extras
			albumId = getIntent().getLongExtra("albumId", -1);
			albumName = getIntent().getStringExtra("albumName");
	    	artistName = getIntent().getStringExtra("artistName");

	    	// Build the URL used to search Wiki
	    	m_wikiHomeUrl = OnlineHost.url("http://en.wikipedia.org/wiki/Special:Search?search=")
					+ Uri.encode(artistName)
					+ "+"
					+ Uri.encode(albumName)
					+ "+album";
	        
			// ** This call needs to be at the end of onCreate **
	        completeActivityCreation(savedInstanceState, 2130903066,
	        							2131427350,
	        							2131427349);
			
		} catch (Exception e) {
			// The log tag includes the runtime class name so errors from subclasses are told
			// apart.
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}
	
	// The completeActivityCreation method is where final activity creation work
	// is completed.
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutResID, int themeResID, int sysWallpaperThemeResID) {
		// Complete any activity creation operations that were common
		// to the parent activity.
		super.completeActivityCreation(savedInstanceState, contentLayoutResID, themeResID, sysWallpaperThemeResID);
		
		// The header shows the album name taken from the intent.
		TextView tvTitle = (TextView) findViewById(R.id.tvBrowseTitle);
		tvTitle.setText(albumName);
		
		// Set up the click listeners for the buttons at the bottom of the screen.
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		// All four bottom buttons are fields owned by the parent class, so they must exist after
		// super.completeActivityCreation returns.
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlQueueAll.setOnClickListener(QueueAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		
		// Initialize and show the tab view on the screen
        mDetailsTabHost = (TabHost)findViewById(R.id.album_details_tabhost);
        // setup() must be called before tabs are added to a TabHost found with findViewById.
        mDetailsTabHost.setup();
                
        mDetailsViewPager = (ViewPager)findViewById(R.id.album_details_pager);

        // The adapter links tab selection and pager swipes, so changing one moves the other.
        mDetailsTabsAdapter = new TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);

        // Tab index 0 uses tag "songlist"; this tag is the value stored in the default-view
        // preference and in saved state.
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist")
        		.setIndicator(getResources().getString(2131165866)),
        			AlbumsongListFragment.class, null);
        // Tab index 1 uses tag "albumwiki", the other value the default-view preference can hold.
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("albumwiki")
        		.setIndicator(getResources().getString(2131165285)),
        			AlbumWikiFragment.class, null);
        
		// Override the tab's long click listener to allow user to select which tab is opened by default
		mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(
        	new View.OnLongClickListener() {
        		@Override
        		public boolean onLongClick(View arg0) {
        			// A long press on the first tab makes the song list the tab opened by default
        			// next time.
        			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        			editor.putString("albumDetailsDefaultView", "songlist");
        			editor.apply();
        			
        			// Prefs changed, so a backup is requested to keep the setting across
        			// reinstalls.
        			Utilities.requestBackup(m_currentContext);
        			
					Toast.makeText(m_currentContext, getResources().getString(2131165264) + " 'Song List'", Toast.LENGTH_SHORT).show();
        			
        			try {
        				// Vibration is only feedback, so any failure here is logged and ignored.
        				Vibrator vb = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vb.vibrate(25);
        			} catch (Exception e) {
    					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", e.getMessage(), e);
    				}
        			
        			// Returning false leaves the long click unconsumed, so other long-click
        			// handling on the tab view can still run.
        			return false;
        		}
        	}
        );
		// Same as the first tab's handler, but stores "albumwiki" so the wiki tab opens by
		// default.
		mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(
        	new View.OnLongClickListener() {
        		@Override
        		public boolean onLongClick(View arg0) {
        			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        			editor.putString("albumDetailsDefaultView", "albumwiki");
        			editor.apply();
        			
        			Utilities.requestBackup(m_currentContext);
        			
					Toast.makeText(m_currentContext, getResources().getString(2131165264) + " 'Album Wiki'", Toast.LENGTH_SHORT).show();
        			
        			try {
        				Vibrator vb = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vb.vibrate(25);
        			} catch (Exception e) {
    					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", e.getMessage(), e);
    				}
        			
        			// Unconsumed, like the first tab's handler.
        			return false;
        		}
        	}
        );
        
        // Apply custom colors based on options user has chosen (only for devices prior to Honeycomb)
        modifyTabFormatting(false);
        
        // Retrieve the saved selected tab from previous config change (if rotation changed)
        if (savedInstanceState != null) {
        	// After a rotation the tab tag saved in onSaveInstanceState wins over the stored
        	// default.
        	mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        } else {
        	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
        	// On a fresh start the stored default tab is used, falling back to "songlist" when
        	// none has been saved.
        	mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("albumDetailsDefaultView", "songlist"));
        }
        
		// Display tip as popup alert if this is the first time user has accessed this screen
        if (((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("albumDetailTipFirstTime", true)) {
			// The tip shows on each visit while the flag is true; since it cannot be cancelled,
			// only the positive button closes it, and that button clears the flag.
			new AlertDialog.Builder(m_currentContext)
				.setTitle(2131165762)
				.setMessage(2131165267)
				.setPositiveButton(2131165694,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The context is cast to RemixFragmentActivity to reach the
								// application object and its shared prefs.
								SharedPreferences.Editor editor = ((MusicPlayerRemix)((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
		        				editor.putBoolean("albumDetailTipFirstTime", false);
			        			editor.apply();
			        			
			        			Utilities.requestBackup(m_currentContext);
							}
		        		}
					)
				.setCancelable(false)
				.show();
        }
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab tag so completeActivityCreation can restore it after recreation.
        outState.putString("tab", mDetailsTabHost.getCurrentTabTag());
    }
    
    /**
     * Stores the list fragment that sortOrderSelector restarts the loader on.
     */
    public void setFragmentRef(AlbumsongListFragment f) {
    	m_albumsongListFragment = f;
    }
    
    public AlbumsongListFragment getFragmentRef() {
    	return m_albumsongListFragment;
    }
    
	/**
	 * Applies only below API 11; with colorFormattingOnly false it also resizes each tab, e.g. a
	 * 60 pixel height becomes (int)(60 * .66) = 39.
	 */
	private void modifyTabFormatting(boolean colorFormattingOnly) {
		if(Build.VERSION.SDK_INT < 11) {
			if (mDetailsTabHost != null) {
				if (mDetailsTabHost.getTabWidget() != null) {
					int numItems = mDetailsTabHost.getTabWidget().getTabCount();
					for (int i = 0; i < numItems; i++) {
						View tv = mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
						if (tv != null) {
							// Override font color to ensure proper contrast with custom background color
							// (note: only done pre-Honeycomb)
							tv.setBackgroundColor(m_backgroundColor);
							if (! colorFormattingOnly) {
								// Shrinks the tab height; the cast truncates, so fractional pixels
								// are dropped.
								tv.getLayoutParams().height = (int)(tv.getLayoutParams().height * .66);
							}
							
							View teSongLabel = tv.findViewById(android.R.id.title);
							if (teSongLabel instanceof TextView) {
								if (! colorFormattingOnly) {
									((TextView)teSongLabel).setGravity(Gravity.CENTER);
									((TextView)teSongLabel).setSingleLine(false);
								}
								((TextView)teSongLabel).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
								
								if (! colorFormattingOnly) {
									// The label fills the shortened tab height and keeps its own
									// width, so the centered, multi-line text fits.
									teSongLabel.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
									teSongLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Plays the whole album from its first song in the current list sort order, replacing what is
	 * queued.
	 */
	View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
				
				// Show a message if the service is not ready
				if (mService != null) {
					// Passing m_albumsongsSortOrder makes the play order match the order shown in
					// the list.
					SongInfo[] songIds = MusicUtils.getAlbumSongsById(m_currentContext, ((AlbumsongsRBFActivity)m_currentContext).albumId, m_albumsongsSortOrder);
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
				} else {
					new AlertDialog.Builder(m_currentContext)
				    .setTitle(2131165820)
				    .setMessage(2131165817)
				    .setPositiveButton(2131165818,
				    		new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    //Nothing to do, OK button just dismisses the dialog box
				                }
				            }
				    	)
				    .setCancelable(false)
				    .show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Same as Play All, but the query is ordered by RANDOM(), so each tap gives a new shuffle
	 * while the list's sort setting stays unchanged.
	 */
	View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
				
				// Show a message if the service is not ready
				if (mService != null) {
					SongInfo[] songIds = MusicUtils.getAlbumSongsById(m_currentContext, ((AlbumsongsRBFActivity)m_currentContext).albumId, "RANDOM()");
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
				} else {
					new AlertDialog.Builder(m_currentContext)
				    .setTitle(2131165820)
				    .setMessage(2131165817)
				    .setPositiveButton(2131165818,
				    		new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    //Nothing to do, OK button just dismisses the dialog box
				                }
				            }
				    	)
				    .setCancelable(false)
				    .show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Adds the album to the queue without starting playback, using option 16 of optionSelector
	 * with the album name and id.
	 */
	View.OnClickListener QueueAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
				
				// Show a message if the service is not ready
				if (mService != null) {
					// Queueing is allowed only when tab 0 or tab 1 is selected; any other tab gets
					// a toast instead.
					if ((mDetailsTabHost.getCurrentTab() == 0) || (mDetailsTabHost.getCurrentTab() == 1)) {
						// 16 is the queue-only option
						((RemixFragmentActivity)m_currentContext).optionSelector(16, -1, null, ((AlbumsongsRBFActivity)m_currentContext).albumName, null, ((AlbumsongsRBFActivity)m_currentContext).albumId, -1, null, -1, null, -1, -1);
					} else {
						// Queue only is not available for any other tab
						Toast.makeText(m_currentContext, 2131165813, Toast.LENGTH_SHORT).show();
					}
				} else {
					new AlertDialog.Builder(m_currentContext)
				    .setTitle(2131165820)
				    .setMessage(2131165817)
				    .setPositiveButton(2131165818,
				    		new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    //Nothing to do, OK button just dismisses the dialog box
				                }
				            }
				    	)
				    .setCancelable(false)
				    .show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Opens the sort dialog only when the service is ready.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				
				// Show a message if the service is not ready
				if (mService != null) {
					showAlbumsongSortOptionsDialog();
				} else {
					new AlertDialog.Builder(m_currentContext)
				    .setTitle(2131165820)
				    .setMessage(2131165817)
				    .setPositiveButton(2131165818,
				    		new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    //Nothing to do, OK button just dismisses the dialog box
				                }
				            }
				    	)
				    .setCancelable(false)
				    .show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Tapping a row plays the album from that row; e.g. tapping the third row gives position 2, so
	 * playback starts at songIds[2] of the freshly queried album list.
	 */
	public AdapterView.OnItemClickListener AlbumsongItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(
				AdapterView<?> a,
				View v,
				int position,
				long id
		) {
			// Close menu if it is open, otherwise open the song
			if (m_sdMainMenu.isOpened()) {
				// While the menu is open, a tap only closes it and does not play anything.
				m_sdMainMenu.animateClose();
			} else {			
				// An empty string means success; any other value set below is shown to the user in
				// an error dialog.
				String errDetails = "";
				try {			
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AlbumsongItemClickListener", "albumsongs list item click detected, position = " + position);
					
					if (m_albumsongsAdapter.getCursor() != null) {
						if (m_albumsongsAdapter.getCursor().getCount() > 0) {
							// A multi-add playlist id other than -1 means the tap adds one song to
							// that playlist instead of playing.
							if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1) {
								// User is multi-selecting items for multi-add to playlist
								SongInfo[] songIds = new SongInfo[1];
								songIds[0] = new SongInfo();
								// Reads the _ID column from the adapter cursor's current row to
								// build a single-song array.
								songIds[0].songId = m_albumsongsAdapter.getCursor().getLong(m_albumsongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
								MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
								
								displayPlaylistMultiAddInfo(true);
							} else {
								// Normal behavior - song is clicked so play it
								SongInfo[] songIds = MusicUtils.getAlbumSongsById(m_currentContext, ((AlbumsongsRBFActivity)m_currentContext).albumId, m_albumsongsSortOrder);
					    		MusicUtils.playAllClearIds(m_currentContext, songIds, position, -1, false, false, null);
							}
						} else {
							// No albumsongs in this list, so report an error
							errDetails = getResources().getString(2131165682);
						}
					} else {
						// List cursor is null, cannot play song
						errDetails = getResources().getString(2131165864);
					}
				} catch (Exception e) {
					Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (AlbumsongItemClickListener onClick)", e.getMessage(), e);
					// The exception message becomes the error text shown below.
					errDetails = e.getMessage();
				}
				
				if (errDetails != "") {
					new AlertDialog.Builder(m_currentContext)
				    .setTitle(2131165859)
				    .setMessage("Error Details: " + errDetails)
				    .setPositiveButton(2131165818,
				    		new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    //Nothing to do, OK button just dismisses the dialog box
				                }
				            }
				     	)
				    .setCancelable(false)
					.show();
				}
			}
		}
	};
	
	/**
	 * Builds a new sort dialog on each call and passes this activity to it before showing.
	 */
	private void showAlbumsongSortOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();
				
				m_albumsongSortOptionsDialog = new AlbumsongSortOptionsDialogFragment();
				// newInstance is used instead of a constructor to hand the dialog its calling
				// activity.
				m_albumsongSortOptionsDialog.newInstance(this);
				
				m_albumsongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			} else {
				new AlertDialog.Builder(m_currentContext)
			    .setTitle(2131165820)
			    .setMessage(2131165817)
			    .setPositiveButton(2131165818,
			    		new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton) {
			                    //Nothing to do, OK button just dismisses the dialog box
			                }
			            }
			    	)
			    .setCancelable(false)
			    .show();
			}
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAlbumsongSortOptionsDialog", e.getMessage(), e);
		}
	}
	
	// Handle selection of sort options
	public void sortOrderSelector(int sortOptionSelected, boolean updatePreferences) {
		// Stored even for a value outside 0 to 3; then the sort string and icon keep their
		// previous values.
		m_sortOrderId = sortOptionSelected;
		
		// The icon view may be absent from the layout, so each case checks it for null before
		// setting the image.
		ImageView imgSortOrder = (ImageView)findViewById(R.id.imgSortOrder);
		
		switch (sortOptionSelected) {
		case 0:
			m_albumsongsSortOrder = MediaStore.Audio.Media.TRACK + " ASC";
			if (imgSortOrder != null) {
    			imgSortOrder.setImageResource(2130837732);
			}
			break;
		case 1:
			m_albumsongsSortOrder = MediaStore.Audio.Media.TRACK + " DESC";
			if (imgSortOrder != null) {
    			imgSortOrder.setImageResource(2130837733);
			}
			break;
		case 2:
			// Title ordering uses TITLE_KEY rather than TITLE, so it follows the media store's
			// sort key for titles.
			m_albumsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
			if (imgSortOrder != null) {
    			imgSortOrder.setImageResource(2130837565);
			}
			break;
		case 3:
			m_albumsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC";
			if (imgSortOrder != null) {
    			imgSortOrder.setImageResource(2130837762);
			}
			break;
		}

		// With updatePreferences false, only the sort string and icon change; the list is not
		// reloaded and nothing is saved.
		if (updatePreferences) {
			// Restart the loader
			m_albumsongListFragment.getLoaderManager().restartLoader(10, null, m_albumsongListFragment);
	
			// Save the preference for next time
	    	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	    	// The chosen index is saved so the same sort applies next time.
	    	editor.putInt("defaultAlbumsongsSortOrder", sortOptionSelected);
			editor.apply();
			
			Utilities.requestBackup(m_currentContext);
		}
	}
	
	/**
	 * Nothing to do here when the media service becomes ready.
	 */
	@Override
	public void mediaServiceReady() { }
	
	@Override
	public void updateList() {
		// Refreshes visible rows from the existing cursor without re-querying; it does nothing
		// while the adapter is null.
		if (m_albumsongsAdapter != null) m_albumsongsAdapter.notifyDataSetChanged();
	}
}
