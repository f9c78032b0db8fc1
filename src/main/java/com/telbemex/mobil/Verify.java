package com.telbemex.mobil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

public class Verify extends CbCActivity {
    private Timer timer;

	@Override
	     public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.default_layout);
	        createTheViewContent("verify");
	     
	         Typeface face=Typeface.createFromAsset(getAssets(), "ITCAvantGardePro-Demi.otf"); 

	        Intent intent = getIntent();
	        String verifyNumber = intent.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_NUMBER");	   
	        TextView view = (TextView) findViewById(R.id.phoneNumber);	        
	        view.setText(verifyNumber);		
	        view.setTypeface(face);
     }
	// here we start our timer
	// to do that every minute and execute again a backend registration check
	// if everything is fine we should actually jump into the dialpad
	@Override
	public void onResume() {
		super.onResume();
		
	    // Runs on the Timer's background thread, so the blocking network call does not hold up the
	    // UI.
	    TimerTask checkTimer=new TimerTask(){	
	    	
	        @Override
	        public void run(){	        	
	    		Log.i("Verify", "check state AUTO");
	    		SharedPreferences settings = getSharedPreferences(Register.PREFS_NAME, 0);
	    		String bkto = settings.getString("bkto", "");
	    		String mobile = settings.getString("mobile", "");
	    		try {
		    		Api req = new Api();	
		    		// Result 1 opens the Dialpad, 2 opens pin entry with the server's pinCode, -1
		    		// opens the failure screen; any other value does nothing until the next run.
		    		JSONObject _json = req.checkAccount(bkto, mobile);
		    		// request was successfull
		    		try {
				    	// if the result was good, jump to the dialpad
		    			if (_json.getInt("result") == 1) {
							Intent newActivity = new Intent(Verify.this, Dialpad.class); 
							newActivity.putExtra("com.zerotenzerotwelve.togo.IS_CHECKED", "YES");
							startActivity(newActivity);
							// This leaves only the current run; the timer keeps firing until
							// onStop cancels it.
							return;
						// the result might be good that we got the pinCode again..
						// to verify again that will prolong the verify status..
						} else if (_json.getInt("result") == 2) {
							Intent newActivity = new Intent(Verify.this, VerifyPincode.class); 
							newActivity.putExtra("com.zerotenzerotwelve.togo.VERIFY_PINCODE", _json.getString("pinCode"));
							startActivity(newActivity);
						// we failed to call still and something is wrong here
						// show error and a button to request a new pin 
						//which should be the highlighted button of course
						} else if (_json.getInt("result") == -1) {
			        		// catch the errorMSG
			        		Intent newActivity = new Intent(Verify.this, VerifyFailed.class); 
			        		newActivity.putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", _json.getString("errormessage"));						
			        		if (!"".equals(_json.optString("title"))) {
								newActivity.putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_TITLE", _json.optString("title"));
			        		}
			        		startActivity(newActivity);
						}
					// catch if something is wrong with the result
					// display an error message too
				    } catch (JSONException e) {
		        		// catch the errorMSG
		        		Intent newActivity = new Intent(Verify.this, VerifyFailed.class); 
		        		newActivity.putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", getString(R.string.errorConnectionError));						
		           		startActivity(newActivity);
					}
	    		} catch (Exception e) {
		        	// catch the errorMSG
	        		Intent newActivity = new Intent(Verify.this, VerifyFailed.class); 
	        		newActivity.putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", getString(R.string.errorConnectionError));						
	           		startActivity(newActivity);
	    		}
	        }		
	    };	
			
	    
	    // Both values are 60000 ms: the first check comes one minute after resume, then one every
	    // minute.
	    long interval = 60000;
	    long delay = 1000 * 60;
	    timer=new Timer();
	    // At fixed rate, runs delayed by a slow request can fire back to back to catch up.
	    timer.scheduleAtFixedRate(checkTimer, delay, interval);
	}
	
	@Override
	public void onStop(){   
	    // onResume creates a new Timer each time, so cancelling here keeps only one active; a run
	    // already in progress is not interrupted.
	    timer.cancel();
	    timer=null;
	    super.onStop();
	}
	   

	
	/**
	 * Manual check on the thread that calls it: unregistered users go back to Register, others to
	 * isVerified.
	 */
	public void checkState () {
		Log.i("Verify", "check state");
		
	    /* Handler to check the registration and verification state again */
	    final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean registered = isRegistered();
				
				if (registered != true) {
					Intent newActivity = new Intent(Verify.this, Register.class); 
					startActivity(newActivity);				
				} else {
					isVerified();
				}
			}
		}, 1); 
	}
	
	public void forceCheckState (View view) {
		checkState ();		
	}
	
	 @Override
    public void onBackPressed() {
		boolean success = onBackPressedCheckForMenu ();
		// The task is moved to the background only when the menu check returns true; the activity
		// is not finished.
		if (success) {
			moveTaskToBack(true);	
		}
    	
    }

}
