package com.velbelor.musicplayerremix;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.TextView;

import devicemedia.MediaStoreProvider;
import devicemedia.SampleSongs;

import static org.robolectric.Shadows.shadowOf;

/*
 * Sets the player up under Robolectric as a device would have it: the media store filled from a
 * folder of songs, MediaPlayer told each file's length, MediaService bound as the system binds it,
 * and the launcher activity started. Used by the tests and by Start.
 */
public class Player {

	public final Application app = RuntimeEnvironment.getApplication();
	public MediaService service;
	public ActivityController<MainActivity> controller;

	// fills the media store from the folder (a few sample songs when it is null)
	public Player library(File folder) throws Exception {
		if (folder == null) {
			folder = Files.createTempDirectory("songs").toFile();
			SampleSongs.makeSampleSongs(folder);
		}
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
		MediaStoreProvider.scanFolder(app, folder);
		Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION }, null, null, null);
		while (c.moveToNext()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)), new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
		}
		c.close();
		return this;
	}

	// creates MediaService and hands its binder to whoever binds to it
	public Player service() {
		service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), service.onBind(new Intent()));
		return this;
	}

	// starts the launcher activity as the launcher does
	public MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(app, MainActivity.class.getName());
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	// runs the main looper until the list loaders' background threads are done too
	public static void idle() {
		try {
			ThreadPoolExecutor loaders = (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR").get(null);
			for (int i = 0; i < 500; i++) {
				ShadowLooper.idleMainLooper();
				if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()) {
					ShadowLooper.idleMainLooper();
					if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()) {
						return;
					}
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// A device hands a new receiver the last sticky broadcast (the service's queuechanged) only
	// after onServiceConnected returns, Robolectric inside registerReceiver, before the screen has
	// read its intent: the stale broadcast's startPlayback would end the intent. Dropping it gives
	// the device's order.
	public static void dropStickyQueueChanged() throws Exception {
		Field sticky = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
		sticky.setAccessible(true);
		((Map<?, ?>) sticky.get(shadowOf(ShadowInstrumentation.getInstrumentation()))).remove(MediaService.QUEUE_CHANGED);
	}

	// what the screen shows of the playing song
	public String screen() {
		String artistAlbum = (text(R.id.tvArtistName) != null) ? text(R.id.tvArtistName) + " | " + text(R.id.tvAlbumName) : text(R.id.tvArtistAlbum);
		return text(R.id.tvSongName) + " | " + artistAlbum + " | " + text(R.id.tvTimeElapsed) + " " + text(R.id.tvTimeRemaining) + " | " + text(R.id.tvXofY);
	}

	public String text(int id) {
		TextView tv = (TextView) controller.get().findViewById(id);
		return (tv == null) ? null : tv.getText().toString();
	}
}
