/*
 * Shows a search query's matches in five swipeable tabs (songs, albums, artists, genres,
 * composers). Creation reads the trimmed "query" extra and restores the no-results flag. It then
 * builds a TabHost whose tabs drive a ViewPager through TabsAdapter; switching tabs moves the
 * pager and rewrites the header title. The header title and the restored tab are applied only
 * after the media service reports ready, through mediaServiceReady and then handleIntent. Each
 * list's click listener either adds the chosen item's songs to the application's multi-add
 * playlist or plays or opens the item, and reports any failure in a dialog.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Builds on RemixBrowsingFragmentActivity and uses its inherited members m_currentContext,
 * m_utilities, m_backgroundColor and m_sdMainMenu throughout.
 */
public class SearchresultsRBFActivity extends RemixBrowsingFragmentActivity {

    // logging flags
	private static boolean m_INFO = true;
	/**
	 * Gates the error log call in every catch block; m_INFO above gates the informational logs the
	 * same way.
	 */
	private static boolean m_ERROR = true;

	// widgets
	public TextView m_tvTitle;
    /**
     * Tabs are added in a fixed order, and the tab-change listener relies on a tab's index being
     * the same as its ViewPager page index.
     */
    public TabHost mResultsTabHost;
    public ViewPager mResultsViewPager;
    /**
     * Links the tab host to the pager; it is created once in completeActivityCreation and receives
     * all five tabs there.
     */
    private TabsAdapter mResultsTabsAdapter;

    // fragments
    public SearchSongListFragment m_songListFragment;
    public SearchAlbumListFragment m_albumListFragment;
    public SearchArtistListFragment m_artistListFragment;
    public SearchGenreListFragment m_genreListFragment;
    public SearchComposerListFragment m_composerListFragment;
    
    // data
    public String m_query = null;
    /**
     * updateTitle reads this together with the five loaded flags below to decide between the tab
     * title and the no-results title.
     */
    public boolean m_foundResults = false;
    /**
     * While any of these five flags is still false, updateTitle keeps showing the tab title,
     * because that list may not have finished loading.
     */
    public boolean m_songListLoaded = false;
    public boolean m_albumListLoaded = false;
    public boolean m_artistListLoaded = false;
    public boolean m_genreListLoaded = false;
    public boolean m_composerListLoaded = false;
    /**
     * Once updateTitle sets this to true, nothing here sets it back to false. It is written to and
     * read from saved instance state, so it survives recreation.
     */
    public Boolean m_noSearchResultsFound = false;
	/**
	 * Kept because the tab can only be restored later, in handleIntent, once the media service is
	 * ready.
	 */
	private Bundle m_savedInstanceState;
	
	// adapters backing the result lists of each tab
    public SimpleSearchSongsAdapter m_searchSongsAdapter;
    public SimpleSearchAlbumsAdapter m_searchAlbumsAdapter;
    public SimpleSearchArtistsAdapter m_searchArtistsAdapter;
    public SimpleSearchGenresAdapter m_searchGenresAdapter;
    public SimpleSearchComposersAdapter m_searchComposersAdapter;
    
    public TextView m_tvNoSearchResults;
    /**
     * The intent that started this screen; only its "query" extra is read.
     */
    private Intent m_intent;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework call comes first; the real setup is delegated to completeActivityCreation.
        super.onCreate(savedInstanceState);
        
        // These three resource IDs are passed on as the layout, the theme and the no-wallpaper
        // theme, in that order.
        int layoutResId = 2130903093;
        int themeResId = 2131427350;
        int noWallpaperThemeResId = 2131427349;
        
