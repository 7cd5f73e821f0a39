/*
 * Dispatches statistics events to a list of observers chosen by an asset config file. The single
 * instance is built by getInstance with the first context it receives. It reads
 * statistics/statistics.json, loads one <name>Observer class per entry by reflection, runs that
 * observer's initConfig and attaches it. Callers first store the current UserInfo, PayInfo,
 * GameInfo or ItemInfo through the update methods, then call notifyAllObserver with a Status code.
 * Each observer then receives the stored record that event uses, or the context for init, pause
 * and resume.
 */
package prj.chameleon.channelapi.statistics;

import android.content.Context;

import com.ijunhai.sdk.common.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import prj.chameleon.channelapi.entity.GameInfo;
import prj.chameleon.channelapi.entity.ItemInfo;
import prj.chameleon.channelapi.entity.PayInfo;
import prj.chameleon.channelapi.entity.UserInfo;

public class StatisticsSubject {

    private static final String CONFIG_FILE_NAME = "statistics.json";

    private static final String JSON_CONFIG_PATH = "statistics" + File.separator + CONFIG_FILE_NAME;


    /**
     * Observers in attach order; notifyAllObserver calls them in this order, and an observer
     * attached twice is called twice.
     */
    private List<StatisticsObserver> list = new ArrayList<>();

    private static StatisticsSubject instance = null;

    /**
     * Context from the first getInstance call; it is used for asset reads and passed to observers
     * on init, pause and resume.
     */
    private final Context context;

    /**
     * These four records hold the latest values set by the update methods and stay until replaced;
     * before the first update they are null, and observers then receive null.
     */
    private UserInfo userInfo;

    private PayInfo payInfo;

    private GameInfo gameInfo ;

    private ItemInfo itemInfo;

    /**
     * Event codes for notifyAllObserver; a code not listed here, such as 0x04, matches no case and
     * notifies nobody.
     */
    public static class Status{
        public static final int INIT = 0x01;
        public static final int USER_REGISTER = 0x02;
        public static final int USER_LOGIN = 0x03;
        public static final int EXIT = 0x05;
        public static final int START_PAY = 0x06;
        public static final int PAY_SUCCESS = 0x07;
        public static final int ACTIVITY_PAUSE = 0x08;
        public static final int ACTIVITY_RESUME = 0x09;

        public static final int MISSION_BEGIN = 0x101;
        public static final int MISSION_SUCCESS = 0x102;
        public static final int MISSION_FAILED = 0x103;
        public static final int BUY_ITEM = 0x104;
        public static final int ENTER_SERVER = 0x105;
        public static final int CREATE_ROLE = 0x106;
        public static final int UPDATE_ROLE = 0x107;
    }

    /**
     * Later calls return the existing instance and ignore their context argument, so the first
     * context stays for the whole process.
     */
    public static StatisticsSubject getInstance(Context context){
        if(instance == null){
            instance = new StatisticsSubject(context);
        }
        return instance;
    }

