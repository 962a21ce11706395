// Replacement for the app's own server (not reachable here): answers the servlets under /servlet/ from in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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

import javax.xml.parsers.DocumentBuilderFactory;

import stubserver.State.Activity;
import stubserver.State.Cell;
import stubserver.State.Comment;
import stubserver.State.Event;
import stubserver.State.Moment;
import stubserver.State.Trip;
import stubserver.State.User;

/**
 * Serves /servlet/&lt;Name&gt; (JSON, UTF-8, always HTTP 200 for a known servlet) and /files/&lt;name&gt; (pictures,
 * voice files, activity pages). Use {@link #start(int)} in-process or {@link #main(String[])}.
 */
public class Server {

	/** Keys whose values the app URL-encodes itself before HttpRequest encodes them again. */
	private static final Set<String> TWICE = new LinkedHashSet<>(Arrays.asList("key", "device", "nickName", "Key"));

	private final HttpServer http;
	private final ExecutorService pool;
	private final State state;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private Server(HttpServer http, ExecutorService pool, State state) {
		this.http = http;
		this.pool = pool;
		this.state = state;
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
			Object reply = null;
			if (path.startsWith("/servlet/")) {
				Req r = new Req(ex, port());
				synchronized (state) {
					reply = answer(path.substring(9), r);
				}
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
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".amr")) return "audio/amr";
		if (path.endsWith(".html")) return "text/html; charset=UTF-8";
		if (path.endsWith(".kml")) return "application/xml";
		return "application/octet-stream";
	}

	/** One request: query and form/multipart fields (decoded), uploaded files, and the Host to build URLs from. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final List<String[]> fileIds = new ArrayList<>(); // {contentId, filename} per upload_file part
		final List<byte[]> files = new ArrayList<>();
		final String host;

		Req(HttpExchange ex, int port) throws IOException {
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null || h.isEmpty() ? "127.0.0.1:" + port : h;
			form(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				byte[] body = readAll(ex.getRequestBody());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
					multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim());
				} else {
					form(new String(body, StandardCharsets.ISO_8859_1));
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

		/** Parts separated by "--boundary"; text parts are UTF-8; an upload_file part takes the contentId before it. */
		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			String contentId = null;
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary), -1)) {
				if (part.startsWith("\r\n")) part = part.substring(2);
				int end = part.indexOf("\r\n\r\n");
				if (end < 0) continue;
				String head = part.substring(0, end);
				String data = part.substring(end + 4);
				if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
				String name = attr(head, "name");
				if (name == null) continue;
				byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					fileIds.add(new String[] { contentId, attr(head, "filename") });
					files.add(bytes);
				} else {
					String v = new String(bytes, StandardCharsets.UTF_8);
					if (name.equals("contentId")) contentId = v;
					p.put(name, v);
				}
			}
		}

		private static String attr(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"?([^\";\\r\\n]*)\"?").matcher(" " + head);
			return m.find() ? m.group(1) : null;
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

		/** Absolute URL of a file on this server (an absolute name such as an SNS avatar stays as it is). */
		String url(String name) {
			if (name == null || name.isEmpty()) return "";
			if (name.startsWith("http://") || name.startsWith("https://")) return name;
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

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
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
			case "Trends": return trends(r);
			case "PersonalTujiList": return personalTrips(r);
			case "GoodList": return goodList(r);
			case "SearchTripByTripID": {
				Trip t = state.trip(r.s("TripID"));
				return tripPage(t == null ? new ArrayList<>() : new ArrayList<>(List.of(t)), r);
			}
			case "Comment": return commentList(r);
			case "SubmitComment": return submitComment(r);
			case "CommentMoment": return commentMoment(r);
			case "Like": return like(r);
			case "Good": return good(r);
			case "CancelGood": return cancelGood(r);
			case "QueryGood": return queryGood(r);
			case "MomentList": return momentList(r);
			case "QueryTrip": {
				Trip t = state.trip(r.s("TripID"));
				return t == null ? obj("ret", 0, "TripId", "") : obj("ret", 1, "TripId", t.id, "PublishStatus", "" + t.publish, "MomentCount", "" + t.moments.size());
			}
			case "BatchQueryTrip": return batchQueryTrip(r);
			case "Attention": return attention(r);
			case "BatchFocus": return batchFocus(r);
			case "Recommand": return recommand(r);
			case "FollowList": return people(r, true);
			case "FanList": return people(r, false);
			case "UserReg": return userReg(r);
			case "UpdateHeadIcon": return updateHeadIcon(r);
			case "FileUpload": return fileUpload(r);
			case "Infomation": return information(r);
			case "ModifyPassWord": return modifyPassword(r);
			case "FindPassWord": {
				User u = state.userByEmail(r.s("Email"));
				return u == null ? obj("ret", 0, "message", "该邮箱尚未注册")
						: obj("ret", 1, "message", "密码已发送到 " + u.email + "，请查收邮件");
			}
			case "FeedBack": {
				if (r.s("context").isEmpty()) return ret(0, "反馈内容为空");
				state.feedback.add(new String[] { r.s("context"), r.s("phoneNum"), r.s("email"), r.s("device"), State.now() });
				return ret(1, "感谢反馈");
			}
			case "POI": return poi(r);
			case "GetUidServlet": return snsLogin(r);
			case "ActLogin": return bindAccount(r, true);
			case "Binding": return bindAccount(r, false);
			case "JumpActLogin": {
				User u = state.user(r.s("UID"));
				if (u == null) return ret(0, "用户不存在");
				u.jump = 1;
				return ret(1, "");
			}
			case "GetLocal": return getLocal(r);
			case "GetSNS": return obj("ret", 1);
			case "SearchSNS": return searchSns(r);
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

	private Object userReg(Req r) {
		String email = r.s("Email");
		if (email.isEmpty() || r.s("PassWord").isEmpty() || r.s("NickName").isEmpty()) return ret(0, "请填写邮箱、昵称和密码");
		if (state.userByEmail(email) != null) return ret(0, "该邮箱已被注册");
		User u = new User();
		u.uid = state.nextUid();
		u.email = email;
		u.password = r.s("PassWord");
		u.nickname = r.s("NickName");
		u.domain = r.s("Domain");
		u.gender = r.s("Gender");
		u.location = r.s("Location");
		u.profile = r.s("Profile");
		u.phone = r.s("PhoneNum");
		u.level = 1;
		if (!r.files.isEmpty() && r.files.get(0).length > 0) {
			u.icon = state.addFile("head_" + u.uid + "_", r.fileIds.get(0)[1], ".jpg", r.files.get(0));
		} else {
			u.icon = state.addFile("head_" + u.uid + "_", "default.png", ".png", State.png(96, 96, 0x9E9E9E));
		}
		state.users.add(u);
		return obj("ret", 1, "Message", "注册成功", "Email", u.email, "NickName", u.nickname, "uid", String.valueOf(u.uid));
	}

	private Object updateHeadIcon(Req r) {
		User u = state.user(r.s("UID"));
		if (u == null) u = state.userByEmail(r.s("Email"));
		if (u == null) return ret(0, "用户不存在");
		if (r.files.isEmpty() || r.files.get(0).length == 0) return ret(0, "没有收到图片");
		u.icon = state.addFile("head_" + u.uid + "_", r.fileIds.get(0)[1], ".jpg", r.files.get(0));
		return obj("ret", 1, "Message", "头像已更新", "URL", r.url(u.icon));
	}

	private Object information(Req r) {
		User u = state.userByEmail(r.s("Email"));
		if (u == null) return ret(0, "用户不存在");
		if (r.get("Gender") != null) u.gender = r.s("Gender");
		if (r.get("NickName") != null && !r.s("NickName").isEmpty()) u.nickname = r.s("NickName");
		if (r.get("Profile") != null) u.profile = r.s("Profile");
		if (r.get("Location") != null) u.location = r.s("Location");
		if (r.get("Domain") != null && !r.s("Domain").isEmpty()) u.domain = r.s("Domain");
		return ret(1, "修改成功");
	}

	private Object modifyPassword(Req r) {
		User u = state.userByEmail(r.s("Email"));
		if (u == null || u.password == null || !u.password.equals(r.get("oldPass"))) return ret(0, "原密码错误");
		if (r.s("newPass").isEmpty()) return ret(0, "新密码为空");
		u.password = r.get("newPass");
		return ret(1, "修改成功");
	}

	/** GetUidServlet: finds or creates the account of an SNS user; Jump 0 = new, still to activate or skip. */
	private Object snsLogin(Req r) {
		String from = r.s("from"), id = r.s("openuid");
		if (id.isEmpty()) return ret(0, "缺少 openuid");
		User found = null;
		for (User u : state.users) {
			if (from.equals(u.snsFrom) && id.equals(u.snsId)) found = u;
		}
		if (found == null) {
			found = new User();
			found.uid = state.nextUid();
			found.snsFrom = from;
			found.snsId = id;
			found.nickname = r.s("nickName");
			found.icon = r.s("HeadUrl").isEmpty() ? state.addFile("head_" + found.uid + "_", "default.png", ".png", State.png(96, 96, 0x9E9E9E)) : r.s("HeadUrl");
			found.location = r.s("location");
			found.level = 1;
			found.jump = 0;
			state.users.add(found);
		}
		return profile(found, r, true, -1);
	}

	/** ActLogin (activate: also Domain) and Binding: give an account an e-mail and password. */
	private Object bindAccount(Req r, boolean activate) {
		User u = state.user(r.s("UID"));
		if (u == null) return ret(0, "用户不存在");
		User other = state.userByEmail(r.s("Email"));
		if (r.s("Email").isEmpty() || r.s("Password").isEmpty()) return ret(0, "请填写邮箱和密码");
		if (other != null && other != u) return ret(0, "该邮箱已被使用");
		u.email = r.s("Email");
		u.password = r.s("Password");
		if (activate && !r.s("Domain").isEmpty()) u.domain = r.s("Domain");
		u.jump = 1;
		return ret(1, activate ? "激活成功" : "绑定成功");
	}

	// -- trip lists --

	private Map<String, Object> tripJson(Trip t, Req r) {
		User o = state.user(t.uid);
		String cover = t.cover;
		for (int i = 0; cover == null && i < t.moments.size(); i++) {
			cover = t.moments.get(i).image;
		}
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

	/** Tag 0 public, 2 private, 3 friends-only (stored PublishStatus 0, 1, 2 as the upload screen sends them). */
	private Object personalTrips(Req r) {
		int uid = r.i("UID", -1), tag = r.i("Tag", 0);
		int status = tag == 2 ? 1 : tag == 3 ? 2 : 0;
		List<Trip> l = new ArrayList<>();
		for (Trip t : state.trips) {
			if (t.uid == uid && t.publish == status) l.add(t);
		}
		l.sort(NEWEST);
		return tripPage(l, r);
	}

	/** Trips UID wants to go to ("Good"). */
	private Object goodList(Req r) {
		int uid = r.i("UID", -1);
		List<Trip> l = new ArrayList<>();
		for (Trip t : state.trips) {
			if (t.wants.contains(uid) && state.visible(t, uid)) l.add(t);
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

	// -- moments, comments, likes, wants --

	private Map<String, Object> momentJson(Moment m, Req r) {
		return obj("MomentID", m.id, "Title", nz(m.title), "Describe", nz(m.describe), "CreateTime", m.time,
				"ModifyTime", m.time, "Mark", m.mark, "MomentMark", nz(m.momentmark), "Image", r.url(m.image),
				"S_Icon", r.url(m.image), "Audio", r.url(m.audio), "LinkedPlace", nz(m.place),
				"coordinate", m.lon == 0 && m.lat == 0 ? "" : m.lon + "," + m.lat, "Speed", nz(m.speed),
				"LikeCount", m.likes.size(), "CommentCount", m.comments.size(), "BaseInfo", "", "Direct", "");
	}

	private Object momentList(Req r) {
		Trip t = state.trip(r.s("TripID"));
		List<Map<String, Object>> rows = new ArrayList<>();
		if (t != null) {
			for (Moment m : t.moments) rows.add(momentJson(m, r));
		}
		return obj("MomentInfo", rows, "paths", t == null ? "" : nz(t.path), "TotalPage", 1, "MomentNum", String.valueOf(rows.size()));
	}

	/** Comments of a trip, or of one moment when Tag is 1; newest first; pagenum = pages, commentNum = all. */
	private Object commentList(Req r) {
		Trip t = state.trip(r.s("TripID"));
		List<Comment> all = new ArrayList<>();
		if (t != null) {
			if ("1".equals(r.s("Tag"))) {
				Moment m = State.moment(t, r.s("MomentId"));
				if (m != null) all.addAll(m.comments);
			} else {
				all.addAll(t.comments);
			}
		}
		int size = Math.max(1, r.i("contentNum", 10));
		int page = Math.max(1, r.i("pageid", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && rows.size() < size; i--) {
			rows.add(commentJson(all.get(i), r));
		}
		return obj("ret", t == null ? 0 : 1, "pagenum", (all.size() + size - 1) / size, "commentNum", all.size(), "CommentInfo", rows);
	}

	private static Comment comment(int uid, String text) {
		Comment c = new Comment();
		c.uid = uid;
		c.text = text;
		c.time = State.now();
		return c;
	}

	/** 1 ok, -8 not logged in, -9 no such trip, -1 empty comment. */
	private Object submitComment(Req r) {
		User u = state.user(r.s("UID"));
		if (u == null) return ret(-8, "请先登录");
		Trip t = state.trip(r.s("TripID"));
		if (t == null) return ret(-9, "图迹不存在");
		if (r.s("comment").isEmpty()) return ret(-1, "评论内容为空");
		t.comments.add(comment(u.uid, r.s("comment")));
		state.event(u.uid, t.uid, 2, "评论了图迹《" + t.title + "》：" + r.s("comment"), t.id);
		return ret(1, "评论成功");
	}

	private Object commentMoment(Req r) {
		User u = state.user(r.s("UID"));
		Trip t = state.trip(r.s("TripID"));
		Moment m = t == null ? null : State.moment(t, r.s("MomentID"));
		if (u == null || m == null || r.s("comment").isEmpty()) return ret(-1, "评论失败");
		m.comments.add(comment(u.uid, r.s("comment")));
		state.event(u.uid, t.uid, 2, "评论了图迹《" + t.title + "》中的瞬间：" + r.s("comment"), t.id);
		return ret(1, "评论成功");
	}

	/** Trip, or moment with Tag 1 + MomentId: 1 ok, -1 already liked, -2 failed. */
	private Object like(Req r) {
		User u = state.user(r.s("UID"));
		Trip t = state.trip(r.s("TripID"));
		if (u == null || t == null) return ret(-2, "投票失败");
		Set<Integer> likes = t.likes;
		if ("1".equals(r.s("Tag"))) {
			Moment m = State.moment(t, r.s("MomentId"));
			if (m == null) return ret(-2, "投票失败");
			likes = m.likes;
		}
		if (!likes.add(u.uid)) return ret(-1, "已经赞过了");
		state.event(u.uid, t.uid, 3, "赞了图迹《" + t.title + "》", t.id);
		return ret(1, "赞成功");
	}

	/** "Want to go": 1 ok, -1 already, 0 failed. */
	private Object good(Req r) {
		User u = state.user(r.s("UID"));
		Trip t = state.trip(r.s("TripID"));
		if (u == null || t == null) return ret(0, "操作失败");
		if (!t.wants.add(u.uid)) return ret(-1, "已经想去了");
		state.event(u.uid, t.uid, 4, "想去图迹《" + t.title + "》去过的地方", t.id);
		return ret(1, "操作成功");
	}

	private Object cancelGood(Req r) {
		Trip t = state.trip(r.s("TripID"));
		if (t == null || !t.wants.remove(r.i("UID", -1))) return ret(0, "操作失败");
		return ret(1, "已取消");
	}

	private Object queryGood(Req r) {
		Trip t = state.trip(r.s("TripID"));
		return t != null && t.wants.contains(r.i("UID", -1)) ? ret(1, "") : ret(0, "");
	}

	// -- follows --

	/** Type 1 follow / 2 unfollow: 1 ok, 2 already (not) following, -1 no such user, -2 oneself. */
	private Object attention(Req r) {
		User me = state.user(r.s("UID")), other = state.user(r.s("FollowUID"));
		if (me == null || other == null) return obj("ret", -1, "message", "用户不存在");
		if (me == other) return obj("ret", -2, "message", "不能关注自己");
		if ("2".equals(r.s("Type"))) {
			if (!state.follows(me.uid, other.uid)) return obj("ret", 2, "message", "尚未关注");
			state.unfollow(me.uid, other.uid);
			return obj("ret", 1, "message", "已取消关注");
		}
		if (state.follows(me.uid, other.uid)) return obj("ret", 2, "message", "已经关注");
		state.follow(me.uid, other.uid);
		state.event(me.uid, other.uid, 5, "关注了" + other.nickname, "");
		return obj("ret", 1, "message", "关注成功");
	}

	private Object batchFocus(Req r) {
		User me = state.user(r.s("UID"));
		if (me == null) return obj("ret", 0, "message", "用户不存在");
		for (String id : r.s("UIDList").split(",")) {
			User other = state.user(id);
			if (other != null && other != me && !state.follows(me.uid, other.uid)) {
				state.follow(me.uid, other.uid);
				state.event(me.uid, other.uid, 5, "关注了" + other.nickname, "");
			}
		}
		return obj("ret", 1, "message", "关注成功");
	}

	/** Users with most fans first. */
	private Object recommand(Req r) {
		List<User> l = new ArrayList<>(state.users);
		l.sort((a, b) -> state.fans(b.uid).size() != state.fans(a.uid).size() ? state.fans(b.uid).size() - state.fans(a.uid).size() : a.uid - b.uid);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = 0; i < l.size() && i < r.i("Num", 10); i++) {
			User u = l.get(i);
			rows.add(obj("uid", String.valueOf(u.uid), "UserName", nz(u.nickname), "HeadIcon", r.url(u.icon),
					"Level", String.valueOf(u.level), "Location", nz(u.location)));
		}
		return obj("TotalPage", 1, "Recommand", rows);
	}

	/** FollowList (whom UID follows) / FanList (who follows UID); RelationShip as seen from UID. */
	private Object people(Req r, boolean followList) {
		int uid = r.i("UID", -1);
		List<User> l = followList ? state.following(uid) : state.fans(uid);
		int size = Math.max(1, r.i("contentNum", 10));
		int page = Math.max(1, r.i("pageid", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * size; i < l.size() && i < page * size; i++) {
			User u = l.get(i);
			rows.add(obj("Uid", u.uid, "NickName", nz(u.nickname), "HeadIcon", r.url(u.icon), "Location", nz(u.location),
					"IsFan", state.follows(uid, u.uid) ? 1 : 0, "RelationShip", state.relationship(uid, u.uid)));
		}
		int pages = (l.size() + size - 1) / size;
		return followList ? obj("TotalPage", pages, "FollowNum", l.size(), "FollowInfo", rows)
				: obj("TotalPage", pages, "FanNum", l.size(), "FanInfo", rows);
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

	private Object trends(Req r) {
		List<Event> l = trendsOf(r.i("UID", -1));
		int size = Math.max(1, r.i("contentNum", 10));
		int page = Math.max(1, r.i("pageid", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * size; i < l.size() && i < page * size; i++) {
			Event e = l.get(i);
			User u = state.user(e.uid);
			Trip t = e.trip == null ? null : state.trip(e.trip);
			String cover = t == null ? null : t.cover != null ? t.cover : t.moments.isEmpty() ? null : t.moments.get(0).image;
			rows.add(obj("Time", e.time, "Uid", e.uid, "NickName", u == null ? "" : nz(u.nickname),
					"HeadIcon", u == null ? "" : r.url(u.icon), "Catalog", e.catalog, "Describe", e.describe,
					"TripId", t == null ? "" : t.id, "TripName", t == null ? "" : nz(t.title), "Url", r.url(cover)));
		}
		return obj("Trends", rows, "TimeStamp", l.isEmpty() ? r.s("TimeStamp") : l.get(0).time,
				"TotalPage", (l.size() + size - 1) / size);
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

	// -- uploads --

	/** TripID = "id1,id2,…": UploadStatus 1 when this server has the trip, 0 when not. */
	private Object batchQueryTrip(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String id : r.s("TripID").split(",")) {
			if (!id.trim().isEmpty()) rows.add(obj("TripID", id.trim(), "UploadStatus", state.trip(id.trim()) == null ? 0 : 1));
		}
		return obj("Status", rows);
	}

	/** Without momentId: the trip's KML (creates or updates the trip). With it: the moment's picture and/or voice. */
	private Object fileUpload(Req r) throws Exception {
		if (r.files.isEmpty()) return ret(0, "没有收到文件");
		if (r.s("momentId").isEmpty()) {
			return kml(r.files.get(0), r) ? ret(1, "") : ret(0, "KML 无法解析");
		}
		Trip t = state.trip(r.s("tripId"));
		if (t == null) return ret(0, "图迹不存在");
		Moment m = State.moment(t, r.s("momentId"));
		if (m == null) {
			m = new Moment();
			m.id = r.s("momentId");
			m.time = State.now();
			t.moments.add(m);
			State.fill(t);
		}
		for (int i = 0; i < r.files.size(); i++) {
			String contentId = r.fileIds.get(i)[0] != null ? r.fileIds.get(i)[0] : r.fileIds.get(i)[1];
			if (contentId != null && contentId.endsWith(".amr")) {
				m.audio = state.addFile("f", contentId, ".amr", r.files.get(i));
			} else {
				m.image = state.addFile("f", contentId, ".jpg", r.files.get(i));
				if ("1".equals(r.s("FrontCover"))) t.cover = m.image;
			}
		}
		t.modified = State.now();
		return ret(1, "");
	}

	private static String dec(Element e, String attr) {
		String v = e.getAttribute(attr);
		return v == null || v.equals("null") ? "" : decode(v);
	}

	/** Reads the XML CreateKmlThread writes: &lt;Trip …&gt;&lt;Moments&gt;&lt;Moment …/&gt;…&lt;/Moments&gt;&lt;Path&gt;lon,lat,f#…&lt;/Path&gt;&lt;/Trip&gt;. */
	private boolean kml(byte[] data, Req r) {
		Element e;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
			e = doc.getDocumentElement();
		} catch (Exception ex) {
			return false;
		}
		String id = e.getAttribute("TripID").isEmpty() ? r.s("tripId") : e.getAttribute("TripID");
		if (id.isEmpty()) return false;
		Trip t = state.trip(id);
		boolean isNew = t == null;
		if (isNew) {
			t = new Trip();
			t.id = id;
			t.mode = 1;
			state.trips.add(t);
		}
		t.uid = State.toInt(e.getAttribute("UID"), r.i("uid", 0));
		t.title = dec(e, "Title");
		t.describe = dec(e, "Describe");
		t.place = dec(e, "coordinate");
		t.created = e.getAttribute("CreateTime").isEmpty() || "null".equals(e.getAttribute("CreateTime")) ? State.now() : e.getAttribute("CreateTime").trim();
		t.modified = State.now();
		t.catalog = Math.max(0, Math.min(4, State.toInt(e.getAttribute("Catalog"), 0)));
		t.publish = State.toInt(e.getAttribute("PublishStatus"), 0);
		t.length = String.valueOf(State.toDouble(e.getAttribute("TripLength"), 0));
		t.seconds = State.toInt(e.getAttribute("TripTime"), 0);
		t.device = dec(e, "Device");
		State.fill(t);
		List<Moment> moments = new ArrayList<>();
		NodeList nl = e.getElementsByTagName("Moment");
		for (int i = 0; i < nl.getLength(); i++) {
			Element me = (Element) nl.item(i);
			Moment m = State.moment(t, me.getAttribute("MomentID"));
			if (m == null) {
				m = new Moment();
				m.id = me.getAttribute("MomentID");
			}
			m.title = dec(me, "Title");
			m.describe = dec(me, "Describe");
			m.place = dec(me, "LinkedPlace");
			m.mark = me.getAttribute("Mark").isEmpty() || "null".equals(me.getAttribute("Mark")) ? "4" : me.getAttribute("Mark");
			m.momentmark = dec(me, "MomentMark");
			m.speed = dec(me, "Speed");
			m.time = me.getAttribute("CreateTime").trim();
			String[] xy = dec(me, "coordinate").split(",");
			if (xy.length >= 2) {
				m.lon = State.toDouble(xy[0], 0);
				m.lat = State.toDouble(xy[1], 0);
			}
			moments.add(m);
		}
		// Moments whose files came before the KML (none known from it) are kept.
		for (Moment m : t.moments) {
			if (!moments.contains(m)) moments.add(m);
		}
		t.moments = moments;
		State.fill(t);
		NodeList path = e.getElementsByTagName("Path");
		t.path = path.getLength() > 0 ? path.item(0).getTextContent().trim() : "";
		String first = t.path.split("#")[0];
		String[] xy = first.split(",");
		if (xy.length >= 2) {
			t.lon = State.toDouble(xy[0], 0);
			t.lat = State.toDouble(xy[1], 0);
		}
		for (int i = 0; t.lon == 0 && t.lat == 0 && i < t.moments.size(); i++) {
			t.lon = t.moments.get(i).lon;
			t.lat = t.moments.get(i).lat;
		}
		if (isNew && t.publish != 1) {
			state.event(t.uid, t.uid, 1, "发布了新图迹《" + t.title + "》", t.id);
		}
		return true;
	}

	// -- places --

	/** Named places of trips and moments, nearest to lon/lat first, 10 a page. */
	private Object poi(Req r) {
		double lon = State.toDouble(r.get("lon"), 0), lat = State.toDouble(r.get("lat"), 0);
		Map<String, double[]> at = new LinkedHashMap<>();
		Map<String, String> address = new HashMap<>();
		for (Trip t : state.trips) {
			for (Moment m : t.moments) {
				if (m.place != null && !m.place.isEmpty() && (m.lon != 0 || m.lat != 0) && !at.containsKey(m.place)) {
					at.put(m.place, new double[] { m.lon, m.lat });
					address.put(m.place, nz(t.place));
				}
			}
			if (t.place != null && !t.place.isEmpty() && (t.lon != 0 || t.lat != 0) && !at.containsKey(t.place)) {
				at.put(t.place, new double[] { t.lon, t.lat });
				address.put(t.place, t.place);
			}
		}
		List<String> names = new ArrayList<>(at.keySet());
		names.sort(Comparator.comparingDouble(n -> distance(lon, lat, at.get(n)[0], at.get(n)[1])));
		int page = Math.max(1, r.i("pageid", 1));
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * 10; i < names.size() && i < page * 10; i++) {
			rows.add(obj("name", names.get(i), "address", address.get(names.get(i))));
		}
		return obj("ret", 1, "pois", rows);
	}

	/** Cell position from the seeded cells: ret 1 with lon/lat (6 decimals) and area names, else ret 0. */
	private Object getLocal(Req r) {
		for (Cell c : state.cells) {
			if (c.lac.equals(r.s("lac")) && c.cellid.equals(r.s("cellid"))) {
				return obj("ret", 1, "lon", String.format("%.6f", c.lon), "lat", String.format("%.6f", c.lat),
						"b_area", nz(c.area), "s_area", nz(c.city), "Address", nz(c.address));
			}
		}
		return obj("ret", 0);
	}

	/** App users whose nickname contains Key, in the rows both SNS invite screens read ("SNS"). */
	private Object searchSns(Req r) {
		String key = r.s("Key").toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<>();
		for (User u : state.users) {
			if (!key.isEmpty() && nz(u.nickname).toLowerCase().contains(key) && u.uid != r.i("Uid", -1)) {
				rows.add(obj("Id", String.valueOf(u.uid), "Name", nz(u.nickname), "HeadIcon", r.url(u.icon),
						"Description", nz(u.profile), "Location", nz(u.location)));
			}
		}
		return obj("SNS", rows);
	}
}
