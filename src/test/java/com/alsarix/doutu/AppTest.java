package com.alsarix.doutu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import stubserver.DouServer;

/**
 * Base of the app's tests: the server replacement runs on a free loopback port and the app is
 * pointed at it through the "doutu.server" setting before Robolectric creates DouApplication.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected static DouServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = DouServer.start(0);
        }
        // each Robolectric sandbox has its own server; the app of this class talks to this one
        System.setProperty("doutu.server", server.baseUrl());
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
