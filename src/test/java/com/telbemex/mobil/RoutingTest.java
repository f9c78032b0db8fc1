/*
 * Runs the account check of the screen frame from a built screen and reads which screen it starts:
 * Dialpad for a verified account, the pin screen for an issued pin, and VerifyFailed with the
 * server's texts or the connection error otherwise. Dialpad runs the same check itself when
 * started without IS_CHECKED, and its back key first brings the content back from the menu before
 * it moves the task to the back.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The account check of the screen frame (CbCActivity.isVerified) and its back handling.
 */
public class RoutingTest extends AppTest {

    private Intent checkFromVerifyFailed() throws Exception {
        VerifyFailed screen = Robolectric.buildActivity(VerifyFailed.class).setup().get();
        // isVerified is called directly and its start is waited for, since the screen it opens may
        // be started after the call returns.
        screen.isVerified();
        return waitForStarted(screen);
    }

    @Test
    public void verifiedAccountOpensDialpadWithTheNumberFromALink() throws Exception {
        account("01701000101", "verified");
        // PHONE_NUMBER is static, so it is reset in finally to keep it from reaching later tests.
        Splash.PHONE_NUMBER = "030123456";
        try {
            Intent next = checkFromVerifyFailed();
            assertStarted(next, Dialpad.class);
            assertEquals("YES", next.getStringExtra(Dialpad.IS_CHECKED));
            assertEquals("030123456", next.getStringExtra(Dialpad.DIREKT_CALL));
        } finally {
            Splash.PHONE_NUMBER = "";
        }
    }

    @Test
    public void issuedPinOpensPinScreenWithThePin() throws Exception {
        String mobile = account("01701000102", "pin");
        Intent next = checkFromVerifyFailed();
        assertStarted(next, VerifyPincode.class);
        assertEquals(ApiStandIn.account(mobile).getString("pinCode"),
                next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_PINCODE"));
    }

    @Test
    public void refusedAccountOpensVerifyFailedWithTheServersMessage() throws Exception {
        // Writes bkto and mobile straight into the preferences, a pair the server does not know,
        // instead of creating a server account.
        app.getSharedPreferences(Register.PREFS_NAME, 0).edit().putString("bkto", "999999")
                .putString("mobile", "01709999999").commit();
        Intent next = checkFromVerifyFailed();
        assertStarted(next, VerifyFailed.class);
        assertEquals("Kundennummer und Mobilnummer passen nicht zusammen.",
                next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG"));
        assertEquals("Konto unbekannt", next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_TITLE"));
    }

    @Test
    public void noServerOpensVerifyFailedWithTheConnectionError() throws Exception {
        account("01701000104", "verified");
        ApiStandIn.stop();
        Intent next = checkFromVerifyFailed();
        assertStarted(next, VerifyFailed.class);
        assertEquals(app.getString(R.string.errorConnectionError),
                next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG"));
    }

    @Test
    public void dialpadStaysWhenVerifiedAndRoutesOtherwise() throws Exception {
        account("01701000105", "verified");
        Dialpad dialpad = Robolectric.buildActivity(Dialpad.class).setup().get();
        // Fifty rounds of idling with 20 ms sleeps give the Dialpad's own check about a second to
        // answer; an unwanted start would show in the peek after that.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(dialpad).peekNextStartedActivity());

        account("01701000106", "call");
        // With an account in state "call" stored, the next check routes to Verify.
        dialpad.isVerified();
        assertStarted(waitForStarted(dialpad), Verify.class);
    }

    private static void pressBack(Dialpad dialpad) {
        // A full press is sent, down then up.
        dialpad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialpad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backWithTheMenuInViewReturnsToTheContentFirst() throws Exception {
        account("01701000107", "verified");
        Dialpad dialpad = Robolectric.buildActivity(Dialpad.class, new Intent().putExtra(Dialpad.IS_CHECKED, "YES"))
                .setup().get();
        // Content in view means a positive scroll; the left menu is shown at scroll 0.
        assertTrue(dialpad.findViewById(R.id.contentView).getScrollX() > 0);
        dialpad.scrollToMenuLeftView(true);
        // Idling lets the scroll to the menu finish before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dialpad.findViewById(R.id.contentView).getScrollX());

        pressBack(dialpad);
        waitFor(() -> dialpad.findViewById(R.id.contentView).getScrollX() > 0);
        // The first back only scrolls the content back into view.
        assertFalse(shadowOf(dialpad).isTaskMovedToBack());

        pressBack(dialpad);
        // With the content in view, back moves the task to the back rather than finishing Dialpad.
        assertTrue(shadowOf(dialpad).isTaskMovedToBack());
    }
}
