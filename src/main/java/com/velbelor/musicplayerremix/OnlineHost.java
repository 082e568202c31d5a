package com.velbelor.musicplayerremix;

/**
 * The one setting that says where the online services (lyrics, image search, YouTube, Last.fm,
 * Wikipedia) are reached. Every base URL the app builds for them goes through url(). By default
 * that gives the URL as it is, so the real hosts are used. When the system property
 * "musicplayerremix.onlineHost" holds a server address (e.g. "http://127.0.0.1:8080"), each URL
 * goes to that server instead, with the real host kept as the first part of the path:
 * "http://lyrics.wikia.com/A:B" becomes "http://127.0.0.1:8080/lyrics.wikia.com/A:B".
 */
public class OnlineHost {

	public static final String PROPERTY = "musicplayerremix.onlineHost";

	public static String url(String realUrl) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.trim().length() == 0) {
			return realUrl;
		}
		server = server.trim();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// the scheme of the real URL is dropped; its host and path follow the server's address
		int schemeEnd = realUrl.indexOf("://");
		return server + "/" + ((schemeEnd >= 0) ? realUrl.substring(schemeEnd + 3) : realUrl);
	}
}
