/*
 * Exports one trip from the local database to an XML file with a .kml extension, on a background
 * thread. run builds the DBHelper and then calls createkmlfile, which reads the trip, its locus
 * points and its moments. It empties or creates the file named after the trip id under
 * FileUtils.kmlStorageDir, then writes a Trip element holding Moments and Path children. The
 * result reaches the caller as an empty Handler message, KMLSUCCESS or KMLFAIL; replace and
 * formatTime are separate static helpers.
 */
package com.sysazo.ituji.tools;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.domain.TripLocus;
import com.sysazo.ituji.sql.DBHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * 新建一个线程用于创建Kml文件
 */
public class CreateKmlThread extends Thread
{

	/**
	 * Set only in run, so createkmlfile must not be called before the thread has started.
	 */
	private DBHelper db;
	private String uid = null;
	/**
	 * Holds the result of queryOneTripData; only element 0 is ever read.
	 */
	private Trip[] trip = null;
	private TripLocus[] tripLocus;
	private String tripid = null;

	private Moment[] moments;

	HttpURLConnection httpConnection;

	private Context context;

	/**
	 * The `what` codes sent to createkmlhandler, which tell the receiver whether the export
	 * finished.
	 */
	private static final int KMLSUCCESS = 9555;
	private static final int KMLFAIL = 9556;

	private String device;
	private Handler createkmlhandler;

	/**
	 * Only stores the arguments; no database or file work happens until run executes on the new
	 * thread.
	 */
	public CreateKmlThread(ContentResolver contentResolver, String tripid,
						   String uid, Context context, Handler createkmlhandler, String device)
	{
		this.context = context;
		this.uid = uid;
		this.tripid = tripid;
		this.device = device;
		this.createkmlhandler = createkmlhandler;
	}

	@Override
	public void run()
	{
		// Builds the helper on the worker thread, so every query in createkmlfile runs off the
		// caller's thread.
		db = new DBHelper(context);
		db.getInstance();
		createkmlfile();

	}

	/**
	 * Interrupts the thread if it is still running; a file already being written is finished.
	 */
	public void stopthread()
	{
		if (this.isAlive())
		{
			// interrupt only sets the thread's flag, and createkmlfile never checks it.
			this.interrupt();
		}
	}

	/**
	 * 两个字符串的替换
	 */
	public static String replace(String text, String oldStr, String newStr)
	{
		// Example: replace("aXbX","X","YY") finds X at 1 and gives "aYYbX" with k=3, then finds X
		// at 4 and gives "aYYbYY" with k=6, and the loop ends.
		int oldLen = oldStr.length();
		int k = 0;
		// Stops once the text left after k is shorter than oldStr, because no match can fit there.
		while (k + oldLen <= text.length())
		{
			k = text.indexOf(oldStr, k);
			if (k == -1)
			{
				break;
			}
			text = text.substring(0, k) + newStr + text.substring(k + oldLen);
			// continue searching after the inserted replacement
			k += newStr.length();
		}
		return text;
	}

