/*
 * Shows a title-less dialog with the bkto layout and sets its title text in a font loaded from the
 * app assets.
 */
package com.telbemex.mobil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class Bkto extends Dialog {

	private Context context;
	
	public Bkto(Context cont) {
		super(cont);
		context=cont;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// Window features can no longer be requested once content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bkto);
		
		Typeface font = Typeface.createFromAsset(context.getAssets(), "ITCAvantGardePro-Demi.otf");
		TextView textfield = (TextView) findViewById(R.id.title);
		textfield.setTypeface(font);

	}

}
