/*
 * Runs a screen that controls audio effects held by the application object: up to five equalizer
 * band sliders, a preset spinner, an enable toggle, and two rotary knobs for bass boost and
 * virtualizer. Every change is written both to the effect objects and to the app's shared
 * preferences, followed by a backup request, and setupUI later rebuilds the screen from those
 * saved values. Views are bound in completeActivityCreation, but nothing is loaded into them until
 * the base class calls mediaServiceReady. That call runs completeInit1 and then completeInit2,
 * which calls setupUI; setupUI stores m_levelRange, which both slider and level conversions read.
 * Sliders work in whole steps counted up from the lowest level, while the equalizer works in
 * hundredths of those steps. A shared touch flag separates user drags, which switch the preset to
 * Custom, from sliders moved by code.
 */
package com.velbelor.musicplayerremix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclass of the browsing activity base; it overrides completeActivityCreation, mediaServiceReady
 * and updateList, which that base class calls.
 */
public class EqualizerRBFActivity extends RemixBrowsingFragmentActivity {
	private ToggleButton m_tbtnEnableEqualizer;
	/**
	 * Slot i in this array and in the three arrays below belongs to equalizer band i; the layout
	 * provides exactly five slots.
	 */
	private VerticalSeekBar[] m_sbEqualizers;
	private TextView[] m_tvLevels;
	private TextView[] m_tvFrequencies;
	/**
	 * Each container holds one band's slider and labels; setupUI hides the containers for bands
	 * the equalizer lacks.
	 */
	private RelativeLayout[] m_rlEqualizers;
	private Spinner m_spnPresets;
	private RotaryKnobView m_rkvBassBoost;
	private RotaryKnobView m_rkvVirtualizer;
	private TextView m_tvMaxLevel;
	private TextView m_tvCenterLevel;
	private TextView m_tvMinLevel;
    
	/**
	 * The equalizer may report more bands than this; every loop clamps to it, so bands from index
	 * 5 upward are neither shown nor set.
	 */
	private final short MAX_NUM_BANDS = 5;
	private final int KNOB_ANGLE_OFFSET = 140; // or get this programmatically?
	/**
	 * Knob strengths run from 0 to this value and map linearly onto the knob's 280-degree sweep
	 * (twice KNOB_ANGLE_OFFSET).
	 */
	private final int MAX_BASS_BOOST_STRENGTH = 1000;
	private final int MAX_VIRTUALIZER_STRENGTH = 1000;
	
	/**
	 * Holds the equalizer's [min, max] band levels in hundredths of a displayed step; it is filled
	 * by setupUI and stays null before that, so the converters return 0.
	 */
	private short[] m_levelRange;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch of any band slider; all five
	 * listeners share this one flag.
	 */
	private boolean m_levelSliderTouched = false;
	/**
	 * Lets easterEggCheck call setupUI only once, when the pattern is left, so the normal labels
	 * come back.
	 */
	private boolean m_bEggActivated = false; // enable hidden feature

