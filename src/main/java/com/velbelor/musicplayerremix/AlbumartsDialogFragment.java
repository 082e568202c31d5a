package com.velbelor.musicplayerremix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the album art images found by an image search, with their sizes, so one can be chosen as
 * the album's art. The chosen image is downloaded at full size and becomes the art of the album:
 * it is written into the tags of each of the album's songs (SongTag.setAlbumArt) and kept as the
 * album's art in the media store, whose art every screen reads. The songs are then scanned again,
 * which refreshes the playing song's art and the browsing list when one of them is playing.
 */
public class AlbumartsDialogFragment extends DialogFragment {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	private Context context;
	private long albumId;
	private String albumName;
	private String artistName;
	private long songId;
	private List<Bitmap> albumArtImages;
	private List<String> albumArtPaths;
	private List<String> albumArtSizes;

	/**
	 * The lists are parallel: entry i of each describes the same image (the scaled preview, its
	 * URL and its size).
	 */
	public final void newInstance(Context context, long albumId, String albumName, String artistName, long songId,
			List<Bitmap> albumArtImages, List<String> albumArtPaths, List<String> albumArtSizes) {
		this.context = context;
		this.albumId = albumId;
		this.albumName = albumName;
		this.artistName = artistName;
		this.songId = songId;
		this.albumArtImages = albumArtImages;
		this.albumArtPaths = albumArtPaths;
		this.albumArtSizes = albumArtSizes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The images and names are held only in fields, so the instance is kept across rotation.
		setRetainInstance(true);
		setCancelable(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < albumArtImages.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("imgAlbumartPreview", albumArtImages.get(i));
			item.put("txtAlbumartSize", albumArtSizes.get(i));
			data.add(item);
		}
		MusicPlayerRemix app = (MusicPlayerRemix) ((Activity) context).getApplication();
		SimpleAlbumartsAdapter adapter = new SimpleAlbumartsAdapter(context, data, R.layout.listrow_albumart_item,
				new String[] { "imgAlbumartPreview", "txtAlbumartSize" },
				new int[] { R.id.imgAlbumartPreview, R.id.txtAlbumartSize },
				app.calculateMenuBackgroundColor(app.getBackgroundColor()));

		return new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(getString(R.string.albumarts_title, albumName))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (m_INFO) Log.i("com.velbelor.musicplayerremix:AlbumartsDialogFragment onClick", "chosen = " + albumArtPaths.get(which));
							new SaveAlbumArtTask(context, albumId, albumName, songId).execute(albumArtPaths.get(which));
						} catch (Exception e) {
							if (m_ERROR) Log.e("com.velbelor.musicplayerremix:ERROR in AlbumartsDialogFragment onClick", e.getMessage(), e);
						}
					}
				})
				.setNegativeButton(R.string.lbl_Cancel, null)
				.create();
	}

	@Override
	public void onDestroyView() {
		// A retained instance keeps its dialog's dismiss listener from closing it on rotation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	/**
	 * Downloads the chosen image and makes it the album's art. The result is the list of the
	 * album's song files whose tags took it, or null when nothing could be saved.
	 */
	private static class SaveAlbumArtTask extends AsyncTask<String, Void, List<SongInfo>> {
		private final Context context;
		private final long albumId;
		private final String albumName;
		private final long songId;

		SaveAlbumArtTask(Context context, long albumId, String albumName, long songId) {
			this.context = context;
			this.albumId = albumId;
			this.albumName = albumName;
			this.songId = songId;
		}

		@Override
		protected List<SongInfo> doInBackground(String... urls) {
			try {
				URLConnection connection = new URL(urls[0]).openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setReadTimeout(10 * 1000);
				InputStream is = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[16384];
					for (int n; (n = is.read(buffer)) > 0;) {
						bytes.write(buffer, 0, n);
					}
				} finally {
					is.close();
				}
				byte[] image = bytes.toByteArray();
				String mimeType = ImageFormats.getMimeTypeForBinarySignature(image);
				if (mimeType == null) {
					throw new Exception("not an image: " + urls[0]);
				}

				Artwork artwork = ArtworkFactory.getNew();
				artwork.setBinaryData(image);
				artwork.setMimeType(mimeType);
				artwork.setPictureType(3);	// front cover

				// every song of the album (only the song itself when the album is not known)
				SongInfo[] songs = (albumId >= 0) ? MusicUtils.getAlbumSongsById(context, albumId, null) : null;
				if (songs == null || songs.length == 0) {
					songs = new SongInfo[] { new SongInfo() };
					songs[0].songId = songId;
				}
				List<SongInfo> tagged = new ArrayList<SongInfo>();
				for (SongInfo song : songs) {
					SongTag.setAlbumArt(context, song.songId, artwork);
					tagged.add(song);
				}

				// the album's art in the media store: a file of the app's own, in place of the old one
				if (albumId >= 0) {
					String storage = ((RemixActivity) context).m_appStoragePath;
					File dir = new File((storage != null) ? storage : context.getFilesDir() + File.separator, "albumart");
					dir.mkdirs();
					File artFile = new File(dir, albumId + "_" + System.currentTimeMillis() + ("image/png".equals(mimeType) ? ".png" : ".jpg"));
					FileOutputStream out = new FileOutputStream(artFile);
					try {
						out.write(image);
					} finally {
						out.close();
					}
					Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
					context.getContentResolver().delete(ContentUris.withAppendedId(albumArtUri, albumId), null, null);
					ContentValues values = new ContentValues();
					values.put("album_id", albumId);
					values.put("_data", artFile.getAbsolutePath());
					context.getContentResolver().insert(albumArtUri, values);
				}
				return tagged;
			} catch (Exception e) {
				Log.e("com.velbelor.musicplayerremix:ERROR in AlbumartsDialogFragment SaveAlbumArtTask", e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<SongInfo> tagged) {
			if (tagged == null) {
				Toast.makeText(context, R.string.albumart_not_saved, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(context, context.getString(R.string.albumart_saved, albumName), Toast.LENGTH_SHORT).show();
			// each changed file is scanned again; the scan of the playing song refreshes its art and
			// the browsing screen's list
			for (SongInfo song : tagged) {
				String path = MusicUtils.getSongPathById(context, song.songId);
				if (path != null) {
					RemixMediaScannerConnectionClient client = new RemixMediaScannerConnectionClient(context, MusicUtils.sService,
							song.songId, path, Utilities.getMimeType(path));
					client.connection = new MediaScannerConnection(context, client);
					client.connection.connect();
				}
			}
		}
	}
}
