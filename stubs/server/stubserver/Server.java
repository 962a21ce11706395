// Replacement for the app's own server (not reachable here): answers the servlets under /servlet/ from in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State.Activity;
import stubserver.State.Comment;
import stubserver.State.Event;
import stubserver.State.Trip;
import stubserver.State.User;

/**
 * Serves /servlet/&lt;Name&gt; (JSON, UTF-8, always HTTP 200 for a known servlet) and /files/&lt;name&gt; (pictures,
 * activity pages). Use {@link #start(int)} in-process or {@link #main(String[])}.
 */
public class Server {

	/** Keys whose values the app URL-encodes itself before HttpRequest encodes them again. */
	private static final Set<String> TWICE = new LinkedHashSet<>(Arrays.asList("key", "device"));

	private final HttpServer http;
	private final ExecutorService pool;
	private final State state;
	private final Sns sns;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private Server(HttpServer http, ExecutorService pool, State state) {
		this.http = http;
		this.pool = pool;
		this.state = state;
		this.sns = new Sns(state);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with a fresh state from seed.json. */
	public static Server start(int port) throws IOException {
		State state = State.load();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		Server s = new Server(http, pool, state);
		http.createContext("/", s::handle);
		http.setExecutor(pool);
		http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		Server s = start(Integer.parseInt(args[0]));
		System.out.println("stub server listening on http://127.0.0.1:" + s.port() + "/servlet/");
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/files/")) {
				byte[] data;
				synchronized (state) {
					data = state.files.get(path.substring(7));
				}
				if (data == null) {
					send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, type(path), data);
				}
				return;
			}
			Object reply;
			Req r = new Req(ex, port());
			synchronized (state) {
				reply = path.startsWith("/servlet/") ? answer(path.substring(9), r) : sns.answer(path, r);
			}
			if (reply == null) {
				send(ex, 404, "application/json; charset=UTF-8", "{\"ret\":0,\"Message\":\"unknown servlet\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static String type(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".html")) return "text/html; charset=UTF-8";
		return "application/octet-stream";
	}

	/**
	 * One request: query and form fields (decoded), multipart fields (a file part's value is its file name, its
	 * bytes are in files), and the Host to build URLs from.
	 */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final String host;

		Req(HttpExchange ex, int port) throws IOException {
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null || h.isEmpty() || !h.contains(":") ? "127.0.0.1:" + port : h;
			form(ex.getRequestURI().getRawQuery());
			String type = nz(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type.startsWith("multipart/")) {
				parts(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		/** Parts of a multipart body read as ISO-8859-1, so that each char is one byte. */
		private void parts(String body, String boundary) {
			for (String part : body.split("--" + Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
				if (head < 0 || !name.find() || name.start() > head) continue;
				String data = part.substring(head + 4);
				if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
				byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
				Matcher file = Pattern.compile("filename=\"?([^\"\r\n]*)").matcher(part.substring(0, head));
				if (file.find()) {
					files.put(name.group(1), bytes);
					p.put(name.group(1), file.group(1));
				} else {
					p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		private void form(String raw) {
			if (raw == null) return;
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				if (TWICE.contains(k)) v = decode(v);
				p.put(k, v);
			}
		}

		String get(String k) {
			return p.get(k);
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int def) {
			return State.toInt(p.get(k), def);
		}

		/** Absolute URL of a file on this server. */
		String url(String name) {
			if (name == null || name.isEmpty()) return "";
			return "http://" + host + "/files/" + name;
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ret(int ret, String message) {
		return obj("ret", ret, "Message", message);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	// ---- servlets ----

	private Object answer(String name, Req r) throws Exception {
		switch (name) {
			case "Login": return login(r);
			case "FirstInvoke": return obj("ret", 1);
			case "UpdateSver": return obj("ret", 1, "Message", "已是最新版本");
			case "TujiList": return tujiList(r);
			case "ScreenAndBanner": return screenAndBanner(r);
			case "SearchTrip": return searchTrip(r);
			case "LeastTrip": return leastTrip(r);
			case "FocusTuji": return focusTuji(r);
			case "GetPersonInfo": return personInfo(r);
			case "Activity": return activity(r);
			case "News": return news(r);
			// trip recording
			case "POI": return poi(r);
			default: return null;
		}
	}

	// -- accounts --

	private Object login(Req r) {
		User u = state.userByEmail(r.s("Email"));
		if (u == null) return ret(-1, "该邮箱尚未注册");
		if (u.password == null || !u.password.equals(r.get("PassWord"))) return ret(0, "邮箱或密码错误");
		return profile(u, r, true, -1);
	}

	/** A UserInfo; own = also e-mail and phone; host = the asking user for IsFan/RelationShip (-1 = none). */
	private Map<String, Object> profile(User u, Req r, boolean own, int host) {
		int open = 0, pri = 0, fri = 0, fav = 0;
		for (Trip t : state.trips) {
			if (t.uid == u.uid) {
				if (t.publish == 0) open++;
				else if (t.publish == 1) pri++;
				else fri++;
			}
			if (t.wants.contains(u.uid)) fav++;
		}
		return obj("ret", 1, "uid", String.valueOf(u.uid), "NickName", nz(u.nickname), "UserName", nz(u.nickname),
				"HeadIcon", r.url(u.icon), "Location", nz(u.location), "Gender", nz(u.gender), "Level", u.level,
				"Profile", nz(u.profile), "Domain", u.domain == null || u.domain.isEmpty() ? String.valueOf(u.uid) : u.domain,
				"Email", own ? nz(u.email) : null, "PhoneNum", own ? nz(u.phone) : null, "Jump", u.jump,
				"FocusCount", state.following(u.uid).size(), "FansCount", state.fans(u.uid).size(),
				"OpenTrip", open, "PriTrip", pri, "FriOnlyVisTrip", fri, "FavTrip", fav, "MessageCount", 0,
				"IsFan", host > 0 && state.follows(host, u.uid) ? 1 : 0,
				"RelationShip", host > 0 ? state.relationship(host, u.uid) : 0);
	}

	private Object personInfo(Req r) {
		User u = state.user(r.s("UID"));
		if (u == null) return obj("ret", 0, "Message", "用户不存在", "uid", r.s("UID"), "HeadIcon", "", "UserName", "", "NickName", "");
		return profile(u, r, "0".equals(r.s("Tag")), r.i("HostUID", -1));
	}

	// -- trip lists --

	private Map<String, Object> tripJson(Trip t, Req r) {
		User o = state.user(t.uid);
		String cover = t.cover;
		List<Map<String, Object>> comments = new ArrayList<>();
		for (int i = t.comments.size() - 1; i >= 0 && comments.size() < 3; i--) {
			comments.add(commentJson(t.comments.get(i), r));
		}
		return obj("TripID", t.id, "UID", t.uid, "Title", nz(t.title), "Describe", nz(t.describe),
				"Location", nz(t.place), "coordinate", nz(t.place), "TirpTime", String.valueOf(t.seconds),
				"TripLength", t.length == null || t.length.isEmpty() ? "0" : t.length,
				"NetFav", t.wants.size(), "LikeCount", t.likes.size(), "CommentCount", t.comments.size(),
				"PublishStatus", t.publish, "HeadIcon", o == null ? "" : r.url(o.icon),
				"NickName", o == null ? "" : nz(o.nickname), "Level", o == null ? 0 : o.level, "Tag", "Ituji",
				"CreateTime", t.created, "ModifyTime", t.modified, "S_DefaultImage", r.url(cover),
				"MomentCount", t.moments.size(), "Catalog", String.valueOf(t.catalog), "Mode", t.mode,
				"UploadStatus", 1, "Device", nz(t.device), "CommentInfo", comments);
	}

	private Map<String, Object> commentJson(Comment c, Req r) {
		User u = state.user(c.uid);
		return obj("UID", c.uid, "NickName", u == null ? "" : nz(u.nickname), "HeadIcon", u == null ? "" : r.url(u.icon),
				"Comment", c.text, "UserSrc", "Android", "CreateTime", c.time);
	}

	/** {TripInfo:[…], TripNumber, TotalPage} for page pageid of contentNum rows. */
	private Map<String, Object> tripPage(List<Trip> list, Req r) {
		int size = Math.max(1, r.i("contentNum", 10));
		int page = Math.max(1, r.i("pageid", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
			rows.add(tripJson(list.get(i), r));
		}
		return obj("TripInfo", rows, "TripNumber", String.valueOf(list.size()), "TotalPage", (list.size() + size - 1) / size);
	}

	private List<Trip> publicTrips() {
		List<Trip> l = new ArrayList<>();
		for (Trip t : state.trips) {
			if (t.publish == 0) l.add(t);
		}
		l.sort(NEWEST);
		return l;
	}

	private static final Comparator<Trip> NEWEST = (a, b) -> b.modified.compareTo(a.modified);

	private static int heat(Trip t) {
		return t.likes.size() + t.comments.size() + t.wants.size();
	}

	/** RequestType 0 newest, 1 recommended, 2 hot (likes + comments + wants). */
	private Object tujiList(Req r) {
		List<Trip> l = publicTrips();
		int type = r.i("RequestType", 0);
		if (type == 1) {
			l.removeIf(t -> !t.recommended);
		} else if (type == 2) {
			l.sort((a, b) -> heat(b) != heat(a) ? heat(b) - heat(a) : NEWEST.compare(a, b));
		}
		return tripPage(l, r);
	}

	private Object searchTrip(Req r) {
		String key = r.s("key").toLowerCase();
		List<Trip> l = new ArrayList<>();
		for (Trip t : publicTrips()) {
			User o = state.user(t.uid);
			String text = (nz(t.title) + "\n" + nz(t.describe) + "\n" + nz(t.place) + "\n" + (o == null ? "" : nz(o.nickname))).toLowerCase();
			if (text.contains(key)) l.add(t);
		}
		return tripPage(l, r);
	}

	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Public trips with a position, nearest to lon/lat first. */
	private Object leastTrip(Req r) {
		double lon = State.toDouble(r.get("lon"), 0), lat = State.toDouble(r.get("lat"), 0);
		List<Trip> l = publicTrips();
		l.removeIf(t -> t.lon == 0 && t.lat == 0);
		l.sort(Comparator.comparingDouble(t -> distance(lon, lat, t.lon, t.lat)));
		return tripPage(l, r);
	}

	/** Trips of the users UID follows that UID may see, newest first. */
	private Object focusTuji(Req r) {
		int uid = r.i("UID", -1);
		List<Trip> l = new ArrayList<>();
		for (Trip t : state.trips) {
			if (state.follows(uid, t.uid) && state.visible(t, uid)) l.add(t);
		}
		l.sort(NEWEST);
		return tripPage(l, r);
	}

	private Object screenAndBanner(Req r) {
		int size = Math.max(240, Math.min(1080, r.i("Size", 480)));
		String screen = "screen_" + size + ".png", banner = "banner_" + size + ".png";
		if (!state.files.containsKey(screen)) {
			state.files.put(screen, State.png(size, size * 5 / 3, 0x2E7D9A));
			state.files.put(banner, State.png(size, size / 4, 0xE07B39));
		}
		return obj("Screen", r.url(screen), "Banner", r.url(banner));
	}

	// -- news --

	/** What UID sees: others' doings about UID, and the doings of those UID follows; newest first. */
	private List<Event> trendsOf(int uid) {
		List<Event> l = new ArrayList<>();
		for (Event e : state.news) {
			if (e.uid != uid && (e.about == uid || state.follows(uid, e.uid))) l.add(e);
		}
		l.sort((a, b) -> b.time.compareTo(a.time));
		return l;
	}

	/** Count of trends newer than TimeStamp (all when empty). */
	private Object news(Req r) {
		String since = r.s("TimeStamp");
		int n = 0;
		for (Event e : trendsOf(r.i("UID", -1))) {
			if (e.time.compareTo(since) > 0) n++;
		}
		return obj("Count", n);
	}

	/** Activities published after TimeStamp (all when empty); TimeStamp = the newest one's time. */
	private Object activity(Req r) {
		String since = r.s("TimeStamp");
		String newest = since;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Activity a : state.activities) {
			if (a.time.compareTo(since) > 0) {
				rows.add(obj("Id", a.id, "Name", a.name, "Url", r.url(a.url), "StartTime", a.start, "EndTime", a.end, "Content", a.content));
			}
			if (a.time.compareTo(newest) > 0) newest = a.time;
		}
		return obj("TimeStamp", newest, "Activity", rows);
	}

	// -- trip recording --

	/** Named places within 5 km of lon/lat, nearest first, 10 a page. */
	private Object poi(Req r) {
		List<State.Place> near = state.near(State.toDouble(r.get("lat"), 0), State.toDouble(r.get("lon"), 0), 5);
		int page = Math.max(1, r.i("pageid", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * 10; i < Math.min(near.size(), page * 10); i++) {
			rows.add(obj("name", near.get(i).name, "address", near.get(i).address));
		}
		return obj("ret", 1, "pois", rows);
	}
}
