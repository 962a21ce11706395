package com.sysazo.ituji.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysazo.ituji.domain.SystemInfo;
import com.sysazo.ituji.sql.DBHelper;
import com.sysazo.ituji.tools.Configs;

public class PhoneReceiver extends BroadcastReceiver{
	 
  public static final String INSERT_SUCCESS_ACTION = "com.sysazo.ituji.INSERT_SUCCESS";
    
  private SystemInfo[] systemInfos;
  private DBHelper dbhelper;
    
  @Override
  public void onReceive(Context context, Intent intent) {
	  dbhelper=new DBHelper(context);
	  if (intent.getAction().equals("com.sysazo.ituji.PHONE_ACTION")) {
		  String tripid=Configs.tripid;//任务id 
	  } else {
		  intent.getAction().equals("com.sysazo.ituji.SMS_RECEIVED");
	  }
  }
  //系统设置的记录内容中包含"2"时返回2，否则返回0
  public int checkphoneservice(){
  	int check=0;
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
