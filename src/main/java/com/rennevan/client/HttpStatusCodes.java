/*
 * Holds the codes HttpClient.executePostRequest returns: 200 for success, ERROR_RESPONSE for any
 * other HTTP status, or an X-Status-Code header value such as the 600-range constants.
 */
package com.rennevan.client;

class HttpStatusCodes {
	static final int OK = 200; 
	static final int ERROR_CONNECTION_NOT_ALLOWED = 1;
	static final int ERROR_NETWORK_UNAVAILABLE = 2;
	static final int ERROR_URL_INIT = 3;
	static final int ERROR_REQUEST = 5;
	static final int ERROR_RESPONSE = 6;
	static final int ERROR_UNKNOWN = 10; 
	
	
	static final int XSTATUSCODE_RESET = 600;
	static final int XSTATUSCODE_SIGNOUT = 601;
	static final int XSTATUSCODE_LOGONFAILED = 602;
	static final int XSTATUSCODE_SIGNUP_EMAIL_ALREADY_EXISTS = 603;
	static final int XSTATUSCODE_LICENSEEXPIRED = 604;
}
