/*
 * Stand-in for Google Play services' MediaMetadata (Cast): a media type and named string
 * values describing a cast item.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MUSIC_TRACK = 3;

	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";
	public static final String KEY_ALBUM_TITLE = "com.google.android.gms.cast.metadata.ALBUM_TITLE";

	private final int mMediaType;
	private final Bundle mValues = new Bundle();

	public MediaMetadata(int mediaType) {
		mMediaType = mediaType;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void putString(String key, String value) {
		mValues.putString(key, value);
	}

	public String getString(String key) {
		return mValues.getString(key);
	}
}
