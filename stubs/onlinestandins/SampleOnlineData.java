/*
 * A small data folder for OnlineStandIns, about the songs of devicemedia.SampleSongs, for the tests
 * and the start on a machine without one: lyrics of two songs, album art images for two of the
 * three albums (one album also has a wide banner, which is no album art), a YouTube catalogue of
 * the songs with thumbnails, a Last.fm account file (the app's placeholder api key and secret as
 * the application, one user "listener" with the password "remix-2-listen") and a few Wikipedia
 * articles. Images are solid colours, one per album.
 */
package onlinestandins;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class SampleOnlineData {

	public static final String LASTFM_USER = "listener";
	public static final String LASTFM_PASSWORD = "remix-2-listen";

	// writes the sample data into the folder, replacing files of the same names
	public static void makeSampleData(File folder) {
		try {
			text(new File(folder, "lyrics/The Quiet Hours/Morning Light.txt"),
					"Grey turns to gold on the window sill\nThe kettle hums and the street is still\nMorning light, take your time\nMorning light, you are mine");
			text(new File(folder, "lyrics/Mira Sol/Long Road.txt"),
					"Dust on my boots and the sun on my back\nA hundred miles on a single track\nIt's a long road home\nIt's a long road home");

			image(new File(folder, "images/first_light_the_quiet_hours.png"), 300, 300, 0x3060c0);
			image(new File(folder, "images/first_light_the_quiet_hours_reissue.png"), 320, 310, 0x60a0f0);
			image(new File(folder, "images/desert_songs_mira_sol.png"), 300, 300, 0xd08020);
			image(new File(folder, "images/desert_songs_mira_sol_tour_banner.png"), 600, 200, 0x804010);

			text(new File(folder, "youtube/catalogue.txt"),
					"# id\ttitle\tchannel\tseconds\tthumbnail\n"
					+ "qh-morning1\tThe Quiet Hours - Morning Light (Official Video)\tThe Quiet Hours\t243\tqh-morning1.png\n"
					+ "qh-morning2\tThe Quiet Hours - Morning Light (Live)\tLive Stage\t312\tqh-morning2.png\n"
					+ "qh-paper-01\tThe Quiet Hours - Paper Boats\tThe Quiet Hours\t198\tqh-paper-01.png\n"
					+ "ms-longroad\tMira Sol - Long Road\tMira Sol\t60\tms-longroad.png\n"
					+ "ms-nightmkt\tMira Sol - Night Market (Lyric Video)\tMira Sol\t3725\tms-nightmkt.png");
			image(new File(folder, "youtube/qh-morning1.png"), 120, 90, 0x3060c0);
			image(new File(folder, "youtube/qh-morning2.png"), 120, 90, 0x2050a0);
			image(new File(folder, "youtube/qh-paper-01.png"), 120, 90, 0x4070d0);
			image(new File(folder, "youtube/ms-longroad.png"), 120, 90, 0xd08020);
			image(new File(folder, "youtube/ms-nightmkt.png"), 120, 90, 0xb06010);

			text(new File(folder, "lastfm.txt"), "api YOUR_LASTFM_API_KEY YOUR_LASTFM_API_SECRET\nuser " + LASTFM_USER + " " + LASTFM_PASSWORD);

			text(new File(folder, "wiki/The Quiet Hours.txt"), "The Quiet Hours are a rock band.\n\nTheir first album is First Light (2001).");
			text(new File(folder, "wiki/First Light (The Quiet Hours album).txt"), "First Light is the first album by The Quiet Hours, released in 2001.");
			text(new File(folder, "wiki/Morning Light (The Quiet Hours song).txt"), "Morning Light is a song by The Quiet Hours from First Light.");
			text(new File(folder, "wiki/Mira Sol.txt"), "Mira Sol is a folk singer.\n\nHer album Desert Songs came out in 1998.");
			text(new File(folder, "wiki/Rock.txt"), "Rock is a genre of popular music.");
			text(new File(folder, "wiki/Ann Lee.txt"), "Ann Lee is a songwriter who wrote songs for The Quiet Hours.");
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the online sample data into " + folder, e);
		}
	}

	private static void text(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private static void image(File f, int w, int h, int rgb) throws IOException {
		f.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(image, "png", f);
	}
}
