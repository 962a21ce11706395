/*
 * Names the social networks that the factories, the login screen and user parsing branch on.
 */
package com.share.sns;

import java.io.Serializable;

/**
 * 新增SNS 可以添加SNSType元素
 * 
 * 
 */
public enum SNSType implements Serializable {

	SINA,
	TENCENT,
	RENREN;

}
