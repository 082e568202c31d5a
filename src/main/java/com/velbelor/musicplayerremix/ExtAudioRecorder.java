/*
 * Records microphone audio in one of two ways: through a MediaRecorder configured in the
 * constructor, or through an AudioRecord whose bytes a background thread appends to a
 * RandomAccessFile. m_state enforces the order setOutputFile, prepare, start, while stop and
 * release return quietly when there is nothing to do. On the uncompressed path, prepare writes a
 * header with zero sizes, and stop rewrites it with the byte count the thread collected.
 */
package com.velbelor.musicplayerremix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Karaoke microphone recorder. Uncompressed, it records 16-bit mono PCM at 44.1 kHz with
 * AudioRecord into a WAV file, whose header sizes are filled in on stop; compressed, it leaves the
 * work to a MediaRecorder (3GP, AMR narrow band). Use: getInstanse, setOutputFile, prepare, start,
 * later stop and release. A step that cannot be done throws, so a failed start shows at the caller.
 */
public class ExtAudioRecorder {

	private static boolean m_ERROR = true;

	private static final int SAMPLE_RATE = 44100;
	private static final short CHANNELS = 1;
	private static final short BITS_PER_SAMPLE = 16;
	/**
	 * 12 bytes of RIFF chunk, 24 of fmt chunk and 8 of data chunk header add up to 44.
	 */
	private static final int WAV_HEADER_SIZE = 44;

	private enum State { INITIALIZING, READY, RECORDING, STOPPED, RELEASED }

	private final boolean m_compressed;
	private State m_state = State.INITIALIZING;
	private String m_filePath = null;

	// compressed
	private MediaRecorder m_mediaRecorder = null;

