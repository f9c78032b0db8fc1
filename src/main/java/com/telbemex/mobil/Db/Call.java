/*
 * Pairs a dialled number with its phonebook contact, which Contacts looks up by that number each
 * time getContact is called.
 */
package com.telbemex.mobil.Db;

/**
 * One dialled number of the call history, with the phonebook entry found for it.
 */
public class Call {

	protected String number;

	public Call(String number) {
		this.number = number;
	}

	public Contact getContact() {
		return Contacts.getContact(number);
	}
}
