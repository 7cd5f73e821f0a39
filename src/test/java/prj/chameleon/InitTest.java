package prj.chameleon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ijunhai.sdk.common.util.TimeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import apiserver.ApiServer;
import prj.chameleon.channelapi.ChannelInterface;

public class InitTest extends SdkTestBase {

    @Test
    public void initReportsStartChecksUpdateAndAnswersOnUiThread() throws Exception {
        startServer();
        startGame();
        System.out.println("TIME " + TimeUtil.unixTime());
        Answers init = new Answers();
        ChannelInterface.init(game, false, init);
        assertEquals("0 null", init.await());
        assertTrue(init.onUiThread.get(0));
        System.out.println("TIME " + TimeUtil.unixTime());
        System.out.println(ApiServer.records);
    }
}