	/**
	 * Exceptions thrown during creation are logged and swallowed, so the activity can stay open
	 * with view fields left null.
	 */
	protected void onCreate (Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			int layoutContent = R.layout.equalizer_overlay;
			int themeNormal = R.style.EqualizerBrowsingFragmentTheme;
			int themeReadingSysWall = R.style.TransparentEqualizerBrowsingFragmentTheme;
			completeActivityCreation(savedInstanceState, layoutContent, themeNormal, themeReadingSysWall);
		}
		catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " " + "onCreate", e.getMessage(), e);
		}
	}

	/**
	 * The super call receives contentLayoutId first; every id looked up below must exist in that
	 * hierarchy or the listener calls throw and abort creation.
	 */
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

		// Setup equalizer UI
		m_tbtnEnableEqualizer = (ToggleButton) findViewById(R.id.tbtnEnableEqualizer);
		// The listener fields are anonymous-class initializers, assigned when the activity is
		// constructed, so they are non-null by the time onCreate reaches this point.
		m_tbtnEnableEqualizer.setOnCheckedChangeListener(EnableEqualizerClickListener);

		// Each slider's listener calls updateLevel with its own fixed band index, so slot order
		// here must match the listener numbering.
		m_sbEqualizers = new VerticalSeekBar[MAX_NUM_BANDS];
		m_sbEqualizers[0] = (VerticalSeekBar) findViewById(R.id.sbEqualizer0);
        m_sbEqualizers[0].setOnSeekBarChangeListener(Equalizer0ChangeListener);
		m_sbEqualizers[1] = (VerticalSeekBar) findViewById(R.id.sbEqualizer1);
        m_sbEqualizers[1].setOnSeekBarChangeListener(Equalizer1ChangeListener);
		m_sbEqualizers[2] = (VerticalSeekBar) findViewById(R.id.sbEqualizer2);
        m_sbEqualizers[2].setOnSeekBarChangeListener(Equalizer2ChangeListener);
		m_sbEqualizers[3] = (VerticalSeekBar) findViewById(R.id.sbEqualizer3);
        m_sbEqualizers[3].setOnSeekBarChangeListener(Equalizer3ChangeListener);
		m_sbEqualizers[4] = (VerticalSeekBar) findViewById(R.id.sbEqualizer4);
        m_sbEqualizers[4].setOnSeekBarChangeListener(Equalizer4ChangeListener);

		m_rkvBassBoost = (RotaryKnobView) findViewById(R.id.rkvBassBoost);
		m_rkvBassBoost.setOnKnobChanged(BassBoostKnobChangedListener);

		m_rkvVirtualizer = (RotaryKnobView) findViewById(R.id.rkvVirtualizer);
		m_rkvVirtualizer.setOnKnobChanged(VirtualizerKnobChangedListener);

		m_tvMaxLevel = (TextView) findViewById(R.id.tvMaxLevel);
		m_tvCenterLevel = (TextView) findViewById(R.id.tvCenterLevel);
		m_tvMinLevel = (TextView) findViewById(R.id.tvMinLevel);

		m_tvLevels = new TextView[MAX_NUM_BANDS];
		m_tvLevels[0] = (TextView) findViewById(R.id.tvEqualizer0Level);
		m_tvLevels[1] = (TextView) findViewById(R.id.tvEqualizer1Level);
		m_tvLevels[2] = (TextView) findViewById(R.id.tvEqualizer2Level);
		m_tvLevels[3] = (TextView) findViewById(R.id.tvEqualizer3Level);
		m_tvLevels[4] = (TextView) findViewById(R.id.tvEqualizer4Level);

		m_tvFrequencies = new TextView[MAX_NUM_BANDS];
		m_tvFrequencies[0] = (TextView) findViewById(R.id.tvEqualizer0Frequency);
		m_tvFrequencies[1] = (TextView) findViewById(R.id.tvEqualizer1Frequency);
		m_tvFrequencies[2] = (TextView) findViewById(R.id.tvEqualizer2Frequency);
		m_tvFrequencies[3] = (TextView) findViewById(R.id.tvEqualizer3Frequency);
		m_tvFrequencies[4] = (TextView) findViewById(R.id.tvEqualizer4Frequency);

		m_rlEqualizers = new RelativeLayout[MAX_NUM_BANDS];
		m_rlEqualizers[0] = (RelativeLayout) findViewById(R.id.rlEqualizer0);
		m_rlEqualizers[1] = (RelativeLayout) findViewById(R.id.rlEqualizer1);
		m_rlEqualizers[2] = (RelativeLayout) findViewById(R.id.rlEqualizer2);
		m_rlEqualizers[3] = (RelativeLayout) findViewById(R.id.rlEqualizer3);
		m_rlEqualizers[4] = (RelativeLayout) findViewById(R.id.rlEqualizer4);

		// The spinner has no adapter yet; completeInit2 fills it with presets once the equalizer
		// exists.
		m_spnPresets = (Spinner) findViewById(R.id.spnPresets);
		m_spnPresets.setOnItemSelectedListener(PresetsItemSelectedListener);
	}

   /**
    * Nothing is added to the bundle; setupUI restores all state from shared preferences instead.
    */
   @Override
   protected void onSaveInstanceState(Bundle savedInstanceState) {
       super.onSaveInstanceState(savedInstanceState);
   }
	
	/**
	 * Copies the equalizer's current band levels into the sliders, labels and saved eqLevel keys,
	 * typically after selectPreset has rebuilt the equalizer; any exception is silently dropped.
	 */
	private void updateBandLevels() {
		try {
			// The '+' is wanted only for positive values; a pattern with no negative part would
			// put the minus sign in front of that '+', so zero and negatives are shown with
			// String.valueOf below.
			DecimalFormat fmt = new DecimalFormat("+#");
			short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
			if (numBands > MAX_NUM_BANDS) {
				numBands = MAX_NUM_BANDS;
			}

			for (short i = 0; i < numBands && i < MAX_NUM_BANDS; i++) {
				int level = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getBandLevel(i);
				// Integer division truncates toward zero; for example, -750 becomes -7, and -700
				// is what gets saved below.
				level /= 100;
				int progress = convertLevelToProgress(level);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "updateBandLevels", "level[" + i + "] = " + level);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "updateBandLevels", "progress[" + i + "] = " + progress);       		
				// The touch flag is false during this call, so the slider listener's check never
				// switches the preset back to Custom.
				m_sbEqualizers[i].setProgressAndThumb(progress);
				if (level > 0) {
					m_tvLevels[i].setText(String.valueOf(fmt.format(level)));
				}
				else {
					m_tvLevels[i].setText(String.valueOf(level));
				}										
				
		   		SharedPreferences.Editor prefsPrivateEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
		   		// The level is stored back in the equalizer's units, the same form setupUI divides
		   		// by 100 when reloading.
		   		prefsPrivateEditor.putInt("eqLevel" + i, level * 100);
		   		prefsPrivateEditor.apply();
		   		Utilities.requestBackup(m_currentContext);
			}			   			
		}
		catch (Exception e) {}
	}
	
    /**
     * Saves a preset index and, for a real preset (0 or above), rebuilds the equalizer on the
     * service's audio session and reloads the sliders; -1 means Custom.
     */
    private void selectPreset(int preset) {
    	try {
			Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "selectPreset", "preset = " + preset);
						
			if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null) {
				Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "selectPreset", "equalizer object is null");
			}
			else {
				// The preset is saved before the equalizer is recreated; the calls below receive
				// no preset argument, so this saved value is the only place the choice is recorded
				// here.
				SharedPreferences.Editor prefsPrivateEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				prefsPrivateEditor.putInt("eqPreset", preset);
				prefsPrivateEditor.apply();
				Utilities.requestBackup(m_currentContext);				
			
				// The getAudioSessionId call can throw RemoteException, which lands in the catch
				// below and is logged along with the preset.
				if (preset >= 0) {
					short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
					if (numBands > MAX_NUM_BANDS) {
						numBands = MAX_NUM_BANDS;
					}
					// The loop bound is the clamped band count; the body runs that many times and
					// does not use i.
					for (short i = 0; i < numBands; i++) {
			            ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.release();
			            
			        	((MusicPlayerRemix) getApplication()).createEqualizer(0, mService.getAudioSessionId());   	
				   		((MusicPlayerRemix) getApplication()).setEqualizerLevels();	
		
						updateBandLevels();
					}
				}
				else {
					// For -1 this selects spinner position 0, Custom, which is how a slider drag
					// marks the preset as custom.
					m_spnPresets.setSelection(preset + 1);
				}
			}
    	}
		catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " " + "selectPreset" + " - preset = " + preset, e.getMessage(), e);
		}    	
    }
        
	/**
	 * Spinner positions are shifted down by one to get a preset index; for example, position 3
	 * becomes preset 2, and position 0 becomes -1.
	 */
	AdapterView.OnItemSelectedListener PresetsItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "PresetsItemSelectedListener onItemSelected", "pos = " + pos);
				
				// spinner position 0 is "Custom"
				selectPreset(pos - 1);
			}
			catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " " + "PresetsItemSelectedListener onItemSelected" + " - pos = " + pos, e.getMessage(), e);
			}
		}
		
		public void onNothingSelected(AdapterView<?> parent) {			
		}
	};
	
	/**
	 * Saves the toggle state and enables or disables the equalizer; turning it on also pushes
	 * every slider's level into it.
	 */
	CompoundButton.OnCheckedChangeListener EnableEqualizerClickListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "EnableEqualizerClickListener", "isChecked = " + isChecked);
				
				if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null) {
					Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "EnableEqualizerClickListener", "equalizer object is null");
				}
				else {
			   		SharedPreferences.Editor prefsPrivateEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			   		prefsPrivateEditor.putBoolean("enableEqualizer", isChecked);
			   		prefsPrivateEditor.apply();

			   		Utilities.requestBackup(m_currentContext);
			   				
			    	// The status code is only logged; the band levels below are pushed whatever it
			    	// returns.
			    	int enabledStatus = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.setEnabled(isChecked);
			    	
			    	// updateLevel skips setBandLevel while the equalizer is disabled, so slider
			    	// moves made then are applied here when it is switched back on.
			    	if (isChecked == true) {
						short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();

				   		for (short band = 0; band < numBands && band < MAX_NUM_BANDS; band++) {
				   			// With a range of [-1500, 1500], a slider at progress 20 gives 20 +
				   			// (-15) = 5, sent as 500.
				   			int bandLevel = convertProgressToLevel(m_sbEqualizers[band].getProgress());
				    		bandLevel *= 100;
				    		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "EnableEqualizerClickListener", "bandLevel[" + band + "] = " + bandLevel);
				    		((MusicPlayerRemix) getApplication()).m_mediaEqualizer.setBandLevel(band, (short) bandLevel);	    
				   		}
			    	}

					Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "EnableEqualizerClickListener", "enabledStatus = " + enabledStatus);
				}
			}
			catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in " + m_currentContext.getClass().getSimpleName() + " " + "EnableMiniplayerClickListener", e.getMessage(), e);
			}
		}	    
	};

	/**
	 * Maps slider progress to a displayed level by adding the minimum step; returns 0 if
	 * m_levelRange is still null, since the NullPointerException is caught.
	 */
	private int convertProgressToLevel(int progress) {
		int level = 0;
		
		try {
			// With min -1500, progress 0 gives -15 and progress 30 gives +15.
			level = progress + (m_levelRange[0] / 100);
		}
		catch (Exception e) {}

		return level;
	}
	
	/**
	 * Inverse of convertProgressToLevel: subtracts the minimum step, so with min -1500 a level of
	 * 0 gives progress 15; before setupUI it returns 0.
	 */
	private int convertLevelToProgress(int level) {
		int progress = 0;
		
		try {
			progress = level - (m_levelRange[0] / 100);
		}
		catch (Exception e) {}		
	
		return progress;
	}
	
	/**
	 * Turns the knob angle into a bass boost strength, applies it, enables the effect only above
	 * zero, and saves it; there is no try block here, so an exception from the effect passes up to
	 * the knob view.
	 */
	RotaryKnobView.RotaryKnobListener BassBoostKnobChangedListener = new RotaryKnobView.RotaryKnobListener() {
		@Override
		public void onKnobChanged(float delta, float angle) {
			if (((MusicPlayerRemix) getApplication()).m_mediaBassBoost == null) {
				Log.e("ERROR IN com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "BassBoostKnobChangedListener onKnobChanged", "bass boost object is null");
			}
			else {
				float adjustedAngle = angle;
				// The sweep starts at 220 degrees (strength 0) and runs through the top to 140
				// degrees (full strength).
				float zeroAngle = 360 - KNOB_ANGLE_OFFSET;
		
				// angles past the top wrap around; shift them so the knob's sweep is continuous
				if (adjustedAngle <= KNOB_ANGLE_OFFSET) {
					adjustedAngle += 360;
				}
			
				// Examples: 220 gives 0; 0 degrees becomes 360 and gives 140/280*1000 = 500; 140
				// becomes 500 and gives 1000. An angle in the gap, such as 180, gives
				// (180-220)/280*1000 = -142.
				int bassBoostStrength = (int) ((adjustedAngle - zeroAngle)/(KNOB_ANGLE_OFFSET + KNOB_ANGLE_OFFSET) * MAX_BASS_BOOST_STRENGTH);	
			
				((MusicPlayerRemix) getApplication()).m_mediaBassBoost.setStrength((short) bassBoostStrength);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "BassBoostKnobChangedListener onKnobChanged", "new bassBoostStrength = " + bassBoostStrength);
			
				// A strength of zero or less switches the effect off rather than leaving it
				// enabled at zero.
				if (bassBoostStrength > 0) {
					((MusicPlayerRemix) getApplication()).m_mediaBassBoost.setEnabled(true);
				}
				else {
					((MusicPlayerRemix) getApplication()).m_mediaBassBoost.setEnabled(false);
				}		
			
		   		SharedPreferences.Editor prefsPrivateEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
		   		prefsPrivateEditor.putInt("bassBoostStrength", bassBoostStrength);
		   		prefsPrivateEditor.apply();

		   		Utilities.requestBackup(m_currentContext);
			}
		}
	};

	/**
	 * Same angle-to-strength mapping, enabling and saving as the bass boost listener, applied to
	 * the virtualizer and its own preference key.
	 */
	RotaryKnobView.RotaryKnobListener VirtualizerKnobChangedListener = new RotaryKnobView.RotaryKnobListener() {
		@Override
		public void onKnobChanged(float delta, float angle) {
			if (((MusicPlayerRemix) getApplication()).m_mediaVirtualizer == null) {
				Log.e("ERROR IN com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "VirtualizerKnobChangedListener onKnobChanged", "virtualizer object is null");
			}
			else {
				float adjustedAngle = angle;
				float zeroAngle = 360 - KNOB_ANGLE_OFFSET;
			
				// Angles at or below 140 degrees are carried past 360 so that the sweep through
				// the top stays continuous.
				if (adjustedAngle <= KNOB_ANGLE_OFFSET) {
					adjustedAngle += 360;
				}
			
				// For example, an angle of 50 becomes 410, giving (410-220)/280*1000 = 678 after
				// truncation.
				int virtualizerStrength = (int) ((adjustedAngle - zeroAngle)/(KNOB_ANGLE_OFFSET + KNOB_ANGLE_OFFSET) * MAX_VIRTUALIZER_STRENGTH);	
			
				((MusicPlayerRemix) getApplication()).m_mediaVirtualizer.setStrength((short) virtualizerStrength);
				Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "VirtualizerKnobChangedListener onKnobChanged", "new virtualizerStrength = " + virtualizerStrength);
			
				if (virtualizerStrength > 0) {
					((MusicPlayerRemix) getApplication()).m_mediaVirtualizer.setEnabled(true);
				}
				else {
					((MusicPlayerRemix) getApplication()).m_mediaVirtualizer.setEnabled(false);
				}		
			
		   		SharedPreferences.Editor prefsPrivateEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
		   		prefsPrivateEditor.putInt("virtualizerStrength", virtualizerStrength);
		   		prefsPrivateEditor.apply();

		   		Utilities.requestBackup(m_currentContext);
			}
		}
	};
		
    /**
     * Band 0 slider: every progress change, whether from the user or from code, goes through
     * updateLevel.
     */
    SeekBar.OnSeekBarChangeListener Equalizer0ChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateLevel((short) 0, progress);
    		// Only a change made during a user drag switches the preset to Custom; progress set by
    		// setupUI or updateBandLevels leaves the chosen preset alone.
    		if (m_levelSliderTouched == true) {
    			selectPreset(-1);
    		}				
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
			// Marks the start of a user drag; the flag stays set until onStopTrackingTouch.
			m_levelSliderTouched = true;		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = false;		
		}
	};

    /**
     * Same behaviour as the band 0 listener, for band 1.
     */
    SeekBar.OnSeekBarChangeListener Equalizer1ChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateLevel((short) 1, progress);
    		if (m_levelSliderTouched == true) {
    			selectPreset(-1);
    		}				
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = true;		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = false;		
		}
	};

    /**
     * Same behaviour as the band 0 listener, for band 2.
     */
    SeekBar.OnSeekBarChangeListener Equalizer2ChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateLevel((short) 2, progress);
    		if (m_levelSliderTouched == true) {
    			selectPreset(-1);
    		}				
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = true;		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = false;		
		}
	};

    /**
     * Same behaviour as the band 0 listener, for band 3.
     */
    SeekBar.OnSeekBarChangeListener Equalizer3ChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateLevel((short) 3, progress);
    		if (m_levelSliderTouched == true) {
    			selectPreset(-1);
    		}				
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = true;		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = false;		
		}
	};

    /**
     * Same behaviour as the band 0 listener, for band 4.
     */
    SeekBar.OnSeekBarChangeListener Equalizer4ChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateLevel((short) 4, progress);
    		if (m_levelSliderTouched == true) {
    			selectPreset(-1);
    		}				
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = true;		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {		
			m_levelSliderTouched = false;		
		}
	};
    
	/**
	 * Checks whether all five sliders sit at one fixed pattern of offsets above the minimum; if
	 * so, it swaps the knob images and level labels, and leaving the pattern restores them through
	 * setupUI.
	 */
	private void easterEggCheck() {
    	try {
    		short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
    		// The minimum is parsed back from its label, which setupUI writes; if the label does
    		// not hold an integer, parseInt throws and the catch path restores the normal look.
    		int minLevel = Integer.parseInt(m_tvMinLevel.getText().toString());
    		
    		if (numBands > MAX_NUM_BANDS) {
				numBands = MAX_NUM_BANDS;
			}	   			
    		
    		boolean eggCheck0 = false;
    		boolean eggCheck1 = false;
    		boolean eggCheck2 = false;
    		boolean eggCheck3 = false;
    		boolean eggCheck4 = false;

    		// Each band must sit at its own fixed offset above minLevel; with fewer than five
    		// bands, some checks stay false and the pattern can never match.
    		for (short i = 0; i < numBands && i < MAX_NUM_BANDS; i++) {
    			int level = convertProgressToLevel(m_sbEqualizers[i].getProgress());
    			
    			if (i == 0 && level == minLevel + 17) {
    				eggCheck0 = true;
    			}
    			if (i == 1 && level == minLevel + 4) {
    				eggCheck1 = true;
    			}
    			if (i == 2 && level == minLevel + 12) {
    				eggCheck2 = true;
    			}
    			if (i == 3 && level == minLevel + 8) {
    				eggCheck3 = true;
    			}
    			if (i == 4 && level == minLevel + 23) {
    				eggCheck4 = true;
    			} 
   			}
    		
    		// All five checks must hold at once; any single band off the pattern falls to the else
    		// branch.
    		if (eggCheck0 == true && eggCheck1 == true && eggCheck2 == true && eggCheck3 == true && eggCheck4 == true) {
				m_rkvBassBoost.setImageResource(R.drawable.knob_big_dark_red);
				m_rkvVirtualizer.setImageResource(R.drawable.knob_big_dark_red);				
    			// These letters overwrite the numeric level labels until setupUI rewrites them
    			// from the preferences.
    			m_tvLevels[0].setText("R");
    			m_tvLevels[1].setText("E");
    			m_tvLevels[2].setText("M");
    			m_tvLevels[3].setText("I");
    			m_tvLevels[4].setText("X");
    			m_bEggActivated = true;
			}
			else {
				m_rkvBassBoost.setImageResource(R.drawable.knob_big);
				m_rkvVirtualizer.setImageResource(R.drawable.knob_big);
				
				// setupUI runs only on the transition out of the pattern, not on every check while
				// it is already inactive.
				if (m_bEggActivated) {
	    			m_bEggActivated = false;
	    			setupUI();
				}
			}
    	}
		catch (Exception e) {
			Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "easterEggCheck", e.getMessage(), e);
			
			// The error path resets the same way as the no-match branch, so a failure never leaves
			// the alternate images in place.
			m_rkvBassBoost.setImageResource(R.drawable.knob_big);
			m_rkvVirtualizer.setImageResource(R.drawable.knob_big);
			
			if (m_bEggActivated) {
    			m_bEggActivated = false;
    			setupUI();				
			}
		}
	}
	
	/**
	 * Handles one slider change: it pushes the levels into the equalizer when enabled, updates the
	 * band's label, saves the level and re-runs easterEggCheck.
	 */
	private void updateLevel(short band, int progress) {
		try {
	   		if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null) {
	   			Log.e("ERROR IN com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "updateLevel", "equalizer object is null");	   			
	   		}
	   		else {
		    	DecimalFormat fmt = new DecimalFormat("+#");
		    	int level = convertProgressToLevel(progress);
		    		
			   	// All bands are re-sent, not only the one that moved, each taken from its slider's
			   	// current progress; while disabled, nothing is sent, and the enable toggle sends
			   	// them later.
			   	if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getEnabled() == true) {
					short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
			
			   		for (short i = 0; i < numBands && i < MAX_NUM_BANDS; i++) {
			   			int bandLevel = convertProgressToLevel(m_sbEqualizers[i].getProgress());
			    		bandLevel *= 100;
			    		Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "updateLevel", "bandLevel[" + i + "] = " + bandLevel);
			    		((MusicPlayerRemix) getApplication()).m_mediaEqualizer.setBandLevel(i, (short) bandLevel);	    
			   		}
			   	}
			   	else {
					Log.i("com.velbelor.musicplayerremix:MusicPlayerRemix createEqualizer", "equalizer disabled - not setting band levels");
			   	}
			   	
				// Positive levels get a leading '+', so progress 20 with min -15 shows "+5", while
				// 0 shows "0".
				if (level > 0) {
					m_tvLevels[band].setText(String.valueOf(fmt.format(level)));
				}
				else {
					m_tvLevels[band].setText(String.valueOf(level));
				}
				
		   		SharedPreferences.Editor prefsPrivateEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
		   		// The saved value is read from the slider itself rather than from the progress
		   		// argument, and is stored multiplied by 100 in the equalizer's units.
		   		prefsPrivateEditor.putInt("eqLevel" + band, convertProgressToLevel(m_sbEqualizers[band].getProgress()) * 100);
		   		prefsPrivateEditor.apply();

		   		Utilities.requestBackup(m_currentContext);	
		   		
		   		// Runs after every level change, so reaching or leaving the slider pattern takes
		   		// effect immediately.
		   		easterEggCheck();
	   		}
		}
		catch (Exception e) {
			Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "updateLevel" + " - band = " + band + ", progress = " + progress, e.getMessage(), e);
		}
	}
	
	/**
	 * Required by the base class; this screen has no list to refresh.
	 */
	@Override
	public void updateList() {
	}
	
	/**
	 * Rebuilds the whole screen from the saved preferences and the equalizer's band range. It must
	 * run before any level conversion gives real values, because it is the only place m_levelRange
	 * is set.
	 */
	private void setupUI() {
    	try {  
	    	boolean enableEqualizer = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableEqualizer", false);
	    	// If the state changes, the toggle's listener runs here, before the sliders below are
	    	// loaded, so any levels it pushes come from the sliders' current positions.
	    	m_tbtnEnableEqualizer.setChecked(enableEqualizer);
	
			m_levelRange = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getBandLevelRange();
			DecimalFormat fmt = new DecimalFormat("+#");
			// Slider maximum is the range in steps; for example, [-1500, 1500] gives 3000, so
			// sliders run from 0 to 30.
			int levelRange = m_levelRange[1] - m_levelRange[0];
			// With [-1500, 1500] the labels read "+15" at the top, "-15" at the bottom, and
			// (−1500+1500)/200 = 0 in the centre.
			m_tvMaxLevel.setText(String.valueOf(fmt.format((short) (m_levelRange[1] / 100))));
			m_tvMinLevel.setText(String.valueOf((short) (m_levelRange[0] / 100)));
			m_tvCenterLevel.setText(String.valueOf((short) (m_levelRange[0] + m_levelRange[1]) / 200));
			
			short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
			if (numBands > MAX_NUM_BANDS) {
				numBands = MAX_NUM_BANDS;
			}
	    	// Walks all five slots, not just the equalizer's bands, so unused slots are hidden.
	    	for (short i = 0; i < MAX_NUM_BANDS; i++) {
				if (i < numBands) {
					int freq = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getCenterFreq(i);
					freq /= 1000;
					// The centre frequency is divided by 1000 before being labelled in Hz; from
					// 1000 upward it is shown in whole kHz, truncated, so 3600 shows as "3 kHz".
					if (freq < 1000) {
						m_tvFrequencies[i].setText(String.valueOf(freq) + " Hz");
					}
					else {
						m_tvFrequencies[i].setText(String.valueOf(freq / 1000) + " kHz");
					}
					// The saved level is read before setMax: the new maximum reports the slider's
					// first progress (0) to its listener, which stores it as the lowest level.
					int level = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("eqLevel" + i, 0);
					m_sbEqualizers[i].setMax(levelRange / 100);
					// The saved value is in the equalizer's units; dividing by 100 gives the step
					// shown on the label, and a missing key gives 0.
					level /= 100;
					int progress = convertLevelToProgress(level);
					m_sbEqualizers[i].setProgressAndThumb(progress);
					if (level > 0) {
						m_tvLevels[i].setText(String.valueOf(fmt.format(level)));
					}
					else {
						m_tvLevels[i].setText(String.valueOf(level));
					}														
				}
				else {
					// INVISIBLE keeps the unused slot's space, so the remaining bands stay in
					// their positions.
					m_rlEqualizers[i].setVisibility(View.INVISIBLE);
				}
	    	}
	    	
	    	int bassBoostStrength = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("bassBoostStrength", 0);
	    	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "mediaServiceReady", "bassBoostStrength = " + bassBoostStrength);
	    	float zeroAngle = 360 - KNOB_ANGLE_OFFSET;
	    	// Inverse of the knob listener's mapping: 0 gives 220 degrees, 500 gives 360 (wrapped
	    	// to 0), and 1000 gives 500 (wrapped to 140).
	    	float newAngle = (bassBoostStrength / (float) MAX_BASS_BOOST_STRENGTH * (KNOB_ANGLE_OFFSET + KNOB_ANGLE_OFFSET)) + zeroAngle;
	    		    	
	    	// Only one wrap is needed, since the largest result, 500 degrees, is below 720.
	    	if (newAngle >= 360)
	    	{
	    		newAngle = newAngle - 360;
	    	}
	    	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "setupUI", "bass boost newAdjustedAngle = " + newAngle);
	        m_rkvBassBoost.setAngle(newAngle);

	    	// Same strength-to-angle mapping as bass boost, using the virtualizer's saved
	    	// strength.
	    	int virtualizerStrength = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("virtualizerStrength", 0);
	    	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "setupUI", "virtualizerStrength = " + virtualizerStrength);
	    	newAngle = (virtualizerStrength / (float) MAX_VIRTUALIZER_STRENGTH * (KNOB_ANGLE_OFFSET + KNOB_ANGLE_OFFSET)) + zeroAngle;

	    	if (newAngle >= 360)
	    	{
	    		newAngle = newAngle - 360;
	    	}
	    	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "setupUI", "virtualizer newAdjustedAngle = " + newAngle);
	        m_rkvVirtualizer.setAngle(newAngle);
    	}
		catch (Exception e) {
			Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "setupUI", e.getMessage(), e);
		}
	}

    /**
     * Entry point for loading the screen once the media service is bound; it does nothing while
     * mService is null.
     */
    @Override
	public void mediaServiceReady() {	
    	try {
    		if (mService != null) {
    	    	// The flag lives in the separate special preferences; when set, the user must
    	    	// agree before the effects are created and the screen can load.
    	    	boolean musicEffectsDisabled = ((MusicPlayerRemix) getApplication()).m_SpecialPrefs.getBoolean("musicEffectsDisabled", false);
    			if (musicEffectsDisabled) {
    				Log.e("ERROR IN com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " +  "mediaServiceReady", "musicEffectsDisabled is TRUE");
    				
    				// The dialog is built inside runOnUiThread, and the dialog cannot be
    				// cancelled, so one of its two buttons must be pressed.
    				runOnUiThread(new Runnable() {  		    				
    					@Override  
    					public void run() {    						
    						new AlertDialog.Builder(m_currentContext).setTitle(2131165513)
    						.setMessage(R.string.dialog_message_enable_music_effects)
    						.setNegativeButton(R.string.button_text_no, new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog,	int whichButton) {
    	    			    		// Declining closes the screen, since the effects needed by the
    	    			    		// sliders and knobs do not exist.
    	    			    		EqualizerRBFActivity.this.finish();
    							}
    						})
    						.setPositiveButton(R.string.button_text_yes, new DialogInterface.OnClickListener() {		
    							@Override
    							public void onClick(DialogInterface dialog, int whichButton) {
    					    		// The flag is cleared before the three effects are created, so
    					    		// the next visit skips this dialog.
    					    		SharedPreferences.Editor prefsSpecialEditor = ((MusicPlayerRemix) getApplication()).m_SpecialPrefs.edit();
    					    		prefsSpecialEditor.putBoolean("musicEffectsDisabled", false);
    					    		prefsSpecialEditor.apply();
    		    			   		try {
    					    			((MusicPlayerRemix) getApplication()).createEqualizer(0, mService.getAudioSessionId());
    					    			((MusicPlayerRemix) getApplication()).createBassBoost(0, mService.getAudioSessionId());
    					    			((MusicPlayerRemix) getApplication()).createVirtualizer(0, mService.getAudioSessionId());
    								} catch (RemoteException e) {
    									e.printStackTrace();
    								}						
    		    			   	
    		    			   	completeInit1();
    							}
    						})
    						.setCancelable(false)		        						
				    		.show();
    					}    				
    				});    
    			}
    			else {
    	    		// With effects allowed, loading continues directly on the calling thread.
    	    		completeInit1();
    			}
    		}
    	}
	    catch (Exception e) {
	    	Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " +  "mediaServiceReady", e.getMessage(), e);
	    }
	}
	
    /**
     * Stops at a non-cancelable error dialog when the application has no equalizer; otherwise it
     * continues to completeInit2.
     */
    private void completeInit1() {
    	try {
    		if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null) {
    			Log.e("ERROR IN com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " +  "mediaServiceReady", "equalizer object is null");
    			
    			// The dialog's only button finishes the activity; the screen is never loaded
    			// without an equalizer.
    			new AlertDialog.Builder(m_currentContext).setTitle(2131165513)
    			.setMessage(R.string.dialog_message_cannot_play_equalizer_null)
    			.setPositiveButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {								
    				@Override
    				public void onClick(DialogInterface dialog, int whichButton) {
    					EqualizerRBFActivity.this.finish();
    				}
    			})
    			.setCancelable(false)		        						
	    		.show();
    	    }
    		else {
    			completeInit2();
    		}
	    }
	    catch (Exception e) {
	    	Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "completeInit1", e.getMessage(), e);
	    }
	}
    
    /**
     * Loads the sliders and knobs, fills the preset spinner, restores the saved preset and runs
     * the pattern check.
     */
    private void completeInit2() {
    	try {
	    	// setupUI runs first, so m_levelRange is set before a spinner selection can lead to
	    	// selectPreset and updateBandLevels.
	    	setupUI();
			List<String> list = new ArrayList<String>();
			short numPresets = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfPresets();
			// "Custom" occupies position 0, which is why spinner positions and preset indexes
			// differ by one.
			list.add("Custom");
			
			for (short j = 0; j < numPresets; j++) {
				list.add(((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getPresetName(j));
			}
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
			m_spnPresets.setAdapter(dataAdapter);
	    	int preset = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("eqPreset", -1);
	    	Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " + "mediaServiceReady", "preset = " + preset + ", numPresets = " + numPresets);
			// The saved preset is shifted up by one: the default -1 selects Custom, and a saved 2
			// selects position 3. The spinner's listener then maps that position back through
			// selectPreset.
			m_spnPresets.setSelection(preset + 1);
			
			// Run once after loading, so a saved slider pattern shows its alternate look as soon
			// as the screen opens.
			easterEggCheck();
    	}
	    catch (Exception e) {
	    	Log.e("ERROR in com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " " +  "completeInit2", e.getMessage(), e);
	    }
   	}
}
