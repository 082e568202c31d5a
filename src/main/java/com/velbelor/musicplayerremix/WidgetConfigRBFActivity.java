/*
 * Lets the user set the colour, opacity and dark-text option of the app's home-screen widgets,
 * with a preview swatch. completeActivityCreation reads the three saved values from the
 * application's shared preferences, fills the controls, then attaches the listeners. Each listener
 * updates the preview, writes its key back with apply(), requests a backup and asks the media
 * service in mService to redraw the widgets. The chosen colour is kept apart from the opacity in a
 * field, so either one can change and the two can be recombined.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WidgetConfigRBFActivity extends RemixBrowsingFragmentActivity {

	private SeekBar m_sbWidgetOpacity;
	private RelativeLayout m_rlWidgetColorContainer;
	private RelativeLayout m_rlWidgetColor;
	private CheckedTextView m_chktvDarkTextControls;
	private Button m_btnRestoreDefaults;

	/**
	 * Last colour picked, without the opacity. The seek-bar listener, the picker and Restore
	 * Defaults all read or write it, so each can rebuild the preview from the other control's
	 * value.
	 */
	int m_widgetColorWithoutOpacity;

	/**
	 * These fallbacks are used both when a preference key was never written and by Restore
	 * Defaults; with no saved values the swatch starts as colour 0 combined with 77 percent.
	 */
	private final int DEFAULT_WIDGET_COLOR_WITHOUT_OPACITY = 0;
	private final int DEFAULT_WIDGET_OPACITY_PERCENTAGE = 77;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 try {
			super.onCreate(savedInstanceState);
			int mainLayoutId = R.layout.widgets;
			// Dispatches to the override below, which runs the superclass setup (given the layout
			// id) before looking up any of this screen's views. Any exception is only logged, so
			// the screen may be left partly built.
			completeActivityCreation(savedInstanceState, mainLayoutId, 2131427350, 2131427349);
		 } catch (Exception e) {
			 Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" onCreate", e.getMessage(), e);
		 }
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int mainLayoutId, int regularTheme, int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, mainLayoutId, regularTheme, useSysWallpaperTheme);

		// Reads the stored colour and opacity; the default constants apply when a key is absent.
		this.m_widgetColorWithoutOpacity = ((MusicPlayerRemix)this.getApplication()).m_prefs.getInt("widgetColorWithoutOpacity", DEFAULT_WIDGET_COLOR_WITHOUT_OPACITY);
		int widgetOpacityPercentage = ((MusicPlayerRemix)this.getApplication()).m_prefs.getInt("widgetOpacityPercentage", DEFAULT_WIDGET_OPACITY_PERCENTAGE);

		m_sbWidgetOpacity = (SeekBar)this.findViewById(R.id.widgetConfig_sbWidgetOpacity);
		// Progress is set before the listener is attached, so loading the saved value neither
		// writes it back nor updates the widgets.
		m_sbWidgetOpacity.setProgress(widgetOpacityPercentage);
		m_sbWidgetOpacity.setOnSeekBarChangeListener(WidgetOpacityChangeListener);

		m_rlWidgetColorContainer = (RelativeLayout)this.findViewById(R.id.widgetConfig_rlWidgetColorContainer);
		// The touch listener only highlights the row and returns false, so the click listener
		// still receives the tap and opens the picker.
		m_rlWidgetColorContainer.setOnTouchListener(WidgetColorTouchListener);
		m_rlWidgetColorContainer.setOnClickListener(WidgetColorClickListener);
		m_rlWidgetColor = (RelativeLayout)this.findViewById(R.id.widgetConfig_rlWidgetColor);
		m_chktvDarkTextControls = (CheckedTextView)this.findViewById(R.id.widgetConfig_chktvDarkTextControls);
		m_chktvDarkTextControls.setChecked(((MusicPlayerRemix)this.getApplication()).m_prefs.getBoolean("enableWidgetDarkTextControls", false));
		m_chktvDarkTextControls.setOnClickListener(EnableDarkTextControlsClickListener);
		// The preview combines colour and opacity percentage through
		// Utilities.createColorWithOpacity, the same call each listener uses.
		int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, widgetOpacityPercentage);
		m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);

		m_btnRestoreDefaults = (Button)this.findViewById(R.id.widgetConfig_btnRestoreDefaults);
		m_btnRestoreDefaults.setOnClickListener(RestoreDefaultsClickListener);
	}

    /**
     * Adds nothing to the Bundle: every value on this screen is saved as soon as it changes and is
     * reread from preferences when the activity is recreated.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * CheckedTextView does not flip its own state on click, so this listener inverts it, stores
	 * the new flag, requests a backup and refreshes the widgets.
	 */
	View.OnClickListener EnableDarkTextControlsClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	try {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" EnableDarkTextControlsClickListener", "toggling dark text controls");

	    		boolean enableWidgetDarkTextControls;
				if (!m_chktvDarkTextControls.isChecked()) {
					enableWidgetDarkTextControls = true;
				} else {
					enableWidgetDarkTextControls = false;
				}
	        	m_chktvDarkTextControls.setChecked(enableWidgetDarkTextControls);
	        	SharedPreferences.Editor xmlEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        	xmlEditor.putBoolean("enableWidgetDarkTextControls", enableWidgetDarkTextControls);
	        	xmlEditor.apply();
				Utilities.requestBackup(m_currentContext);
	        	// update actual widgets
		        updateWidgets();
	    	} catch (Exception e) {
			    Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" EnableDarkTextControlsClickListener", e.getMessage(), e);
	    	}
	    }
	};

    /**
     * Gives pressed feedback on the colour row: on down the row takes the app's default background
     * colour, and on up or cancel the background is cleared. Returning false leaves the event
     * unconsumed, so the click listener still fires.
     */
    View.OnTouchListener WidgetColorTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
			try {
				int action = event.getAction();
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" WidgetColorTouchListener", "action = "+action);
				if (action == MotionEvent.ACTION_DOWN) {
					// highlight
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					// remove highlight
					v.setBackgroundResource(0);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" WidgetColorTouchListener", e.getMessage(), e);
			}
		    return false;
	    }
    };

    View.OnClickListener WidgetColorClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" WidgetColorClickListener", "changing widget color");
        		// The picker opens on the stored colour without opacity; opacity stays under the
        		// seek bar's control.
        		AmbilWarnaDialog dialog = new AmbilWarnaDialog(
        				m_currentContext,
        				m_widgetColorWithoutOpacity,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
        					@Override
							public void onOk(AmbilWarnaDialog dialog, int color) {
				        		try {
									Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" WidgetColorClickListener onOk", "chosen color = "+color);
				        			// Only the colour key is written here: the opacity is read
				        			// from the seek bar for the preview and was already saved by
				        			// its own listener.
				        			m_widgetColorWithoutOpacity = color;
				        			int widgetOpacityPercentage = m_sbWidgetOpacity.getProgress();
				        			int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, widgetOpacityPercentage);
				        			m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);
				        			SharedPreferences.Editor xmlEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				        			xmlEditor.putInt("widgetColorWithoutOpacity", m_widgetColorWithoutOpacity);
				        			xmlEditor.apply();
									Utilities.requestBackup(m_currentContext);
				        			// update actual widgets
							        updateWidgets();
				        		} catch (Exception e) {
								    Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" WidgetColorClickListener onOk", e.getMessage(), e);
				        		}
							}

							@Override
							public void onCancel(AmbilWarnaDialog dialog) {
								// Cancelling touches no field, preview or preference.
								Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" WidgetColorClickListener", "no color was chosen");
							}
						}
        		);
        		dialog.show();
            } catch (Exception e) {
			    Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" WidgetColorClickListener", e.getMessage(), e);
    		}
        }
    };

	View.OnClickListener RestoreDefaultsClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
        	try {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" RestoreDefaultsClickListener", "restoring defaults");
        		// The colour field is reset before setProgress. setProgress fires the seek-bar
        		// listener when the value changes, and that listener rebuilds the preview from
        		// this field, saves the opacity and updates the widgets on its own.
        		m_widgetColorWithoutOpacity = DEFAULT_WIDGET_COLOR_WITHOUT_OPACITY;
    			m_sbWidgetOpacity.setProgress(DEFAULT_WIDGET_OPACITY_PERCENTAGE);
    			// The preview is set again here because setProgress fires no callback when the bar
    			// already sits at 77.
    			int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, DEFAULT_WIDGET_OPACITY_PERCENTAGE);
    			m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);
    			m_chktvDarkTextControls.setChecked(false);
    			// All three defaults go into a single editor, so one apply() writes them together.
    			SharedPreferences.Editor xmlEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
    			xmlEditor.putInt("widgetColorWithoutOpacity", m_widgetColorWithoutOpacity);
    			xmlEditor.putInt("widgetOpacityPercentage", DEFAULT_WIDGET_OPACITY_PERCENTAGE);
    			xmlEditor.putBoolean("enableWidgetDarkTextControls", false);
    			xmlEditor.apply();
				Utilities.requestBackup(m_currentContext);
    			// update actual widgets
		        updateWidgets();
        	} catch (Exception e) {
			    Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" RestoreDefaultsClickListener", e.getMessage(), e);
    		}
	    }
	};

	/**
	 * Runs for user drags and for setProgress calls alike, since fromUser is ignored. Each step of
	 * the bar rewrites the preference, requests a backup and updates the widgets.
	 */
	SeekBar.OnSeekBarChangeListener WidgetOpacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void	onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
			Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" WidgetOpacityChangeListener onProgressChanged", "progress = "+progress);
			// The progress is used directly as the opacity percentage; for example, a bar at 50
			// previews the stored colour at 50 percent.
			int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, progress);
			m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);
			SharedPreferences.Editor xmlEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			xmlEditor.putInt("widgetOpacityPercentage", progress);
			xmlEditor.apply();
			Utilities.requestBackup(m_currentContext);
			// update actual widgets
	        updateWidgets();
		}
	};

  	/**
  	 * Does nothing while mService is null. A RemoteException from the remote call is printed and
  	 * dropped, and the saved preference still stands.
  	 */
  	private void updateWidgets() {
		if (mService == null)
			return;
		try {
			mService.updateWidgets();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both callbacks are left empty: this screen has no list, and updateWidgets checks mService
	 * itself instead of waiting for the ready signal.
	 */
	@Override
	public void updateList() {
	}

	@Override
	public void mediaServiceReady() {
	}

}
