/*
 * Shows the device's contact phone numbers sorted by display name, with a search field that
 * filters the list as the user types. The TYPE extra of the launching intent puts the shared
 * adapter into calling, favorites or widget mode. Buttons in each row reach the static handlers,
 * which forward through SELF to the instance methods. Those methods read the row's number from the
 * adapter cursor and then return it as the activity result, append it to the favorites table or
 * delete it from that table. onCreate must run before the handlers so that SELF is set, and
 * onResume must run so that lView and phonebookAdapter exist.
 */
package com.telbemex.mobil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbemex.mobil.Db.Tables.ContentDescriptor;
import com.telbemex.mobil.adapter.PhonebookCursorAdapter;
import com.telbemex.mobil.adapter.PhonebookFavoritesCursorAdapter;
import com.telbemex.mobil.elements.CbCActivity;

/**
 * Activty list the Phonebook entries of the phone.
 * It can be used to call a number, to add favorites or to pick a number for the widget.
 */
public class Phonebook extends CbCActivity {
	/**
	 * Key of the intent extra that selects the mode; its value is compared case-insensitively
	 * against CALL, FAVORITES and WIDGET.
	 */
	public static final String TYPE =  "com.zerotenzerotwelve.togo.PHONEBOOK_TYPE";
 	public static final String CALL  = "com.zerotenzerotwelve.togo.PHONEBOOK_CALL";
 	public static final String FAVORITES  = "com.zerotenzerotwelve.togo.PHONEBOOK_FAVORITES";
 	public static final String WIDGET  = "com.zerotenzerotwelve.togo.PHONEBOOK_WIDGET";
	
 	// declare the adapter and cursor
 	protected Cursor phonebookCursor;
 	protected Cursor favoritesCursor;
	protected PhonebookCursorAdapter phonebookAdapter;
	protected PhonebookFavoritesCursorAdapter favoriteAdapter;
	// Phonebook
	protected ListView lView;
    protected ListView favView;
    
