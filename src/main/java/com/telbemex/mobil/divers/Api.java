/*
 * Builds and sends the signed JSON requests of the app's REST API. Each public call takes the
 * current Unix time in seconds as t and maps its phone or customer numbers through encodeString.
 * That first makes getDecodeTable derive an 11-character table from the SHA-1 of API_KEY plus t.
 * The call then signs the fields with sha1 over their concatenation plus that cached digest and
 * posts the result through request. Because the hash reuses _sha1, encodeString must run before
 * the hash is built for the same t. Every failure reaches callers as null, or as false for the GCM
 * calls.
 */
package com.telbemex.mobil.divers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telbemex.mobil.Splash;
import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api class contains all REST Api functions and helper functions
 * 
 *
 */
public class Api {
	
	/**
	 * Shared by every sha1 call; a new Formatter replaces it each time so hex from earlier digests
	 * is not carried over.
	 */
	private Formatter form;
	/**
	 * Derived state for the most recent timestamp, written only by getDecodeTable; _sha1 is also
	 * folded into every request hash.
	 */
	private String _decodeTable = "";
	private String _sha1 = "";
	private String _tableTime = "";
	private String _PRIVATE_KEY = Config.API_KEY;


	/**
	 * SHA1 helper function
	 * @param String text
	 * @return Converted String
	 */
	
	private String sha1(String text) {
		MessageDigest crypt;
		String sha1 = "";
		try {
			crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(text.getBytes("UTF-8"));

			form = new Formatter();

			// Each digest byte becomes two lower-case hex digits, so a successful result is 40
			// characters; if SHA-1 or UTF-8 is unavailable the method returns an empty string
			// instead.
			for (byte b : crypt.digest()) {
				form.format("%02x", b);
			}

			sha1 = form.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;

	}

	/**
	 * encodeString - encodes a numberString with a given prefix string
	 * 
	 * we need to generate a unique decoding table with our secret
	 * which the developer doesn't know and our timestamp prefix
	 * we use the getDecodingTable() function for this
	 * 
	 * @param numberString
	 * @param prefix
	 * @return string
	 */

	
	private String encodeString(String numberString, String prefix) {
		// Refreshes the cached table and _sha1 for this prefix before any character is mapped.
		String table = this.getDecodeTable(prefix);
		String encodedString = "";
		int pos = 0;
		// Digits 0 to 9 pick the table character at that index and '+' picks index 10, the last of
		// the 11; any other character makes parseInt throw. For example "+49" becomes table[10],
		// table[4], table[9].
		for (int i = 0; i < numberString.length(); i++) {
			String tmp = numberString.substring(i, i+1);
			if ("+".equals(tmp)) {
				pos = 10;
			} else {
				pos = Integer.parseInt(tmp);
			} 
			encodedString = encodedString + table.substring(pos, pos+1);
		}

		return encodedString;
	}


	/**
	 * getDecodeTable = generates new unique decoding table
	 * with the function sha1
	 * @param String c (time)
	 * @return String (decoding table)
	 */


	private String getDecodeTable(String c) {

		String tmp;

		String tmpTable = "";

		int a = 0;
		int b = 0;

		boolean result = false;

		// Recomputes only on a new timestamp; otherwise the cached table for the same second is
		// returned.
		if (!c.equals(this._tableTime)) {

			this._tableTime = c;
			// The digest of key plus timestamp is kept in _sha1, so the request hash depends on
			// both even though the key itself is not put in any request.
			this._sha1 = this.sha1(this._PRIVATE_KEY + c);

			// Dropping the first 10 of the 40 hex digits leaves 30; appending all 16 hex digits
			// guarantees at least 11 distinct characters, so the loop below always ends inside the
			// string.
			String s = this._sha1.substring(10) + "0123456789abcdef";


			// collect the first 11 distinct hex characters, the hex digits appended complete
			// a digest tail that holds fewer
			do {
				tmp = s.substring(b, b+1);

				if (tmpTable.indexOf(tmp) == -1) {
					tmpTable += tmp;
					a += 1;
				}
				// a counts distinct characters kept and b is the scan position; result flips once
				// the 11th is added, ending the loop.
				if (a == 11) {
					result = true;
				}
				b = b + 1;

			} while (!result);




			this._decodeTable = tmpTable;

		}

		return this._decodeTable;
	}



	/**
	 * returns the user-agent string for json post requests

	 * @return String
	 */

	private String getUserAgent(){
		String userAgent = "";
		try {
			String manufactorName = Build.MANUFACTURER;
			String deviceName = Build.MODEL;
			// The app version comes from Splash's static context; if building the string throws,
			// userAgent stays empty and the request still goes out.
			String versionName = Splash.getApplicationVersionName(Splash.context); 
			userAgent = "Example Telecom/Phone App " + versionName + " (Android | " + Build.VERSION.RELEASE + " |\t " + manufactorName + " " + deviceName + ")"; 

			Log.i("user-agent", userAgent);                                                         
		} catch (Exception e){
			Log.i("User Agent Exception", e.toString());
		}
		return userAgent;
	}



	/**
	 * universal http post request function
	 * 
	 * @param String requestURL
	 * @param JSONObject jsonParam
	 * @return JSONObject response
	 */

	private JSONObject request(String requestURL, JSONObject jsonParam) {
		JSONObject jsonResponse = null;
		try {
			Log.i("Request url: ", requestURL);	
			// Only the field names are logged, not their values.
			Log.i("JSON Request String: ", jsonParam.names().toString());	

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The whole JSON object travels as one URL-encoded form field named json, matching the
			// form Content-Type set below.
			params.add(new BasicNameValuePair("json", jsonParam.toString()));

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			entity.setContentEncoding("UTF-8");


			HttpPost request = new HttpPost(requestURL);
			request.setEntity(entity);

			String userAgent = getUserAgent();

			// Header

			request.setHeader("User-Agent", userAgent);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			request.setHeader("Pragma", "no-cache");

			// Echte anfrage

			HttpParams httpParameters = new BasicHttpParams();
			// Only the connect timeout, 5000 ms, is set here.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse responsePOST = httpClient.execute(request);
			HttpEntity resEntity = responsePOST.getEntity(); 

			// A missing entity leaves jsonResponse null and an unparseable body returns null, the
			// same result as a thrown network error.
			if (resEntity != null) {  
				String responseString = EntityUtils.toString(resEntity);

				Log.i("Response:", responseString.length() + " characters"); 

				try {
					jsonResponse = new JSONObject(responseString);
					return jsonResponse;	
				} catch (Exception e) {
					Log.i("Json Convert exception:", e.toString());
					return null;	
				}


			}

		} catch (Exception e) {
			Log.i("Request exception: ", e.toString());
			return null;
		}
		return jsonResponse;
	}


	/**
	 * checkAccount function checks if the user is already registered
	 * @param String bkto (customer number)
	 * @param String mobile (mobile number)
	 * @return JSONObject (request response)
	 */

	public JSONObject checkAccount(String bkto, String mobile) {
		// Seconds since the epoch; the same t string seeds the table, is sent as timestamp and is
		// part of the hash.
		long unixTime = System.currentTimeMillis() / 1000L;

		String t = String.valueOf(unixTime);

		String bktoEncoded = this.encodeString(bkto, t);
		String mobileEncoded = this.encodeString(mobile, t);

		JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("bkto", bktoEncoded);
			jsonData.put("mobile", mobileEncoded);
			jsonData.put("timestamp", t);
			// Signature over the encoded fields, then t, then the table digest; changing the
			// fields or their order changes the hash.
			jsonData.put("hash", this.sha1(bktoEncoded+mobileEncoded+t+this._sha1));

		} catch (JSONException e) {
			return null;
		}

		JSONObject jsonResponse = this.request(Config.API_URI + "/check", jsonData);

		return jsonResponse;
	}

