/*
 * Has StatisticsSubject, given this test's activity, carry a mission name and a role, then
 * notifies five statuses in turn. It checks that each notification left its analytics line under
 * DatumInterface, after init's own.
 */
package prj.chameleon;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import prj.chameleon.channelapi.entity.GameInfo;
import prj.chameleon.channelapi.entity.UserInfo;
import prj.chameleon.channelapi.statistics.StatisticsSubject;
import prj.chameleon.channelapi.statistics.StatisticsSubject.Status;

/**
 * Statistics a game reports itself after init. A class of its own: the statistics subject keeps
 * the first game activity it is given, and here that is this test's.
 */
public class StatisticsTest extends SdkTestBase {

    @Test
    public void missionsARolesLoginAndExitReachTheAnalytics() throws Exception {
        startServer();
        initSdk(false);
        // The activity given here is the one whose toString ends the expected log, in the onExit
        // line.
        StatisticsSubject statistics = StatisticsSubject.getInstance(game);
        GameInfo.getInstance().setMissionName("boss-1");
        statistics.updateGameInfo(GameInfo.getInstance());
        UserInfo role = UserInfo.getInstance();
        role.setUid("u1");
        role.setRoleID("r1");
        role.setRoleLevel(7);
        role.setRoleName("hero");
        role.setServerID("s1");
        statistics.updateUserInfo(role);
        // One notification per status, in this order; USER_LOGIN yields setPlayer with the role
        // set above.
        for (int status : new int[]{Status.MISSION_BEGIN, Status.MISSION_SUCCESS, Status.MISSION_FAILED, Status.USER_LOGIN, Status.EXIT}) {
            statistics.notifyAllObserver(status);
        }
        assertEquals(List.of("init prj.chameleon", "missionBegin boss-1", "missionSucceeded boss-1", "missionFail boss-1",
                "setPlayer userID=u1, roleID=r1, roleLevel=7, roleName=hero, serverID=s1, gender=FEMALE, age=0",
                "onExit " + game), logged("DatumInterface"));
    }
}
