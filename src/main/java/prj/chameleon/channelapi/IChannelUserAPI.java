/*
 * Player-account work of a channel, plus the Activity life-cycle hooks it must receive. Long calls
 * answer through IDispatcherCb, while state such as getUid, getToken and isLogined is read
 * directly. ChannelAPI.onActivityResult forwards here unchanged.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public interface IChannelUserAPI {
    /**
     * In the life-cycle test's log, initCfg comes before onCreate.
     */
    void initCfg();

    void init(Activity activity, boolean isDebug, IDispatcherCb cb);

    void exit(Activity activity, IDispatcherCb cb);

    void onApplicationEvent(int event, Object... args);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void login(Activity activity, IDispatcherCb loginCallback, IAccountActionListener listener);

    void login(Activity activity, String loginPlatform, IDispatcherCb loginCallback, IAccountActionListener listener);

    void loginGuest(Activity activity, IDispatcherCb loginCallback, IAccountActionListener listener);

    boolean registGuest(Activity activity, String userName, IDispatcherCb registCallback);

    /**
     * GameExample passes the game server's answer here: a JSON object with code and a loginInfo
     * holding uid and token.
     */
    boolean onLoginRsp(String rsp);

    void logout(Activity activity, IDispatcherCb cb);

    String getUid();

    String getToken();

    boolean isLogined();

    UserInfo getUserInfo();

    boolean isSupportSwitchAccount();

    /**
     * ChannelJobsTest expects SingleSDK's version to answer true and log out when the channel
     * claims switching and is logged in.
     */
    boolean switchAccount(Activity activity, IDispatcherCb callback);

    void uploadUserData(Activity activity, JSONObject extraInfo);

    void antiAddiction(Activity activity, IDispatcherCb callback);

    void realNameRegister(Activity activity, String userId, IDispatcherCb callback);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity, IDispatcherCb cb);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb callback);

    String getGameChannelId();

    String hasUserCenter();

    void openUserCenter(Activity activity, IDispatcherCb callback);
}
