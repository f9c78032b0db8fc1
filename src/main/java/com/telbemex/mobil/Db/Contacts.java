package com.telbemex.mobil.Db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide cache of Contact objects keyed by normalized number. This class never removes
 * entries.
 */
public class Contacts {

	//////////////////////////////////////////////////////////////////////
	// properties
	//////////////////////////////////////////////////////////////////////
	
	// cache of loaded contacts, idToIndex holds the normalized numbers
	// at the same positions
	protected static ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Must grow in step with contacts, so position i in both lists refers to the same number.
	 */
	protected static ArrayList<String> idToIndex = new ArrayList<String>();
	
	
	//////////////////////////////////////////////////////////////////////
	// functions
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * returns the Contact for the given number,
	 * loading it if it isn't cached yet
	 * @param number (String)
	 * @return contact (Class)
	 */
	public static Contact getContact( String number ) {
		
		// clean up the number
		String numberForSearch = normalizePhoneNumber( number );
		
		// test if a contact with this number is already loaded
		Integer result = idToIndex.indexOf( numberForSearch );
		
		Contact searchedContact = null;
		
		// if contact was found return it
		if ( result != -1 ) {
			searchedContact = contacts.get( result );
		} else {
			// load the contacts data
			Contact newContact = new Contact( numberForSearch );
			
			// add the searched data to the contactlist and idToIndex
			idToIndex.add( numberForSearch );
			// Added right after the key so both lists keep matching positions. The indexOf that
			// follows therefore always finds the new entry.
			contacts.add( newContact );
			
			// make the new contents matching the testvalues
			result = idToIndex.indexOf( numberForSearch );
			
			// return the searched contact
			if ( result != -1 ) {
				searchedContact = contacts.get( result );
			}
			
		}
		
		// return the contact
		return searchedContact;
	}

	
	
	/**
	 * cleans up a phone number
	 * returns a trimmed phone number
	 * @param String number
	 * @return String number
	 */
	public static String normalizePhoneNumber( String number ) {
	
		// replace all non numberic stuff from the number
		// and replace the plus with doublezero
		String num = number.replace("+", "00");
		String trimmedNumber = "";
		
		// Keeps only digits, so letters, spaces and separators are dropped. A null number already
		// throws at replace.
		for ( int i = 0; i < num.length(); ++i ) {
			String c = num.substring( i, i + 1 );
			if ( c.matches("\\d") ) {
				trimmedNumber += c;
			}
		}
		
		// matches 0049 at the beginning of the number
    	Pattern pattern = Pattern.compile("^0049");
    	Matcher matcher = pattern.matcher(trimmedNumber);
	    	
		// exchange 0049 with 0
		trimmedNumber = matcher.replaceFirst("0");
		
		// Example: "+49 (30) 123-45" becomes "0049 (30) 123-45", then "00493012345", and finally
		// "03012345".
		return trimmedNumber;
	}
	
}
