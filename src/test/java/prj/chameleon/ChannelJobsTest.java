/*
 * Checks the SDK jobs that work without the API server: channel choice, calls refused before init,
 * the login screen, exit dialogs, life-cycle forwarding, SingleSDK defaults, the pay screen and
 * config reading. Most tests call startGame first and drive screens through Robolectric, building
 * started activities from their intents and clicking their buttons. Answers collects each callback
 * as a "code data" string. Instantializer.channel is static, so the test that sets it clears it in
 * finally, letting later tests get the test channel.
 */
package prj.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.chameleon.channelapi.ChannelAPI;
import prj.chameleon.channelapi.ChannelConfig;
import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.DummyChannelAPI;
import prj.chameleon.channelapi.ExtraActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.channelapi.exception.JunhaiRuntimeException;
import prj.chameleon.entry.Instantializer;
import prj.chameleon.test.LoginActivity;
import prj.chameleon.test.Pay;
import prj.chameleon.test.PayActivity;
import prj.chameleon.test.ViewID;

/**
 * The jobs that need no server. Nothing here calls init, so the SDK is never started.
 */
public class ChannelJobsTest extends SdkTestBase {

    /**
     * A fake channel is planted in Instantializer.channel so loadChannelImp picks it. The event
     * and the listener must reach it in that order, and its ids must come back through
     * ChannelInterface.
     */
    @Test
    public void loadsTheChannelPackageElseTheTestChannel() {
        List<String> calls = new ArrayList<>();
        Instantializer.channel = new ChannelAPI() {
            public void init(Activity activity, boolean debug, IDispatcherCb callback) {
            }

            public void exit(Activity activity, IDispatcherCb callback) {
            }

            public void onApplicationEvent(int event, Object... args) {
                // args[0] needs at least one argument, which the call with "paused" supplies.
                calls.add("event " + event + " " + args[0]);
            }

            public void setExtraActionListener(ExtraActionListener extraActionListener) {
                calls.add("listener " + extraActionListener);
            }

            public String getChannelId() {
                return "real";
            }

            public String getJhGameChannelId() {
                return "real_jh";
            }

            public String getChannelName() {
                return "real channel";
            }

            public String getGameChannelId() {
                return "real_game";
            }
        };
        ExtraActionListener listener = new ExtraActionListener() {
        };
        try {
            ChannelInterface.loadChannelImp();
            ChannelInterface.onApplicationEvent(3, "paused");
            ChannelInterface.setExtraActionListener(listener);
            assertEquals(List.of("event 3 paused", "listener " + listener), calls);
            assertEquals("real", ChannelInterface.getChannelID());
            assertEquals("real channel", ChannelInterface.getChannelName());
            assertEquals("real_game", ChannelInterface.getGameChannelId());
        } finally {
            // Cleared in finally: a leftover fake would make every later load pick it.
            Instantializer.channel = null;
        }

        // With the field cleared, starting the game yields the test channel and its ids test and
        // test_game.
        startGame();
        assertEquals("test", ChannelInterface.getChannelID());
        assertEquals("test", ChannelInterface.getChannelName());
        assertEquals("test_game", ChannelInterface.getGameChannelId());
    }

    @Test
    public void testChannelHoldsTheExtraActionListener() {
        // The listener set on the wrapper must land on its SingleSDK user API, checked by identity
        // with assertSame.
        ChannelAPI channel = DummyChannelAPI.instantialize();
        ExtraActionListener listener = new ExtraActionListener() {
        };
        channel.setExtraActionListener(listener);
        assertSame(listener, ((SingleSDKChannelAPI.SingleSDK) channel.getUserAPI()).getExtraActionListener());
    }

