/*
 * Holds fixed settings read elsewhere. Api seeds its table digest with API_KEY and prefixes every
 * endpoint with API_URI; the rest are web and content URLs, the GCM sender id, an accent colour
 * and page links.
 */
package com.telbemex.mobil.divers;

import android.graphics.Color;

public class Config {
	
	
	/**
	 * some config constants
	 * 
	 * provides all the necessary api configuration
	 * 
	 * also provides an almost static but super easy to customize color 
	 * 
	 */
	
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String API_URI = "https://api.telecom.example/api";
	public static final String WEB_URL = "http://www.mobile-app.example";
	public static final String WEB_API = "http://www.mobile-app.example/api";
	public static final String WEB_CONTENT_URL = "http://www.mobile-app.example/app-content";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Packed opaque ARGB int from Color.rgb.
	 */
	public static final int OrangeColor = Color.rgb(248, 102, 21);
	
	public static final String FACEBOOK_APP_URL = "fb://page/YOUR_FACEBOOK_PAGE_ID"; 
	public static final String FACEBOOK_WWW_URL = "https://www.facebook.com/ExamplePhoneApp"; 

}
