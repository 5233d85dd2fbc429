package com.iflytek.mcv.data;

/**
 * 接口返回的状态码（JSON的status字段）
 */
public interface ResultCode {
	/** 成功 */
	int SUCCESS = 1;
	/** 网络连接超时、协议、IO、解析等错误（见 BaseApi） */
	int NETWORK_ERROR_MIN = 1001;
	/**
	 * Inclusive upper bound of the range isNetworkError checks.
	 */
	int NETWORK_ERROR_MAX = 1005;
	/** HTTP错误码加上此值作为状态码 */
	int HTTP_ERROR_BASE = 10000;
}
