/*
 * Builds each verification screen from the intent extras the account check would send and checks
 * what it shows and where its button leads, with ApiStandIn's account record deciding the server's
 * answer and being read back for pins and states. Splash.PHONE_NUMBER is set only inside try and
 * reset in finally, as it is static.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Verify, VerifyFailed and VerifyPincode: what they show and where their buttons lead.
 */
public class VerifyScreensTest extends AppTest {

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void verifyShowsTheLineToCallAndItsCheckFindsTheIssuedPin() throws Exception {
        String mobile = account("01701000301", "call");
        Verify verify = Robolectric.buildActivity(Verify.class,
                new Intent().putExtra("com.zerotenzerotwelve.togo.VERIFY_NUMBER", "08001234567")).setup().get();
        assertEquals("08001234567", text(verify, R.id.phoneNumber));

        // Lets the server see the expected incoming call, so the next status check finds an issued
        // pin.
        ApiStandIn.incomingCall(mobile);
        click(verify, R.string.status_prufen);
        Intent next = waitForStarted(verify);
        assertStarted(next, VerifyPincode.class);
        assertEquals(ApiStandIn.account(mobile).getString("pinCode"),
                next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_PINCODE"));
    }

    @Test
    public void verifyFailedShowsTitleAndMessageAndItsCheckOpensDialpad() throws Exception {
        account("01701000302", "verified");
        VerifyFailed failed = Robolectric.buildActivity(VerifyFailed.class, new Intent()
                .putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG", "Bitte später erneut versuchen.")
                .putExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_TITLE", "Gesperrt")).setup().get();
        assertEquals("Gesperrt", text(failed, R.id.title));
        assertEquals("Bitte später erneut versuchen.", text(failed, R.id.infoText));

        // The account here is verified, so the check opens Dialpad whatever title and message the
        // screen shows.
        click(failed, R.string.status_prufen);
        assertStarted(waitForStarted(failed), Dialpad.class);
    }

    private VerifyPincode confirm(String pin) {
        VerifyPincode screen = Robolectric.buildActivity(VerifyPincode.class,
                new Intent().putExtra("com.zerotenzerotwelve.togo.VERIFY_PINCODE", pin)).setup().get();
        // The pin is shown as received, before it is confirmed.
        assertEquals(pin, text(screen, R.id.pincode));
        click(screen, R.string.verifyPincode);
        return screen;
    }

    @Test
    public void rightPinOpensDialpadWithTheNumberFromALink() throws Exception {
        String mobile = account("01701000303", "pin");
        Splash.PHONE_NUMBER = "030123457";
        try {
            VerifyPincode screen = confirm(ApiStandIn.account(mobile).getString("pinCode"));
            Intent next = waitForStarted(screen);
            assertStarted(next, Dialpad.class);
            assertEquals("030123457", next.getStringExtra(Dialpad.DIREKT_CALL));
            // The right pin moves the server account from state "pin" to "verified".
            assertEquals("verified", ApiStandIn.account(mobile).getString("state"));
        } finally {
            Splash.PHONE_NUMBER = "";
        }
    }

    @Test
    public void wrongPinOpensVerifyFailedWithTheServersMessage() throws Exception {
        account("01701000304", "pin");
        // A pin other than the issued one fails, and the server's message and title are passed on
        // to VerifyFailed.
        Intent next = waitForStarted(confirm("00000"));
        assertStarted(next, VerifyFailed.class);
        assertEquals("Der Pincode konnte nicht bestätigt werden.",
                next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_MSG"));
        assertEquals("Verifizierung fehlgeschlagen", next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_FAILED_TITLE"));
    }
}
