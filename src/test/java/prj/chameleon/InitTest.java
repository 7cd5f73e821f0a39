/*
 * Checks that init answers 4 when no API server runs and answers 0 on the UI thread once the local
 * server is up. The server-down test also checks that no SDK thread is left sitting in SDK code
 * afterwards. The passing test checks the start report, the update check and the init line in the
 * analytics log.
 */
package prj.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import prj.chameleon.channelapi.ChannelInterface;

/**
 * Names set the order: the server-down case runs while no init has succeeded yet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InitTest extends SdkTestBase {

    @Test
    public void initAnswers4WhenTheServerIsDown() {
        startGame();
        Answers init = new Answers();
        ChannelInterface.init(game, false, init);
        assertEquals("4 null", init.await());
        // the start's looper and the channel's init, which waits for an update check that never
        // comes: neither may be running the SDK's code
        waitFor(() -> sdkThreads().size() == 2);
        // stack[0] is each thread's innermost frame, so this checks where the thread is now, not
        // whether SDK code called it.
        assertTrue(sdkThreads().stream().noneMatch(stack -> stack[0].getClassName().startsWith(ChannelInterface.class.getName())));
    }

    /**
     * Counts only threads with a frame of a nested or anonymous class of ChannelInterface, matched
     * by the "$" suffix; frames of ChannelInterface itself don't select a thread.
     */
    private static List<StackTraceElement[]> sdkThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(ChannelInterface.class.getName() + "$"))).toList();
    }

    @Test
    public void initReportsTheStartChecksForAnUpdateAndAnswers0OnTheUiThread() throws Exception {
        startServer();
        startGame();
        Answers init = new Answers();
        ChannelInterface.init(game, false, init);
        assertEquals("0 null", init.await());
        assertTrue(init.onUiThread.get(0));
        // The first "/active_accept" record is the start report; it must carry the game id, the
        // channel id, the action and this app's package name.
        String start = requests("/active_accept").get(0);
        assertTrue(start, start.contains("\"agent_game_id\":\"100\"") && start.contains("\"game_channel_id\":\"test_game\"")
                && start.contains("\"action_type\":\"start\"") && start.contains("\"package_name\":\"prj.chameleon\""));
        // The record ends with the server's answer; here it says there is no update.
        assertTrue(requests("/apk_update").get(0).endsWith("{\"ret\":0,\"msg\":\"no update\",\"content\":\"\"}"));
        assertEquals(List.of("init prj.chameleon"), logged("DatumInterface"));
    }
}
