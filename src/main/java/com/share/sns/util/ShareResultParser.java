/*
 * Maps the JSON body returned by a share call to a ShareCode for each of three networks. parse
 * picks the per-network method by SNSType, and each method parses the body with
 * JsonParser.parseMap and reads that network's own fields. An empty or unparseable body, and any
 * type outside the three, give FAIL.
 */
package com.share.sns.util;

import android.util.Log;

import com.share.sns.SNSType;
import com.share.sns.ShareCode;

import java.util.Map;

/**
 * 分享结果返回码解析器
 */
public final class ShareResultParser {
	static final String	TAG	= "ShareResultParser";

	private ShareResultParser() {

	}

	public static ShareCode parse(SNSType type, String result) {
		Log.d(TAG, "" + result);
		ShareCode code = ShareCode.FAIL;

		switch (type) {
			case SINA:
				code = getSinaCode(result);
				break;

			case TENCENT:
				code = getTencentCode(result);
				break;

			case RENREN:
				code = getRenrenCode(result);
				break;
		}

		return code;
	}

	private static ShareCode getSinaCode(String result) {
		ShareCode code = ShareCode.FAIL;
		Map<String, Object> resultMap = JsonParser.parseMap(result);

		if (resultMap != null && resultMap.size() != 0) {

			code = ShareCode.FAIL;
			// A body with no error_code counts as OK only if it has a user field; e.g.
			// {"error_code":20019} gives REPEAT and {"user":{...}} gives OK.
			Object resultObj = resultMap.get("error_code");
			if (resultObj == null) {
				resultObj = resultMap.get("user");
				if (resultObj != null) {
					code = ShareCode.OK;
				}

			} else {
				int error_code = Integer.parseInt(resultObj.toString());
				switch (error_code) {
					case 20006:
						code = ShareCode.IMAGE_TOO_LARGE;
						break;

					case 20017:
						code = ShareCode.REPEAT;
						break;

					case 20019:
						code = ShareCode.REPEAT;
						break;

					case 21302:
						code = ShareCode.PASSWORD_ERROR;
						break;

					case 21303:
						code = ShareCode.PASSWORD_ERROR;
						break;

					case 21602:
						code = ShareCode.FORBIDEN_WORD;
						break;

					default:

						// Codes 21314 to 21319, 21327 and 21332 count as an invalid token; every
						// other unlisted code is FAIL.
						if ((error_code >= 21314 && error_code <= 21319) || error_code == 21327 || error_code == 21332) {
							code = ShareCode.INVALID_TOKEN;
						} else {
							code = ShareCode.FAIL;
						}

						break;
				}
			}

		}

		return code;
	}

	private static ShareCode getTencentCode(String result) {
		ShareCode code = ShareCode.FAIL;
		Map<String, Object> resultMap = JsonParser.parseMap(result);

		if (resultMap != null && resultMap.size() != 0) {

			code = ShareCode.FAIL;
			// Both ret and errcode must be present, otherwise FAIL. ret decides first: 0 is OK
			// regardless of errcode, 3 or 4 are refined by errcode, and any other ret stays FAIL;
			// e.g. ret 4 with errcode 13 gives REPEAT, ret 3 with errcode 5 gives FAIL.
			Object retObj = resultMap.get("ret");
			if (retObj == null) {
				return code;
			}
			Object errorObj = resultMap.get("errcode");
			if (errorObj == null) {
				return code;
			}
			int ret = Integer.parseInt(retObj.toString());
			int error_code = Integer.parseInt(errorObj.toString());
			switch (ret) {
				case 0:
					code = ShareCode.OK;
					break;

				case 3:
					if (error_code >= 0 && error_code <= 4) {
						code = ShareCode.INVALID_TOKEN;
					} else {
						code = ShareCode.FAIL;
					}
					break;

				case 4:

					if (error_code == 0) {
						code = ShareCode.OK;
					} else if (error_code == 4 || error_code == 9) {
						code = ShareCode.FORBIDEN_WORD;
					} else if (error_code == 13) {
						code = ShareCode.REPEAT;
					} else {
						code = ShareCode.FAIL;
					}

					break;
			}

		}

		return code;
	}

	private static ShareCode getRenrenCode(String result) {
		ShareCode code = ShareCode.FAIL;
		Map<String, Object> resultMap = JsonParser.parseMap(result);

		if (resultMap != null && resultMap.size() != 0) {

			code = ShareCode.FAIL;
			// Success is tried in order: both uid and pid, then both user_id and id, then result
			// equal to 1; only after that is error_code looked at.
			Object uidObj = resultMap.get("uid");
			Object pidObj = resultMap.get("pid");
			if (uidObj != null && pidObj != null) {
				code = ShareCode.OK;
				return code;
			}

			Object userIdObj = resultMap.get("user_id");
			Object idObj = resultMap.get("id");
			if (userIdObj != null && idObj != null) {
				code = ShareCode.OK;
				return code;
			}

			// Without a result field error_code is never read, so a body carrying only error_code
			// stays FAIL.
			Object retObj = resultMap.get("result");
			if (retObj != null) {

				if (Integer.parseInt(retObj.toString()) == 1) {
					code = ShareCode.OK;
					return code;
				} else {

					Object errorObj = resultMap.get("error_code");
					if (errorObj == null) {

						return code;
					}

					int error_code = Integer.parseInt(errorObj.toString());
					switch (error_code) {
						case 10510:
							code = ShareCode.FORBIDEN_WORD;
							break;

						case 10516:
							code = ShareCode.PASSWORD_ERROR;
							break;

						case 10312:
							code = ShareCode.PASSWORD_ERROR;
							break;

						case 20000:
							code = ShareCode.FORBIDEN_WORD;
							break;

						case 1001:
							code = ShareCode.PASSWORD_ERROR;
							break;

						case 113:
							code = ShareCode.ILLEGAL_TESTER;
							break;

						case 10621:

							code = ShareCode.INVALID_TOKEN;
							break;

						default:
							// Codes 2000 to 2002 count as an invalid token; any other unlisted
							// code is FAIL.
							if ((error_code >= 2000 && error_code <= 2002)) {
								code = ShareCode.INVALID_TOKEN;
							} else {
								code = ShareCode.FAIL;
							}

							break;
					}

				}

			}

		}

		return code;
	}
}
