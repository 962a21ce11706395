/*
 * Keeps UserBean objects keyed by uid in one lazily created instance. Only getInstance is
 * synchronized; the map methods are not. putUserBean ignores a null uid or bean and never replaces
 * an existing entry, so a changed bean has to be removed first.
 */
package com.sysazo.ituji.tools;

import com.sysazo.ituji.domain.UserBean;

import java.util.HashMap;

/**
 * 
*@ClassName: UserManager 
*@Description: 用户管理
 *
 */
public final class UserManager {
	private static UserManager instance = null;
	private static HashMap<String,UserBean> userMap = null;
	private UserManager(){
		// The map is static but is created here, so it exists only after the first getInstance
		// call.
		userMap = new HashMap<String,UserBean>();
	}
	
	public static synchronized UserManager getInstance(){
		if(instance ==null){
			instance = new UserManager();
		}
		return instance;
	}
	
	public void putUserBean(String uid,UserBean userBean){
		if(uid!=null&&userBean!=null){
			if(!userMap.containsKey(uid)){
				userMap.put(uid, userBean);
			}
		}
	
	}
	
	public UserBean getUserBean(String uid){
		if(userMap.containsKey(uid)){
			return userMap.get(uid);
		}else{
			return null;
		}
	}
	
	public void remove(String uid){
		if(userMap.containsKey(uid)){
			userMap.remove(uid);
		}
	}
	

}