        completeActivityCreation(savedInstanceState, layoutResId, themeResId, noWallpaperThemeResId);
	}
	
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int layoutResId, int themeResId, int noWallpaperThemeResId) {
        // The base class runs with the same arguments before any of the view lookups below.
        super.completeActivityCreation(savedInstanceState, layoutResId, themeResId, noWallpaperThemeResId);
		
        // All setup sits in one try block, so an exception is only logged. Fields assigned after
        // the failing step, such as mResultsTabHost, can then stay null, and later callers such as
        // onSaveInstanceState guard against that with their own catch.
        try {
			m_savedInstanceState = savedInstanceState;

			m_intent = getIntent();
            
			// If the extra is missing, m_query stays null; WordUtils.capitalizeFully returns null
			// for null, and string concatenation then turns it into the text "null" in the title.
			String queryParam = m_intent.getStringExtra("query");
			if (queryParam != null) {
				m_query = queryParam.trim();
			}

			if (null != m_savedInstanceState) {
				// getBoolean returns false when the key is absent, so a bundle saved without this
				// entry restores the default.
				m_noSearchResultsFound = m_savedInstanceState.getBoolean("noSearchResultsFound");
	        }
			
			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", "m_query = " + m_query);

			m_tvNoSearchResults = (TextView) findViewById(R.id.tvNoSearchResults);
			
			mResultsTabHost = (TabHost)findViewById(R.id.searchResultTabHost);
			// A TabHost found by id must have setup() called before any tab is added to it.
			mResultsTabHost.setup();
	
			mResultsViewPager = (ViewPager)findViewById(R.id.searchResultViewPager);
			// Each addTab call adds one tab and one pager page, so the songs tab is index 0 and
			// the composers tab is index 4.
			mResultsTabsAdapter = new TabsAdapter(this, mResultsTabHost, mResultsViewPager);
			// The tag strings matter beyond the indicator: updateTitle shows the current tag in
			// the title, and onSaveInstanceState stores it to pick the tab again later.
			mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("songs").setIndicator(null, getResources().getDrawable(2130837724)),
					SearchSongListFragment.class, null);
			mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("albums").setIndicator(null, getResources().getDrawable(2130837556)),
					SearchAlbumListFragment.class, null);
			mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("artists").setIndicator(null, getResources().getDrawable(2130837563)),
					SearchArtistListFragment.class, null);
			mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("genres").setIndicator(null, getResources().getDrawable(2130837624)),
					SearchGenreListFragment.class, null);
			mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("composers").setIndicator(null, getResources().getDrawable(2130837604)),
					SearchComposerListFragment.class, null);
	
	        mResultsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	 			
				@Override
				public void onTabChanged(String tabId) {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " mResultsTabHost.onTabChanged", "tabId = " + tabId);

					// Tab index maps directly to page index. For example, tapping "genres" gives
					// position 3, and the pager shows its fourth page.
					int pos = mResultsTabHost.getCurrentTab();
					mResultsViewPager.setCurrentItem(pos);
					
					// Refreshes the header so that it names the newly selected tab, or the
					// no-results text.
					updateTitle();
				}
			});
	        
	        // The padding is converted from 8 dp to pixels on each pass; the result is the same
	        // for every tab, and it is applied to all four sides of each tab view.
	        for(int x=0; x<mResultsTabHost.getTabWidget().getChildCount(); x++) {
	            
	        	// now set the padding manually
	            int finalPadding = m_utilities.convertDpToPixel(8);
	            mResultsTabHost.getTabWidget().getChildAt(x).setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
	            
	        }

	        // Passing false applies both the colour and the layout changes; on API 11 and above
	        // the method does nothing.
	        modifyTabFormatting(false);

        } catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " completeActivityCreation",
					e.getMessage(), e);
		}	
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        try {
        	// Saves the tag, not the index; handleIntent passes it to setCurrentTabByTag on
        	// restore.
        	outState.putString("tab", mResultsTabHost.getCurrentTabTag()); //save the tab selected
        	// Saved so that a recreated screen keeps showing the no-results title instead of
        	// recomputing it from load flags that start out false.
        	outState.putBoolean("noSearchResultsFound", m_noSearchResultsFound);
        } catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", e.getMessage(), e);
		}	
    }
    
    /**
     * Does nothing but log while m_tvTitle is null. That field is first set in handleIntent, so
     * tab changes before the media service is ready leave the title as it is.
     */
    public void updateTitle () {
    	try {
    		if (m_tvTitle != null) {
    			if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateTitle", "m_tvTitle is not NULL - m_foundResults = " + m_foundResults);

    			// Trace: with the flag false and m_foundResults false, a single unloaded list (say
    			// composers) keeps the tab title. When all five lists are loaded and none found
    			// results, the else branch runs. A true m_noSearchResultsFound always forces the
    			// else branch.
    			if (
    				!m_noSearchResultsFound
    				&& (
    					(m_foundResults
    					|| ( !m_songListLoaded
    						|| !m_albumListLoaded
    						|| !m_artistListLoaded
    						|| !m_genreListLoaded
    						|| !m_composerListLoaded
    						)
    					)
    				)
    			) {
    				// Example: the query "the BEATLES" becomes "The Beatles", and on the albums
    				// tab the title reads 'The Beatles' albums.
    				m_tvTitle.setText("'" + WordUtils.capitalizeFully(m_query) + "' " + mResultsTabHost.getCurrentTabTag());
    			}
    			else {
		    		// Setting the flag here makes the no-results title stick for later tab changes
		    		// in this instance and across recreation.
		    		m_noSearchResultsFound = true;
		    		m_tvTitle.setText("'" + WordUtils.capitalizeFully(m_query) + "' " + getResources().getString(2131165808));
    			}
        	} else {
        		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " updateTitle", "m_tvTitle is NULL");
        	}
			
        } catch (Exception e) {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " updateTitle",
					e.getMessage(), e);
        }
    }
    
    /**
     * Restyles the tab views only on API levels below 11. A true argument limits the work to the
     * background and text colours; a false one also shrinks the tabs and centres their titles.
     */
    private void modifyTabFormatting(boolean colorFormattingOnly) {
    	// if this API is older (i.e., older than Honeycomb [3.0], let's intervene to bring the
		// tab background / highlight color in sync with the present theme
    	if (Build.VERSION.SDK_INT < 11) {
			// Each level is checked for null because creation may have stopped early in its try
			// block.
			if (mResultsTabHost != null) {
				if (mResultsTabHost.getTabWidget() != null) {
					int tabCount = mResultsTabHost.getTabWidget().getTabCount();
					for (int i = 0; i < tabCount; i++) {
						View tabV = mResultsTabHost.getTabWidget().getChildTabViewAt(i);
						if (tabV != null) {
							// Uses the inherited m_backgroundColor, so the tab bar matches the
							// current theme colour.
							tabV.setBackgroundColor(m_backgroundColor); // this changes the color behind the tab text

							if (!colorFormattingOnly) {
								// adjust the tab height to not take up so much space
								ViewGroup.LayoutParams lp = tabV.getLayoutParams();
								// The cast truncates. For example, a height of 90 px becomes 59
								// px, since 90 × 0.66 = 59.4. A height that is a negative layout
								// constant would give a different negative number.
								lp.height = (int)(lp.height * .66); // 66% of normal height
							}
								
							// android.R.id.title is the text view of a default tab indicator; the
							// instanceof check skips tabs that have no such text view.
							View titleTvV = tabV.findViewById(android.R.id.title);
							if (titleTvV instanceof TextView) {
								if (!colorFormattingOnly) {
									((TextView)titleTvV).setGravity(Gravity.CENTER);
									((TextView)titleTvV).setSingleLine(false);
								}
								((TextView)titleTvV).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
								// Full height plus wrap-content width, together with the centre
								// gravity set above, keeps the text centred inside the shorter
								// tab.
								if (!colorFormattingOnly) {
									titleTvV.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
									titleTvV.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
								}
							}
							
						}
					}
				}
			}
			
		} // Build.VERSION.SDK_INT < 11

    }
    
    /**
     * Runs from mediaServiceReady. It binds the header title view, computes the title, and then
     * puts back the saved tab. A failure is logged and also shown to the user.
     */
    private void handleIntent() {
    	try {
    		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " handleIntent", "handleIntent");

        	// This is the only place m_tvTitle is set, so calls to updateTitle before this point
        	// have no effect.
        	m_tvTitle = (TextView) findViewById(R.id.header_big_tv1);
        	updateTitle();
        	
        	// let's ensure that we highlight the right tab when restoring
            if (null != m_savedInstanceState) {
            	// If this switches the tab, TabHost fires the tab-change listener, which moves the
            	// pager and calls updateTitle again.
            	mResultsTabHost.setCurrentTabByTag(m_savedInstanceState.getString("tab")); //set the tab as per the saved state
            }

        } catch (Exception e) {
        	if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SearchresultsRBFActivity handleIntent",
					e.getMessage(), e);
        	// The dialog cannot be cancelled, so the user has to press its single button, whose
        	// handler does nothing beyond closing the dialog.
        	new AlertDialog.Builder(m_currentContext)
        	.setTitle(2131165809)
        	.setMessage(e.getMessage())
        	.setPositiveButton(2131165818,
        		new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            		}
        	})
        	.setCancelable(false)
        	.show();
        }
    }
    
	@Override
	public void updateList() {
		// intentionally empty
	}

	@Override
	public void mediaServiceReady() {
		// The activity waits for this callback before touching the title, so handleIntent runs
		// only once the media service is available.
		if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " mediaServiceReady", "mediaServiceReady");

		handleIntent();
	}

	// listeners
    // on click, add the selected track to the multi-add playlist or play it
    public AdapterView.OnItemClickListener SongItemClickListener = new AdapterView.OnItemClickListener () {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// While the main menu drawer is open, a tap on a row only closes the drawer and
			// nothing else happens.
			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				// Step 1: Declaration and Initialization
				String errDetails = "";

				try {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SongItemClickListener",
							"songs list item click detected, position = " + position);
					
					Cursor selectedCursor = null;
					
					// A null cursor means the adapter has no data, and a message is set instead of
					// any action.
					if(m_searchSongsAdapter.getCursor() != null) {
						// Step 2: Cursor validation
						if (selectedCursor == null) {
							
							// An empty cursor gives a different message from a null cursor.
							if (m_searchSongsAdapter.getCursor().getCount() > 0) {
								selectedCursor = m_searchSongsAdapter.getCursor();
							}
							else {
								errDetails = getResources().getString(2131165682);
							}
	
						}
	
						// Step 3: Cursor traversal (if selected cursor is valid in step 2)
						if (selectedCursor != null) {
							// A one-element array is used because both addToPlaylist and
							// playAllClearIds take an array of SongInfo.
							SongInfo[] songIds = new SongInfo[1];
							songIds[0] = new SongInfo();
	
							// Each column is looked up by name. If a column is missing,
							// getColumnIndexOrThrow throws IllegalArgumentException; the catch
							// below turns it into the dialog text.
							songIds[0].songId = m_searchSongsAdapter.getCursor().getLong(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("_id")); // ID retrieved via "_id"
							songIds[0].albumId = m_searchSongsAdapter.getCursor().getLong(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("album_id")); // ID retrieved via "album_id"
							songIds[0].artistId = m_searchSongsAdapter.getCursor().getLong(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("artist_id")); // ID retrieved via "artist_id"
							songIds[0].songName = m_searchSongsAdapter.getCursor().getString(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("title")); // track name
							songIds[0].albumName = m_searchSongsAdapter.getCursor().getString(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("album")); // album name
							songIds[0].artistName = m_searchSongsAdapter.getCursor().getString(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("artist")); // artist name
			        		
							// if multi-add is enabled, then add the selected item to that playlist, else play the track immediately
	        				
	        				if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1L) {
	        					// This branch runs only when the application's multi-add playlist
	        					// id is not -1. The track is appended to that playlist, and then
	        					// displayPlaylistMultiAddInfo(true) is called.
	        					MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
	        					displayPlaylistMultiAddInfo(true);
	        				}
	        				else {
				            	// Otherwise the single track is passed to playAllClearIds starting
				            	// at index 0.
				            	MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, true, null);
	        				}
						}
					}
					else {
						errDetails = getResources().getString(2131165864);
					}

				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (SongItemClickListener onClick)",
							e.getMessage(), e);
					// getMessage can return null. In that case errDetails becomes null, the check
					// below still passes, and the dialog reads "Error Details: null".
					errDetails = e.getMessage();
				} // end try-catch
				
				// Step 4: Check for errors then report them via GUI
				if (errDetails != "") {
		        	// errDetails keeps the empty literal it started with unless a branch above
		        	// assigned a message. Any assigned text brings up this dialog, which cannot be
		        	// cancelled and whose button only closes it.
		        	new AlertDialog.Builder(m_currentContext)
		        	.setTitle(2131165859)
		        	.setMessage("Error Details: " + errDetails)
		        	.setPositiveButton(2131165818,
		        		new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            		}
		        	})
		        	.setCancelable(false)
		        	.show();
				} // end if (errDetails != "")
			} // end if (m_sdMainMenu.isOpened())
		} // end onItemClick(AdapterView<?> parent, View v, int position, long id)
	};

    // on click, add the album's songs to the multi-add playlist or open the album
    public AdapterView.OnItemClickListener AlbumItemClickListener = new AdapterView.OnItemClickListener () {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				// Step 1: Declaration and Initialization
				String errDetails = "";

				try {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " AlbumItemClickListener",
							"albums list item click detected, position = " + position);
					
					Cursor selectedCursor = null;
					
					// Same checks as the songs listener: a null cursor and an empty cursor each
					// set their own message.
					if(m_searchAlbumsAdapter.getCursor() != null) {
						// Step 2: Cursor validation
						if (selectedCursor == null) {
							
							if (m_searchAlbumsAdapter.getCursor().getCount() > 0) {
								selectedCursor = m_searchAlbumsAdapter.getCursor();
							}
							else {
								errDetails = getResources().getString(2131165669);
							}
	
						}
	
						// Step 3: Cursor traversal (if selected cursor is valid in step 2)
						if (selectedCursor != null) {
			        		
							// if multi-add is enabled, then add the album's songs to that playlist, else open the album
	        				
	        				if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1L) {

	        					// The album's songs are fetched by album id in ascending track
	        					// order before they are appended, so they are added in track
	        					// order.
	        					SongInfo[] songs = MusicUtils.getAlbumSongsById(m_currentContext, m_searchAlbumsAdapter.getCursor().getLong(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow("_id")), "track ASC");
	        					MusicUtils.addToPlaylist(m_currentContext, songs, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
	        					displayPlaylistMultiAddInfo(true);
	        				}
	        				else {
								// Opens AlbumsongsRBFActivity with the album id and the album and
								// artist names read from the current cursor row.
								Intent intent = new Intent(m_currentContext, AlbumsongsRBFActivity.class);
								intent.putExtra("albumId", m_searchAlbumsAdapter.getCursor().getLong(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow("_id")));
								intent.putExtra("albumName", m_searchAlbumsAdapter.getCursor().getString(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow("album")));
								intent.putExtra("artistName", m_searchAlbumsAdapter.getCursor().getString(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow("artist")));

								startActivity(intent);
	        				}
						}
					}
					else {
						errDetails = getResources().getString(2131165271);
					}

				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (AlbumItemClickListener onClick)",
							e.getMessage(), e);
					errDetails = e.getMessage();
				} // end try-catch

				// Step 4: Check for errors then report them via GUI
				if (errDetails != "") {
		        	new AlertDialog.Builder(m_currentContext)
		        	.setTitle(2131165268)
		        	.setMessage("Error Details: " + errDetails)
		        	.setPositiveButton(2131165818,
		        		new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            		}
		        	})
		        	.setCancelable(false)
		        	.show();
				} // end if (errDetails != "")
			} // end if (m_sdMainMenu.isOpened())
		} // end onItemClick(AdapterView<?> parent, View v, int position, long id)
	};

    // on click, add the artist's songs to the multi-add playlist or open the artist details
    public AdapterView.OnItemClickListener ArtistItemClickListener = new AdapterView.OnItemClickListener () {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				// Step 1: Declaration and Initialization
				String errDetails = "";

				try {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ArtistItemClickListener",
							"artists list item click detected, position = " + position);
					
					Cursor selectedCursor = null;
					
					// Same null-cursor and empty-cursor checks as the other listeners, with
					// artist-specific messages.
					if(m_searchArtistsAdapter.getCursor() != null) {
						// Step 2: Cursor validation
						if (selectedCursor == null) {
							
							if (m_searchArtistsAdapter.getCursor().getCount() > 0) {
								selectedCursor = m_searchArtistsAdapter.getCursor();
							}
							else {
								errDetails = getResources().getString(2131165671);
							}
	
						}
	
						// Step 3: Cursor traversal (if selected cursor is valid in step 2)
						if (selectedCursor != null) {
			        		
							// if multi-add is enabled, then add the artist's songs to that playlist, else open the artist details
	        				
	        				if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1L) {

	        					// The artist's songs are fetched by artist id and ordered by
	        					// "artist_key" before they are appended to the multi-add playlist.
	        					SongInfo[] songs = MusicUtils.getArtistSongsById(m_currentContext, m_searchArtistsAdapter.getCursor().getLong(m_searchArtistsAdapter.getCursor().getColumnIndexOrThrow("_id")), "artist_key");
	        					MusicUtils.addToPlaylist(m_currentContext, songs, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
	        					displayPlaylistMultiAddInfo(true);
	        				}
	        				else {
								// Opens ArtistdetailsRBFActivity with the artist id and name;
								// unlike the album case, no album name is passed.
								Intent intent = new Intent(m_currentContext, ArtistdetailsRBFActivity.class);
								intent.putExtra("artistId", m_searchArtistsAdapter.getCursor().getLong(m_searchArtistsAdapter.getCursor().getColumnIndexOrThrow("_id")));
								intent.putExtra("artistName", m_searchArtistsAdapter.getCursor().getString(m_searchArtistsAdapter.getCursor().getColumnIndexOrThrow("artist")));

								startActivity(intent);
	        				}
						}
					}
					else {
						errDetails = getResources().getString(2131165305);
					}

				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (ArtistItemClickListener onClick)",
							e.getMessage(), e);
					errDetails = e.getMessage();
				} // end try-catch
				
				// Step 4: Check for errors then report them via GUI
				if (errDetails != "") {
		        	new AlertDialog.Builder(m_currentContext)
		        	.setTitle(2131165302)
		        	.setMessage("Error Details: " + errDetails)
		        	.setPositiveButton(2131165818,
		        		new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            		}
		        	})
		        	.setCancelable(false)
		        	.show();
				} // end if (errDetails != "")
			} // end if (m_sdMainMenu.isOpened())
		} // end onItemClick(AdapterView<?> parent, View v, int position, long id)
	};

    // on click, add the genre's songs to the multi-add playlist or open the genre details
    public AdapterView.OnItemClickListener GenreItemClickListener = new AdapterView.OnItemClickListener () {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				// Step 1: Declaration and Initialization
				String errDetails = "";

				try {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " GenreItemClickListener",
							"genres list item click detected, position = " + position);
					
					Cursor selectedCursor = null;
					
					// Same null-cursor and empty-cursor checks as the other listeners, with
					// genre-specific messages.
					if(m_searchGenresAdapter.getCursor() != null) {
						// Step 2: Cursor validation
						if (selectedCursor == null) {
							
							if (m_searchGenresAdapter.getCursor().getCount() > 0) {
								selectedCursor = m_searchGenresAdapter.getCursor();
							}
							else {
								errDetails = getResources().getString(2131165675);
							}
	
						}
	
						// Step 3: Cursor traversal (if selected cursor is valid in step 2)
						if (selectedCursor != null) {
			        		
							// if multi-add is enabled, then add the genre's songs to that playlist, else open the genre details
	        				
	        				if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1L) {

	        					// The genre's songs are fetched by genre id and ordered by
	        					// "title_key ASC", so they are appended in title order.
	        					SongInfo[] songs = MusicUtils.getGenreSongsById(m_currentContext, m_searchGenresAdapter.getCursor().getLong(m_searchGenresAdapter.getCursor().getColumnIndexOrThrow("_id")), "title_key ASC");
	        					MusicUtils.addToPlaylist(m_currentContext, songs, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
	        					displayPlaylistMultiAddInfo(true);
	        				}
	        				else {
								Intent intent = new Intent(m_currentContext, GenredetailsRBFActivity.class);
								intent.putExtra("genreId", m_searchGenresAdapter.getCursor().getLong(m_searchGenresAdapter.getCursor().getColumnIndexOrThrow("_id")));
								// The genre's display name comes from the "name" column, not from
								// a column named after the genre.
								intent.putExtra("genreName", m_searchGenresAdapter.getCursor().getString(m_searchGenresAdapter.getCursor().getColumnIndexOrThrow("name")));

								startActivity(intent);
	        				}
						}
					}
					else {
						errDetails = getResources().getString(2131165540);
					}

				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (GenreItemClickListener onClick)",
							e.getMessage(), e);
					errDetails = e.getMessage();
				} // end try-catch
				
				// Step 4: Check for errors then report them via GUI
				if (errDetails != "") {
		        	new AlertDialog.Builder(m_currentContext)
		        	.setTitle(2131165537)
		        	.setMessage("Error Details: " + errDetails)
		        	.setPositiveButton(2131165818,
		        		new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            		}
		        	})
		        	.setCancelable(false)
		        	.show();
				} // end if (errDetails != "")
			} // end if (m_sdMainMenu.isOpened())
		} // end onItemClick(AdapterView<?> parent, View v, int position, long id)
	};

    // on click, add the composer's songs to the multi-add playlist or open the composer's songs
    public AdapterView.OnItemClickListener ComposerItemClickListener = new AdapterView.OnItemClickListener () {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				// Step 1: Declaration and Initialization
				String errDetails = "";

				try {
					if (m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ComposerItemClickListener",
							"composers list item click detected, position = " + position);
					
					Cursor selectedCursor = null;
					
					// Same null-cursor and empty-cursor checks as the other listeners, with
					// composer-specific messages.
					if(m_searchComposersAdapter.getCursor() != null) {
						// Step 2: Cursor validation
						if (selectedCursor == null) {
							
							if (m_searchComposersAdapter.getCursor().getCount() > 0) {
								selectedCursor = m_searchComposersAdapter.getCursor();
							}
							else {
								errDetails = getResources().getString(2131165673);
							}
	
						}
	
						// Step 3: Cursor traversal (if selected cursor is valid in step 2)
						if (selectedCursor != null) {
			        		
							// if multi-add is enabled, then add the composer's songs to that playlist, else open the composer's songs
	        				
	        				if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1L) {

	        					// Unlike the other listeners, composers are looked up by the
	        					// "ComposerName" text, not by an "_id" column, and the songs are
	        					// ordered by "title_key ASC".
	        					SongInfo[] songs = MusicUtils.getComposerSongsByName(m_currentContext, m_searchComposersAdapter.getCursor().getString(m_searchComposersAdapter.getCursor().getColumnIndexOrThrow("ComposerName")), "title_key ASC");
	        					MusicUtils.addToPlaylist(m_currentContext, songs, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
	        					displayPlaylistMultiAddInfo(true);
	        				}
	        				else {
								// Only the composer name travels in the intent, so
								// ComposersongsRBFActivity receives no numeric id.
								Intent intent = new Intent(m_currentContext, ComposersongsRBFActivity.class);
								intent.putExtra("composerName", m_searchComposersAdapter.getCursor().getString(m_searchComposersAdapter.getCursor().getColumnIndexOrThrow("ComposerName")));

								startActivity(intent);
	        				}
						}
					}
					else {
						errDetails = getResources().getString(2131165449);
					}

				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (ComposerItemClickListener onClick)",
							e.getMessage(), e);
					errDetails = e.getMessage();
				} // end try-catch
				
				// Step 4: Check for errors then report them via GUI
				if (errDetails != "") {
		        	// Shown whenever errDetails was assigned anywhere above, including by the
		        	// catch block; its title differs from the other listeners' dialogs, but it
		        	// uses the same button.
		        	new AlertDialog.Builder(m_currentContext)
		        	.setTitle(2131165446)
		        	.setMessage("Error Details: " + errDetails)
		        	.setPositiveButton(2131165818,
		        		new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface dialog, int whichButton) {
		            		}
		        	})
		        	.setCancelable(false)
		        	.show();
				} // end if (errDetails != "")
			} // end if (m_sdMainMenu.isOpened())
		} // end onItemClick(AdapterView<?> parent, View v, int position, long id)
	};

}
