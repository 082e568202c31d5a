/*
 * A few short tagged songs for MediaStoreProvider to scan where there is no music to hand (tests,
 * the start on a bare machine). Each is an MP3 of silent MPEG-1 Layer III frames (128 kbit/s,
 * 44.1 kHz, about 26 ms a frame) with an ID3 tag written by jaudiotagger. Two of the three albums
 * carry a small solid-coloured PNG as artwork, one colour per album; the third has none.
 */
package devicemedia;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

public class SampleSongs {

	// file, title, artist, album, genre, year, track, composer ("" for none), frames, art colour (0 for none)
	private static final Object[][] SONGS = {
		{ "morning_light.mp3", "Morning Light", "The Quiet Hours", "First Light", "Rock", "2001", "1", "Ann Lee", 60, 0x3060c0 },
		{ "paper_boats.mp3", "Paper Boats", "The Quiet Hours", "First Light", "Rock", "2001", "2", "Ann Lee", 80, 0x3060c0 },
		{ "long_road.mp3", "Long Road", "Mira Sol", "Desert Songs", "Folk", "1998", "1", "Tom Reyes", 50, 0xd08020 },
		{ "night_market.mp3", "Night Market", "Mira Sol", "Desert Songs", "Folk", "1999", "2", "", 100, 0xd08020 },
		{ "static_bloom.mp3", "Static Bloom", "Kilo Nine", "Signals", "Electronic", "2010", "1", "", 40, 0 },
	};

	// writes the five sample songs into the folder, replacing files of the same names
	public static void makeSampleSongs(File folder) {
		folder.mkdirs();
		try {
			for (Object[] s : SONGS) {
				File file = new File(folder, (String) s[0]);
				writeSilentMp3(file, (Integer) s[8]);
				AudioFile audio = AudioFileIO.read(file);
				Tag tag = audio.getTagOrCreateAndSetDefault();
				tag.setField(FieldKey.TITLE, (String) s[1]);
				tag.setField(FieldKey.ARTIST, (String) s[2]);
				tag.setField(FieldKey.ALBUM, (String) s[3]);
				tag.setField(FieldKey.GENRE, (String) s[4]);
				tag.setField(FieldKey.YEAR, (String) s[5]);
				tag.setField(FieldKey.TRACK, (String) s[6]);
				if (((String) s[7]).length() > 0) {
					tag.setField(FieldKey.COMPOSER, (String) s[7]);
				}
				if ((Integer) s[9] != 0) {
					Artwork art = ArtworkFactory.getNew();
					art.setBinaryData(solidPng((Integer) s[9]));
					art.setMimeType("image/png");
					art.setPictureType(3);
					tag.setField(art);
				}
				audio.commit();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot write the sample songs into " + folder, e);
		}
	}

	// frames of silence: a frame header (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, joint stereo) and 413 zero bytes
	public static void writeSilentMp3(File file, int frames) throws IOException {
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		FileOutputStream out = new FileOutputStream(file);
		try {
			for (int i = 0; i < frames; i++) {
				out.write(frame);
			}
		} finally {
			out.close();
		}
	}

	// a 16x16 PNG of one colour (0xRRGGBB)
	public static byte[] solidPng(int rgb) throws IOException {
		int size = 16;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			pixels.write(0);
			for (int x = 0; x < size; x++) {
				pixels.write(rgb >> 16);
				pixels.write(rgb >> 8);
				pixels.write(rgb);
			}
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
		deflater.write(pixels.toByteArray());
		deflater.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", packed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] name = type.getBytes("US-ASCII");
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
