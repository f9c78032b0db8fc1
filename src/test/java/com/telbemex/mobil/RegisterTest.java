/*
 * Fills the registration form and presses register, then reads the shown message, the started
 * screen, the stored account preferences and ApiStandIn's account record. Input checks run locally
 * in a fixed precedence, server refusals and connection failures show their own messages, and only
 * a good registration stores anything.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.telbemex.mobil.divers.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The registration form: its checks, the server registration and the stored account.
 */
public class RegisterTest extends AppTest {

    /**
     * Each call builds a new form, so cases share no field state, and the click is made before
     * returning, so callers read the outcome at once.
     */
    private Register fill(String bkto, String mobile, String email, boolean agb) {
        Register form = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) form.findViewById(R.id.bkto_no)).setText(bkto);
        ((EditText) form.findViewById(R.id.mobile_no)).setText(mobile);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((ToggleButton) form.findViewById(R.id.toggleAGB)).setChecked(agb);
        click(form, R.string.register);
        return form;
    }


    @Test
    public void eachFailingCheckShowsItsMessageAndTheLastOneWins() throws Exception {
        // Each row is bkto, mobile, email, terms accepted and the expected message; the first four
        // fail one check each: five bkto digits where seven pass, ten mobile digits where eleven
        // pass, terms off, and an email with nothing after the at sign.
        Object[][] cases = {
            {"12345", "01701000201", "kunde@example.com", true, R.string.errorInvalidBkto},
            {"1234567", "0170100020", "kunde@example.com", true, R.string.errorInvalidMobile},
            {"1234567", "01701000201", "kunde@example.com", false, R.string.acceptAgb},
            {"1234567", "01701000201", "kunde@", true, R.string.invalidEmail},
            {"123", "0170", "kunde@example.com", false, R.string.acceptAgb},
        };
        for (Object[] c : cases) {
            // The last row fails bkto, mobile and terms together and still shows the terms
            // message, so that check overrides the earlier two.
            fill((String) c[0], (String) c[1], (String) c[2], (Boolean) c[3]);
            assertEquals(app.getString((Integer) c[4]), shownMessage());
        }
    }

    @Test
    public void goodRegistrationStoresTheCleanedNumbersAndOpensDialpad() throws Exception {
        // Spaces and the hyphen are dropped, so "123 456-7" gives 1234567, and "+49 170 1000202"
        // becomes 01701000202 with the +49 prefix turned into a leading 0.
        Register form = fill("123 456-7", "+49 170 1000202", "kunde@example.com", true);
        assertStarted(waitForStarted(form), Dialpad.class);
        SharedPreferences account = app.getSharedPreferences(Register.PREFS_NAME, 0);
        assertEquals("1234567", account.getString("bkto", ""));
        assertEquals("01701000202", account.getString("mobile", ""));
        // The server account is left in state "call", the state that SplashTest routes to the
        // Verify screen.
        assertEquals("call", ApiStandIn.account("01701000202").getString("state"));
    }

    @Test
    public void serverRefusalShowsItsMessageAndTitle() throws Exception {
        // Registers this mobile number with another bkto straight through Api, so the form's
        // registration is refused with the server's message and title.
        new Api().registerAccount("7654321", "01701000203", "kunde@example.com", "false");
        fill("1234567", "01701000203", "kunde@example.com", true);
        assertEquals("Diese Mobilnummer ist bereits mit einer anderen Kundennummer registriert.", shownMessage());
        assertEquals("Registrierung", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Nothing is stored locally when the server refuses.
        assertEquals("", app.getSharedPreferences(Register.PREFS_NAME, 0).getString("bkto", ""));
    }

    @Test
    public void noServerShowsTheConnectionError() throws Exception {
        ApiStandIn.stop();
        fill("1234567", "01701000204", "kunde@example.com", true);
        assertEquals(app.getString(R.string.errorConnectionError), shownMessage());
    }

    @Test
    public void infoIconOpensTheCustomerNumberHelp() {
        Register form = Robolectric.buildActivity(Register.class).setup().get();
        form.findViewById(R.id.whereIFoundBkto).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Bkto);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
