package com.telbemex.mobil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telbemex.mobil.divers.Api;
import com.telbemex.mobil.elements.CbCActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown after a failed verification. While it is visible it polls the account state every
 * three minutes and moves on once the API reports a known state.
 */
public class VerifyFailed extends CbCActivity {

	private Timer timer;
	/**
	 * Holds the most recently created instance, used by the static refresh methods. It is set in
	 * onCreate before the title and message are filled.
	 */
	public static VerifyFailed SELF;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate( savedInstanceState );
        
        // set the view
        setContentView( R.layout.default_layout );
        createTheViewContent("verify_failed");

    	// get the intent
        final Intent intent = getIntent();
        
        // need a reference to this for the static refresh methods
        SELF = this;
        SELF.setMessage(intent.getStringExtra( "com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG" ));
        SELF.setTitle(intent.getStringExtra( "com.zerotenzerotwelve.togo.VERIFY_FAILED_TITLE" ));
    }
        
    /**
     * Each resume starts a new Timer and onStop cancels it, so polling only runs between these two
     * calls.
     */
    public void onResume() {
        super.onResume();
        
        // The Handler is created here on the UI thread, so runnables posted from the timer thread
        // update the views on the UI thread.
        Handler mHandler = new Handler();
        
        TimerTask task = new TimerTask() {
            public void run() {
	            // call api to check if account is enabled
	
	        	Log.i( "VerifyFailed", "check state AUTO" );

				SharedPreferences settings = getSharedPreferences(Register.PREFS_NAME, 0);

				String bkto = settings.getString("bkto", "");
	            String mobile = settings.getString("mobile", "");
	
	        	// api call to get the state of the account
	        	try {
	        		final Api api = new Api();
		            final JSONObject jsonResponse = api.checkAccount(bkto, mobile);
		            try {
			            // Results 1, 2 and 0 each open the matching screen and end this run. The
			            // timer keeps running until onStop.
			            if ( jsonResponse.getInt("result") == 1 ) {
			            	//verified .. show dialpad
			                Intent intent = new Intent(VerifyFailed.this, Dialpad.class);
			                intent.putExtra( "com.zerotenzerotwelve.togo.IS_CHECKED", "YES");
			                VerifyFailed.this.startActivity( intent );
			                return;
			            } else if ( jsonResponse.getInt("result") == 2 ) {
			            	// pincode still has to be verified
			            	
			            	//get the pincode and go to the verifypincode class now
			                Intent intent = new Intent(VerifyFailed.this, VerifyPincode.class);
			                // getString throws if the key is missing, which falls into the catch
			                // below and ends with the connection error message.
			                intent.putExtra( "com.zerotenzerotwelve.togo.VERIFY_PINCODE", jsonResponse.getString("pinCode") );
			                VerifyFailed.this.startActivity( intent );
			                return;
			            } else if (jsonResponse.getInt("result") == 0) {
			            	// not verified
			            	
			            	//go to the verify class now
			                Intent intent = new Intent(VerifyFailed.this, Verify.class);
			                intent.putExtra( "com.zerotenzerotwelve.togo.VERIFY_NUMBER", jsonResponse.getString("phonenumber") );
			                VerifyFailed.this.startActivity( intent );
			                return;
			            }
		            } catch ( JSONException e ) {
		            	// json exception
		            	e.printStackTrace();
		            }
	        	}
	        	catch (Exception e) {
	        		// error connection error
	        		e.printStackTrace();
	        	}
	        	
                // mark to the user that there are connectionerrors
                mHandler.post(new Runnable() {
                    public void run() {
                    	// Reached on any failure, and also when the result is anything other than
                    	// 0, 1 or 2.
                    	refreshMessage( getString( R.string.errorConnectionError ) );
                    }
                });
            }
        };
        
    	timer = new Timer();
    	
    	// 1000 * 60 * 3 = 180000 ms, so the first check runs three minutes after resume and then
    	// every three minutes.
    	long delay = 1000 * 60 * 3;
    	long period = 1000 * 60 * 3;
    	timer.scheduleAtFixedRate( task, delay, period );
    }

    /**
     * sets the message text to the messageline of the activity
     * @param message
     */
    public void setMessage( String message ) {
    	
    	// get the messageline and set the text
    	TextView textfield = (TextView) findViewById(R.id.infoText);
    	textfield.setText( message );
    	
    }
    
    /**
     * sets the title text of the activity
     * @param title
     */
    public void setTitle( String title ) {
    	
    	// get the title and set the text
    	TextView textfield = (TextView) findViewById(R.id.title);
    	textfield.setText( title );
    	
    }
    
    /**
     * sets the message text to the messageline of the activity
     * @param message
     */
    public static void refreshMessage( String message ) {
    	// Throws while no instance has been created yet, because SELF is still null.
    	SELF.setMessage( message );
    }
    
    /**
     * sets the title text of the activity
     * @param title
     */
    public static void refreshTitle( String title ) {
    	SELF.setTitle( title );
    }
    
	/**
	 * on stop timer cancled
	 */
    public void onStop() {
    	// A cancelled Timer cannot be scheduled again, so onResume always creates a new one.
    	timer.cancel();
    	timer = null;
        super.onStop();
    }
	
	/**
	 * checks the account - wether it is verified, need verification from the
	 * user or not registerd
	 */
    public void checkState() {
    	
        Log.i( "Verify", "check state" );
        
        Handler mHandler = new Handler();
        // Posted with a 1 ms delay, so the check runs later on the UI thread instead of inside the
        // current call.
        mHandler.postDelayed(new Runnable() {
            public void run() {
            	
                // if the telephone number is not registered
                // go back to the register view
                if ( ! isRegistered() ) {
                	
                	// go back to the register activity
                    Intent intent = new Intent(VerifyFailed.this, Register.class);
                    VerifyFailed.this.startActivity( intent );
                    
                } else {
                	// all other states will go throug this
                	isVerified();
                }
                
            }
        }, 1L);
    	
    } 
    
    /**
     * The View parameter gives this the form of a click handler. It is ignored.
     */
    public void forceCheckState( View v ) {
    	checkState();
    }
    
    /**
     * func for activity, handling the onBackPressed
     */
    public void onBackPressed() {
    	// super.onBackPressed is never called, so back never closes this screen. The task is only
    	// moved to the background when the check returns true.
    	boolean result = onBackPressedCheckForMenu();
    	if(result) {
    		moveTaskToBack(true);
    	}
    }
}
