// Stand-in for the SNS sites (Sina weibo, Tencent weibo, Renren): sign-in services, not rebuilt. It answers the paths
// of their APIs that the app calls, through the same ituji.server setting, from the replacement server's state.
package stubserver;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.State.SnsAccount;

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
}