    @Test
    public void callsThatNeedAStartedSdkThrowBeforeInit() {
        // Only startGame runs and never init, so each call below must throw JunhaiRuntimeException
        // instead of answering.
        startGame();
        assertThrows(JunhaiRuntimeException.class, ChannelInterface::isLogined);
        assertThrows(JunhaiRuntimeException.class, ChannelInterface::getToken);
        assertThrows(JunhaiRuntimeException.class, ChannelInterface::getPayToken);
        assertThrows(JunhaiRuntimeException.class, () -> ChannelInterface.onLoginRsp("{}"));
        assertThrows(JunhaiRuntimeException.class, () -> ChannelInterface.logout(game, new Answers()));
        assertThrows(JunhaiRuntimeException.class, () -> ChannelInterface.buy(game, "o1", "r1", "role", "s1",
                "gem", "p1", "", 1, 100, "", new Answers()));
    }

    @Test
    public void loginAnswersWhatThePlayerChoseOnTheLoginScreen() throws Exception {
        startGame();
        Answers success = new Answers();
        // A login completed on the screen answers user_0, the test channel id, a 16-character uid
        // and a non-empty session id.
        JSONObject data = loginOnScreen(() -> ChannelInterface.login(game, success, new AccountActionListener()), success);
        assertEquals("user_0", data.getString("user_name"));
        assertEquals("test", data.getString("channel_id"));
        assertEquals(16, data.getString("uid").length());
        assertTrue(data.getString("session_id").length() > 0);

        Answers failure = new Answers();
        ChannelInterface.login(game, failure, new AccountActionListener());
        // The second login's intent is taken from the game and built by hand, since Robolectric
        // does not launch it.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Cancelling must finish the screen and answer 4 with null data.
        screen.findViewById(ViewID.CANCEL_BUTTON_ID).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("4 null", failure.await());
    }

