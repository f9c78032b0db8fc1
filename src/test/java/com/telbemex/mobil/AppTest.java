/*
 * Robolectric base of the tests. Before each test it makes sure the API server runs, keeps the
 * application, and registers TestContacts as the contacts provider. waitFor drives the main looper
 * in 10 ms steps with real sleeps, so results that background threads post get delivered; after 10
 * seconds it fails. The helpers find views by text or tag. account, prepareCall and insert set up
 * server state, stored settings and table rows.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.telbemex.mobil.divers.Api;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the tests: the API stand-in runs, the phone's contacts are there, and helpers wait for
 * the app's background requests and make accounts in a given state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String BKTO = "1234567";
    protected Application app;

    @Before
    public void startHost() throws Exception {
        ApiStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // Registered under ContactsContract.AUTHORITY, so contact and phone queries from app code
        // reach TestContacts.
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    // runs the main looper, its clock going on with real time, until the condition holds, while
    // background requests go on
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so it gets a last check before the
            // timeout.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    protected static Intent waitForStarted(Activity from) throws InterruptedException {
        // peek leaves the intent queued and get removes it, so the next call waits for a newly
        // started screen.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    // clicks the visible view that shows the text
    protected static void click(Activity screen, int textId) {
        click(screen.getWindow().getDecorView(), textId);
    }

    protected static void click(View within, int textId) {
        String text = within.getContext().getString(textId);
        ArrayList<View> found = new ArrayList<>();
        // The match ignores case and finds the text inside longer texts; the first view found is
        // clicked.
        within.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        found.get(0).performClick();
    }

    // a Dialpad whose account was checked already, as the routing opens it
    protected static Dialpad dialpad() {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(Dialpad.class, new Intent().putExtra(Dialpad.IS_CHECKED, "YES")).setup().get();
    }

    protected static void type(Dialpad dialpad, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key is the view tagged with that one character inside the content panel; '*'
            // clicks the view tagged "*".
            dialpad.findViewById(R.id.content).findViewWithTag(String.valueOf(key)).performClick();
        }
    }

    // a call to the number, prepared on the Dialpad of an account in the given state
    protected Dialpad prepareCall(String mobile, String state, String number) throws Exception {
        // The server state is set before the Dialpad is built, because the prepare press sends a
        // request for this account.
        account(mobile, state);
        Dialpad dialpad = dialpad();
        type(dialpad, number);
        click(dialpad, R.string.button_call_prepare);
        return dialpad;
    }

    protected void insert(Uri table, String... columnsAndValues) {
        ContentValues row = new ContentValues();
        // Arguments come in column/value pairs. ("favorite_number", "030", "favorite_position",
        // "1") gives a two-column row, every value put as a string.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        app.getContentResolver().insert(table, row);
    }

    protected static String display(Dialpad dialpad) {
        return ((TextView) dialpad.findViewById(R.id.bnumber)).getText().toString();
    }

    // the message of the dialog shown last, once the request's progress dialog is gone
    protected static String shownMessage() throws InterruptedException {
        // While the latest dialog is still a ProgressDialog the request is running; after it, the
        // latest dialog holds the answer.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void assertStarted(Intent intent, Class<?> screen) {
        // Compares the class name of the intent's component with the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Registers the mobile at the stand-in, brings it to the state ("call", "pin" or "verified")
     * and stores the account in the app, as a registration does.
     */
    protected String account(String mobile, String state) throws Exception {
        Api api = new Api();
        assertEquals(1, api.registerAccount(BKTO, mobile, "kunde@example.com", "false").getInt("result"));
        // Every state except "call" sends the verification call; only "verified" then confirms the
        // pin the server reports.
        if (!state.equals("call")) {
            ApiStandIn.incomingCall(mobile);
        }
        if (state.equals("verified")) {
            String pin = ApiStandIn.account(mobile).getString("pinCode");
            assertEquals(1, new Api().verifyAccount(BKTO, mobile, pin).getInt("result"));
        }
        // commit writes synchronously, so the app finds the account as soon as this returns.
        app.getSharedPreferences(Register.PREFS_NAME, 0).edit().putString("bkto", BKTO).putString("mobile", mobile).commit();
        return mobile;
    }
}
