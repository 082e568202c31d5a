/*
 * Logs the key code of every key release, tagged with the simple class name of the context the
 * view was built with, and returns false so the event stays unhandled.
 */
package com.velbelor.musicplayerremix;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class OverlayView extends View {
	private final boolean m_INFO = true;
	/**
	 * Kept only to name the host class in the log tag of onKeyUp.
	 */
	private Context m_currentContext;

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		//Initializing member vars
		m_currentContext = context;
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

		//Initializing member vars
		m_currentContext = context;
	}

	public OverlayView(Context context) {
		super(context);

		//Initializing member vars
		m_currentContext = context;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(m_INFO) { Log.i("com.velbelor.musicplayerremix:" + m_currentContext.getClass().getSimpleName() + " onKeyUp", "keyCode = " + keyCode); }
		// Returning false marks the key as not consumed, so other handlers still receive it.
		return false;
	}
}
