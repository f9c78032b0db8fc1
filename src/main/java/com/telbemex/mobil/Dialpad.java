/*
 * Runs the dial pad screen: key taps build a number in the display view, and the font shrinks as
 * the number grows, using digit limits measured once after layout. Two tabs embed the call history
 * and favorites activities through a LocalActivityManager. A call is prepared by sending the
 * stored registration number and the dialed number to the server in asyncProcess. The reply is
 * parked in the static _json and handled by responseLoaded, which either logs the call and starts
 * Call or shows an error dialog. The static SELF lets other screens push numbers into the current
 * instance.
 */
package com.telbemex.mobil;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.telbemex.mobil.Db.Tables.ContentDescriptor;
import com.telbemex.mobil.divers.Api;
import com.telbemex.mobil.divers.Config;
import com.telbemex.mobil.elements.CbCActivity;
import com.google.android.gcm.GCMRegistrar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * SELF is assigned in onCreate, so the static entry points showFavorites and callFromHistory only
 * work after an instance has been created, and they always act on the most recently created one.
 */
public class Dialpad extends CbCActivity
{
	// Request/Response codes
	public static final int PHONEBOOK_CALL_REQUEST = 2001;
	/**
	 * Request codes are told apart in onActivityResult: CALL clears the display and refreshes the
	 * history, and the favorites code switches to tab index 1.
	 */
	public static final int PHONEBOOK_FAV_REQUEST = 2002;
	public static final int CALL = 2003;
	
	// Intent keys
	public static final String DIREKT_CALL = "com.zerotenzerotwelve.togo.direktcall";
	/**
	 * Used as a flag extra on this activity's own intent. onResume runs the registration check
	 * only when the value is not "yes" (any case), then sets "YES". onPause, onStop and onDestroy
	 * set it back to "NO", and onActivityResult sets "YES" again.
	 */
	public static final String IS_CHECKED = "com.zerotenzerotwelve.togo.IS_CHECKED";
	public static final String SHOW_FAVS = "com.zerotenzerotwelve.togo.SHOW_FAVORITES";
	public static final String NUM = "com.zerotenzerotwelve.togo.NUM";
	
	
	protected static final String TAG = "Dialpad";
	
	/**
	 * Static reference to the latest instance, written at the start of onCreate.
	 */
	public static Dialpad SELF;
	
	protected LocalActivityManager mlam;
 
	protected TabHost tabHost;
	
	protected TabSpec callHistoryTab ;
	protected TabSpec favoriteTab;
	
	/**
	 * Holds the reply to the last prepareCall request. asyncProcess.onPostExecute writes it
	 * immediately before calling responseLoaded, and both run on the UI thread.
	 */
	static JSONObject  _json;
	protected static String lastNumber="";
	/**
	 * onResume resets this to false, so waitForNumberViewListener measures only on the first
	 * layout callback after each resume.
	 */
	protected static boolean displayDone = false;
	
	protected TextView minPixelTextViewTmp;
	protected int minPixelForNumber = 0;
	/**
	 * pixelStep and minPixelForNumber are filled in onResume with the pixel size of 2 dip and 18
	 * dip text.
	 */
	protected int pixelStep = 0;
	/**
	 * Measured width of the number view minus 50 pixels, which is the space the digit counts are
	 * computed for.
	 */
	protected int displayWidth = 0;
	protected int displayLetterWidth = 0;
	/**
	 * Digit-count limits for 24, 22, 20 and 18 dip, filled by waitForNumberViewListener. Until
	 * then all four are 0, so changeDisplayNumber gives every number 18 dip.
	 */
	protected int[] lettersPerFontSize = new int[4];
	

