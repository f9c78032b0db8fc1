/*
 * Confirms a call before it is placed. It reads the dialled number, B number and tariff from the
 * launching intent and shows them with the contact's name and picture. callPhone places the call,
 * and both callPhone and a back press return an IS_CHECKED=YES result to the caller before
 * finishing.
 */
package com.telbemex.mobil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbemex.mobil.elements.CbCActivity;
import com.telbemex.mobil.elements.UserImage;

public class Call extends CbCActivity {

	/**
	 * Number dialled by callPhone, set from the CALL_NUMBER extra in onCreate.
	 */
	private String noToCall = "";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.default_layout);
        createTheViewContent("call");
        
        Intent intent = getIntent();
        String callNumber = intent.getStringExtra("com.zerotenzerotwelve.togo.CALL_NUMBER");
		String bnum = intent.getStringExtra("com.zerotenzerotwelve.togo.B_NUMBER");
		String tariffString = intent.getStringExtra("com.zerotenzerotwelve.togo.TARIFF");

		this.noToCall = callNumber;
		TextView bNumber = (TextView) findViewById(R.id.bNumber);
		bNumber.setText(bnum);
		
		TextView phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		phoneNumber.setText(callNumber);
		
		TextView bNumberInfoText = (TextView) findViewById(R.id.bnumberInfoText);
		String name = this.getContactDisplayNameByNumber(bnum);
		// When no contact name is found, the line is hidden entirely, so it takes no layout space.
		if(name.length() > 0){
			bNumberInfoText.setText(name);
			bNumberInfoText.setVisibility(View.VISIBLE);
		}else{
			bNumberInfoText.setText("");
			bNumberInfoText.setVisibility(View.GONE);
		}
		
		com.telbemex.mobil.Db.Call call = this.getCall(bnum);
		Bitmap image = UserImage.imageForUser(Integer.valueOf(call.getContact().getContactId()));
		ImageView i = (ImageView) findViewById(R.id.contactImage);
		i.setImageBitmap(image);
		
		// The tariff is reformatted to four decimals, so 0.05 becomes 0.0500. String.format uses
		// the default locale, so the separator may be a comma.
		float val = Float.parseFloat("" + tariffString);
		tariffString = String.format("%.4f", val);
		
		TextView tariff = (TextView) findViewById(R.id.tariff);
		tariff.setText(String.format(this.getString(R.string.tariff), tariffString));
		
		this.setBackButton(true);
    }
    
    public void callPhone(View view)
    {
    	Intent setIntent = new Intent();
		setIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		setIntent.putExtra("com.zerotenzerotwelve.togo.IS_CHECKED", "YES");
		setResult(Activity.RESULT_OK, setIntent);
        // finish only schedules the close, so the lines below still run and start the call intent.
        finish();
    	
        Uri number = Uri.parse("tel:" + this.noToCall);
    	Intent callIntent = new Intent(Intent.ACTION_CALL, number);
    	startActivity(callIntent);
    }
    
    @Override
    public void onBackPressed(){
    	// The result is set and the screen is closed only when onBackPressedCheckForMenu returns
    	// true.
    	if(onBackPressedCheckForMenu()){
    		Intent setIntent = new Intent();
    		setIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		setIntent.putExtra("com.zerotenzerotwelve.togo.IS_CHECKED", "YES");
    		setResult(Activity.RESULT_OK, setIntent);
    		finish();
    	}
    }
}