	// uncompressed
	private AudioRecord m_audioRecord = null;
	private RandomAccessFile m_wavFile = null;
	private Thread m_recordThread = null;
	/**
	 * Set to false by stop on the caller's thread, or by the record thread on a read or write
	 * error, and read in the thread's loop, so volatile keeps the change visible.
	 */
	private volatile boolean m_recording = false;
	private int m_bufferSize = 0;
	/**
	 * Only the record thread adds to this, and stop reads it after join, so it sees the final
	 * total.
	 */
	private int m_payloadSize = 0;

	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder(compressed);
	}

	private ExtAudioRecorder(boolean compressed) {
		m_compressed = compressed;
		if(m_compressed) {
			m_mediaRecorder = new MediaRecorder();
			m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
	}

	public void setOutputFile(String path) {
		if(m_state != State.INITIALIZING) {
			throw new IllegalStateException("setOutputFile called after prepare");
		}
		m_filePath = path;
		if(m_compressed) {
			m_mediaRecorder.setOutputFile(path);
		}
	}

	public void prepare() throws IOException {
		if(m_state != State.INITIALIZING || m_filePath == null) {
			throw new IllegalStateException("prepare needs a new recorder with an output file");
		}

		if(m_compressed) {
			m_mediaRecorder.prepare();
		} else {
			int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if(minBufferSize <= 0) {
				throw new IllegalStateException("no buffer size for " + SAMPLE_RATE + " Hz mono 16-bit recording");
			}
			// The thread's read buffer is allocated with this same size.
			m_bufferSize = minBufferSize * 2;
			m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, m_bufferSize);
			// A failed AudioRecord constructor leaves the object uninitialized rather than
			// throwing, so the state is checked and the native side released before giving up.
			if(m_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				m_audioRecord.release();
				m_audioRecord = null;
				throw new IllegalStateException("AudioRecord could not be initialized");
			}

			m_wavFile = new RandomAccessFile(m_filePath, "rw");
			// Truncates an existing file so that no old bytes remain past the new audio.
			m_wavFile.setLength(0);
			m_payloadSize = 0;
			// sizes are 0 until stop writes them
			writeWavHeader(0);
		}
		m_state = State.READY;
	}

	public void start() {
		if(m_state != State.READY) {
			throw new IllegalStateException("start called before prepare");
		}

		if(m_compressed) {
			m_mediaRecorder.start();
		} else {
			m_audioRecord.startRecording();
			// If this throws, m_state stays READY and no thread has been started.
			if(m_audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				throw new IllegalStateException("AudioRecord did not start recording");
			}
			m_recording = true;
			m_recordThread = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buffer = new byte[m_bufferSize];
					while(m_recording) {
						// A count of 0 just loops again, and a negative count is an error code
						// that ends the loop.
						int count = m_audioRecord.read(buffer, 0, buffer.length);
						if(count > 0) {
							try {
								m_wavFile.write(buffer, 0, count);
								m_payloadSize += count;
							} catch(IOException e) {
								if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in ExtAudioRecorder recording", e.getMessage(), e);
								m_recording = false;
							}
						} else if(count < 0) {
							if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in ExtAudioRecorder recording", "AudioRecord.read returned " + count);
							m_recording = false;
						}
					}
				}
			}, "ExtAudioRecorder");
			m_recordThread.start();
		}
		m_state = State.RECORDING;
	}

	/**
	 * Ends the recording and completes the file; does nothing unless recording.
	 */
	public void stop() {
		if(m_state != State.RECORDING) {
			return;
		}
		// Set before teardown, so a second stop, or the one inside release, returns at once even
		// if something below throws.
		m_state = State.STOPPED;

		if(m_compressed) {
			m_mediaRecorder.stop();
		} else {
			m_recording = false;
			try {
				// Waits for the thread so that no write lands after the header is rewritten and
				// the file closed.
				m_recordThread.join();
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			m_recordThread = null;
			m_audioRecord.stop();

			try {
				// For example, 10 seconds gives 44100 × 2 × 10 = 882000 payload bytes and a RIFF
				// size of 882036.
				writeWavHeader(m_payloadSize);
				m_wavFile.close();
			} catch(IOException e) {
				if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in ExtAudioRecorder stop", e.getMessage(), e);
			}
			m_wavFile = null;
		}
	}

	/**
	 * Stops a recording still running and frees the microphone and the file.
	 */
	public void release() {
		if(m_state == State.RELEASED) {
			return;
		}
		try {
			// Wrapped so that an exception from MediaRecorder.stop does not keep the recorder,
			// microphone and file from being freed below.
			stop();
		} catch(Exception e) {
			if(m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in ExtAudioRecorder release", e.getMessage(), e);
		}

		if(m_mediaRecorder != null) {
			m_mediaRecorder.release();
			m_mediaRecorder = null;
		}
		if(m_audioRecord != null) {
			m_audioRecord.release();
			m_audioRecord = null;
		}
		if(m_wavFile != null) {
			try {
				m_wavFile.close();
			} catch(IOException e) {
				// nothing more can be done with it
			}
			m_wavFile = null;
		}
		m_state = State.RELEASED;
	}

	/**
	 * Writes the 44-byte RIFF/WAVE header at the start of the file and returns to its end.
	 */
	private void writeWavHeader(int payloadSize) throws IOException {
		// 44100 × 1 × 16 / 8 = 88200 bytes per second, and a block align of 2 bytes per sample
		// frame.
		int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
		short blockAlign = (short) (CHANNELS * BITS_PER_SAMPLE / 8);

		m_wavFile.seek(0);
		m_wavFile.writeBytes("RIFF");
		// RandomAccessFile writes big-endian, while WAV fields are little-endian, hence the byte
		// reversal on every numeric field.
		m_wavFile.writeInt(Integer.reverseBytes(36 + payloadSize));
		m_wavFile.writeBytes("WAVE");
		m_wavFile.writeBytes("fmt ");
		m_wavFile.writeInt(Integer.reverseBytes(16));			// fmt chunk size
		m_wavFile.writeShort(Short.reverseBytes((short) 1));	// PCM
		m_wavFile.writeShort(Short.reverseBytes(CHANNELS));
		m_wavFile.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		m_wavFile.writeInt(Integer.reverseBytes(byteRate));
		m_wavFile.writeShort(Short.reverseBytes(blockAlign));
		m_wavFile.writeShort(Short.reverseBytes(BITS_PER_SAMPLE));
		m_wavFile.writeBytes("data");
		m_wavFile.writeInt(Integer.reverseBytes(payloadSize));
		// Returns to the end of the file, so the record thread's next write appends after any
		// audio already written.
		m_wavFile.seek(Math.max(m_wavFile.length(), WAV_HEADER_SIZE));
	}
}
