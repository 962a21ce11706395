/*
 * Uploads one trip's KML file and its moments' photos and audio as multipart POST requests on a
 * background thread, recording progress in the local database. run() proceeds only while
 * Configs.uploading is true, sets it false while it works, and its branches for kmlexist 1 and 2
 * and for a missing trip set it back before leaving. Mode 1 sends moments only; mode 2 first sends
 * the KML through uploadkml and stops if that fails. Each moment goes through uploadMoment and is
 * marked with state 1 on success. The trip then gets state 5 when every moment is marked,
 * otherwise 3.
 */
package com.sysazo.ituji.tools;

import android.content.Context;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.Trip;
import com.sysazo.ituji.sql.DBHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.sysazo.ituji.network.HttpRequest;

public class ImageUpload extends Thread{

	public static final String THREAD_OVER = "thread_over"; 
	public static final String THREAD_OVER1 = "thread_over1"; 
	public static final String THREAD_FAIL = "thread_fail"; 
	/**
	 * Passed unchanged to ShareSNSManager when the trip is shared after an upload.
	 */
	private int[] sns;
	private ReadJason readjson = new ReadJason();
	private Moment[] moments;
	/**
	 * Moments already marked with state 1, re-queried after the loop so they can be counted
	 * against allmoments.
	 */
	private Moment[] successmoments;
	private Moment[] allmoments;

	private DBHelper db = null;
	private String uploadUrl = "http://interface.travelog.example/servlet/FileUpload";
	/**
	 * Shared by uploadkml and uploadMoment, which run one after the other on this thread; each
	 * clears it in its finally block.
	 */
	HttpURLConnection con ;
	private String device = null;
	private String tripid;
	private Trip[] trip = null;
	private Context context;
	/**
	 * Selects the mode in run(): 1 uploads moments only, 2 uploads the KML file first.
	 */
	private int kmlexist;


	/**
	 * Only stores its arguments; all database and network work happens later in run().
	 */
	public ImageUpload(Context context,int[] sns,int kmlexist,String tripid,String device,String level){
		this.context=context;
		this.sns = sns;
		this.tripid = tripid;
		this.device = device;
		this.kmlexist = kmlexist;
	}