    /**
     * Set in onCreate to the most recently created instance, so the static handlers always act on
     * that instance.
     */
    public static Phonebook SELF;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_layout);
        super.setRightMenu("");
        super.createTheViewContent("phonebook");
        super.setBackButton(true);
        Phonebook.SELF = this;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	Intent intent = getIntent();
		String type = Phonebook.CALL;

		// If the extra is missing, type becomes null; both mode checks below then fail and the
		// adapter stays in calling mode.
		try {type = intent.getStringExtra(Phonebook.TYPE);} catch(Exception e) {}
        
    	ContentResolver cr = getContentResolver();
    	String[] from = {};
    	int[] to = {};
    	
    	lView = (ListView)findViewById(R.id.phonebook);
    	Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    	String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        // A null projection returns every column, which includes the DATA column the row handlers
        // read the number from.
        phonebookCursor = cr.query(uri, null, null, null, sortOrder);
        // Ties the cursor to the activity lifecycle, so a new cursor is queried and managed on
        // every resume.
        startManagingCursor(phonebookCursor);
        phonebookAdapter = new PhonebookCursorAdapter(this, R.layout.phonebook_cell, phonebookCursor, from, to);
        // Calling mode is set first as the default; the branches below switch the adapter to
        // favorites or widget mode.
        phonebookAdapter.setUseForCalling();
        lView.setAdapter(phonebookAdapter);
    	lView.setDividerHeight(0);
    	
        if(Phonebook.FAVORITES.equalsIgnoreCase(type)) {
        	phonebookAdapter.setUseForFavorites();
		} else if(Phonebook.WIDGET.equalsIgnoreCase(type)) {
        	phonebookAdapter.setUseForWidget();
        }

		// text input feld zum filtern
		final EditText searchField = (EditText) findViewById(R.id.searchfield);
		searchField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				// Every edit re-runs the adapter filter with the full current text, so clearing
				// the field restores the whole list.
				phonebookAdapter.getFilter().filter(s.toString()!=null?s.toString():"");
			}
		});
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		    @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Search and Next only close the soft keyboard and report the action as handled;
		        // other actions return false and keep their default behaviour.
		        if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT) {
		            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0); 
		            
		            handled = true;
		        }
		        return handled;
		    }
		});
    }
    
    @Override
    public void onBackPressed() {
    	// The base class decides whether Back closes an open menu instead; only when it returns
    	// true does the activity finish with RESULT_CANCELED.
    	if(super.onBackPressedCheckForMenu()) {
	    	Intent setIntent = new Intent();
			setResult(RESULT_CANCELED, setIntent);
	    	finish();
    	}
	}
    
	// static methods for calling
    public static void callNumber(View v) {
    	// Row buttons call these static methods, which delegate to the live instance held in SELF.
    	Phonebook.SELF.callFromPhonebook(v);
    }
    public static void addFavoriteNumber(View v) {
    	Phonebook.SELF.addtoFavorites(v);
    }
    public static void removeFavoriteNumber(View v) {
    	Phonebook.SELF.removeFromFavorite(v);
    }
    public static void setForWidget(View v) {
    	Phonebook.SELF.userForWidget(v);
    }
    
    
    public void userForWidget(View v) {
    	
    }
    
    public void callFromPhonebook(View v) {
    	final EditText searchField = (EditText) findViewById(R.id.searchfield);
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        
    	// v is a button inside a row, so its parent is the row view that the ListView can map back
    	// to a position.
    	int position = lView.getPositionForView((View)v.getParent());
    	
    	// getItem returns the adapter cursor moved to that position, so DATA is read from the
    	// tapped row.
    	Cursor selection = (Cursor)phonebookAdapter.getItem(position);
    	int index = selection.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
    	String number = selection.getString(index);
    	Intent setIntent = new Intent();
    	setIntent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    	// return the selected number to the calling activity
    	setIntent.putExtra("number", number);
    	// The caller receives the number under the "number" extra with RESULT_OK.
    	Phonebook.this.setResult(RESULT_OK, setIntent);
    	
    	Phonebook.this.finish();
    }
    
    public void addtoFavorites(View v) {
    	int position = lView.getPositionForView((View)v.getParent());
    		
    	Cursor selection = (Cursor)phonebookAdapter.getItem(position);
    	int index = selection.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
    	String number = selection.getString(index);
    	// Sorting descending puts the highest position in the first row: with positions 1 and 3
    	// stored, favpos becomes 4, and with an empty table it stays 1.
    	int favpos = 1;
    	ContentResolver cr = getContentResolver();
    	Cursor c = cr.query(ContentDescriptor.Favorites.CONTENT_URI, null, null, null, "favorite_position DESC");
    	// new favorite goes after the highest existing position
    	if(c != null && c.getCount() > 0) {
    		c.moveToNext();
    		favpos = c.getInt(c.getColumnIndex("favorite_position")) + 1;
    	}
    	if (c != null) c.close();
    	ContentValues val = new ContentValues();
    	val.put("favorite_number", number);
    	val.put("favorite_position", favpos);
    	cr.insert(ContentDescriptor.Favorites.CONTENT_URI, val);
    	
    	// Tells the list to rebind its rows after the favorites table changed.
    	phonebookAdapter.notifyDataSetChanged();
    }
    
    public void removeFromFavorite(View v) {
    	int position = lView.getPositionForView((View)v.getParent());
    		
    	Cursor selection = (Cursor)phonebookAdapter.getItem(position);
    	int index = selection.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
    	String number = selection.getString(index);
    	
    	ContentResolver cr = getContentResolver();
    	String[] where = {number};
    	// Deletes every favorites row whose number equals this exact string, so duplicate entries
    	// are all removed together.
    	cr.delete(ContentDescriptor.Favorites.CONTENT_URI, "favorite_number=?", where);
    	
    	phonebookAdapter.notifyDataSetChanged();
    }
}
