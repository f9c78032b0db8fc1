package com.telbemex.mobil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.telbemex.mobil.divers.Api;
import com.telbemex.mobil.elements.CbCActivity;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * sends and verifies user input
 * e.g. calls asyncProcess* 
 * 
 * *runs in a separate thread to get a 
 * better user experience because we don't
 * want to block the gui until the request 
 * is fulfilled
 */
public class Register extends CbCActivity {

    /**
     * Verify reads "bkto" and "mobile" from this same preferences file, so the name and both keys
     * must stay in step there.
     */
    public static final String PREFS_NAME = "Prefs010012toGo";
	/**
	 * Static hand-off slot: onPostExecute stores the server reply here and responseLoaded reads it
	 * right after on the UI thread.
	 */
	static JSONObject _json;

	@Override
	public void onResume() {
		super.onResume();

		// A registered user never stays on the form; returning here goes straight back to the
		// Dialpad.
		if (isRegistered())	{
			Intent newActivity = new Intent(Register.this, Dialpad.class); 
			startActivity(newActivity);
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.default_layout);
        createTheViewContent("register");        
    }
	@Override
	public boolean isRegistered() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String bkto = settings.getString("bkto", "");
		String mobile = settings.getString("mobile", "");
		return (bkto.length() > 0 && mobile.length() > 0);
	}
	public void register(View view) {
	        // Do something in response to button
	    	        
	        EditText bktoField = (EditText) findViewById(R.id.bkto_no);
	        String bktoNo = bktoField.getText().toString();
	        
	        EditText mobileField = (EditText) findViewById(R.id.mobile_no);
	        String mobileNo = mobileField.getText().toString();
	        
	        EditText emailField = (EditText) findViewById(R.id.email);
	        String email = emailField.getText().toString();
	     
	        InputMethodManager imm = (InputMethodManager)getSystemService(
	        	      Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(bktoField.getWindowToken(), 0);
	        imm.hideSoftInputFromWindow(mobileField.getWindowToken(), 0);
	        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
	        
	        // do some checks
	        ToggleButton toggleNewsletter = (ToggleButton)findViewById(R.id.toggleNewsletter);
	        ToggleButton toggleAGB = (ToggleButton)findViewById(R.id.toggleAGB);
	        String errorMessage = "";
	        // Each failing check overwrites errorMessage, so only the last failure is shown; e.g.
	        // a short mobile number plus a bad email shows only the email message. Lengths are
	        // measured before cleanNumber, so separators count towards the 6 and 11 characters.
	        if (bktoNo.length() < 6) {
	        	errorMessage = getString(R.string.errorInvalidBkto);
	        }
	        if (mobileNo.length() < 11) {
	        	errorMessage = getString(R.string.errorInvalidMobile);
	        }
	        if (!toggleAGB.isChecked()) {
	        	errorMessage = getString(R.string.acceptAgb);
	        }
	        Pattern emailPattern  = Patterns.EMAIL_ADDRESS;
	        if (!emailPattern.matcher(email).matches()) {
	        	errorMessage = getString(R.string.invalidEmail);
	        }
	        if (errorMessage.length() > 0) {
	    	    showErrorMessage (errorMessage, "");
	        } else {
	        	// Cleaning runs only after every check passed. The cleaned text is written back
	        	// into the fields because saveSettings reads the values from there, not from these
	        	// locals.
	        	bktoNo = cleanNumber(bktoNo);
	        	mobileNo = cleanNumber(mobileNo);
		        // now change the text in the edit fields
		        bktoField.setText(bktoNo);
		        mobileField.setText(mobileNo);
		        
		        asyncProcess request = new asyncProcess(this);
		        // AsyncTask params are all Strings, so the newsletter flag travels as
		        // "true"/"false"; the order must match registerAccount's arguments.
		        request.execute(bktoNo, mobileNo, email, toggleNewsletter.isChecked()? "true" : "false");
	        }
    }
	
	/**
	 * Result 1 stores the numbers and opens the Dialpad; any other value shows the server message
	 * or a default one. A null _json or a missing "result" key ends in the connection error.
	 */
	public void responseLoaded() {

		String errorMsg = "";
		String errorTitle = "";
		// check if the request was successfull
		try {
			Log.i("json result", _json.getString("result"));
			
			// request was successfull
			try {
				if (_json.getInt("result") == 1) {
					saveSettings();
					// open the activity for next steps
					showCallPrepareActivity();
					return;
				} else {
					// if the error has a message then pass over to the user
					if (!_json.getString("errormessage").equals("")) {
						errorMsg = _json.getString("errormessage");
					} else {
						errorMsg = getString(R.string.errorInvalidUserdata);
					}
					if (!_json.optString("title").equals("")) {
						errorTitle = _json.optString("title");
					}
				}
				// catch if something is wrong with the result
				// display an error message too
				} catch (Exception e) {
					// A missing "errormessage" key lands here.
					errorMsg = getString(R.string.errorConnectionError);
				}
		} catch (Exception e) {
			errorMsg = getString(R.string.errorConnectionError);
	
		}

		// render the error messages
			showErrorMessage (errorMsg, errorTitle);
	}
	

	/**
	 * Make an AsyncTask to avoid blocking the main GUI with network traffic.
	 *
	 * This class extends AsyncTask which has three typed parameters.
	 * AsyncTask<Params, Progress, Result>
	 * Params are the things we want to send to the background task, which means
	 * the registration data in this case.
	 * The Result is what the background task will send back after its done. In
	 * this case a JSONObject.
	 */
	public class asyncProcess extends AsyncTask<String, JSONObject, JSONObject> {

		private ProgressDialog dialog;

		/**
		 * The progress dialog appears as soon as the task is built, before execute, and stays
		 * until onPostExecute.
		 */
		public asyncProcess(Context activityContext) {
			// sets the dialog for the loader, if you want to lock the 
			// whole screen just leave the first argument like that
			dialog = ProgressDialog.show(activityContext, null, 
									getString(R.string.pleaseWaitWhileRegister));
		}

		// calls to the server
		@Override
		protected JSONObject doInBackground(String ...args) {
			Api req = new Api();	
			JSONObject _json = req.registerAccount(args[0], args[1], args[2], args[3]);
			return _json;
		}

		@Override
		protected void onPostExecute(JSONObject _json) {
			// The reply must be stored before responseLoaded runs, and the dialog dismissed before
			// the next dialog or activity appears.
			Register._json = _json;
			// hide the loading dialog
			try { dialog.dismiss(); } catch (Exception e) { }
			responseLoaded ();
		}
	}
	
	/**
	 * store the values in the shared preferences
	 */
	protected void saveSettings () {
        EditText bktoField = (EditText) findViewById(R.id.bkto_no);
        String bktoNo = bktoField.getText().toString();
        
        EditText mobileField = (EditText) findViewById(R.id.mobile_no);
        String mobileNo = mobileField.getText().toString();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("bkto", bktoNo);
		editor.putString("mobile", mobileNo);
		// commit writes synchronously, so isRegistered already sees both values when the Dialpad
		// opens.
		editor.commit();
	}
	
	
	// the info icon beside the customer number field
	public void whereIFoundBkto(View view) {
		new Bkto(this).show();
	}

	private void showCallPrepareActivity () {
		Intent intent = new Intent(this, Dialpad.class);
		// Verify sends "YES" here after a successful account check; this path follows registration
		// without that check.
		intent.putExtra("com.zerotenzerotwelve.togo.IS_CHECKED", "NO");
		startActivity(intent);
	}
	
	
	private void showErrorMessage (String errorMessage, String errorTitle) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// if no title was set in fact take the default title
    	if (errorTitle == "") {
    		errorTitle = getString(R.string.errorTitle);
    	}
    	builder.setTitle(errorTitle)
    		.setMessage(errorMessage)
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}


}
