/*
 * Shows a splash screen for about two seconds on each resume, then routes to registration or hands
 * off to the inherited verification check. Before that, onCreate stores the number this activity
 * was launched with in the static PHONE_NUMBER and keeps a static reference to itself in context.
 * onActivityResult copies the phone number of a picked contact into the bnumber text view.
 */
package com.telbemex.mobil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.telbemex.mobil.elements.CbCActivity;


import org.json.JSONObject;

public class Splash extends CbCActivity {
	static JSONObject _json;
	public static String PHONE_NUMBER;
    public static Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Splash", "onCreate");
		// read out from which number we were called
		PHONE_NUMBER = "";
		
		// The launching intent's data is expected to be a tel: URI. The scheme prefix is stripped
		// and percent-escapes are decoded, so tel:%2B4930123 becomes +4930123. If the intent has
		// no data, toString() throws, the empty catch swallows it, and PHONE_NUMBER stays empty.
		try {
			Intent i = getIntent();
			Uri data = i.getData();
			String dataString = data.toString();
			if (dataString != "") {
				PHONE_NUMBER = Uri.decode(dataString.replace("tel:", ""));
			}
			Log.i("Splash", "called with number: " + PHONE_NUMBER);
		} catch (Exception e) {
		}
		
	    // Window features must be requested before any content is set, so this has to come before
	    // setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
        context = this;
	}
	
	// on resume set content and start timeout
	// we start a timeout just to show the splashscreen image 
	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.splashscreen);
		Log.i("Splash", "onResume");
		// This runs on every resume, so coming back to this screen repeats the delayed routing.
		startBackendChecks ();
	}
	
	/**
	 * checks regarding registration, verification stuff
	 * open dialog for calling or forms
	 */
	protected void startBackendChecks () {
		final Handler handler = new Handler();
		// The Handler is created on the main thread, so after the 2000 ms delay the routing also
		// runs there and can start activities directly.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean registered = isRegistered();
				
				if (registered != true) {
					Intent newActivity = new Intent(Splash.this, Register.class); 
					startActivity(newActivity);				
				} else {
					// Registered users go through isVerified, which comes from CbCActivity; users
					// who are not registered are sent to Register.
					isVerified();
				}
			}
		}, 2000);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		Log.i ("CallPrepare", "hallooo");
		 // Only a successful pick is handled. The first row of the returned URI supplies
		 // Phone.NUMBER, and any exception is logged and otherwise ignored.
		 if (resultCode == RESULT_OK) {
			 try {
			 Uri contactData = data.getData();
	         Cursor c =  managedQuery(contactData, null, null, null, null);
	         
	         if (c.moveToFirst()) {
	                    String number = c.getString(c.getColumnIndex(Phone.NUMBER));
	                    Log.i ("phone number selected", number);
	                    // set the number in the input box
	                    TextView bnumberView = (TextView) findViewById(R.id.bnumber);
	        			bnumberView.setText(number);
	           }													
			 } catch (IllegalArgumentException e) {
				 e.printStackTrace();
				 Log.i ("IllegalArgumentException :: ", e.toString());
			 } catch (Exception e) {
				 e.printStackTrace();
				 Log.i ("Error :: ", e.toString());
			 }
		 }
	}
}
