package com.telbemex.mobil.Db.Tables;

import android.net.Uri;

/**
 * Names the tables of the app's own database and the content URIs that TelbeMexProvider serves
 * them under.
 */
public class ContentDescriptor {

	public static final String AUTHORITY = "com.telbemex.mobil.provider";
	private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	// columns: _id, callhistory_number, callhistory_date ("yyyy-MM-dd HH:mm:ss")
	public static class CallHistory {
		public static final String NAME = "callhistory";
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(NAME).build();
	}

	// columns: _id, favorite_number, favorite_position
	public static class Favorites {
		public static final String NAME = "favorites";
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath(NAME).build();
	}
}
