// Replacement for the app's own server (not reachable here): the in-memory state it answers from, seeded from seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Users, follows, trips with moments and comments, activities and news; plus the files served back. */
class State {

	static class User {
		int uid;
		String email, password, nickname, location, gender, profile, domain, phone;
		int level;
		String color;       // seed: colour of the generated head icon
		String icon;        // file name on this server
		int jump = 1;       // 0 = SNS account not yet activated/skipped
	}

	static class Comment {
		int uid;
		String text, time;
	}

	static class Moment {
		String id, title, describe, mark, momentmark, time, place, speed;
		double lon, lat;
		List<Comment> comments;
		Set<Integer> likes;
		String image, audio; // file names on this server: a photo moment's picture, a voice moment's clip
	}

	static class Trip {
		String id;
		int uid;
		String title, describe, place, created, modified, length, device;
		int catalog, mode, publish, seconds; // publish: 0 public, 1 private, 2 friends only
		double lon, lat;
		boolean recommended;
		String color;       // seed: colour of the generated cover
		String cover;       // file name on this server
		List<Moment> moments;
		List<Comment> comments;
		Set<Integer> likes, wants;
	}

	static class Activity {
		int id;
		String name, url, start, end, content, time;
	}

	/** One line of news ("Trends"): uid did something (catalog) about user `about`, maybe on trip. */
	static class Event {
		int uid, about, catalog;
		String describe, trip, time;
	}

	/** An account on an SNS site's stand-in (site "sina", "tencent" or "renren"), and the iTuji user signed in with it. */
	static class SnsAccount {
		String site, id, name, location;
		int uid;            // 0 = no iTuji user
		List<String> fans;  // ids of the accounts of the same site that follow it
	}

	/** A post that reached an SNS site's stand-in. */
	static class SnsPost {
		String site, token, text, pic; // pic: file name or picture URL
		byte[] picture;
	}

	List<User> users;
	List<int[]> follows;
	List<Trip> trips;
	List<Activity> activities;
	List<Event> news;
	transient Map<String, byte[]> files;
	List<SnsAccount> snsAccounts = new ArrayList<>();
	transient List<SnsPost> snsPosts = new ArrayList<>();
	transient Set<String> snsKnown = new LinkedHashSet<>(); // "site:id" accounts whose friends this server was given (GetSNS)
	transient Map<String, SnsAccount> snsTokens = new HashMap<>(); // access token handed out by an authorize page
	transient Map<Integer, Integer> merged = new HashMap<>();       // uid of an SNS user bound into an e-mail user
	/** Feedback received: text, phone, e-mail, device. */
	transient List<String[]> feedback = new ArrayList<>();
	List<Place> places;

	/** A named place of the geocoder's and POI lookup's table. */
	static class Place {
		String name, address, street, number, district, city, province, country, code;
		double lat, lon;
	}

	/** Places within km of lat/lon, nearest first (flat-earth distance, fine at this scale). */
	List<Place> near(double lat, double lon, double km) {
		List<Place> l = new ArrayList<>();
		for (Place p : places) {
			if (distanceKm(p, lat, lon) <= km) l.add(p);
		}
		l.sort((a, b) -> Double.compare(distanceKm(a, lat, lon), distanceKm(b, lat, lon)));
		return l;
	}

	private static double distanceKm(Place p, double lat, double lon) {
		double dy = (p.lat - lat) * 111.2, dx = (p.lon - lon) * 111.2 * Math.cos(Math.toRadians(lat));
		return Math.sqrt(dx * dx + dy * dy);
	}

