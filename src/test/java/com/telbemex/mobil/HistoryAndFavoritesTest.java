/*
 * Builds Dialpad's call-history and favorites tabs as children of a Dialpad, fills the app's own
 * tables through insert, and checks row order, shown names, deletion by context menu, the row
 * buttons that hand a number or a request back to the Dialpad, and the trimming of history when a
 * call is prepared. Every list is read through list(), which waits until each adapter row has a
 * view, because title() and deleteRow() index child views directly.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.telbemex.mobil.Db.Tables.ContentDescriptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Dialpad's left-menu tabs, call history and favorites, over the app's own tables.
 */
public class HistoryAndFavoritesTest extends AppTest {

    // a tab as Dialpad's TabHost holds it
    private <T extends Activity> T tab(Class<T> screen, Dialpad dialpad) {
        // The parent is set on the unstarted controller, before setup runs the tab's create, so
        // getParent() already returns the Dialpad when the tab first needs it; the call and
        // add-favorite buttons below depend on reaching that Dialpad.
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        shadowOf(controller.get()).setParent(dialpad);
        return controller.setup().get();
    }

    private static ListView list(Activity tab, int id) throws InterruptedException {
        ListView list = tab.findViewById(id);
        // getChildAt only covers rows that have views, so the wait holds until every row is laid
        // out; a list with no rows meets this condition at once.
        waitFor(() -> list.getChildCount() == list.getCount());
        return list;
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    // long press on the row, then the context menu's delete
    private static void deleteRow(ListView list, int row) {
        list.getChildAt(row).performLongClick();
        // The long press opens the context menu as the latest alert dialog, and its first item is
        // the delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void historyListsNewestFirstWithNamesAndDeletesByContextMenu() throws Exception {
        TestContacts.add(51, "Erika Muster", "030333444");
        // The unknown number gets the older time and the contact's number the newer, so the
        // expected order, newest first, is the reverse of insertion, and the newer row shows the
        // contact's name found through TestContacts instead of its number.
        insert(ContentDescriptor.CallHistory.CONTENT_URI, "callhistory_number", "030999888", "callhistory_date", "2026-12-01 09:00:00");
        insert(ContentDescriptor.CallHistory.CONTENT_URI, "callhistory_number", "030333444", "callhistory_date", "2026-12-02 09:00:00");
        TabCallHistory history = tab(TabCallHistory.class, dialpad());
        ListView list = list(history, R.id.call_history);
        assertEquals("Erika Muster", title(list, 0));
        assertEquals("030999888", title(list, 1));

        // Deleting the first row, the newest, must leave the older unknown number; the list goes
        // through list() again so its child views are laid out anew.
        deleteRow(list, 0);
        waitFor(() -> list.getCount() == 1);
        assertEquals("030999888", title(list(history, R.id.call_history), 0));
    }

    @Test
    public void historyRowCallButtonPutsItsNumberIntoTheDialpad() throws Exception {
        insert(ContentDescriptor.CallHistory.CONTENT_URI, "callhistory_number", "030777666", "callhistory_date", "2026-12-01 09:00:00");
        Dialpad dialpad = dialpad();
        ListView list = list(tab(TabCallHistory.class, dialpad), R.id.call_history);
        // The tab's call button writes into its parent's display, which is why the tab was built
        // with this same Dialpad.
        click(list.getChildAt(0), R.string.call);
        assertEquals("030777666", display(dialpad));
    }

    @Test
    public void favoritesListByPositionDeleteByContextMenuAndAddThroughThePhonebook() throws Exception {
        // Position 2 is inserted before position 1, so the listed order proves sorting by position
        // rather than by insertion.
        insert(ContentDescriptor.Favorites.CONTENT_URI, "favorite_number", "030200002", "favorite_position", "2");
        insert(ContentDescriptor.Favorites.CONTENT_URI, "favorite_number", "030100001", "favorite_position", "1");
        Dialpad dialpad = dialpad();
        TabFavorites favorites = tab(TabFavorites.class, dialpad);
        ListView list = list(favorites, R.id.favorites);
        assertEquals("030100001", title(list, 0));
        assertEquals("030200002", title(list, 1));

        deleteRow(list, 1);
        waitFor(() -> list.getCount() == 1);

        click(favorites, R.string.addFavorite);
        // The Phonebook is started through the Dialpad, the tab's parent, so the intent is read
        // from the Dialpad's shadow; its TYPE extra puts the Phonebook into favorites mode.
        Intent phonebook = shadowOf(dialpad).getNextStartedActivity();
        assertStarted(phonebook, Phonebook.class);
        assertEquals(Phonebook.FAVORITES, phonebook.getStringExtra(Phonebook.TYPE));
    }

    @Test
    public void preparingACallKeepsTwentyHistoryRows() throws Exception {
        // The loop starts at 10 so the minute in each date always has two digits and the text sort
        // "callhistory_date ASC" follows time order; the rows carry the numbers 030100010 to
        // 030100034.
        for (int i = 10; i < 35; i++) {
            insert(ContentDescriptor.CallHistory.CONTENT_URI, "callhistory_number", "0301000" + i, "callhistory_date", "2026-11-01 10:" + i + ":00");
        }
        waitForStarted(prepareCall("01701000501", "verified", "030555777"));
        try (Cursor rows = app.getContentResolver().query(ContentDescriptor.CallHistory.CONTENT_URI, null, null, null,
                "callhistory_date ASC")) {
            // Of the 25 inserted rows the oldest left is i = 16, so the six with i from 10 to 15
            // were dropped; i from 16 to 34 is 19 rows, and the twentieth is the row the prepared
            // call added.
            assertEquals(20, rows.getCount());
            rows.moveToFirst();
            assertEquals("030100016", rows.getString(rows.getColumnIndex("callhistory_number")));
        }
    }
}
