/*
 * Shows the device's music tracks as either a list or a grid and connects the play-all,
 * shuffle-all, sort and display-view buttons to the player service. onCreate hands the layout and
 * two theme ids to completeActivityCreation, which runs the base setup and then attaches the click
 * listeners. The public fields hold the query's column projection, filter and sort order, and the
 * adapter that the grid and the song list fragment share. sortOrderSelector and
 * displayViewSelector change that state and update the button icons. When reloadList is true, they
 * also restart the fragment's loader and store the choice in the app preferences.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class SongsRBFActivity extends RemixBrowsingFragmentActivity {

	
	//*********** Error logging variables **************//
	private static boolean	m_INFO = true;
	private static boolean	m_WARNING = true;
	private static boolean	m_ERROR = true;
		
	//***********************Member Variables**********************************//     
	public GridView 							m_gvSongsList;
	public SimpleSongsAdapter 					m_songsAdapter;
	/**
	 * The default matches case 0 of sortOrderSelector, which is ascending by title key.
	 */
	public String 								m_songsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
	/**
	 * Holds the last value passed to sortOrderSelector, which handles 0 to 3.
	 */
	public int 									m_sortOrderId = 0;
	/**
	 * The item click handler reads _ID, ALBUM_ID, ARTIST_ID, TITLE, ALBUM and ARTIST by name with
	 * getColumnIndexOrThrow. If the cursor is built from this array, dropping one of those columns
	 * makes that lookup throw IllegalArgumentException.
	 */
	public String []							m_uiBindFrom = new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.YEAR,MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.AudioColumns.ARTIST_ID};
	/**
	 * Limits the query to MediaStore rows flagged as music.
	 */
	public String 								m_whereStr = MediaStore.Audio.Media.IS_MUSIC + "=1";
	/**
	 * Both dialog fields are replaced with a new fragment each time their dialog is opened.
	 */
	private SongSortOptionsDialogFragment 		m_songSortOptionsDialog;
	private SongDisplayOptionsDialogFragment 	m_songDisplayOptionsDialog;
	
	/*** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Any exception during creation is logged and not rethrown, so the activity continues with
    	// whatever setup finished.
    	try{
    		super.onCreate(savedInstanceState);
    		int contentLayoutId = R.layout.songs_rbf;
    		// The arguments are, in order, the content layout, the regular theme and the theme
    		// used with the system wallpaper.
    		completeActivityCreation(savedInstanceState, contentLayoutId, 2131427350, 2131427349);
    	}catch(Exception e){
			if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in SongsRBFActivity onCreate", e.getMessage(), e);
    	}
    	
    }
    
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
    	// The base setup runs before any listener is attached to the inherited m_rl views.
    	super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		
		//-------------------
		//Players Actions section
		//--------------------
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		
		m_gvSongsList = (GridView) findViewById(R.id.songsGridView);
	
		// Only the display-view button is null-checked, so layouts without it are still accepted.
		if(m_rlDisplayView != null) m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
    }
    
    /**
     * Plays everything only when the player service is bound. Otherwise it shows a non-cancelable
     * alert whose single button only dismisses it; the next three listeners use the same guard.
     */
    View.OnClickListener PlayAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
	    		if(m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
	   
	    		if(mService != null){
	    			playAll();
				}else{
					new AlertDialog.Builder(m_currentContext)
	   	                 .setTitle(R.string.dialog_TitlePlayerServiceNullError)
	   	                 .setMessage(R.string.dialog_MessagePlayerServiceNullError)
	   	                 .setPositiveButton(R.string.dialog_ButtonPlayerServiceNullError, new DialogInterface.OnClickListener(){
	   	                     public void onClick(DialogInterface dialog, int whichButton){
	   	                     }
	   	                  })
	   	                 .setCancelable(false)
	   	                 .show();				}
	    	}catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
	   	 	}
		}
		
	};

    
    /**
     * Uses the same service guard and alert as play-all, but calls shuffleAll.
     */
    View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
	    		if(m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
	   
	    		if(mService != null){
	    			shuffleAll();
				}else{
					new AlertDialog.Builder(m_currentContext)
	   	                 .setTitle(R.string.dialog_TitlePlayerServiceNullError)
	   	                 .setMessage(R.string.dialog_MessagePlayerServiceNullError)
	   	                 .setPositiveButton(R.string.dialog_ButtonPlayerServiceNullError, new DialogInterface.OnClickListener(){
	   	                     public void onClick(DialogInterface dialog, int whichButton){
	   	                     }
	   	                  })
	   	                 .setCancelable(false)
	   	                 .show();				}
	    	}catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
	   	 	}
		}
		
	};

	 
    /**
     * Opens the sort dialog. Its service check is repeated inside showSongSortOptionsDialog.
     */
    View.OnClickListener SortOrderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
	    		if(m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");

	    		if(mService != null){
					showSongSortOptionsDialog();
				}else{
					new AlertDialog.Builder(m_currentContext)
			                 .setTitle(R.string.dialog_TitlePlayerServiceNullError)
			                 .setMessage(R.string.dialog_MessagePlayerServiceNullError)
			                 .setPositiveButton(R.string.dialog_ButtonPlayerServiceNullError, new DialogInterface.OnClickListener(){
			                     public void onClick(DialogInterface dialog, int whichButton){
			                     }
			                  })
			                 .setCancelable(false)
			                 .show();				}
	    	}catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
	   	 	}
		}
		
	};

	
	/**
	 * Opens the display-options dialog under the same service guard.
	 */
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
	    		if(m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
	    		if(mService != null){
	    			showSongDisplayOptionsDialog();
				}else{
					new AlertDialog.Builder(m_currentContext)
	   	                 .setTitle(R.string.dialog_TitlePlayerServiceNullError)
	   	                 .setMessage(R.string.dialog_MessagePlayerServiceNullError)
	   	                 .setPositiveButton(R.string.dialog_ButtonPlayerServiceNullError, new DialogInterface.OnClickListener(){
	   	                     public void onClick(DialogInterface dialog, int whichButton){
	   	                     }
	   	                  })
	   	                 .setCancelable(false)
	   	                 .show();				}
	    	}catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
	   	 	}
		}
		
	};
		
	
	 /**
	  * If the main menu drawer is open, a tap only closes it. Otherwise the tap either adds the
	  * song to a pending playlist or starts playing it.
	  */
	 public AdapterView.OnItemClickListener SongItemClickListener = new AdapterView.OnItemClickListener(){
  		
 		   @Override
		   public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		   		if(m_sdMainMenu.isOpened()){
		   			m_sdMainMenu.animateClose();
		   		}
		   		else{
		   			// Each failure path puts a message in errDetails; the alert below is shown
		   			// only when one of them did.
		   			String errDetails = "";
		   			try{
		   				if(m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SongItemClickListener", "songs list item click detected, position = " +  position);
		   				
		   				// A null cursor and an empty cursor each produce their own error text
		   				// instead of an exception.
		   				if(m_songsAdapter.getCursor() != null){
		   					if(m_songsAdapter.getCursor().getCount() > 0){
										
		   						// A one-element array lets the multi-song helpers addToPlaylist
		   						// and playAllClearIds take a single track.
		   						SongInfo[] songIds = new SongInfo[]{new SongInfo()};
				   			
		   		   						songIds[0].songId = m_songsAdapter.getCursor().getLong(m_songsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
		   		   						songIds[0].albumId = m_songsAdapter.getCursor().getLong(m_songsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
		   		   						songIds[0].artistId = m_songsAdapter.getCursor().getLong(m_songsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID));
		   		   						songIds[0].songName = m_songsAdapter.getCursor().getString(m_songsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
		   		   						songIds[0].albumName = m_songsAdapter.getCursor().getString(m_songsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
		   		   						songIds[0].artistName = m_songsAdapter.getCursor().getString(m_songsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
		   			
		   		   						//Check if an add to playlist process has been initiated
		   		   						if(((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1){
		   		   							//an add to playlist process has been initiated 
		   		   							MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
				    						displayPlaylistMultiAddInfo(true);
				    					}else{
				    						// no add to playlist process has been initiated
					    					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, true, null);						    					
				    					}
		   		   				
		   				
		   					}else{
		   						// The error texts come from string resources, so they follow the
		   						// device locale.
		   						errDetails = SongsRBFActivity.this.getResources().getString(R.string.exception_CursorCountLessThan1);
		   					}
		   				
		   				}else{
		   					errDetails = SongsRBFActivity.this.getResources().getString(R.string.dialog_MessageCursorNullError);
		   				}
					}catch(Exception e){
						if(m_ERROR) Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (SongItemClickListener onClick)", e.getMessage(), e);
						// The exception message becomes the dialog's detail text, prefixed with
						// "Error Details: ".
						errDetails = e.getMessage();
					}
					
					if(errDetails != ""){
						new AlertDialog.Builder(m_currentContext)
	    	                 .setTitle(R.string.dialog_GeneralTitlePlayerError)
	    	                 .setMessage("Error Details: " + errDetails)
	    	                 .setPositiveButton(R.string.dialog_ButtonPlayerServiceNullError, new DialogInterface.OnClickListener(){
	    	                     public void onClick(DialogInterface dialog, int whichButton){
	    	                     }
	    	                  })
	    	                 .setCancelable(false)
	    	                 .show();
					}
		   		}

		   }
		   
	   };
	   
					
		/**
		 * Rechecks mService even when called from SortOrderClickListener. It creates a fresh
		 * dialog fragment, passes this activity to it through newInstance, and shows it under the
		 * tag "dialogfragment_sortoptions".
		 */
		private void showSongSortOptionsDialog(){
			try{
	        	if(mService != null){
	    			FragmentManager fm = getSupportFragmentManager();
	    	        m_songSortOptionsDialog = new SongSortOptionsDialogFragment();
		        	m_songSortOptionsDialog.newInstance(this);
		        	m_songSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
				}else{
					new AlertDialog.Builder(m_currentContext)
	   	                 .setTitle(R.string.dialog_TitlePlayerServiceNullError)
	   	                 .setMessage(R.string.dialog_MessagePlayerServiceNullError)
	   	                 .setPositiveButton(R.string.dialog_ButtonPlayerServiceNullError, new DialogInterface.OnClickListener(){
	   	                     public void onClick(DialogInterface dialog, int whichButton){
	   	                     }
	   	                  })
		   	             .setCancelable(false)
		   	             .show();
				}
			}catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showSongSortOptionsDialog", e.getMessage(), e);
			}
			
		}
		
		/**
		 * Follows the same steps as the sort dialog, but uses the display-options fragment and the
		 * tag "dialogfragment_displayoptions".
		 */
		private void showSongDisplayOptionsDialog(){
			try{
	        	if(mService != null){
	    			FragmentManager fm = getSupportFragmentManager();
	    	        m_songDisplayOptionsDialog = new SongDisplayOptionsDialogFragment();
	    	        m_songDisplayOptionsDialog.newInstance(this);
	    	        m_songDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
				}else{
					new AlertDialog.Builder(m_currentContext)
	   	                 .setTitle(R.string.dialog_TitlePlayerServiceNullError)
	   	                 .setMessage(R.string.dialog_MessagePlayerServiceNullError)
	   	                 .setPositiveButton(R.string.dialog_ButtonPlayerServiceNullError, new DialogInterface.OnClickListener(){
	   	                     public void onClick(DialogInterface dialog, int whichButton){
	   	                     }
	   	                  })
		   	             .setCancelable(false)
		   	             .show();
				}
			}catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showSongDisplayOptionsDialog", e.getMessage(), e);
			}
			
		}
		
		/**
		 * Switches between the list view (which 0) and the grid (which 1) and returns the item
		 * layout chosen. It returns 0 for any other value, or if an exception happens before a
		 * case runs. The scroll state of the view visible on entry is saved first and restored
		 * into whichever view is visible afterwards.
		 */
		public int displayViewSelector(int which, boolean reloadList){
			int displayViewLayout = 0;
			try{
				
				ImageView imgDisplayView = (ImageView) findViewById(R.id.imgDisplayView);	
				Parcelable listState = null;
				SongListFragment fragment = (SongListFragment) getSupportFragmentManager().findFragmentById(R.id.songsListFragment);
				GridView gv = (GridView) findViewById(R.id.songsGridView);
			
				// The saved state comes from the list fragment's ListView if the fragment is
				// visible, otherwise from the grid if it is visible; if neither is visible,
				// nothing is saved.
				if(findViewById(R.id.songsListFragment).getVisibility() == View.VISIBLE){
					listState = fragment.getListView().onSaveInstanceState();
				}else{
					if(findViewById(R.id.songsGridView).getVisibility() == View.VISIBLE) listState =  gv.onSaveInstanceState();
				} 
				
				switch(which){
					case 0: 
						gv.setVisibility(View.INVISIBLE);
						findViewById(R.id.songsListFragment).setVisibility(View.VISIBLE);
						if(imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.ic_action_grid);
						displayViewLayout = R.layout.songs_list_item;
						break;
					case 1:
						if(m_INFO) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector","screen width = " +  m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
						// Column width depends on screen width and right padding. At 600 with no
						// padding it becomes 154, and with padding it is left unchanged. At 500 it
						// becomes 114 with padding or 144 without. At 400 it becomes 114.
						if(m_utilities.getScreenWidth() >= 540){
							if(gv.getPaddingRight() <= 0){
								gv.setColumnWidth(154);
							}
						}else if(m_utilities.getScreenWidth() >= 480){
							if(gv.getPaddingRight() > 0){
								gv.setColumnWidth(114);             
							}else{
								gv.setColumnWidth(144);             
							}
							
						}else{
								gv.setColumnWidth(114);              
						}
						
						findViewById(R.id.songsListFragment).setVisibility(View.INVISIBLE); 
						gv.setVisibility(View.VISIBLE);
						if(imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.ic_action_list);
						displayViewLayout = R.layout.songs_gv_item;
						break;
				}
				
				// Both layout setters receive the same id. The shared adapter is then attached to
				// the grid and the fragment's list, and the fragment's loader is restarted to
				// requery. The choice is saved under "defaultSongsDisplayView", and
				// Utilities.requestBackup is called.
				if(reloadList){
					m_songsAdapter.setViewResource(displayViewLayout);
					m_songsAdapter.setResource(displayViewLayout);
					m_songsAdapter.notifyDataSetChanged();
					m_gvSongsList.setAdapter(m_songsAdapter);
					fragment.getListView().setAdapter(m_songsAdapter);
					//Reload the songs list loader
					fragment.getLoaderManager().restartLoader(5, null, fragment);
					
					//Save the selected display view as the default
					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					editor.putInt("defaultSongsDisplayView", which);
					// apply() writes the preference asynchronously, so this call does not wait for
					// disk.
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
				
				//Restore the scroll view position
				if(listState != null){
					try{
						if(findViewById(R.id.songsListFragment).getVisibility() == View.VISIBLE){
							fragment.getListView().onRestoreInstanceState(listState);
						}else if(findViewById(R.id.songsGridView).getVisibility() == View.VISIBLE){
							gv.onRestoreInstanceState(listState);
						}
					}catch(java.lang.ClassCastException ccEx){
						
						if(m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
						
					}catch(Exception ex){
						if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ERROR while restoring instance state - " + ex.getMessage(), ex);
					}
				}
				
			}catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", e.getMessage(), e);
			}
			return displayViewLayout;
		}
		
		/**
		 * m_sortOrderId is set before the switch, so a value outside 0 to 3 is stored while
		 * m_songsSortOrder and the icon keep their previous values. Example: 2 orders by year,
		 * newest first, with ties broken by ascending title key.
		 */
		public void sortOrderSelector(int which, boolean reloadList){
			m_sortOrderId = which;
			ImageView imgSortOrder = (ImageView) findViewById(R.id.imgSortOrder);
			
			switch(which){
				case 0:
					m_songsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
					if(imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.ic_action_az);
					break;
				case 1:
					m_songsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC";
					if(imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.ic_action_za);
					break;
				case 2: 
					m_songsSortOrder = MediaStore.Audio.Media.YEAR + " DESC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
					if(imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.ic_action_99);
					break;
				case 3:
					m_songsSortOrder = MediaStore.Audio.Media.YEAR + " ASC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
					if(imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.ic_action_09);
					break;
			}
			// With reloadList false, only the fields and the icon change; the loader is not
			// restarted and nothing is saved.
			if(reloadList){
				SongListFragment fragment = (SongListFragment) getSupportFragmentManager().findFragmentById(R.id.songsListFragment);
				fragment.getLoaderManager().restartLoader(5, null, fragment);
				
				//Save the selected sort order as the default
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				// The stored index uses the same numbering as this switch.
				editor.putInt("defaultSongsSortOrder", which);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			
			}
		}

		@Override
		public void updateList() {
			if(m_songsAdapter != null) m_songsAdapter.notifyDataSetChanged(); 
		}

		@Override
		public void mediaServiceReady() {
			
		}
				
}
