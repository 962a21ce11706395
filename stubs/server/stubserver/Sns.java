// Stand-in for the SNS sites (Sina weibo, Tencent weibo, Renren, QQ's open API): sign-in services, not rebuilt. It answers the paths
// of their APIs that the app calls, through the same ituji.server setting, from the replacement server's state.
// The map site's reverse geocoder (PlaceService) is answered here too, from the state's table of named places.
package stubserver;

import com.google.gson.Gson;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.State.SnsAccount;
import stubserver.State.SnsPost;

class Sns {
	private final State state;

	Sns(State state) {
		this.state = state;
	}

	/** The reply to a path of the SNS sites' APIs, or null when the path is none of theirs. */
	Object answer(String path, Server.Req r) {
		// Renren answers all its methods on one path.
		if (path.equals("/restserver.do") && r.s("method").equals("users.getInfo")) return renrenUser(r);
		switch (path) {
			// -- sign-in: authorize pages and the signed-in user's profile --
			case "/oauth2/authorize": return authorize("sina", r);
			case "/cgi-bin/oauth2/authorize": return authorize("tencent", r);
			case "/oauth/authorize": return authorize("renren", r);
			case "/2/users/show.json": return sinaUser(r);
			case "/api/user/info": return tencentUser(r);
			// -- posts and follower lists (sharing a trip, inviting friends) --
			case "/2/statuses/update.json":
			case "/2/statuses/upload.json": return sinaPost(r);
			case "/2/friendships/followers.json": return sinaFollowers(r);
			case "/api/t/add":
			case "/api/t/add_pic": return tencentPost(r);
			case "/api/friends/fanslist_s": return tencentFans(r);
			case "/restserver.do": return renren(r);
			case "/share/add_share":
			case "/shuoshuo/add_topic": return qqPost(path, r);
			case "/maps/api/geocode/json": return geocode(r);
			default: return null;
		}
	}

	// -- sign-in --

