/*
 * Drives the Dialpad, the Call screen and Splash through Robolectric against the API server and
 * TestContacts. The tests set up accounts in a given server state, type digits by tag, press
 * buttons by their text, and follow the intents that get started. The call history is read
 * straight from the app's provider. Server answers arrive on background threads, so every check of
 * a started screen or dialog goes through waitFor.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telbemex.mobil.Db.Tables.ContentDescriptor;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Dialpad's entry and call preparation, the Call screen, and numbers handed in by a tel: link.
 */
public class DialpadTest extends AppTest {


    /**
     * The caller must close the cursor; the tests use try-with-resources.
     */
    private Cursor history() {
        return app.getContentResolver().query(ContentDescriptor.CallHistory.CONTENT_URI, null, null, null, null);
    }

    @Test
    public void keysDeleteAndLongPressChangeTheDisplay() {
        Dialpad dialpad = dialpad();
        type(dialpad, "0*#9");
        assertEquals("0*#9", display(dialpad));
        // One click removes only the last character, here the 9.
        dialpad.findViewById(R.id.bnumberRemove).performClick();
        assertEquals("0*#", display(dialpad));
        // A long press empties the whole display.
        dialpad.findViewById(R.id.bnumberRemove).performLongClick();
        assertEquals("", display(dialpad));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longNumbersGetSmallerText() throws Exception {
        Dialpad dialpad = dialpad();
        TextView display = dialpad.findViewById(R.id.bnumber);
        // Text size is checked only after layout has given the display a width.
        waitFor(() -> display.getWidth() > 0);
        type(dialpad, "0301234");
        float density = app.getResources().getDisplayMetrics().density;
        // The size in pixels is dp times density: at density 1.5, 24 dp is 36 px and 18 dp is 27
        // px. Seven digits keep 24 dp, and 23 digits drop to 18 dp.
        assertEquals(24 * density, display.getTextSize(), 0.1);
        type(dialpad, "5678901234567890");
        assertEquals(18 * density, display.getTextSize(), 0.1);
    }

    @Test
    public void aNumberInThePhonebookShowsItsName() {
        TestContacts.add(41, "Erika Muster", "030111222");
        Dialpad dialpad = dialpad();
        type(dialpad, "030111222");
        TextView name = dialpad.findViewById(R.id.bnumberInfoText);
        assertEquals("Erika Muster", name.getText().toString());
        // The name view must be shown, not only filled.
        assertEquals(View.VISIBLE, name.getVisibility());
    }

    @Test
    public void preparedCallOpensTheCallScreenAndIsAddedToTheHistory() throws Exception {
        // A verified account's prepared call must open the Call screen. The server's access number
        // and tariff come as extras, and the typed number comes as B_NUMBER.
        Intent call = waitForStarted(prepareCall("01701000401", "verified", "01761234567"));
        assertStarted(call, Call.class);
        assertEquals("03022334455", call.getStringExtra("com.zerotenzerotwelve.togo.CALL_NUMBER"));
        assertEquals("0.1900", call.getStringExtra("com.zerotenzerotwelve.togo.TARIFF"));
        assertEquals("01761234567", call.getStringExtra("com.zerotenzerotwelve.togo.B_NUMBER"));
        try (Cursor rows = history()) {
            rows.moveToFirst();
            // Exactly one history row must be added, holding the typed number.
            assertEquals(1, rows.getCount());
            assertEquals("01761234567", rows.getString(rows.getColumnIndex("callhistory_number")));
        }
    }

    @Test
    public void shortInputRefillsTheLastNumberOrAsksForOne() throws Exception {
        Dialpad dialpad = dialpad();
        type(dialpad, "12");
        click(dialpad, R.string.button_call_prepare);
        // Two digits are too short, and the history is still empty, so the error dialog appears.
        assertEquals(app.getString(R.string.errorInsertPhoneNumber), shownMessage());

        insert(ContentDescriptor.CallHistory.CONTENT_URI, "callhistory_number", "0309876543", "callhistory_date", "2026-12-01 10:00:00");
        // With a history row present, the same short input is replaced by that row's number
        // instead of an error.
        click(dialpad, R.string.button_call_prepare);
        assertEquals("0309876543", display(dialpad));
    }

    @Test
    public void refusedCallShowsTheServersMessageAndNoServerTheConnectionError() throws Exception {
        Dialpad dialpad = prepareCall("01701000402", "call", "030555666");
        // An account still in the "call" state is refused, and the dialog shows the server's
        // message and title as sent.
        assertEquals("Ihr Konto ist noch nicht freigeschaltet.", shownMessage());
        assertEquals("Anruf nicht möglich", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ApiStandIn.stop();
        // With the server stopped the request fails, and the generic connection error is shown
        // instead.
        click(dialpad, R.string.button_call_prepare);
        assertEquals(app.getString(R.string.errorConnectionError), shownMessage());
    }

    @Test
    public void callScreenDialsTheAccessLineAndDialpadIsClearedOnReturn() throws Exception {
        TestContacts.add(42, "Max Muster", "030222333");
        Dialpad dialpad = dialpad();
        type(dialpad, "030222333");
        Intent prepared = new Intent(dialpad, Call.class)
                .putExtra("com.zerotenzerotwelve.togo.CALL_NUMBER", "03022334455")
                .putExtra("com.zerotenzerotwelve.togo.B_NUMBER", "030222333")
                .putExtra("com.zerotenzerotwelve.togo.TARIFF", "0.09");
        // Started for result with Dialpad.CALL, so the Dialpad receives the Call screen's result.
        dialpad.startActivityForResult(prepared, Dialpad.CALL);
        IntentForResult forResult = shadowOf(dialpad).getNextStartedActivityForResult();

        Call call = Robolectric.buildActivity(Call.class, forResult.intent).setup().get();
        assertEquals("030222333", ((TextView) call.findViewById(R.id.bNumber)).getText().toString());
        assertEquals("Max Muster", ((TextView) call.findViewById(R.id.bnumberInfoText)).getText().toString());
        assertEquals("03022334455", ((TextView) call.findViewById(R.id.phoneNumber)).getText().toString());
        // The tariff is formatted with %.4f inside the tariff template, so 0.09 shows as 0.0900.
        assertEquals(String.format(app.getString(R.string.tariff), String.format("%.4f", 0.09f)),
                ((TextView) call.findViewById(R.id.tariff)).getText().toString());

        click(call, R.string.callNow);
        Intent dial = shadowOf(call).getNextStartedActivity();
        // Calling dials the access line with ACTION_CALL, not the B number, and the screen's
        // result is RESULT_OK.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:03022334455"), dial.getData());
        assertEquals(Activity.RESULT_OK, shadowOf(call).getResultCode());

        // Handing that result back to the Dialpad empties its display.
        shadowOf(dialpad).receiveResult(forResult.intent, shadowOf(call).getResultCode(), shadowOf(call).getResultIntent());
        assertEquals("", display(dialpad));
    }

    @Test
    public void telLinkThroughSplashEndsWithDialpadPreparingThatNumber() throws Exception {
        account("01701000403", "verified");
        // The percent-encoded and the plain plus link must both end as 0176555444, with +49
        // becoming a leading 0.
        for (String link : new String[] {"tel:%2B49176555444", "tel:+49176555444"}) {
            Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            // Moves the main looper's clock on two seconds, so work that Splash schedules with a
            // delay runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent toDialpad = waitForStarted(splash);
            assertStarted(toDialpad, Dialpad.class);

            // The Dialpad opened from Splash prepares the call itself, so a Call screen starts
            // without any key press.
            Dialpad dialpad = Robolectric.buildActivity(Dialpad.class, toDialpad).setup().get();
            Intent call = waitForStarted(dialpad);
            assertStarted(call, Call.class);
            // The link goes in as the assertion message, so a failure shows which form broke.
            assertEquals(link, "0176555444", call.getStringExtra("com.zerotenzerotwelve.togo.B_NUMBER"));
        }
    }
}
