/*
 * Launches Splash with the launcher's intent and advances the main looper's clock: a new user
 * reaches Register exactly at two seconds, and a stored account goes on to the server check, which
 * here leads to Verify with the number to call.
 */
package com.telbemex.mobil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: Splash, launched as the launcher does, waits 2 s and opens Register for a new user,
 * else runs the account check.
 */
public class SplashTest extends AppTest {

    private Splash launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    @Test
    public void newUserGetsTheRegistrationFormAfterTwoSeconds() throws Exception {
        Splash splash = launch();
        // 1900 ms is short of the delay, and 100 ms more reaches 2000 ms, the point at which
        // Register starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertStarted(shadowOf(splash).getNextStartedActivity(), Register.class);
    }

    @Test
    public void storedAccountIsCheckedAtTheServer() throws Exception {
        account("01701000001", "call");
        Splash splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The server check answers after the delay, so the start is waited for rather than read at
        // once.
        Intent next = waitForStarted(splash);
        assertStarted(next, Verify.class);
        assertEquals("08001234567", next.getStringExtra("com.zerotenzerotwelve.togo.VERIFY_NUMBER"));
    }
}
