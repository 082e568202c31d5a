/*
 * Lets the user set a sleep timer in minutes, start or cancel it, and watch a countdown of the
 * time left that updates once a second. The setting is saved to the application's m_prefs on each
 * numeric edit. A running timer is marked by the PendingIntent the application holds and by a
 * start time in milliseconds kept in m_SpecialPrefs. The check box calls toggleSleepTimer, which
 * schedules or cancels an alarm that broadcasts to SleepTimerReceiver and swaps the editor for the
 * countdown label. completeActivityCreation must run first, because it finds the views and builds
 * the handler and runnable the other methods use; onPause stops the countdown and onResume
 * restores it from the saved state.
 */
package com.velbelor.musicplayerremix;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.apache.commons.lang3.math.NumberUtils;

public class TimersPrefsRBFActivity extends RemixBrowsingFragmentActivity {

	// INSTANCE VARIABLES
	
	// table UI elements
    private LinearLayout m_llSleepTimerSettingContainer;
    /**
     * Shown while a timer runs and holds the countdown label; toggleSleepTimer makes this visible
     * and the setting container gone, or the reverse.
     */
    private RelativeLayout m_rlSleepTimerValueContainer;
	private EditText m_etSleepTimerSetting;
	private TextView m_tvSleepTimerValue;
	private RelativeLayout m_rlSleepTimerDecrease;
	private RelativeLayout m_rlSleepTimerIncrease;
    private CheckedTextView m_chktvSleepTimer;
	
    // sleep timer functionality 
    private PendingIntent m_sleepTimerIntent = null;
    /**
     * Wall-clock time in milliseconds at which the running timer started, or 0 when none; it is
     * loaded from m_SpecialPrefs in completeActivityCreation so the countdown continues after the
     * activity is recreated.
     */
    private long m_sleepTimerStartTime = 0;
    /**
     * Runs m_countdownTimerRunnable on the main thread; the runnable reposts itself each second
     * until time runs out, and onPause or a cancel removes it.
     */
    private Handler m_countdownTimerHandler = null;
    private Runnable m_countdownTimerRunnable = null;
	
    /**
     * Listeners
     */
	// listen for changes to sleep timer setting
	TextWatcher SleepTimerTextChangeListener = new TextWatcher() {
		@Override
        public void afterTextChanged(Editable s) {
			try {
				// Only numeric text is saved, so an empty or half-typed field keeps the last
				// stored value. Text such as "1.5" passes isNumber but makes Integer.valueOf
				// throw, so it is logged and not saved. Text set by the step buttons also arrives
				// here and is saved.
				if (NumberUtils.isNumber(s.toString())) {
					SharedPreferences.Editor prefs_editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					prefs_editor.putInt("sleepTimerSetting", Integer.valueOf(s.toString()));
					prefs_editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerTextChangeListener afterTextChanged",
						e.getMessage(), e);
			}
		}

		@Override
        public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			// do nothing
		}

