/*
 * Holds the app's process-wide mutable state as public static fields with no methods, so any class
 * reads and writes them directly and values last only while the process lives. Most fields start
 * at null, 0 or false; a few start at 1, -1 or true, and code that tests for those starting values
 * relies on them. Nothing here is synchronized, so a field written from a worker thread, such as
 * sysuser set by Connection after registration, is read elsewhere without any locking.
 */
package com.sysazo.ituji.tools;

import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.UserInfo;

import java.util.List;

/**
 * 
 * 系统静态变量调用
 **/
public class Configs {
	/**
	 * Left null, so it must be assigned before anything appends to it.
	 */
	public static StringBuffer paths;
	/**
	 * Replaced by Connection with the user parsed from a registration response; null until then.
	 */
	public static UserInfo sysuser = null;
	public static String url = null;
	public static String backendpath = null;
	public static String temptripid = null;
	public static String tripid = null;
	public static String tripicon = null;
	public static int swidth = 0;
	// 微信
	public static final String WX_APP_ID = "your_wx_app_id";
	// 腾讯
	public static final String QQ_APP_ID = "your_qq_app_id";
	public static int curpage = 1;
	public static String picpath = null;
	public static String dbpath = null;
	public static String aduiopath = null;
	public static String voicePath = null;
	public static int tanchukuang = 0;
	public static boolean netmode = false;
	public static String netname = null;
	public static int centerclick = 2;
	public static String tripTime = null;
	public static int recordtime = 0;
	public static int up = 0;
	public static int type = 1;
	public static int from = 0;
	public static int menu = 0;
	public static int currentlayout = 0;
	public static int currentindex = 0;
	public static int totalpage = 0;
	public static int gpstype = 0;
	public static int drawgps = 0;
	public static int removefirst = 0;
	public static long stime = 0;
	public static int cell = 0;
	public static int pictime = 0;
	public static int mestime = 0;
	public static int calltime = 0;
	public static int detail = 0;
	public static int close = 0;
	public static int createxml = 0;
	public static int backend = 0;
	public static int camerafrom = 0;
	/**
	 * Starts at -1, as do current and gpsprovider, which keeps these apart from a set value of 0.
	 */
	public static int mapcheckmenu = -1;
	public static int current = -1;
	public static int check = 0;
	public static int goon = 0;
	public static int mode = 0;
	public static int listthread = 0;
	public static int help = 0;
	public static int gpsfrom = 0;
	public static int gpsprovider = -1;
	public static int pl = 0;
	/**
	 * Null until assigned, so readers must check it before iterating.
	 */
	public static List<Moment> moments = null;
	public static int closepage = 0;
	public static int huadong = 0;
	public static int resh = 0;
	public static int baidu = 0;
	public static int showflow = 0;
	public static int closecenter = 0;
	public static int net = 0;

	public static String loc = null;
	public static double lengthstr = 0;
	public static String starttriptime = null;

	public static double speed = 0;
	public static int lengthstrs = 0;

	public static String lat;
	public static String coordate;

	public static String startlocstr = null;
	public static String locstr = null;

	public static int countstr;

	public static int minute=0;
	public static int time=0;
	
	public static String IMEI=null;
	public static int home=0;
	
	public static boolean tiaozhuan=true;
	public static boolean uploading=true;
}
