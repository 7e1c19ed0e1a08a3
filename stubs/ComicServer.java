/*
 * STAND-IN strip server, not part of the program: the real strip server can't be had here.
 * It answers the requests that comics.core.ComicURLFactory builds,
 *   http://localhost:<port>/comics/<comic>/<yyyy>/<comic><yyMMdd>.gif
 * with a GIF drawn for that comic and date, for every date from the first date up to today,
 * and 404 for any other date or path. The defaults match src/main/resources/ucomics.properties.
 *
 * Run: java stubs/ComicServer.java [port, default 8765] [first date dd/MM/yyyy, default 60 days ago]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ComicServer {

	private static final String BASE = "/comics/";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final Pattern STRIP = Pattern.compile("([^/]+)/(\\d{4})/([^/]+)(\\d{2})(\\d{2})(\\d{2})\\.gif");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		LocalDate first = args.length > 1 ? LocalDate.parse(args[1], DATE) : LocalDate.now().minusDays(60);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(BASE, exchange -> answer(exchange, first));
		server.start();
		System.out.println("Strip server on http://localhost:" + port + BASE + ", strips from " + first.format(DATE) + " to today");
	}

	private static void answer(HttpExchange aExchange, LocalDate aFirst) throws IOException {
		byte[] body = null;
		Matcher m = STRIP.matcher(aExchange.getRequestURI().getPath().substring(BASE.length()));
		if (m.matches() && m.group(1).equals(m.group(3)) && m.group(2).endsWith(m.group(4))) {
			try {
				LocalDate date = LocalDate.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
				if (!date.isBefore(aFirst) && !date.isAfter(LocalDate.now())) {
					body = draw(m.group(1), date);
				}
			} catch (DateTimeException e) {
				// not a calendar date: answered 404 below
			}
		}
		if (body == null) {
			aExchange.sendResponseHeaders(404, -1);
		} else {
			aExchange.getResponseHeaders().set("Content-Type", "image/gif");
			aExchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = aExchange.getResponseBody()) {
				os.write(body);
			}
		}
		aExchange.close();
	}

	private static byte[] draw(String aComic, LocalDate aDate) throws IOException {
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 100);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, 299, 99);
		g.drawString(aComic, 20, 40);
		g.drawString(aDate.format(DATE), 20, 70);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "gif", out);
		return out.toByteArray();
	}
}
