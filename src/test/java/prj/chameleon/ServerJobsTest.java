/*
 * Runs the SDK calls that reach the local API server after a successful init. They cover login
 * through the login screen, the login response and its device report, orders and pay for buy and
 * charge, logout, account switching, role and item uploads and activation codes. Each test starts
 * the server, inits and mostly logs in through SdkTestBase. It then checks the callback's answer,
 * the requests the server recorded and the DatumInterface analytics log. The test channel's pay
 * and logout results depend on the wall-clock second, so those tests either accept each second's
 * possible result or wait for a suitable second.
 */
package prj.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ijunhai.sdk.common.util.TimeUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongUnaryOperator;
import java.util.stream.LongStream;

import org.json.JSONObject;
import org.junit.Test;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.cbinding.AccountActionListener;

/**
 * The jobs that talk to the API server, run against its stand-in after init.
 */
public class ServerJobsTest extends SdkTestBase {

    @Test
    public void platformLoginAnswersTheLoginScreen() throws Exception {
        startServer();
        initSdk(false);
        Answers login = new Answers();
        // The login variant that takes a login type string, here "guest", must lead to the same
        // login screen and user_0.
        JSONObject data = loginOnScreen(() -> ChannelInterface.login(game, "guest", login, new AccountActionListener()), login);
        assertEquals("user_0", data.getString("user_name"));
    }

    @Test
    public void loginResponseReportsTheDeviceAndLogsIn() throws Exception {
        startServer();
        initSdk(false);
        // Init alone doesn't count as logged in.
        assertFalse(ChannelInterface.isLogined());
        String uid = logIn();
        assertEquals(uid, ChannelInterface.getUid());
        assertTrue(ChannelInterface.isLogined());
        String token = ChannelInterface.getToken();
        assertEquals(token, ChannelInterface.getPayToken());
        // The device report is sent in the background, so the test waits for it. Filtering by this
        // login's token ignores reports from earlier tests.
        waitFor(() -> reportsWithToken(token).size() == 1);
        String report = reportsWithToken(token).get(0);
        // The record ends with "->" and the server's answer, which here is ret 1.
        assertTrue(report, report.contains("\"user_id\":\"" + uid + "\"") && report.contains("\"access_token\":\"" + token + "\"")
                && report.contains("\"game_id\":\"100\"") && report.endsWith("-> {\"ret\":1,\"msg\":\"\",\"content\":\"\"}"));
    }

    @Test
    public void refusedDeviceReportIsSentAgainAfter5Seconds() throws Exception {
        startServer();
        initSdk(false);
        // An empty token makes the server refuse the device report; the SDK logs the reason, which
        // the next line waits for.
        ChannelInterface.onLoginRsp(loginRsp(logInOnScreen().getString("uid"), ""));
        waitFor(() -> logged("JunhaiSDK").contains("msg>>>access_token is missing"));
        assertEquals(1, reportsWithToken("").size());
        // idleFor moves the main looper's clock. After 4 s, the resend, a delayed task on that
        // looper, must not have run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, reportsWithToken("").size());
        // The fifth second is due, so the second report goes out, and the next line waits for its
        // record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> reportsWithToken("").size() == 2);
    }

    /** Device reports of this test's login; an earlier test's report may still arrive late. */
    private static List<String> reportsWithToken(String token) {
        // The token is matched as the JSON field in the request text, so an empty token matches
        // only reports sent with an empty access_token.
        return requests("/device_accept").stream().filter(r -> r.contains("\"access_token\":\"" + token + "\"")).toList();
    }

    /** The test channel's pay result follows the second it runs in: 0 to 3 pay, 4 fails, 5 cancels. */
    private static long payResult(long second) {
        // Example: second 1000 gives 1000 % 6 = 4, so 11 (fails); second 1005 gives 5, so 12
        // (cancels). The modulo keeps the index within 0 to 5 before the cast.
        return new long[]{0, 0, 0, 0, 11, 12}[(int) (second % 6)];
    }

