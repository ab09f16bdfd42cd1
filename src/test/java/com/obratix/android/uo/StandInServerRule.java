package com.obratix.android.uo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import standin.SdkApiStandIn;
import standin.StandInServer;

/** Starts the stand-in server for each test, with the game's ids set and the API list pointed at it. */
public class StandInServerRule extends ExternalResource {
    public StandInServer server;
    public SdkApiStandIn api;

    @Override
    protected void before() throws Exception {
        server = StandInServer.start();
        api = SdkApiStandIn.get();
        BSGameInfo info = BSGameInfo.getInstance();
        info.appId = "1001";
        info.appkey = "key-1001";
        info.cpId = "11";
        info.serverId = "301";
        info.channelId = "2";
        Constants.setHttpList("http://127.0.0.1");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background calls answer on it). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
