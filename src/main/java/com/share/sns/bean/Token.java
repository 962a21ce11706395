/*
 * Unchanging holder of an access token, its uid, its lifetime in seconds and an openKey, created
 * only through the nested Builder. The Builder's constructor takes the two required values, uid
 * and openKey are optional chained setters, and build copies all four into a new Token. The
 * Tencent shares read the uid and openKey, while the Sina shares read only the access token.
 */
package com.share.sns.bean;

import java.io.Serializable;

/**
 * 微博令牌Token信息
 */
public class Token implements Serializable {
	private static final long serialVersionUID = 1907367710948473955L;

	private String accessToken; //用户授权的唯一票据，用于调用微博的开放接口，同时也是第三方应用验证微博用户登录的唯一票据，第三方应用应该用该票据和自己应用内的用户建立唯一影射关系，来识别登录状态，不能使用本返回值里的UID字段来做登录识别。
	private String uid; //该access token所属用户的UID
	private int expires; //access_token的生命周期，单位是秒数
	private String openKey; //用户授权的唯一票据，用于第三方应用调用微博的开放接口，开发者可以使用该票据来访问微博提供的API。access_token和openkey配对使用

	
	/**
	 * 构造Token的实例
	 */
	private Token(Builder builder) {
		this.accessToken = builder.accessToken;
		this.uid = builder.uid;
		this.expires = builder.expires;
		this.openKey = builder.openKey;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUid() {
		return uid;
	}

	public int getExpires() {
		return expires;
	}

	public String getOpenKey() {
		return openKey;
	}
	
	@Override
	public String toString() {
		return "accessToken=" + accessToken + 
				"\nuid=" + uid + 
				"\nexpires=" + expires +
				"\nopenKey=" + openKey;
	}

	
	/**
	 * Token建造者
	 */
	public static class Builder {
		private String accessToken; // 用户授权的唯一票据，用于调用微博的开放接口，同时也是第三方应用验证微博用户登录的唯一票据，第三方应用应该用该票据和自己应用内的用户建立唯一影射关系，来识别登录状态，不能使用本返回值里的UID字段来做登录识别。
		private String uid; // 该access token所属用户的UID
		private int expires; // access_token的生命周期，单位是秒数
		private String openKey; // 用户授权的唯一票据，用于第三方应用调用微博的开放接口，开发者可以使用该票据来访问微博提供的API。access_token和openkey配对使用

		/**
		 * 必须提供accessToken和过期时间
		 */
		public Builder(String accessToken, int expires){
			this.accessToken = accessToken;
			this.expires = expires;
		}

		/**
		 * Returns this so calls can chain, as in new Builder(t, 3600).uid(u).openKey(k).build();
		 * if it is never called, the field stays null.
		 */
		public Builder uid(String uid) {
			this.uid = uid;
			return this;
		}
		public Builder openKey(String openKey) {
			this.openKey = openKey;
			return this;
		}
		
		/**
		 * 构建Token实例
		 */
		public Token build() {
			return new Token(this);
		}
	}
}
