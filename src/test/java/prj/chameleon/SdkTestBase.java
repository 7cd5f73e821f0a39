/*
 * Base for the Robolectric tests, which run the SDK against a local API server. startGame builds
 * the game Activity, gives its application context to SDKManager and then loads the channel
 * implementation. startServer clears the server's shared request records before starting it, and
 * stopServer shuts it after every test. The SDK answers asynchronously, so the helpers collect
 * IDispatcherCb answers in Answers and wait with waitFor, which pumps the main looper. requests
 * and logged then read what the server received and what was logged under a tag. A test that needs
 * the server calls startServer before startGame or initSdk.
 */
package prj.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ijunhai.sdk.common.util.SDKManager;
import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.test.LoginActivity;
import prj.chameleon.test.ViewID;

/**
 * Runs the SDK the way a game does: a game Activity gives the SDK its context and loads the
 * channel; server-backed tests start the API server's stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected Activity game;
    /**
     * Null while no server runs, so stopServer does nothing for tests that never started one or
     * that already stopped it mid-test.
     */
    private HttpServer server;

    /** Every answer a callback got, as "code data" in the order they came. */
    protected static class Answers implements IDispatcherCb {
        /**
         * got and onUiThread are filled in step: entry i of each comes from the same onFinished
         * call.
         */
        public final List<String> got = new ArrayList<>();
        public final List<Boolean> onUiThread = new ArrayList<>();

        /**
         * Synchronized because an answer may arrive on an SDK worker thread while the test thread
         * polls first().
         */
        @Override
        public synchronized void onFinished(int retCode, JSONObject data) {
            got.add(retCode + " " + data);
            // True only when the callback ran on the main looper's thread.
            onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
        }

        public synchronized String first() {
            return got.isEmpty() ? null : got.get(0);
        }

        /**
         * Returns only the first answer; later ones stay in got. Fails with "timed out" if none
         * comes within waitFor's limit.
         */
        public String await() {
            waitFor(() -> first() != null);
            return first();
        }
    }

    protected void startGame() {
        // setup() takes the Activity through create, start and resume, so the SDK gets a resumed
        // activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The context is set before the channel is loaded, since the SDK reads its assets through
        // it.
        SDKManager.getInstance().setCommonContext(game);
        ChannelInterface.loadChannelImp();
    }

    protected void startServer(String... args) throws Exception {
        // records is static and outlives each test, so it is emptied before every start.
        ApiServer.records.clear();
        server = ApiServer.start(args);
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges in progress; later
            // requests then fail to connect.
            server.stop(0);
            server = null;
        }
    }

    /** Starts the game and the SDK; init must answer 0. */
    protected void initSdk(boolean isDebug) {
        startGame();
        Answers init = new Answers();
        ChannelInterface.init(game, isDebug, init);
        assertEquals("0 null", init.await());
    }

    /** The login data the player's choice on the login screen brings. */
    protected JSONObject loginOnScreen(Runnable login, Answers answers) throws JSONException {
        login.run();
        // The SDK may start the login screen from a posted task, so this waits using peek, which
        // leaves the intent queued for getNextStartedActivity to take.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric doesn't launch started activities, so the LoginActivity is built from the
        // SDK's own intent and its OK button is clicked to make the player's choice.
        Robolectric.buildActivity(LoginActivity.class, intent).setup().get().findViewById(ViewID.OK_BUTTON_ID).performClick();
        String answer = answers.await();
        assertTrue(answer, answer.startsWith("0 "));
        // Drops the "0 " prefix, for example "0 {\"uid\":\"7\"}" gives {"uid":"7"}. An answer of
        // "0 null" would fail to parse here.
        return new JSONObject(answer.substring(2));
    }

    /** Logs in as user_0 and hands in what the game's server answers for that login; returns the uid. */
    protected String logIn() throws JSONException {
        JSONObject data = logInOnScreen();
        String uid = data.getString("uid");
        // The session id from the login screen is handed back as the game server's token, and
        // onLoginRsp must accept it.
        assertTrue(ChannelInterface.onLoginRsp(loginRsp(uid, data.getString("session_id"))));
        return uid;
    }

    protected JSONObject logInOnScreen() throws JSONException {
        Answers login = new Answers();
        return loginOnScreen(() -> ChannelInterface.login(game, login, new AccountActionListener()), login);
    }

    protected static String loginRsp(String uid, String token) throws JSONException {
        // Gives {"code":0,"loginInfo":{"uid":…,"token":…}}, the shape of a game server's login
        // reply.
        return new JSONObject().put("code", 0).put("loginInfo", new JSONObject().put("uid", uid).put("token", token)).toString();
    }

    /** What was logged under a tag in this test, oldest first. */
    protected static List<String> logged(String tag) {
        // ShadowLog keeps the whole test's log, so indexes count from the first line logged in
        // this test, such as init's.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /** The requests the API server got at a path. */
    protected static List<String> requests(String path) {
        // Copies the matching entries while holding the list's lock. Entries are "path rest", so
        // the added space keeps "/order" from matching longer paths.
        synchronized (ApiServer.records) {
            return ApiServer.records.stream().filter(r -> r.startsWith(path + " ")).toList();
        }
    }

    /** Runs the main looper until the condition holds, for 20 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of 20 ms of sleep, about 20 s. Each round runs the tasks queued on
        // the main looper, so callbacks posted to the UI thread run. The sleep gives worker
        // threads time to make progress.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last check, so a condition that became true during the final round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
