/*
 * Runs one login request on its own thread and records the outcome in shared state. It builds a
 * GET URL from the email and password and passes it through HttpRequest.server, then reads the
 * whole response body as UTF-8 text. A 200 response sets Configs.net to 0, and the body is parsed
 * with Gson into a UserInfo. When ret is 1, autologin=1 and the uid are saved in the "data"
 * preferences and the user is stored in Configs.sysuser. Any other status code or any exception
 * sets Configs.net to 1.
 */
package com.sysazo.ituji.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sysazo.ituji.domain.UserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import com.sysazo.ituji.network.HttpRequest;

/**
 * 自动登录线程
 *
 */
public class UserAutoLoginTread extends Thread {
	private Context context;
	private String email;
	private String pwd;
	
	
	public UserAutoLoginTread(Context context,String email,String pwd){
		this.context = context;
		this.email = email;
		this.pwd = pwd;
	}
	
	@Override
	public void run() {
		// 定义获取文件内容的URL
		URL url;
		StringBuffer resultData = new StringBuffer(); //保存返回数据		
		String respond = "";//返回数据
		 
		try 
		{
			// 参数需URL编码
			String urlpath = "http://interface.tracker.example/servlet/Login?Email="
					+ URLEncoder.encode(String.valueOf(this.email), "UTF-8")
					+ "&PassWord=" + URLEncoder.encode(String.valueOf(this.pwd), "UTF-8");
			url = new URL(HttpRequest.server(urlpath));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestProperty("Accept-Language", "zh-cn");
			conn.setRequestMethod("GET");
			
			conn.connect();
			if (conn.getResponseCode() == 200) {
				//获得返回数据
				Configs.net = 0;
				BufferedReader bufferedreader = new BufferedReader( new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String readData = "";//读取到的内容
				while ((readData = bufferedreader.readLine()) != null)
				{
					resultData.append(readData);
				}
				
				//结果json解析 
				respond = resultData.toString();
				Gson gson = new Gson();
				// An empty body makes Gson return null, so the user.ret check below throws and the
				// catch sets Configs.net to 1 even though the status was 200.
				UserInfo user = gson.fromJson(respond, UserInfo.class);
				/**
				 * 1：登录成功
				 */
				if(user.ret==1){//登录成功
					
					//自动登录1 自动登录0
					SharedPreferences.Editor sharedata = context.getSharedPreferences("data", 0).edit();
					sharedata.putInt("autologin", 1);
					sharedata.commit();
				    //标记用户
					SharedPreferences.Editor userdata = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
					userdata.putString("uid", user.uid);
					userdata.commit();
					Configs.sysuser = user;
				}
			} else {
				Configs.net = 1;
			}
		} catch (Exception e) {
			Configs.net = 1;
			e.printStackTrace();
			
		}
		
		super.run();
	}
	
	
}