		@Override
        public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// do nothing
		}
	};
	
	// listen for clicks on the sleep timer checktextview button
	View.OnClickListener SleepTimerClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
			try {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" SleepTimerClickListener", "toggling sleep timer");
				// The new state is the reverse of the current check mark, so each click flips it.
				boolean sleepTimerEnabled = m_chktvSleepTimer.isChecked() ? false : true;
				if (sleepTimerEnabled && NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())) {
					// A number the timer cannot schedule, such as a decimal, throws here and
					// leaves the timer off.
					Integer.valueOf(m_etSleepTimerSetting.getText().toString());
				}
				m_chktvSleepTimer.setChecked(sleepTimerEnabled);
				// newTimer is true here, so enabling schedules a fresh alarm from now rather than
				// resuming a saved one.
				toggleSleepTimer(sleepTimerEnabled, m_etSleepTimerSetting.getText().toString(), true);
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerClickListener",
						e.getMessage(), e);
			}
		}
	};
	
	// listen for clicks on the sleep timer decrease button
	View.OnClickListener SleepTimerDecreaseClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View view) {
			try {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" SleepTimerDecreaseClickListener onClick", "sleep timer decrease click detected");
				if (NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())) {
					Integer sleepTimerSettingValue = Integer.valueOf(m_etSleepTimerSetting.getText().toString());
					// Steps down by 10 minutes and clamps at 0, e.g. 25 → 15 → 5 → 0 rather than
					// -5; setText then passes through SleepTimerTextChangeListener, which saves
					// the value.
					sleepTimerSettingValue = sleepTimerSettingValue - 10;
					if (sleepTimerSettingValue < 0) {
						sleepTimerSettingValue = 0;
					}
					m_etSleepTimerSetting.setText(String.valueOf(sleepTimerSettingValue));
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerDecreaseClickListener onClick",
						e.getMessage(), e);
			}
		}
	};

	// change the button appearance when the sleep timer decrease button is touched
	View.OnTouchListener SleepTimerDecreaseTouchListener = new View.OnTouchListener() {
		@Override
        public boolean  onTouch(View view, MotionEvent event) {
			try {
				int action = event.getAction();
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" SleepTimerDecreaseTouchListener onTouch", "action = "+action);
				// Highlights the button while it is pressed, and clears the background with
				// resource 0 on release or cancel.
				if (action == MotionEvent.ACTION_DOWN) {
					view.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				} else if ((action == MotionEvent.ACTION_UP) ||
						(action == MotionEvent.ACTION_CANCEL)){
					view.setBackgroundResource(0);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerDecreaseTouchListener onTouch",
						e.getMessage(), e);
			}
			// Returning false leaves the event unconsumed, so the click and long-click listeners
			// on the same view still fire.
			return false;
		}
	};
	
	// listen for long-clicks on the sleep timer decrease button
	View.OnLongClickListener SleepTimerDecreaseLongClickListener = new View.OnLongClickListener() {
		@Override
        public boolean onLongClick(View view) {
			try {
				// A long press shows a hint toast and a 25 ms vibration; the vibration has its own
				// try so that a failing vibrator still leaves the toast shown.
				Toast toast = Toast.makeText(m_currentContext, 2131165851, Toast.LENGTH_SHORT);
				toast.show();

				// execute the vibration process
				try {
					((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);			
				} catch (Exception e) {
					Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerDecreaseLongClickListener vibrate",
							e.getMessage(), e);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerDecreaseLongClickListener onLongClick",
						e.getMessage(), e);
			}
			// Returning true consumes the long press, so releasing afterwards does not also
			// trigger a click and step the value.
			return true;
		}
	};

	// listen for clicks on the sleep timer increase button
	View.OnClickListener SleepTimerIncreaseClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View view) {
			try {
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" SleepTimerIncreaseClickListener onClick", "sleep timer increase click detected");
				if (NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())) {
					Integer sleepTimerSettingValue = Integer.valueOf(m_etSleepTimerSetting.getText().toString());
					// Steps up by 10 with no upper limit, e.g. 30 → 40; as with decrease, setText
					// makes the text watcher save the new value.
					sleepTimerSettingValue = sleepTimerSettingValue + 10;
					m_etSleepTimerSetting.setText(String.valueOf(sleepTimerSettingValue));
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerIncreaseClickListener onClick",
						e.getMessage(), e);
			}

		}
	};

	// change the button appearance when the sleep timer increase button is touched
	View.OnTouchListener SleepTimerIncreaseTouchListener = new View.OnTouchListener() {
		@Override
        public boolean  onTouch(View view, MotionEvent event) {
			try {
				int action = event.getAction();
				Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" SleepTimerIncreaseTouchListener onTouch", "action = "+action);

				// Same press highlight as the decrease button, and it also returns false.
				if (action == MotionEvent.ACTION_DOWN) {
					view.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				} else if ((action == MotionEvent.ACTION_UP) ||
						(action == MotionEvent.ACTION_CANCEL)){
					view.setBackgroundResource(0);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerDecreaseTouchListener onTouch",
						e.getMessage(), e);
			}
			return false;
		}
	};

	// listen for long-clicks on the sleep timer increase button
	View.OnLongClickListener SleepTimerIncreaseLongClickListener = new View.OnLongClickListener() {
		@Override
        public boolean onLongClick(View view) {
			try {
				// Same hint-and-vibrate behaviour as the decrease button's long press, with its
				// own message.
				Toast toast = Toast.makeText(m_currentContext, 2131165853, Toast.LENGTH_SHORT);
				toast.show();

				// execute the vibration process
				try {
					((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);			
				} catch (Exception e) {
					Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerIncreaseLongClickListener vibrate",
							e.getMessage(), e);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" SleepTimerIncreaseLongClickListener onLongClick",
						e.getMessage(), e);
			}

			// Consumes the long press so no increase click follows.
			return true;
		}
	};

	/**
	 * Required by RemixBrowsingFragmentActivity; this screen needs no media service and has no
	 * list, so both callbacks are empty.
	 */
	@Override
	public void mediaServiceReady() {
		// do nothing
	}

	@Override
	public void updateList() {
		// nothing to do here
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			int regularTheme = 2131427350;
			int useSysWallpaperTheme = 2131427349;
			// Dispatches to the override below, which lets the base class set up with the layout
			// and theme ids before this screen wires up its views.
			completeActivityCreation(savedInstanceState, 2130903096, regularTheme, useSysWallpaperTheme);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in "+ m_currentContext.getClass().getSimpleName()+" onCreate", e.getMessage(), e);
		}
	}
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentViewId, int regularTheme, int useSysWallpaperTheme) {
		// The views looked up below come from the layout whose id super receives, so super has to
		// run first.
		super.completeActivityCreation(savedInstanceState, contentViewId, regularTheme, useSysWallpaperTheme);

		// get the sleep timer setting
        m_sleepTimerIntent = ((MusicPlayerRemix)getApplication()).getSleepTimerIntent();
        // A timer counts as running exactly when the application still holds its PendingIntent;
        // the check box starts from that state.
        boolean sleepTimerEnabled = (m_sleepTimerIntent != null);
		// Falls back to 30 minutes when no setting has been saved yet.
		int sleepTimerSetting = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("sleepTimerSetting", 30);
				
		// the checkedtextview button
        m_chktvSleepTimer = (CheckedTextView)findViewById(R.id.pref_sleep_timer_checkbox);
        m_chktvSleepTimer.setChecked(sleepTimerEnabled);
        m_chktvSleepTimer.setOnClickListener(SleepTimerClickListener);
        
        // the linear layouts containing the components
        m_llSleepTimerSettingContainer = (LinearLayout)findViewById(R.id.pref_sleep_timer_setting_container);
        m_rlSleepTimerValueContainer = (RelativeLayout)findViewById(R.id.pref_sleep_timer_value_container);

        // the edittext and its values
        m_etSleepTimerSetting = (EditText)findViewById(R.id.pref_sleep_timer_setting);
        m_tvSleepTimerValue = (TextView)findViewById(R.id.pref_sleep_timer_value);
        
        // set the numeric sleep timer value
        m_etSleepTimerSetting.setText(String.valueOf(sleepTimerSetting));
        // The text is set before the watcher is added, so loading the saved value does not write
        // it straight back to preferences.
        m_etSleepTimerSetting.addTextChangedListener(SleepTimerTextChangeListener);
        
        m_rlSleepTimerDecrease = (RelativeLayout)findViewById(R.id.pref_sleep_timer_decrease_container);
    	// Each step button gets a touch listener for the press highlight, a click listener that
    	// steps by 10, and a long-click listener that shows a hint.
    	m_rlSleepTimerDecrease.setOnTouchListener(SleepTimerDecreaseTouchListener);
    	m_rlSleepTimerDecrease.setOnClickListener(SleepTimerDecreaseClickListener);
    	m_rlSleepTimerDecrease.setOnLongClickListener(SleepTimerDecreaseLongClickListener);
        m_rlSleepTimerIncrease = (RelativeLayout)findViewById(R.id.pref_sleep_timer_increase_container);
        m_rlSleepTimerIncrease.setOnTouchListener(SleepTimerIncreaseTouchListener);
    	m_rlSleepTimerIncrease.setOnClickListener(SleepTimerIncreaseClickListener);
    	m_rlSleepTimerIncrease.setOnLongClickListener(SleepTimerIncreaseLongClickListener);

        // get the sleep timer start time
		m_sleepTimerStartTime = ((MusicPlayerRemix)getApplication()).m_SpecialPrefs.getLong("sleepTimerStartTime", 0);

		// create handler and runnable for keeping track of sleep timer and its time label
		m_countdownTimerHandler = new Handler();
		// Recomputes the time left from the saved start time on each tick rather than counting
		// down, so ticks missed while paused do not skew the result. Once the value goes negative,
		// a fixed message is shown and the chain stops. Non-numeric text skips the tick without
		// reposting, which also ends the chain.
		m_countdownTimerRunnable = new Runnable() {
			@Override
	        public void run() {
				if (NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())) {
					// sleep time is set in minutes, work in seconds
					long currentTimeInSecs = (long)(System.currentTimeMillis() / 1000);
					long totalSleepTimeInSecs = 60 * Long.valueOf(m_etSleepTimerSetting.getText().toString());
					// Example: a setting of 30 gives 1800 s; if the timer started 100 s ago, 1700
					// s is shown and the check repeats after 1000 ms.
					long remainingTimeBeforeSleepInSecs = totalSleepTimeInSecs - (currentTimeInSecs - (m_sleepTimerStartTime / 1000));
					if (remainingTimeBeforeSleepInSecs >= 0) {
						// show the remaining time and check again in a second
						m_tvSleepTimerValue.setText(MusicUtils.makeTimeString(m_currentContext, remainingTimeBeforeSleepInSecs));
						m_countdownTimerHandler.postDelayed(m_countdownTimerRunnable, 1000);
					} else {
						m_tvSleepTimerValue.setText(getResources().getString(2131165855));
						m_countdownTimerHandler.removeCallbacks(m_countdownTimerRunnable);
					}
				}
			}
		};

	}
	
	@Override
    public void onPause() {
		super.onPause();
		try {
			Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onPause", "onPause");
			// stop monitoring the sleep timer
			if ((m_countdownTimerHandler != null) && (m_countdownTimerRunnable != null)) {
				// Removing the pending callback breaks the self-reposting chain, so the label is
				// not updated while paused; onResume starts it again.
				m_countdownTimerHandler.removeCallbacks(m_countdownTimerRunnable);
			}
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" onPause", e.getMessage(), e);
		}
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
		try {
			super.onResume();
				        
	        boolean sleepTimerEnabled = false;
	        m_sleepTimerIntent = ((MusicPlayerRemix)getApplication()).getSleepTimerIntent();
	        if (m_sleepTimerIntent != null) {
	        	sleepTimerEnabled = true;
	        }
	        
			int sleepTimerSetting = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("sleepTimerSetting", 30);
			
			// restore the sleep timer display and its count down
			Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" onResume", "onResume");			
			// Rebuilds the display from the application's state each time the screen returns.
			// Because newTimer is false, a running timer is only shown and counted down from its
			// stored start time, never rescheduled, and a stopped timer brings the editor back.
			toggleSleepTimer(sleepTimerEnabled, String.valueOf(sleepTimerSetting), false);
			
		} catch (Exception e) {
			Log.w("com.velbelor.musicplayerremix:WARNING in LyricsRBFActivity.onResume",
					e.getMessage(), e);
		}            
	}

	@Override
    protected void onSaveInstanceState(Bundle outcicle) {
		super.onSaveInstanceState(outcicle);
	}

	// toggle the sleep timer - if we are enabling the sleep timer, start it 
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void toggleSleepTimer(boolean sleepTimerEnabled, String sleepTimerSetting, boolean newTimer) {
		// Disabling cancels any alarm the application holds and clears the saved start time.
		// Enabling shows the countdown only if the edit text, not the sleepTimerSetting argument,
		// holds a number; otherwise nothing changes. With newTimer, a new alarm is also scheduled.
		// The check-box click passes newTimer true and onResume passes false.
		try {			
			Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" toggleSleepTimer", "sleepTimerEnabled = "+sleepTimerEnabled+
					", sleepTimerSetting = "+sleepTimerSetting+", toggle = "+newTimer);

			// turning off sleep timer?
			InputMethodManager mgr = (InputMethodManager) TimersPrefsRBFActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			AlarmManager alarmMgr = (AlarmManager)TimersPrefsRBFActivity.this.getSystemService(Context.ALARM_SERVICE);
			if (!sleepTimerEnabled) {
                // Grab the intent from the application and cancel it if it exists
	            PendingIntent pendingIntent = ((MusicPlayerRemix)getApplication()).getSleepTimerIntent();
                // With no held intent there is no alarm to cancel, so only the view switches back
                // to the editor.
                if (pendingIntent != null) {
					Log.i("com.velbelor.musicplayerremix:"+m_currentContext.getClass().getSimpleName()+" toggleSleepTimer", "cancelling sleep timer");
					// Cancelling needs the same PendingIntent that was scheduled. Clearing it from
					// the application is what later makes onResume and completeActivityCreation
					// treat the timer as off, and the zero start time matches the default for no
					// timer.
					alarmMgr.cancel(pendingIntent);
                    ((MusicPlayerRemix)getApplication()).setSleepTimerIntent(null);

                    // also clear the sleep timer start time
                    SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_SpecialPrefs.edit();
                    editor.putLong("sleepTimerStartTime", 0);
                    editor.apply();

                    m_countdownTimerHandler.removeCallbacks(m_countdownTimerRunnable);
                }
				m_rlSleepTimerValueContainer.setVisibility(View.GONE);
				m_llSleepTimerSettingContainer.setVisibility(View.VISIBLE);
				
				// Focus, select-all and the soft keyboard let a new value be typed over the old
				// one straight away.
				m_etSleepTimerSetting.requestFocus();
				m_etSleepTimerSetting.selectAll();
				mgr.showSoftInput(m_etSleepTimerSetting, InputMethodManager.SHOW_IMPLICIT);

			} else if (NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())) {
				// show the counter box
				m_llSleepTimerSettingContainer.setVisibility(View.GONE);
				m_rlSleepTimerValueContainer.setVisibility(View.VISIBLE);

				// hide the soft keyboard
				try {
					// A failure to hide the keyboard is only logged as a warning, so the timer
					// still starts.
					m_etSleepTimerSetting.clearFocus();
					mgr.hideSoftInputFromWindow(m_etSleepTimerSetting.getWindowToken(), 0);
				} catch (Exception e) {
					// it's a non-critical error
					Log.w("com.velbelor.musicplayerremix:WARNING in "+m_currentContext.getClass().getSimpleName()+" toggleSleepTimer while removing soft keyboard",
							e.getMessage());
				}

				// Integer.valueOf rejects a non-integer setting before anything is scheduled. The
				// label is set to, e.g., "45:00" straight away to cover the second before the
				// runnable's first tick.
				if (newTimer) {
					// make sure we have an integer
	                Integer sleepTimerSettingValue = Integer.valueOf(sleepTimerSetting);
					
					// set the sleep timer start time
					m_sleepTimerStartTime = System.currentTimeMillis(); // now
					
					// update the label
					m_tvSleepTimerValue.setText(sleepTimerSetting+":00");
					
					Intent intent = new Intent(TimersPrefsRBFActivity.this, SleepTimerReceiver.class);
					// This PendingIntent is stored in the application below, so the cancel path
					// can later pass the same object to AlarmManager.cancel.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(TimersPrefsRBFActivity.this, 0, intent, 0);
					
					// set the calendar value
					Calendar calendar = Calendar.getInstance();
					// The alarm fires at the start time plus the setting in minutes, e.g. a start
					// at 10:00:00 with 45 gives 10:45:00; the same start time is saved so the
					// countdown matches the alarm.
					calendar.setTimeInMillis(m_sleepTimerStartTime);
					calendar.add(Calendar.MINUTE, sleepTimerSettingValue);
					// From KitKat on, plain set may be deferred by the system, so setExact is used
					// there; RTC_WAKEUP wakes the device at that wall-clock time.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
				          alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				    } else {
				    	alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				    }
					((MusicPlayerRemix)getApplication()).setSleepTimerIntent(pendingIntent);
	                
	                // set the sleep timer start time
	                SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_SpecialPrefs.edit();
	                // Saved in m_SpecialPrefs so a later completeActivityCreation can rebuild the
	                // countdown for this timer.
	                editor.putLong("sleepTimerStartTime", m_sleepTimerStartTime);
	                editor.apply();
				}
				// finally, run a count down instance to see how much time we have left
				updateCountdownTimer();
			}

			
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" toggleSleepTimer",
					e.getMessage(), e);
		}		
	}
	
	// start the count down label updates one second from now
	private void updateCountdownTimer() {
		try {
			// The first tick comes after 1000 ms; from then on the runnable reposts itself.
			m_countdownTimerHandler.postDelayed(m_countdownTimerRunnable, 1000);
		} catch (Exception e) {
			Log.e("com.velbelor.musicplayerremix:ERROR in "+m_currentContext.getClass().getSimpleName()+" updateCountdownTimer",
					e.getMessage(), e);
		}
	}
}
