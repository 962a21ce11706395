/*
 * Writes timestamped log lines to the console and, through f, appends them to a log file named at
 * class load. Every entry point checks the shared DEBUG flag first, so clearing it silences both
 * console and file output. The file path goes through createLog. On first use it creates the file
 * and its directory, then writes a header line by calling f again; on that nested call the file
 * already exists, so no second header is written. The i, e, v and d methods add a one-letter level
 * tag to console output only.
 */
package com.sysazo.ituji.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @description debug，info 等级别的Log日志输出及写入日志文件
 */
public final class LogDebug {

	/**
	 * Header text written as the first line of each newly created log file.
	 */
	private static final String NORMAL = "Application Runtime Log";

	/**
	 * Working directory plus the current time in milliseconds at class load, so each process start
	 * gets a new file; reassign it before the first write to redirect output.
	 */
	public static String LOG_FILE = System.getProperty("user.dir") + "/"
			+ System.currentTimeMillis() + ".log";

	/**
	 * When false, nothing is printed, and createLog returns false without touching the disk.
	 */
	public static boolean DEBUG = true;

	/**
	 * @description 写日志文件，不添加标签；新建日志文件时用于写入文件头
	 */
	public static void f( String log) {
		if (DEBUG) {
			if (createLog(LOG_FILE)) {
				BufferedWriter fout = null;
				try {
					// Opened in append mode and closed after each line, so every call reopens the
					// file.
					fout = new BufferedWriter(new FileWriter(LOG_FILE, true));
					fout.append("[" + formatTime() + "]" + log);
					fout.newLine();
				} catch (FileNotFoundException fe) {
					log("FileNotFoundException: " + fe.toString());
				} catch (UnsupportedEncodingException e) {
					log("UnsupportedEncodingException: " + e.toString());
				} catch (IOException e) {
					log("IOException: " + e.toString());
				} finally {
					if (fout != null) {
						try {
							fout.flush();
							fout.close();
						} catch (Exception e) {
							log("Exception: " + e.toString());
						}
					}
				}
			} else {
				if (DEBUG) {
					log("Create normal log file fail !!!");
				}
			}
		}
	}
	
	/**
	 * @description 写日志文件，只有DEBUG模式才写日志
	 * @param tag
	 * @param log
	 */
	public static void f(String tag, String log) {
		if (DEBUG) {
			if (createLog(LOG_FILE)) {
				BufferedWriter fout = null;
				try {
					fout = new BufferedWriter(new FileWriter(LOG_FILE, true));
					// Produces "[time ][tag] : text", where the time from formatTime already ends
					// with a space.
					fout.append("[" + formatTime() + "][" + tag + "] : " + log);
					fout.newLine();
				} catch (FileNotFoundException fe) {
					log("FileNotFoundException: " + fe.toString());
				} catch (UnsupportedEncodingException e) {
					log("UnsupportedEncodingException: " + e.toString());
				} catch (IOException e) {
					log("IOException: " + e.toString());
				} finally {
					if (fout != null) {
						try {
							fout.flush();
							fout.close();
						} catch (Exception e) {
							log("Exception: " + e.toString());
						}
					}
				}
			} else {
				if (DEBUG) {
					log("Create normal log file fail !!!");
				}
			}
		}
	}

	/**
	 * @description 输出日志
	 * 
	 * @param log
	 */
	public static void log(String log) {
		if (DEBUG) {
			System.out.println("[" + formatTime() + "] " + log);
		}
	}

	/**
	 * @description 输出日志
	 * 
	 * @param tag
	 * @param log
	 */
	public static void log(String tag, String log) {
		if (DEBUG) {
			System.out.println("[" + formatTime() + "][" + tag + "] : " + log);
		}
	}

	/**
	 * Shared by i, e, v and d; it adds the level letter as a middle bracketed field, e.g. "[time
	 * ][E][Net] : msg".
	 */
	private static void log(String level, String tag, String log) {
		if (DEBUG) {
			System.out.println("[" + formatTime() + "][" + level + "][" + tag
					+ "] : " + log);
		}
	}

	private static boolean createLog(String path) {
		boolean flag = false;
		if (!DEBUG) {
			return flag;
		}
		File file = new File(path);
		if (!file.exists()) {
			// 先得到文件的上级目录，并创建上级目录，在创建文件
			File dirFir = new File(path.substring(0,
					path.lastIndexOf("/") + 1));
			if (!dirFir.exists()) {
				dirFir.mkdirs();
			}
			try {
				flag = file.createNewFile();
				// Only the configured log file gets the header; the nested f call finds the file
				// present and writes just the header line.
				if (flag && path.equals(LOG_FILE)) {
					f(NORMAL);
				}
			} catch (IOException e) {
				log("createLog_IOException: " + e.toString());
			}
		} else {
			// An existing file counts as success, so later writes append to it.
			flag = true;
		}
		return flag;
	}
	

	public static String formatTime() {
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		// A new formatter is built per call, so callers on different threads share no formatter
		// state.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date) + " ";
	}

	public static void i(String tag, String log) {
		if (DEBUG) {
			log("I", tag, log);
		}
	}
	
	public static void e(String tag, String log) {
		if (DEBUG) {
			log("E", tag, log);
		}
	}

	public static void v(String tag, String log) {
		if (DEBUG) {
			log("V", tag, log);
		}
	}

	public static void d(String tag, String log) {
		if (DEBUG) {
			log("D", tag, log);
		}
	}

}