	/**
	 * dispatchCreate must reach the LocalActivityManager before tabHost.setup(mlam), so that the
	 * tab intents can start their embedded activities.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		SELF = this;
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.default_layout);
        setLeftMenu("menu_left");
        createTheViewContent("dialpad");
        
        ImageButton deleteButton = (ImageButton)findViewById(R.id.bnumberRemove);
        // A long press on the delete key clears the whole number, while a tap removes one digit.
        deleteButton.setOnLongClickListener(deleteCompleteNumberListener);

        // With single mode on, the manager keeps only the current tab's activity resumed.
        mlam = new LocalActivityManager(this, true);
        tabHost = (TabHost) findViewById(R.id.menuTab);
       
        mlam.dispatchCreate(savedInstanceState);
        tabHost.setup(mlam);
        tabHost.setOnTabChangedListener(new OnTabChangeListener(){
			public void onTabChanged(String tabId)
			{
				// Resumes the embedded activity of the tab that has just been selected.
				mlam.dispatchResume(); 
			}
        });

        
		// The order in which tabs are added sets their indices: call history is 0 and favorites is
		// 1, which setCurrentTab(1) in onActivityResult depends on.
		callHistoryTab = setupTab(tabHost, getResources().getString(R.string.call_history));
		Intent callHistoryIntent = new Intent(this, TabCallHistory.class);
		callHistoryTab.setContent(callHistoryIntent);
		
		favoriteTab = setupTab(tabHost, getResources().getString(R.string.favorites));
		Intent favoritesIntent = new Intent(this, TabFavorites.class);
		favoriteTab.setContent(favoritesIntent);
		
		tabHost.addTab(callHistoryTab);
		tabHost.addTab(favoriteTab);

        registerForGCM();
        
	}
	


	
	/**
	 * Handles three jobs: a deferred registration check guarded by IS_CHECKED, a one-time
	 * direct-call number taken from the intent, and attaching the listener that measures the
	 * number display.
	 */
	@Override
	public void onResume()
	{
		Log.i(TAG, "onResume");
		
		try {
      	  Intent myIntent = getIntent();
      	  String strIsChecked = myIntent.getStringExtra(IS_CHECKED);
      	  
      	  // Reduces to: run when the extra is null, empty, or anything other than "yes" ignoring
      	  // case.
      	  if (!isNotNullOrEmpty(strIsChecked) || (isNotNullOrEmpty(strIsChecked) && !strIsChecked.equalsIgnoreCase("yes"))) {
      		  myIntent.putExtra(IS_CHECKED, "YES");

      		  // The 1 ms post runs the check after onResume has returned. If the device is not
      		  // registered, Register is started; otherwise isVerified is called. Exceptions are
      		  // dropped.
      		  Handler h = new Handler();
      		  int delay = 1; //1 Millisekunde
      		  h.postDelayed(new Runnable() {
      			public void run() {
      					
						  try {
						      	if (!isRegistered()) {
						      		Intent i = new Intent(Dialpad.this, Register.class);
						      		startActivity(i);
						      	}
						      	else {
						      		isVerified();
						      	}
						  } catch (Exception e) {
						  }
      					
      			}
      		  }, delay);
      	  }
		} catch (Exception e) {
		}
        
        super.onResume();
        
        // Throwaway TextViews turn dip sizes into pixels. getTextSize already returns pixels, and
        // applyDimension with COMPLEX_UNIT_PX returns that value unchanged, so 18 dip at density
        // 2.0 gives 36.
        minPixelTextViewTmp = new TextView(TelbeMexMobil.getContext());
        minPixelTextViewTmp.setTypeface(Typeface.DEFAULT);
        minPixelTextViewTmp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,2);
        pixelStep = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,minPixelTextViewTmp.getTextSize(), getResources().getDisplayMetrics() );

        minPixelTextViewTmp = new TextView(TelbeMexMobil.getContext());
    	minPixelTextViewTmp.setTypeface(Typeface.DEFAULT);
    	minPixelTextViewTmp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    	minPixelForNumber = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,minPixelTextViewTmp.getTextSize(), getResources().getDisplayMetrics() );

        displayDone = false;

        // The direct-call number is consumed once and removed from the intent
        try {
      	  // The extra is removed before it is used, so a later resume does not prepare the same
      	  // number again. Values of one or two characters are ignored.
      	  Intent myIntent = getIntent();
      	  String strFromContacts = myIntent.getStringExtra(DIREKT_CALL);
      	  myIntent.removeExtra(DIREKT_CALL);
      	  if (isNotNullOrEmpty(strFromContacts)) {
        	  if (strFromContacts.length()>2) {
        		  	scrollToContentView(true);
        		  	changeDisplayNumber(cleanNumber(strFromContacts));
        			// nowPrepare runs 100 ms later and reads the number back from the display view
        			// rather than from this string.
        			Handler h = new Handler();
          		    int delay = 100; //Millisekunde
          		    h.postDelayed(new Runnable() {
          			  public void run() {
      		        	nowPrepare();
          			  }
          		    }, delay);
        	  }
      	  }
	    } catch (Exception e) {
	    }
        
        
        // A listener is added on every resume. The displayDone flag limits the measuring to the
        // first callback after the reset.
        TextView bnumber = (TextView)findViewById(R.id.bnumber);
        ViewTreeObserver vto = bnumber.getViewTreeObserver();
        vto.addOnGlobalLayoutListener( waitForNumberViewListener );

    }
	
	
	
	/**
	 * Resets the flag so that the next resume runs the registration check again, unless
	 * onActivityResult sets it first.
	 */
	public void onPause()
	{
		Log.i(TAG,"onPause");
		Intent myIntent = getIntent();
		myIntent.putExtra(IS_CHECKED, "NO");
		super.onPause();
	}

	public void onStop()
	{
		Log.i(TAG,"onStop");
		Intent myIntent = getIntent();
		myIntent.putExtra(IS_CHECKED, "NO");
		super.onStop();
	}

	
	/**
	 * Cancels a pending GCM server registration and unregisters the receiver added in
	 * registerForGCM. Any Exception is swallowed so that super.onDestroy still runs.
	 */
	public void onDestroy() {
		Log.i(TAG,"onDestroy");
		try {
			Intent myIntent = getIntent();
			myIntent.putExtra(IS_CHECKED, "NO");
			if(mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		}
		catch (Exception e) {
		}
		super.onDestroy();
	}
	
	//---- for GCM notifications
	private void  registerForGCM() {
		// Checks the device and manifest for GCM and listens for "Display_Message" broadcasts. It
		// registers with GCM when no registration id exists yet. Otherwise, if the server does not
		// know the id, it sends the id in the background.
		Log.i(TAG,"registerForGCM -> is registered");
		//Register for Push Notifications
		GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        registerReceiver(mHandleMessageReceiver,new IntentFilter("Display_Message"));
        
        final String regId = GCMRegistrar.getRegistrationId(this);
        Log.i("Splash REGID",regId);
        
        // GCMRegistrar returns an empty string when the device has no registration id.
        if (regId.equals("")) {
        	Log.i("Splash register","");
        	GCMRegistrar.register(this, Config.GCM_SENDER_ID);
        } else {
		 // Device is already registered on our server, Skip registration.
		 if (GCMRegistrar.isRegisteredOnServer(this))  {
			 Log.i("Splash Reg","isalready registered");
		 } else {
			    Log.i("Splash Reg","start registering");
		        final Context dialpad=this;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
				            @Override
				            protected Void doInBackground(Void... params) {
				            	Log.i("Splash Reg","register");
				            	 
				            	// Reads the same "mobile" preference that nowPrepare sends; it
				            	// defaults to "".
				            	SharedPreferences sp = getSharedPreferences(Register.PREFS_NAME, 0);
				            	String number = sp.getString("mobile", "");
				            	
				            	Api api=new Api();
				            	boolean registered = api.registerGCM(dialpad, regId,number);
				                // When the server rejects the id, the device registration with GCM
				                // is undone.
				                if (!registered) {
				                    GCMRegistrar.unregister(dialpad);
				                }
				                return null;
				            }
				 
				            @Override
				            protected void onPostExecute(Void result) {
				                // Clearing the field stops onDestroy from cancelling a task that
				                // has already finished.
				                mRegisterTask = null;
				            }
				 
				        };
				        mRegisterTask.execute(null, null, null);
		        }
		 }
	}
	 
	 
	/**
	 * Only logs the "message" extra; an intent without extras would throw on
	 * getExtras().getString.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String newMessage = intent.getExtras().getString("message");
                Log.i("RECIVE MESSAGE:",newMessage);
            }
        };
     
    AsyncTask<Void, Void, Void> mRegisterTask;
	//-----
	 
	
	private TabSpec setupTab(final TabHost mTabHost, final String tag) {
		// The label is also the tab id, so tab ids are the localized strings.
		View tabview = createTabView(mTabHost.getContext(), tag);
	 
		TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview);
		return tabSpec;
	}
	 
	
	private static View createTabView(final Context context, final String text) {
	    View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}
	
	/**
	 * Click handler for the digit keys: it appends the key view's tag to the display. For example,
	 * tag "7" on "12" gives "127". changeDisplayNumber then resizes the text and updates the
	 * contact name.
	 */
	public void dialpadKeyPressed(View view)
	{
		TextView tv = (TextView)findViewById(R.id.bnumber);
		CharSequence oldText = tv.getText();
		String newText = oldText.toString() + view.getTag().toString();
		changeDisplayNumber(newText);

		view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}
	
	/**
	 * On an empty display nothing changes and no haptic feedback is given.
	 */
	public void dialpadKeyDelete(View view)
	{
		TextView tv = (TextView)findViewById(R.id.bnumber);
		CharSequence oldText = tv.getText();
		String displayNumber = oldText.toString();
		if (displayNumber.length() > 0) {
			displayNumber = displayNumber.substring(0,displayNumber.length() - 1);
			changeDisplayNumber(displayNumber);
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}
	
	protected OnLongClickListener deleteCompleteNumberListener = new OnLongClickListener()  {
		public boolean onLongClick(View v)
		{
			changeDisplayNumber("");
			return true;
		}
	};
	
	/**
	 * Picks the font from the length. With limits {17, 18, 20, …}, an 18-digit number fails the
	 * first test, passes the second and gets 22 dip; 20 or more digits get 18 dip. It then
	 * refreshes the contact name for the new value.
	 */
	public void changeDisplayNumber(String newValue)
	{
		TextView tv = (TextView) findViewById(R.id.bnumber);
		tv.setText(newValue);
		
		if (newValue.length()<lettersPerFontSize[0])
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		else
			if (newValue.length()<lettersPerFontSize[1])
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			else
				if (newValue.length()<lettersPerFontSize[2])
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				else
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		getNameForNumber();
	}
	
	// Measures once after layout how many digits fit into the number display per font size
	protected ViewTreeObserver.OnGlobalLayoutListener waitForNumberViewListener = new ViewTreeObserver.OnGlobalLayoutListener() { 
		public void onGlobalLayout() { 
	       	
			if (!displayDone) {
				TextView tv = (TextView) findViewById(R.id.bnumber);
				
				// The 50 pixels are taken off the view width before any letter counts are
				// computed.
				displayWidth =  tv.getWidth()-50;
				
				displayDone = true;

		        EditText f = (EditText) findViewById(R.id.invisFocusfield);
		        f.requestFocus();
	        
		        Rect bounds = new Rect();
		        Paint textPaint = new Paint();
		        textPaint.setTypeface(Typeface.DEFAULT);
		        
		        TextView t = new TextView(TelbeMexMobil.getContext());
		        float letterwidth = 0;
				
				float fontsize = 24;
		        // The width of the digit "9" stands for every digit in the count.
		        t.setText("9");
				t.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontsize);
				float letters = 0;
				int pnew = 0;
				int letter = 0;
				
				for (int i=0; i < 4; i++) {
					
					// The sizes measured are 24, 22, 20 and 18 dip, as changeDisplayNumber sets them.
					fontsize = 24 - i * 2;
					t.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontsize);
					// Same dip-to-pixel step as in onResume, so the Paint measures at the size the
					// view will draw.
					pnew = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,t.getTextSize(), getResources().getDisplayMetrics() );
					textPaint.setTextSize(pnew);
					textPaint.getTextBounds(t.getText().toString(),0,t.getText().toString().length(),bounds);
					letterwidth = bounds.width();
					
					// Worked example: a display width of 600 px and a 30 px digit at i=0 give 20
					// letters, minus 3, so 17. At i=1 the margin is 4, so each smaller size keeps
					// a larger safety margin.
					letters = displayWidth / letterwidth;
					letter = (int)Math.floor(letters) - (i + 3);
					
					lettersPerFontSize[i] = letter; 
				}
	        }
	    }
	}; 

	
	
	/**
	 * Only non-empty input triggers preparation; nowPrepare then reads the display, not newValue.
	 */
	public void prepareForNumber(String newValue)
	{
		if (newValue.length() > 0) {
			nowPrepare();
		}
	}
	/**
	 * A null string throws on length(), which is caught, so null and "" both give false.
	 */
	private boolean isNotNullOrEmpty(String s) {
		boolean bReturn = false;
		try {
			if (s.length()>0) {
				bReturn = true;
			}
		} catch(Exception e) {
		}
		return bReturn;
	}
	
	/**
	 * Starts Call with the raw display number, skipping the server preparation step.
	 */
	protected void getCallData()
	{
		TextView tv = (TextView)findViewById(R.id.bnumber);
		String phoneString = tv.getText().toString();
		Intent intent = new Intent(this, Call.class);
		intent.putExtra("com.zerotenzerotwelve.togo.CALL_NUMBER", phoneString);
		startActivity(intent);
	}
	

	/**
	 * Click handler for the call key: it writes the cleaned number back to the display first,
	 * because nowPrepare reads it from there.
	 */
	public void callPrepare(View view)
	{
		TextView tv = (TextView)findViewById(R.id.bnumber);
		String phoneString = tv.getText().toString();
		changeDisplayNumber(cleanNumber(phoneString));
		
		scrollToContentView(false);
		nowPrepare();
	}
	
	public void nowPrepare() {
		TextView tv = (TextView)findViewById(R.id.bnumber);
		String phoneString = tv.getText().toString();
		// With too short an input, the last called number is put back into the display
		ContentResolver contentResolver = getContentResolver();
		// The sort string carries "LIMIT 1" to the provider, so only the newest history row is
		// fetched.
		Cursor curPos = contentResolver.query(ContentDescriptor.CallHistory.CONTENT_URI, null, null, null, "callhistory_date DESC LIMIT 1");
		// Example: the display holds "12" and history exists, so the newest number replaces "12"
		// and no request is sent; a second press then prepares that number.
		if ((curPos != null) && (curPos.getCount() > 0) && (phoneString.length() < 4)) {
			curPos.moveToFirst();
			String number = curPos.getString(curPos.getColumnIndex("callhistory_number"));
			changeDisplayNumber(number);
			curPos.close();
		} else {
			if (curPos != null) {
				curPos.close();
			}
			
			SharedPreferences sp = getSharedPreferences(Register.PREFS_NAME, 0);
			String registrationNumber = sp.getString("mobile", "");
			
			String currentlyError = "";
			
			// Fewer than 4 characters with an empty history shows an error instead of sending a
			// request.
			if (phoneString.length() < 4) currentlyError = getString(R.string.errorInsertPhoneNumber);

			if (currentlyError.length()>0) {
				showErrorMessage(currentlyError,"");
			} else { 
				// Argument order matters: the registration number is params[0] and the dialed
				// number is params[1] in doInBackground.
				new asyncProcess(this).execute(registrationNumber,phoneString);
			}
		}
	}
	
	/**
	 * A "result" of 1 leads to Call with "callNumber" and "tarif". Any other value shows
	 * "errormessage", with an optional "title". A null reply or missing keys throw and end in the
	 * connection error text.
	 */
	public void responseLoaded(){
		
		JSONObject json=_json;
		String tariff="";
		int result=1;
		String title="";
		String callableNumber="";
		String errorMessage="";

		try {

			String jsonResult = json.getString("result");
			Log.i("json result",jsonResult);
		
			try {
				result = json.getInt("result");
				if (result==1) {
					TextView tv = (TextView)findViewById(R.id.bnumber);
					String bnumber = tv.getText().toString();
					callableNumber = json.getString("callNumber");
					tariff= json.getString("tarif");
					
					showCallActivity(callableNumber, tariff, bnumber);
					return;
				}
				// A missing "errormessage" key jumps to the inner catch, so the title is not read
				// and the connection error is shown.
				errorMessage=json.getString("errormessage");
				// A missing "title" key leaves the title empty.
				if (!"".equals(json.optString("title"))) {
					title=json.optString("title");
				}
			} catch (Exception e) {
				errorMessage = getString(R.string.errorConnectionError); 
			}
		} catch (Exception e) {
			errorMessage = getString(R.string.errorConnectionError); 
		}
		showErrorMessage(errorMessage,title);
	}
	
	
	/**
	 * Before the new row is inserted, up to 10 rows starting at offset 19 are deleted. Starting
	 * from at most 29 rows, 19 remain, so the history holds 20 after the insert. The date format
	 * sorts correctly as text, which the DESC ordering relies on. History stores the dialed
	 * number, while Call also gets the server's callNumber.
	 */
	private void showCallActivity(String callableNumber, String tariff, String bnumber) {
		try {
			Date now = new Date();
			SimpleDateFormat sdfToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
			// Keep only the newest entries of the call history
			ContentResolver contentResolver = getContentResolver();
			Cursor curPos = contentResolver.query(ContentDescriptor.CallHistory.CONTENT_URI, null, null, null, "callhistory_date DESC LIMIT 19,10");
			if ((curPos != null) && (curPos.getCount() > 0)) {
				while( curPos.moveToNext() ) {
				    String[] projection = {curPos.getString(curPos.getColumnIndex("_id"))};
					contentResolver.delete(ContentDescriptor.CallHistory.CONTENT_URI, "_id=?", projection);
				}
			}
			if (curPos != null) {
				curPos.close();
			}

			ContentValues val = new ContentValues();
			val.put("callhistory_number", bnumber);
			val.put("callhistory_date", sdfToDate.format(now).toString());
				
			contentResolver.insert(ContentDescriptor.CallHistory.CONTENT_URI, val);
				
			Intent intent = new Intent(this, Call.class);
			intent.putExtra("com.zerotenzerotwelve.togo.CALL_NUMBER",callableNumber);
			intent.putExtra("com.zerotenzerotwelve.togo.B_NUMBER",bnumber);
			intent.putExtra("com.zerotenzerotwelve.togo.TARIFF",tariff);
			
			// Started for result so that onActivityResult clears the display and refreshes the
			// history when the call screen ends.
			startActivityForResult(intent,CALL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty title falls back to the default error title. The dialog can only be closed with its
	 * button.
	 */
	private void showErrorMessage(String errorMessage, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if ("".equals(title)) {
			title=getString(R.string.errorTitle);
		}
		builder.setTitle(title)
			   .setMessage(errorMessage)
			   .setCancelable(false)
			   .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	public void showFavoritesPhonebook()
	{
		Intent intent = new Intent(this, Phonebook.class);
		intent.putExtra(Phonebook.TYPE, Phonebook.FAVORITES);
		startActivityForResult(intent, PHONEBOOK_FAV_REQUEST);
	}
	
	/**
	 * Static entry for other screens; it uses the instance in SELF.
	 */
	public static void showFavorites() {
		SELF.showFavoritesPhonebook();
	}
	//---------------------------------------------------------------------------------
	public void showPhonebook()
	{
		Intent intent = new Intent(this, Phonebook.class);
		intent.putExtra(Phonebook.TYPE, Phonebook.CALL);
		startActivityForResult(intent, PHONEBOOK_CALL_REQUEST);
	}
	
	public void showPhonebook(View view)
	{
		scrollToContentView(true);
		showPhonebook();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "onActivityResult");
		Intent myIntent = getIntent();
		// Runs before onResume, so setting "YES" here skips the registration check when returning
		// from a child screen.
		myIntent.putExtra(IS_CHECKED, "YES");
		try {
			if (requestCode == CALL) {
				changeDisplayNumber("");
				TabCallHistory.refresh();
				scrollToContentView(true);
			} else if (requestCode == PHONEBOOK_FAV_REQUEST) {
				scrollToMenuLeftView(true);
				tabHost.setCurrentTab(1);
				TabFavorites.refresh();
			} else if (requestCode == PHONEBOOK_CALL_REQUEST && resultCode == RESULT_OK) {
				// Prepare Number for Calling
				Log.i(TAG, "prepade number for call");
				String number = data.getStringExtra("number");
				if (number != null && number.length() > 0) {
					changeDisplayNumber(number);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.i("Error :: ", e.toString());
		}
	}
	


	/**
	 * Called on every display change, so each keystroke runs a contact lookup once the number has
	 * 2 or more characters. An empty name hides the info line.
	 */
	protected void getNameForNumber() {
		
		String bnumber = ((TextView)findViewById(R.id.bnumber)).getText().toString();
		TextView v = (TextView)findViewById(R.id.bnumberInfoText);

		if (bnumber.length() < 2) {
			v.setText("");
			v.setVisibility(View.GONE);
		} else {
 
			String name = getContactDisplayNameByNumber(bnumber);
			if(name.length() > 0) {
				v.setText(name);
				v.setVisibility(View.VISIBLE);
				v.setGravity(Gravity.CENTER);
			} else {
				v.setText("");
				v.setVisibility(View.GONE);
			}
		}
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press is tracked here, so that its key up calls onBackPressed. Repeated
		// key events go on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed()
	{
		// The task is sent to the background only when the menu check returns true; the activity
		// is not finished.
		boolean isDialpad = onBackPressedCheckForMenu();
		if (isDialpad) {
			moveTaskToBack(true);
		}
	}
	
	
	//---------------------------------------------------------------------------------
	// asyncProzess
	public class asyncProcess extends AsyncTask<String, JSONObject, JSONObject>{

		/**
		 * Shown in the constructor, which runs on the calling thread before execute. If show
		 * throws, dialog stays null and the dismiss error is swallowed.
		 */
		private ProgressDialog dialog;
		
		public asyncProcess(Context activity) {
		  	   try {
				dialog = ProgressDialog.show(activity, null, getString(R.string.pleaseWaitWhilePrepare));
		  	   } catch (Exception e) {
			   }
	    }
		
		@Override
		protected JSONObject doInBackground(String... params) 
		{
			JSONObject json=null;
			String mobile=params[0];
			
			Api api=new Api();

			String bnumber=params[1];
			json=api.prepareCall(mobile, bnumber);
					
	        return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Stores the reply, which may be null, in the static field that responseLoaded reads.
			_json=result;
			try {
				dialog.dismiss();			
			} catch (Exception e) {
			}
			responseLoaded();
		}
	}
	
	/**
	 * Fills the display and scrolls to it without sending a preparation request.
	 */
	public void prepareCallFromOuter(String newValue)
	{
		changeDisplayNumber(cleanNumber(newValue)); 
		scrollToContentView(true);
	}
	/**
	 * Static entry used from outside this class; it acts on the instance in SELF.
	 */
	public static void callFromHistory(String newValue) {
		SELF.prepareCallFromOuter(cleanNumber(newValue));
	}

}
