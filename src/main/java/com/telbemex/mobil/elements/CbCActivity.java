/*
 * Base activity of the screens. A screen fills the left menu, right menu and content panels by
 * layout name, and createTheViewContent must come last because it sizes the panels by what they
 * hold. The horizontal scroll of the ContentScrollView decides what is in view: scrollX 0 shows
 * the left menu, and scrollX equal to the left menu's width shows the content. isVerified reads
 * the stored bkto and mobile, calls Api on a background thread, and showAccountState turns the
 * result code into the next screen's intent.
 */
package com.telbemex.mobil.elements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.telbemex.mobil.Db.Contacts;
import com.telbemex.mobil.Dialpad;
import com.telbemex.mobil.R;
import com.telbemex.mobil.Register;
import com.telbemex.mobil.Splash;
import com.telbemex.mobil.Verify;
import com.telbemex.mobil.VerifyFailed;
import com.telbemex.mobil.VerifyPincode;
import com.telbemex.mobil.divers.Api;

import org.json.JSONObject;

/**
 * Base of every screen. default_layout holds, side by side in a ContentScrollView, the left menu
 * panel, the content (header over the content area) and the right menu panel; the screens fill
 * them by layout name. It also runs the account check that routes a user to the screen for the
 * account's state, and the number helpers the screens share.
 */
public class CbCActivity extends Activity {

	public boolean isRegistered() {
		SharedPreferences settings = getSharedPreferences(Register.PREFS_NAME, 0);
		// Registered means both values are stored and non-empty in the Register preferences; a
		// missing key reads as "".
		return settings.getString("bkto", "").length() > 0 && settings.getString("mobile", "").length() > 0;
	}

