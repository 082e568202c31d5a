/*
 * Stands in for YouTube's search services, which the app calls to find a song's video:
 *   - the YouTube Data API v3 (www.googleapis.com/youtube/v3/): search?part=id,snippet&q=..&key=..
 *     and videos?part=contentDetails&id=..&key=.., as YouTubePlayerDialogFragment calls them
 *     through the google-api-services-youtube client;
 *   - the old GData v2 video feed (gdata.youtube.com/feeds/api/videos?q=..&alt=json, retired),
 *     which the share option reads for a link;
 *   - the video thumbnails (i.ytimg.com/vi/<id>/default.jpg) and the results page a browser
 *     opens (www.youtube.com/results?search_query=..).
 * It answers from a small catalogue file, youtube/catalogue.txt, one video a line:
 *     <video id> TAB <title> TAB <channel> TAB <length in seconds> TAB <thumbnail file in youtube/>
 * A video is found when its title and channel hold every word of the query; the order is the
 * catalogue's. Lengths are given as the API gives them (ISO 8601, e.g. PT4M3S). A Data API call
 * without a key is refused (403) as the API refuses it; any key is taken.
 */
package onlinestandins;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

class YouTubeData implements OnlineStandIns.Site {

	private static class Video {
		String id, title, channel, thumbnail;
		int seconds;
	}

	private final OnlineStandIns m_server;
	private final File m_folder;

	YouTubeData(OnlineStandIns server, File folder) {
		m_server = server;
		m_folder = folder;
	}

	@Override
	public Response serve(String path, Map<String, String> params) {
		try {
			if (path.equals("youtube/v3/search") || path.equals("youtube/v3/videos")) {
				String key = params.get("key");
				if (key == null || key.trim().length() == 0) {
					return json(Response.Status.FORBIDDEN, "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}");
				}
				return path.endsWith("search") ? search(params) : details(params.get("id"));
			}
			if (path.equals("feeds/api/videos")) {
				return feed(params.get("q"), number(params.get("max-results"), 25));
			}
			if (path.startsWith("vi/")) {
				String[] parts = path.split("/");
				for (Video v : catalogue()) {
					File f = new File(m_folder, v.thumbnail == null ? "" : v.thumbnail);
					if (parts.length > 1 && v.id.equals(parts[1]) && f.isFile()) {
						return OnlineStandIns.file(f);
					}
				}
			}
			if (path.equals("results")) {
				return resultsPage(params.get("search_query"));
			}
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
		} catch (Exception e) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	private Response search(Map<String, String> params) throws Exception {
		int max = number(params.get("maxResults"), 5);
		StringBuilder items = new StringBuilder();
		for (Video v : find(params.get("q"), max)) {
			if (items.length() > 0) {
				items.append(',');
			}
			items.append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":").append(OnlineStandIns.json(v.id))
					.append("},\"snippet\":{\"title\":").append(OnlineStandIns.json(v.title))
					.append(",\"channelTitle\":").append(OnlineStandIns.json(v.channel))
					.append(",\"thumbnails\":{\"default\":{\"url\":").append(OnlineStandIns.json(thumbnailUrl(v)))
					.append(",\"width\":120,\"height\":90}}}}");
		}
		return json(Response.Status.OK, "{\"kind\":\"youtube#searchListResponse\",\"items\":[" + items + "]}");
	}

	private Response details(String ids) throws Exception {
		StringBuilder items = new StringBuilder();
		for (Video v : catalogue()) {
			for (String id : (ids == null ? "" : ids).split(",")) {
				if (v.id.equals(id.trim())) {
					if (items.length() > 0) {
						items.append(',');
					}
					items.append("{\"kind\":\"youtube#video\",\"id\":").append(OnlineStandIns.json(v.id))
							.append(",\"contentDetails\":{\"duration\":\"").append(isoDuration(v.seconds)).append("\"}}");
				}
			}
		}
		return json(Response.Status.OK, "{\"kind\":\"youtube#videoListResponse\",\"items\":[" + items + "]}");
	}

	// the v2 feed in its JSON form (alt=json); the entry's content is the player URL /v/<id>?...
	private Response feed(String query, int max) throws Exception {
		StringBuilder entries = new StringBuilder();
		for (Video v : find(query, max)) {
			if (entries.length() > 0) {
				entries.append(',');
			}
			entries.append("{\"id\":{\"$t\":").append(OnlineStandIns.json("http://gdata.youtube.com/feeds/api/videos/" + v.id))
					.append("},\"title\":{\"$t\":").append(OnlineStandIns.json(v.title))
					.append("},\"author\":[{\"name\":{\"$t\":").append(OnlineStandIns.json(v.channel))
					.append("}}],\"content\":{\"type\":\"application\\/x-shockwave-flash\",\"src\":")
					.append(OnlineStandIns.json("http://www.youtube.com/v/" + v.id + "?version=3&f=videos&app=youtube_gdata"))
					.append("},\"media$group\":{\"yt$duration\":{\"seconds\":\"").append(v.seconds).append("\"}}}");
		}
		return json(Response.Status.OK, "{\"version\":\"1.0\",\"encoding\":\"UTF-8\",\"feed\":{\"openSearch$totalResults\":{\"$t\":"
				+ find(query, Integer.MAX_VALUE).size() + "},\"entry\":[" + entries + "]}}");
	}

	private Response resultsPage(String query) throws Exception {
		StringBuilder page = new StringBuilder("<html><head><title>").append(OnlineStandIns.html(query == null ? "" : query))
				.append(" - YouTube</title></head><body><ol>\n");
		for (Video v : find(query, 20)) {
			page.append("<li><a href='/watch?v=").append(OnlineStandIns.html(v.id)).append("'>").append(OnlineStandIns.html(v.title))
					.append("</a> ").append(OnlineStandIns.html(v.channel)).append(' ').append(v.seconds / 60).append(':')
					.append(String.format("%02d", v.seconds % 60)).append("</li>\n");
		}
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_HTML, page.append("</ol></body></html>").toString());
	}

	private String thumbnailUrl(Video v) {
		return m_server.baseUrl() + "/i.ytimg.com/vi/" + v.id + "/default.jpg";
	}

	private List<Video> find(String query, int max) throws Exception {
		List<Video> found = new ArrayList<Video>();
		for (Video v : catalogue()) {
			if (found.size() < max && OnlineStandIns.matches(query, v.title + " " + v.channel)) {
				found.add(v);
			}
		}
		return found;
	}

	private List<Video> catalogue() throws Exception {
		List<Video> videos = new ArrayList<Video>();
		File file = new File(m_folder, "catalogue.txt");
		if (!file.isFile()) {
			return videos;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 4) {
				continue;
			}
			Video v = new Video();
			v.id = f[0].trim();
			v.title = f[1].trim();
			v.channel = f[2].trim();
			v.seconds = number(f[3].trim(), 0);
			v.thumbnail = f.length > 4 ? f[4].trim() : null;
			videos.add(v);
		}
		return videos;
	}

	// ISO 8601 as the API writes lengths: PT4M3S, PT20S, PT1M, PT1H2M
	static String isoDuration(int seconds) {
		StringBuilder sb = new StringBuilder("PT");
		if (seconds >= 3600) {
			sb.append(seconds / 3600).append('H');
		}
		if (seconds % 3600 >= 60) {
			sb.append(seconds % 3600 / 60).append('M');
		}
		if (seconds % 60 > 0 || seconds == 0) {
			sb.append(seconds % 60).append('S');
		}
		return sb.toString();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static Response json(Response.IStatus status, String body) {
		return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=UTF-8", body);
	}
}
