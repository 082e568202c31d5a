/*
 * Stand-in for Google Play services' CastMediaControlIntent: builds the media route control
 * category naming a cast receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	private CastMediaControlIntent() {
	}

	public static String categoryForCast(String applicationId) {
		if (applicationId == null) {
			throw new IllegalArgumentException("applicationId must not be null");
		}
		return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
	}
}