	/**
	 * Asks the server for the account state in the background, then opens the screen for it.
	 */
	public void isVerified() {
		SharedPreferences settings = getSharedPreferences(Register.PREFS_NAME, 0);
		final String bkto = settings.getString("bkto", "");
		final String mobile = settings.getString("mobile", "");
		// The network request runs in doInBackground, off the main thread; onPostExecute runs on
		// the main thread, so the routing and startActivity happen there.
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return new Api().checkAccount(bkto, mobile);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				showAccountState(json);
			}
		}.execute();
	}

	// the same screens and extras as Verify's and VerifyFailed's timers
	protected void showAccountState(JSONObject json) {
		Intent intent = new Intent(this, VerifyFailed.class);
		try {
			// Result codes: 1 goes to Dialpad, 2 to VerifyPincode with the pin, 0 to Verify with
			// the phone number, and any other to VerifyFailed. A null json or a missing required
			// key throws and ends in the catch.
			int result = json.getInt("result");
			if (result == 1) {
				// a verified account stays on the Dialpad it is checked from
				if (this instanceof Dialpad) {
					return;
				}
				intent = new Intent(this, Dialpad.class);
				intent.putExtra(Dialpad.IS_CHECKED, "YES");
				// A number held in Splash.PHONE_NUMBER travels on as DIREKT_CALL, so the Dialpad
				// can go on with it.
				if (Splash.PHONE_NUMBER != null && Splash.PHONE_NUMBER.length() > 0) {
					intent.putExtra(Dialpad.DIREKT_CALL, Splash.PHONE_NUMBER);
				}
			} else if (result == 2) {
				intent = new Intent(this, VerifyPincode.class);
				intent.putExtra("com.zerotenzerotwelve.togo.VERIFY_PINCODE", json.getString("pinCode"));
			} else if (result == 0) {
				intent = new Intent(this, Verify.class);
				intent.putExtra("com.zerotenzerotwelve.togo.VERIFY_NUMBER", json.getString("phonenumber"));
			} else {
				intent.putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", json.getString("errormessage"));
				// optString gives an empty title when the key is missing. A missing errormessage
				// throws instead and shows the connection error.
				intent.putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_TITLE", json.optString("title"));
			}
		} catch (Exception e) {
			// no answer, or one without the keys of its state
			intent = new Intent(this, VerifyFailed.class);
			intent.putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", getString(R.string.errorConnectionError));
		}
		// Every path except a verified check from the Dialpad starts a screen, and this activity
		// keeps running under it.
		startActivity(intent);
	}

	public void setLeftMenu(String name) {
		fillPanel(R.id.menuLeft, name);
	}

	public void setRightMenu(String name) {
		fillPanel(R.id.menuRight, name);
	}

	/**
	 * Fills the content area; called last while a screen is built, it sizes the panels to the
	 * screen and starts on the content.
	 */
	public void createTheViewContent(String name) {
		fillPanel(R.id.content, name);

		int width = getResources().getDisplayMetrics().widthPixels;
		ViewGroup menuLeft = (ViewGroup) findViewById(R.id.menuLeft);
		ViewGroup menuRight = (ViewGroup) findViewById(R.id.menuRight);
		// A filled menu gets four fifths of the screen width, for example 480 pixels on a
		// 600-pixel display; an empty menu gets width 0. The content window is exactly one screen
		// wide.
		menuLeft.getLayoutParams().width = menuLeft.getChildCount() > 0 ? width * 4 / 5 : 0;
		menuRight.getLayoutParams().width = menuRight.getChildCount() > 0 ? width * 4 / 5 : 0;
		findViewById(R.id.contentWindow).getLayoutParams().width = width;

		View menuButton = findViewById(R.id.menu);
		// The menu button shows only when a left menu was filled.
		menuButton.setVisibility(menuLeft.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scrollToMenuLeftView(false);
			}
		});

		ContentScrollView scrollView = (ContentScrollView) findViewById(R.id.contentView);
		// Only the first build jumps straight to the content, without animation. Later builds on
		// the same scroll view keep its position.
		if (!scrollView.isStarted()) {
			scrollToContentView(true);
			scrollView.setIsStarted();
		}
	}

	// "" leaves the panel empty
	private void fillPanel(int panelId, String name) {
		ViewGroup panel = (ViewGroup) findViewById(panelId);
		panel.removeAllViews();
		// The layout is looked up by name at run time, so the name must match a layout resource.
		if (name.length() > 0) {
			getLayoutInflater().inflate(getResources().getIdentifier(name, "layout", getPackageName()), panel);
		}
	}

	public void setBackButton(boolean visible) {
		View backButton = findViewById(R.id.backbutton);
		backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	public void scrollToContentView(boolean immediately) {
		ContentScrollView scrollView = (ContentScrollView) findViewById(R.id.contentView);
		// The content begins right after the left menu, so its scroll offset equals the left
		// menu's width; with an empty left menu it is 0.
		scrollView.scrollToPosition(immediately, findViewById(R.id.menuLeft).getLayoutParams().width);
	}

	public void scrollToMenuLeftView(boolean immediately) {
		ContentScrollView scrollView = (ContentScrollView) findViewById(R.id.contentView);
		scrollView.scrollToPosition(immediately, 0);
	}

	/**
	 * With a menu panel in view, scrolls back to the content and returns false; returns true when
	 * the content is in view and the screen may react to back itself.
	 */
	public boolean onBackPressedCheckForMenu() {
		ContentScrollView scrollView = (ContentScrollView) findViewById(R.id.contentView);
		// Any other offset, whether the left or the right menu is in view, counts as a menu being
		// open.
		if (scrollView.getScrollX() == findViewById(R.id.menuLeft).getLayoutParams().width) {
			return true;
		}
		scrollToContentView(false);
		return false;
	}

	// digits only, as dialled and as Api encodes them
	public static String cleanNumber(String number) {
		return Contacts.normalizePhoneNumber(number);
	}

	public String getContactDisplayNameByNumber(String number) {
		String name = Contacts.getContact(number).getName();
		// A number without a contact gives "" instead of null.
		return name != null ? name : "";
	}

	public com.telbemex.mobil.Db.Call getCall(String number) {
		return new com.telbemex.mobil.Db.Call(number);
	}

	public static String getApplicationVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the version name is "".
			return "";
		}
	}
}
