/*
 * Builds a Share4SNS for the oauth's network type and stores it in instance. A null oauth, or a
 * type with no case, returns whatever instance already holds, which starts as null.
 */
package com.share.sns;

import com.share.Share4SNS;
import com.share.sns.bean.OAuth;

/**
 * 分享到各个微博中
 * 
 *
 */
public final class SNSFactory {

	private SNSFactory(){}
	
	private static Share4SNS	instance	= null;
	
	public static Share4SNS getShareSNS(OAuth oauth) {
		if(oauth != null){
			SNSType type = oauth.getType();
			switch (type) {
				case SINA:
					instance = new SinaShare(oauth);
					break;
				case TENCENT:
					instance = new TencentShare(oauth);
					break;
				case RENREN:
					instance = new RenrenShare(oauth);
					break;
				default:
					break;
			}
		}
		return instance;
	}
}
