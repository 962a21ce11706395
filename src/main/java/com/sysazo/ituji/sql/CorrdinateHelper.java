package com.sysazo.ituji.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.sysazo.ituji.domain.Offset;
import com.sysazo.ituji.tools.Configs;

import java.util.List;

/**
 * The database handle and path are static, so every instance shares them and uses the path from
 * the latest constructor call.
 */
public final class CorrdinateHelper {

	private static String dbpath;
	private static SQLiteDatabase database;

	public CorrdinateHelper(Context _context, String _dbpath) {
		dbpath = _dbpath;
	}

	/**
	 * Opens the database once. A failed open is swallowed and null is returned, so callers must
	 * handle null.
	 */
	public synchronized SQLiteDatabase getInstance() {
		try {
			if (database == null) {
				database = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
			}
		} catch (SQLiteException localSQLiteException) {
		}
		return database;
	}

	/**
	 * Looks up the offset for an exact longitude/latitude match. Returns null when no row exists,
	 * the database is null, or the query throws.
	 */
	public static Offset Correctoffset(float l1, float l2,
			SQLiteDatabase database) {
		Offset offset = null;
		try {
			String sql = "select offset1,offset2 from offset10 where longitude="
					+ l1 + " and latitude=" + l2;
			if (database != null) {
				Cursor cursor = database.rawQuery(sql, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int offset1 = cursor.getInt(cursor
							.getColumnIndex("offset1"));
					int offset2 = cursor.getInt(cursor
							.getColumnIndex("offset2"));
					if (cursor != null) {
						cursor.close();
					}
					offset = new Offset();
					offset.offset1=offset1;
					offset.offset2=offset2;
				} else {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} catch (Exception e) {
		}
		return offset;
	}

	/* 经度 -> x像素值 */
	public static double lngToPixel(double lng) {
		// Maps longitude -180..180 linearly onto 0..(256 << 18) = 67108864 pixels. For example, 0
		// degrees gives 33554432.
		return (lng + 180) * (256L << 18) / 360;
	}

	/* x像素值 -> 经度 */
	public static double pixelToLng(double pixelX) {
		return 360 * pixelX / (256L << 18) - 180;
	}

	/* 纬度 -> y像素值 */
	public static double latToPixel(double lat) {
		double siny = Math.sin(lat * Math.PI / 180);
		double y = Math.log((1 + siny) / (1 - siny));
		// Mercator projection with the equator at 256 << 17 = 33554432, the vertical middle of the
		// map. Latitudes of plus or minus 90 make the log infinite.
		return (256L << 17) * (1 - y / (2 * Math.PI));
	}

	/* y像素值 -> 纬度 */
	public static double pixelToLat(double pixelY) {
		// Inverse of latToPixel: y = 2π(1 - pixelY / 33554432), then siny = (e^y - 1)/(e^y + 1),
		// which equals tanh(y/2).
		double y = 2
				* Math.PI
				* (1 - pixelY / (256L << 17));// y值
		double z = Math.pow(Math.E, y);
		double siny = (z - 1) / (z + 1);
		return Math.asin(siny) * 180 / Math.PI;
	}

	/*
	 * 把经纬度换算成像素值，加上偏移值offset1(纬度)、offset2(经度)后再换算回经纬度
	 */
	public static double[] adjustLatLng(int offset1, int offset2, double lat,
			double lng) {

		// Pixels are rounded before the integer offsets are added, so even zero offsets can move a
		// point by up to half a pixel.
		double latPixel = Math.round(CorrdinateHelper.latToPixel(lat));
		double lngPixel = Math.round(CorrdinateHelper.lngToPixel(lng));

		latPixel += offset1;

		lngPixel += offset2;

		double adjustedLat = pixelToLat(latPixel);
		double adjustedLng = pixelToLng(lngPixel);
		double[] adjustedLatLng = { adjustedLat, adjustedLng };
		return adjustedLatLng;
	}

	/**
	 * 把坐标存到configs 当中
	 */
	public static void rememberCoordinate(double rlat, double rlon, double speed) {
		// coordate is stored as "lon,lat", with longitude first.
		Configs.coordate = new StringBuilder(String.valueOf(rlon))
				.append(",").append(rlat).toString();
		Configs.speed = speed;
		Configs.loc = new StringBuilder(String.valueOf(rlon)).toString();
		Configs.lat = new StringBuilder(String.valueOf(rlat)).toString();
	}

	/**
	 * Compares the stored position with the given one after truncating both to five decimals and
	 * scaling by 100000. Returns false only when both axes match. Configs.loc and Configs.lat must
	 * already be set.
	 */
	public static boolean movetonext(String loc, String lat) {
		String locstr = Configs.loc;
		// Keeps five digits after the last dot, e.g. "116.3974123" becomes "116.39741". The length
		// threshold is 9 for longitude and 10 for latitude.
		if (locstr.length() >= 9) {
			locstr = locstr.substring(0,
					Math.min(locstr.length(), locstr.lastIndexOf(".") + 6));
		}
		float olocs = Float.parseFloat(locstr) * 100000;

		String latstr = Configs.lat;
		if (latstr.length() >= 10) {
			latstr = latstr.substring(0, latstr.lastIndexOf(".") + 6);
		}
		float olats = Float.parseFloat(latstr) * 100000;

		if (loc.length() >= 9) {
			loc = loc.substring(0,
					Math.min(loc.length(), loc.lastIndexOf(".") + 6));
		}
		float locns = Float.parseFloat(loc) * 100000;

		if (lat.length() >= 10) {
			lat = lat.substring(0, lat.lastIndexOf(".") + 6);
		}
		float latns = Float.parseFloat(lat) * 100000;

		boolean move;
		if (olocs == locns && olats == latns)
			move = false;
		else
			move = true;
		return move;
	}

	/**
	 * 获取多个点的距离
	 * 
	 * @param rate
	 * @return
	 */
	public static String getallDistance(List<String> rate) {
		String res = null;
		// Needs exactly four entries, each split on commas with longitude at index 0, latitude at
		// 1 and a time at 3. Any other size returns null.
		if (rate != null && rate.size() == 4) {
			// a点
			String[] p1 = rate.get(0).toString().split(",");
			double loc1 = Double.parseDouble(p1[0].toString());
			double lat1 = Double.parseDouble(p1[1].toString());
			long offsettime1 = Long.parseLong(p1[3].toString());
			Location location1 = new Location("point A");
			location1.setLatitude(lat1);
			location1.setLongitude(loc1);

			// b点
			String[] p2 = rate.get(1).toString().split(",");
			double loc2 = Double.parseDouble(p2[0].toString());
			double lat2 = Double.parseDouble(p2[1].toString());
			Location location2 = new Location("point B");
			location2.setLatitude(lat2);
			location2.setLongitude(loc2);

			// c点
			String[] p3 = rate.get(2).toString().split(",");
			double loc3 = Double.parseDouble(p3[0].toString());
			double lat3 = Double.parseDouble(p3[1].toString());
			Location location3 = new Location("point C");
			location3.setLatitude(lat3);
			location3.setLongitude(loc3);

			// d点
			String[] p4 = rate.get(3).toString().split(",");
			double loc4 = Double.parseDouble(p4[0].toString());
			double lat4 = Double.parseDouble(p4[1].toString());
			long offsettime4 = Long.parseLong(p4[3].toString());
			Location location4 = new Location("point D");
			location4.setLatitude(lat4);
			location4.setLongitude(loc4);

			float distance1 = location1.distanceTo(location2);
			float distance2 = location2.distanceTo(location3);
			float distance3 = location3.distanceTo(location4);
			// The result is "distance#time": the path length A→B→C→D in meters, and the last
			// point's time minus the first's, cast to int.
			int offsettime = (int) (offsettime4 - offsettime1);
			float distance = distance1 + distance2 + distance3;
			String s = String.valueOf(distance);

			// 距离#时间
			res = new StringBuilder(s).append("#").append(offsettime)
					.toString();
		}
		return res;
	}

	/**
	 * 获取当前点与第二个点之间的距离
	 * 
	 * @param loc
	 *            第二个点的经度
	 * @param lat
	 *            第二个点的纬度
	 * @return
	 */
	public static double getDistance(String loc, String lat) {
		// Measures from the current position held in Configs, so Configs.lat and Configs.loc must
		// be parseable numbers.
		Location locationA = new Location("point A");
		double latA = Double.parseDouble(Configs.lat);
		double lngA = Double.parseDouble(Configs.loc);
		locationA.setLatitude(latA);
		locationA.setLongitude(lngA);
		Location locationB = new Location("point B");
		double latB = Double.parseDouble(lat);
		double lngB = Double.parseDouble(loc);
		locationB.setLatitude(latB);
		locationB.setLongitude(lngB);
		double distance = locationA.distanceTo(locationB);
		return distance;
	}
	
	/**
	 * 获取两点之间的距离
	 * 
	 * @param loc1
	 *            第一个点的经度
	 * @param lat1
	 *            第一个点的纬度
	 * @param loc2
	 *            第二个点的经度
	 * @param lat2
	 *            第二个点的纬度
	 * @return
	 */
	public static double getDistance(double loc1,double lat1,double loc2,double lat2) {
		Location locationA = new Location("point A");
		locationA.setLatitude(lat1);
		locationA.setLongitude(loc1);
		Location locationB = new Location("point B");
		locationB.setLatitude(lat2);
		locationB.setLongitude(loc2);
		double distance = locationA.distanceTo(locationB);
		return distance;
	}
}