	private static Map<String, Object> fields(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The head picture of an account, generated in a colour of its own and served under /files/. */
	private String picture(SnsAccount a, Server.Req r) {
		String name = "sns_" + a.site + "_" + a.id + ".png";
		if (!state.files.containsKey(name)) {
			state.files.put(name, State.png(64, 64, (a.id.hashCode() * 0x9E3779B1) >>> 8));
		}
		return r.url(name);
	}

	/**
	 * The authorize page (implicit grant): the site's first account is the one signed in on the phone, so the page
	 * grants a new token for it at once and sends the browser to redirect_uri with the token in the fragment.
	 */
	private URI authorize(String site, Server.Req r) {
		SnsAccount a = null;
		for (SnsAccount each : state.snsAccounts) {
			if (a == null && each.site.equals(site)) a = each;
		}
		if (a == null) return URI.create(r.s("redirect_uri") + "#error=access_denied");
		String token = site + "." + a.id + "." + (state.snsTokens.size() + 1);
		state.snsTokens.put(token, a);
		String more = site.equals("sina") ? "&uid=" + a.id
				: site.equals("tencent") ? "&openid=" + a.id + "&openkey=" + Integer.toHexString(token.hashCode()) : "";
		return URI.create(r.s("redirect_uri") + "#access_token=" + token + "&expires_in=86400" + more);
	}

	/** The account a token was granted for, when it is that of the given id (null: any). */
	private SnsAccount signedIn(Server.Req r, String id) {
		SnsAccount a = state.snsTokens.get(r.s("access_token"));
		return a != null && (id == null || a.id.equals(id)) ? a : null;
	}

	/** users/show.json: source, access_token, uid. */
	private Object sinaUser(Server.Req r) {
		SnsAccount a = signedIn(r, r.s("uid"));
		if (a == null) return fields("error_code", 21332, "error", "invalid_access_token");
		return fields("id", a.id, "name", a.name, "location", a.location, "avatar_large", picture(a, r));
	}

	/** user/info: the user in "data". */
	private Object tencentUser(Server.Req r) {
		SnsAccount a = signedIn(r, r.s("openid"));
		if (a == null) return fields("ret", 3, "errcode", 1, "msg", "invalid token");
		return fields("ret", 0, "errcode", 0, "msg", "ok",
				"data", fields("openid", a.id, "nick", a.name, "location", a.location, "head", picture(a, r)));
	}

	/** restserver.do users.getInfo: an array of the one user. */
	private Object renrenUser(Server.Req r) {
		SnsAccount a = signedIn(r, null);
		if (a == null) return fields("error_code", 2002, "error_msg", "invalid access_token");
		return Collections.singletonList(fields("uid", a.id, "name", a.name, "location", a.location, "headurl", picture(a, r)));
	}

	// -- posts and follower lists --

	SnsAccount account(String site, String id) {
		for (SnsAccount a : state.snsAccounts) {
			if (a.site.equals(site) && a.id.equals(id)) return a;
		}
		return null;
	}

	/** The accounts that follow id on the site, in the order the site lists them. */
	List<SnsAccount> fans(String site, String id) {
		List<SnsAccount> l = new ArrayList<>();
		SnsAccount a = account(site, id);
		if (a != null && a.fans != null) {
			for (String f : a.fans) {
				if (account(site, f) != null) l.add(account(site, f));
			}
		}
		return l;
	}

	/** Keeps the post; false when the same token already posted the same text (the sites refuse a repeat). */
	private boolean post(String site, String token, String text, String pic, byte[] picture) {
		for (SnsPost p : state.snsPosts) {
			if (p.site.equals(site) && p.token.equals(token) && p.text.equals(text)) return false;
		}
		SnsPost p = new SnsPost();
		p.site = site;
		p.token = token;
		p.text = text;
		p.pic = pic;
		p.picture = picture;
		state.snsPosts.add(p);
		return true;
	}

	/** statuses/update and statuses/upload: the status, with the picture part "pic" for upload. */
	private Object sinaPost(Server.Req r) {
		SnsAccount a = signedIn(r, null);
		String text = r.s("status");
		if (a == null) return fields("error_code", 21332, "error", "invalid_access_token");
		if (!post("sina", r.s("access_token"), text, r.get("pic"), r.files.get("pic"))) {
			return fields("error_code", 20019, "error", "repeat content!");
		}
		return fields("id", state.snsPosts.size(), "text", text, "user", fields("id", a.id, "name", a.name));
	}

	/** t/add and t/add_pic: the content, with the picture part "pic" for add_pic. */
	private Object tencentPost(Server.Req r) {
		String token = r.s("access_token"), text = r.s("content");
		if (signedIn(r, r.s("openid")) == null) return fields("ret", 3, "errcode", 1, "msg", "invalid token");
		if (!post("tencent", token, text, r.get("pic"), r.files.get("pic"))) {
			return fields("ret", 4, "errcode", 13, "msg", "repeat content");
		}
		return fields("ret", 0, "errcode", 0, "msg", "ok", "data", fields("id", String.valueOf(state.snsPosts.size())));
	}

	/** restserver.do: status.set (status) and photos.upload (caption, picture part "upload"). */
	private Object renren(Server.Req r) {
		String method = r.s("method"), token = r.s("access_token");
		SnsAccount a = signedIn(r, null);
		if (a == null) return fields("error_code", 2002, "error_msg", "invalid access_token");
		if (method.equals("status.set")) {
			return post("renren", token, r.s("status"), null, null) ? fields("result", 1) : fields("error_code", 20000, "error_msg", "repeat");
		}
		if (method.equals("photos.upload")) {
			post("renren", token, r.s("caption"), r.get("upload"), r.files.get("upload"));
			return fields("pid", state.snsPosts.size(), "uid", a.id);
		}
		return null;
	}

	/** QQ zone share/add_share (comment, images) and shuoshuo/add_topic (con). */
	private Object qqPost(String path, Server.Req r) {
		boolean share = path.equals("/share/add_share");
		String text = share ? r.s("title") + "\n" + r.s("comment") + "\n" + r.s("url") : r.s("con");
		if (!post(share ? "qzone" : "qqtopic", r.s("openid"), text, share ? r.get("images") : null, null)) {
			return fields("ret", 3021, "msg", "repeat");
		}
		return fields("ret", 0, "msg", "ok");
	}

	/** friendships/followers: count followers of uid from cursor on; next_cursor 0 after the last page. */
	private Object sinaFollowers(Server.Req r) {
		List<SnsAccount> all = fans("sina", r.s("uid"));
		int cursor = Math.max(0, r.i("cursor", 0)), count = Math.max(1, r.i("count", 20));
		List<Map<String, Object>> users = new ArrayList<>();
		for (int i = cursor; i < all.size() && i < cursor + count; i++) {
			SnsAccount a = all.get(i);
			users.add(fields("id", a.id, "name", a.name, "location", a.location, "avatar_large", picture(a, r)));
		}
		int next = cursor + count < all.size() ? cursor + count : 0;
		return fields("users", users, "next_cursor", next, "previous_cursor", cursor, "total_number", all.size());
	}

	/** friends/fanslist_s: reqnum fans of openid from startindex on; a format other than json wraps the JSON as format(...). */
	private Object tencentFans(Server.Req r) {
		List<SnsAccount> all = fans("tencent", r.s("openid"));
		int start = Math.max(0, r.i("startindex", 0)), num = Math.max(1, r.i("reqnum", 10));
		List<Map<String, Object>> info = new ArrayList<>();
		for (int i = start; i < all.size() && i < start + num; i++) {
			SnsAccount a = all.get(i);
			int idols = 0;
			for (SnsAccount b : state.snsAccounts) {
				if (b.site.equals("tencent") && b.fans != null && b.fans.contains(a.id)) idols++;
			}
			info.add(fields("openid", a.id, "nick", a.name, "name", a.id, "head", picture(a, r), "idolnum", idols, "Location", a.location));
		}
		Object data = info.isEmpty() ? null : fields("curnum", info.size(), "nextstartpos", start + info.size(), "info", info);
		String json = new Gson().toJson(fields("ret", 0, "errcode", 0, "msg", "ok", "data", data));
		String format = r.s("format");
		return format.isEmpty() || format.equals("json") ? json : format + "(" + json + ")";
	}

	// -- geocoder --

	/** The nearest named place within 3 km of latlng ("lat,lng") as the geocoder's results, or ZERO_RESULTS. */
	private Object geocode(Server.Req r) {
		String[] latlng = r.s("latlng").split(",");
		List<State.Place> near = latlng.length < 2 ? new ArrayList<>()
				: state.near(State.toDouble(latlng[0], 0), State.toDouble(latlng[1], 0), 3);
		Map<String, Object> reply = new LinkedHashMap<>();
		if (near.isEmpty()) {
			reply.put("status", "ZERO_RESULTS");
			reply.put("results", new ArrayList<>());
			return reply;
		}
		State.Place p = near.get(0);
		List<Object> parts = new ArrayList<>();
		parts.add(part(p.number, "street_number"));
		parts.add(part(p.street, "route"));
		parts.add(part(p.district, "sublocality"));
		parts.add(part(p.city, "locality"));
		parts.add(part(p.province, "administrative_area_level_1"));
		parts.add(part(p.country, "country"));
		Map<String, Object> first = new LinkedHashMap<>();
		first.put("formatted_address", p.country + p.province + p.district + p.street + p.number);
		first.put("address_components", parts);
		Map<String, Object> second = new LinkedHashMap<>();
		second.put("address_components", Arrays.asList(part(p.code, "postal_code")));
		reply.put("status", "OK");
		reply.put("results", Arrays.asList(first, second));
		return reply;
	}

	private static Map<String, Object> part(String name, String type) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("long_name", name);
		m.put("types", Arrays.asList(type));
		return m;
	}
}
