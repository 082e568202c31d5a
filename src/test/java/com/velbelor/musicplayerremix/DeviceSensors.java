package com.velbelor.musicplayerremix;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/*
 * The microphone and the accelerometer of a device, for the karaoke and lyrics tests.
 * Robolectric's microphone hands out samples as fast as they are read, so a recording would
 * fill the disk at once; this one gives a 440 Hz tone in real time, as a microphone does
 * (16-bit mono at 44.1 kHz: a read waits until its samples have "arrived"). The accelerometer is
 * one sensor that the screens find with getDefaultSensor; shake() sends it three jolts.
 */
public class DeviceSensors {

	private static final int SAMPLE_RATE = 44100;
	// sensor time (ms) of the next shake; each shake comes two seconds after the one before
	private static long s_shakeTime = 1000;

	// installs both; call before the screens start
	public static void install(Context context) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long m_samples = 0;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				int samples = sizeInBytes / 2;
				try {
					Thread.sleep(samples * 1000L / SAMPLE_RATE);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				for (int i = 0; i < samples; i++, m_samples++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * m_samples / SAMPLE_RATE));
					audioData[offsetInBytes + 2 * i] = (byte) s;
					audioData[offsetInBytes + 2 * i + 1] = (byte) (s >> 8);
				}
				return samples * 2;
			}
		});
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	// three jolts of 25 m/s^2, 200 ms apart
	public static void shake(Activity activity) {
		s_shakeTime += 2000;
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 3; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 25, 0, SensorManager.GRAVITY_EARTH }).setTimestamp((s_shakeTime + i * 200) * 1000000L).build());
		}
		Player.idle();
	}

	// stops and frees a recording left running, so its thread ends with the test
	public static void stopRecorder(Context context) {
		MusicPlayerRemix app = (MusicPlayerRemix) context.getApplicationContext();
		if (app.getAudioRecorder() != null) {
			app.getAudioRecorder().release();
			app.setAudioRecorder(null);
		}
	}
}
