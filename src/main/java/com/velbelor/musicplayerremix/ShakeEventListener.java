package com.velbelor.musicplayerremix;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: MIN_MOVES jolts, each an acceleration at least
 * MIN_FORCE beyond gravity, within MAX_SHAKE_DURATION milliseconds. After a shake is reported, the
 * count starts again from zero, so a long shake is reported again after every MIN_MOVES jolts.
 */
public class ShakeEventListener implements SensorEventListener {

	/**
	 * Called once for each shake detected.
	 */
	public interface OnShakeListener {
		void onShake();
	}

	// net acceleration (m/s^2, gravity taken off) that counts as a jolt
	private static final float MIN_FORCE = 6.0f;
	// jolts needed for a shake
	private static final int MIN_MOVES = 3;
	// time (ms) within which the jolts of one shake must fall
	private static final long MAX_SHAKE_DURATION = 1000;
	// shortest time (ms) between two counted jolts, so one swing is not counted on every sample
	private static final long MIN_TIME_BETWEEN_MOVES = 100;

	private OnShakeListener m_shakeListener;
	private long m_firstMoveTime = 0;
	private long m_lastMoveTime = 0;
	private int m_moveCount = 0;

	public ShakeEventListener() {
	}

	public void setOnShakeListener(OnShakeListener listener) {
		m_shakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		if(se.sensor != null && se.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}

		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);

		if(force < MIN_FORCE) {
			return;
		}

		// the event's own time (ns), so events delivered late or in a batch keep their spacing
		long now = se.timestamp / 1000000;
		if(now - m_lastMoveTime < MIN_TIME_BETWEEN_MOVES) {
			return;
		}

		// a jolt too long after the first one starts a new shake
		if(m_moveCount == 0 || now - m_firstMoveTime > MAX_SHAKE_DURATION) {
			m_firstMoveTime = now;
			m_moveCount = 0;
		}
		m_lastMoveTime = now;
		m_moveCount++;

		if(m_moveCount >= MIN_MOVES) {
			m_moveCount = 0;
			if(m_shakeListener != null) {
				m_shakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
