/*
 * Drives one full game session against the SDK on Robolectric. GameActivity chains init, login,
 * the game server's login answer, a buy, logout and exit, each started from the previous step's
 * callback. Meanwhile play() acts as the player: it starts ApiServer, builds the activity, and
 * polls the main looper with waitFor until the login screen's intent appears. It then clicks that
 * screen's OK button and clicks through the two exit dialogs. The HttpServer is stopped in
 * finally, so a stalled step, where waitFor throws, still stops it.
 */
package prj.chameleon.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ijunhai.sdk.common.util.SDKManager;
import com.sun.net.httpserver.HttpServer;

import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import apiserver.ApiServer;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.test.LoginActivity;
import prj.chameleon.test.ViewID;

/**
 * Example: a game calling the SDK, with Robolectric as its Android host and the API server's
 * stand-in on this machine. It asserts nothing and is not part of the test run:
 *
 *   mvn test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game: what a game does with the SDK, one step after another's answer. */
    public static class GameActivity extends Activity {

        /**
         * SDKManager gets its context before the channel is loaded and init is called. Login is
         * posted through runOnUiThread so it runs on the main thread whichever thread delivers the
         * init answer, and only code 0 moves on.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SDKManager.getInstance().setCommonContext(this);
            ChannelInterface.loadChannelImp();
            ChannelInterface.init(this, false, (code, data) -> {
                print("init", code, data);
                if (code == 0) {
                    runOnUiThread(this::login);
                }
            });
        }

        /**
         * On code 0 it builds the reply a game server would send, copying uid and session_id from
         * the login data into loginInfo. It hands that reply to onLoginRsp, prints the result with
         * getUid, and only then buys. Login data missing either key makes getString throw
         * JSONException, which is rethrown unchecked.
         */
        private void login() {
            ChannelInterface.login(this, (code, data) -> {
                print("login", code, data);
                if (code == 0) {
                    try {
                        // what the game's server answers once it has checked this login
                        String rsp = new JSONObject().put("code", 0).put("loginInfo", new JSONObject()
                                .put("uid", data.getString("uid")).put("token", data.getString("session_id"))).toString();
                        System.out.println("onLoginRsp -> " + ChannelInterface.onLoginRsp(rsp) + ", uid " + ChannelInterface.getUid());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    buy();
                }
            }, new AccountActionListener());
        }

        private void buy() {
            // The buy's code is printed but not checked: logout and then exit always follow, so
            // the run ends whether or not the payment succeeded.
            ChannelInterface.buy(this, "game-order-1", "role-1", "hero", "server-1", "60 gems", "gem60", "", 60, 600, "",
                    (code, data) -> {
                        print("buy", code, data);
                        ChannelInterface.logout(this, (logoutCode, logoutData) -> {
                            print("logout", logoutCode, logoutData);
                            ChannelInterface.exit(this, (exitCode, exitData) -> print("exit", exitCode, exitData));
                        });
                    });
        }

        private static void print(String step, int code, JSONObject data) {
            System.out.println(step + " -> code " + code + ", data " + data);
        }
    }

    @Test
    public void play() throws Exception {
        // Started before the activity is built, because onCreate calls init at once.
        HttpServer server = ApiServer.start();
        try {
            // setup() takes the activity through onCreate up to resume, so init is already under
            // way when this returns.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // the player presses "login success" on the login screen
            Intent loginScreen = waitFor(() -> shadowOf(game).getNextStartedActivity());
            // Robolectric only records started activities, so LoginActivity is built from the
            // captured intent before its OK button can be clicked.
            Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get().findViewById(ViewID.OK_BUTTON_ID).performClick();
            // then, in the exit dialogs, "渠道有退出界面" and "退出游戏"
            AlertDialog exitDialog = waitFor(() -> exitDialog(null));
            exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Passing the first dialog makes exitDialog wait for a newer dialog instead of
            // returning the one already clicked.
            waitFor(() -> exitDialog(exitDialog)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A final idle lets the main looper run what the last click posted before the server
            // stops.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
    }

    /**
     * Returns the latest AlertDialog only when it is a usable one. It returns null while no dialog
     * is shown, while the latest is a ProgressDialog (a subclass of AlertDialog), or while it is
     * still previous, so that waitFor keeps polling.
     */
    private static AlertDialog exitDialog(AlertDialog previous) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || dialog instanceof ProgressDialog || dialog == previous ? null : dialog;
    }

    /**
     * Idles the main looper first so posted callbacks run, then asks what; null means not yet. It
     * then sleeps 20 ms and tries again, up to 1000 tries (at least 20 seconds), before throwing
     * IllegalStateException.
     */
    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = what.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("the game got no further");
    }
}
