/*
 * Stands in for the Last.fm web service 2.0 (ws.audioscrobbler.com/2.0/), which the app uses to
 * log in (auth.getMobileSession) and to send now-playing updates (track.updateNowPlaying) and
 * scrobbles (track.scrobble). It answers from an accounts file, lastfm.txt:
 *     api <api key> <shared secret>       an application allowed to call
 *     user <user name> <password>         a Last.fm user
 * and does what the service does: it checks the api key and the call's signature (api_sig, the
 * MD5 of the sorted parameters and the secret); it gives a session key for a user's right
 * password (the authToken md5(user + md5(password)) of the mobile login, or the password itself)
 * and refuses a wrong one (error 4); with a session key it has given out it records the user's
 * now-playing track and scrobbles (error 9 for any other key). Answers are XML (<lfm status=..>)
 * or, with format=json, JSON, as the service gives them. nowPlaying() and scrobbles() tell what
 * it has recorded for a user.
 */
package onlinestandins;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class LastfmApi implements OnlineStandIns.Site {

	private final File m_accountsFile;
	private final Map<String, String> m_sessions = new HashMap<String, String>();	// session key -> user
	private final Map<String, String> m_nowPlaying = new HashMap<String, String>();	// user -> "artist - track"
	private final Map<String, List<String>> m_scrobbles = new HashMap<String, List<String>>();

	LastfmApi(File accountsFile) {
		m_accountsFile = accountsFile;
	}

	/** The user's now-playing track as "artist - track", or null. */
	public synchronized String nowPlaying(String user) {
		return m_nowPlaying.get(user);
	}

	/** The user's scrobbles as "artist - track", oldest first. */
	public synchronized List<String> scrobbles(String user) {
		List<String> list = m_scrobbles.get(user);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	@Override
	public synchronized Response serve(String path, Map<String, String> params) {
		boolean json = "json".equals(params.get("format"));
		try {
			Map<String, String> accounts = accounts();
			String method = params.get("method");
			String secret = accounts.get("api " + params.get("api_key"));
			if (method == null) {
				return error(json, 3, "Invalid Method - No method with that name in this package");
			}
			if (secret == null) {
				return error(json, 10, "Invalid API key - You must be granted a valid key by last.fm");
			}
			if (!signature(params, secret).equalsIgnoreCase(String.valueOf(params.get("api_sig")))) {
				return error(json, 13, "Invalid method signature supplied");
			}
			if (method.equals("auth.getMobileSession")) {
				String user = params.get("username");
				String password = accounts.get("user " + user);
				boolean right = password != null && (md5(user + md5(password)).equalsIgnoreCase(String.valueOf(params.get("authToken")))
						|| password.equals(params.get("password")));
				if (!right) {
					return error(json, 4, "Authentication Failed - You do not have permissions to access the service");
				}
				String key = UUID.randomUUID().toString().replace("-", "");
				m_sessions.put(key, user);
				return json ? ok(true, "{\"session\":{\"subscriber\":0,\"name\":" + OnlineStandIns.json(user) + ",\"key\":\"" + key + "\"}}")
						: ok(false, "<session>\n<name>" + OnlineStandIns.html(user) + "</name>\n<key>" + key + "</key>\n<subscriber>0</subscriber>\n</session>");
			}
			if (!method.equals("track.updateNowPlaying") && !method.equals("track.scrobble")) {
				return error(json, 3, "Invalid Method - No method with that name in this package");
			}
			String user = m_sessions.get(params.get("sk"));
			if (user == null) {
				return error(json, 9, "Invalid session key - Please re-authenticate");
			}
			if (method.equals("track.updateNowPlaying")) {
				String artist = params.get("artist");
				String track = params.get("track");
				if (artist == null || track == null) {
					return error(json, 6, "Invalid parameters - Your request is missing a required parameter");
				}
				m_nowPlaying.put(user, artist + " - " + track);
				return json ? ok(true, "{\"nowplaying\":{" + jsonTrack(artist, track) + "}}")
						: ok(false, "<nowplaying>" + xmlTrack(artist, track) + "</nowplaying>");
			}
			// track.scrobble: one (artist, track, timestamp) or a batch (artist[i], track[i], timestamp[i])
			List<String[]> batch = new ArrayList<String[]>();
			if (params.containsKey("artist")) {
				batch.add(new String[] { params.get("artist"), params.get("track"), params.get("timestamp") });
			}
			for (int i = 0; params.containsKey("artist[" + i + "]"); i++) {
				batch.add(new String[] { params.get("artist[" + i + "]"), params.get("track[" + i + "]"), params.get("timestamp[" + i + "]") });
			}
			if (batch.isEmpty()) {
				return error(json, 6, "Invalid parameters - Your request is missing a required parameter");
			}
			StringBuilder items = new StringBuilder();
			for (String[] s : batch) {
				if (s[1] == null || s[2] == null || !s[2].matches("\\d+")) {
					return error(json, 6, "Invalid parameters - Your request is missing a required parameter");
				}
				List<String> list = m_scrobbles.get(user);
				if (list == null) {
					list = new ArrayList<String>();
					m_scrobbles.put(user, list);
				}
				list.add(s[0] + " - " + s[1]);
				if (items.length() > 0 && json) {
					items.append(',');
				}
				items.append(json ? "{" + jsonTrack(s[0], s[1]) + ",\"timestamp\":\"" + s[2] + "\"}"
						: "<scrobble>" + xmlTrack(s[0], s[1]) + "<timestamp>" + s[2] + "</timestamp></scrobble>");
			}
			return json ? ok(true, "{\"scrobbles\":{\"scrobble\":[" + items + "],\"@attr\":{\"accepted\":" + batch.size() + ",\"ignored\":0}}}")
					: ok(false, "<scrobbles accepted=\"" + batch.size() + "\" ignored=\"0\">" + items + "</scrobbles>");
		} catch (Exception e) {
			return error(json, 16, "There was a temporary error processing your request: " + e);
		}
	}

	private Map<String, String> accounts() throws Exception {
		Map<String, String> accounts = new HashMap<String, String>();
		if (m_accountsFile.isFile()) {
			for (String line : Files.readAllLines(m_accountsFile.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+");
				if (f.length == 3 && (f[0].equals("api") || f[0].equals("user"))) {
					accounts.put(f[0] + " " + f[1], f[2]);
				}
			}
		}
		return accounts;
	}

	// the service's signature: md5 of every parameter (name and value, sorted by name) but
	// api_sig, format and callback, followed by the secret
	private static String signature(Map<String, String> params, String secret) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!e.getKey().equals("api_sig") && !e.getKey().equals("format") && !e.getKey().equals("callback")) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		return md5(sb.append(secret).toString());
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static String xmlTrack(String artist, String track) {
		return "<track corrected=\"0\">" + OnlineStandIns.html(track) + "</track><artist corrected=\"0\">" + OnlineStandIns.html(artist)
				+ "</artist><album corrected=\"0\"></album><albumArtist corrected=\"0\"></albumArtist><ignoredMessage code=\"0\"></ignoredMessage>";
	}

	private static String jsonTrack(String artist, String track) {
		return "\"track\":{\"corrected\":\"0\",\"#text\":" + OnlineStandIns.json(track) + "},\"artist\":{\"corrected\":\"0\",\"#text\":"
				+ OnlineStandIns.json(artist) + "},\"ignoredMessage\":{\"code\":\"0\",\"#text\":\"\"}";
	}

	private static Response ok(boolean json, String body) {
		return json ? NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", body)
				: NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/xml; charset=UTF-8",
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">\n" + body + "\n</lfm>\n");
	}

	// errors come with status 403 (key, signature, login, session) or 400, the error code in the body
	private static Response error(boolean json, int code, String message) {
		Response.Status status = (code == 4 || code == 9 || code == 10 || code == 13) ? Response.Status.FORBIDDEN : Response.Status.BAD_REQUEST;
		return json ? NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=UTF-8",
				"{\"error\":" + code + ",\"message\":" + OnlineStandIns.json(message) + "}")
				: NanoHTTPD.newFixedLengthResponse(status, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\">\n<error code=\""
						+ code + "\">" + OnlineStandIns.html(message) + "</error>\n</lfm>\n");
	}
}
