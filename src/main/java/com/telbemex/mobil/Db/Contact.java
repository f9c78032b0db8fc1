package com.telbemex.mobil.Db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.telbemex.mobil.TelbeMexMobil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * Holds one phone number and the contacts-database entry found for it. The lookup happens once, in
 * the constructor.
 */
public class Contact {

	//////////////////////////////////////////////////////////////////////
	// properties
	//////////////////////////////////////////////////////////////////////
	
	protected String searchNumber = null;
	
	// name of the contact, entry from the contact database
	protected String contactName = null;
	/**
	 * Guards the lookup, so a later getContactData call only replaces searchNumber and keeps the
	 * data already loaded.
	 */
	protected boolean contactDataLoaded = false;

	// id of the contact, entry from the db, needed for the pic loading
	protected String contactID = "0";
	
	// phone number of this contact, this is different from the
	// searched number because maybe there are only letters in it
	protected String contactPhoneNumber = null;
	
	/* the label of contacts number
	 * (mobile, home, ... , custom) */
	protected String contactPhoneLabel;
	
	/* the location from the number
	 * null if not loaded */
	protected String numberLocation = null;
	
	
	//////////////////////////////////////////////////////////////////////
	// public API
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * Create instance of contact and load data from
	 * contactDB
	 * @param String number
	 */
	public Contact(String number) {
		getContactData(number);
	}
	
	/**
	 * search contact data through contactDB
	 * @param String number
	 */
	public void getContactData(String number) {
		// set the current number for this instance
		searchNumber = number;
		
		// dont fit if data already fits
		if (contactDataLoaded == false) {
			// call functions to get further info
			getContactDisplayNameByNumber( number );
			
			// data for this instance loaded
			contactDataLoaded = true;
		}
	}
	
	/**
	 * returns the number of the contact 
	 * @return String phone number
	 */
	public String getNumber() {
		// Prefers the number as stored in the contact and falls back to the searched number when
		// no row was found.
		return contactPhoneNumber != null
				? contactPhoneNumber
				: searchNumber;
	}
	
	
	/**
	 * returns the contacts number label
	 * @return String Label
	 */
	public String getNumberLabel() {
		return contactPhoneLabel;
	}
	
	
	/**
	 * returns the name of this contact
	 * @return String name
	 */
	public String getName() {
		return contactName;
	}
	
	
	/**
	 * returns the contact id of this number
	 * @return String id
	 */
	public String getContactId() {
		return contactID == ""
				? "0"
				: contactID;
	}
	
	
	/**
	 * returns the geolocation of the number
	 * @return String geoloaction
	 */
	public String getGeolocation() {
		
		// load the geolocation if neccassary
		if (numberLocation == null) {
			
			// init the phone number util
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			
			try {
				// "DE" is the default region, so numbers without a country code are parsed as
				// German. The description is returned in German.
				Phonenumber.PhoneNumber pNumber = phoneUtil.parse( getNumber(), "DE");
				PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
				numberLocation = geocoder.getDescriptionForNumber(pNumber, Locale.GERMAN);
				
			} catch (NumberParseException e) {
				// location = empty if the number can't be parsed
				numberLocation = "";
			}
		}
		
		// Computed on the first call only. An unparseable number caches "", so it is not parsed
		// again.
		return numberLocation;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	// private functions
	//////////////////////////////////////////////////////////////////////
	
    /**
     * Get information about a phone number from the contacts db and
     * store id, display name, phone type label and phone number
     */
    private void getContactDisplayNameByNumber(String number) {
    	
        // The number is URL-encoded because it becomes a path segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        
        String[] name = { "", "", ""};

        ContentResolver contactDB = TelbeMexMobil.getContext().getContentResolver();

        // Columns 2, 3 and 4 are read below by position, so this order must stay number, label,
        // type.
        String[] fieldList = {
                "_id",
                "display_name",
                "number",
                "label",
                "type"
        };

        Cursor cursor = contactDB.query(uri, fieldList, null, null, null);
        
        if (cursor != null) {

        	try {
	            // An empty result leaves name and number null and the id "0".
	            if (cursor.getCount() > 0) {
	            	
	                // flag for loop
	                boolean ok = false;
	
	                // fetch id
	                do {
	                    // The loop ends at the first row whose number matches exactly (ignoring
	                    // case) or at the last row, so with no match the last row's data is used.
	                    // The count check above means moveToNext always lands on a row.
	                    cursor.moveToNext();
	                    
	                    String phoneNumber = cursor.getString( cursor.getColumnIndex( cursor.getColumnName(2) ));
	                    
	                    // if this value matches
	                    if ( number.equalsIgnoreCase(phoneNumber) || cursor.isLast() ) {
	                    	
	        	            // set the found value
	        	            ok = true;
	        	            
	        	            // collect contact informations
	        	            contactName = cursor.getString(cursor.getColumnIndex("display_name"));
	        	            contactID = cursor.getString(cursor.getColumnIndex("_id"));
	        	            int phoneType = cursor.getInt( cursor.getColumnIndex( cursor.getColumnName(4) ) );
	        	            String customLabel = cursor.getString( cursor.getColumnIndex( cursor.getColumnName(3) ) );
	        	            CharSequence phoneLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel( TelbeMexMobil.getContext().getResources(), phoneType, customLabel);
	        	            
	        	            // getTypeLabel turns the type into a localized label and uses
	        	            // customLabel for the custom type.
	        	            contactPhoneLabel  = (String) phoneLabel;
	        	            
	        	            // and the contatcs phone number
	        	            contactPhoneNumber = phoneNumber;
	        	            
	                    }
	                    
	        		// stops at the matching number or at the last row
	                } while ( ! ok );
	                
	            }
	            
        	} finally {
        		// close the cursor
	            if (cursor != null) {
	                // Closed in finally so that a failing read still releases the cursor.
	                cursor.close();
	            }
        	}
        }
    }

}