    @Test
    public void exitAnswers25WithThePlayersChoice() {
        startGame();
        // Negative then negative gives content 33, and negative then positive gives content 32. A
        // positive first click ends at once with null data. Every case answers 25.
        assertEquals("25 {\"content\":33}", exitChoosing(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEGATIVE));
        assertEquals("25 {\"content\":32}", exitChoosing(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE));
        assertEquals("25 null", exitChoosing(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Clicks one given button on each dialog as it appears, in order, then returns the exit
     * answer.
     */
    private String exitChoosing(int... buttons) {
        Answers exit = new Answers();
        ChannelInterface.exit(game, exit);
        for (int button : buttons) {
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Resetting drops the dialog just used, so the next wait sees only the dialog that
            // this click opens.
            ShadowAlertDialog.reset();
            dialog.getButton(button).performClick();
        }
        return exit.await();
    }

    @Test
    public void lifeCycleReachesTheChannelAndStatistics() {
        // Each life-cycle call must reach the test channel in call order, and only init, onResume
        // and onPause must reach DatumInterface's log.
        startGame();
        ChannelInterface.onCreate(game);
        ChannelInterface.onStart(game);
        ChannelInterface.onResume(game);
        ChannelInterface.onPause(game);
        ChannelInterface.onStop(game);
        ChannelInterface.onRestart(game);
        ChannelInterface.onNewIntent(game, new Intent());
        ChannelInterface.onWindowFocusChanged(game, true);
        ChannelInterface.onActivityResult(game, 1, 2, null);
        ChannelInterface.onDestroy(game);
        // Waits for the last expected line so the comparison sees the whole sequence.
        waitFor(() -> logged("JunhaiSDK").contains("TestChannel onDestroy"));
        // Only lines starting with TestChannel or prj. are kept, which drops the SDK's own log
        // lines.
        assertEquals(List.of("TestChannel initCfg", "TestChannel onCreate", "TestChannelAPI, onStart do nothing", "TestChannel onResume ",
                "TestChannel onPause ", "TestChannel onStop ", "TestChannelAPI, onNewIntent do nothing",
                "TestChannelAPI, onWindowFocusChanged do nothing",
                "prj.chameleon.test.TestChannelAPI --> onActivityResult", "TestChannel onDestroy"),
                logged("JunhaiSDK").stream().filter(m -> m.startsWith("TestChannel") || m.startsWith("prj.")).toList());
        assertEquals(List.of("init prj.chameleon", "onResume " + game.getLocalClassName(),
                "onPause " + game.getLocalClassName()), logged("DatumInterface"));
    }

    @Test
    public void singleSdkAnswersForWhatTheTestChannelLacks() {
        // The test channel lacks these features, so SingleSDK's answers are checked. They are flag
        // 2 for anti-addiction, a real-name success with content 2, an empty user-center answer,
        // and 0 when opening the user center.
        startGame();
        Answers antiAddiction = new Answers();
        ChannelInterface.antiAddiction(game, antiAddiction);
        assertEquals("0 {\"flag\":2}", antiAddiction.await());
        Answers realName = new Answers();
        ChannelInterface.realNameRegister(game, "uid", realName);
        assertEquals("0 {\"msg\":\"实名注册成功\",\"content\":2,\"extra\":\"\"}", realName.await());
        assertEquals("", ChannelInterface.hasUserCenter());
        Answers userCenter = new Answers();
        ChannelInterface.openUserCenter(game, userCenter);
        assertEquals("0 null", userCenter.first());
    }

    /**
     * Pay.buy starts PayActivity. The screen must show product name, amount and order id before
     * its two buttons, and OK then Cancel answer 0 and then 11.
     */
    @Test
    public void payScreenShowsTheOrderAndAnswersTheChosenButton() {
        startGame();
        List<Integer> answers = new ArrayList<>();
        Pay.buy(game, "order-7", 600, "60 gems", answers::add);
        Intent intent = shadowOf(game).getNextStartedActivity();
        PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        List<String> shown = new ArrayList<>();
        collectTexts(screen.findViewById(android.R.id.content), shown);
        assertEquals(List.of("60 gems", "600", "order-7", "pay success", "pay fail"), shown);
        screen.findViewById(ViewID.OK_BUTTON_ID).performClick();
        screen.findViewById(ViewID.CANCEL_BUTTON_ID).performClick();
        assertEquals(List.of(0, 11), answers);
    }

    /**
     * Depth-first walk that collects every TextView's text in layout order. Button extends
     * TextView, so the button labels are collected too.
     */
    private static void collectTexts(android.view.View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** A channel that keeps SingleSDK's own initCfg. */
    static class ConfiguredChannel extends SingleSDKChannelAPI.SingleSDK {
        /**
         * Exposes the inherited config that SingleSDK's initCfg fills. The empty overrides below
         * leave only that behaviour under test.
         */
        ChannelConfig config() {
            return config;
        }

        public void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        }

        public void exit(Activity activity, IDispatcherCb cb) {
        }

        public void logout(Activity activity, IDispatcherCb cb) {
        }

        public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                           String currencyName, String payInfo, int rate, int realPayMoney,
                           boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {
        }

        public void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                        String productName, String productID, String payInfo, int productCount,
                        int realPayMoney, String notifyUrl, IDispatcherCb cb) {
        }
    }

    @Test
    public void channelConfigIsReadFromAssetsThroughTheSdkContext() {
        // initCfg must read the channel config from the assets through the SDK context that
        // startGame sets up: app id, key, name and a false landscape flag.
        startGame();
        ConfiguredChannel channel = new ConfiguredChannel();
        channel.initCfg();
        assertEquals("test_app_id", channel.config().appID);
        assertEquals("test_app_key", channel.config().appKey);
        assertEquals("chameleon", channel.config().appName);
        assertEquals(false, channel.config().landscape);
    }

    @Test
    public void switchOnAChannelThatClaimsASwitchButHasNoneLogsOut() {
        // A channel that claims account switching and is logged in but has no switch of its own:
        // switchAccount must still answer true and log out exactly once.
        startGame();
        List<String> calls = new ArrayList<>();
        ConfiguredChannel channel = new ConfiguredChannel() {
            public boolean isSupportSwitchAccount() {
                return true;
            }

            public boolean isLogined() {
                return true;
            }

            public void logout(Activity activity, IDispatcherCb cb) {
                calls.add("logout");
            }
        };
        assertTrue(channel.switchAccount(game, new Answers()));
        assertEquals(List.of("logout"), calls);
    }
}