	/**
	 * 创建KMl文件--遍历行程计划，生成XML文档，写入数据
	 */
	public void createkmlfile()
	{
		// 从数据库查出此行程计划的信息，遍历插入XML文档中去
		trip = db.queryOneTripData(tripid);

		// 从数据库查出此行程计划的LOCUS信息,存放到数组中，最后拼接到XML文档中去
		tripLocus = db.queryAllTripLocusData("T" + trip[0].tripid);
		// 从数据库查出此行程计划的所有行程对象信息,存放到数组中，最后拼接到XML文档中去
		moments = db.queryAllMomentDatatoupload(trip[0].tripid);

		// The file name is the trip id plus ".kml", for example trip id 42 gives "42.kml" inside
		// kmlStorageDir.
		File newxmlfile = new File(FileUtils.kmlStorageDir + trip[0].tripid
				+ ".kml");
		try
		{
			// Both branches end the same way: an existing file is deleted and created again so the
			// export starts empty. An IOException here is ignored and writing is still attempted.
			if (new File(FileUtils.kmlStorageDir).exists())
			{
				if (!newxmlfile.exists())
				{
					newxmlfile.createNewFile();
				}
				else
				{
					newxmlfile.delete();
					newxmlfile.createNewFile();
				}
			}
			else
			{
				new File(FileUtils.kmlStorageDir).mkdirs();
				if (!newxmlfile.exists())
				{
					newxmlfile.createNewFile();
				}
				else
				{
					newxmlfile.delete();
					newxmlfile.createNewFile();
				}
			}
		}
		catch (IOException e)
		{
		}
		FileOutputStream fileos = null;
		try
		{
			// A failure to open the file is ignored here; only exceptions from the serializer
			// below lead to KMLFAIL.
			fileos = new FileOutputStream(newxmlfile);
		}
		catch (FileNotFoundException e1)
		{
		}
		XmlSerializer serializer = Xml.newSerializer();
		try
		{
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "Trip");
			// String.valueOf turns a null uid into the text "null" instead of throwing.
			serializer.attribute("", "UID", String.valueOf(uid));
			serializer.attribute("", "TripID", String.valueOf(trip[0].tripid));
			// URLEncoder turns spaces into '+' and non-ASCII characters into %XX UTF-8 bytes. The
			// title has no null check, unlike Describe and coordinate.
			serializer.attribute("", "Title",
					String.valueOf(URLEncoder.encode(trip[0].title, "utf-8")));
			serializer.attribute("", "CreateTime",
					String.valueOf(trip[0].createtime));
			serializer.attribute("", "ModifyTime",
					String.valueOf(trip[0].modifytime));
			// A null description becomes an empty attribute, because URLEncoder.encode would throw
			// on null.
			if (trip[0].describe == null)
			{
				serializer.attribute("", "Describe", "");
			}
			else
			{
				serializer.attribute("", "Describe",
						String.valueOf(URLEncoder.encode(trip[0].describe,
								"utf-8")));
			}
			serializer.attribute("", "MomentCount",
					String.valueOf(trip[0].momentcount));
			serializer.attribute("", "Catalog", String.valueOf(trip[0].catalog));
			serializer.attribute("", "Tag", String.valueOf("Ituji"));
			serializer.attribute("", "PublishStatus",
					String.valueOf(trip[0].publishstatus));
			serializer.attribute("", "TripLength",
					String.valueOf(trip[0].triplength));
			if (trip[0].coordinate == null)
			{
				serializer.attribute("", "coordinate", "");
			}
			else
			{
				serializer.attribute("", "coordinate", String.valueOf(URLEncoder
						.encode(trip[0].coordinate, "utf-8")));
			}
			serializer.attribute("", "Device", String.valueOf(device));
			serializer.attribute("", "TripTime",
					String.valueOf(trip[0].triptime));

			serializer.startTag("", "Moments");
			// The Moments element is written even when there are no moments, so the Trip element
			// always has this child.
			if (moments != null && moments.length > 0)
			{
				for (int i = 0; i < moments.length; i++)
				{
					Moment moment = moments[i];
					serializer.startTag("", "Moment");
					serializer.attribute("", "MomentID",
							String.valueOf(moment.momentid));
					serializer.attribute("", "Title", String.valueOf(URLEncoder
							.encode(moment.title, "utf-8")));
					if (moment.describe == null || moment.describe.equals(""))
					{
						serializer.attribute("", "Describe", "");
					}
					else
					{
						serializer.attribute("", "Describe", String
								.valueOf(URLEncoder.encode(moment.describe,
										"utf-8")));
					}
					// ImagePath, AudioPath, BaseInfo and Direct are always written as empty
					// strings.
					serializer.attribute("", "ImagePath", "");
					serializer.attribute("", "AudioPath", "");
					if (moment.linkedplace == null)
					{
						serializer.attribute("", "LinkedPlace", "");
					}
					else
					{
						serializer.attribute("", "LinkedPlace", String
								.valueOf(URLEncoder.encode(moment.linkedplace,
										"utf-8")));
					}
					serializer.attribute("", "Mark",
							String.valueOf(moment.mark));
					serializer.attribute("", "CreateTime",
							String.valueOf(moment.createtime));
					serializer.attribute("", "ModifyTime",
							String.valueOf(moment.modifytime));
					serializer.attribute("", "BaseInfo", "");
					serializer.attribute("", "TripID", String.valueOf(moment.tid));
					// The moment coordinate is written as plain text, while the trip coordinate is
					// URL-encoded.
					serializer.attribute("", "coordinate",
							String.valueOf(moment.coordinate));
					serializer.attribute("", "Direct", "");
					serializer.attribute("", "MomentMark",
							String.valueOf(moment.momentmark));
					serializer.attribute("", "Speed",
							String.valueOf(moment.speed));
					serializer.endTag("", "Moment");
				}
			}
			serializer.endTag("", "Moments");

			serializer.startTag("", "Path");
			int length = 0;
			StringBuffer text = new StringBuffer();
			if (tripLocus != null)
			{
				length = tripLocus.length;
				// Starts at index 1, so the first locus entry is left out. Each coordinate is
				// followed by '#', so three entries give "c1#c2#".
				for (int i = 1; i < length; i++)
				{
					text.append(tripLocus[i].coordinate + "#");
				}
			}
			serializer.text(text.toString());
			serializer.endTag("", "Path");

			serializer.endTag("", "Trip");
			serializer.endDocument();
			serializer.flush();

			// The stream is closed only on this path, and only after flush has written the
			// serializer's output.
			fileos.close();
			createkmlhandler.sendEmptyMessage(KMLSUCCESS);
		}
		catch (Exception e)
		{
			// Any exception thrown while writing, including from encoding or a missing field, is
			// reported as KMLFAIL.
			createkmlhandler.sendEmptyMessage(KMLFAIL);
		}

	}

	@SuppressLint("SimpleDateFormat")
	public static String formatTime()
	{

		long time = System.currentTimeMillis();

		Date date = new Date(time);

		// Uses the device's default time zone. The result is 19 characters followed by one
		// trailing space.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sCurTime = format.format(date) + " ";
		return sCurTime;
	}

}
