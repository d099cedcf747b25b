/*
 * Defines backend result codes and turns an ImApiResponse into user-facing tip text. getErrTips
 * prefers the server's own message, falls back to a fixed text for known codes, and otherwise
 * returns the caller's default.
 */
package com.teldefen.entity;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

/**
 * 后台接口错误码.
 * 
 */
public final class ResponseErrorCode {
	
	public static final int ERR_400 = 400;

	public static final int ERR_200001 = 200001;

	/**
	 * 请先发送验证码.
	 */
	public static final int ERR_100001 = 100001;

	/**
	 * 验证码不正确.
	 */
	public static final int ERR_100002 = 100002;

	/**
	 * 验证码入错误次数已经超过3次.
	 */
	public static final int ERR_100003 = 100003;

	/**
	 * 无法绑定.
	 */
	public static final int ERR_100004 = 100004;

	/**
	 * 用户不存在.
	 */
	public static final int ERR_100005 = 100005;

	/**
	 * 交易密码不匹配.
	 */
	public static final int ERR_100007 = 100007;

	/**
	 * 交易密码连续错误3次.
	 */
	public static final int ERR_100008 = 100008;

	/**
	 * 子账号无法提现.
	 */
	public static final int ERR_100009 = 100009;

	/**
	 * 提现金额大于账户余额.
	 */
	public static final int ERR_100010 = 100010;
	
	/**
	 * 该用户已封禁
	 */
	public static final int ERR_200002 = 100020;

	public static final String getErrTips(ImApiResponse resp, String defaultMessage) {
		String errTips = null;
		// A null resp skips every lookup and yields defaultMessage.
		if(resp != null) {
			if(!StringUtils.isEmpty(resp.message)) {
				errTips = resp.message;
			}
			// Only reached when message is null or empty. Codes without a case, such as ERR_400 or
			// ERR_200001, leave errTips null.
			if(StringUtils.isEmpty(errTips)) {
				switch (resp.resultCode) {
                case ERR_100001:
                	errTips = "请先发送验证码";
                    break;
                case ERR_100002:
                	errTips = "验证码不正确";
                    break;
                case ERR_100003:
                	errTips = "验证码入错误次数已经超过3次";
                    break;
                case ERR_100004:
                	errTips = "无法绑定";
                    break;
                case ERR_100005:
                	errTips = "用户不存在";
                    break;
                case ERR_100007:
                	errTips = "交易密码不匹配";
                    break;
                case ERR_100008:
                	errTips = "交易密码连续错误3次";
                    break;
                case ERR_100009:
                	errTips = "子账号无法提现";
                    break;
                case ERR_100010:
                	errTips = "提现金额大于账户余额";
                    break;
                case ERR_200002:
                	errTips = "该用户已封禁";
                	break;
                default:
                    break;
				}
			}
		}
		
		// With an empty message and resultCode 100002, the wrong-verification-code text is
		// returned. With resultCode 400, defaultMessage is returned, and that may itself be null.
		return !StringUtils.isEmpty(errTips) ? errTips : defaultMessage;
	}
}
