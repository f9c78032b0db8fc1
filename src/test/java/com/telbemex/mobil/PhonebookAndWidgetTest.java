/*
 * Runs the Phonebook in its three modes, plain listing with search, picking a number for the
 * Dialpad, and starring favorites, then drives the favorite home-screen widget from its configure
 * screen through update, tap and deletion, plus a configure start without a widget id. Contacts
 * come from TestContacts and favorites are read straight from the app's Favorites table, so each
 * check sees the stored state and not only the screen.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbemex.mobil.Db.Tables.ContentDescriptor;
import com.telbemex.mobil.widget.FavoriteConfigure;
import com.telbemex.mobil.widget.FavoriteProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The Phonebook in its calling, favorites and widget modes, and the favorite widget.
 */
public class PhonebookAndWidgetTest extends AppTest {

    private static ListView rows(Activity phonebook) throws InterruptedException {
        ListView list = phonebook.findViewById(R.id.phonebook);
        // Besides every row having a view, this needs at least one row, so the wait does not end
        // on a list that is still empty.
        waitFor(() -> list.getCount() > 0 && list.getChildCount() == list.getCount());
        return list;
    }

    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private boolean isFavorite(String number) {
        // Reads the Favorites table directly, so the answer does not depend on which star button
        // the row shows.
        try (Cursor c = app.getContentResolver().query(ContentDescriptor.Favorites.CONTENT_URI, null,
                "favorite_number=?", new String[] {number}, null)) {
            return c.getCount() > 0;
        }
    }

    @Test
    public void contactsAreListedByNameAndTheSearchFieldNarrowsThem() throws Exception {
        // The contacts are added in reverse of alphabetical order, so the listed order proves
        // sorting by name.
        TestContacts.add(61, "Zora Zett", "030600001");
        TestContacts.add(62, "Anna Alt", "030600002");
        Phonebook phonebook = Robolectric.buildActivity(Phonebook.class).setup().get();
        ListView list = rows(phonebook);
        assertEquals(2, list.getCount());
        assertEquals("Anna Alt", name(list, 0));
        assertEquals("Zora Zett", name(list, 1));

        ((EditText) phonebook.findViewById(R.id.searchfield)).setText("zor");
        waitFor(() -> list.getCount() == 1);
        assertEquals("Zora Zett", name(rows(phonebook), 0));
    }

    @Test
    public void pickedContactsNumberGoesBackIntoTheDialpad() throws Exception {
        TestContacts.add(63, "Udo Ulm", "030600003");
        Dialpad dialpad = dialpad();
        click(dialpad, R.string.kontakte);
        // The Dialpad's contacts button starts the Phonebook for a result; building the Phonebook
        // from that same intent gives it the mode and extras the Dialpad sent.
        IntentForResult request = shadowOf(dialpad).getNextStartedActivityForResult();
        Phonebook phonebook = Robolectric.buildActivity(Phonebook.class, request.intent).setup().get();

        click(rows(phonebook).getChildAt(0), R.string.call);
        assertEquals(Activity.RESULT_OK, shadowOf(phonebook).getResultCode());
        // receiveResult matches the request intent to hand the Phonebook's result to the Dialpad's
        // result handler, as the system does when the Phonebook finishes.
        shadowOf(dialpad).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(phonebook).getResultIntent());
        assertEquals("030600003", display(dialpad));
    }

    @Test
    public void starAddsTheFavoriteAndPressedAgainRemovesIt() throws Exception {
        TestContacts.add(64, "Ida Iser", "030600004");
        Phonebook phonebook = Robolectric.buildActivity(Phonebook.class,
                new Intent().putExtra(Phonebook.TYPE, Phonebook.FAVORITES)).setup().get();
        View row = rows(phonebook).getChildAt(0);
        // In favorites mode a row hides its call button.
        assertEquals(View.GONE, row.findViewById(R.id.callFromPhonebook).getVisibility());

        // The table is checked right after the click, while the swap of the star buttons is waited
        // for.
        click(row, R.string.saveToFavorite);
        assertTrue(isFavorite("030600004"));
        waitFor(() -> row.findViewById(R.id.removeFromFavorite).getVisibility() == View.VISIBLE);

        click(row, R.string.removeFromFavorite);
        assertFalse(isFavorite("030600004"));
        waitFor(() -> row.findViewById(R.id.saveToFavorite).getVisibility() == View.VISIBLE);
    }

    @Test
    public void configuredWidgetShowsTheContactDialsItOnTapAndForgetsItOnDelete() throws Exception {
        TestContacts.add(65, "Olga Ott", "030600005");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // createWidget gives a widget id bound to FavoriteProvider and its layout, as if the
        // widget had been placed on the home screen.
        int widgetId = widgets.createWidget(FavoriteProvider.class, R.layout.favorite_widget_layout);

        FavoriteConfigure configure = Robolectric.buildActivity(FavoriteConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        // Picking a contact must answer RESULT_OK with the same widget id and then finish; a
        // launcher adds a configured widget only on RESULT_OK.
        click(rows(configure).getChildAt(0), R.string.saveToFavorite);
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widgetId, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(configure.isFinishing());
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Olga Ott", ((TextView) widget.findViewById(R.id.name)).getText().toString());
        assertEquals("030600005", ((TextView) widget.findViewById(R.id.label)).getText().toString());

        // A fresh provider instance redraws the widget and still shows the name, so the choice is
        // read back from storage rather than held by the configure screen.
        new FavoriteProvider().onUpdate(app, manager, new int[] {widgetId});
        widget = widgets.getViewFor(widgetId);
        assertEquals("Olga Ott", ((TextView) widget.findViewById(R.id.name)).getText().toString());
        widget.findViewById(R.id.layout).performClick();
        // The tap's start may come after performClick returns, so it is waited for; it is started
        // through the application, not through an activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertStarted(call, Dialpad.class);
        assertEquals("030600005", call.getStringExtra(Dialpad.DIREKT_CALL));

        // With its only widget deleted, the provider leaves the widget's preferences file empty,
        // so no entry for the id remains.
        new FavoriteProvider().onDeleted(app, new int[] {widgetId});
        assertTrue(app.getSharedPreferences("com.telbemex.mobil.widget.Favorite", 0).getAll().isEmpty());
    }

    @Test
    public void configureWithoutAWidgetIdFinishes() {
        // Without EXTRA_APPWIDGET_ID the screen finishes during setup with RESULT_CANCELED, so a
        // launcher would not add a widget.
        FavoriteConfigure configure = Robolectric.buildActivity(FavoriteConfigure.class).setup().get();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
    }
}
