package btdigg;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the btdigg torrent search site, which can't be reached from here. It serves
 * /search?q=&lt;words&gt;&amp;p=&lt;page&gt; from a tab-separated data file (torrents.tsv beside it),
 * ten results a page, in the markup that MainActivity.getTorrents scrapes. The app reaches it
 * through the JVM's proxy setting (http.proxyHost/http.proxyPort), so its URL stays as it is.
 * Run alone: java stubs/btdigg/BtdiggServer.java &lt;port&gt; [data file]
 */
public class BtdiggServer {

	private static final int PAGE_SIZE = 10;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/btdigg/torrents.tsv");
	}

	/** Starts the server on the port (0 for a free one) and returns it running. */
	public static HttpServer start(int port, String dataFile) throws IOException {
		List<String[]> torrents = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty()) {
				torrents.add(line.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/search", exchange -> search(exchange, torrents));
		server.start();
		return server;
	}

	private static void search(HttpExchange exchange, List<String[]> torrents) throws IOException {
		String q = "";
		int page = 0;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (name.equals("q")) {
				q = value;
			} else if (name.equals("p") && !value.isEmpty()) {
				page = Integer.parseInt(value);
			}
		}
		List<String[]> hits = new ArrayList<String[]>();
		String[] words = q.toLowerCase().trim().split("\\s+");
		for (String[] t : torrents) {
			boolean all = true;
			for (String word : words) {
				all &= t[1].toLowerCase().contains(word);
			}
			if (all) {
				hits.add(t);
			}
		}
		StringBuilder html = new StringBuilder("<html><head><title>Search</title></head><body>\n");
		for (int i = page * PAGE_SIZE; i < Math.min(hits.size(), (page + 1) * PAGE_SIZE); i++) {
			// hash, name, size, files, downloads, added, last seen, fake, file names
			String[] t = hits.get(i);
			String magnet = "magnet:?xt=urn:btih:" + t[0] + "&dn=" + URLEncoder.encode(t[1], "UTF-8");
			html.append("<table>\n<tr><td class=\"torrent_name\"><a href=\"/").append(esc(t[0])).append("\">")
					.append(esc(t[1])).append("</a></td></tr>\n<tr><td class=\"ttth\"><a href=\"")
					.append(esc(magnet)).append("\" title=\"Download via magnet-link\">magnet</a></td>")
					.append("<td class=\"ttth\"><a href=\"/").append(esc(t[0])).append("\">info</a></td></tr>\n<tr>");
			String[] values = { t[2], t[3], t[4], days(t[5]), days(t[6]), t[7] };
			for (String value : values) {
				html.append("<td class=\"attr_val\">").append(esc(value)).append("</td>");
			}
			html.append("</tr>\n<tr><td class=\"snippet\">").append(esc(t[8].replace(";", " "))).append("</td></tr>\n</table>\n");
		}
		byte[] body = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A date becomes "N days" ago; an age already in words, such as "5 hours", is served as it is. */
	private static String days(String date) {
		return date.contains(" ") ? date : ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now()) + " days";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
