/*
 * Lists the stored call history, newest first, in a tab, where a long press deletes an entry and
 * tapping a row calls the number through Dialpad. Each resume queries the content provider at
 * ContentDescriptor.CallHistory.CONTENT_URI and builds a new CallHistoryCursorAdapter. The static
 * refresh() requeries and rebinds that adapter after a delete. It reaches the live tab through
 * SELF, so it works only after onCreate and onResume have run.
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

import com.telbemex.mobil.Db.Tables.ContentDescriptor;
import com.telbemex.mobil.adapter.CallHistoryCursorAdapter;

public class TabCallHistory extends Activity {

	/**
	 * Set in onCreate so that the static refresh() can reach the current instance and its adapter.
	 */
	public static TabCallHistory SELF;
	protected Cursor historyCursor;

	// This is our adapter that wraps our query cursor and data.
	protected CallHistoryCursorAdapter historyAdapter;
	protected ListView lView;

	@Override
    public void onCreate(Bundle savedInstanceState) {

        SELF = this;
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.call_history);	    
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new cursor and adapter are built on every resume, so the list reflects rows added
		// while the tab was hidden.
		makeCursor();
	}

	  protected Cursor getCursor() {

	    Uri uri = ContentDescriptor.CallHistory.CONTENT_URI;	

	    String[] projection = null;

	    String selection = null;

	    String[] selectionArgs = null;

	    // Rows come back newest first, ordered by callhistory_date descending.
	    String sortOrder = "callhistory_date DESC";

	    ContentResolver cr = getContentResolver();
	    // The previous cursor is closed before it is replaced, so each requery from onResume or
	    // refresh() does not leave the old one open.
	    if (historyCursor != null) {
	    	historyCursor.close();
	    }
	    historyCursor = cr.query(uri,projection,selection,selectionArgs,sortOrder);
	    return historyCursor;

	  }
	  
	  protected void makeCursor () {
		  // Both mapping arrays are empty, so CallHistoryCursorAdapter has to bind each row
		  // itself.
		  int[] toViews = {};
		  // Create the adapter we will use to display the loaded data.
		  String[] fromColumns = new String[0];
		  historyAdapter = new CallHistoryCursorAdapter(this, R.layout.call_history_cell, getCursor(), fromColumns, toViews);
		  lView = (ListView) findViewById(R.id.call_history);
		  lView.setAdapter(historyAdapter);
		  registerForContextMenu(lView);
	  }
	  
	  @Override
	  public void onStop() { 
		  super.onStop(); 
		  // The cursor is released when the tab stops, and onResume opens a new one.
		  if (historyCursor != null) {
			  historyCursor.close();
		  } 
	  }

	  @Override
	  public boolean onContextItemSelected (MenuItem item) {
		  // The chosen menu item is not checked, so any item in this menu deletes the long-pressed
		  // row, identified by its _id.
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		  int position = info.position;
		  Cursor tmpCursor = (Cursor) (historyAdapter.getItem(position));
	      int pos = tmpCursor.getColumnIndex("_id");
	      
	      String id = tmpCursor.getString(pos);
	      ContentResolver resolver = getContentResolver();
	      String selection = "_id= ?";
	      String[] args = {id};
	      Log.i("TabCallHistory", "remove id:"+id);
	      // The id is passed as a bound argument to the "_id= ?" selection, and refresh() then
	      // requeries so the row disappears from the list.
	      resolver.delete(ContentDescriptor.CallHistory.CONTENT_URI, selection, args);
	      refresh ();
	      
	      return true;
	  }
	  
	  @Override
	  public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)  
	  {
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		  int position= info.position;
		  Cursor tmpCursor = (Cursor) (historyAdapter.getItem(position));
	      int pos = tmpCursor.getColumnIndex("callhistory_number");
	      String number = tmpCursor.getString(pos);
	      // The row's number is wrapped in a Call to look up a contact. The menu header shows the
	      // contact's name, or the number when no name is found.
	      com.telbemex.mobil.Db.Call tmpCall = new com.telbemex.mobil.Db.Call(number);
	      super.onCreateContextMenu(menu, v, menuInfo);

	      // the title context menu entry
	      if (tmpCall.getContact().getName() != null) {
		      menu.setHeaderTitle(tmpCall.getContact().getName());
	      } else {
		      menu.setHeaderTitle(tmpCall.getContact().getNumber());	    	  
	      }
	      MenuInflater inflater = getMenuInflater();
	      inflater.inflate(R.menu.delete_menu, menu);
	}
	  
	public void callFromHistory (View view) {
		// The row is found from the tapped view's position in the list, and its callhistory_number
		// is handed to Dialpad to dial.
		int position = lView.getPositionForView(view);
        Cursor tmpCursor = (Cursor) (historyAdapter.getItem(position));
        int pos = tmpCursor.getColumnIndex("callhistory_number");
        String number = tmpCursor.getString(pos);
        Dialpad.callFromHistory(number);
	}
	
	public static void refresh () {
		// Swaps in a fresh cursor from getCursor(), which has already closed the old one, and then
		// tells the list to redraw.
		SELF.historyAdapter.changeCursor(SELF.getCursor ());
		SELF.historyAdapter.notifyDataSetChanged();
	}
	
    @Override
    public void onBackPressed() {
        // Back is forwarded to the parent activity that hosts this tab, so it acts on the whole
        // tab screen.
        this.getParent().onBackPressed();
        return;
    }    
}
