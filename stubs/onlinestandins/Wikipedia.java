/*
 * Stands in for Wikipedia (en.wikipedia.org), whose pages the app's wiki views load: /wiki/<Title>
 * is an article and /wiki/Special:Search?search=<words> a search, which goes straight to the
 * article whose title holds all the words, or else lists the articles whose title or text hold
 * them. It answers from a folder of article text files, wiki/<Title>.txt (paragraphs separated
 * by blank lines); "_" and " " in titles are the same. A title without an article gives the
 * wiki's "does not have an article" page, status 404.
 */
package onlinestandins;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

class Wikipedia implements OnlineStandIns.Site {

	private final File m_folder;

	Wikipedia(File folder) {
		m_folder = folder;
	}

	@Override
	public Response serve(String path, Map<String, String> params) {
		try {
			if (!path.startsWith("wiki/")) {
				return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
			}
			String title = path.substring("wiki/".length()).replace('_', ' ').trim();
			if (title.equals("Special:Search")) {
				return search(params.get("search"));
			}
			File article = new File(m_folder, title + ".txt");
			if (title.length() == 0 || title.contains("/") || !article.isFile()) {
				return page(Response.Status.NOT_FOUND, title, "<p>Wikipedia does not have an article with this exact name.</p>");
			}
			StringBuilder body = new StringBuilder();
			for (String paragraph : new String(Files.readAllBytes(article.toPath()), StandardCharsets.UTF_8).split("\\n\\s*\\n")) {
				if (paragraph.trim().length() > 0) {
					body.append("<p>").append(OnlineStandIns.html(paragraph.trim())).append("</p>\n");
				}
			}
			return page(Response.Status.OK, title, body.toString());
		} catch (Exception e) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	private Response search(String words) throws Exception {
		File[] files = m_folder.listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		StringBuilder list = new StringBuilder();
		for (File f : files) {
			String title = f.getName().replaceFirst("\\.txt$", "");
			if (!f.getName().endsWith(".txt")) {
				continue;
			}
			if (OnlineStandIns.matches(words, title)) {
				Response go = NanoHTTPD.newFixedLengthResponse(Response.Status.FOUND, NanoHTTPD.MIME_HTML, "");
				go.addHeader("Location", "/en.wikipedia.org/wiki/" + URLEncoder.encode(title.replace(' ', '_'), "UTF-8"));
				return go;
			}
			if (OnlineStandIns.matches(words, title + " " + new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))) {
				list.append("<li><a href='/en.wikipedia.org/wiki/").append(OnlineStandIns.html(URLEncoder.encode(title.replace(' ', '_'), "UTF-8")))
						.append("'>").append(OnlineStandIns.html(title)).append("</a></li>\n");
			}
		}
		String body = list.length() > 0 ? "<ul class='mw-search-results'>\n" + list + "</ul>\n" : "<p>There were no results matching the query.</p>";
		return page(Response.Status.OK, "Search results", body);
	}

	private static Response page(Response.Status status, String title, String body) {
		return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_HTML, "<html><head><title>" + OnlineStandIns.html(title)
				+ " - Wikipedia</title></head><body><h1>" + OnlineStandIns.html(title) + "</h1>\n" + body + "</body></html>\n");
	}
}
