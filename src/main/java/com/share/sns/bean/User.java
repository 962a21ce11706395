/*
 * Abstract SNS user with uid, name, location and header, plus a factory that returns the subclass
 * for a given SNSType. toString prints the four values through the subclass getters, one per line.
 */
package com.share.sns.bean;

import com.share.sns.SNSType;

import java.io.Serializable;

/**
 * SNS的用户，如新浪微博用户、腾讯微博用户、人人网用户
 * 
 */
public abstract class User implements Serializable {
	private static final long serialVersionUID = -8587323413530510660L;

	/**
	 * 获得不同SNS提供的用户
	 */
	public static User getUser(SNSType type) {
		User user = null;
		// As in SNS.getSNS, a null type throws a NullPointerException and a type that is not
		// listed yields null.
		switch (type) {
		case SINA:
			user = new SinaUser();
			break;
		case TENCENT:
			user = new TencentUser();
			break;
		case RENREN:
			user = new RenrenUser();
			break;
		default:
			break;
		}
		return user;
	}
	
	public abstract String getUid();
	public abstract void setUid(String uid);
	
	public abstract String getName();
	public abstract void setName(String name);
	
	public abstract String getLocation();
	public abstract void setLocation(String location);
	
	public abstract String getHeader();
	public abstract void setHeader(String header);

	@Override
	public String toString() {
		return "uid=" + this.getUid() + 
				"\nname=" + this.getName() + 
				"\nlocation=" + this.getLocation() +
				"\nheader=" + this.getHeader();
	}
}
