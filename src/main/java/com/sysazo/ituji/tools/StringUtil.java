/*
 * Static helpers that format millisecond durations as zero-padded clock text, copy trip locus and
 * moment arrays into Vectors, and reset shared state in Configs. getcurrentpath also writes the
 * last point's coordinates into Configs as a side effect.
 */
package com.sysazo.ituji.tools;

import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.TripLocus;

import java.util.Vector;

public class StringUtil {

	/**
	 * Minutes are not capped at 60, e.g. 3,725,000 ms gives "62:05"; negative input returns
	 * "00:00".
	 */
	public static String playTimeToString(long playTimeMillis) {
		if (playTimeMillis < 0) {
			return "00:00";
		}

		StringBuffer playTimeString = new StringBuffer();
		long temp1 = playTimeMillis / (1000 * 60);
		if (temp1 < 10) {
			playTimeString.append("0" + String.valueOf(temp1));
		} else {
			playTimeString.append(temp1);
		}
		playTimeString.append(":");

		long temp2 = (playTimeMillis % (1000 * 60)) / 1000;
		if (temp2 < 10) {
			playTimeString.append("0" + String.valueOf(temp2));
		} else {
			playTimeString.append(temp2);
		}
		return playTimeString.toString();
	}

	/**
	 * E.g. 3,725,000 ms gives "01:02:05"; hours above 99 simply print more digits.
	 */
	public static String recordTimeToString(long playTimeMillis) {
		if (playTimeMillis < 0) {
			return "00:00:00";
		}

		StringBuffer playTimeString = new StringBuffer();
		
		long temp1 = playTimeMillis / (1000 * 60 * 60);
		if (temp1 < 10) {
			playTimeString.append("0" + String.valueOf(temp1));
		} else {
			playTimeString.append(temp1);
		}
		playTimeString.append(":");
		
		temp1 = (playTimeMillis % (1000 * 60 * 60)) / (1000 * 60);
		if (temp1 < 10) {
			playTimeString.append("0" + String.valueOf(temp1));
		} else {
			playTimeString.append(temp1);
		}
		playTimeString.append(":");

		long temp2 = (playTimeMillis % (1000 * 60)) / 1000;
		if (temp2 < 10) {
			playTimeString.append("0" + String.valueOf(temp2));
		} else {
			playTimeString.append(temp2);
		}
		return playTimeString.toString();
	}

	/**
	 * Returns only the seconds within the current minute, e.g. 125,000 ms gives 5.
	 */
	public static int time(long playTimeMillis) {
		long temp2 = (playTimeMillis % (1000 * 60)) / 1000;
		int t = (int) temp2;
		return t;
	}

	/**
	 * Each coordinate is stored as "a,b"; from the last element the second part goes to
	 * Configs.lat and the first to Configs.loc, so a last coordinate without a comma throws
	 * ArrayIndexOutOfBoundsException. Null coordinates are still added to the Vector, and a null
	 * or empty array returns an empty Vector without touching Configs.
	 */
	public static Vector<String> getcurrentpath(TripLocus[] tripLocus) {
		Vector<String> currentpath = new Vector<String>();
		if (tripLocus != null && tripLocus.length > 0) {
			int l = tripLocus.length;
			for (int i = 0; i < l; i++) {
				currentpath.add(tripLocus[i].coordinate);
				if (i == (tripLocus.length - 1)) {
					if (tripLocus[i].coordinate != null) {
						String[] p = tripLocus[i].coordinate.split(",");
						Configs.lat = p[1];
						Configs.loc = p[0];
					}
				}
			}
			return currentpath;
		} else {
			return currentpath;
		}
	}

	public static Vector<Moment> getmomentpath(Moment[] detailarry) {
		Vector<Moment> momentpath = new Vector<Moment>();
		if (detailarry != null && detailarry.length > 0) {
			int l = detailarry.length;
			for (int i = 0; i < l; i++) {
				momentpath.add(detailarry[i]);
			}
			return momentpath;
		} else {
			return momentpath;
		}
	}

	/**
	 * Page numbering restarts at 1 rather than 0, while sysuser is cleared and the other Configs
	 * fields go to 0.
	 */
	public static void reset() {
		Configs.curpage = 1;
		Configs.sysuser = null;
		Configs.from = 0;
		Configs.menu = 0;
		Configs.currentlayout = 0;
		Configs.showflow = 0;
	}
}
