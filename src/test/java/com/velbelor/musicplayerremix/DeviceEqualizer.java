package com.velbelor.musicplayerremix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import android.media.audiofx.Equalizer;

/*
 * Stand-in for a device's equalizer engine. Robolectric's own Equalizer shadow has five bands but
 * a level range of 0..0, no centre frequencies and no presets; this one answers like a common
 * device: -15..+15 dB, five bands centred from 60 Hz to 14 kHz, the presets "Flat" and "Rock", and
 * every band at 0 until the app sets it. What the app sets (levels, the current preset, on/off) is
 * kept by the Robolectric shadow underneath and read back as set. Used with
 * @Config(shadows = DeviceEqualizer.class).
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

	private static final int[] CENTER_FREQS = { 60000, 230000, 910000, 3600000, 14000000 };	// mHz
	private static final String[] PRESETS = { "Flat", "Rock" };

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
		ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
		int arg = (p.capacity() >= 8) ? p.getInt(4) : 0;
		switch (p.getInt(0)) {
		case Equalizer.PARAM_LEVEL_RANGE:
			return Optional.of(shorts((short) -1500, (short) 1500));
		case Equalizer.PARAM_BAND_LEVEL:
			return Optional.of(shorts((short) 0));
		case Equalizer.PARAM_CENTER_FREQ:
			return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, CENTER_FREQS[arg]));
		case Equalizer.PARAM_GET_NUM_OF_PRESETS:
			return Optional.of(shorts((short) PRESETS.length));
		case Equalizer.PARAM_GET_PRESET_NAME:
			return Optional.of(ByteBuffer.wrap(PRESETS[arg].getBytes()));
		default:
			return super.getDefaultParameter(param);
		}
	}

	private static ByteBuffer shorts(short... values) {
		ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
		for (int i = 0; i < values.length; i++) {
			b.putShort(i * 2, values[i]);
		}
		return b;
	}
}
