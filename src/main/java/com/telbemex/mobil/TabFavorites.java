/*
 * Shows the user's favorite numbers in a tab, ordered by their stored position; a long press
 * removes an entry and tapping a row dials it. Each resume queries
 * ContentDescriptor.Favorites.CONTENT_URI and wraps the cursor in a new
 * PhonebookFavoritesCursorAdapter. The static refresh() requeries through the SELF instance after
 * a delete, so it needs onCreate and onResume to have run first. Adding a favorite is left to
 * Dialpad.showFavorites.
 */
package com.telbemex.mobil;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telbemex.mobil.Db.Favorite;
import com.telbemex.mobil.Db.Tables.ContentDescriptor;
import com.telbemex.mobil.adapter.PhonebookFavoritesCursorAdapter;

public class TabFavorites extends Activity {

	/**
	 * Assigned in onCreate so the static refresh() can reach the adapter of the current tab.
	 */
	public static TabFavorites SELF;
	protected ContentResolver  contentResolver;
	protected Cursor favoritesCursor;

	// This is our adapter that wraps our query cursor and data.
	protected PhonebookFavoritesCursorAdapter favoriteAdapter;
	protected ListView lView;
	protected int REQUEST_FAVORITES = 3002;
	public static final int CONTACT_PICKER_RESULT = 3001;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		SELF = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume, so favorites added elsewhere appear when the tab
		// is shown again.
		makeCursor();
	}

	protected Cursor getCursor() {

		Uri uri = ContentDescriptor.Favorites.CONTENT_URI;	

		String[] projection = null;

		String selection = null;

		String[] selectionArgs = null;

		contentResolver = getContentResolver();

		// Rows are ordered by favorite_position ascending, so the stored position decides the
		// display order.
		String sortOrder = "favorite_position ASC";

		// The previous cursor is closed before the requery replaces it, so repeated calls from
		// onResume and refresh() keep only one cursor open.
		if (favoritesCursor != null) {
			favoritesCursor.close();
		}
		favoritesCursor = contentResolver.query(uri,projection,selection,selectionArgs,sortOrder);
		return favoritesCursor;
	}

	protected void makeCursor () {
		  int[] toViews = {};
		  // Create the adapter we will use to display the loaded data.
		  String[] fromColumns = new String[0];
		  // No column mapping is given; PhonebookFavoritesCursorAdapter does all row binding.
		  favoriteAdapter = new PhonebookFavoritesCursorAdapter(this, R.layout.favorite_cell, getCursor(), fromColumns, toViews);
		  lView = (ListView) findViewById(R.id.favorites);
		  lView.setAdapter(favoriteAdapter);
		  registerForContextMenu(lView);
	}

	@Override
	public void onStop() { 
		super.onStop(); 
		// The cursor is closed when the tab stops; the next onResume opens a new one through
		// makeCursor.
		if (favoritesCursor != null) {
			favoritesCursor.close();
		} 
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// Which menu item was chosen is never checked, so any selection deletes the long-pressed
		// favorite, found by its _id column.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		  int position = info.position;
		  Cursor tmpCursor = (Cursor) (favoriteAdapter.getItem(position));
	      int pos = tmpCursor.getColumnIndex("_id");
	      
	      String id = tmpCursor.getString(pos);
	      ContentResolver resolver = getContentResolver();
	      String selection = "_id= ?";
	      String[] args = {id};
	      Log.i("TabFavorites", "remove id:"+id);
	      // The _id goes in as a bound argument for "_id= ?". refresh() then requeries so the list
	      // drops the removed row.
	      resolver.delete(ContentDescriptor.Favorites.CONTENT_URI, selection, args);
	      refresh ();
	      
	      return true;
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		  int position= info.position;
		  Cursor tmpCursor = (Cursor) (favoriteAdapter.getItem(position));
	      int pos = tmpCursor.getColumnIndex("favorite_number");
	      String number = tmpCursor.getString(pos);
	      // A Favorite is built from the row's number only to find a contact. The header shows
	      // that contact's name, or falls back to the number when the name is null.
	      Favorite tmpFav = new Favorite(number);
	      super.onCreateContextMenu(menu, v, menuInfo);

	      // the title context menu entry
	      if (tmpFav.getContact().getName() != null) {
		      menu.setHeaderTitle(tmpFav.getContact().getName());
	      } else {
		      menu.setHeaderTitle(tmpFav.getContact().getNumber());	    	  
	      }
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.delete_menu, menu);
	}
	
	public void callFromFavorite (View view) {
		// The position of the tapped view's row gives its favorite_number. Dialing goes through
		// the same Dialpad.callFromHistory path that the call history tab uses.
		int position = lView.getPositionForView(view);
        Cursor tmpCursor = (Cursor) (favoriteAdapter.getItem(position));
        int pos = tmpCursor.getColumnIndex("favorite_number");
        String number = tmpCursor.getString(pos);
        Dialpad.callFromHistory(number);
	}
	
	public void addFavorite (View view) {
		// This tab does not add favorites itself; it asks Dialpad to show its favorites screen.
		Dialpad.showFavorites();
	}
	
    @Override
    public void onBackPressed() {
        // Back is passed to the parent activity that hosts this tab instead of closing only the
        // tab.
        this.getParent().onBackPressed();
        return;
    }
    
    public static void refresh () {
		// Binds a fresh cursor from getCursor() and notifies the list, so it shows the current
		// rows of the Favorites table.
		SELF.favoriteAdapter.changeCursor(SELF.getCursor ());
		SELF.favoriteAdapter.notifyDataSetChanged();
	}
}
