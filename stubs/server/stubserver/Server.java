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
import java.net.URI;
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
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State.Activity;
import stubserver.State.Comment;
import stubserver.State.Event;
import stubserver.State.Moment;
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
				if (data == null || !onFile.test(path.substring(7))) {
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
			if (reply instanceof URI) {
				ex.getResponseHeaders().set("Location", reply.toString());
				send(ex, 302, "text/plain", new byte[0]);
				return;
			}
			if (reply == null) {
				send(ex, 404, "application/json; charset=UTF-8", "{\"ret\":0,\"Message\":\"unknown servlet\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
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
		/** Every file part by its file name, also when several parts share one field name. */
		final Map<String, byte[]> uploads = new LinkedHashMap<>();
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
					uploads.put(file.group(1), bytes);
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
			// share a trip, invite friends
			case "GetSNS": return getSns(r);
			case "SearchSNS": return searchSns(r);
			// trip page, moments, comments
			case "QueryGood": return queryGood(r);
			case "Good": return good(r);
			case "CancelGood": return cancelGood(r);
			case "Like": return like(r);
			case "MomentList": return momentList(r);
			case "Comment": return commentList(r);
			case "SubmitComment": return submitComment(r);
			case "CommentMoment": return commentMoment(r);
			// profiles, follow and fan lists, news feed
			case "PersonalTujiList": return personalTujiList(r);
			case "GoodList": return goodList(r);
			case "FollowList": return userList(r, true);
			case "FanList": return userList(r, false);
			case "Attention": return attention(r);
			case "SearchTripByTripID": return searchTripById(r);
			case "Trends": return trends(r);
			// accounts: register, profile, password, SNS sign-in
			case "UserReg": return userReg(r);
			case "Infomation": return information(r);
			case "Recommand": return recommend(r);
			case "BatchFocus": return batchFocus(r);
			case "FindPassWord": return findPassword(r);
			case "ModifyPassWord": return modifyPassword(r);
			case "UpdateHeadIcon": return updateHeadIcon(r);
			case "GetUidServlet": return snsLogin(r);
			case "JumpActLogin": return skip(r);
			case "ActLogin": return activate(r);
			case "Binding": return bind(r);
			// settings, help, feedback
			case "FeedBack": return feedback(r);
			// my trips on the device: upload and re-check
			case "QueryTrip": return queryTrip(r);
			case "BatchQueryTrip": return batchQueryTrip(r);
			case "FileUpload": return fileUpload(r);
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

	// -- trip page, moments, comments --

	private Trip trip(String id) {
		for (Trip t : state.trips) {
			if (t.id.equals(id)) return t;
		}
		return null;
	}

	private static Moment moment(Trip t, String id) {
		for (Moment m : t == null ? new ArrayList<Moment>() : t.moments) {
			if (m.id.equals(id)) return m;
		}
		return null;
	}

	private static String now() {
		return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** ret 1 when UID wants to go to TripID. */
	private Object queryGood(Req r) {
		Trip t = trip(r.s("TripID"));
		return obj("ret", t != null && t.wants.contains(r.i("UID", -1)) ? 1 : 0);
	}

	/** ret 1 added, -1 already wanted, 0 no such trip or user. */
	private Object good(Req r) {
		Trip t = trip(r.s("TripID"));
		if (t == null || state.user(r.s("UID")) == null) return ret(0, "操作失败");
		return t.wants.add(r.i("UID", -1)) ? ret(1, "已加入想去") : ret(-1, "已经想去了");
	}

	private Object cancelGood(Req r) {
		Trip t = trip(r.s("TripID"));
		return t != null && t.wants.remove(r.i("UID", -1)) ? ret(1, "已取消想去") : ret(0, "取消失败");
	}

	/** A trip's like, or with Tag 1 a moment's (MomentId): ret 1 counted, -1 already liked, -2 failed. */
	private Object like(Req r) {
		Trip t = trip(r.s("TripID"));
		Moment m = moment(t, r.s("MomentId"));
		Set<Integer> likes = "1".equals(r.s("Tag")) ? (m == null ? null : m.likes) : (t == null ? null : t.likes);
		if (likes == null || state.user(r.s("UID")) == null) return ret(-2, "赞失败");
		return likes.add(r.i("UID", -1)) ? ret(1, "赞成功") : ret(-1, "已经赞过了");
	}

	private Map<String, Object> momentJson(Moment m, Req r) {
		return obj("MomentID", m.id, "Title", nz(m.title), "Describe", nz(m.describe), "CreateTime", m.time,
				"ModifyTime", m.time, "Mark", nz(m.mark), "MomentMark", nz(m.momentmark), "Image", r.url(m.image),
				"Audio", r.url(m.audio), "LinkedPlace", nz(m.place), "coordinate", m.lon + "," + m.lat,
				"Speed", nz(m.speed), "CommentCount", m.comments.size(), "LikeCount", m.likes.size());
	}

	/** The moments in time order; paths = the track from the trip's start through each moment, '#'-joined "lon,lat". */
	private Object momentList(Req r) {
		Trip t = trip(r.s("TripID"));
		List<Moment> list = t == null ? new ArrayList<Moment>() : new ArrayList<>(t.moments);
		list.sort(Comparator.comparing((Moment m) -> m.time));
		List<Map<String, Object>> rows = new ArrayList<>();
		StringBuilder paths = new StringBuilder(t == null || t.lon == 0 && t.lat == 0 ? "" : t.lon + "," + t.lat);
		for (Moment m : list) {
			rows.add(momentJson(m, r));
			paths.append(paths.length() > 0 ? "#" : "").append(m.lon).append(',').append(m.lat);
		}
		// An uploaded trip has the track its trip file gave.
		return obj("MomentInfo", rows, "paths", t != null && t.path != null ? t.path : paths.toString(), "TotalPage", 1, "MomentNum", String.valueOf(rows.size()));
	}

	/** A trip's comments, or with Tag 1 a moment's (MomentId): newest first, page pageid of contentNum. */
	private Object commentList(Req r) {
		Trip t = trip(r.s("TripID"));
		Moment m = moment(t, r.s("MomentId"));
		List<Comment> all = "1".equals(r.s("Tag")) ? (m == null ? new ArrayList<Comment>() : m.comments) : (t == null ? new ArrayList<Comment>() : t.comments);
		int size = Math.max(1, r.i("contentNum", 10)), page = Math.max(1, r.i("pageid", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && rows.size() < size; i--) {
			rows.add(commentJson(all.get(i), r));
		}
		return obj("ret", 1, "pagenum", (all.size() + size - 1) / size, "commentNum", all.size(), "CommentInfo", rows);
	}

	private static Comment comment(int uid, String text) {
		Comment c = new Comment();
		c.uid = uid;
		c.text = text;
		c.time = now();
		return c;
	}

	/** ret 1 posted, -9 no such trip, -8 unknown user, -1 empty comment. */
	private Object submitComment(Req r) {
		Trip t = trip(r.s("TripID"));
		if (t == null) return ret(-9, "图迹不存在");
		if (state.user(r.s("UID")) == null) return ret(-8, "请先登录");
		if (r.s("comment").isEmpty()) return ret(-1, "评论失败");
		Comment c = comment(r.i("UID", -1), r.s("comment"));
		t.comments.add(c);
		Event e = new Event();
		e.uid = c.uid;
		e.about = t.uid;
		e.catalog = 2;
		e.describe = "评论了图迹《" + t.title + "》：" + c.text;
		e.trip = t.id;
		e.time = c.time;
		state.news.add(e);
		return ret(1, "评论成功");
	}

	/** ret 1 posted on the moment MomentID, -1 otherwise. */
	private Object commentMoment(Req r) {
		Moment m = moment(trip(r.s("TripID")), r.s("MomentID"));
		if (m == null || state.user(r.s("UID")) == null || r.s("comment").isEmpty()) return ret(-1, "评论失败");
		m.comments.add(comment(r.i("UID", -1), r.s("comment")));
		return ret(1, "评论成功");
	}

	// -- profiles, follows, news --

	/** The rows of page pageid, contentNum rows a page. */
	private static <T> List<T> page(List<T> all, Req r) {
		int size = Math.max(1, r.i("contentNum", 10)), from = (Math.max(1, r.i("pageid", 1)) - 1) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	private static int pages(List<?> all, Req r) {
		int size = Math.max(1, r.i("contentNum", 10));
		return (all.size() + size - 1) / size;
	}

	/** UID's own trips: Tag 0 public, 2 private, 3 friends only; newest first. */
	private Object personalTujiList(Req r) {
		int uid = r.i("UID", -1), publish = Arrays.asList(0, 2, 3).indexOf(r.i("Tag", 0));
		List<Trip> l = new ArrayList<>();
		for (Trip t : state.trips) {
			if (t.uid == uid && t.publish == publish) l.add(t);
		}
		l.sort(NEWEST);
		return tripPage(l, r);
	}

	/** The trips UID wants to go to, newest first. */
	private Object goodList(Req r) {
		int uid = r.i("UID", -1);
		List<Trip> l = new ArrayList<>();
		for (Trip t : state.trips) {
			if (t.wants.contains(uid)) l.add(t);
		}
		l.sort(NEWEST);
		return tripPage(l, r);
	}

	/** Whom UID follows (FollowInfo) or who follows UID (FanInfo); IsFan and RelationShip as seen by UID. */
	private Object userList(Req r, boolean following) {
		int uid = r.i("UID", -1);
		List<User> all = following ? state.following(uid) : state.fans(uid);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (User u : page(all, r)) {
			rows.add(obj("Uid", u.uid, "NickName", nz(u.nickname), "HeadIcon", r.url(u.icon), "Location", nz(u.location),
					"IsFan", state.follows(uid, u.uid) ? 1 : 0, "RelationShip", state.relationship(uid, u.uid)));
		}
		String kind = following ? "Follow" : "Fan";
		return obj("TotalPage", pages(all, r), kind + "Num", all.size(), kind + "Info", rows);
	}

	/** Type 1: UID follows FollowUID (a trend for both), 2: unfollows. ret 2 already followed, -1 failed, -2 oneself. */
	private Object attention(Req r) {
		int uid = r.i("UID", -1), to = r.i("FollowUID", -1);
		boolean follow = "1".equals(r.s("Type")), follows = state.follows(uid, to);
		if (uid == to) return obj("ret", -2, "message", "不能关注自己");
		if (follow && follows) return obj("ret", 2, "message", "已经关注");
		if (state.user(uid) == null || state.user(to) == null || !follow && !follows) return obj("ret", -1, "message", "操作失败");
		if (follow) {
			state.follows.add(new int[] { uid, to });
			Event e = new Event();
			e.uid = uid;
			e.about = to;
			e.catalog = 5;
			e.describe = "关注了" + nz(state.user(to).nickname);
			e.trip = "";
			e.time = now();
			state.news.add(e);
		} else {
			state.follows.removeIf(f -> f[0] == uid && f[1] == to);
		}
		return obj("ret", 1, "message", "成功");
	}

	private Object searchTripById(Req r) {
		Trip t = trip(r.s("TripID"));
		return tripPage(t == null ? new ArrayList<>() : Arrays.asList(t), r);
	}

	/** UID's trends as of TimeStamp (all when empty), newest first, paged; TimeStamp = that time, or the newest one's. */
	private Object trends(Req r) {
		String asOf = r.s("TimeStamp");
		List<Event> all = trendsOf(r.i("UID", -1));
		if (!asOf.isEmpty()) all.removeIf(e -> e.time.compareTo(asOf) > 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Event e : page(all, r)) {
			User u = state.user(e.uid);
			Trip t = trip(e.trip);
			rows.add(obj("Time", e.time, "NickName", u == null ? "" : nz(u.nickname), "Catalog", e.catalog,
					"Describe", nz(e.describe), "Uid", e.uid, "HeadIcon", u == null ? "" : r.url(u.icon), "TripId", nz(e.trip),
					"TripName", t == null ? "" : nz(t.title), "Url", t == null ? "" : r.url(t.cover)));
		}
		return obj("Trends", rows, "TimeStamp", asOf.isEmpty() && !all.isEmpty() ? all.get(0).time : asOf, "TotalPage", pages(all, r));
	}

	// -- accounts --

	private int nextUid() {
		int max = 10000;
		for (User u : state.users) max = Math.max(max, u.uid);
		for (int uid : state.merged.keySet()) max = Math.max(max, uid);
		return max + 1;
	}

	/** Keeps an uploaded head picture under a name of its own (the app caches pictures by name); null when none came. */
	private String icon(User u, byte[] picture) {
		if (picture == null || picture.length == 0) return null;
		String name = "head_" + u.uid + "_" + state.files.size() + ".jpg";
		state.files.put(name, picture);
		return name;
	}

	/** Another user already has the personal domain. */
	private boolean domainTaken(User u, String domain) {
		for (User o : state.users) {
			if (o != u && (domain.equalsIgnoreCase(o.domain) || domain.equals(String.valueOf(o.uid)))) return true;
		}
		return false;
	}

	/** Multipart: Email, NickName, PassWord, Gender, [Domain, Location, Profile, PhoneNum], upload_file (may be empty). */
	private Object userReg(Req r) {
		if (state.userByEmail(r.s("Email")) != null) return ret(0, "该邮箱已注册");
		User u = new User();
		u.uid = nextUid();
		u.email = r.s("Email");
		u.password = r.s("PassWord");
		u.nickname = r.s("NickName");
		u.gender = r.s("Gender");
		u.domain = r.s("Domain");
		u.location = r.s("Location");
		u.profile = r.s("Profile");
		u.phone = r.s("PhoneNum");
		u.level = 1;
		u.icon = icon(u, r.files.get("upload_file"));
		state.users.add(u);
		return obj("ret", 1, "Message", "注册成功", "uid", String.valueOf(u.uid), "Email", u.email, "NickName", u.nickname);
	}

	/** The user of Email: Tag 1 from the profile screen (NickName, Location too), Tag 2 after registering (Domain if changed). */
	private Object information(Req r) {
		User u = state.userByEmail(r.s("Email"));
		if (u == null) return ret(-1, "用户不存在");
		String domain = r.s("Domain");
		if (!domain.isEmpty() && domainTaken(u, domain)) return ret(0, "该域名已被使用");
		if (!domain.isEmpty()) u.domain = domain;
		if (r.get("NickName") != null) u.nickname = r.s("NickName");
		if (r.get("Location") != null) u.location = r.s("Location");
		u.gender = r.s("Gender");
		u.profile = r.s("Profile");
		return ret(1, "修改成功");
	}

	/** Num users whom others follow, the most followed first. */
	private Object recommend(Req r) {
		List<User> l = new ArrayList<>(state.users);
		l.removeIf(u -> state.fans(u.uid).isEmpty());
		l.sort((a, b) -> state.fans(b.uid).size() - state.fans(a.uid).size());
		List<Map<String, Object>> rows = new ArrayList<>();
		for (User u : l.subList(0, Math.min(l.size(), Math.max(1, r.i("Num", 10))))) {
			rows.add(obj("UserName", nz(u.nickname), "HeadIcon", r.url(u.icon), "uid", String.valueOf(u.uid),
					"Level", String.valueOf(u.level), "Location", nz(u.location)));
		}
		return obj("TotalPage", 1, "Recommand", rows);
	}

	/** UID follows every user of UIDList (comma separated) whom it does not follow yet. */
	private Object batchFocus(Req r) {
		int uid = r.i("UID", -1);
		if (state.user(uid) == null) return obj("ret", -1, "message", "用户不存在");
		for (String each : r.s("UIDList").split(",")) {
			int to = State.toInt(each, -1);
			if (to != uid && state.user(to) != null && !state.follows(uid, to)) state.follows.add(new int[] { uid, to });
		}
		return obj("ret", 1, "message", "关注成功");
	}

	private Object findPassword(Req r) {
		User u = state.userByEmail(r.s("Email"));
		if (u == null) return obj("ret", -1, "message", "该邮箱尚未注册");
		return obj("ret", 1, "message", "密码已发送到" + u.email + ",请查收邮件");
	}

	private Object modifyPassword(Req r) {
		User u = state.userByEmail(r.s("Email"));
		if (u == null) return ret(-1, "用户不存在");
		if (!r.s("oldPass").equals(u.password)) return ret(0, "原密码错误");
		u.password = r.s("newPass");
		return ret(1, "修改成功");
	}

	/** Multipart: Email, UID, upload_file; URL = the new picture. */
	private Object updateHeadIcon(Req r) {
		User u = state.user(r.s("UID"));
		String icon = u == null ? null : icon(u, r.files.get("upload_file"));
		if (icon == null) return ret(0, "上传失败");
		u.icon = icon;
		return obj("ret", 1, "Message", "上传成功", "URL", r.url(icon));
	}

	private static final String[] SITES = { "sina", "tencent", "renren" };

	/** from 0 Sina, 1 Tencent, 2 Renren; openuid = the account there. An account seen first gets a new user (Jump 0). */
	private Object snsLogin(Req r) {
		String site = SITES[Math.max(0, Math.min(2, r.i("from", 0)))];
		State.SnsAccount a = null;
		for (State.SnsAccount each : state.snsAccounts) {
			if (each.site.equals(site) && each.id.equals(r.s("openuid"))) a = each;
		}
		if (a == null) {
			a = new State.SnsAccount();
			a.site = site;
			a.id = r.s("openuid");
			state.snsAccounts.add(a);
		}
		User u = state.user(a.uid);
		if (u == null) {
			u = new User();
			u.uid = nextUid();
			u.nickname = decode(r.s("nickName"));
			u.location = r.s("location");
			String head = r.s("HeadUrl");
			u.icon = head.contains("/files/") ? head.substring(head.indexOf("/files/") + 7) : null;
			u.level = 1;
			u.jump = 0;
			state.users.add(u);
			a.uid = u.uid;
		}
		return profile(u, r, true, -1);
	}

	/** The new SNS user goes on without an e-mail account. */
	private Object skip(Req r) {
		User u = state.user(r.s("UID"));
		if (u == null) return ret(-1, "用户不存在");
		u.jump = 1;
		return ret(1, "");
	}

	/** The new SNS user gets an e-mail account: Email, Password, Domain ("www.ituji.cn/name"). */
	private Object activate(Req r) {
		User u = state.user(r.s("UID"));
		String domain = r.s("Domain").substring(r.s("Domain").lastIndexOf('/') + 1);
		if (u == null) return ret(-1, "用户不存在");
		if (state.userByEmail(r.s("Email")) != null) return ret(0, "该邮箱已注册");
		if (domainTaken(u, domain)) return ret(0, "该域名已被使用");
		u.email = r.s("Email");
		u.password = r.s("Password");
		u.domain = domain;
		u.jump = 1;
		return ret(1, "激活成功");
	}

	/** The new SNS user joins the e-mail account of Email: its SNS accounts sign in as that user, and its uid answers as it. */
	private Object bind(Req r) {
		User u = state.user(r.s("UID")), to = state.userByEmail(r.s("Email"));
		if (u == null) return ret(-1, "用户不存在");
		if (to == null || !r.s("Password").equals(to.password)) return ret(0, "邮箱或密码错误");
		for (State.SnsAccount a : state.snsAccounts) {
			if (a.uid == u.uid) a.uid = to.uid;
		}
		if (u != to) {
			state.users.remove(u);
			state.merged.put(u.uid, to.uid);
		}
		return ret(1, "绑定成功");
	}

	// -- feedback --

	/** The feedback that reached the server, oldest first: text, phone, e-mail, device. */
	public List<String[]> feedback() {
		synchronized (state) {
			return new ArrayList<>(state.feedback);
		}
	}

	/** Keeps the text with the sender's phone, e-mail and device; an empty text is refused. */
	private Object feedback(Req r) {
		if (r.s("context").isEmpty()) return ret(0, "反馈内容为空");
		state.feedback.add(new String[] { r.s("context"), r.s("phoneNum"), r.s("email"), r.s("device") });
		return ret(1, "感谢您的反馈");
	}

	// -- share a trip, invite friends --

	/** The posts that reached the SNS sites' stand-in, oldest first: site, token, text, pic (file name or URL), picture (bytes). */
	public List<Map<String, Object>> snsPosts() {
		List<Map<String, Object>> l = new ArrayList<>();
		synchronized (state) {
			for (State.SnsPost p : state.snsPosts) {
				l.add(obj("site", p.site, "token", p.token, "text", p.text, "pic", p.pic, "picture", p.picture));
			}
		}
		return l;
	}

	private static String site(Req r) {
		return "1".equals(r.s("Type")) ? "sina" : "tencent";
	}

	/** The app hands over an SNS account's token (Type 1 Sina, 2 Tencent), so that its friends can be searched. */
	private Object getSns(Req r) {
		State.SnsAccount a = state.snsTokens.get(r.s("Token"));
		if (a == null || !a.id.equals(r.s("UID"))) return ret(0, "invalid token");
		state.snsKnown.add(site(r) + ":" + r.s("UID"));
		return ret(1, "");
	}

	/** iTuji users among the followers of a handed-over SNS account whose name holds Key. */
	private Object searchSns(Req r) {
		String key = decode(r.s("Key")).toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<>();
		if (state.snsKnown.contains(site(r) + ":" + r.s("Uid"))) {
			for (State.SnsAccount a : sns.fans(site(r), r.s("Uid"))) {
				User u = state.user(a.uid);
				if (u != null && (nz(u.nickname) + "\n" + a.name).toLowerCase().contains(key)) {
					rows.add(obj("Id", String.valueOf(u.uid), "Name", nz(u.nickname), "HeadIcon", r.url(u.icon),
							"Description", nz(u.profile), "Location", nz(u.location)));
				}
			}
		}
		return obj("SNS", rows);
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

	// -- my trips on the device: upload and re-check --

	/** {TripId}: the trip's id when this server holds it, else empty. */
	private Object queryTrip(Req r) {
		Trip t = trip(r.s("TripID"));
		return obj("ret", 1, "TripId", t == null ? "" : t.id);
	}

	/** TripID = "id" or "id1,id2,"; Status lists each with UploadStatus 1 (held here) or 0. */
	private Object batchQueryTrip(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : r.s("TripID").split(",")) {
			if (!id.trim().isEmpty()) rows.add(obj("TripID", id.trim(), "UploadStatus", trip(id.trim()) == null ? 0 : 1));
		}
		return obj("Status", rows);
	}

	/** A test's say on each upload, given its momentId ("" for the trip file): false refuses it, a wait in it holds it. */
	public volatile Predicate<String> onUpload = id -> true;

	/** A test's say on each download under /files/, given its name: false answers 404, a wait in it holds it. */
	public volatile Predicate<String> onFile = name -> true;

	/**
	 * One multipart upload. Without momentId it carries the trip file (CreateKmlThread's XML), which becomes
	 * the trip with its moments and path (replacing an earlier upload of it); with momentId, the moment's
	 * picture (.jpg) and/or voice (.amr), kept and served back under /files/ by their contentId names.
	 */
	private Object fileUpload(Req r) throws Exception {
		if (!onUpload.test(r.s("momentId"))) return ret(0, "upload refused");
		if (r.s("momentId").isEmpty()) {
			byte[] kml = r.uploads.get(r.s("contentId"));
			if (kml == null) return ret(0, "no trip file");
			Trip t = State.parseTrip(new String(kml, StandardCharsets.UTF_8));
			if (t == null || t.id == null || state.user(t.uid) == null) return ret(0, "bad trip file");
			Trip old = trip(t.id);
			if (old != null) {
				t.comments = old.comments;
				t.likes = old.likes;
				t.wants = old.wants;
				state.trips.remove(old);
			}
			State.fill(t);
			state.trips.add(t);
			state.files.put(r.s("contentId"), kml);
			return ret(1, "ok");
		}
		Trip t = trip(r.s("tripId"));
		Moment m = moment(t, r.s("momentId"));
		if (m == null) return ret(0, "no such moment");
		for (Map.Entry<String, byte[]> f : r.uploads.entrySet()) {
			state.files.put(f.getKey(), f.getValue());
			if (f.getKey().endsWith(".amr")) {
				m.audio = f.getKey();
			} else {
				m.image = f.getKey();
				if ("1".equals(r.s("FrontCover"))) t.cover = f.getKey();
			}
		}
		return ret(1, "ok");
	}
}
