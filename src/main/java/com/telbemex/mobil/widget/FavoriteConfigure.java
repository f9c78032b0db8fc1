package com.telbemex.mobil.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.telbemex.mobil.Db.Contact;
import com.telbemex.mobil.Db.Contacts;
import com.telbemex.mobil.Phonebook;
import com.telbemex.mobil.elements.UserImage;

import java.util.ArrayList;

/**
 * The configuration screen for the {@link FavoriteProvider FavoriteProvider} AppWidget.
 */
public class FavoriteConfigure extends Phonebook {
    /**
     * Each widget stores four strings in this file, keyed by prefix plus widget id. For example,
     * widget 42 uses "number_42", "label_42", "name_42" and "contactid_42".
     */
    private static final String PREFS_NAME = "com.telbemex.mobil.widget.Favorite";
    private static final String PREF_PREFIX_KEY_NUMBER = "number_";
    private static final String PREF_PREFIX_KEY_LABEL = "label_";
    private static final String PREF_PREFIX_KEY_NAME = "name_";
    private static final String PREF_PREFIX_KEY_CONTACTID = "contactid_";
    final static String TAG = "widget.FavoriteConfigure";

    /**
     * Stays invalid until onCreate reads the id from the launching intent.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    EditText mAppWidgetPrefix;

    public FavoriteConfigure() {
        super();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setBackButton(false);
        // Set first so that leaving this screen any way other than picking a contact cancels
        // placing the widget.
        setResult(RESULT_CANCELED);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not return from onCreate, so the line below still runs.
            finish();
        }
        getIntent().putExtra(Phonebook.TYPE, Phonebook.WIDGET);
    }

    public void userForWidget(View v) {
        // view parameter is the favorite star
        // it gives the position of the clicked touch item than
        int position = lView.getPositionForView((View) v.getParent());
        // v is the favorite star, and its parent is the list row. The row's position indexes the
        // adapter's cursor.
        Cursor cursor = (Cursor) phonebookAdapter.getItem(position);
        int numberCol = cursor.getColumnIndex(Phone.NUMBER);
        int contactCol = cursor.getColumnIndex(Phone.CONTACT_ID);
        String number = cursor.getString(numberCol);
        // get contact by number string
        Contact contact = Contacts.getContact(number);
        // The contact id comes from the cursor row, while number, name and label come from the
        // Contacts lookup by number.
        String contactID = cursor.getString(contactCol);
        Log.i(TAG, "number selected for widget: " + number + " , contact id: " + contactID);
        // save all data of new pre selected phone number in widget settings ressource
        saveTitlePref(this, mAppWidgetId, contact.getNumber(), contactID, contact.getName(), contact.getNumberLabel());
        // Load image id from preferences
        Bitmap image = loadImage(this, mAppWidgetId);
        // This runs after saveTitlePref, so loadImage and updateAppWidget, which read the
        // preferences, already see the new contact.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // update this widget with the new data
        FavoriteProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId, contact.getNumber(), image, contact.getName(), contact.getNumberLabel());

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host keeps the widget only if the same id comes back with RESULT_OK.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        // stop the contacts list view and return to the widget
        finish();
    }

    // Write the contact data to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, String number,
        String contactId, String text, String label) {
        // open settings file
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        // write data in the open settings file
        prefs.putString(PREF_PREFIX_KEY_NUMBER + appWidgetId, number);
        // The contact id is stored as a string; loadImage parses it back with Integer.valueOf.
        prefs.putString(PREF_PREFIX_KEY_CONTACTID + appWidgetId, contactId);
        prefs.putString(PREF_PREFIX_KEY_NAME + appWidgetId, text);
        prefs.putString(PREF_PREFIX_KEY_LABEL + appWidgetId, label);
        // commit the change of the settings file
        prefs.commit();
    }

    // Read the number from the SharedPreferences object for this widget.
    // If there is no preference saved, return an empty string
    static String loadNumber(Context context, int appWidgetId) {
        // get the settings file of the application
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing key yields "" and never null, so callers can put the result straight into
        // views and intents.
        String number = prefs.getString(PREF_PREFIX_KEY_NUMBER + appWidgetId, null);
        if (number != null) {
            return number;
        } else {
            return "";
        }
    }

    // Read the label from the SharedPreferences object for this widget.
    // If there is no preference saved, return an empty string
    static String loadLabel(Context context, int appWidgetId) {
        // get the settings file of the application
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String label = prefs.getString(PREF_PREFIX_KEY_LABEL + appWidgetId, null);
        if (label != null) {
            return label;
        } else {
            return "";
        }
    }

    // Read the name from the SharedPreferences object for this widget.
    // If there is no preference saved, return an empty string
    static String loadName(Context context, int appWidgetId) {
        // get the settings file of the application
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        String name = prefs.getString(PREF_PREFIX_KEY_NAME + appWidgetId, null);
        if (name != null) {
            return name;
        } else {
            return "";
        }
    }

    // Read the contact id from the SharedPreferences object for this widget
    // and return the image of that contact; the default id is "0"
    static Bitmap loadImage(Context context, int appWidgetId) {
        // get the settings file of the application
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // A missing key yields "0", which imageForUser maps to the default picture. A non-numeric
        // stored string makes Integer.valueOf throw NumberFormatException.
        String contactId = prefs.getString(PREF_PREFIX_KEY_CONTACTID + appWidgetId, "0");
        if (contactId == null) {
            contactId = "0";
        }
        Bitmap result = UserImage.imageForUser(Integer.valueOf(contactId));
        return result;
    }

    /**
     * Removes the four keys of one widget; onDeleted calls this for each removed widget.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        // open settings file
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
        // remove data from the open settings file
        prefs.remove(PREF_PREFIX_KEY_NUMBER + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_CONTACTID + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_NAME + appWidgetId);
        prefs.remove(PREF_PREFIX_KEY_LABEL + appWidgetId);
        // commit the change of the settings file
        prefs.commit();
    }

    static void loadAllTitlePrefs(Context context, ArrayList<Integer> appWidgetIds,
        ArrayList<String> texts) {
    }
}