	static State load() throws IOException {
		InputStream in = State.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IOException("seed.json not on the class path");
		}
		State s;
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			s = new Gson().fromJson(r, State.class);
		}
		s.init();
		return s;
	}

	private void init() {
		files = new HashMap<>();
		if (users == null) users = new ArrayList<>();
		if (follows == null) follows = new ArrayList<>();
		if (trips == null) trips = new ArrayList<>();
		if (activities == null) activities = new ArrayList<>();
		if (news == null) news = new ArrayList<>();
		if (places == null) places = new ArrayList<>();
		for (User u : users) {
			if (u.color != null) {
				u.icon = "head_" + u.uid + ".png";
				files.put(u.icon, png(96, 96, rgb(u.color)));
			}
		}
		for (Trip t : trips) {
			fill(t);
			if (t.color != null) {
				t.cover = "cover_" + t.id + ".png";
				files.put(t.cover, png(320, 240, rgb(t.color)));
			}
			for (int i = 0; i < t.moments.size(); i++) {
				Moment m = t.moments.get(i);
				if ("0".equals(m.mark) && t.color != null) {
					// each photo a shade of the trip's colour, lighter along the trip
					int c = rgb(t.color), k = 40 * i;
					m.image = "moment_" + m.id + ".png";
					files.put(m.image, png(480, 320, Math.min(255, (c >> 16) + k) << 16 | Math.min(255, (c >> 8 & 255) + k) << 8 | Math.min(255, (c & 255) + k)));
				} else if ("3".equals(m.mark)) {
					m.audio = "voice_" + m.id + ".wav";
					files.put(m.audio, wav(toInt(m.momentmark, 1)));
				}
			}
		}
		for (Activity a : activities) {
			String page = "act_" + a.id + ".html";
			files.put(page, ("<html><head><meta charset=\"utf-8\"><title>" + a.name + "</title></head><body><h1>"
					+ a.name + "</h1><p>" + a.start + " - " + a.end + "</p><p>" + a.content + "</p></body></html>")
					.getBytes(StandardCharsets.UTF_8));
			a.url = page;
		}
	}

	static void fill(Trip t) {
		if (t.moments == null) t.moments = new ArrayList<>();
		if (t.comments == null) t.comments = new ArrayList<>();
		if (t.likes == null) t.likes = new LinkedHashSet<>();
		if (t.wants == null) t.wants = new LinkedHashSet<>();
		if (t.modified == null) t.modified = t.created;
		for (Moment m : t.moments) {
			if (m.comments == null) m.comments = new ArrayList<>();
			if (m.likes == null) m.likes = new LinkedHashSet<>();
		}
	}

	// ---- look-ups ----

	User user(int uid) {
		if (merged.containsKey(uid)) uid = merged.get(uid);
		for (User u : users) {
			if (u.uid == uid) return u;
		}
		return null;
	}

	User user(String uid) {
		return user(toInt(uid, -1));
	}

	User userByEmail(String email) {
		if (email == null || email.trim().isEmpty()) return null;
		for (User u : users) {
			if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
		}
		return null;
	}

	boolean follows(int from, int to) {
		for (int[] f : follows) {
			if (f[0] == from && f[1] == to) return true;
		}
		return false;
	}

	List<User> following(int uid) {
		List<User> r = new ArrayList<>();
		for (int[] f : follows) {
			if (f[0] == uid && user(f[1]) != null) r.add(user(f[1]));
		}
		return r;
	}

	List<User> fans(int uid) {
		List<User> r = new ArrayList<>();
		for (int[] f : follows) {
			if (f[1] == uid && user(f[0]) != null) r.add(user(f[0]));
		}
		return r;
	}

	/** 0 none, 1 `other` follows `me`, 2 mutual, 3 `me` follows `other`. */
	int relationship(int me, int other) {
		boolean a = follows(me, other), b = follows(other, me);
		return a && b ? 2 : a ? 3 : b ? 1 : 0;
	}

	/** Friends-only trips are seen by the owner's followers whom the owner follows back. */
	boolean visible(Trip t, int viewer) {
		return t.publish == 0 || t.uid == viewer
				|| (t.publish == 2 && follows(t.uid, viewer) && follows(viewer, t.uid));
	}

	static int toInt(String s, int def) {
		if (s == null) return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	static double toDouble(String s, double def) {
		if (s == null) return def;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---- generated media ----

	static int rgb(String hex) {
		return Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
	}

	/** A w x h RGB PNG in the given colour with a lighter band across the middle. */
	static byte[] png(int w, int h, int rgb) {
		int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		byte[] raw = new byte[(w * 3 + 1) * h];
		int i = 0;
		for (int y = 0; y < h; y++) {
			raw[i++] = 0;
			boolean band = y > h * 2 / 5 && y < h * 3 / 5;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (band ? (r + 255) / 2 : r);
				raw[i++] = (byte) (band ? (g + 255) / 2 : g);
				raw[i++] = (byte) (band ? (b + 255) / 2 : b);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] ihdr = new byte[13];
		int32(ihdr, 0, w);
		int32(ihdr, 4, h);
		ihdr[8] = 8;  // bit depth
		ihdr[9] = 2;  // colour type RGB
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/** A WAV clip (8 kHz, 8-bit mono) of the given seconds: a 440 Hz tone. */
	static byte[] wav(int seconds) {
		int n = 8000 * Math.max(1, seconds);
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++) {
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		return b.array();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		int32(len, 0, data.length);
		out.write(len, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		int32(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	private static void int32(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
