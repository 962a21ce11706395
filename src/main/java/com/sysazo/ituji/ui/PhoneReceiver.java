/*
 * Turns the two custom broadcasts, one carrying a finished call and one an incoming SMS, into
 * Moment records for the current trip. A record is made only when Configs holds a trip id,
 * Configs.check is not 1 and checkphoneservice returns 2. insertmoment fills the Moment from the
 * shared Configs location and speed fields, saves it through DBHelper, increments Configs.countstr
 * and announces the insert with INSERT_SUCCESS_ACTION.
 */
package com.sysazo.ituji.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysazo.ituji.R;
import com.sysazo.ituji.domain.Moment;
import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.telephony.TelephonyReceiver;
import com.sysazo.ituji.telephony.TelphoneListener;
import com.sysazo.ituji.tools.Configs;
import com.sysazo.ituji.tools.TimeUtil;

public class PhoneReceiver extends BroadcastReceiver{
	 
  public static final String INSERT_SUCCESS_ACTION = "com.sysazo.ituji.INSERT_SUCCESS";
    
  private SystemInfo[] systemInfos;
  private DBHelper dbhelper;
    
  @Override
  public void onReceive(Context context, Intent intent) {
	  dbhelper=new DBHelper(context);
	  if (intent.getAction().equals("com.sysazo.ituji.PHONE_ACTION")) {
		  String tripid=Configs.tripid;//任务id 
		  if (tripid != null && Configs.check != 1 && checkphoneservice() == 2) {
			  // 0 号码, 1 开始时间, 2 结束时间 (毫秒); 时刻记下号码和通话秒数
			  String[] phone = intent.getStringArrayExtra(TelphoneListener.PHONE_KEY);
			  // The extras hold milliseconds as strings and integer division truncates: start
			  // "1000", end "66500" gives 65500 / 1000 = 65 seconds.
			  long seconds = (Long.parseLong(phone[2]) - Long.parseLong(phone[1])) / 1000;
			  // Calls get mark "2" and the number as description; the duration goes into
			  // momentmark.
			  insertmoment(context, tripid, "2", phone[0], seconds + "");
			  Configs.calltime = Configs.calltime + 1;
		  }
	  } else if (intent.getAction().equals("com.sysazo.ituji.SMS_RECEIVED")) {
		  if (Configs.tripid != null && Configs.check != 1 && checkphoneservice() == 2) {
			  // 0 号码, 1 内容, 2 时间
			  String[] message = intent.getStringArrayExtra(TelephonyReceiver.MESSAGE_KEY);
			  // SMS get mark "1", description "number:text" and momentmark "0".
			  insertmoment(context, Configs.tripid, "1", message[0] + ":" + message[1], "0");
			  Configs.mestime = Configs.mestime + 1;
		  }
	  }
  }
  //通话或短信存为当前旅程的时刻,并通知入库成功
  private void insertmoment(Context context, String tripid, String mark, String describe, String momentmark) {
	  Moment moment = new Moment();
	  moment.tid = tripid;
	  moment.momentid = Configs.IMEI + TimeUtil.getdatatime();
	  moment.title = TimeUtil.gettime();
	  moment.describe = describe;
	  if (Configs.loc != null && Configs.lat != null) {
		  // With a fix, coordinate is "loc,lat,removefirst" and linkedplace falls back to
		  // "loc,lat" when no place name is cached; without a fix both coordinates are 0 and the
		  // place is the unknown string.
		  moment.coordinate = Configs.loc + "," + Configs.lat + "," + Configs.removefirst;
		  moment.linkedplace = Configs.locstr != null ? Configs.locstr : Configs.loc + "," + Configs.lat;
	  } else {
		  moment.coordinate = "0,0," + Configs.removefirst;
		  moment.linkedplace = Configs.locstr != null ? Configs.locstr : context.getString(R.string.unknow);
	  }
	  moment.speed = Configs.speed + "";
	  moment.mark = mark;
	  moment.momentmark = momentmark;
	  moment.createtime = TimeUtil.gettime();
	  dbhelper.insertMoment(moment);
	  Configs.countstr = Configs.countstr + 1;
	  Intent inserted = new Intent(INSERT_SUCCESS_ACTION);
	  // setPackage limits delivery to receivers inside this app.
	  inserted.setPackage(context.getPackageName());
	  context.sendBroadcast(inserted);
  }
  //系统设置的记录内容中包含"2"时返回2，否则返回0
  public int checkphoneservice(){
  	int check=0;
  	// Read from the database on every call; a null or empty result leaves check at 0.
  	systemInfos=dbhelper.querySystemData();
  	if(systemInfos!=null&&systemInfos.length>0){
  		if(systemInfos[0].content_record.indexOf("2")>-1){
  			check=2;
  		}else{
  			check=0;
  		}
  	}
  	return check;
  }
}
