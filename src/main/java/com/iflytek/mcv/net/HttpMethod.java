/*
 * Lists the two HTTP request methods, POST and GET.
 */
package com.iflytek.mcv.net;

public enum HttpMethod {

	HTTP_POST,
	HTTP_GET,
}
