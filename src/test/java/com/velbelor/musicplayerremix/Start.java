package com.velbelor.musicplayerremix;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/*
 * The start (see the README): the player as a user starts it, under Robolectric. It fills the
 * media store from the folder -Dmusic (a few short sample songs when it is not given), starts the
 * launcher activity, which shuffles the library when nothing is queued, prints what the screen
 * shows, taps Next, prints it again, and saves a picture of the screen to -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
		String music = System.getProperty("music", "");
		Player p = new Player().library(music.isEmpty() ? null : new File(music)).service();
		MainActivity main = p.launch();
		System.out.println("Playing:    " + p.screen());

		main.findViewById(R.id.rlNext).performClick();
		Player.idle();
		System.out.println("After Next: " + p.screen());

		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File picture = new File(System.getProperty("screenshot", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen:     " + picture.getAbsolutePath());
	}
}