	@Override
	public void run() {
		// Acts as a shared gate: a second thread started while this one runs finds the flag false
		// and does nothing.
		if(Configs.uploading){
			Configs.uploading= !Configs.uploading;
			db = new DBHelper(context);
			db.getInstance();
			trip = db.queryOneTripData(tripid);
			if(trip != null){
				if(kmlexist == 1){
					// An upstate of 4 on the stored trip stops the upload before any request is
					// made.
					if(trip[0].upstate == 4){
						Configs.uploading= !Configs.uploading;
						return;
					}
					// Queries with state argument 0 here and 1 after the loop, matching the value
					// upMomentDataforstate writes on success.
					moments = db.queryAllMomentforupload(trip[0].tripid, 0);
					if(moments != null && moments.length > 0){
						for (int i = 0; i < moments.length; i++) {
							// The trip is re-read before every moment so that an upstate set to 4
							// elsewhere stops the loop between uploads.
							trip = db.queryOneTripData(tripid);
							if(trip[0].upstate == 4){
								Configs.uploading= !Configs.uploading;
								return;
							}
							Moment m = moments[i];
							// A moment with neither picture nor audio has nothing to send, so it
							// is marked done and still counts toward completion.
							if(m.pic == null && m.audio == null){
								db.upMomentDataforstate(m.id, 1);
								continue;
							}
							// A one-character picture path is treated like no picture;
							// uploadMoment would skip it as well.
							if(m.pic != null && m.pic.length() == 1 && m.audio == null){
								db.upMomentDataforstate(m.id, 1);
								continue;
							}
							// The loop index i becomes part of the uploaded picture's file name.
							int res = uploadMoment(m, trip[0], i);
							if (res == 1) {
								db.upMomentDataforstate(m.id, 1);
							}else{
								// A failed moment stays unmarked, so the count check below falls
								// short and the trip gets state 3.
								continue;
							}
						}
						successmoments = db.queryAllMomentforupload(trip[0].tripid, 1);
						allmoments = db.queryAllMomentData(trip[0].tripid);
						if(allmoments != null){
							// Example: 5 moments with 4 marked gives state 3; all 5 marked gives
							// state 5. If none are marked, successmoments is null and the trip
							// also gets state 3.
							if(successmoments != null && successmoments.length == allmoments.length){
								db.updateTripState(5, trip[0].id);
								// In this mode sharing happens only after a full success, and only
								// when publishstatus is not 1.
								if(trip[0].publishstatus!=1){
									ShareSNSManager
									        .sharetosnsforupload(context
									                        .getResources()
									                        .getString(R.string.gs),
									                        trip[0], 
									                        sns,
									                        device);
								}
							}else{
								db.updateTripState(3, trip[0].id);
							}
						}
					}
					Configs.uploading= !Configs.uploading;
				}else if(kmlexist == 2){
					if(trip[0].upstate == 4){
						Configs.uploading= !Configs.uploading;
						return;
					}
					int result = uploadkml(tripid);
					// Re-read after the KML upload, which can take a while, so a stop requested
					// meanwhile is honoured before any moment is sent.
					trip = db.queryOneTripData(tripid);
					if(trip[0].upstate == 4){
						Configs.uploading= !Configs.uploading;
						return;
					}
					if(result == 1){
						db.updateTripState(2, trip[0].id);
					}else{
						// Only this KML mode resets Configs.listthread, on each path that
						// finishes.
						Configs.listthread = 0;
						db.updateTripState(3, trip[0].id);
						Configs.uploading= !Configs.uploading;
						return;
					}
					moments = db.queryAllMomentforupload(trip[0].tripid, 0);
					if(moments != null && moments.length > 0){
						for (int i = 0; i < moments.length; i++) {
							trip = db.queryOneTripData(tripid);
							if(trip[0].upstate == 4){
								Configs.uploading= !Configs.uploading;
								return;
							}
							Moment m = moments[i];
							if(m.pic == null && m.audio == null){
								db.upMomentDataforstate(m.id, 1);
								continue;
							}
							if(m.pic != null && m.pic.length() == 1 && m.audio == null){
								db.upMomentDataforstate(m.id, 1);
								continue;
							}
							int res = uploadMoment(m, trip[0],i);
							if(res == 1){
								db.upMomentDataforstate(m.id, 1);
							}else{
								continue;
							}
						}
						successmoments = db.queryAllMomentforupload(trip[0].tripid, 1);
						allmoments = db.queryAllMomentData(trip[0].tripid);
						if(allmoments != null){
							if(successmoments != null && successmoments.length == allmoments.length){
								Configs.listthread = 0;
								db.updateTripState(5, trip[0].id);
							}else{
							Configs.listthread = 0;
								db.updateTripState(3, trip[0].id);
							}
						}
						// Unlike mode 1, sharing here follows any pass over a non-empty moment
						// list, whether or not every moment succeeded.
						if(trip[0].publishstatus!=1){
							ShareSNSManager
					        .sharetosnsforupload(context
					                        .getResources()
					                        .getString(R.string.gs),
					                        trip[0], 
					                        sns,
					                        device);
							
						}
					}
					Configs.uploading= !Configs.uploading;
				}
			}else{
				Configs.uploading= !Configs.uploading;
			}
		}
		// Thread.run() does nothing here, since no Runnable target is given to the thread.
		super.run();
	}


	/**
	 * Returns the current local time as "yyyy-MM-dd HH:mm:ss" with one trailing space appended.
	 */
	public static String formatTime(){
		long systemTime = System.currentTimeMillis();
		Date d1 = new Date(systemTime);
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sysTime = df2.format(d1);
		sysTime = sysTime + " ";
		return sysTime;
	}
	
