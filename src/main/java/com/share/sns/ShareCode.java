package com.share.sns;

/*
 * 分享的结果码
 */
public enum ShareCode {

	/**
	 * This is the value ShareResultParser.parse returns for every SNS share call.
	 */
	OK,            //等于该值时，表示分享成功 
	FAIL,		   //操作失败 
	REPEAT,		   //重复操作(比如短时间内,连续发送相同的内容)
	IMAGE_TOO_LARGE,//上传的图片太大
	INVALID_TOKEN, //授权过期
	FORBIDEN_WORD, //检查到敏感词
	PASSWORD_ERROR,//密码错误，该错误码出现在登录的时候
	ILLEGAL_TESTER,//非法测试用户
	
}
