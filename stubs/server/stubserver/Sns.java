// Stand-in for the SNS sites (Sina weibo, Tencent weibo, Renren): sign-in services, not rebuilt. It answers the paths
// of their APIs that the app calls, through the same ituji.server setting, from the replacement server's state.
// The map site's reverse geocoder (PlaceService) is answered here too, from the state's table of named places.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Sns {
	private final State state;

	Sns(State state) {
		this.state = state;
	}

	/** The reply to a path of the SNS sites' APIs, or null when the path is none of theirs. */
	Object answer(String path, Server.Req r) {
		switch (path) {
			case "/maps/api/geocode/json": return geocode(r);
			default: return null;
		}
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