    /** Checks the answer against the test channel's result for each second the call spanned. */
    private static void assertAnsweredForItsSecond(long from, Answers answers, LongUnaryOperator resultOfSecond) {
        String answer = answers.await();
        // Every second from the call's start to now, inclusive, is a possible result. Example: a
        // call spanning seconds 1005 and 1006 allows "12 null" and "11 null".
        List<String> possible = LongStream.rangeClosed(from, TimeUtil.unixTime())
                .mapToObj(second -> resultOfSecond.applyAsLong(second) + " null").toList();
        assertTrue(answer + " for " + possible, possible.contains(answer));
    }

    @Test
    public void buyMakesASignedOrderPaysOnTheChannelAndReportsStatistics() throws Exception {
        startServer();
        initSdk(false);
        logIn();
        Answers buy = new Answers();
        long from = TimeUtil.unixTime();
        ChannelInterface.buy(game, "game-order-1", "role-1", "hero", "s1", "60 gems", "gem60", "info", 60, 600,
                "http://game.example/notify", buy);
        assertAnsweredForItsSecond(from, buy, ServerJobsTest::payResult);
        // The first "/order" record holds the server's answer, which must have ret 1.
        String order = requests("/order").get(0);
        assertTrue(order, order.contains("\"ret\":1"));
        // The answer's JSON sits escaped inside the record, so the pattern matches order_sn\":\"
        // before the digits. If nothing matches, the record comes back whole and the check below
        // fails.
        String orderSn = order.replaceAll(".*order_sn\\\\\":\\\\\"([0-9]+).*", "$1");
        // Entry 0 is init's line; entries 1 and 2 are the order's request and success, with this
        // order's number, count 60 and amount 600.
        assertEquals(List.of("onChargeRequest orderId=" + orderSn + ", productId=gem60, productName=60 gems, count=60, amount=600, payType=unknown",
                "onChargeSuccess orderId=" + orderSn), logged("DatumInterface").subList(1, 3));
    }

    @Test
    public void buyAnswers11WhenTheServerRefusesTheOrderOrCantBeReached() throws Exception {
        // Copies the SDK's settings with the pay sign swapped, so the server started with this
        // file refuses the SDK's signed order.
        Path wrongSign = Files.createTempFile("settings", ".json");
        Files.writeString(wrongSign, Files.readString(Path.of("src/main/assets/junhai_sdk.json"))
                .replace("test_pay_sign", "another_pay_sign"), StandardCharsets.UTF_8);
        startServer(wrongSign.toString());
        initSdk(false);
        logIn();
        Answers refused = new Answers();
        ChannelInterface.buy(game, "o1", "r1", "hero", "s1", "gem", "gem", "", 1, 100, "", refused);
        // The server's ret 0 "sign error" becomes code 11 with the ret quoted in msg.
        assertEquals("11 {\"msg\":\"server return code error, ret=0\",\"content\":\"\"}", refused.await());
        assertTrue(requests("/order").get(0).endsWith("\"msg\":\"sign error\",\"content\":\"\"}"));

        // stopServer sets server to null, so the later @After call does nothing.
        stopServer();
        Answers unreachable = new Answers();
        ChannelInterface.buy(game, "o1", "r1", "hero", "s1", "gem", "gem", "", 1, 100, "", unreachable);
        // A connection failure also answers 11, this time with the reason in content and an empty
        // msg.
        assertEquals("11 {\"msg\":\"\",\"content\":\"connect server fail\"}", unreachable.await());
    }

    @Test
    public void chargeInDebugModeOrdersTheTestAmountAndPaysOnTheChannel() throws Exception {
        startServer();
        initSdk(true);
        logIn();
        Answers charge = new Answers();
        long from = TimeUtil.unixTime();
        ChannelInterface.charge(game, "game-order-2", "role-1", "hero", "s1", "gem", "info", 10, 600, true,
                "http://game.example/notify", charge);
        assertAnsweredForItsSecond(from, charge, ServerJobsTest::payResult);
        String order = requests("/order").get(0);
        // This is pay_money:1 with its quotes, colon and comma percent-encoded twice. In debug
        // mode the order carries 1 instead of the 600 passed in.
        assertTrue(order, order.contains("%2522pay_money%2522%253A1%252C") && order.contains("\"ret\":1"));
    }

