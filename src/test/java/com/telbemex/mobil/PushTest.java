/*
 * Drives push registration through Dialpad starts, with GCMRegistrar keeping the device's state in
 * preferences and ApiStandIn holding the server's copy of the token: the first start only obtains
 * an id, the second sends it, and with no server a later start gives the registration up. It also
 * checks that the message receiver exists only while a Dialpad lives.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.telbemex.mobil.divers.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Dialpad's push registration, the token at the server, and the message receiver.
 */
public class PushTest extends AppTest {

    @Test
    public void secondDialpadStartSendsTheTokenAndUnregisterGcmTakesItBack() throws Exception {
        String mobile = account("01701000701", "verified");
        dialpad();
        String regId = GCMRegistrar.getRegistrationId(app);
        assertFalse(regId.isEmpty());
        // After the first start the device has an id but the server does not have it yet.
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        dialpad();
        waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(regId, ApiStandIn.account(mobile).getString("token"));

        assertTrue(new Api().unregisterGCM(app, regId, mobile));
        // Unregistering leaves the server token as an empty string and also drops the local
        // on-server flag.
        assertEquals("", ApiStandIn.account(mobile).getString("token"));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void withNoServerTheDeviceIsUnregistered() throws Exception {
        String mobile = account("01701000702", "verified");
        dialpad();
        String regId = GCMRegistrar.getRegistrationId(app);
        ApiStandIn.stop();
        assertFalse(new Api().registerGCM(app, regId, mobile));

        dialpad();
        // The next start finds an id the server never took and, with no server reachable, gives it
        // up, so the id becomes empty.
        waitFor(() -> GCMRegistrar.getRegistrationId(app).isEmpty());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void messageReceiverListensWhileDialpadLives() {
        Intent message = new Intent("Display_Message").putExtra("message", "Neue Tarife ab Januar");
        ActivityController<Dialpad> dialpad = Robolectric.buildActivity(Dialpad.class,
                new Intent().putExtra(Dialpad.IS_CHECKED, "YES")).setup();
        assertTrue(shadowOf(app).hasReceiverForIntent(message));
        app.sendBroadcast(message);
        dialpad.pause().stop().destroy();
        // After destroy no receiver is left for the message, so the Dialpad releases it in its
        // teardown.
        assertFalse(shadowOf(app).hasReceiverForIntent(message));
    }
}
