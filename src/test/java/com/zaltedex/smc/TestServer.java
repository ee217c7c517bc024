package com.zaltedex.smc;

import android.os.Looper;

import com.zaltedex.smc.stub.PaymentServer;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The one PaymentServer of a test run, and waiting on the main looper. */
public final class TestServer {
    private static PaymentServer server;

    /** Starts the server once, points the SDK at it and forgets earlier requests. */
    public static synchronized PaymentServer get() throws Exception {
        if (server == null) {
            server = new PaymentServer(0);
            System.setProperty("smc.server", server.baseUrl());
        }
        server.clear();
        return server;
    }

    /** Runs the main looper until condition holds; fails after 10 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