    private StatisticsSubject(Context context){
        this.context = context;
        JSONArray json = getObserverFromJson();
        // A missing class is logged and skipped, but a JSONException, InstantiationException or
        // IllegalAccessException ends the loop, so later entries are not loaded.
        try {
            for(int i = 0; i < json.length(); i++) {
                // each entry names an observer class "<name>Observer" in this package
                String className = getClass().getPackage().getName() + "." + json.getString(i) + "Observer";
                Class<?> instClass = null;
                try {
                    // The entry "Junhai" resolves to
                    // prj.chameleon.channelapi.statistics.JunhaiObserver.
                    instClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    Log.d("create statistics failed, " + e.getMessage());
                }
                if(instClass != null) {
                    // The loaded class must extend StatisticsObserver and have an accessible
                    // no-argument constructor.
                    StatisticsObserver observer = (StatisticsObserver) instClass.newInstance();
                    // The same entry name selects the observer's own config file,
                    // statistics/<name>.json.
                    observer.initConfig(context,json.getString(i));
                    this.attach(observer);
                }
            }
        } catch (JSONException e) {
            Log.d("load statistics observer failed");
        } catch (InstantiationException e) {
            Log.d("create statistics failed, " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("create statistics failed, " + e.getMessage());
        }
    }

    private JSONArray getObserverFromJson(){
        // Starts empty, so any read or parse failure returns an array of length 0 and the
        // constructor attaches nothing.
        JSONArray json = new JSONArray();
        try {
            InputStream inputStream = context.getAssets().open(JSON_CONFIG_PATH);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                    "UTF-8"));
            String temp;
            StringBuilder stringBuilder = new StringBuilder();
            // the config file content is wrapped in brackets to parse it as an array
            stringBuilder.append("[");
            while((temp = bufferedReader.readLine()) != null){
                stringBuilder.append(temp);
            }
            bufferedReader.close();
            stringBuilder.append("]");
            // A file holding "Junhai","Other" becomes ["Junhai","Other"], a two-entry array; its
            // lines are joined without separators.
            json = new JSONArray(stringBuilder.toString());
        } catch (IOException e) {
            Log.d("load statistics observer failed, IOException");
        }catch (JSONException e){
            Log.d("load statistics observer failed, JSONException");
        }
        return json;
    }

    /**
     * Appends all the given observers after the existing ones without calling their initConfig.
     */
    public void attach(List<StatisticsObserver> observers){
        list.addAll(observers);
    }

    public void attach(StatisticsObserver observer){
        list.add(observer);
    }

    /**
     * Removes only the first equal entry; an observer that is not in the list is ignored.
     */
    public void detach(StatisticsObserver observer){
        list.remove(observer);
    }

    public void updateUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }

    public void updatePayInfo(PayInfo payInfo){
        this.payInfo = payInfo;
    }

    public void updateGameInfo(GameInfo gameInfo){
        this.gameInfo = gameInfo;
    }

    public void updateItemInfo(ItemInfo itemInfo){
        this.itemInfo = itemInfo;
    }

    /**
     * Loops over every observer and picks the callback for each one; an exception thrown by one
     * observer stops the loop, so later observers miss that event.
     */
    public void notifyAllObserver(int status){
        for (StatisticsObserver observer : list){
            switch (status){
                case Status.INIT:
                    // INIT, pause and resume pass the stored context instead of an info record.
                    observer.onInit(context);
                    break;
                case Status.USER_REGISTER:
                    observer.onUserRegister(userInfo);
                    break;
                case Status.USER_LOGIN:
                    observer.onUserLogin(userInfo);
                    break;
                case Status.EXIT:
                    observer.onExit(userInfo);
                    break;
                case Status.START_PAY:
                    observer.onStartPay(payInfo);
                    break;
                case Status.PAY_SUCCESS:
                    observer.onPaySuccess(payInfo);
                    break;
                case Status.ACTIVITY_PAUSE:
                    observer.onPause(context);
                    break;
                case Status.ACTIVITY_RESUME:
                    observer.onResume(context);
                    break;
                case Status.BUY_ITEM:
                    observer.onBuyItem(itemInfo);
                    break;
                case Status.CREATE_ROLE:
                    observer.onCreateRole(userInfo);
                    break;
                case Status.ENTER_SERVER:
                    observer.onEnterServer(userInfo);
                    break;
                case Status.UPDATE_ROLE:
                    observer.onUpdateRole(userInfo);
                    break;
                case Status.MISSION_BEGIN:
                    observer.onMissionBegin(gameInfo);
                    break;
                case Status.MISSION_FAILED:
                    observer.onMissionFailed(gameInfo);
                    break;
                case Status.MISSION_SUCCESS:
                    observer.onMissionSuccess(gameInfo);
                    break;
            }
        }
    }
}
