/*
 * Base for the statistics backends that StatisticsSubject creates by reflection and notifies.
 * Subclasses implement one callback per event, and each callback receives either the context or
 * one of the shared info records. initConfig loads a per-observer JSON file from the assets into
 * configJson. That field is static and therefore shared by every subclass, so the last observer
 * whose file parses overwrites the value set by earlier ones.
 */
package prj.chameleon.channelapi.statistics;

import android.content.Context;

import com.ijunhai.sdk.common.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.entity.GameInfo;
import prj.chameleon.channelapi.entity.ItemInfo;
import prj.chameleon.channelapi.entity.PayInfo;
import prj.chameleon.channelapi.entity.UserInfo;

public abstract class StatisticsObserver {
    private static final String JSON_CONFIG_PATH = "statistics"+ File.separator;
    /**
     * Static, so one value is shared by all observers; it is null until some initConfig call
     * parses a non-empty file.
     */
    protected static JSONObject configJson;

    protected void initConfig(Context context,String configFileName){
        try {
            // For the name "Junhai" this opens statistics/Junhai.json; its lines are joined
            // without newlines before parsing.
            InputStream inputstream = context.getAssets().open(JSON_CONFIG_PATH + configFileName + ".json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream,"UTF-8"));
            String temp;
            StringBuilder stringBuilder = new StringBuilder();
            while ((temp = bufferedReader.readLine()) != null){
                stringBuilder.append(temp);
            }
            bufferedReader.close();
            Log.d("StatisticsObserver initConfig :" + stringBuilder.toString());
            // An empty file leaves configJson unchanged; read and parse errors are only printed,
            // so configJson may stay null.
            if(stringBuilder.toString().length() > 0){
                configJson = new JSONObject(stringBuilder.toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public abstract void onInit(Context context);

    public abstract void onUserRegister(UserInfo userInfo);

    public abstract void onUserLogin(UserInfo userInfo);

    public abstract void onExit(UserInfo userInfo);

    public abstract void onStartPay(PayInfo payInfo);

    public abstract void onPaySuccess(PayInfo payInfo);

    public abstract void onPause(Context context);

    public abstract void onResume(Context context);

    public abstract void onBuyItem(ItemInfo itemInfo);

    public abstract void onMissionBegin(GameInfo gameInfo);

    public abstract void onMissionSuccess(GameInfo gameInfo);

    public abstract void onMissionFailed(GameInfo gameInfo);

    public abstract void onEnterServer(UserInfo userInfo);

    public abstract void onCreateRole(UserInfo userInfo);

    public abstract void onUpdateRole(UserInfo userInfo);

}
