/*
 * Static helpers for current-time stamps, an email pattern check, and turning second counts or two
 * timestamps into display text. The methods that take a Context append localized unit words from
 * string resources, so they need a Context with resources; the rest are pure formatting.
 */
package com.sysazo.ituji.tools;

import android.content.Context;

import com.sysazo.ituji.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：时间处理的共用类
 */

public class TimeUtil {
	/**
	 * 
	 * @Title: getdatatime
	 * @Description: 获得时间 yyyyMMddHHmmss
	 */
	public static String getdatatime() {
		// Uses the device's default time zone; the 14-digit result sorts in time order as a plain
		// string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String currentTime = formatter.format(curDate);
		return currentTime;
	}

	/**
	 * 
	 * @Title: gettime
	 * @Description: 获得时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String gettime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String currentTime = formatter.format(curDate);
		return currentTime;
	}

	/**
	 * 
	 * @Title: isEmail
	 * @Description: 判断邮箱是否合法
	 */
	public static boolean isEmail(String strEmail) {
		// The whole string must match: word characters with optional [-+.] groups, an '@', and a
		// domain holding at least one dot; a null argument makes matcher throw
		// NullPointerException.
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 
	 * @Title: gettime
	 * @Description: 把秒数转换成天、小时、分钟或秒
	 */
	public static String gettime(Context context, int s) {
		// A minute or more is shown in the largest unit reached, with one decimal: 5400 s gives
		// "1.5" hours, 7200 s "2.0" hours and 90 s "1.0" minutes (whole minutes within the hour).
		int time;
		String minutes;
		String shours;
		String days;
		int a = s;
		a %= 3600;
		int minute = a / 60;
		int i = a % 60;
		double hours = s / 3600.0;
		// Under 60 seconds the raw count is shown with the second unit, e.g. 45 gives "45" plus
		// that unit; days are derived from the fractional hours, so 129,600 s gives "1.5" days.
		if(s>=60){
			if(hours>=1){
				double day = hours/24;
				if(day>=1){
					days = new DecimalFormat("#0.0").format(day);
					time = s;
					return days+context.getResources().getString(R.string.day);
				}else{
					shours = new DecimalFormat("#0.0").format(hours);
					time = s;
					return shours+context.getResources().getString(R.string.hour);
				}
			}else{
				minutes = new DecimalFormat("#0.0").format(minute);
				time = s;
				return minutes+context.getResources().getString(R.string.minute);
			}
		}else{
			time = s;
			return time+context.getResources().getString(R.string.second);
		}
	}
	/**
	 * The input is reduced modulo 1000 before being split into minutes and seconds, so the result
	 * is at most "16:39" and neither part is zero-padded, e.g. 1,125 becomes 125 and gives "2:5".
	 */
	public static String getminute(long s) {
		long minute = s % (1000);
		long m = minute / 60;
		long i = minute % 60;
		return m + ":" + i;
	}

	/**
	 * E.g. 3,725 s gives "01:02:05"; hours are not capped at 24.
	 */
	public static String gettriptime(int s) {
		String time = "";
		int hour = s / 3600;
		int i = s % 3600;
		int minute = i / 60;
		int second = i % 60;

		if (hour < 10) {
			time = "0" + hour;
		} else {
			time = hour + "";
		}

		if (minute < 10) {
			time += ":0" + minute;
		} else {
			time += ":" + minute;
		}

		if (second < 10) {
			time += ":0" + second;
		} else {
			time += ":" + second;
		}
		return time;
	}

	/**
	 * 
	 * @Title: getTimetosecond
	 * @Description: 获得显示的时间
	 */
	public static String getTimetosecond(Context context, String LocusTime, String systime) {
		// Describes how far LocusTime lies after systime: under a minute uses ggres, then whole
		// minutes, hours or days, truncated by integer division before Math.round, e.g. 3,599 s
		// gives 59 minutes; at the last threshold or beyond, systime itself is returned. A
		// LocusTime earlier than systime gives a negative difference and so ggres, and a parse
		// failure prints to standard output and returns the empty string.
		String str = "";
		try {
			SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt1 = sdf_date.parse(LocusTime);
			Date dt2 = sdf_date.parse(systime);
			long ti = (dt1.getTime() - dt2.getTime()) / 1000;
			if (ti < 60) {
				str = context.getResources().getString(R.string.ggres);
			} else if (ti < 3600) {
				int diff = Math.round(ti / 60);
				str = diff + context.getResources().getString(R.string.minres);
			} else if (ti < 86400) {
				int diff = Math.round(ti / 60 / 60);
				str = diff + context.getResources().getString(R.string.hourres);
			} else if (ti < 2629743) {
				int diff = Math.round(ti / 60 / 60 / 24);
				str = diff + context.getResources().getString(R.string.dayres);
			} else {
				str = systime;
			}
		} catch (Exception e) {
			System.out.println("exception" + e.toString());
		}
		return str;
	}
}