	/**
	 * Register function registers a new user
	 * @param String bkto (customer number)
	 * @param String mobile (mobile number)
	 * @param String email ( mail)
	 * @param String newsletter (true = newsletter anmelden)
	 * @return JSONObject (request response)
	 */

	public JSONObject registerAccount(String bkto, String mobile, String email, String newsletter) {
		long unixTime = System.currentTimeMillis() / 1000L;

		String t = String.valueOf(unixTime);

		String bktoEncoded = this.encodeString(bkto, t);
		String mobileEncoded = this.encodeString(mobile, t);

		JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("bkto", bktoEncoded);
			jsonData.put("mobile", mobileEncoded);
			jsonData.put("timestamp", t);
			jsonData.put("email", email);
			// Only the exact string "false" is sent as false; any other value, null included,
			// becomes "true", and the hash uses the same normalised value.
			jsonData.put("newsletter", "false".equals(newsletter) ? "false" : "true");

			jsonData.put("hash", this.sha1(bktoEncoded+mobileEncoded+email+("false".equals(newsletter) ? "false" : "true")+t+this._sha1));

		} catch (JSONException e) {
			return null;
		}
		Log.i("register", jsonData.names().toString());
		JSONObject jsonResponse = this.request(Config.API_URI + "/register", jsonData);

