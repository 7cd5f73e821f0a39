package prj.chameleon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ijunhai.sdk.common.util.SDKManager;
import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

/**
 * Runs the SDK the way a game does: a game Activity gives the SDK its context and loads the
 * channel; server-backed tests start the API server's stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Activity game;
    private HttpServer server;

    /** Every answer a callback got, as "code data" in the order they came. */
    protected static class Answers implements IDispatcherCb {
        public final List<String> got = new ArrayList<>();
        public final List<Boolean> onUiThread = new ArrayList<>();

        @Override
        public synchronized void onFinished(int retCode, JSONObject data) {
            got.add(retCode + " " + data);
            onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
        }

        public synchronized String first() {
            return got.isEmpty() ? null : got.get(0);
        }

        public String await() {
            waitFor(() -> first() != null);
            return first();
        }
    }

    protected void startGame() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().setCommonContext(game);
        ChannelInterface.loadChannelImp();
    }

    protected void startServer(String... args) throws Exception {
        server = ApiServer.start(args);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the game and the SDK; init must answer 0. */
    protected void initSdk() {
        startGame();
        Answers init = new Answers();
        ChannelInterface.init(game, false, init);
        assertTrue(init.await(), init.first().startsWith("0 "));
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
