/*
 * Stores a travel app's data in one local SQLite database: the user's own trips and their moments,
 * per-trip coordinate tables, app settings, login rows, cached browsed trips with their comments,
 * trends and activities. getInstance lazily builds the inner open helper and keeps the opened
 * database in a static field. The data methods read that field without checking it, so getInstance
 * must run before any of them. Writes go through ContentValues and insert, update or delete. Reads
 * run a query and hand the cursor to a matching Convert method, which copies each row into a
 * domain object array, returns null when there are no rows, and closes the cursor after copying.
 */
package com.sysazo.ituji.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysazo.ituji.domain.Comment;
import com.sysazo.ituji.domain.HouDong;
import com.sysazo.ituji.domain.LoginBean;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.domain.Trend;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripLocus;

/**
 * All state is static, so every DBHelper instance shares one database handle, one open helper and
 * the most recently passed Context. Creating a second instance does not open a second database.
 */
public final class DBHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade
	 * drops every table, so all locally stored trips, moments and settings are lost.
	 */
	private static final int DB_VERSION = 4; // 数据库版本号
	private static final String DB_NAME = "ituji.db"; // 数据库名称
	private static final String DB_Trip_TABLE = "Trip"; // 旅程表
	private static final String DB_Moment_TABLE = "Moment"; // 瞬间表
	private static final String DB_Trends_TABLE = "Trends"; // 动态表
	private static final String DB_Sys_setting_TABLE = "Sys_setting"; // 系统设置表
	/**
	 * 我的旅程收藏表
	 */
	private static final String DB_FavoriteTrip_TABLE = "FavoriteTrip";
	/**
	 * 我的旅程瞬间收藏表
	 */
	private static final String DB_FavoriteMoment_TABLE = "FavoriteMoment";
	private static final String DB_UploadQueue_TABLE = "UploadQueue"; // 上传队列
	private static final String DB_Login_TABLE = "Login"; // 用户登陆表
	private static final String DB_Activity_TABLE = "Huodong"; // 活动表
	private static final String DB_Browse_Trip_TABLE = "BrowseTrip"; // 浏览旅程表
	private static final String DB_Browse_Trip_Pinlun_TABLE = "BrowsePinlunTrip"; // 浏览旅程评论表
	/**
	 * Stays null until getInstance first succeeds. Methods such as insertTrip or querySystemData
	 * dereference it directly and fail if getInstance was never called.
	 */
	private static SQLiteDatabase db;
	/**
	 * Kept so that the transaction methods and the read-only fallback in getInstance can reach the
	 * same helper that opened db.
	 */
	private static DBOpenHelper dbOpenHelper;
	/**
	 * Overwritten by every constructor call, but only read when getInstance first creates the
	 * helper. Later instances therefore change nothing about an already opened database.
	 */
	private static Context context;

	/**
	 * Only records the context. No file is opened until getInstance is called.
	 */
	public DBHelper(Context context) {
		this.context = context;
	}

	/*
	 * 创建和升级数据库
	 */
	private class DBOpenHelper extends SQLiteOpenHelper {
		/*
		 * 旅程表
		 */
		private final String DB_CREATE_TRIP = "create table if not exists "
				+ DB_Trip_TABLE
				+ " ( id integer primary key autoincrement, tid text ,uid integer , title text not null, "
				+ "createtime text not null, modifytime text ,  describe text , momentcount integer , catalog text , likecount integer, commentcount integer, tag text , mode integer,"
				+ "publishstatus integer, triplength text,  triptime text, nickname text , s_DefaultImage text,headicon text ,  "
				+ "coordinate text,picmomentcount text,messagemomentcount text,callmomentcount text,checks integer,upstate integer);";
		/*
		 * 瞬间表
		 */
		private final String DB_CREATE_Moment = "create table if not exists "
				+ DB_Moment_TABLE
				+ " (id integer primary key autoincrement,momentid text not null, tid text not null, title text not null,"
				+ "describe text,"
				+ "coordinate text ,  speed text, pic text ,  audio text, createtime text not null, "
				+ "linkedplace text,mark text not null, momentmark text not null, modifytime text,upstate integer,pictype integer);";
		/*
		 * 系统信息表
		 */
		private final String DB_CREATE_SYSTEMINFO = "create table if not exists "
				+ DB_Sys_setting_TABLE
				+ " (id integer primary key autoincrement, gps_set text , content_record text , active text,upload text);";

		/*
		 * 登录表
		 */
		private final String DB_CREATE_LOGIN = "create table if not exists "
				+ DB_Login_TABLE
				+ " (id integer primary key autoincrement, email text ,pwd text );";

		/*
		 * 浏览旅程表
		 */
		private final String DB_CREATE_BROWSE_TRIP = "create table if not exists "
				+ DB_Browse_Trip_TABLE
				+ " (id integer primary key autoincrement, likecount integer ,device text,coordinate text,nickname text,tripid text unique, "
				+ "modifytime text,mode integer,timespan text,triptime text,triplength text,"
				+ "title text,forward integer,netfav integer,uid integer,tag text, createtime text,catalog text,"
				+ "describe text ,detaultimage text,publishstatus integer,headicon text,momentcount integer,commentcount integer,type integer ,location text,level integer);";
		/*
		 * 浏览旅程评论表
		 */
		private final String DB_CREATE_BROWSE_PINLUN_TRIP = "create table if not exists "
				+ DB_Browse_Trip_Pinlun_TABLE
				+ " (id integer primary key autoincrement, tripid text,nickname text,uid integer,createtime text,comment text,usersrc text,headicon text);";

		/**
		 * 动态表
		 */
		private final String DB_CREATE_TRENDS = "create table if not exists "
				+ DB_Trends_TABLE
				+ " (id integer primary key autoincrement, time text,url text,nickname text,catalog integer,describe text,tripname text,timespan text,uid integer,headicon text,tripid text);";

		/**
		 * 活动表
		 */
		private final String DB_CREATE_ACTIVITY = "create table if not exists "
				+ DB_Activity_TABLE
				+ " (id integer primary key, name text,url text,endtime text,starttime text,content text,see integer );";

		/**
		 * The name and version passed in decide the database file and when onCreate or onUpgrade
		 * runs. getInstance always passes ituji.db and version 4.
		 */
		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs once, when the database file is first created, and again from onUpgrade after the
		 * drops. Because every DDL string uses "if not exists", running it over existing tables
		 * does not fail.
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {
			// Trip rows are found elsewhere mostly by tid, a text id, while the integer id is the
			// local row key. tid has no unique constraint, so two rows with the same tid can
			// exist.
			_db.execSQL(DB_CREATE_TRIP);
			_db.execSQL(DB_CREATE_Moment);
			_db.execSQL(DB_CREATE_SYSTEMINFO);
			_db.execSQL(DB_CREATE_LOGIN);
			_db.execSQL(DB_CREATE_BROWSE_TRIP);
			_db.execSQL(DB_CREATE_BROWSE_PINLUN_TRIP);
			_db.execSQL(DB_CREATE_TRENDS);
			_db.execSQL(DB_CREATE_ACTIVITY);
			// 初始化数据
			ContentValues newValues = new ContentValues();
			// Seeds the single settings row. It is the first row in a fresh table, so it gets id
			// 1, which later settings updates can target. The values are stored as text, exactly
			// as written.
			newValues.put("gps_set", "15");
			newValues.put("content_record", "1,2,3");
			newValues.put("active", "0");
			newValues.put("upload", "1");
			// 将数据插入系统表的第一条ID数据
			_db.insert(DB_Sys_setting_TABLE, null, newValues);

		}

		/**
		 * Ignores both version numbers. Any version change drops every table it names and rebuilds
		 * the schema through onCreate, including a new default settings row. No data is carried
		 * across.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			// The drops must run before onCreate. The create statements use "if not exists", so an
			// old table left in place would keep its old columns.
			_db.execSQL("DROP TABLE IF EXISTS " + DB_Trip_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_Moment_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_Sys_setting_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_Login_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_Browse_Trip_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_Browse_Trip_Pinlun_TABLE);

			_db.execSQL("DROP TABLE IF EXISTS " + DB_Trends_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_FavoriteTrip_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_FavoriteMoment_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_UploadQueue_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_Activity_TABLE);
			// 删除旧表后重新建表
			onCreate(_db);
		}
	}

	/**
	 * 创建 或获取数据库实例
	 * 
	 * @return SQLiteDatabase
	 */
	synchronized public SQLiteDatabase getInstance() {
		// Synchronized, so that two calls on the same instance cannot both see db as null and open
		// the database twice. Once db is set, later calls simply return it.
		try {

			// The helper is created only on the first successful call. A later call with db
			// already set never touches context again.
			if (db == null) {
				dbOpenHelper = new DBOpenHelper(context, this.DB_NAME, null,
						this.DB_VERSION);
				db = dbOpenHelper.getWritableDatabase();
			}
		} catch (SQLiteException e) {

			// If opening for writing throws SQLiteException, this asks the same helper for a
			// readable database instead and stores that in db.
			db = dbOpenHelper.getReadableDatabase();

		}
		return db;
	}

	/**
	 * 创建旅迹坐标表
	 */
	public void createtripLocustbale(String tablename) {
		// The table name is concatenated into the SQL, not bound, so the caller decides it,
		// typically one table per trip. "if not exists" makes calling this again for the same name
		// a no-op.
		String DB_CREATE_TripLocus = "create table if not exists  "
				+ tablename
				+ " ( id integer primary key autoincrement, tripid text not null,coordinate text not null,createtime text not null);";

		// Uses the static db, so getInstance must have run first.
		db.execSQL(DB_CREATE_TripLocus);

	}

	/**
	 * 继续旅程
	 */
	public void goontrip(String tripid) {
		// Setting checks to 0 moves the trip back into querystartTripData, whose filter is checks
		// != '1'.
		String OVER_TRIP = "update Trip set checks=0 where tid =?";
		db.execSQL(OVER_TRIP, new Object[] { String.valueOf(tripid) });
	}

	/**
	 * 结束旅程
	 */
	public void overtrip(String tripid) {
		// Setting checks to 1 moves the trip out of querystartTripData and into queryAllTripData
		// and queryAllTripDataforPage, which select checks = '1'.
		String OVER_TRIP = "update Trip set checks=1 where tid =?";
		db.execSQL(OVER_TRIP, new Object[] { String.valueOf(tripid) });
	}

	/**
	 * 查询坐标表的所有数据
	 */
	public TripLocus[] queryAllTripLocusData(String tablename) {
		// There is no order by, so rows come back in whatever order SQLite yields, usually
		// insertion order. The table must already exist; querying a missing table throws.
		String sql = "select tripid, coordinate,createtime from  " + tablename;

		Cursor results = db.rawQuery(sql, null);

		// Returns null, not an empty array, when the table has no rows.
		return ConvertToTripLocus(results);
	}

	/**
	 * Uses the same pattern as the other Convert methods. It counts the rows and returns null for
	 * zero, sizes the array to the count, copies one row per index while advancing the cursor,
	 * then closes the cursor.
	 */
	private TripLocus[] ConvertToTripLocus(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();
		// A moveToFirst that fails is treated like zero rows, so callers must check for null
		// before reading the array.
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 TripLocus[] 数组
		TripLocus[] tripLocus = new TripLocus[resultCounts];

		// 保存对象到 TripLocus[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			// Fields are read by column name. Each name read here must appear in the select list,
			// because getColumnIndex gives -1 for a missing column and reading index -1 fails.
			tripLocus[i] = new TripLocus();
			tripLocus[i].id = cursor.getInt(0);
			tripLocus[i].tripid = cursor.getString(cursor
					.getColumnIndex("tripid"));
			tripLocus[i].coordinate = cursor.getString(cursor
					.getColumnIndex("coordinate"));
			tripLocus[i].createtime = cursor.getString(cursor
					.getColumnIndex("createtime"));

			// Advances after copying each row. The loop is bounded by the count, so the final move
			// past the last row is never read.
			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}
		return tripLocus;
	}

	/**
	 * 删除坐标表
	 */
	public void dropTripLocus(String tablename) {
		// Unlike the create statement, this has no "if exists", so dropping a table that was never
		// created throws SQLException.
		String DB_DROP_TripLocus = "drop table " + tablename;
		db.execSQL(DB_DROP_TripLocus);

	}

	/**
	 * 增加坐标
	 */
	public long insertTripLocus(String tablename, String tripID,
			String coordinate, String time) {
		// 实体化 ContentValues 用于保存的 数据队列
		ContentValues newValues = new ContentValues();

		// 将数据逐个传入 数据队列
		newValues.put("tripid", tripID);
		// The coordinate and createtime columns are NOT NULL, so a null argument for either makes
		// insert fail and return -1 instead of a row id.
		newValues.put("coordinate", coordinate);
		newValues.put("createtime", time);
		// 传入数据表名与数据队列，返回 数据 保存状态
		return db.insert(tablename, null, newValues);

	}

	/**
	 * 删除坐标
	 */
	public long deleteTripLocus(String tablename, String tripID) {
		// 删除指定 旅程ID 的信息
		return db.delete(tablename, "tripid=?",
				new String[] { String.valueOf(tripID) });
	}

	/**
	 * 增加旅程
	 */
	public long insertTrip(Trip trip) {
		// 实体化 ContentValues 用于保存的 数据队列
		ContentValues newValues = new ContentValues();

		// 将数据逐个传入 数据队列
		newValues.put("tid", trip.tripid);
		// title and createtime are NOT NULL in the Trip table. A null in either makes insert
		// return -1.
		newValues.put("title", trip.title);
		newValues.put("createtime", trip.createtime);
		// A new trip starts with its modification time equal to its creation time.
		newValues.put("modifytime", trip.createtime);
		newValues.put("momentcount", trip.momentcount);

		newValues.put("catalog", trip.catalog);
		newValues.put("triplength", trip.triplength);
		newValues.put("triptime", trip.triptime);

		newValues.put("mode", trip.mode);
		newValues.put("coordinate", trip.coordinate);

		newValues.put("describe", trip.describe);
		newValues.put("s_DefaultImage", trip.s_DefaultImage);

		newValues.put("picmomentcount", trip.picmomentcount);

		newValues.put("messagemomentcount", trip.messagemomentcount);

		newValues.put("callmomentcount", trip.callmomentcount);

		// The string "0" lands in an integer column, and SQLite's integer affinity stores it as 0.
		// That is why queryListTrip, which skips upstate 0, does not return new trips. checks is
		// not set here and stays NULL, and a comparison with NULL is never true. Such a row
		// matches neither the unfinished (checks != '1') nor the finished (checks = '1') trip
		// queries until overtrip, goontrip or updatestarttrip writes checks.
		newValues.put("upstate", "0");
		// 传入数据表名与数据队列，返回 数据 保存状态
		return db.insert(DB_Trip_TABLE, null, newValues);

	}

	/*
	 * 修改旅程开始数据
	 */

	public long updatestarttrip(Trip trip) {
		// Refreshes the running statistics of a trip found by tid. Title, describe, mode and
		// upstate are left as they are.
		ContentValues updateValues = new ContentValues();
		updateValues.put("modifytime", trip.modifytime);
		updateValues.put("momentcount", trip.momentcount);

		updateValues.put("catalog", trip.catalog);
		updateValues.put("triplength", trip.triplength);
		updateValues.put("triptime", trip.triptime);
		// Writing checks here can also move the trip between the unfinished and finished queries,
		// exactly as overtrip and goontrip do.
		updateValues.put("checks", trip.check);

		updateValues.put("coordinate", trip.coordinate);
		updateValues.put("s_DefaultImage", trip.s_DefaultImage);
		updateValues.put("picmomentcount", trip.picmomentcount);

		updateValues.put("messagemomentcount", trip.messagemomentcount);

		updateValues.put("callmomentcount", trip.callmomentcount);

		// Returns the number of rows changed. It is 0 when no row has this tid, and more than 1 if
		// the tid was inserted twice.
		return db.update(DB_Trip_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(trip.tripid) });
	}

	/*
	 * 根据旅程ID更新旅程瞬间总数
	 */
	public long updatestarttripmcount(int count, String tid) {

		ContentValues updateValues = new ContentValues();
		updateValues.put("momentcount", count);
		// Matches by tid. updateOneTripmomData changes the same column but matches by the integer
		// row id.
		return db.update(DB_Trip_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tid) });
	}

	/*
	 * 根据旅程ID更新旅程坐标
	 */
	public long updatestarttrips(String count, String tid) {

		ContentValues updateValues = new ContentValues();
		// The value passed as count is written to the coordinate column of the trip with the given
		// tid.
		updateValues.put("coordinate", count);

		return db.update(DB_Trip_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tid) });
	}

	/*
	 * 根据旅程ID更新旅程上传状态
	 */
	public long updatestarttripstate(String flag, String tid) {

		ContentValues updateValues = new ContentValues();
		// flag is a string written into an integer column. A numeric string such as "1" is stored
		// as the integer 1, which queryListTrip can then select.
		updateValues.put("upstate", flag);

		return db.update(DB_Trip_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tid) });
	}

	/*
	 * 根据旅程ID修改公开属性
	 */
	public long updatettrippublish(int flag, String tid) {
		ContentValues updateValues = new ContentValues();
		// Matches every Trip row whose tid equals the argument and sets publishstatus to flag.
		updateValues.put("publishstatus", flag);

		return db.update(DB_Trip_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tid) });

	}

	/*
	 * 开始时插入旅程
	 */

	public long startinsertTrip(Trip trip) {
		// 实体化 ContentValues 用于保存的 数据队列
		ContentValues newValues = new ContentValues();

		// Unlike insertTrip, this also writes checks from trip.check, so the new row matches the
		// unfinished or finished query immediately. It does not write describe.
		newValues.put("tid", trip.tripid);

		newValues.put("title", trip.title);

		newValues.put("createtime", trip.createtime);

		newValues.put("modifytime", trip.createtime);

		newValues.put("momentcount", trip.momentcount);

		// With check 0 the trip is listed by querystartTripData. With check 1 it is listed only by
		// the finished-trip queries.
		newValues.put("checks", trip.check);

		newValues.put("catalog", trip.catalog);

		newValues.put("triplength", trip.triplength);

		newValues.put("triptime", trip.triptime);

		newValues.put("coordinate", trip.coordinate);

		newValues.put("mode", trip.mode);

		newValues.put("s_DefaultImage", trip.s_DefaultImage);

		newValues.put("picmomentcount", trip.picmomentcount);

		newValues.put("messagemomentcount", trip.messagemomentcount);

		newValues.put("callmomentcount", trip.callmomentcount);

		// Stored as the integer 0, the same value insertTrip gets from the string "0".
		newValues.put("upstate", 0);

		return db.insert(DB_Trip_TABLE, null, newValues);

	}

	/**
	 * 修改旅程的时间
	 */
	public long updateTriptime(String triptime, String tripid) {

		ContentValues updateValues = new ContentValues();
		// Changes only triptime, found by tid. modifytime is not touched.
		updateValues.put("triptime", triptime);

		return db.update(DB_Trip_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tripid) });
	}

	/*
	 * 根据 ID 更新旅程的上传状态 upstate
	 */
	public long updateTripState(int upstate, long id) {
		ContentValues updateValues = new ContentValues();

		updateValues.put("upstate", upstate);
		// The id is a long concatenated into the where clause, so no argument binding is needed.
		// Passing a String instead selects the overload below, which matches by tid.
		return db.update(DB_Trip_TABLE, updateValues, "id" + "=" + id, null);

	}

	/*
	 * 根据旅程ID更新旅程的上传状态 upstate
	 */
	public long updateTripState(int upstate, String tripid) {

		ContentValues updateValues = new ContentValues();
		updateValues.put("upstate", upstate);
		// Same effect as updatestarttripstate, but takes the state as an int.
		return db.update(DB_Trip_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tripid) });

	}

	/*
	 * 查询未结束的旅程
	 */

	public Trip[] querystartTripData() {
		// Lists unfinished trips, newest first. createtime is text, so the order is a string
		// comparison and is chronological only if the stored format sorts that way. The integer
		// column compares with the text '1' as the number 1 because of column affinity.
		String sql = "select id,tid,uid,title,createtime,modifytime,describe,momentcount,catalog,mode,likecount,commentcount,tag,publishstatus,triplength,triptime,nickname,s_DefaultImage,headicon,coordinate, picmomentcount,messagemomentcount,callmomentcount,checks,upstate"
				+ " from  "
				+ DB_Trip_TABLE
				+ " where checks !='1' order by createtime desc";

		Cursor results = db.rawQuery(sql, null);

		return ConvertToTrip(results);
	}

	/*
	 * 分页查询已结束的旅程
	 */

	public Trip[] queryAllTripDataforPage(int page, int num) {
		// page counts from 1. For example, page 3 with num 10 gives start 20, which returns the
		// 21st to 30th finished trips. page must be at least 1 for the offset to be meaningful.
		int s = page - 1;
		int start = s * num;

		// Restricted to finished trips (checks 1) in the same newest-first text order as
		// queryAllTripData, so consecutive pages do not overlap as long as no trips are added in
		// between.
		String sql = "select id,tid,uid,title,createtime,modifytime,describe,momentcount,catalog,mode,likecount,commentcount,tag,publishstatus,triplength,triptime,nickname,s_DefaultImage,headicon,coordinate, picmomentcount,messagemomentcount,callmomentcount,checks,upstate"
				+ " from  "
				+ DB_Trip_TABLE
				+ " where checks ='1' "
				+ " order by createtime desc limit "
				+ num + " offset " + start;

		Cursor results = db.rawQuery(sql, null);

		return ConvertToTrip(results);
	}

	/*
	 * 查询所有已结束的旅程
	 */
	public Trip[] queryAllTripData() {
		String sql = "select id,tid,uid,title,createtime,modifytime,describe,momentcount,catalog,mode,likecount,commentcount,tag,publishstatus,triplength,triptime,nickname,s_DefaultImage,headicon,coordinate, picmomentcount,messagemomentcount,callmomentcount,checks,upstate"
				+ " from  "
				+ DB_Trip_TABLE
				+ " where checks ='1' "
				+ " order by createtime desc";
		Cursor results = db.rawQuery(sql, null);

		return ConvertToTrip(results);
	}

	/**
	 * 根据旅程ID查询旅程信息
	 */
	public Trip[] queryOneTripData(String tid) {
		// Returns an array rather than one Trip because tid is not unique. Callers usually read
		// element 0 after checking for null.
		String sql = "select id,tid,uid,title,createtime,modifytime,describe,momentcount,catalog,mode,likecount,commentcount,tag,publishstatus,triplength,triptime,nickname,s_DefaultImage,headicon,coordinate, picmomentcount,messagemomentcount,callmomentcount,checks,upstate"
				+ " from  " + DB_Trip_TABLE + " where tid=?";

		Cursor results = db.rawQuery(sql,
				new String[] { String.valueOf(tid) });

		return ConvertToTrip(results);
	}

	/**
	 * 查询 upstate 不等于 0 且不等于 5 的旅程
	 */
	public Trip[] queryListTrip() {
		// Returns trips whose upstate is neither 0 nor 5. Rows with a NULL upstate are also
		// excluded, because comparisons with NULL are never true.
		String sql = "select id,tid,uid,title,createtime,modifytime,describe,momentcount,catalog,mode,likecount,commentcount,tag,publishstatus,triplength,triptime,nickname,s_DefaultImage,headicon,coordinate, picmomentcount,messagemomentcount,callmomentcount,checks,upstate"
				+ " from  "
				+ DB_Trip_TABLE
				+ " where upstate!=0 and upstate!=5";
		Cursor results = db.rawQuery(sql, null);
		return ConvertToTrip(results);
	}

	/**
	 * Shared by every query on the Trip table. Each of those queries selects the same 25 columns
	 * with id first, which is what lets id be read by position here.
	 */
	private Trip[] ConvertToTrip(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 Trip[] 数组
		Trip[] Trip = new Trip[resultCounts];
		// 保存对象到 Trip[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			Trip[i] = new Trip();
			// Position 0 is id only because the select lists id first. Reordering the select list
			// would put another column here.
			Trip[i].id = cursor.getInt(0);
			// The column is named tid in the table but copied into the tripid field. The
			// browsed-trip table names the same field tripid.
			Trip[i].tripid = cursor.getString(cursor.getColumnIndex("tid"));
			Trip[i].uid = cursor.getInt(cursor.getColumnIndex("uid"));
			Trip[i].title = cursor.getString(cursor.getColumnIndex("title"));
			Trip[i].createtime = cursor.getString(cursor
					.getColumnIndex("createtime"));
			Trip[i].modifytime = cursor.getString(cursor
					.getColumnIndex("modifytime"));
			Trip[i].describe = cursor.getString(cursor
					.getColumnIndex("describe"));
			Trip[i].momentcount = cursor.getInt(cursor
					.getColumnIndex("momentcount"));
			Trip[i].catalog = cursor.getString(cursor.getColumnIndex("catalog"));
			Trip[i].likecount = cursor.getInt(cursor
					.getColumnIndex("likecount"));
			Trip[i].commentcount = cursor.getInt(cursor
					.getColumnIndex("commentcount"));
			Trip[i].tag = cursor.getString(cursor.getColumnIndex("tag"));
			Trip[i].mode = cursor.getInt(cursor.getColumnIndex("mode"));
			Trip[i].publishstatus = cursor.getInt(cursor
					.getColumnIndex("publishstatus"));
			Trip[i].triplength = cursor.getString(cursor
					.getColumnIndex("triplength"));
			Trip[i].triptime = cursor.getString(cursor
					.getColumnIndex("triptime"));
			Trip[i].nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));
			Trip[i].s_DefaultImage = cursor.getString(cursor
					.getColumnIndex("s_DefaultImage"));
			Trip[i].headicon = cursor
					.getString(cursor.getColumnIndex("headicon"));
			Trip[i].coordinate = cursor.getString(cursor
					.getColumnIndex("coordinate"));
			Trip[i].picmomentcount = cursor.getString(cursor
					.getColumnIndex("picmomentcount"));
			Trip[i].messagemomentcount = cursor.getString(cursor
					.getColumnIndex("messagemomentcount"));
			Trip[i].callmomentcount = cursor.getString(cursor
					.getColumnIndex("callmomentcount"));
			// The column is named checks but fills the check field, which overtrip and goontrip
			// set to 1 and 0.
			Trip[i].check = cursor.getInt(cursor.getColumnIndex("checks"));
			// 是否上传
			Trip[i].upstate = cursor.getInt(cursor.getColumnIndex("upstate"));

			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}
		return Trip;
	}

	/***
	 * 删除所有 数据
	 */
	public long deleteAllTripData() {
		// 传入 null 参数，代表删除所有数据
		return db.delete(DB_Trip_TABLE, null, null);
	}

	/***
	 * 根据 ID 删除旅程
	 */
	public long deleteOneTripData(long id) {
		// Removes only the Trip row. Moments sharing its tid remain until deleteOneTripMomentData
		// is called with that tid.
		return db.delete(DB_Trip_TABLE, "id" + "=" + id, null);
	}

	public long deleteOneTripfortripid(String tirpid) {
		// Deletes by tid, so every duplicate row with that tid is removed. The return value is the
		// count deleted.
		String tripid = tirpid;
		// 删除指定 tripid 的信息
		return db.delete(DB_Trip_TABLE, "tid=?",
				new String[] { String.valueOf(tripid) });
	}

	/*
	 * 根据 ID 更新旅程的标题、描述、类别和修改时间
	 */
	public long updateOneTripData(long id, Trip trip) {
		// Edits the user-facing text fields of a trip found by its row id. Coordinates, counts and
		// upload state are untouched.
		ContentValues updateValues = new ContentValues();

		// 设定 所要更新的 字段 及字段值
		updateValues.put("title", trip.title);

		updateValues.put("describe", trip.describe);

		updateValues.put("catalog", trip.catalog);

		updateValues.put("modifytime", trip.modifytime);
		return db.update(DB_Trip_TABLE, updateValues, "id" + "=" + id, null);
	}

	/**
	 * 根据 ID 更新 封面
	 */
	public long updateOneTripCoverData(long id, Trip trip) {
		ContentValues updateValues = new ContentValues();
		// Like updateOneTripData, but also writes the cover image and mode. Callers must fill
		// every one of these six fields, because a null in title, for example, conflicts with that
		// column's NOT NULL constraint.
		updateValues.put("title", trip.title);
		updateValues.put("catalog", trip.catalog);
		updateValues.put("s_DefaultImage", trip.s_DefaultImage);
		updateValues.put("modifytime", trip.modifytime);
		updateValues.put("describe", trip.describe);
		updateValues.put("mode", trip.mode);

		return db.update(DB_Trip_TABLE, updateValues, "id" + "=" + id, null);

	}

	/**
	 * 更新指定id 的 瞬间总数
	 */
	public long updateOneTripmomData(long id, Trip trip) {
		ContentValues updateValues = new ContentValues();

		// Matches by row id. updatestarttripmcount does the same by tid.
		updateValues.put("momentcount", trip.momentcount);

		return db.update(DB_Trip_TABLE, updateValues, "id" + "=" + id, null);

	}

	/*
	 * 根据 ID 更新 Moment 表的 momentid 字段
	 */
	public long updatestartmomentpcount(String ids, long id) {

		ContentValues updateValues = new ContentValues();

		// Although it lives among the trip updates, this writes the momentid column of a Moment
		// row found by row id. upMomentDataformid has the same effect.
		updateValues.put("momentid", ids);

		return db.update(DB_Moment_TABLE, updateValues, "id" + "=" + id, null);

	}

	/*
	 * 增加新的妙址
	 */
	public long insertMoment(Moment moment) {

		// 实体化 ContentValues 用于保存的 数据队列
		ContentValues newValues = new ContentValues();

		// tid, momentid, title, mark, momentmark and createtime are NOT NULL in the Moment table.
		// A null in any of them makes insert return -1.
		newValues.put("tid", moment.tid);

		newValues.put("momentid", moment.momentid);

		newValues.put("title", moment.title);

		newValues.put("describe", moment.describe);

		newValues.put("coordinate", moment.coordinate);

		newValues.put("speed", moment.speed);

		newValues.put("mark", moment.mark);

		newValues.put("pic", moment.pic);

		newValues.put("audio", moment.audio);

		newValues.put("pictype", moment.pictype);

		newValues.put("createtime", moment.createtime);

		newValues.put("modifytime", moment.createtime);

		newValues.put("linkedplace", moment.linkedplace);

		newValues.put("momentmark", moment.momentmark);

		// Every new moment starts at upstate 0. queryAllMomentforupload with upstate 0 then finds
		// it, and upMomentDataforstate or upTripmomentstatus later change it.
		newValues.put("upstate", 0);

		return db.insert(DB_Moment_TABLE, null, newValues);

	}

	/**
	 * 修改游记数据
	 * 
	 * @param id
	 * @param moment
	 */
	public long upMomentData(long id, Moment moment) {

		ContentValues updateValues = new ContentValues();

		// Edits only the text fields of one moment. Media, coordinate and mark keep their values.
		updateValues.put("title", moment.title);

		updateValues.put("describe", moment.describe);

		updateValues.put("modifytime", moment.modifytime);

		updateValues.put("linkedplace", moment.linkedplace);

		updateValues.put("momentmark", moment.momentmark);

		return db
				.update(DB_Moment_TABLE, updateValues, "id" + "=" + id, null);
	}

	/**
	 * 根据id修改服务器妙址Id
	 * 
	 * @param id
	 * @param mid
	 */
	public long upMomentDataformid(long id, String mid) {
		ContentValues updateValues = new ContentValues();

		// Replaces the momentid of one local row, matched by the local integer id.
		updateValues.put("momentid", mid);

		return db
				.update(DB_Moment_TABLE, updateValues, "id" + "=" + id, null);
	}

	/*
	 * 根据 ID 更新 Moment表妙址上传状态 upstate
	 */
	public long upMomentDataforstate(long id, int flag) {

		ContentValues updateValues = new ContentValues();

		// Changes one moment's upload state. upTripmomentstatus changes it for every moment of a
		// trip at once.
		updateValues.put("upstate", flag);

		return db.update(DB_Moment_TABLE, updateValues, "id" + "=" + id, null);
	}

	/*
	 * 根据旅程ID更新妙址上传状态
	 */
	public long upTripmomentstatus(int state, String tirpid) {

		ContentValues updateValues = new ContentValues();

		updateValues.put("upstate", state);

		// Updates every moment whose tid matches and returns how many rows changed.
		return db.update(DB_Moment_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tirpid) });
	}

	/**
	 * 根据旅程ID更新妙址坐标
	 */
	public long upTripmomentcellidstatus(String loc, String tirpid) {
		ContentValues updateValues = new ContentValues();

		// Overwrites the coordinate of every moment in the trip, not of one moment.
		// updateMomentPointData does the same.
		updateValues.put("coordinate", loc);

		return db.update(DB_Moment_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tirpid) });
	}

	/**
	 * 查询一个旅程里面所有 Moment
	 */
	public Moment[] queryAllMomentData(String tripid) {
		// Sorted by id descending, so the most recently inserted moment comes first.
		String sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
				+ DB_Moment_TABLE
				+ " where tid=? order by id desc";

		Cursor results = db.rawQuery(sql,
				new String[] { String.valueOf(tripid) });

		return ConvertToMoment(results);
	}

	/**
	 * 查询一个旅程里面所有 Moment 按照ID排序
	 */
	public Moment[] queryAllMomentDataasc(String tripid) {
		// The ascending counterpart of queryAllMomentData: moments come back in insertion order,
		// oldest first.
		String sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
				+ DB_Moment_TABLE
				+ " where tid=? order by id";

		Cursor results = db.rawQuery(sql,
				new String[] { String.valueOf(tripid) });

		return ConvertToMoment(results);
	}

	/**
	 * 根据旅程ID查询上传妙址数组
	 */
	public Moment[] queryAllMomentforupload(String tripid, int upstate) {
		// upstate is an int concatenated into the SQL, while tid is bound. For example, upstate 0
		// returns the moments of that trip not yet marked otherwise, newest first.
		String sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
				+ DB_Moment_TABLE
				+ " where tid=?  and upstate=" + upstate + " order by id desc";

		Cursor results = db.rawQuery(sql,
				new String[] { String.valueOf(tripid) });

		return ConvertToMoment(results);
	}

	/**
	 * 查询一个旅程里面所有 pic
	 */
	public Moment[] queryAllMomentPicData(String tripid) {
		// Only the pic column is selected, and "is not null" drops moments without a picture. Rows
		// whose pic is an empty string are still returned.
		String sql = "select pic from " + DB_Moment_TABLE
				+ " where tid=? and " + "pic is not null ";

		Cursor results = db.rawQuery(sql,
				new String[] { String.valueOf(tripid) });

		return ConvertToMomentPic(results);
	}

	/**
	 * 根据 mark 查询旅程的妙址
	 */
	public Moment[] queryAllMomenttypeData(String tripid, String mark) {
		// mark is compared as text, matching how insertMoment stores it. Callers pass strings such
		// as "0", "1" or "2".
		String sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
				+ DB_Moment_TABLE
				+ " where tid=? and mark=? ";

		Cursor results = db.rawQuery(sql, new String[] {
				String.valueOf(tripid), String.valueOf(mark) });

		return ConvertToMoment(results);
	}

	/**
	 * 按两种 mark 组合查询旅程的妙址
	 */
	public Moment[] queryAllMomenttwoData(String tripid, int all) {
		// Each value of all keeps two of the three mark values: 1 keeps '1' and '2', 2 keeps '0'
		// and '2', and 3 keeps '0' and '1'. For example, all = 2 leaves out every moment whose
		// mark is '1'.
		String sql = null;
		String[] args = new String[] { String.valueOf(tripid) };
		// args is shared by every branch. Each statement binds only the trip id and hard-codes the
		// mark values.
		if (all == 1) {
			sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
					+ DB_Moment_TABLE
					+ " where tid=? and (mark='1' or mark='2')";

			Cursor results = db.rawQuery(sql, args);
		}

		else if (all == 2) {
			sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
					+ DB_Moment_TABLE
					+ " where tid=? and (mark='0' or mark='2')";

			Cursor results = db.rawQuery(sql, args);
		} else if (all == 3) {
			sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
					+ DB_Moment_TABLE
					+ " where tid=? and (mark='0' or mark='1')";

		}
		Cursor results = db.rawQuery(sql, args);

		return ConvertToMoment(results);

	}

	/*
	 * 查询旅程的所有妙址
	 */
	public Moment[] queryAllMomentDatatoupload(String tripid) {

		String sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
				+ DB_Moment_TABLE + " where tid=? ";

		Cursor results = db.rawQuery(sql,
				new String[] { String.valueOf(tripid) });

		return ConvertToMoment(results);
	}

	/**
	 * 根据 ID 查询妙址信息
	 */
	public Moment[] queryOneMomentData(long id) {
		// id is a long concatenated directly. The result holds at most one element, or is null
		// when there is no such row.
		String sql = "select id, tid,momentid,title,describe,coordinate,speed,pic,audio,createtime,linkedplace,mark,momentmark,modifytime,upstate,pictype from "
				+ DB_Moment_TABLE + " where id=" + id;

		Cursor results = db.rawQuery(sql, null);

		return ConvertToMoment(results);
	}

	/**
	 * Fills only pic on each Moment. All other fields keep their defaults, because the query
	 * selects just that column.
	 */
	private Moment[] ConvertToMomentPic(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 Moment[] 数组
		Moment[] Moment = new Moment[resultCounts];
		// 保存对象到 Moment[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			Moment[i] = new Moment();

			// The only column read, matching the single column queryAllMomentPicData selects.
			Moment[i].pic = cursor.getString(cursor.getColumnIndex("pic"));

			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}
		return Moment;
	}

	/**
	 * 转换所有数据
	 */
	private Moment[] ConvertToMoment(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();
		// Shared by every full moment query. Each selects the same 16 columns with id first.
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 Moment[] 数组
		Moment[] Moment = new Moment[resultCounts];
		// 保存对象到 Moment[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			Moment[i] = new Moment();
			// Position 0 is id because all full moment selects list id first.
			Moment[i].id = cursor.getInt(0);
			Moment[i].tid = cursor.getString(cursor.getColumnIndex("tid"));

			Moment[i].momentid = cursor.getString(cursor
					.getColumnIndex("momentid"));

			Moment[i].title = cursor.getString(cursor.getColumnIndex("title"));

			Moment[i].describe = cursor.getString(cursor
					.getColumnIndex("describe"));

			Moment[i].coordinate = cursor.getString(cursor
					.getColumnIndex("coordinate"));

			Moment[i].speed = cursor.getString(cursor.getColumnIndex("speed"));

			Moment[i].pic = cursor.getString(cursor.getColumnIndex("pic"));

			// pictype is read as an int. A NULL value comes back from the SQLite cursor as 0.
			Moment[i].pictype = cursor.getInt(cursor.getColumnIndex("pictype"));

			Moment[i].audio = cursor.getString(cursor.getColumnIndex("audio"));
			Moment[i].createtime = cursor.getString(cursor
					.getColumnIndex("createtime"));

			Moment[i].linkedplace = cursor.getString(cursor
					.getColumnIndex("linkedplace"));

			Moment[i].mark = cursor.getString(cursor.getColumnIndex("mark"));

			Moment[i].momentmark = cursor.getString(cursor
					.getColumnIndex("momentmark"));

			Moment[i].modifytime = cursor.getString(cursor
					.getColumnIndex("modifytime"));
			Moment[i].upstate = cursor.getInt(cursor.getColumnIndex("upstate"));
			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}
		return Moment;
	}

	/*
	 * 删除所有 瞬间
	 */
	public long deleteAllMomentData() {
		// 传入 null 参数，代表删除所有数据
		return db.delete(DB_Moment_TABLE, null, null);
	}

	/*
	 * 根据 ID 删除瞬间
	 */
	public long deleteOneMomentData(long id) {
		// Deletes one moment by local row id. The return value is 1 if it existed, else 0.
		return db.delete(DB_Moment_TABLE, "id" + "=" + id, null);
	}

	/**
	 * 根据旅程ID删除该旅程的所有瞬间
	 */

	public long deleteOneTripMomentData(String tid) {
		// Removes all moments of a trip. Trip deletion does not cascade, so this is the step that
		// clears them.
		return db.delete(DB_Moment_TABLE, "tid=?",
				new String[] { String.valueOf(tid) });
	}

	/**
	 * 根据 ID 更新瞬间信息
	 */
	public long updateOneMomentData(long id, Moment moment) {
		ContentValues updateValues = new ContentValues();

		// Overwrites every editable column of the moment, including tid and momentid. Only
		// createtime and upstate are kept. A null in one of the NOT NULL columns conflicts with
		// the schema.
		updateValues.put("tid", moment.tid);

		updateValues.put("momentid", moment.momentid);

		updateValues.put("title", moment.title);

		updateValues.put("describe", moment.describe);

		updateValues.put("coordinate", moment.coordinate);

		updateValues.put("speed", moment.speed);

		updateValues.put("pic", moment.pic);

		updateValues.put("pictype", moment.pictype);

		updateValues.put("audio", moment.audio);

		updateValues.put("modifytime", moment.modifytime);

		updateValues.put("linkedplace", moment.linkedplace);

		updateValues.put("mark", moment.mark);

		updateValues.put("momentmark", moment.momentmark);

		// 更新指定ID 的 瞬间
		return db
				.update(DB_Moment_TABLE, updateValues, "id" + "=" + id, null);
	}

	/*
	 * 更新图片，文字，音频，修改时间
	 */

	public long updateMomentData(long id, Moment moment) {
		// A narrower edit than updateOneMomentData: content, media, mark and modifytime change,
		// while title, tid, momentid, coordinate and speed stay.
		ContentValues updateValues = new ContentValues();

		// 设定 所要更新的 字段 及字段值

		updateValues.put("describe", moment.describe);

		updateValues.put("pic", moment.pic);

		updateValues.put("pictype", moment.pictype);

		updateValues.put("audio", moment.audio);

		updateValues.put("modifytime", moment.modifytime);

		updateValues.put("linkedplace", moment.linkedplace);

		updateValues.put("mark", moment.mark);

		updateValues.put("momentmark", moment.momentmark);

		// 更新指定ID 的 瞬间
		return db
				.update(DB_Moment_TABLE, updateValues, "id" + "=" + id, null);
	}

	/*
	 * 更新妙址坐标
	 */

	public long updateMomentpointData(String tripid, String loc) {
		// 设定 所要更新的 字段 及字段值
		ContentValues updateValues = new ContentValues();

		// Applies one coordinate string to every moment of the trip, the same as
		// upTripmomentcellidstatus.
		updateValues.put("coordinate", loc);

		return db.update(DB_Moment_TABLE, updateValues, "tid=?",
				new String[] { String.valueOf(tripid) }); // 更新妙址坐标
	}

	/*
	 * 更新妙址 momentmark 标签值
	 */
	public long updateMomentMark(long id, String mark) {

		// 设定 所要更新的 字段 及字段值
		ContentValues updateValues = new ContentValues();

		// Changes only momentmark, which is NOT NULL, so a null mark conflicts with the schema.
		updateValues.put("momentmark", mark);

		return db.update(DB_Moment_TABLE, updateValues, "id" + "=" + id, null);

	}

	/*
	 * 查询 所有系统数据
	 */
	public SystemInfo[] querySystemData() {
		// Normally returns one row, the default seeded in onCreate. Each call to insertSystemInfo
		// adds another, so callers reading element 0 get the oldest row.
		Cursor results = db.rawQuery("select id,gps_set, "
				+ "content_record,active,upload from  " + DB_Sys_setting_TABLE,
				null);

		return ConvertToSystem(results);
	}

	/**
	 * Settings values are all read as strings, matching the text columns they were stored in.
	 */
	private SystemInfo[] ConvertToSystem(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 SystemInfo[] 数组
		SystemInfo[] SystemInfo = new SystemInfo[resultCounts];
		// 保存对象到 SystemInfo[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			SystemInfo[i] = new SystemInfo();
			// id is selected first, so position 0 is the settings row id that the update methods
			// take.
			SystemInfo[i].id = cursor.getInt(0);
			// gps 采集
			SystemInfo[i].gps_set = cursor.getString(cursor
					.getColumnIndex("gps_set"));
			// 内容记录分配
			SystemInfo[i].content_record = cursor.getString(cursor
					.getColumnIndex("content_record"));
			// 其他设定
			SystemInfo[i].active = cursor.getString(cursor
					.getColumnIndex("active"));

			SystemInfo[i].upload = cursor.getString(cursor
					.getColumnIndex("upload"));

			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}
		return SystemInfo;
	}

	/***
	 * 更新 GPS 采集间隔
	 */
	public long updateSystemInfoGPS(long id, String gps) {
		ContentValues updateValues = new ContentValues();
		// 设定 System 所要更新的 字段 及字段值
		updateValues.put("gps_set", gps);
		// Targets one settings row by id. With the seeded row, id is 1 on a fresh database.
		return db.update(DB_Sys_setting_TABLE, updateValues, "id" + "=" + id,
				null);
	}

	/*
	 * 插入默认的系统设定
	 */

	public long insertSystemInfo() {
		// 实体化 ContentValues 用于保存的 数据队列
		ContentValues newValues = new ContentValues();
		// 将数据逐个传入 数据队列
		newValues.put("gps_set", "15");
		// Writes the same defaults as onCreate except upload, which is left NULL, so a row added
		// here reads back with a null upload field.
		newValues.put("content_record", "1,2,3");
		newValues.put("active", "0");
		// 传入数据表名与数据队列，返回 保存的结果
		return db.insert(DB_Sys_setting_TABLE, null, newValues);

	}

	/***
	 * 更新 系统信息的 记录内容 选项
	 */
	public long updateSystemInfoContent(long id, String content) {
		ContentValues updateValues = new ContentValues();
		// 设定 System 所要更新的 字段 及字段值
		updateValues.put("content_record", content);

		// Replaces the whole content_record string. The seeded default is "1,2,3".
		return db.update(DB_Sys_setting_TABLE, updateValues, "id" + "=" + id,
				null);
	}

	/*
	 * 更新上传设定
	 */
	public long updateSystemInfoUpload(long id, String upload) {
		ContentValues updateValues = new ContentValues();
		// 设定 System 所要更新的 字段 及字段值
		updateValues.put("upload", upload);
		// Updates only the upload setting of the given row. A row inserted by insertSystemInfo
		// gets its first upload value here.
		return db.update(DB_Sys_setting_TABLE, updateValues, "id" + "=" + id,
				null);
	}

	/***
	 * 更新 其他系统设定
	 */
	public long updateSystemInfoActive(long id, String active) {

		ContentValues updateValues = new ContentValues();
		// 设定 System 所要更新的 字段 及字段值
		updateValues.put("active", active);
		// Same pattern as the other settings updates: one text column, found by row id.
		return db.update(DB_Sys_setting_TABLE, updateValues, "id" + "=" + id,
				null);
	}

	/*
	 * 开始 处理 事务
	 */
	public void beginTransaction() {
		// Asks the helper for a database instead of using the static field. SQLiteOpenHelper hands
		// back the database it already opened, so the transaction applies to the same connection
		// the data methods use. dbOpenHelper is null until getInstance has run.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.beginTransaction();
	}

	/*
	 * 结束 事务
	 */
	public void endTransaction() {
		// SQLite's endTransaction commits only if setTransactionSuccessful was called on the same
		// database after beginTransaction. Otherwise the work done in between is rolled back.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		db.endTransaction();
	}

	/*
	 * 以下是用户操作
	 */
	/*
	 * 插入 用户登陆信息
	 */
	public long insertLogin(String email, String pwd) {

		// Stores email and pwd exactly as given. Each call adds a row, so calling it twice without
		// deleteAllLoginData leaves two rows.
		ContentValues newValues = new ContentValues();
		// 将数据逐个传入 数据队列
		newValues.put("email", email);
		newValues.put("pwd", pwd);
		// 传入数据表名与数据队列，返回 保存的结果
		return db.insert(DB_Login_TABLE, null, newValues);

	}

	/*
	 * 查询用户 信息
	 */
	public LoginBean[] queryLoginBean() {
		// No id is selected, because ConvertToLogin reads only these two columns by name.
		String sql = "select email,pwd" + " from  " + DB_Login_TABLE;

		Cursor results = db.rawQuery(sql, null);

		return ConvertToLogin(results);
	}

	/**
	 * Returns every stored login row in table order, or null when the table is empty.
	 */
	private LoginBean[] ConvertToLogin(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 LoginBean[] 数组
		LoginBean[] LoginBeans = new LoginBean[resultCounts];
		// 保存对象到 LoginBean[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			LoginBeans[i] = new LoginBean();
			LoginBeans[i].email = cursor.getString(cursor
					.getColumnIndex("email"));
			LoginBeans[i].pwd = cursor.getString(cursor.getColumnIndex("pwd"));

			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}
		return LoginBeans;
	}

	/**
	 * 删除数据
	 */
	public long deleteAllLoginData() {
		// 传入 null 参数，代表删除所有数据
		return db.delete(DB_Login_TABLE, null, null);
	}

	/*
	 * 分页查询浏览旅程表
	 */

	public Trip[] queryBorrowtrip(int type, int page, int num) {
		// page counts from 1. For example, type 1, page 2 and num 10 gives offset 10, which
		// returns rows 11 to 20 of that type by modifytime, newest first.
		int s = page - 1;

		int start = s * num;

		// The "*" includes the unique id, so no two rows are ever identical and distinct removes
		// nothing. type is an int concatenated into the SQL.
		String sql = "select distinct * from " + DB_Browse_Trip_TABLE
				+ " where type=" + type + " order by modifytime desc"
				+ " limit " + num + " offset " + start;

		Cursor results = db.rawQuery(sql, null);

		// page is passed to the converter, which stores it in each result's type field in place of
		// the type column.
		return ConvertToBorrowTrip(results, page);
	}

	/**
	 * 查询指定类型从第一页到当前页的数据
	 */
	public Trip[] queryBorrowtripfornextpage(int type, int page, int num) {
		// Returns everything from the first page up to the given page in one result. For example,
		// page 3 with num 10 fetches the first 30 rows starting at offset 0.
		int s = page;
		int snum = s * num;

		int start = 0;

		String sql;
		// Type 0 lists are ordered by createtime. Every other type is ordered by modifytime, as in
		// queryBorrowtrip.
		if (type == 0) {

			sql = "select distinct * from " + DB_Browse_Trip_TABLE
					+ " where type=" + type + " order by createtime desc"
					+ " limit " + snum + " offset " + start;

		} else {
			sql = "select distinct * from " + DB_Browse_Trip_TABLE
					+ " where type=" + type + " order by modifytime desc"
					+ " limit " + snum + " offset " + start;

		}

		Cursor results = db.rawQuery(sql, null);

		return ConvertToBorrowTrip(results, page);
	}

	/*
	 * 查询单个旅程
	 */
	public Trip[] querytrip(int id) {
		// Selects by local row id, with id first so position 0 holds it. The converter receives 0
		// as page, so the result's type field is 0 whatever the stored type.
		String sql = "select id,likecount,device,coordinate,nickname,tripid, modifytime ,mode,"
				+ "timespan, triptime, triplength,title,forward,netfav,uid,tag, "
				+ "createtime,catalog,describe "
				+ ",detaultimage,publishstatus,headicon,momentcount,commentcount,type,location,level from "
				+ DB_Browse_Trip_TABLE + " where id=" + id;

		Cursor results = db.rawQuery(sql, null);

		return ConvertToBorrowTrip(results, 0);

	}

	/**
	 * Maps browsed-trip rows onto Trip. Several columns have different names from the Trip table,
	 * and type is taken from the page argument rather than from the row.
	 */
	private Trip[] ConvertToBorrowTrip(Cursor cursor, int page) {
		// 行 的 数量
		int resultCounts = cursor.getCount();

		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 Trip[] 数组
		Trip[] Borrowtrip = new Trip[resultCounts];

		// 保存对象到 Trip[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			Borrowtrip[i] = new Trip();
			Borrowtrip[i].id = cursor.getInt(0);
			Borrowtrip[i].likecount = cursor.getInt(cursor
					.getColumnIndex("likecount"));

			Borrowtrip[i].device = cursor.getString(cursor
					.getColumnIndex("device"));
			Borrowtrip[i].coordinate = cursor.getString(cursor
					.getColumnIndex("coordinate"));
			Borrowtrip[i].nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));
			Borrowtrip[i].tripid = cursor.getString(cursor
					.getColumnIndex("tripid"));

			Borrowtrip[i].modifytime = cursor.getString(cursor
					.getColumnIndex("modifytime"));

			Borrowtrip[i].mode = cursor.getInt(cursor.getColumnIndex("mode"));
			Borrowtrip[i].timespan = cursor.getString(cursor
					.getColumnIndex("timespan"));
			Borrowtrip[i].triptime = cursor.getString(cursor
					.getColumnIndex("triptime"));
			Borrowtrip[i].triplength = cursor.getString(cursor
					.getColumnIndex("triplength"));
			Borrowtrip[i].title = cursor.getString(cursor
					.getColumnIndex("title"));
			Borrowtrip[i].forward = cursor.getInt(cursor
					.getColumnIndex("forward"));
			// The column netfav fills the want field. updateBorrowtripgood and insertBorrowTrip
			// use the same pairing.
			Borrowtrip[i].want = cursor.getInt(cursor.getColumnIndex("netfav"));
			Borrowtrip[i].uid = cursor.getInt(cursor.getColumnIndex("uid"));
			Borrowtrip[i].tag = cursor.getString(cursor.getColumnIndex("tag"));
			Borrowtrip[i].createtime = cursor.getString(cursor
					.getColumnIndex("createtime"));
			Borrowtrip[i].catalog = cursor.getString(cursor
					.getColumnIndex("catalog"));
			Borrowtrip[i].describe = cursor.getString(cursor
					.getColumnIndex("describe"));
			// The column detaultimage fills s_DefaultImage, the field the own-trip table stores
			// under that name.
			Borrowtrip[i].s_DefaultImage = cursor.getString(cursor
					.getColumnIndex("detaultimage"));
			Borrowtrip[i].publishstatus = cursor.getInt(cursor
					.getColumnIndex("publishstatus"));

			Borrowtrip[i].headicon = cursor.getString(cursor
					.getColumnIndex("headicon"));
			Borrowtrip[i].momentcount = cursor.getInt(cursor
					.getColumnIndex("momentcount"));
			Borrowtrip[i].commentcount = cursor.getInt(cursor
					.getColumnIndex("commentcount"));
			// Stores the caller's page number, not the row's type column. querytrip passes 0.
			Borrowtrip[i].type = page;
			Borrowtrip[i].location = cursor.getString(cursor
					.getColumnIndex("location"));
			Borrowtrip[i].level = cursor.getInt(cursor.getColumnIndex("level"));
			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}

		return Borrowtrip;
	}

	/*
	 * 添加浏览旅程数据
	 */

	public long insertBorrowTrip(Trip trip) {
		// 实体化 ContentValues 用于保存的 数据队列
		ContentValues newValues = new ContentValues();

		// 将数据逐个传入 数据队列
		newValues.put("likecount", trip.likecount);
		// Fills each column from the Trip fields, using the reverse of the renames in
		// ConvertToBorrowTrip.
		newValues.put("device", trip.device);
		newValues.put("coordinate", trip.coordinate);
		newValues.put("nickname", trip.nickname);
		// tripid is unique across the whole table, whatever the type. Inserting a trip already
		// cached, even under another type, makes insert return -1 and leaves the existing row
		// unchanged.
		newValues.put("tripid", trip.tripid);
		newValues.put("modifytime", trip.modifytime);

		newValues.put("mode", trip.mode);

		newValues.put("timespan", trip.timespan);
		newValues.put("triptime", trip.triptime);
		newValues.put("triplength", trip.triplength);

		newValues.put("title", trip.title);

		newValues.put("forward", trip.forward);
		newValues.put("netfav", trip.want);
		newValues.put("uid", trip.uid);
		newValues.put("tag", trip.tag);
		newValues.put("createtime", trip.createtime);

		newValues.put("catalog", trip.catalog);
		newValues.put("describe", trip.describe);
		newValues.put("detaultimage", trip.s_DefaultImage);

		newValues.put("publishstatus", trip.publishstatus);

		newValues.put("headicon", trip.headicon);

		newValues.put("momentcount", trip.momentcount);

		newValues.put("commentcount", trip.commentcount);

		// Here type is read from trip.type. Rows read back by ConvertToBorrowTrip carry the page
		// number in that field instead.
		newValues.put("type", trip.type);

		newValues.put("location", trip.location);

		newValues.put("level", trip.level);
		// 传入数据表名与数据队列，返回 数据 保存状态
		return db.insert(DB_Browse_Trip_TABLE, null, newValues);
	}

	/**
	 * 更新浏览旅程的评论数
	 */
	public long updateBorrowtrip(long id, int count) {

		ContentValues updateValues = new ContentValues();

		// 设定 所要更新的 字段 及字段值
		updateValues.put("commentcount", count);

		// Sets commentcount to the given value rather than adding to it. The row is found by local
		// id, not by tripid.
		return db.update(DB_Browse_Trip_TABLE, updateValues, "id" + "=" + id,
				null);

	}

	/**
	 * 更新浏览旅程的 netfav 数
	 */
	public long updateBorrowtripgood(long id, int count) {

		ContentValues updateValues = new ContentValues();

		// 设定 所要更新的 字段 及字段值
		updateValues.put("netfav", count);

		// Sets the netfav column, which is read back into the want field.
		return db.update(DB_Browse_Trip_TABLE, updateValues, "id" + "=" + id,
				null);

	}

	/**
	 * 更新浏览旅程的喜欢数
	 */
	public long updateBorrowtriplike(long id, int count) {

		ContentValues updateValues = new ContentValues();

		// 设定 所要更新的 字段 及字段值
		updateValues.put("likecount", count);

		// Sets likecount to the given value rather than adding to it.
		return db.update(DB_Browse_Trip_TABLE, updateValues, "id" + "=" + id,
				null);

	}

	/**
	 * 删除 浏览的旅程表中指定类型的数据
	 */
	public long deleteTripData(int type) {
		// Clears the cached rows of one type. Because tripid is unique across types, removing them
		// is also what allows those trips to be inserted again.
		return db.delete(DB_Browse_Trip_TABLE, "type=" + type, null);
	}

	/**
	 * 插入浏览的旅途评论
	 */
	public long insertPunlin(Comment comment) {
		// 实体化 ContentValues 用于保存的 数据队列
		ContentValues newValues = new ContentValues();

		// tripid is trimmed before storing, and queryBorrowComment and deleteBorrowPinlun trim
		// their argument the same way, so ids that differ only in surrounding spaces still match.
		// A null tripid throws before anything is written.
		newValues.put("tripid", comment.tripid.trim());
		newValues.put("nickname", comment.nickname);
		newValues.put("uid", comment.uid);
		newValues.put("createtime", comment.createtime);
		newValues.put("comment", comment.comment);

		newValues.put("usersrc", comment.usersrc);

		newValues.put("headicon", comment.headicon);

		// 传入数据表名与数据队列，返回 数据 保存状态
		return db.insert(DB_Browse_Trip_Pinlun_TABLE, null, newValues);
	}

	/*
	 * 查询旅程最新的两条评论
	 */

	public Comment[] queryBorrowComment(String tripid) {
		// Returns at most the two newest comments of the trip, ordered by createtime as text.
		String sql = "select id,tripid,nickname,uid,createtime,comment,usersrc,headicon from "
				+ DB_Browse_Trip_Pinlun_TABLE
				+ " where tripid=?"
				+ " order by createtime desc" + " limit 2 offset 0";

		// The bound tripid is trimmed to match how insertPunlin stored it.
		Cursor results = db.rawQuery(sql, new String[] { tripid.trim() });

		return ConvertToBorrowComment(results);
	}

	/**
	 * 删除旅程下面的评论
	 */
	public long deleteBorrowPinlun(String tripid) {
		// Removes every cached comment for the trip and returns the number removed.
		return db.delete(DB_Browse_Trip_Pinlun_TABLE, "tripid=?",
				new String[] { tripid.trim() });
	}

	/**
	 * Copies each selected column into a Comment by name. id is first in the select, so position 0
	 * is id.
	 */
	private Comment[] ConvertToBorrowComment(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();

		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 Comment[] 数组
		Comment[] Borrowcomment = new Comment[resultCounts];

		// 保存对象到 Comment[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			Borrowcomment[i] = new Comment();
			Borrowcomment[i].id = cursor.getInt(0);
			Borrowcomment[i].tripid = cursor.getString(cursor
					.getColumnIndex("tripid"));

			Borrowcomment[i].nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));

			Borrowcomment[i].uid = cursor.getInt(cursor.getColumnIndex("uid"));

			Borrowcomment[i].createtime = cursor.getString(cursor
					.getColumnIndex("createtime"));

			Borrowcomment[i].comment = cursor
					.getString(cursor.getColumnIndex("comment"));

			Borrowcomment[i].usersrc = cursor.getString(cursor
					.getColumnIndex("usersrc"));

			Borrowcomment[i].headicon = cursor.getString(cursor
					.getColumnIndex("headicon"));
			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}

		return Borrowcomment;
	}

	/**
	 * 分页查询动态表
	 */

	public Trend[] queryTrends(int page, int num) {
		// page counts from 1. For example, page 1 with num 20 gives offset 0 and the 20 trends
		// with the greatest time text.
		int s = page - 1;
		int start = s * num;

		// Ordered by the time column as text, newest first when the stored format sorts
		// chronologically.
		String sql = "select id,time,url,nickname,catalog,describe,tripname,timespan,uid,headicon,tripid  from "
				+ DB_Trends_TABLE
				+ " order by time desc limit " + num + " offset " + start;

		Cursor results = db.rawQuery(sql, null);

		return ConvertToTrends(results, page);
	}

	/*
	 * 查询所有动态的数量
	 */
	public int queryallpage() {
		// Selects every row only to count them. The int result is the number of trend rows, not a
		// number of pages.
		String sql = "select id,time,url,nickname,catalog,describe,tripname,timespan,uid,headicon,tripid from "
				+ DB_Trends_TABLE;
		Cursor results = db.rawQuery(sql, null);

		// Resolves to the one-argument ConvertToTrends overload, which returns the row count
		// instead of an array.
		return ConvertToTrends(results);
	}

	/*
	 * 转化动态表
	 */
	private Trend[] ConvertToTrends(Cursor cursor, int page) {
		// 行 的 数量
		int resultCounts = cursor.getCount();

		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}
		// 定义 容量 跟行 的 数量 相同的 Trend[] 数组
		Trend[] tren = new Trend[resultCounts];

		// 保存对象到 Trend[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			tren[i] = new Trend();
			tren[i].id = cursor.getInt(0);

			tren[i].time = cursor.getString(cursor.getColumnIndex("time"));

			tren[i].url = cursor.getString(cursor.getColumnIndex("url"));

			tren[i].nickname = cursor.getString(cursor
					.getColumnIndex("nickname"));

			tren[i].catalog = cursor.getInt(cursor.getColumnIndex("catalog"));

			tren[i].describe = cursor
					.getString(cursor.getColumnIndex("describe"));

			tren[i].tripname = cursor
					.getString(cursor.getColumnIndex("tripname"));

			tren[i].timespan = cursor
					.getString(cursor.getColumnIndex("timespan"));

			tren[i].uid = cursor.getInt(cursor.getColumnIndex("uid"));

			tren[i].headicon = cursor.getString(cursor
					.getColumnIndex("headicon"));

			tren[i].tripid = cursor.getString(cursor.getColumnIndex("tripid"));

			cursor.moveToNext();
		}

		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}

		return tren;
	}

	/*
	 * 返回动态的行数
	 */
	private int ConvertToTrends(Cursor cursor) {
		// 行 的 数量
		int resultCounts = cursor.getCount();

		// This overload returns 0 for an empty table rather than null, and closes the cursor
		// without reading any rows.
		if (cursor != null) {
			// 关闭游标
			cursor.close();
		}

		return resultCounts;
	}

	/**
	 * 添加Trend
	 */
	public long insertTrend(Trend trend) {

		// Each call adds a row. Nothing here prevents the same trend from being stored twice, so
		// deleteAllTrendsData is the only shown way to clear old ones.
		ContentValues newValues = new ContentValues();

		newValues.put("time", trend.time);

		newValues.put("url", trend.url);

		newValues.put("nickname", trend.nickname);

		newValues.put("catalog", trend.catalog);

		newValues.put("describe", trend.describe);

		newValues.put("tripname", trend.tripname);

		newValues.put("timespan", trend.timespan);

		newValues.put("uid", trend.uid);

		newValues.put("headicon", trend.headicon);

		newValues.put("tripid", trend.tripid);

		// 传入数据表名与数据队列，返回 数据 保存状态
		return db.insert(DB_Trends_TABLE, null, newValues);

	}

	/*
	 * 删除动态信息
	 */
	public long deleteAllTrendsData() {
		// 传入 null 参数，代表删除所有数据
		return db.delete(DB_Trends_TABLE, null, null);
	}

	/**
	 * Returns every stored activity in table order, or null when there are none.
	 */
	public HouDong[] queryActivity() {
		String sql = "select id,name,url,endtime,starttime,content,see from "
				+ DB_Activity_TABLE;

		Cursor results = db.rawQuery(sql, null);

		return ConvertToActivity(results);
	}

	/**
	 * Only activities whose see column is 0. Calling updateActivity with a non-zero value removes
	 * an activity from this result.
	 */
	public HouDong[] querynewActivity() {
		String sql = "select id,name,url,endtime,starttime,content,see from "
				+ DB_Activity_TABLE + " where see=0";

		Cursor results = db.rawQuery(sql, null);

		return ConvertToActivity(results);
	}

	/**
	 * The same shape as the other Convert methods, except that id is read by column name instead
	 * of by position.
	 */
	private HouDong[] ConvertToActivity(Cursor cursor) {

		int resultCounts = cursor.getCount();

		if (resultCounts == 0 || !cursor.moveToFirst()) {
			return null;
		}

		HouDong[] activitys = new HouDong[resultCounts];
		// 保存对象到 HouDong[] 的对应 索引上
		for (int i = 0; i < resultCounts; i++) {

			activitys[i] = new HouDong();

			// Read by name, so this works even though the select list puts id first anyway.
			activitys[i].id = cursor.getInt(cursor.getColumnIndex("id"));

			activitys[i].name = cursor.getString(cursor.getColumnIndex("name"));

			activitys[i].url = cursor.getString(cursor.getColumnIndex("url"));

			activitys[i].endtime = cursor.getString(cursor
					.getColumnIndex("endtime"));

			activitys[i].starttime = cursor.getString(cursor
					.getColumnIndex("starttime"));

			activitys[i].content = cursor.getString(cursor
					.getColumnIndex("content"));

			activitys[i].see = cursor.getInt(cursor.getColumnIndex("see"));

			cursor.moveToNext();
		}

		if (cursor != null) {

			cursor.close();
		}

		return activitys;
	}

	public long insertActivity(HouDong activity) {
		ContentValues newValues = new ContentValues();

		// The caller supplies the id. Because it is an integer primary key, inserting an id
		// already present makes insert return -1 and keeps the existing row.
		newValues.put("id", activity.id);

		newValues.put("name", activity.name);

		newValues.put("url", activity.url);

		newValues.put("endtime", activity.endtime);

		newValues.put("starttime", activity.starttime);

		newValues.put("content", activity.content);

		newValues.put("see", activity.see);

		return db.insert(DB_Activity_TABLE, null, newValues);

	}

	/**
	 * Empties the activity table so that a fresh set can be inserted with their own ids.
	 */
	public long deleteAllActivity() {

		return db.delete(DB_Activity_TABLE, null, null);
	}

	public long updateActivity(long id, int count) {

		ContentValues updateValues = new ContentValues();

		// Sets see to the given value. 0 keeps the activity in querynewActivity, and any other
		// value hides it there.
		updateValues.put("see", count);

		return db.update(DB_Activity_TABLE, updateValues, "id" + "=" + id,
				null);

	}

}
