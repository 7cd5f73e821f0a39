/*
 * Forwards statistics events to the DatumInterface analytics library, turning the shared UserInfo,
 * PayInfo, ItemInfo and GameInfo records into its calls. onInit initialises the library and stores
 * the context that onExit later casts to Activity. Login and server entry send the player through
 * setPlayer, while role creation and role update send it through updatePlayer. Registration events
 * are accepted but send nothing.
 */
package prj.chameleon.channelapi.statistics;

import android.app.Activity;
import android.content.Context;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.datum.DatumInterface;
import com.ijunhai.sdk.datum.GamePlayer;

import prj.chameleon.channelapi.entity.GameInfo;
import prj.chameleon.channelapi.entity.ItemInfo;
import prj.chameleon.channelapi.entity.PayInfo;
import prj.chameleon.channelapi.entity.UserInfo;

public class JunhaiObserver extends StatisticsObserver {

    /**
     * Context saved by onInit for onExit; if it is not an Activity, the cast in onExit throws
     * ClassCastException.
     */
    private Context context;

    @Override
    public void onInit(Context context) {
        Log.d("JunhaiObserver onInit");
        this.context = context;
        DatumInterface.init(context);
    }

    @Override
    public void onUserRegister(UserInfo userInfo) {

    }

    @Override
    public void onUserLogin(UserInfo userinfo) {
        // Gender code 0 maps to FEMALE and 1 to MALE; any other value, such as 2 or -1, stays
        // UNKNOWN.
        GamePlayer.Gender tempGender = GamePlayer.Gender.UNKNOWN;
        if(userinfo.getGender() == 0){
            tempGender = GamePlayer.Gender.FEMALE;
        }else if(userinfo.getGender() == 1){
            tempGender = GamePlayer.Gender.MALE;
        }
        // Unlike onEnterServer, this constructor also passes gender and age along with the ids,
        // level, name and server.
        GamePlayer player = new GamePlayer(userinfo.getUid(),userinfo.getRoleID(),
                userinfo.getRoleLevel(),userinfo.getRoleName(),
                userinfo.getServerID(), tempGender, userinfo.getAge());
        DatumInterface.setPlayer(player);
    }

    @Override
    public void onExit(UserInfo userInfo) {
        DatumInterface.onExit((Activity)context);
    }

    @Override
    public void onStartPay(PayInfo payInfo) {
        Log.d("JunhaiObserver onStartPay :" + payInfo);
        // Reports the charge request under its order id; onPaySuccess later sends only getOrderID,
        // so the order id is the one value linking the two reports.
        DatumInterface.onChargeRequest(payInfo.getOrderID(),
                payInfo.getProductID(),
                payInfo.getProductName(),
                payInfo.getCount(),
                payInfo.getAmount(),
                payInfo.getPayType());
    }

    @Override
    public void onPaySuccess(PayInfo payInfo) {
        DatumInterface.onChargeSuccess(payInfo.getOrderID());
    }

    @Override
    public void onPause(Context context) {
        Log.d("JunhaiObserver onPause");
        // Casts the given context to Activity, so a non-Activity context throws ClassCastException
        // here.
        DatumInterface.onPause((Activity) context);
    }

    @Override
    public void onResume(Context context) {
        Log.d("JunhaiObserver onResume");
        // Initialises the library again with the resumed context before reporting the resume.
        DatumInterface.init(context);
        DatumInterface.onResume((Activity) context);
    }

    @Override
    public void onBuyItem(ItemInfo itemInfo) {
        DatumInterface.onBuyItem(itemInfo.getConsumeCoin(),
                itemInfo.getRemainCoin(),
                itemInfo.getConsumeBindCoin(),
                itemInfo.getRemainBindCoin(),
                itemInfo.getItemName(),
                itemInfo.getItemCount(),
                itemInfo.getItemDesc());
    }

    @Override
    public void onMissionBegin(GameInfo gameInfo) {
        DatumInterface.missionBegin(gameInfo.getMissionName());
    }

    @Override
    public void onMissionSuccess(GameInfo gameInfo) {
        DatumInterface.missionSucceeded(gameInfo.getMissionName());
    }

    @Override
    public void onMissionFailed(GameInfo gameInfo) {
        DatumInterface.missionFail(gameInfo.getMissionName());
    }

    @Override
    public void onEnterServer(UserInfo userinfo) {
        // Sets only the user id, role name, level, role id and server id; gender and age are not
        // set here.
        GamePlayer gamePlayer = new GamePlayer();
        gamePlayer.userID = userinfo.getUid();
        gamePlayer.roleName = userinfo.getRoleName();
        gamePlayer.roleLevel = userinfo.getRoleLevel();
        gamePlayer.roleID = userinfo.getRoleID();
        gamePlayer.serverID = userinfo.getServerID();
        DatumInterface.setPlayer(gamePlayer);
    }

    @Override
    public void onCreateRole(UserInfo userinfo) {
        // Builds the same five-field player as onEnterServer but sends it through updatePlayer
        // instead of setPlayer.
        GamePlayer gamePlayer = new GamePlayer();
        gamePlayer.userID = userinfo.getUid();
        gamePlayer.roleName = userinfo.getRoleName();
        gamePlayer.roleLevel = userinfo.getRoleLevel();
        gamePlayer.roleID = userinfo.getRoleID();
        gamePlayer.serverID = userinfo.getServerID();
        DatumInterface.updatePlayer(gamePlayer);
    }

    @Override
    public void onUpdateRole(UserInfo userinfo) {
        // Same as onCreateRole: a role update also sends a five-field player through updatePlayer.
        GamePlayer gamePlayer = new GamePlayer();
        gamePlayer.userID = userinfo.getUid();
        gamePlayer.roleName = userinfo.getRoleName();
        gamePlayer.roleLevel = userinfo.getRoleLevel();
        gamePlayer.roleID = userinfo.getRoleID();
        gamePlayer.serverID = userinfo.getServerID();
        DatumInterface.updatePlayer(gamePlayer);
    }
}
