/*
 * Stands in for the internet hosts the app reaches (lyrics.wikia.com, images.search.yahoo.com,
 * gdata.youtube.com, www.googleapis.com, i.ytimg.com, www.youtube.com, ws.audioscrobbler.com,
 * en.wikipedia.org), none of which this machine can reach or still has: one small HTTP server on
 * 127.0.0.1 that answers each of them from local data, as the app's code asks them.
 *
 * The app is pointed at it with its one setting, the system property musicplayerremix.onlineHost
 * (see OnlineHost): every URL is then sent here with the real host as the first part of the path,
 * e.g. http://127.0.0.1:PORT/lyrics.wikia.com/Artist:Song, and this server hands the rest of the
 * path to the replacement of that host:
 *   lyrics.wikia.com                  LyricWiki        lyrics/<Artist>/<Song>.txt
 *   images.search.yahoo.com, images/  ImageSearch      images/*.png|jpg
 *   gdata.youtube.com, www.googleapis.com, i.ytimg.com, www.youtube.com
 *                                     YouTubeData      youtube/catalogue.txt, youtube/<thumbnail>
 *   ws.audioscrobbler.com             LastfmApi        lastfm.txt
 *   en.wikipedia.org                  Wikipedia        wiki/<Title>.txt
 * (paths in the data folder; SampleOnlineData writes a small one). Any other host gives 404.
 *
 * It binds 127.0.0.1 on a free port only, keeps the requests it got (requests()), and stops
 * itself after the lifetime given to start, so a forgotten server cannot outlive a test run.
 */
package onlinestandins;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import fi.iki.elonen.NanoHTTPD;

public class OnlineStandIns extends NanoHTTPD {

	/** One replaced host: answers the rest of the path (after the host) with the request's parameters. */
	interface Site {
		Response serve(String path, Map<String, String> params);
	}

	private final Map<String, Site> m_sites = new HashMap<String, Site>();
	private final List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());
	private final LastfmApi m_lastfm;
	private Timer m_stopTimer;

	public OnlineStandIns(File dataFolder) {
		super("127.0.0.1", 0);
		LyricWiki lyrics = new LyricWiki(new File(dataFolder, "lyrics"));
		ImageSearch images = new ImageSearch(this, new File(dataFolder, "images"));
		YouTubeData youtube = new YouTubeData(this, new File(dataFolder, "youtube"));
		m_lastfm = new LastfmApi(new File(dataFolder, "lastfm.txt"));
		m_sites.put("lyrics.wikia.com", lyrics);
		m_sites.put("images.search.yahoo.com", images);
		m_sites.put("images", images);
		m_sites.put("gdata.youtube.com", youtube);
		m_sites.put("www.googleapis.com", youtube);
		m_sites.put("i.ytimg.com", youtube);
		m_sites.put("www.youtube.com", youtube);
		m_sites.put("ws.audioscrobbler.com", m_lastfm);
		m_sites.put("en.wikipedia.org", new Wikipedia(new File(dataFolder, "wiki")));
	}

	/** Starts serving; after lifetimeMillis the server stops by itself. */
	public OnlineStandIns startFor(long lifetimeMillis) throws IOException {
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		m_stopTimer = new Timer("OnlineStandIns stop", true);
		m_stopTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				OnlineStandIns.this.stop();
			}
		}, lifetimeMillis);
		return this;
	}

	@Override
	public void stop() {
		if (m_stopTimer != null) {
			m_stopTimer.cancel();
		}
		super.stop();
	}

	/** Where this server is reached, e.g. http://127.0.0.1:40123: the value for the app's setting. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	/** The requests answered so far, as "<host>/<path>[?query]", oldest first. */
	public List<String> requests() {
		synchronized (m_requests) {
			return new ArrayList<String>(m_requests);
		}
	}

	public LastfmApi lastfm() {
		return m_lastfm;
	}

	@Override
	public Response serve(IHTTPSession session) {
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
				session.parseBody(new HashMap<String, String>());
			}
			for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
				params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
			}
			String uri = session.getUri();
			String query = session.getQueryParameterString();
			m_requests.add(uri.substring(1) + (query != null && query.length() > 0 ? "?" + query : ""));
			int slash = uri.indexOf('/', 1);
			String host = (slash < 0 ? uri.substring(1) : uri.substring(1, slash)).toLowerCase(Locale.US);
			String path = slash < 0 ? "" : uri.substring(slash + 1);
			Site site = m_sites.get(host);
			if (site == null) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No such host here: " + host);
			}
			return site.serve(path, params);
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	// the words of a text in lower case, for matching queries with names
	static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		if (text == null) {
			return words;
		}
		for (String w : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
			if (w.length() > 0) {
				words.add(w);
			}
		}
		return words;
	}

	// true when every word of the query is among the words of the text (and the query has some)
	static boolean matches(String query, String text) {
		List<String> wanted = words(query);
		return !wanted.isEmpty() && words(text).containsAll(wanted);
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static String json(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '/') {
				sb.append("\\/");
			} else if (c < 0x20) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static Response file(File f) throws IOException {
		String name = f.getName().toLowerCase(Locale.US);
		String mime = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
		return newFixedLengthResponse(Response.Status.OK, mime, new java.io.FileInputStream(f), f.length());
	}
}
