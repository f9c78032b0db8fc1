package com.telbemex.mobil;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telbemex.mobil.divers.Api;
import com.telbemex.mobil.elements.CbCActivity;

import org.json.JSONObject;

/**
 * Shows the pincode received from the previous screen and, on request, sends it with the stored
 * account data for verification.
 */
public class VerifyPincode extends CbCActivity {

    // the pincode to verify
    protected String pincode = "";
    
    // result of the last verify call, read by responseVerifyPincode()
    static JSONObject _jsonPincode;

    /**
     * AsyncTask, loading the json data to check wether the pincode is 
     * right or not
     */
    public class asyncProcessVerifyPincode extends AsyncTask<String, JSONObject, JSONObject> {

        /**
         * Stays null if ProgressDialog.show throws in the constructor.
         */
        private ProgressDialog dialog;

        
        public asyncProcessVerifyPincode( Context context ) {

            try {
                // Shown before execute starts, so it covers the whole network call. A failure to
                // show it is ignored.
                dialog = ProgressDialog.show(context, null, getString( R.string.pleaseWaitWhileVerify ));
            }	catch (Exception e) { }
        }
    	
        /**
         * The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute()
         */
        protected JSONObject doInBackground(String... params) {
        	
    		// send the pincode to the api
            Api api = new Api();
            // The parameter order is fixed by verifyPinCode: bkto, mobile, pincode.
            final JSONObject jsonResponse = api.verifyAccount(params[0], params[1], params[2]);
            
            return jsonResponse;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        protected void onPostExecute(JSONObject result) {
            
        	try {
        		
            // Stored first because responseVerifyPincode reads the result from this static field,
            // not from a parameter. A dialog that was not shown or whose window is gone is passed
            // over, so the response is handled either way.
            VerifyPincode._jsonPincode = result;
            
            // dismiss the progressdialog
            try { dialog.dismiss(); } catch (Exception e) { }
            
            // responding with the state of the API call
            responseVerifyPincode();
        	}	catch (Exception e) { }
        }
        
    }
    
    /**
     * on create
     */
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate( savedInstanceState );
        
        // set the view
        setContentView( R.layout.default_layout );
        createTheViewContent("pincode");
        
        // get the intent
        final Intent intent = getIntent();
        
        // and get the submitted pincode
        pincode = intent.getStringExtra( "com.zerotenzerotwelve.togo.VERIFY_PINCODE" );
        
        // display the pincode for the user
        TextView phoneNumber = (TextView) findViewById(R.id.pincode);
        phoneNumber.setText( pincode );
        
    }
    
    /**
     * on resume
     */
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * on stop
     */
    public void onStop() {
    	super.onStop();
    }
    
    
    /**
     * response for the verify pincode
     */
    @SuppressLint("DefaultLocale")
	public void responseVerifyPincode() {
    	
    	// get the global json result
    	JSONObject json_data = _jsonPincode;
    	
        // A null result or a missing "result" key throws here and lands in the outer catch, which
        // opens the failure screen with the connection error.
        try {
            
        	// log for the json so we can read it from logcat
            Log.i("json result - verify pincode", json_data.getString("result"));
            
            try{
            	
                // 1 opens the dial pad and negative values open the failure screen. 0 or any other
                // positive value opens nothing.
                if ( json_data.getInt("result") == 1 ) {
                	//verified .. show dialpad
                	
                    Intent intent = new Intent(this, Dialpad.class);
                    
                    if ( Splash.PHONE_NUMBER != "" ) {
                        intent.putExtra(Dialpad.DIREKT_CALL, Splash.PHONE_NUMBER);
                    }
                    
                    // This is the same marker that VerifyFailed sends when its polling finds the
                    // account verified.
                    intent.putExtra( "com.zerotenzerotwelve.togo.IS_CHECKED", "YES");
                    startActivity(intent);
                    
                } else if ( json_data.getInt("result") < 0 ) {
                	// verification failed
                	
                	// show the failure screen
                    Intent intent = new Intent(this, VerifyFailed.class);

                    // add the resultstring to the intent
                    intent.putExtra( "com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", json_data.getString("errormessage"));
                    
                    // if there is a title show the title
                    if ( !"".equals(json_data.optString("title")) ) {
                    	// errormessage must be present. A missing key throws, and the inner catch
                    	// replaces the server text with the connection error.
                    	intent.putExtra( "com.zerotenzerotwelve.togo.VERIFY_FAILED_TITLE", json_data.optString("title"));
                    }

                    // and start the intent
                    startActivity(intent);
                    
                }
                
            } catch (Exception e) {
            	
                // Opening the failure screen can fail as well. That failure is only logged.
                try {
                    
                	// show error screen
                	Intent intent = new Intent(this, VerifyFailed.class);
                    
                	// output a error message for the user
                	intent.putExtra( "com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", getString( R.string.errorConnectionError ) );
                	
                	// start the intent
                    startActivity(intent);
                	
                } catch (Exception a) {
                	// output the exception
                	a.printStackTrace();
                	Log.i("global activity", "exception 1");
                }
            	
            }
            
        } catch (Exception e) {
        	
            try {
                
            	// show error screen
            	Intent intent = new Intent(this, VerifyFailed.class);
                
            	// output a error message for the user
            	intent.putExtra( "com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", getString( R.string.errorConnectionError ) );
            	
            	// start the intent
                startActivity(intent);
            	
            } catch (Exception e2) {
            	Log.i("global activity", "exception 2");
            }
                
        }
        
    }
    
    /**
     * verify the pincode
     */
    public void verifyPinCode() {
    	
        Log.i( "verify the pincode", "check state" );
        
		// read the account data
        SharedPreferences settings = getSharedPreferences(Register.PREFS_NAME, 0);

        // Empty strings are used when nothing is stored, and they are sent as they are.
        String bkto = settings.getString("bkto", "");
        String mobile = settings.getString("mobile", "");
        
        // run the api call in the background
        new asyncProcessVerifyPincode( this ).execute(bkto, mobile, pincode);
        
    }
    
    
    /**
     * Click-handler form of verifyPinCode. The View is ignored.
     */
    public void verifyPinCode( View v ) {
    	verifyPinCode();
    }
    
    /**
     * func for activity, handling the onBackPressed
     */
    public void onBackPressed() {
    	// super.onBackPressed is never called, so back never closes this screen.
    	boolean result = onBackPressedCheckForMenu();
    	if(result) {
    		moveTaskToBack(true);
    	}
    }

}
