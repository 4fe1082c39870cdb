/*
 * Stand-in for the TDnet list web API (webapi.yanoshin.jp) that TDService fetches, which no
 * machine here reaches. A JDK-only HTTP server written from TDService's and TDParser's calls.
 *
 * Run alone: java stubs/TDnetFeedStub.java <disclosures file> [port, default 80]
 * Each request reads the disclosures file anew, so a line added to it is a new disclosure.
 * One disclosure a line, fields separated by tabs, in the order of FIELDS below; the fields
 * after title may be left out. Blank lines and lines starting with # are skipped.
 *
 *   GET /webapi/tdnet/list/recent.xml2            the newest items, newest first
 *   GET /webapi/tdnet/list/today.xml2?limit=N     today's items in Tokyo time, at most N
 *   GET /webapi/tdnet/list/CODE.xml2              the items of a 4-digit code (company_code / 10)
 *   anything else                                 404
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TDnetFeedStub {
	static final String[] FIELDS = { "id", "pubdate", "company_code", "company_name", "title",
			"document_url", "url_report_type_summary", "url_report_type_fs_consolidated",
			"url_report_type_fs_non_consolidated", "url_report_type_earnings_forecast",
			"url_report_type_expected_dividends", "url_xbrl", "markets_string", "update_history" };
	static final int RECENT = 100;
	static final Pattern PATH = Pattern.compile("/webapi/tdnet/list/(recent|today|\\d{4})\\.xml2");
	static final Pattern LIMIT = Pattern.compile("(?:^|&)limit=(\\d+)");

	public static HttpServer start(Path file, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, file));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
		System.out.println("TDnet feed stand-in serving " + args[0]);
	}

	static void answer(HttpExchange exchange, Path file) throws IOException {
		Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
		if (!m.matches()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String list = m.group(1);
		int limit = RECENT;
		Predicate<String[]> keep = item -> true;
		if (list.equals("today")) {
			String today = LocalDate.now(ZoneId.of("Asia/Tokyo")).toString();
			keep = item -> item[1].startsWith(today);
			String query = exchange.getRequestURI().getQuery();
			Matcher l = LIMIT.matcher(query == null ? "" : query);
			limit = l.find() ? Integer.parseInt(l.group(1)) : Integer.MAX_VALUE;
		} else if (!list.equals("recent")) {
			int code = Integer.parseInt(list);
			keep = item -> item[2].matches("\\d+") && Integer.parseInt(item[2]) / 10 == code;
			limit = Integer.MAX_VALUE;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>\n");
		read(file).stream().filter(keep).limit(limit).forEach(item -> {
			xml.append("<item>");
			for (int i = 0; i < FIELDS.length; i++) {
				xml.append('<').append(FIELDS[i]).append('>')
						.append(escape(i < item.length ? item[i] : ""))
						.append("</").append(FIELDS[i]).append('>');
			}
			xml.append("</item>\n");
		});
		byte[] body = xml.append("</items>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The disclosures of the file, newest pubdate first, then the higher id first. */
	static List<String[]> read(Path file) throws IOException {
		List<String[]> items = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				items.add(line.split("\t", -1));
			}
		}
		items.sort(Comparator.<String[], String>comparing(item -> item[1])
				.thenComparing(item -> item[0].matches("\\d+") ? Long.parseLong(item[0]) : 0L)
				.reversed());
		return items;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
