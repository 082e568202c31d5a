package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends RemixFragmentActivity {

	/**
	 * Logging switches checked before each Log call; setupPresetOptions logs without checking
	 * m_INFO.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;
	
	private GestureDetector gestureScanner;
	
	public String[] m_presetOptionLabelIds = new String[5];
	public String[] m_presetOptionDrawableIds = new String[5];
	public int[] m_presetOptionCmdIds = new int[5];
	private int[] m_presetOptionLayoutIds = new int[] {R.id.rl_presetOption0, R.id.rl_presetOption1, R.id.rl_presetOption2, R.id.rl_presetOption3, R.id.rl_presetOption4};
	private final String[] m_defaultPresetOptionLabelIds = new String[] {
		"playlist_add",
		"faves_add",
		"bookmark_save",
		"lyrics",
		"share"
		};
	private final String[] m_defaultPresetOptionsDrawableIds = new String[] {
		"playlist_add",
		"faves_add",
		"bookmark_add",
		"lyrics",
		"share"
		};
	private final RelativeLayout[] rlPresetOptions = new RelativeLayout[5];
	// command IDs passed to optionSelector
	private int[] m_defaultPresetOptionCmdIds = new int[] {
		1,
		2,
		3,
		4,
		5
		};
	/**
	 * Command IDs for the extra options; their order is the order these commands are offered,
	 * which is not numeric.
	 */
	public int[] m_defaultExtraOptionCmdIds = new int[] {
		6,
		7,
		19,
		15,
		8,
		9,
		10,
		12,
		13,
		11
	}; 
	
	private MoreOptionsDialogFragment m_moreOptionsDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// call the parent class's onCreate method
			super.onCreate(savedInstanceState);
			// initialize the app's preferences
			((MusicPlayerRemix) getApplication()).createPrefs(this);
			// figure out which layout file to use according to screen type and orientation
			int layout = determineLayout();
			// Must run before any findViewById below, since it installs the layout chosen above;
			// the preset and more-options views must exist in every layout variant.
			completeActivityCreation(savedInstanceState, layout, R.style.Theme_MusicPlayerRemix, R.style.Theme_MusicPlayerRemix_Wallpaper);
			// restore the instance state if needed
			if(savedInstanceState != null) {
				// restore the state of whether or not we're displaying the play info
				m_displayingPlayInfo = savedInstanceState.getBoolean("displayingPlayInfo");
			}
			// add the OnTouchListener and OnClickListener to the top-level view
			RelativeLayout rlTopBackground = (RelativeLayout) findViewById(R.id.rl_topBackground);
			if(rlTopBackground != null) {
				rlTopBackground.setOnTouchListener(TopBackgroundTouchListener);
				rlTopBackground.setOnClickListener(TopBackgroundClickListener);
			}
			RelativeLayout rlTopBackgroundLand = (RelativeLayout) findViewById(R.id.rl_topBackgroundLand);
			if(rlTopBackgroundLand != null) {
				rlTopBackgroundLand.setOnTouchListener(TopBackgroundTouchListener);
				rlTopBackgroundLand.setOnClickListener(TopBackgroundClickListener);
			}
			// find all the views for the preset options and add the necessary listeners
			setupPresetOptions();
			// find the views the for more options button and add the necessary listeners
			RelativeLayout rlMoreOptions = (RelativeLayout) findViewById(R.id.rl_moreOptions);
			// Not null-checked, unlike the top background views, so a layout without
			// rl_moreOptions throws here and the catch skips the gesture scanner and tutorial
			// setup.
			rlMoreOptions.setOnTouchListener(MoreOptionsTouchListener);
			rlMoreOptions.setOnClickListener(MoreOptionsClickListener);
			// create the gesture scanner
			gestureScanner = new GestureDetector(this, NowPlayingGestureListener);
			// now check whether we should display the tutorial
			boolean displayTutorial = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("displayTutorial", true);
			// The flag defaults to true, so the tutorial opens on every launch until something
			// stores false under "displayTutorial".
			if(displayTutorial == true) {
				Intent intent = new Intent(m_currentContext, TutorialFragmentActivity.class);
				startActivity(intent);
			}
		}
		catch(Exception e) {
			if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate", e.getMessage(), e);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save the state of whether or not we're displaying the play info
		outState.putBoolean("displayingPlayInfo", m_displayingPlayInfo);
	}		
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".onCreateContextMenu", "beginning MainActivity");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
	
	private int determineLayout() {
		// initialise the layout to the most expansive layout
		int layout = R.layout.main;
		// get the screen width and height
		try {
			int screenWidth = m_utilities.getScreenWidth();
			int screenHeight = m_utilities.getScreenHeight();
			// if the screen height is greater than the screen width, we're in portrait orientation
			if(screenHeight > screenWidth) {
				// subtract 40dp from the screen width to get the width of the album art
				int albumArtWidthInDp = m_utilities.convertPixelsToDp(screenWidth) - 40;
				// subtract 40dp from the screen height to get the height of the available space for the album art
				int availableHeightSpaceInDp = m_utilities.convertPixelsToDp(screenHeight) - 40;
				if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".determineLayout", "portrait orientation - albumArtWidthInDp = " + albumArtWidthInDp + ", availableHeightSpaceInDp = " + availableHeightSpaceInDp);
				// subtract the height of album art to see whether there's enough room for the normal layout
				int extraHeightSpace = availableHeightSpaceInDp - albumArtWidthInDp;
				// if there is not at least 208dp left over, use the small layout
				if(extraHeightSpace < 208) {
					layout = R.layout.main_small;
				}
				// otherwise, if there is not at least 245dp left over, use the medium layout
				else if(extraHeightSpace < 245) {
					layout = R.layout.main_med;
				}
			}
			// otherwise, we may be a phone in landscape orientation
			else {
				// if the screen height is less than 540 pixels, use medium layout
				if(screenHeight < 540) {
					if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".determineLayout", "landscape orientation - using medht layout");
					layout = R.layout.main_med;
				}
				else {
					if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + ".determineLayout", "landscape orientation - using default layout");
				}
			}
		}
		catch(Exception e) {
			if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + ".determineLayout", e.getMessage(), e);
		}
		return layout;
	}	
	
	View.OnClickListener TopBackgroundClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if(mService != null) {
					// toggle whether we're displaying the play info
					m_displayingPlayInfo = !m_displayingPlayInfo;
					// Null arguments make updateTrackInfo redraw using the new toggle value.
					updateTrackInfo(null, null, null);
				}
			}
			catch(Exception e) {
				if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity TopBackgroundClickListener", e.getMessage(), e);
			}
		}
	};

	View.OnTouchListener TopBackgroundTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				// get a reference to the now playing slider, if we're using one
				RemixMultiDirectionSlidingDrawer sdNowPlaying = (RemixMultiDirectionSlidingDrawer) findViewById(R.id.sdNowPlayingList);
				// if the main menu slider is opened, then if the up event happened, close the slider
		   		if(m_sdMainMenu.isOpened() == true) {
					if(action == MotionEvent.ACTION_UP) {
						m_sdMainMenu.animateClose();
						return true;
					}	   			
				}
				// otherwise, if the quick menu slider is open, then if the up event happend, close the slider
				else if(m_sdQuickMenu.isOpened() == true) {
					if(action == MotionEvent.ACTION_UP) {
						m_sdQuickMenu.animateClose();
						return true;
					}
				}
				// otherwise, if we have a now playing slider
				else if(sdNowPlaying != null) {
					// now check whether the now playing slider was opened to begin with
					if(sdNowPlaying.isOpened() == false) {
						// if not, then if an down event occurred, change the color of the background,
						// but if an up event or cancel event occurred, revert the backgrund to its normal color
						if(action == MotionEvent.ACTION_DOWN) {
							// Darker translucent black while pressed; 0x99000000 restores the
							// normal shade.
							v.setBackgroundColor(0x4c000000);
						}
						else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundColor(0x99000000);
						}
					}
					// otherwise, if the up event occurred, close the now playing slider 
					else if(action == MotionEvent.ACTION_UP) {
						sdNowPlaying.animateClose();
						return true;
					}				
				}
				else {
					// if an down event occurred, ichange the color of the background,
					// but if an up event or cancel event occurred, revert the backgrund to its normal color
					if(action == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(0x4c000000);
					}
					else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						v.setBackgroundColor(0x99000000);
					}					
				}
			}
			catch(Exception e) {
				if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlTopBackground onTouch)", e.getMessage(), e);
			}
			// Returning false lets the click listener still fire, which toggles the play info.
			return false;
		}
	};
 
	View.OnTouchListener PresetOptionTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:MainActivity PresetOptionTouchListener", "action = " + action);
				// if the main menu slider is opened, then if the up event happened, close the slider
		   		if(m_sdMainMenu.isOpened() == true) {
					if(action == MotionEvent.ACTION_UP) {
						m_sdMainMenu.animateClose();
						return true;
					}	   			
				}
				// otherwise, if the quick menu slider is open, then if the up event happend, close the slider
				else if(m_sdQuickMenu.isOpened() == true) {
					if(action == MotionEvent.ACTION_UP) {
						m_sdQuickMenu.animateClose();
						return true;
					}
				}
				else {
					// if a down event occured, change the background color to indicate the event
					if(action == MotionEvent.ACTION_DOWN) {
						// Pressed color comes from the app's default background color rather than
						// a fixed value.
						v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
					}
					// otherwise, if an up or cancel event occurred, restore the default background color
					else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						v.setBackgroundColor(0x99000000);
					}
				}
			}
			catch(Exception e) {
				if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (PresetOptionTouchListener onTouch)", e.getMessage(), e);
			}
			return false;
		}
	};
	
	View.OnClickListener PresetOptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:MainActivity PresetOptionClickListener", "preset option #" + v.getTag() + " click detected");
				// Without the media service there is no track to act on, so a notice is shown
				// instead.
				if(mService != null) {
					// convert the tag into an integer, which corresponds to the preset option number of the button clicked
					int cmd = Integer.parseInt(v.getTag().toString());
					optionSelector(m_presetOptionCmdIds[cmd], mService.getAudioId(), mService.getTrackName(), mService.getAlbumName(), mService.getArtistName(), mService.getAlbumId(), mService.getArtistId(), null, -1, null, -1, -1);
				}
				else {
					new AlertDialog.Builder(RemixActivity.m_currentContext)
						.setTitle(R.string.nousb_title)
						.setMessage(R.string.mslibraryscannotservice)
                    	.setPositiveButton(R.string.okay_str, new DialogInterface.OnClickListener() {  
                    		public void onClick(DialogInterface dialog, int whichButton) {
                    		}})
                    	.setCancelable(false)
                    	.show(); 
				}
			}
			catch(Exception e) {
				if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (PresetOptionClickListener onClick)", e.getMessage(), e);
			}
		}
	};
	
	View.OnLongClickListener PresetOptionLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			try {
				if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:MainActivity PresetOptionLongClickListener", "preset option #" + v.getTag() + " long-click detected");
				// A long press while either menu is open is ignored.
				if(m_mainMenuClosed == true && m_quickMenuClosed == true) {
					// convert the tag into an integer, which corresponds to the preset option number of the button clicked
					int cmd = Integer.parseInt(v.getTag().toString());
					// display the more options dialog window
					displayMoreOptionsDialog(cmd);
				}
			}
			catch(Exception e) {
				if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (PresetOptionLongClickListener onLongClick)", e.getMessage(), e);
			}
			// Always consumes the long press so a normal click does not also fire, even when the
			// menus are open and nothing is shown.
			return true;
		}
	};
	
	void setupPresetOptions() {
		try {
			// set up each of the preset option RelativeLayouts
			for(int i = 0; i < m_presetOptionLabelIds.length; i++) {
				Log.i("com.velbelor.musicplayerremix:MainActivity setupPresetOptions", "setting up preset option #" + i);
				// retrieve the label and drawable/icon IDs of the buttons; use default label and drawable IDs as backup
				m_presetOptionLabelIds[i] = ((MusicPlayerRemix) getApplication()).m_prefs.getString("presetOption" + i + "LabelId", m_defaultPresetOptionLabelIds[i]);
				m_presetOptionDrawableIds[i] = ((MusicPlayerRemix) getApplication()).m_prefs.getString("presetOption" + i + "DrawableId", m_defaultPresetOptionsDrawableIds[i]);
				// retrieve the command IDs of the buttons; use default command IDs as backup
				m_presetOptionCmdIds[i] = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("presetOption" + i + "CmdId", m_defaultPresetOptionCmdIds[i]);
				// get reference to the RelativeLayout for the current preset option
				rlPresetOptions[i] = (RelativeLayout) findViewById(m_presetOptionLayoutIds[i]);
				// set the tag of the RelativeLayout to the position in the m_presetOptionLayoutIds array
				rlPresetOptions[i].setTag(i);
				// add the OnTouchListener and OnClickListener to the RelativeLayout
				rlPresetOptions[i].setOnTouchListener(PresetOptionTouchListener);
				rlPresetOptions[i].setOnClickListener(PresetOptionClickListener);
				rlPresetOptions[i].setOnLongClickListener(PresetOptionLongClickListener);
				// set the drawable for the icon image
				try {
					((ImageView) rlPresetOptions[i].getChildAt(0)).setImageResource(getResources().getIdentifier(m_presetOptionDrawableIds[i], "drawable", getPackageName()));
				}
				catch(OutOfMemoryError e) {
					// After an OutOfMemoryError the icon is left unset and setup continues with
					// the label and later slots.
					System.gc();
					Runtime.getRuntime().gc();
					if(m_WARNING == true) Log.w("com.velbelor.musicplayerremix:WARNING in MainActivity setupPresetOptions", e.getMessage());
				}
				// set the label for the text view
				if(rlPresetOptions[i].getChildCount() > 1) {
					((TextView) rlPresetOptions[i].getChildAt(1)).setText(getResources().getString(getResources().getIdentifier(m_presetOptionLabelIds[i], "string", this.getPackageName())));
				}
			}
		}
		catch(Exception e) {
			if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity setupPresetOptions", e.getMessage(), e);
		}
	}	
	
	@Override
	public void mediaServiceReady() {
	}
	
	private void displayMoreOptionsDialog(int presetNumber) {
		try {
            // get reference to FragmentManager so we can manage the dialog fragments
	    	FragmentManager fm = getSupportFragmentManager();
	    	String title;
	    	// Slots are shown to the user counting from 1, so slot 0 is "preset option #1".
	    	int formattedPresetNumber = presetNumber + 1;
	    	// if we were passed a preset number of -1, then we dealing with the MoreOptionsDialogFragment
	    	if(presetNumber < 0) {
				// Only reached when mService is non-null, since both callers check it first.
				title = mService.getArtistName() + " - \"" + mService.getTrackName() + "\"";
	    	}
	    	else {
				// Shows the slot's current function before asking for a new one.
				Toast toast = Toast.makeText(m_currentContext, getResources().getString(getResources().getIdentifier(m_presetOptionLabelIds[presetNumber], "string", getPackageName())), 1);
		    	toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 5);
		    	toast.show();
		    	title = "Select a new function for preset option #" + formattedPresetNumber;
		    	try {
					// get a reference to the system's vibrator service so we can vibrate the device
		            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		            // have the vibrator vibrate for 25ms
		            vibrator.vibrate(25);
		    	}
		    	catch(Exception e) {
		    		if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayMoreOptionsDialog vibrate", e.getMessage(), e);
		    	}
	    	}
	    	m_moreOptionsDialog = new MoreOptionsDialogFragment();
	    	m_moreOptionsDialog.newInstance(this, title, presetNumber);
	    	m_moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
 		}
		catch(Exception e) {
			if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity displayMoreOptionsDialog", e.getMessage(), e);
		}
	}

	private void showMoreOptionsDialog() {
		try {
			// Checked again even though the click listener already checks it, so calls from
			// elsewhere stay guarded.
			if(mService != null) {
				// get reference to SharedPreferences so we can figure out if this is the first time the user has selected the more preset options button
		        SharedPreferences prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
		    	// The instructions are shown once; the flag is cleared only when the user presses
		    	// OK, and only then does the dialog open.
		    	if(prefs.getBoolean("moreOptionsFirstTime", true) == true) {
		    		new AlertDialog.Builder(m_currentContext)
		    		.setTitle(R.string.more_options_instructions_title)
		    		.setMessage(R.string.more_options_instructions_message)
		    		.setPositiveButton(R.string.okay_str, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// set the flag to indicate that the instructions have been shown before
							SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
							editor.putBoolean("moreOptionsFirstTime", false);
							// apply writes asynchronously, so the backup request may run before
							// the new value is on disk.
							editor.apply();
							// request a backup of the preferences
							Utilities.requestBackup(m_currentContext);
							displayMoreOptionsDialog(-1);
						}
		    		})
		    		.setCancelable(false)
		    		.show();
		    	}
		    	else {
		    		displayMoreOptionsDialog(-1);
		    	}
			}
			else {
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.nousb_title)
					.setMessage(R.string.mslibraryscannotservice)
                	.setPositiveButton(R.string.okay_str, new DialogInterface.OnClickListener() {  
                		public void onClick(DialogInterface dialog, int whichButton) {
                		}})
                	.setCancelable(false)
                	.show(); 
			}
		}
		catch(Exception e) {
			if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity showMoreOptionsDialog", e.getMessage(), e);
		}
	}
	
	View.OnTouchListener MoreOptionsTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:MainActivity MoreOptionsTouchListener", "action = " + action);
				// if the main menu slider is opened, then if the up event happened, close the slider
		   		if(m_sdMainMenu.isOpened() == true) {
					if(action == MotionEvent.ACTION_UP) {
						m_sdMainMenu.animateClose();
						return true;
					}	   			
				}
				// otherwise, if the quick menu slider is open, then if the up event happend, close the slider
				else if(m_sdQuickMenu.isOpened() == true) {
					if(action == MotionEvent.ACTION_UP) {
						m_sdQuickMenu.animateClose();
						return true;
					}
				}
				else {
					// if a down event occured, change the background color to indicate the event
					if(action == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
					}
					// otherwise, if an up or cancel event occurred, restore the default background color
					else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						v.setBackgroundColor(0x99000000);
					}
				}
			}
			catch(Exception e) {
				if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlMoreOptions onTouch)", e.getMessage(), e);
			}
			return false;
		}
	};
	
	View.OnClickListener MoreOptionsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if(m_INFO == true) Log.i("com.velbelor.musicplayerremix:MainActivity MoreOptionsClickListener", "more options click detected");
				if(mService != null) {
					showMoreOptionsDialog();
				}
				else {
					new AlertDialog.Builder(RemixActivity.m_currentContext)
						.setTitle(R.string.nousb_title)
						.setMessage(R.string.mslibraryscannotservice)
                    	.setPositiveButton(R.string.okay_str, new DialogInterface.OnClickListener() {  
                    		public void onClick(DialogInterface dialog, int whichButton) {
                    		}})
                    	.setCancelable(false)
                    	.show(); 
				}
			}
			catch(Exception e) {
				if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onCreate (rlMoreOptions onClick)", e.getMessage(), e);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
				// Flings return false in NowPlayingGestureListener, so events usually fall through
				// to the superclass.
				if(gestureScanner.onTouchEvent(event) == true) {
						return true;
				}
				else {
						return super.onTouchEvent(event);
				}
		}
		catch(Exception e) {
			if(m_ERROR == true) Log.e("com.velbelor.musicplayerremix:ERROR in MainActivity onTouchEvent", e.getMessage(), e);
		}
		// Reached only when the gesture scanner threw, for example when it is null.
		return super.onTouchEvent(event);
	}	

	GestureDetector.SimpleOnGestureListener NowPlayingGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// flings are not handled
			return false;
		}
	};	
}