		return jsonResponse;
	}



	/**
	 * verifyAccount function verifies an existing account/number with a given PinCode
	 * @param String bkto (customer number)
	 * @param String mobile (mobile number)
	 * @param String pinCode (registered pincode)
	 * @return JSONObject (request response)
	 */
	
	public JSONObject verifyAccount(String bkto, String mobile, String pinCode) {
		long unixTime = System.currentTimeMillis() / 1000L;

		String t = String.valueOf(unixTime);

		String bktoEncoded = this.encodeString(bkto, t);
		String mobileEncoded = this.encodeString(mobile, t);

		JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("bkto", bktoEncoded);
			jsonData.put("mobile", mobileEncoded);
			// The PIN is sent as given, not table-encoded, but it is covered by the hash between
			// mobile and t.
			jsonData.put("pinCode", pinCode);
			jsonData.put("timestamp", t);

			jsonData.put("hash", this.sha1(bktoEncoded+mobileEncoded+pinCode+t+this._sha1));

		} catch (JSONException e) {
			return null;
		}
		Log.i("register", jsonData.names().toString());
		JSONObject jsonResponse = this.request(Config.API_URI + "/verify", jsonData);

		return jsonResponse;
	}


	/**
	 * Calling function initializes a call with given "a" and "b" Number
	 * @param String aNum ("from" number)
	 * @param String bNum ("to" number)
	 * @return JSONObject (request response)
	 */

	public JSONObject prepareCall(String aNum, String bNum) {
		long unixTime = System.currentTimeMillis() / 1000L;

		String t = String.valueOf(unixTime);

		// Both numbers may contain only digits and '+', or encodeString throws
		// NumberFormatException out of this method.
		String aNumEncoded = this.encodeString(aNum, t);
		String bNumEncoded = this.encodeString(bNum, t);

		JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("aNum", aNumEncoded);
			jsonData.put("bNum", bNumEncoded);
			jsonData.put("timestamp", t);

			jsonData.put("hash", this.sha1(aNumEncoded+bNumEncoded+t+this._sha1));
		} catch (JSONException e) {
			return null;
		}


		JSONObject jsonResponse = this.request(Config.API_URI + "/call", jsonData);

		return jsonResponse;
	}
	
	/** 
	 * registerGCM
	 * @param Context
	 * @param String regId (GCM ID)
	 * @param String mobile
	 * @return boolean (registered or not)
	 */
	public boolean registerGCM(Context ctx, String regId, String mobile) {
		Log.i("Api", "registerGCM");

		try {
			long unixTime = System.currentTimeMillis() / 1000L;

			String t = String.valueOf(unixTime);

			// Encoding here also refreshes _sha1 for t, which the hash below relies on.
			String mobileEncoded = this.encodeString(mobile, t);

			JSONObject jsonData = new JSONObject();

			try {
				jsonData.put("token", regId);    
				jsonData.put("device", "google");
				jsonData.put("mobile", mobileEncoded);
				jsonData.put("timestamp", t);

				jsonData.put("hash", this.sha1(regId+"google"+mobileEncoded+t+this._sha1));
			} catch (JSONException e) {
				return false;
			}


			JSONObject jsonResponse = this.request(Config.API_URI + "/tokenregister", jsonData);

			// When request returns null, getInt throws and the outer catch turns it into false;
			// the same happens if result is missing.
			if (jsonResponse.getInt("result") == 1) {
				// Only result == 1 records server registration with GCMRegistrar; any other value
				// returns false without changing that flag.
				GCMRegistrar.setRegisteredOnServer(ctx, true);

				return true;
			}
		} catch (Exception e) {
			Log.e("API", "Failed to register on attempt ");

		}

		return false;

	}
	
	/** 
	 * unregisterGCM
	 * @param Context
	 * @param String regId (GCM ID)
	 * @param String mobile
	 * @return boolean (deregistered or not)
	 */
	
	public boolean unregisterGCM(Context ctx, String regId, String mobile) {
		Log.i("Api", "unregisterGCM");

		try {
			long unixTime = System.currentTimeMillis() / 1000L;

			String t = String.valueOf(unixTime);

			String mobileEncoded = this.encodeString(mobile, t);

			JSONObject jsonData = new JSONObject();

			try {
				jsonData.put("token", regId);    
				jsonData.put("device", "google");
				jsonData.put("mobile", mobileEncoded);
				jsonData.put("timestamp", t);

				jsonData.put("hash", this.sha1(regId+"google"+mobileEncoded+t+this._sha1));
			} catch (JSONException e) {
				return false;
			}


			JSONObject jsonResponse = this.request(Config.API_URI + "/tokenunregister", jsonData);

			// Same handling as registerGCM, but a result of 1 clears the server-registered flag.
			if (jsonResponse.getInt("result") == 1) {
				GCMRegistrar.setRegisteredOnServer(ctx, false);

				return true;
			}
		} catch (Exception e) {
			Log.e("API", "Failed to register on attempt ");

		}

		return false;

	}

}
