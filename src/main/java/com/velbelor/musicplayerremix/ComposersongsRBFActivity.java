/*
 * Shows the songs of one composer, whose name arrives as the intent extra "composerName", in a
 * two-tab pager with a song list tab and a composer wiki tab. Header buttons play, shuffle or
 * queue the composer's songs, or open sort and display dialogs; each first checks the inherited
 * mService reference and shows a warning dialog when it is null. sortOrderSelector and
 * composersongDisplayViewSelector apply a choice by updating the shared sort clause or adapter
 * layout, restarting loader 14 on the list fragment and saving the choice in the application
 * preferences. The list fragment must be registered through setFragmentRef before either selector
 * is called with reloadList true, because both dereference that reference.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class ComposersongsRBFActivity extends RemixBrowsingFragmentActivity {

	/**
	 * Static, so it is shared by every instance; it gates only the warning logged when restoring
	 * list or grid scroll state throws ClassCastException.
	 */
	private static boolean m_WARNING = true;
	
	private TabHost mDetailsTabHost;
	private ViewPager mDetailsViewPager;
	/**
	 * Links mDetailsTabHost to mDetailsViewPager; tabs are added to it in
	 * completeActivityCreation, songlist first and composerwiki second.
	 */
	public RemixFragmentActivity.TabsAdapter mDetailsTabsAdapter;

	private ComposersongDisplayOptionsDialogFragment m_composersongDisplayOptionsDialog;
	private ComposersongSortOptionsDialogFragment m_composersongSortOptionsDialog;
	/**
	 * One adapter serves both the list fragment and the grid view. updateList and the item click
	 * handler null-check it, but the reload branch of composersongDisplayViewSelector does not.
	 */
	public SimpleComposersongsAdapter m_composersongsAdapter;
	
	/**
	 * Read from the intent in onCreate and used for the title, the wiki URL and every song query;
	 * it is null when the extra is missing.
	 */
	public String composerName;
	/**
	 * ORDER BY clause passed to MusicUtils.getComposerSongsByName. The default matches case 0 of
	 * sortOrderSelector, which rewrites this field together with m_sortOrderId.
	 */
	public String m_composersongsSortOrder = "title_key ASC";
	public int m_sortOrderId = 0;
	
	/**
	 * Set only through setFragmentRef; the selectors call getLoaderManager and getListView on it.
	 */
	private ComposersongListFragment m_composersongListFragment;
	/**
	 * The composer name is Uri-encoded before it is appended, so "Johann Sebastian Bach" becomes
	 * "Johann%20Sebastian%20Bach" in the path.
	 */
	public String m_wikiHomeUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		try {	
			
			// composerName must be read before completeActivityCreation runs, because that method
			// puts it in the title view. Any exception in this block is only logged, which can
			// leave the activity partly built.
			super.onCreate(savedInstanceState);
			
			composerName = getIntent().getStringExtra("composerName");
			
			m_wikiHomeUrl = OnlineHost.url("http://en.wikipedia.org/wiki/") + Uri.encode(composerName);
			
			int contentLayout = 2130903077;
			completeActivityCreation(savedInstanceState, contentLayout, 2131427350, 2131427349);
						
		}catch(Exception e){
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme){
		// The m_rl header fields used below are read only after this superclass call; of them,
		// only m_rlDisplayView is null-checked before use.
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

		TextView tvTitle = (TextView) findViewById(R.id.tvActivityTitle);
		tvTitle.setText(composerName);
		
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlQueueAll.setOnClickListener(QueueAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		if(m_rlDisplayView != null) m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
		
		mDetailsTabHost = (TabHost) findViewById(R.id.tabhost);   
		// A TabHost obtained through findViewById needs setup() before tabs can be added to it.
		mDetailsTabHost.setup();
		mDetailsViewPager = (ViewPager) findViewById(R.id.pager);
 
		// Tab order matters: songlist is index 0 and composerwiki is index 1. The long-click
		// listeners on child 0 and child 1 and the tab check in QueueAllClickListener depend on
		// these positions.
		mDetailsTabsAdapter = new RemixFragmentActivity.TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);
		mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist").setIndicator(getResources().getString(R.string.tab_songlist)),
				ComposersongListFragment.class, null);
		mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("composerwiki").setIndicator(getResources().getString(R.string.tab_composerwiki)),
				ComposerWikiFragment.class, null);
 
		// Keeps the pager on the same index as the selected tab.
		mDetailsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged(String tabId) {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost.onTabChanged", "tabId = " + tabId);
				int pos = mDetailsTabHost.getCurrentTab();
				mDetailsViewPager.setCurrentItem(pos);
			}
		});
		// Long-pressing the first tab stores "songlist" as the default tab, which is read back
		// when there is no saved state. A failed vibration is caught on its own, so the preference
		// is already saved by then. Returning false leaves the long click unconsumed.
		mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putString("composerDetailsDefaultView", "songlist");
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				Toast.makeText(m_currentContext, getResources().getString(R.string.defaultSet) + " 'Song List'", Toast.LENGTH_SHORT).show();
				try{
					Vibrator vib = (Vibrator) ComposersongsRBFActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(25);
				}catch(Exception e){
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", e.getMessage(), e);
				}
				return false;
			}
		});
		// Same as the first tab's listener, but it stores "composerwiki" as the default.
		mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putString("composerDetailsDefaultView", "composerwiki");
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				Toast.makeText(m_currentContext, getResources().getString(R.string.defaultSet) + " 'Composer Wiki'", Toast.LENGTH_SHORT).show();
				try{
					Vibrator vib = (Vibrator) ComposersongsRBFActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(25);
				}catch(Exception e){
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", e.getMessage(), e);
				}
				return false;
			}
		});
		
		// Passing false applies the full formatting, height and title layout included; it has an
		// effect only below API 11.
		modifyTabFormatting(false);
		
        // A recreated activity returns to the tab saved in onSaveInstanceState. A fresh start uses
        // the preferred default tab, or "songlist" when no preference is stored.
        if (savedInstanceState != null) {
        	mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }else{
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
			mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix) getApplication()).m_prefs.getString("composerDetailsDefaultView", "songlist"));
        }		
		
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saves the tag, for example "composerwiki", which completeActivityCreation passes back to
	    // setCurrentTabByTag.
	    outState.putString("tab", mDetailsTabHost.getCurrentTabTag());
	}
	
	/**
	 * Requeries the composer's songs in the current sort order and starts playback at index 0.
	 * When mService is null it shows a non-cancelable warning whose OK button does nothing but
	 * dismiss it.
	 */
	View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
				if(mService != null){
					SongInfo[] songIds = MusicUtils.getComposerSongsByName(m_currentContext, ((ComposersongsRBFActivity) m_currentContext).composerName, m_composersongsSortOrder);
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
				}else{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.warning)
					.setMessage(R.string.musicServiceNotReady)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {											
						}                       
					})
					.setCancelable(false)
					.show();
				}
			}catch(Exception e){
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Differs from play-all only in the ORDER BY clause: "RANDOM()" makes the query itself return
	 * the songs shuffled before playback starts at index 0.
	 */
	View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
				if(mService != null){
					SongInfo[] songIds = MusicUtils.getComposerSongsByName(m_currentContext, ((ComposersongsRBFActivity) m_currentContext).composerName, "RANDOM()");
					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
				}else{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.warning)
					.setMessage(R.string.musicServiceNotReady)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {											
						}                       
					})
					.setCancelable(false)
					.show();
				}
			}catch(Exception e){
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Delegates to the inherited optionSelector with code 16 and the composer name, and shows a
	 * toast when the current tab is neither index 0 nor index 1.
	 */
	View.OnClickListener QueueAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
				if(mService != null){
					if(mDetailsTabHost.getCurrentTab() == 0 || mDetailsTabHost.getCurrentTab() == 1)
						((RemixFragmentActivity) m_currentContext).optionSelector(16, -1, null, null, null, -1, -1, null, -1, ((ComposersongsRBFActivity) m_currentContext).composerName, -1, -1);
					else Toast.makeText(m_currentContext, R.string.couldNotAddToQueue, Toast.LENGTH_SHORT).show();
				}else{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.warning)
					.setMessage(R.string.musicServiceNotReady)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {											
						}                       
					})
					.setCancelable(false)
					.show();
				}
			}catch(Exception e){
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * The mService check is repeated inside showComposersongSortOptionsDialog.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				if(mService != null){
					showComposersongSortOptionsDialog();
				}else{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.warning)
					.setMessage(R.string.musicServiceNotReady)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {											
						}                       
					})
					.setCancelable(false)
					.show();
				}
			}catch(Exception e){
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
				if(mService != null){
					showComposersongDisplayOptionsDialog();
				}else{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.warning)
					.setMessage(R.string.musicServiceNotReady)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {											
						}                       
					})
					.setCancelable(false)
					.show();
				}
			}catch(Exception e){
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
    /**
     * While the main menu drawer is open, a click only closes it. Otherwise, when a playlist
     * multi-add id is set (not -1), one song id read from the adapter cursor's current row is
     * added to that playlist. With no multi-add id, all of the composer's songs are requeried and
     * playback starts at the clicked position. Errors from either branch end up in errDetails and
     * are shown in one dialog.
     */
    public AdapterView.OnItemClickListener ComposersongItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(m_sdMainMenu.isOpened()){
				m_sdMainMenu.animateClose();	
			}else{
				String errDetails = "";
				try{
					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " ComposersongItemClickListener", "composersongs list item click detected, position = " + position);
					
					if(((MusicPlayerRemix)ComposersongsRBFActivity.this.getApplication()).getPlaylistMultiAddId() != -1){
						if(m_composersongsAdapter != null){
							if(m_composersongsAdapter.getCount() > 0){
								// A one-element array in which only songId is filled in.
								SongInfo[] songIds = {new SongInfo()};
								songIds[0].songId = m_composersongsAdapter.getCursor().getLong(m_composersongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
								MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)ComposersongsRBFActivity.this.getApplication()).getPlaylistMultiAddId());
								
								displayPlaylistMultiAddInfo(true);
							}else{
								errDetails = ComposersongsRBFActivity.this.getResources().getString(R.string.emptylist);
							}
						}else{
							errDetails = ComposersongsRBFActivity.this.getResources().getString(R.string.nocursorerror);
						}
					}else{				
						// The position indexes into a freshly queried array, so it lines up with
						// the list only because both use m_composersongsSortOrder. Clicking the
						// third row (position 2) starts at songIds[2].
						SongInfo[] songIds = MusicUtils.getComposerSongsByName(m_currentContext, ((ComposersongsRBFActivity) m_currentContext).composerName, m_composersongsSortOrder);
						MusicUtils.playAllClearIds(m_currentContext, songIds, position, -1, false, false, null);
						
					}
				}catch(Exception e){
					Log.e("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onCreate (ComposersongItemClickListener onClick)", e.getMessage(), e);
					
					// The exception message becomes the detail text of the error dialog below.
					errDetails = e.getMessage();
					
				}
				if(errDetails != ""){
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.error)
					.setMessage("Error Details: " + errDetails)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {											
						}                       
					})
					.setCancelable(false)
					.show();
				}
			}	
		}
	};	

	/**
	 * Called by the list fragment so that the sort and display selectors can restart its loader
	 * and reach its ListView.
	 */
	public void setFragmentRef(ComposersongListFragment compListFrag){
		m_composersongListFragment = compListFrag;
	}

	public ComposersongListFragment getFragmentRef(){
		return m_composersongListFragment;
	}

	/**
	 * Runs only below API 11. It sets each tab's background to m_backgroundColor and its title
	 * text color to getOptimalTextColor of that background. When colorFormattingOnly is false, it
	 * also shrinks each tab to 66% of its height and centers a multi-line title; a 64 px tab
	 * becomes (int)(64*0.66) = 42 px, and each further call with false shrinks it again.
	 */
	@SuppressWarnings("deprecation")
	private void modifyTabFormatting(boolean colorFormattingOnly){
		if(Build.VERSION.SDK_INT < 11){
			if(mDetailsTabHost != null && mDetailsTabHost.getTabWidget() != null){
				int nrTabs = mDetailsTabHost.getTabWidget().getTabCount();
				for(int i=0; i<nrTabs; i++){
					View v = mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
					if(v != null){
						
						v.setBackgroundColor(m_backgroundColor);
					
						if(!colorFormattingOnly){
							ViewGroup.LayoutParams params = v.getLayoutParams();
							params.height = (int)(params.height * 0.66);
						}
		
						View tv = v.findViewById(android.R.id.title);
						if (tv instanceof TextView){
							if(!colorFormattingOnly){
								((TextView)tv).setGravity(Gravity.CENTER);
								((TextView)tv).setSingleLine(false);
							}
							((TextView)tv).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
							if(!colorFormattingOnly){
								ViewGroup.LayoutParams params = tv.getLayoutParams();
								params.height = ViewGroup.LayoutParams.MATCH_PARENT;
								params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Creates a new fragment on every call and hands it this activity through newInstance before
	 * showing it under the tag "dialogfragment_displayoptions".
	 */
	private void showComposersongDisplayOptionsDialog(){
		try{
        	if(mService != null){
                FragmentManager fm = getSupportFragmentManager();
                m_composersongDisplayOptionsDialog = new ComposersongDisplayOptionsDialogFragment();
                m_composersongDisplayOptionsDialog.newInstance(this);
                m_composersongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
        	}else{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.warning)
				.setMessage(R.string.musicServiceNotReady)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {											
					}                       
				})
				.setCancelable(false)
				.show();
        	} 
		}catch(Exception e){
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposersongDisplayOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Same pattern as the display dialog, shown under the tag "dialogfragment_sortoptions".
	 */
	private void showComposersongSortOptionsDialog(){
		try{
        	if(mService != null){
                FragmentManager fm = getSupportFragmentManager();
                m_composersongSortOptionsDialog = new ComposersongSortOptionsDialogFragment();
                m_composersongSortOptionsDialog.newInstance(this);
                m_composersongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
        	}else{
				new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.warning)
				.setMessage(R.string.musicServiceNotReady)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {											
					}                       
				})
				.setCancelable(false)
				.show();
        	} 
		}catch(Exception e){
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposersongSortOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Maps which 0 to 3 to an ORDER BY clause and a sort icon; case 2, for example, gives "year
	 * DESC, title_key ASC", which puts the newest year first and breaks ties by title. Any other
	 * value keeps the previous clause and icon but is still stored in m_sortOrderId and, when
	 * reloading, in the preferences. With reloadList false, only the fields and the icon change.
	 */
	public void sortOrderSelector(int which, boolean reloadList){
		int sortOrder = which;
		m_sortOrderId = sortOrder;
		
		ImageView imgSortOrder = (ImageView) findViewById(R.id.imgSortOrder);
		
		switch(sortOrder){
		case 0:	
			m_composersongsSortOrder = "title_key ASC";
			if(imgSortOrder != null) imgSortOrder.setImageResource(2130837565);
			break;
		case 1:	
			m_composersongsSortOrder = "title_key DESC";
			if(imgSortOrder != null) imgSortOrder.setImageResource(2130837762);
			break;
		case 2:	
			m_composersongsSortOrder = "year DESC, title_key ASC";
			if(imgSortOrder != null) imgSortOrder.setImageResource(2130837758);
			break;
		case 3:	
			m_composersongsSortOrder = "year ASC, title_key ASC";
			if(imgSortOrder != null) imgSortOrder.setImageResource(2130837757);
			break;	
		}

		if(reloadList){
			
			// Restarting loader 14 makes the list fragment run its query again with the new
			// m_composersongsSortOrder; m_composersongListFragment must already be set.
			LoaderManager loaderManager = m_composersongListFragment.getLoaderManager();
			loaderManager.restartLoader(14, null, m_composersongListFragment); 
			
			SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			editor.putInt("defaultComposersongsSortOrder", which);
			editor.apply();
			Utilities.requestBackup(m_currentContext);
			
		}
		
	}

	/**
	 * Switches between the list fragment (which 0) and the grid (which 1), and returns the item
	 * layout id it picked. It returns 0 for any other value, or when an exception occurs before
	 * the switch. Scroll state is captured from whichever view is visible before the switch and
	 * restored into whichever is visible after it.
	 */
	public int composersongDisplayViewSelector(int which, boolean reloadList){
		
		int composersongListFragment = 0;
		
		try{
			
			ImageView imgDisplayView = (ImageView) findViewById(R.id.imgDisplayView);
	
			Parcelable listState = null;
			
			GridView gv = (GridView) findViewById(R.id.gv);

			// The state must be captured here, before the switch below changes which view is
			// visible.
			if(findViewById(R.id.composersongListFragment).getVisibility() == View.VISIBLE){
				listState = m_composersongListFragment.getListView().onSaveInstanceState();
			}else if(gv.getVisibility() == View.VISIBLE){
				listState = gv.onSaveInstanceState();
			}
			
			switch (which) {
	
			case 0:	

				gv.setVisibility(View.INVISIBLE);
				findViewById(R.id.composersongListFragment).setVisibility(View.VISIBLE);			
				
				if(imgDisplayView != null) imgDisplayView.setImageResource(2130837642);

				composersongListFragment = R.layout.songslist_item;

				break;
				
			case 1:
				
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
				
				// Examples: width 600 with padding 0 gives 154; width 600 with positive padding
				// keeps the current column width; width 500 gives 114 with positive padding or 144
				// with padding 0; width 320 gives 114.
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

				findViewById(R.id.composersongListFragment).setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
				
				if(imgDisplayView != null) imgDisplayView.setImageResource(2130837625);
	
				composersongListFragment = R.layout.album_grid_item;
				
				break;
				
			}
	
	        if(reloadList){
	
			
			// The same layout id goes to both adapter setters. The adapter is then attached to
			// both the grid and the ListView, and loader 14 is restarted so the rows are rebuilt
			// with the new item layout.
			m_composersongsAdapter.setViewResource(composersongListFragment);
			m_composersongsAdapter.setResource(composersongListFragment);
			m_composersongsAdapter.notifyDataSetChanged();

			gv.setAdapter(m_composersongsAdapter);

				m_composersongListFragment.getListView().setAdapter(m_composersongsAdapter);
				gv.setAdapter(m_composersongsAdapter);
				
				LoaderManager loaderManager = m_composersongListFragment.getLoaderManager();
				loaderManager.restartLoader(14, null, m_composersongListFragment); 
			
			SharedPreferences.Editor editor = ((MusicPlayerRemix) this.getApplication()).m_prefs.edit();
			editor.putInt("defaultComposersongsDisplayView", which);
			editor.apply();
			Utilities.requestBackup(m_currentContext);
			
	           }
	        
	        // When the view type has changed, the saved state comes from the other kind of view; a
	        // ClassCastException while restoring it is logged only as a warning, when m_WARNING is
	        // set.
	        if(listState != null){
				try{
					if(findViewById(R.id.composersongListFragment).getVisibility() == View.VISIBLE){
						m_composersongListFragment.getListView().onRestoreInstanceState(listState);
					}else if(gv.getVisibility() == View.VISIBLE){
						gv.onRestoreInstanceState(listState);
					}
				}catch(ClassCastException err){
					if(m_WARNING) Log.w("com.velbelor.musicplayerremix:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
				}catch(Exception e){
					Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " composersongDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
				}
	        }
		
		}catch(Exception e){
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " composersongDisplayViewSelector", e.getMessage(), e);
		}
		
		// Holds R.layout.songslist_item, R.layout.album_grid_item or 0, as set by the switch
		// above.
		return composersongListFragment;
		
	}

	/**
	 * Redraws the rows from the adapter's current data; it does nothing before the adapter is set.
	 */
	@Override
	public void updateList() {
		if(m_composersongsAdapter != null) m_composersongsAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Does nothing here; each click handler checks mService itself at the time of the click.
	 */
	@Override
	public void mediaServiceReady() {		
	}
	
}
