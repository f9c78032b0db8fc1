/*
 * Extends a dialled number with its favorites row id and its place in the list. The setters fill
 * both after construction, and both stay 0 until then.
 */
package com.telbemex.mobil.Db;

/**
 * One favorite number, its row id and its place in the favorites list.
 */
public class Favorite extends Call {

	protected int id;
	protected int position;

	public Favorite(String number) {
		super(number);
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
