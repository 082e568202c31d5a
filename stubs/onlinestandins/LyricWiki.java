/*
 * Stands in for LyricWiki (lyrics.wikia.com, shut down), from which LyricsRBFActivity downloads
 * lyrics: GET /<Artist>:<Song> is the wiki page of that song. It answers from a folder of lyrics
 * text files, lyrics/<Artist>/<Song>.txt, one line of the song a line.
 *
 * Page titles are matched as the wiki matched them: exactly, except that "_" and " " are the
 * same and the first letter of the title is always a capital, so "The Quiet Hours:morning light" is not the
 * page "The Quiet Hours:Morning Light" (the app's retries capitalise the song for this). A page
 * that exists is the wiki's song page, the lyrics in <div class='lyricbox'> after the ringtone
 * box and before the comment that follows them; one that does not is the wiki's "page does not
 * exist" answer, status 404.
 */
package onlinestandins;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

class LyricWiki implements OnlineStandIns.Site {

	private final File m_folder;

	LyricWiki(File folder) {
		m_folder = folder;
	}

	@Override
	public Response serve(String path, Map<String, String> params) {
		String title = title(path);
		File file = find(title);
		if (file == null) {
			String page = "<html><head><title>" + OnlineStandIns.html(title) + " - LyricWiki</title></head><body>"
					+ "<h1>" + OnlineStandIns.html(title) + "</h1>"
					+ "<div class='noarticletext'>This page needs content. You can help by adding a sentence or a photo!</div>"
					+ "</body></html>";
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_HTML, page);
		}
		try {
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			StringBuilder lyrics = new StringBuilder();
			for (int i = 0; i < lines.size(); i++) {
				if (i > 0) {
					lyrics.append("<br />");
				}
				lyrics.append(OnlineStandIns.html(lines.get(i)));
			}
			String page = "<html><head><title>" + OnlineStandIns.html(title) + " Lyrics - LyricWiki</title></head><body>"
					+ "<h1>" + OnlineStandIns.html(title) + " Lyrics</h1>\n"
					+ "<div class='lyricbox'><div class='rtMatcher'><a href='/ringtones'>Send ringtone to your cell</a></div>"
					+ lyrics + "\n<!-- \nNewPP limit report\n-->\n</div>\n"
					+ "<p>Lyrics licensed by the publisher.</p></body></html>";
			return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_HTML, page);
		} catch (Exception e) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	// the page title of a path: underscores are spaces and the first letter is a capital
	private static String title(String path) {
		String title = path.replace('_', ' ').trim();
		if (title.length() > 0) {
			title = title.substring(0, 1).toUpperCase() + title.substring(1);
		}
		return title;
	}

	// the lyrics file of the page "<Artist>:<Song>", or null when there is no such page
	private File find(String title) {
		int colon = title.indexOf(':');
		if (colon <= 0 || colon == title.length() - 1) {
			return null;
		}
		String artist = title.substring(0, colon).trim();
		String song = title.substring(colon + 1).trim();
		File[] artists = m_folder.listFiles();
		if (artists == null) {
			return null;
		}
		for (File a : artists) {
			if (a.isDirectory() && title(a.getName()).equals(artist)) {
				File[] songs = a.listFiles();
				for (File s : songs == null ? new File[0] : songs) {
					String name = s.getName();
					if (name.endsWith(".txt") && name.substring(0, name.length() - 4).replace('_', ' ').trim().equals(song)) {
						return s;
					}
				}
			}
		}
		return null;
	}
}
