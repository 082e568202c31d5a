/*
 * Writes a 50,000-byte temp file and serves it with FileServer on a port the system picks. It then
 * reads the file back twice over HTTP, checking the status, the content type and the bytes.
 */
package com.velbelor.musicplayerremix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

// The cast path serves the playing file over HTTP; here on this machine's loopback address.
public class FileServerTest {

	@Test
	public void servesTheFileWithItsMimeType() throws Exception {
		File f = File.createTempFile("song", ".mp3");
		byte[] data = new byte[50000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		Files.write(f.toPath(), data);

		// Port 0 lets the system choose a free port, which getListeningPort reports once the
		// server has started.
		FileServer server = new FileServer(f.getPath(), "audio/mpeg", 0);
		server.start();
		try {
			// Two requests show that the file can be served more than once.
			for (int request = 0; request < 2; request++) {
				HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + "/song").openConnection();
				assertEquals(200, conn.getResponseCode());
				assertEquals("audio/mpeg", conn.getContentType());
				try (InputStream in = conn.getInputStream()) {
					assertArrayEquals(data, in.readAllBytes());
				}
			}
		} finally {
			// The finally block stops the server and deletes the temp file even when an assertion
			// fails.
			server.stop();
			f.delete();
		}
	}
}