	/**
	 * Replaces every occurrence of substr1 with substr2. Example: replace("aXbX","X","YY") finds X
	 * at 1 and gives "aYYbX" with the search resuming at 3, then finds X at 4 and gives "aYYbYY".
	 * Resuming after the inserted text keeps a substr2 that contains substr1 from being matched
	 * again.
	 */
	public static String replace(String str,String substr1,String substr2)
	{
		int index1=0;
		int index2=0;
		int l1=substr1.length();
		while(index1+l1<=str.length() && (index2=str.indexOf(substr1,index1))!=-1)
		{
			String a=str.substring(0,index2);
			String b=str.substring(index2+l1,str.length());
			str=new StringBuilder(a).append(substr2).append(b).toString();
			// continue searching after the inserted replacement
			index1=index2+substr2.length();
		}
		return str;
	}

	/**
	 * Sends the trip's KML file with empty momentId and FrontCover 0. Returns 1 only when
	 * readjson.uploadtrip accepts the server's reply; any IOException, including a missing file,
	 * gives 0.
	 */
	private int uploadkml(String tripid){
		int result = 0;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "AaB03x3";
		try
		{
			String kmlfilename = null;
			// tripid must have at least 15 characters; only the part from index 15 is kept after
			// the user id. A shorter id throws StringIndexOutOfBoundsException, which neither
			// catch block handles.
			kmlfilename = Configs.sysuser.uid + tripid.subSequence(15, tripid.length())+".kml";
			URL url =new URL(HttpRequest.server(uploadUrl));
			con=(HttpURLConnection)url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true); 
			con.setUseCaches(false);
			con.setRequestProperty("Host", "interface.travelog.example");
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			con.setRequestMethod("POST");

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// Each form part is a boundary line, a Content-Disposition line, a blank line, then
			// the value ending in CRLF.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"tripId\"" + end);
			ds.writeBytes(end + tripid + end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"momentId\"" + end);
			// The KML belongs to the whole trip, so momentId is sent with an empty value.
			ds.writeBytes(end+end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"uid\"" + end);
			ds.writeBytes(end + Configs.sysuser.uid + end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"contentId\"" + end);
			ds.writeBytes(end+kmlfilename+end);
			
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"FrontCover\"" + end);
			ds.writeBytes(end+"0"+end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"upload_file\";" + "filename=\""+ kmlfilename +"\"" + end);
			ds.writeBytes(end);

