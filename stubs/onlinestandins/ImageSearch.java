/*
 * Stands in for Yahoo image search (images.search.yahoo.com/search/images?...&p=<query>), whose
 * results page the app scrapes for album art, and for the hosts of the images it links to. It
 * answers from a folder of image files, images/*.png|jpg|gif: the results are the images whose
 * file names hold every word of the query (e.g. first_light_the_quiet_hours.png for "The Quiet
 * Hours First Light"), each given as Yahoo gave it, a data entry with the image URL ("iurl") and
 * its real height and width ("h", "w"). The image URLs point back at this server
 * (/images/<file>), which serves the files. No match gives a page without results.
 */
package onlinestandins;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

class ImageSearch implements OnlineStandIns.Site {

	private final OnlineStandIns m_server;
	private final File m_folder;

	ImageSearch(OnlineStandIns server, File folder) {
		m_server = server;
		m_folder = folder;
	}

	@Override
	public Response serve(String path, Map<String, String> params) {
		try {
			if (path.startsWith("search/images")) {
				return results(params.get("p"));
			}
			// an image file: /images/<file>
			File f = new File(m_folder, new File(path).getName());
			if (path.length() > 0 && f.isFile()) {
				return OnlineStandIns.file(f);
			}
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
		} catch (Exception e) {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	private Response results(String query) throws Exception {
		StringBuilder page = new StringBuilder("<html><head><title>")
				.append(OnlineStandIns.html(query == null ? "" : query)).append(" - Yahoo Image Search Results</title></head><body>\n<ul id='sres'>\n");
		int count = 0;
		File[] files = m_folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				String name = f.getName();
				int dot = name.lastIndexOf('.');
				if (dot <= 0 || !OnlineStandIns.matches(query, name.substring(0, dot))) {
					continue;
				}
				BufferedImage image = ImageIO.read(f);
				if (image == null) {
					continue;
				}
				String url = m_server.baseUrl() + "/images/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
				page.append("<li class='ld'><a href='#'><img src='").append(OnlineStandIns.html(url)).append("'></a>")
						.append("<div class='data' data='{\"iurl\":").append(OnlineStandIns.json(url).replace("'", "&#39;"))
						.append(",\"h\":\"").append(image.getHeight()).append("\",\"w\":\"").append(image.getWidth())
						.append("\",\"tw\":\"").append(Math.min(image.getWidth(), 160)).append("\",\"alt\":")
						.append(OnlineStandIns.json(name.substring(0, dot).replace('_', ' '))).append("}'></div></li>\n");
				count++;
			}
		}
		page.append("</ul>\n");
		if (count == 0) {
			page.append("<p class='zrp'>We did not find results for: ").append(OnlineStandIns.html(query == null ? "" : query)).append("</p>\n");
		}
		page.append("</body></html>\n");
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, NanoHTTPD.MIME_HTML, page.toString());
	}
}
