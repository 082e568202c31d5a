/*
 * Stand-in for Google Play services' MediaInfo (Cast): what a cast item is (content id or URL,
 * MIME type, stream type, metadata). Built with MediaInfo.Builder.
 */
package com.google.android.gms.cast;

public final class MediaInfo {
	public static final int STREAM_TYPE_NONE = 0;
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String mContentId;
	private String mContentType;
	private int mStreamType = STREAM_TYPE_NONE;
	private MediaMetadata mMetadata;

	private MediaInfo(String contentId) {
		mContentId = contentId;
	}

	public String getContentId() {
		return mContentId;
	}

	public String getContentType() {
		return mContentType;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public MediaMetadata getMetadata() {
		return mMetadata;
	}

	public static class Builder {
		private final MediaInfo mInfo;

		public Builder(String contentId) {
			if (contentId == null || contentId.length() == 0) {
				throw new IllegalArgumentException("contentId must not be empty");
			}
			mInfo = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			mInfo.mContentType = contentType;
			return this;
		}

		public Builder setStreamType(int streamType) {
			mInfo.mStreamType = streamType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			mInfo.mMetadata = metadata;
			return this;
		}

		/**
		 * This stub's build() checks nothing, unlike Play services, where build() throws
		 * IllegalArgumentException for a missing or empty content type or an invalid stream type.
		 */
		public MediaInfo build() {
			return mInfo;
		}
	}
}