			// Reads the file from FileUtils.kmlStorageDir using the full tripid, while the
			// uploaded name above uses only part of it.
			FileInputStream fStream = new FileInputStream(FileUtils.kmlStorageDir+tripid+".kml");
			if( fStream != null )
			{
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				while((length = fStream.read(buffer)) != -1)
				{
					ds.write(buffer, 0, length);
				}
			}
			ds.writeBytes(end);
			// The closing boundary carries a trailing "--", which ends the multipart body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			// Getting the input stream sends the request and waits for the reply; an error status
			// of 400 or above throws IOException and leads to 0.
			InputStream is =con.getInputStream();
			byte[] body=new byte[1024];
			ByteArrayOutputStream byteOS=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(byteOS);
			{
				int leng1;
				while((leng1=is.read(body))!=-1)
				{
					dos.write(body,0,leng1);
				}
				byte[] resp=byteOS.toByteArray();
				String res=new String(resp,"utf-8");
				// The reply body is decoded as UTF-8 and the outcome is left to
				// readjson.uploadtrip.
				int res1 = readjson.uploadtrip(res);
				if(res1 == 1){
					result =  1;
				}else{
					result =  0;
				}
			}
			is.close();
		} catch (ProtocolException e) {
			result = 0;
		} catch (IOException e) {
			result = 0;
		}finally{
			if (con != null){
				con.disconnect(); 
				con = null;
			}
		}
		return result;
	}



	/**
	 * Sends one moment's picture and/or audio in a single request. FrontCover is 1 when the
	 * picture's file name matches the trip's default image. Returns 1 or 0 the same way as
	 * uploadkml.
	 */
	private int uploadMoment(Moment m, Trip trip, int i){
		int result = 0;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "AaB03x3";
		try
		{
			URL url =new URL(HttpRequest.server(uploadUrl));
			con=(HttpURLConnection)url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true); 
			con.setUseCaches(false);
			con.setRequestProperty("Host", "interface.travelog.example");
			con.setRequestProperty("Accept-Language", "zh-cn");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			con.setRequestMethod("POST");

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"tripId\"" + end);
			ds.writeBytes(end + tripid + end);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"momentId\"" + end);
			ds.writeBytes(end+ m.momentid + end);
			if(trip.s_DefaultImage!=null&&m.pic!=null){
				// Only the names after the last '/' are compared, so "/a/b/x.jpg" and "/c/x.jpg"
				// both give "x.jpg" and count as the cover.
				String defaultpic = trip.s_DefaultImage.substring(trip.s_DefaultImage.lastIndexOf("/")+1, trip.s_DefaultImage.length());
				String momentpic = m.pic.substring(m.pic.lastIndexOf("/")+1, m.pic.length());
				if(defaultpic.equals(momentpic)){
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition:form-data;name=\"FrontCover\"" + end);
					ds.writeBytes(end+"1"+end);
				}else{
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition:form-data;name=\"FrontCover\"" + end);
					ds.writeBytes(end+"0"+end);
				}
			}else{
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"FrontCover\"" + end);
				ds.writeBytes(end+"0"+end);
			}


			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition:form-data;name=\"uid\"" + end);
			ds.writeBytes(end + Configs.sysuser.uid + end);


			// A picture path of one character or less adds no file part, so a moment with only
			// audio sends just the audio.
			if(m.pic != null && !m.pic.equals("") && m.pic.length()>1){
				String picfilename = null;
				// As with the KML, momentid must have at least 15 characters; i is appended, so
				// index 3 produces a name ending in "3.jpg".
				picfilename = Configs.sysuser.uid + m.momentid.subSequence(15, m.momentid.length())+ i +".jpg";
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"contentId\"" + end);
				ds.writeBytes(end+picfilename+end);

				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"upload_file\";" + "filename=\""+ picfilename +"\"" + end);
				ds.writeBytes(end);
				String pic = m.pic;
				FileInputStream fStream = new FileInputStream(pic);
				if( fStream != null )
				{
					int bufferSize = 10240;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					/* 从文件读取数据至缓冲区 */
					while((length = fStream.read(buffer)) != -1)
					{
						/* 将资料写入DataOutputStream中 */
						ds.write(buffer, 0, length);
					}
				}
				ds.writeBytes(end);
				fStream.close();
			}
			// When both are present, the request carries two contentId/upload_file pairs, picture
			// first and then audio.
			if(m.audio!=null && !m.audio.equals("")){
				String audiofilename = null;
				// The audio name has no index, unlike the picture name.
				audiofilename = Configs.sysuser.uid + m.momentid.subSequence(15, m.momentid.length())+".amr";
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"contentId\"" + end);
				ds.writeBytes(end+audiofilename+end);

				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition:form-data;name=\"upload_file\";" + "filename=\""+ audiofilename +"\"" + end);
				ds.writeBytes(end);
				FileInputStream fStream = new FileInputStream(m.audio);
				if( fStream != null )
				{
					int bufferSize = 10240;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					/* 从文件读取数据至缓冲区 */
					while((length = fStream.read(buffer)) != -1)
					{
						/* 将资料写入DataOutputStream中 */
						ds.write(buffer, 0, length);
					}
				}
				ds.writeBytes(end);
				fStream.close();
			}

			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			InputStream is =con.getInputStream();//获得返回值
			byte[] body=new byte[1024];
			ByteArrayOutputStream byteOS=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(byteOS);
			int leng1;
			while((leng1=is.read(body))!=-1)
			{
				dos.write(body,0,leng1);
			}
			byte[] resp=byteOS.toByteArray();
			String res=new String(resp,"utf-8");
			int res1 = readjson.uploadtrip(res);
			if(res1 == 1){
				result =  1;
			}else{
				result =  0;
			}
			is.close();
		} catch (ProtocolException e) {
			result = 0;
		} catch (IOException e) {
			result= 0;
		}finally{	
			// Clearing the field leaves the next upload to open its own connection.
			if (con != null){
				con.disconnect(); 
				con = null;
			}
		}
		return result; 
	}
	
}