    @Test
    public void logoutThatSucceedsMarksTheUserLoggedOut() throws Exception {
        startServer();
        initSdk(false);
        logIn();
        // the test channel's logout succeeds (22) in seconds 2 to 5 of every 8
        while (TimeUtil.unixTime() % 8 < 2 || TimeUtil.unixTime() % 8 > 5 || System.currentTimeMillis() % 1000 > 800) {
            Thread.sleep(50);
        }
        Answers logout = new Answers();
        ChannelInterface.logout(game, logout);
        assertEquals("22 null", logout.await());
        assertFalse(ChannelInterface.isLogined());
    }

    @Test
    public void switchAccountLogsOutThenInAgain() throws Exception {
        startServer();
        initSdk(false);
        logIn();
        // The channel reports no switch support; switchAccount must still lead through the login
        // screen to user_0.
        assertFalse(ChannelInterface.isSupportSwitchAccount());
        Answers switched = new Answers();
        JSONObject data = loginOnScreen(() -> ChannelInterface.switchAccount(game, switched), switched);
        assertEquals("user_0", data.getString("user_name"));
    }

    @Test
    public void uploadedRoleAndItemDataReachTheAnalytics() throws Exception {
        startServer();
        initSdk(false);
        String uid = logIn();
        for (int action = 1; action <= 5; action++) {
            // Actions 1 to 5 with level 10 + action. Only actions 1 to 3 log lines before the item
            // upload: setPlayer at level 11, then updatePlayer at 12 and 13.
            HashMap<String, Object> role = new HashMap<>(Map.of("action", action, "roleName", "hero", "roleLevel", 10 + action,
                    "roleID", "r1", "serverID", "s1"));
            ChannelInterface.uploadUserData(game, role);
        }
        // Copied into a HashMap because uploadUserData takes a HashMap and Map.of's map can't be
        // changed.
        HashMap<String, Object> item = new HashMap<>(Map.of("action", 4, "CONSUME_BIND_COIN", 1, "CONSUME_COIN", 2,
                "REMAIN_BIND_COIN", 3, "REMAIN_COIN", 4, "ITEM_COUNT", 5, "ITEM_DESC", "a sword", "ITEM_NAME", "sword"));
        ChannelInterface.uploadUserData(game, item);
        String player = "userID=" + uid + ", roleID=r1, roleLevel=%d, roleName=hero, serverID=s1, gender=UNKNOWN, age=0";
        assertEquals(List.of("setPlayer " + String.format(player, 11), "updatePlayer " + String.format(player, 12),
                "updatePlayer " + String.format(player, 13),
                "onBuyItem consumeCoin=2, remainCoin=4, consumeBindCoin=1, remainBindCoin=3, itemName=sword, itemCount=5, itemDesc=a sword"),
                logged("DatumInterface").subList(1, 5));
    }

    @Test
    public void activationNeedsALoginAndEachCodeActivatesOnce() throws Exception {
        // Started with one valid activation code.
        startServer("--code", "GOOD-CODE");
        initSdk(false);
        Answers notLoggedIn = new Answers();
        ChannelInterface.checkActivationStatus(game, notLoggedIn);
        // Before any login, the status check answers 4 with an error message.
        assertEquals("4 {\"errorMsg\":\"请先登录\"}", notLoggedIn.await());

        logIn();
        // After login the status is 0. An unknown code is refused, GOOD-CODE activates and turns
        // the status to 1, and a second use of it is refused.
        assertEquals("0 {\"status\":0}", activationStatus());
        assertEquals("4 {\"errorMsg\":\"unknown activation code\"}", activate("BAD-CODE"));
        assertEquals("0 {}", activate("GOOD-CODE"));
        assertEquals("0 {\"status\":1}", activationStatus());
        assertEquals("4 {\"errorMsg\":\"activation code already used\"}", activate("GOOD-CODE"));
    }

    private String activationStatus() {
        Answers status = new Answers();
        ChannelInterface.checkActivationStatus(game, status);
        return status.await();
    }

    private String activate(String code) {
        Answers activation = new Answers();
        ChannelInterface.checkActiveCode(game, code, activation);
        return activation.await();
    }
}
