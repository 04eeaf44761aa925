// Stand-in for the freeway information server, for tests and local runs. It answers each address
// the app's i68 endpoints name, working from the small data in freewayserver/data.txt (counties,
// freeways, interchanges, speed cameras, events, news, substitute roads).
package freewayserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.stream.IntStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class FreewayServer {

	static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	static final Map<String, String> DIRECTIONS = Map.of("N", "北上", "S", "南下", "E", "東向", "W", "西向");

	record County(String id, String name, double lat, double lon) {}
	record Ic(String route, String no, String name, int metre, String county, double lat, double lon,
			int incSpeed, int decSpeed, String cross) {
		String id(String dir) { return route + "-" + no + dir; }
	}
	/** inc and dec are the direction letters of travel towards higher and lower km. */
	record Route(String id, String name, String order, String inc, String dec, List<Ic> ics) {
		int index(String no) {
			for (int k = 0; k < ics.size(); k++) if (ics.get(k).no.equals(no)) return k;
			throw new IllegalArgumentException(id + "-" + no);
		}
	}
	record Camera(String id, String route, String no, String dir, double at, String limit) {}
	record Event(String route, String no, String dir, int minutesAgo, String cause, String order, String comment) {}
	record News(int daysAgo, String title, String text) {}
	record Substitute(String img, String route, String dir, String exit, String depart, String road, String label) {}

	static final List<County> COUNTIES = new ArrayList<>();
	static final List<Route> ROUTES = new ArrayList<>();
	static final List<Camera> CAMERAS = new ArrayList<>();
	static final List<Event> EVENTS = new ArrayList<>();
	static final List<News> NEWS = new ArrayList<>();
	static final List<Substitute> SUBSTITUTES = new ArrayList<>();

	static {
		System.setProperty("java.awt.headless", "true");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				FreewayServer.class.getResourceAsStream("data.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.split(" ", 11);
				switch (f[0]) {
				case "C" -> COUNTIES.add(new County(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
				case "R" -> ROUTES.add(new Route(f[1], f[2], f[3], f[4], f[5], new ArrayList<>()));
				case "I" -> route(f[1]).ics.add(new Ic(f[1], f[2], f[3], Integer.parseInt(f[4]), f[5],
						Double.parseDouble(f[6]), Double.parseDouble(f[7]),
						f[8].equals("-") ? -1 : Integer.parseInt(f[8]), f[9].equals("-") ? -1 : Integer.parseInt(f[9]), f[10]));
				case "K" -> CAMERAS.add(new Camera(f[1], f[2], f[3], f[4], Double.parseDouble(f[5]), f[6]));
				case "E" -> EVENTS.add(new Event(f[1], f[2], f[3], Integer.parseInt(f[4]), f[5], f[6], line.split(" ", 8)[7]));
				case "N" -> {
					String[] t = line.split(" ", 3)[2].split("\\|");
					NEWS.add(new News(Integer.parseInt(f[1]), t[0], t[1]));
				}
				case "S" -> SUBSTITUTES.add(new Substitute(f[1], f[3], f[4], f[6], f[8], f[9], f[10]));
				default -> { }
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Route route(String id) {
		for (Route r : ROUTES) if (r.id.equals(id)) return r;
		return null;
	}

	static County county(String id) {
		for (County c : COUNTIES) if (c.id.equals(id)) return c;
		return null;
	}

	// ------------------------------------------------------------------ server

	private static FreewayServer running;
	private final HttpServer server;

	private FreewayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "freewayserver");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Starts the server on the port of I68_SERVER (default 18068), once per JVM. */
	public static synchronized FreewayServer start() throws IOException {
		if (running == null) {
			int port = URI.create(System.getenv().getOrDefault("I68_SERVER", "http://127.0.0.1:18068")).getPort();
			running = new FreewayServer(port < 0 ? 80 : port);
		}
		return running;
	}

	public void stop() {
		server.stop(0);
		synchronized (FreewayServer.class) {
			if (running == this) running = null;
		}
	}

	public static void main(String[] a) throws IOException {
		start();
		System.out.println("freeway information stand-in listening on 127.0.0.1:" + running.server.getAddress().getPort());
	}

	private void handle(HttpExchange x) throws IOException {
		try (x) {
			x.getRequestBody().readAllBytes();
			Map<String, String> q = new HashMap<>();
			String raw = x.getRequestURI().getRawQuery();
			if (raw != null) for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) q.put(p.substring(0, eq).toLowerCase(Locale.ROOT), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
			String path = x.getRequestURI().getPath();
			LocalDateTime now = LocalDateTime.now();
			Route r = route(q.getOrDefault("freewayid", ""));
			String body = switch (path) {
			case "/Route" -> routes();
			case "/RoadContent" -> r == null ? null : roadContent(r, now);
			case "/Events" -> r == null ? null : events(r, now);
			case "/Cameras" -> r == null ? null : cameras(r);
			case "/NowLocation", "/CountyId" -> nearestCounty(number(q, "sourcepy"), number(q, "sourcepx"));
			case "/NearInterchange" -> r == null ? null : nearestInterchange(r, number(q, "sourcepy"), number(q, "sourcepx"));
			case "/Weather" -> county(q.getOrDefault("countyid", "")) == null ? null : weather(county(q.get("countyid")), now);
			case "/RoughTravel" -> travel(q.getOrDefault("sourceid", ""), q.getOrDefault("destid", ""), now);
			case "/News" -> news(now, "http://" + x.getRequestHeaders().getFirst("Host"));
			case "/NewsPage" -> newsPage(q.getOrDefault("id", ""), now);
			case "/Subituteplan" -> substitutePlan();
			default -> null;
			};
			String type = switch (path) {
			case "/Route", "/Events", "/Cameras", "/News" -> "application/json; charset=utf-8";
			case "/NewsPage", "/Subituteplan" -> "text/html; charset=utf-8";
			case "/RoadContent", "/Weather" -> "application/octet-stream"; // a gzip body
			default -> "text/plain; charset=utf-8";
			};
			if (body != null) {
				reply(x, type, body.getBytes(StandardCharsets.UTF_8), type.endsWith("octet-stream"));
			} else if (path.startsWith("/SubstituteRoad/") && path.endsWith(".png")) {
				String img = path.substring(16, path.length() - 4);
				for (Substitute s : SUBSTITUTES)
					if (s.img.equals(img)) reply(x, "image/png", substituteImage(s), false);
			} else if (path.startsWith("/cctv/") && path.endsWith(".jpg")) {
				reply(x, "image/jpeg", cctvImage(path.substring(6, path.length() - 4), now), false);
			}
			if (x.getResponseCode() < 0) {
				byte[] err = "err: not found".getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(404, err.length);
				x.getResponseBody().write(err);
			}
		}
	}

	static double number(Map<String, String> q, String name) {
		try {
			return Double.parseDouble(q.getOrDefault(name, ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Gzip bodies go out as plain bytes (no Content-Encoding): the app unzips them itself. */
	static void reply(HttpExchange x, String type, byte[] body, boolean gzip) throws IOException {
		if (gzip) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(b)) {
				z.write(body);
			}
			body = b.toByteArray();
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
	}

	static String js(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// ------------------------------------------------------------------ answers

	static String routes() {
		StringJoiner out = new StringJoiner(",", "[", "]");
		for (Route r : ROUTES)
			out.add("{\"Id\":" + js(r.id) + ",\"Name\":" + js(r.name) + ",\"Order\":" + r.order + "}");
		return out.toString();
	}

	/**
	 * Speed (km/h) of the section from interchange k-1 to k, one direction, at a time: its base
	 * speed, slower in the rush hours (more so on city sections) and for each event on it.
	 */
	static int speed(Route r, int k, boolean inc, LocalDateTime t) {
		Ic ic = r.ics.get(k);
		int base = inc ? ic.incSpeed : ic.decSpeed;
		int h = t.getHour();
		double f = h >= 7 && h < 9 || h >= 17 && h < 19 ? (base < 90 ? 0.6 : 0.85) : 1;
		for (Event e : EVENTS)
			if (e.route.equals(r.id) && e.no.equals(ic.no) && e.dir.equals(inc ? r.inc : r.dec)) f *= 0.7;
		return (int) Math.round(base * f);
	}

	/**
	 * One row per interchange, highest km first: county, id towards lower km (right), id towards
	 * higher km (left), weather, km, lon, lat, 0, speeds of the section from the previous
	 * interchange (right, left); then "&" and the update time.
	 */
	static String roadContent(Route r, LocalDateTime now) {
		StringJoiner rows = new StringJoiner("|");
		for (int k = r.ics.size() - 1; k >= 0; k--) {
			Ic ic = r.ics.get(k);
			rows.add(String.join(",", ic.county, ic.id(r.dec), ic.id(r.inc), sky(county(ic.county), now.toLocalDate())[0],
					String.valueOf(ic.metre), String.valueOf(ic.lon), String.valueOf(ic.lat), "0",
					String.valueOf(k == 0 ? -1 : speed(r, k, false, now)), String.valueOf(k == 0 ? -1 : speed(r, k, true, now))));
		}
		return rows + "&" + now.format(SECONDS);
	}

	/** Events grouped by section and direction; a section runs from its upstream interchange. */
	static String events(Route r, LocalDateTime now) {
		Map<String, StringJoiner> lists = new LinkedHashMap<>();
		Map<String, String> heads = new HashMap<>();
		for (Event e : EVENTS) {
			if (!e.route.equals(r.id)) continue;
			int k = r.index(e.no);
			boolean inc = e.dir.equals(r.inc);
			String key = e.no + e.dir;
			heads.put(key, "\"dir\":" + js(e.dir) + ",\"sectionId_Start\":" + js(r.ics.get(inc ? k - 1 : k).id(e.dir))
					+ ",\"sectionId_End\":" + js(r.ics.get(inc ? k : k - 1).id(e.dir)));
			lists.computeIfAbsent(key, n -> new StringJoiner(",", "[", "]")).add("{\"comment\":" + js(e.comment)
					+ ",\"mainCause\":" + js(e.cause) + ",\"order\":" + js(e.order)
					+ ",\"happenedTime\":" + js(now.minusMinutes(e.minutesAgo).format(MINUTES)) + "}");
		}
		StringJoiner out = new StringJoiner(",", "[", "]");
		lists.forEach((key, list) -> out.add("{" + heads.get(key) + ",\"EventList\":" + list + "}"));
		return out.toString();
	}

	/** Cameras placed along their section; Dir is the compass bearing of the traffic they watch. */
	static String cameras(Route r) {
		StringJoiner out = new StringJoiner(",", "[", "]");
		for (Camera c : CAMERAS) {
			if (!c.route.equals(r.id)) continue;
			int k = r.index(c.no);
			boolean inc = c.dir.equals(r.inc);
			Ic from = r.ics.get(inc ? k - 1 : k), to = r.ics.get(inc ? k : k - 1);
			double lat = from.lat + c.at * (to.lat - from.lat), lon = from.lon + c.at * (to.lon - from.lon);
			double dir = Math.toDegrees(Math.atan2((to.lon - from.lon) * Math.cos(Math.toRadians(lat)), to.lat - from.lat));
			out.add(String.format(Locale.ROOT, "{\"Id\":%s,\"Lat\":%.5f,\"Lon\":%.5f,\"Dir\":%.0f,\"LimitSpeed\":%s}",
					js(c.id), lat, lon, (dir + 360) % 360, c.limit));
		}
		return out.toString();
	}

	/** Squared distance on a plane scaled to the latitude. */
	static double far(double lat, double lon, double lat2, double lon2) {
		double dx = (lon - lon2) * Math.cos(Math.toRadians(lat));
		return dx * dx + (lat - lat2) * (lat - lat2);
	}

	/** The county of the nearest county seat or interchange. */
	static String nearestCounty(double lat, double lon) {
		String best = null;
		double d = Double.MAX_VALUE;
		for (County c : COUNTIES)
			if (far(lat, lon, c.lat, c.lon) < d) { d = far(lat, lon, c.lat, c.lon); best = c.id; }
		for (Route r : ROUTES)
			for (Ic ic : r.ics)
				if (far(lat, lon, ic.lat, ic.lon) < d) { d = far(lat, lon, ic.lat, ic.lon); best = ic.county; }
		return best;
	}

	static String nearestInterchange(Route r, double lat, double lon) {
		Ic best = r.ics.get(0);
		for (Ic ic : r.ics)
			if (far(lat, lon, ic.lat, ic.lon) < far(lat, lon, best.lat, best.lon)) best = ic;
		return best.id(r.dec);
	}

	static final String[][] SKY = { { "1", "晴天" }, { "2", "晴時多雲" }, { "4", "多雲" }, { "7", "陰天" },
			{ "8", "多雲短暫雨" }, { "12", "陰短暫雨" }, { "15", "多雲午後雷陣雨" } };

	/** Weather code and words of a county on a day: a fixed rotation per county. */
	static String[] sky(County c, LocalDate day) {
		return SKY[Math.floorMod(Integer.parseInt(c.id) / 7 + day.getDayOfYear() * 5, SKY.length)];
	}

	/** Seven days "code,words,temperature,update time": warmer in summer and to the south, cooler in rain. */
	static String weather(County c, LocalDateTime now) {
		StringJoiner out = new StringJoiner("|");
		for (int i = 0; i < 7; i++) {
			LocalDate day = now.toLocalDate().plusDays(i);
			String[] sky = sky(c, day);
			double t = 23 + 5.5 * Math.cos(2 * Math.PI * (day.getDayOfYear() - 200) / 365.0) - (c.lat - 23.5) * 1.5
					- (Integer.parseInt(sky[0]) >= 8 ? 2 : 0);
			out.add(sky[0] + "," + sky[1] + "," + Math.round(t) + "," + now.format(SECONDS));
		}
		return out.toString();
	}

	/** Index of the first interchange of a route in a county, or -1. */
	static int first(Route r, String county) {
		for (int k = 0; k < r.ics.size(); k++) if (r.ics.get(k).county.equals(county)) return k;
		return -1;
	}

	/** Counties a route passes from one county to another, in travel order, or null. */
	static List<String> counties(Route r, String from, String to) {
		int i = first(r, from), j = first(r, to);
		if (i < 0 || j < 0) return null;
		LinkedHashSet<String> out = new LinkedHashSet<>();
		for (int k = i; k != j; k += Integer.signum(j - i)) out.add(r.ics.get(k).county);
		out.add(to);
		return new ArrayList<>(out);
	}

	/**
	 * Travel time over the first two freeways that both join the counties, each over the counties
	 * they share: per county "id,county,km,minutes,length,speed,index|", the last "id,county,km&".
	 * Empty when no two freeways join them.
	 */
	static String travel(String from, String to, LocalDateTime now) {
		for (int a = 0; a < ROUTES.size() && !from.equals(to); a++)
			for (int b = a + 1; b < ROUTES.size(); b++) {
				List<String> shared = counties(ROUTES.get(a), from, to), other = counties(ROUTES.get(b), from, to);
				if (shared == null || other == null) continue;
				shared.retainAll(other);
				return leg(ROUTES.get(a), shared, now) + leg(ROUTES.get(b), shared, now);
			}
		return "";
	}

	static String leg(Route r, List<String> counties, LocalDateTime now) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < counties.size(); i++) {
			int k = first(r, counties.get(i));
			out.append(r.id).append(',').append(counties.get(i)).append(',').append(r.ics.get(k).metre / 1000);
			if (i == counties.size() - 1) return out.append('&').toString();
			int j = first(r, counties.get(i + 1));
			double km = 0, hours = 0;
			for (int s = Math.min(k, j) + 1; s <= Math.max(k, j); s++) {
				double len = (r.ics.get(s).metre - r.ics.get(s - 1).metre) / 1000.0;
				km += len;
				hours += len / speed(r, s, j > k, now);
			}
			out.append(String.format(Locale.ROOT, ",%d,%d,%.1f,%d|", Math.max(1, Math.round(hours * 60)), Math.round(km), km / hours, i));
		}
		return out.toString();
	}

	static String news(LocalDateTime now, String base) {
		StringJoiner out = new StringJoiner(",", "[", "]");
		// Newest first, whatever the data file's order; each item keeps its index as its Id.
		IntStream.range(0, NEWS.size()).boxed().sorted(Comparator.comparingInt(i -> NEWS.get(i).daysAgo)).forEach(i ->
			out.add("{\"Title\":" + js(NEWS.get(i).title) + ",\"Date\":" + js(now.minusDays(NEWS.get(i).daysAgo).format(DAY))
					+ ",\"Link\":" + js(base + "/NewsPage?Id=" + i) + "}"));
		return out.toString();
	}

	static String newsPage(String id, LocalDateTime now) {
		for (int i = 0; i < NEWS.size(); i++)
			if (String.valueOf(i).equals(id))
				return page(NEWS.get(i).title, "<p>" + now.minusDays(NEWS.get(i).daysAgo).format(DAY) + "</p><p>" + NEWS.get(i).text + "</p>");
		return null;
	}

	static String substitutePlan() {
		StringBuilder list = new StringBuilder("<ul>");
		for (Substitute s : SUBSTITUTES)
			list.append("<li><a href=\"SubstituteRoad/").append(s.img).append(".png\">").append(route(s.route) != null ? route(s.route).name : s.route)
					.append(" ").append(DIRECTIONS.get(s.dir)).append(" ").append(s.exit).append(" → ").append(s.depart).append("：改行").append(s.road).append("</a></li>");
		return page("替代道路計畫", "<p>國道壅塞時，可於下列交流道下，改行替代道路後再上國道。</p>" + list + "</ul>");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	// ------------------------------------------------------------------ pictures

	/** The substitute road as an orange detour below a grey freeway, with its label. */
	static byte[] substituteImage(Substitute s) throws IOException {
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xDDEEDD));
		g.fillRect(0, 0, 320, 200);
		g.setColor(Color.GRAY);
		g.fillRect(0, 60, 320, 16);
		g.setColor(new Color(0xFF8800));
		g.fillRect(40, 76, 8, 70);
		g.fillRect(40, 140, 240, 8);
		g.fillRect(272, 76, 8, 70);
		return encode(img, g, "png", s.img + "  " + s.label);
	}

	/** A road seen from above with cars that move on with the clock, and the camera id. */
	static byte[] cctvImage(String id, LocalDateTime now) throws IOException {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x556655));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 80, 320, 100);
		for (int i = 0; i < 4; i++) {
			g.setColor(i % 2 == 0 ? Color.RED : Color.WHITE);
			g.fillRect((now.getSecond() * 8 + i * 90) % 320, 90 + i * 22, 30, 14);
		}
		return encode(img, g, "jpg", id + "  " + now.format(SECONDS));
	}

	static byte[] encode(BufferedImage img, Graphics2D g, String format, String words) throws IOException {
		try {
			g.setColor(Color.BLACK);
			g.drawString(words, 8, 20);
		} catch (Throwable noFonts) {
			// a machine without fonts gets the picture without words
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}
}
