/*
 * Static facade that game code calls to reach a channel-specific ChannelAPI implementation, adding
 * server-side reporting, update gating and order creation around each call. loadChannelImp must
 * run first to fill the shared _channelAPI; init then sends a start report on a background thread,
 * runs the update check, and initialises the channel, and it calls the game back only after the
 * update check clears the shared isUpdating flag. Most later calls throw JunhaiRuntimeException
 * until isInit is set by a successful channel init. charge and buy first create a signed order on
 * the server and pass the server's order number and notify URL on to the channel's pay API.
 * Lifecycle methods post onto the UI thread and forward to the channel's user API.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.AndroidOSInfo;
import com.ijunhai.sdk.common.util.ApkInfo;
import com.ijunhai.sdk.common.util.DeviceInfo;
import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.PostParamUtil;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.ijunhai.sdk.common.util.UrlInfo;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.ActivationCodeService;
import prj.chameleon.channelapi.cbinding.AccountActionListener;
import prj.chameleon.channelapi.entity.PayInfo;
import prj.chameleon.channelapi.exception.JunhaiRuntimeException;
import prj.chameleon.channelapi.statistics.StatisticsSubject;
import prj.chameleon.channelapi.ui.DownloadDialog;

public class ChannelInterface {

    /**
     * The channel implementation every method delegates to; set only by loadChannelImp, which
     * falls back to DummyChannelAPI, so it is null only before that call.
     */
    private static ChannelAPI _channelAPI = null;

    /**
     * Runs the version check started from the start-report success callback in init; its result
     * codes decide whether the app exits, shows a download dialog, or goes on.
     */
    private static final UpdateManager updateManager = new UpdateManager();
    /**
     * When true, charge and buy send testAmount as the order's pay_money instead of the real
     * price, and pass it to the channel as the amount too.
     */
    private static boolean isDebug = false;
    private static final boolean enableCheckUpdate = true;
    /**
     * Amount used in place of the real price while isDebug is true, in the same unit as
     * realPayMoney.
     */
    private static int testAmount = 1;
    /**
     * Set only when the channel init reports retCode 0; guards login, charge, buy, logout and the
     * token getters, which throw when it is false.
     */
    private static boolean isInit = false;
    /**
     * Starts true and is cleared only when checkUpdate reports code 4; volatile because it is
     * written on the update-check callback and polled from a separate waiting thread. While it is
     * true, the four-argument login returns without doing anything.
     */
    private static volatile boolean isUpdating = true ;


    /**
     * Activity captured by init and reused by onLoginRsp and the device-report retry, which
     * receive no activity of their own.
     */
    private static Activity mActivity ;

    /**
     * Two tasks start in parallel: a background thread posts the start report and, on success,
     * runs the update check; the UI thread initialises the channel. The caller's cb fires from the
     * channel path only after isUpdating is cleared, so a slow update check delays it. Failures of
     * the start report call cb with 4 directly.
     */
    public static void init(final Activity activity, final boolean isDebug , final IDispatcherCb cb) {

        Log.d("ChannelInterface AgentSDK init");
        Log.d("ChannelInterface DEBUG MODE: " + isDebug);
        ChannelInterface.isDebug = isDebug;

        mActivity = activity ;


        //发送一个激活帐号的请求
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Request body has two nested objects, app_data and extra_data; the device fields
                // here mirror the ones onLoginRsp sends.
                try {
                    JSONObject params = new JSONObject();
                    //app_data
                    JSONObject appDataJson = new JSONObject();
                    appDataJson.put("agent_game_id", SdkInfo.getInstance().getGameId() );
                    appDataJson.put("game_channel_id", getGameChannelId());
                    appDataJson.put("action_type", "start");
                    appDataJson.put("time", TimeUtil.unixTimeString() );
                    //extra_data
                    JSONObject extra_dataJson = new JSONObject();
                    extra_dataJson.put("screen_size", DeviceInfo.getInstance(activity).getScreenSize());
                    extra_dataJson.put("device_id", DeviceInfo.getInstance(activity).getDeviceUUID());
                    extra_dataJson.put("device_name", DeviceInfo.getInstance(activity).getDeviceName());
                    extra_dataJson.put("imsi", DeviceInfo.getInstance(activity).getIMEI());
                    extra_dataJson.put("imei", DeviceInfo.getInstance(activity).getIMEI());
                    extra_dataJson.put("system_version", AndroidOSInfo.getAndroidVersion());
                    extra_dataJson.put("sdk_version", "2.1");
                    extra_dataJson.put("package_name", ApkInfo.getApkPackageName(activity));
                    extra_dataJson.put("application_name", ApkInfo.getApkName(activity));
                    extra_dataJson.put("application_version", ApkInfo.getVersionCode(activity));
                    //extra_data包装
                    params.put("extra_data",extra_dataJson);
                    //app_data包装
                    params.put("app_data",appDataJson);
                    Log.d("activeAccept data = " + params.toString());
                    StringEntity entity = new StringEntity(params.toString(),"UTF-8");
                    // The worker thread needs its own Looper so the response handler created on it
                    // has one to post callbacks to; Looper.loop at the end keeps the thread alive
                    // to receive them.
                    Looper.prepare();
                    // Posts the JSON body with a UTF-8 content type; only a success response leads
                    // on to the update check and the INIT statistics event.
                    AsyncHttpClientInstance.post(activity, UrlInfo.getActiveAcceptUrl(),entity,"application/json;charset=UTF-8", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.d("activeAccept onSuccess, statusCode = " + statusCode + ", response = " + response);
                            // The update check is skipped entirely if the start report fails, in
                            // which case isUpdating stays true and the channel-init waiter keeps
                            // polling.
                            updateManager.checkUpdate(activity, getChannelID(), _channelAPI.getJhGameChannelId() , new IDispatcherCb() {
                                @Override
                                public void onFinished(int retCode, JSONObject data) {
                                    // Codes -1, 3 and 8 end the process with System.exit; 7 and 9
                                    // show the download dialog; unlisted codes do nothing and
                                    // leave isUpdating true.
                                    switch (retCode) {
                                        case -1:
                                            Log.i( "ERR_INTERNAL" );
                                            System.exit( 0 );
                                            break;
                                        case 3:
                                            Log.i( "UPDATE_CANCEL") ;
                                            System.exit( 0 );
                                            break;
                                        // Only this case releases the waiting thread in the
                                        // channel-init path and lets the four-argument login
                                        // proceed.
                                        case 4:
                                            isUpdating = false ;
                                            Log.d("isUpdating = " + isUpdating);
                                            Log.i( "没有更新，正常启动") ;
                                            break;
                                        case 7:
                                            Log.i( "UPDATE_START");
                                            DownloadDialog dialog = new DownloadDialog(activity);
                                            dialog.show();
                                            break;
                                        case 8:
                                            Log.i("UPDATE_PAUSE");
                                            System.exit( 0 );
                                            break;
                                        case 9:
                                            Log.i( "UPDATE_CONTINUE" );
                                            DownloadDialog dialog2 = new DownloadDialog(activity);
                                            dialog2.show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });

                            // Sent whether or not an update is found, since checkUpdate only
                            // starts the check and does not block here.
                            StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.INIT);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.d("activeAccept onFailure, statusCode = "+statusCode+", responseString = "+responseString);
                            // The caller's cb can therefore be called from two places: here with 4
                            // on a failed report, and later from the channel-init waiter.
                            cb.onFinished(4, null);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Log.d("activeAccept onFailure, statusCode == "+statusCode);
                            cb.onFinished(4, null);
                        }



                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            Log.d("activeAccept onFailure, statusCode === "+statusCode);
                            cb.onFinished(4, null);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON build error is reported like a network failure, with retCode 4 and no
                    // data; Looper.loop still runs afterwards.
                    cb.onFinished(4, null);
                }

                // Blocks this worker thread for as long as its Looper runs, so the HTTP callbacks
                // above execute on it.
                Looper.loop() ;
            }
        }).start();

        Log.d("ChannelInterface _channelAPI init ");
        // Channel init must run on the UI thread; it proceeds at the same time as the start report
        // above.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the constructor's isDebug parameter, which was already copied to the static
                // field at the top of init.
                _channelAPI.init(activity, isDebug, new IDispatcherCb() {
                    @Override
                    public void onFinished(final int retCode, final JSONObject data) {
                        Log.d("ChannelInterface AgentSDK init retCode = "+retCode);
                        // A new thread is used so the 100 ms sleep loop does not block the UI
                        // thread while waiting for the update check.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Polls every 100 ms; an interrupt ends the thread without ever
                                // calling cb.
                                while (isUpdating){
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                }

                                // Only retCode 0 marks the SDK as initialised; any other code is
                                // still passed to cb but leaves every guarded method throwing.
                                if(retCode == 0 ){
                                    isInit = true ;
                                }

                                // The result is handed back on the UI thread, with the channel's
                                // original retCode and data.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("ChannelInterface  init onFinished");
                                        cb.onFinished(retCode,data);
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
        } );
    }

    /**
     * Unlike the other user getters this one has no isInit guard and goes straight to the
     * channel's user API.
     */
    public static String getUid() {
        Log.d("ChannelInterface getUin");
        return _channelAPI.getUserAPI().getUid();
    }

    public static boolean isLogined() {
        Log.d("ChannelInterface isLogined");
        if(!isInit){
            throw new JunhaiRuntimeException("invoke isLogined, sdk not init");
        }
        return _channelAPI.getUserAPI().isLogined();
    }

    public static String getToken() {
        Log.d("ChannelInterface  getToken");
        if(!isInit){
            throw new JunhaiRuntimeException("invoke getToken, sdk not init");
        }

        return _channelAPI.getUserAPI().getToken();
    }

    /**
     * Reads the token from the channel's pay API rather than its user API, after the same isInit
     * guard.
     */
    public static String getPayToken() {
        Log.d("ChannelInterface getPayToken");
        if(!isInit){
            throw new JunhaiRuntimeException("invoke getPayToken, sdk not init");
        }
        return _channelAPI.getPayAPI().getPayToken();
    }

    /**
     * Reports the logged-in device to the server, then lets the channel parse the same response.
     * rsp must be a JSON object with a loginInfo object holding uid and token; if parsing or
     * building fails the report is skipped but the channel call below still runs.
     */
    public static boolean onLoginRsp(final String rsp) {
        Log.d("ChannelInterface onLoginRsp, rsp="+rsp);
        if(!isInit){
            throw new JunhaiRuntimeException("invoke onLoginRsp, sdk not init");
        }
        try {
            // getJSONObject and getString throw JSONException when loginInfo, uid or token is
            // missing, which jumps to the catch and skips the report.
            JSONObject loginRspJson = new JSONObject(rsp);
            JSONObject loginInfo = loginRspJson.getJSONObject("loginInfo");
            JSONObject extra_dataJson = new JSONObject();
            extra_dataJson.put("screen_size", DeviceInfo.getInstance(mActivity).getScreenSize());
            extra_dataJson.put("device_id", DeviceInfo.getInstance(mActivity).getDeviceUUID());
            extra_dataJson.put("device_name", DeviceInfo.getInstance(mActivity).getDeviceName());
            extra_dataJson.put("imsi", DeviceInfo.getInstance(mActivity).getIMEI());
            extra_dataJson.put("imei", DeviceInfo.getInstance(mActivity).getIMEI());
            extra_dataJson.put("system_version", AndroidOSInfo.getAndroidVersion());
            extra_dataJson.put("sdk_version", "2.1");
            extra_dataJson.put("package_name", ApkInfo.getApkPackageName(mActivity));
            extra_dataJson.put("application_name", ApkInfo.getApkName(mActivity));
            extra_dataJson.put("application_version", ApkInfo.getVersionCode(mActivity));
            extra_dataJson.put("from","android");

            JSONObject params = new JSONObject();
            params.put("game_id", SdkInfo.getInstance().getGameId() );
            params.put("channel_id", getChannelID());
            params.put("game_channel_id", getGameChannelId());
            params.put("user_id", loginInfo.getString("uid") );
            params.put("access_token", loginInfo.getString("token") );
            params.put("extra_data",extra_dataJson);
            Log.d("deviceAccept params = " + params) ;
            // Kept in a static field so the retry Handler can re-post exactly the same body; each
            // later onLoginRsp call replaces it.
            stringEntity = new StringEntity(String.valueOf(params), "utf-8");
            // Response goes to the shared jsonHttpResponseHandler, which reschedules this same
            // post on any failure.
            AsyncHttpClientInstance.post(mActivity , UrlInfo.getDeviceAcceptUrl(), stringEntity, "application/json", jsonHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns the channel's result, independent of whether the device report succeeded.
        return _channelAPI.getUserAPI().onLoginRsp(rsp);
    }

    /**
     * Last device-report body built by onLoginRsp; null until the first login response has been
     * handled.
     */
    private static StringEntity stringEntity;

    /**
     * Every message, whatever its what value, re-posts the stored device report; created when the
     * class is initialised, so it is bound to the Looper of that thread.
     */
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AsyncHttpClientInstance.post(mActivity , UrlInfo.getDeviceAcceptUrl(), stringEntity, "application/json", jsonHttpResponseHandler);
        }
    };

    /**
     * Shared by the first device report and every retry, so one failure schedules one more attempt
     * and retries go on until the server returns ret 1.
     */
    private static JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.d("response = " + response);
            try {
                // Success means HTTP 200 and ret equal to 1; any other ret triggers a retry after
                // 5000 ms. A missing ret or msg throws JSONException, which is only printed and
                // schedules no retry.
                if(statusCode == 200 && response.getInt("ret") == 1 ){
                    Log.d("deviceAccept 请求成功");
                }else{
                    Log.d("deviceAccept ret!=1");
                    Log.d("msg>>>" + response.getString("msg") );
                    //重新请求
                    handler.sendEmptyMessageDelayed(0 , 5000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Both failure variants reschedule the post after 5000 ms through the Handler.
            Log.d("deviceAccept 请求失败");
            //重新请求
            handler.sendEmptyMessageDelayed(0 , 5000);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            Log.d("deviceAccept 请求失败");
            //重新请求
            handler.sendEmptyMessageDelayed(0 , 5000);
        }
    };



    /**
     * Forwards login to the channel without an isInit or isUpdating check, wrapping the game's
     * logout listener so the channel's cached user info is marked logged out before the game hears
     * about it.
     */
    public static void login(final Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("ChannelInterface login");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, new IDispatcherCb() {
                            @Override
                            public void onFinished(int retCode, JSONObject data) {
                                cb.onFinished(retCode, data);
                            }
                        }, new AccountActionListener() {
                            @Override
                            public void onAccountLogout() {
                                // getUserInfo may be null when the channel keeps no cached user,
                                // so the flag is only cleared when it exists.
                                if (_channelAPI.getUserAPI().getUserInfo() != null) {
                                    Log.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Variant that passes a login platform to the channel; it returns silently while an update
     * check is still pending and throws if init has not succeeded. Both checks run inside the
     * UI-thread runnable, so the exception surfaces on the UI thread, not in the caller.
     */
    public static void login(final Activity activity, final String loginPlatform, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("ChannelInterface login,loginPlatform is " + loginPlatform);

                if(isUpdating){
                    return ;
                }

                if(!isInit){
                    throw new JunhaiRuntimeException("invoke login, sdk not init");
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _channelAPI.getUserAPI().login(activity, loginPlatform , cb, new AccountActionListener() {
                            @Override
                            public void onAccountLogout() {
                                if (_channelAPI.getUserAPI().getUserInfo() != null) {
                                    Log.d("setIsLogined for false");
                                    _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                                }
                                accountActionListener.onAccountLogout();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Creates a server order and then starts the channel's charge with the returned order number.
     * Statistics are fed before the request, so START_PAY is sent even if order creation fails.
     * The final result reaches cb as the channel's retCode with null data, or as 11 with an error
     * object.
     */
    public static void charge(final Activity activity, String orderId, String roleUid, String roleName,
                              String serverId, final String currencyName, String payInfo,
                              int rate, final int realPayMoney, final boolean allowUserChange,
                              String notifyUrl, final IDispatcherCb cb) {
        Log.d("ChannelInterface charge begin");
        if(!isInit){
            throw new JunhaiRuntimeException("invoke charge, sdk not init");
        }

        // PayInfo is a shared singleton, so this overwrites whatever a previous charge or buy
        // stored there.
        PayInfo pay = PayInfo.getInstance();
        pay.setOrderID(orderId);
        pay.setProductID(currencyName);
        pay.setProductName(currencyName);
        pay.setAmount(realPayMoney);
        // count is rate times the price, e.g. rate 10 and realPayMoney 600 give 6000, while
        // product_count below divides by 100 and gives 60.
        pay.setCount(rate * realPayMoney);
        pay.setPayType("unknown");
        StatisticsSubject.getInstance(activity).updatePayInfo(pay);
        StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.START_PAY);
        // Same timestamp string goes into both the time parameter and the signed message, so the
        // signature matches what is sent.
        String time = String.valueOf(TimeUtil.unixTime());
        RequestParams params = new RequestParams();
        HashMap<String, Object> orderData = new HashMap<>();
        orderData.put("order_id", orderId);
        orderData.put("uid_in_game", roleUid);
        orderData.put("user_name_in_game", roleName);
        orderData.put("server_id", serverId);
        orderData.put("product_name", currencyName);
        orderData.put("product_id", currencyName);
        orderData.put("pay_info", payInfo);
        // Integer division: rate 10 and realPayMoney 650 give 6500 / 100 = 65; any fractional part
        // is dropped.
        orderData.put("product_count", rate * realPayMoney / 100);
        if (isDebug) {
            orderData.put("pay_money", testAmount);
        } else {
            orderData.put("pay_money", realPayMoney);
        }
        orderData.put("callback_url", notifyUrl);

        //extra_data
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("sdk_version", "2.1");
        extraData.put("imei", DeviceInfo.getInstance(activity).getIMEI());
        extraData.put("device_id", DeviceInfo.getInstance(activity).getDeviceUUID());
        extraData.put("ip_addr", DeviceInfo.getInstance(activity).getLocalIpAddress());
        extraData.put("android_sdk_level", AndroidOSInfo.getAndroidSDKInt());
        extraData.put("android_version", AndroidOSInfo.getAndroidVersion());

        // Captured once so the user_id sent and the one in the signed message are the same value.
        final String uid = _channelAPI.getUserAPI().getUid();

        params.put("game_id", SdkInfo.getInstance().getGameId());
        params.put("order_data", PostParamUtil.mapJsonURLEncodeString(orderData));
        params.put("extra_data", PostParamUtil.mapJsonURLEncodeString(extraData));
        params.put("channel_id", getChannelID());
        params.put("game_channel_id", _channelAPI.getJhGameChannelId());
        params.put("user_id", uid);
        params.put("time", time);
        // Signed string lists the parameters in alphabetical key order joined with ampersands and
        // includes pay_sign, which is never sent as a parameter itself; changing any sent value or
        // the key order breaks the signature.
        String message = "channel_id=" + getChannelID() + "&"
                + "extra_data" + "=" + PostParamUtil.mapJsonURLEncodeString(extraData) + "&"
                + "game_channel_id=" + _channelAPI.getJhGameChannelId() + "&"
                + "game_id=" + SdkInfo.getInstance().getGameId() + "&"
                + "order_data" + "=" + PostParamUtil.mapJsonURLEncodeString(orderData) + "&"
                + "pay_sign" + "=" + SdkInfo.getInstance().getPaySign() + "&"
                + "time" + "=" + time + "&"
                + "user_id" + "=" + uid;
        // MD5 of the assembled message, sent as sign alongside the other parameters.
        String sign = Security.generateMD5String(message);
        params.put("sign", sign);

        Log.d("order_data: " +PostParamUtil.mapJsonURLEncodeString(orderData));
        Log.d("extra_data: " +PostParamUtil.mapJsonURLEncodeString(extraData));
        Log.d("params: " + params);
        Log.d("sign: " + sign);

        // Posts to the order API as form parameters; the response handler decides between starting
        // the channel charge and returning code 11.
        AsyncHttpClientInstance.post(UrlInfo.getOrderApiUrl(), params, new ApiResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d("ChannelInterface charge request statusCode: " + statusCode);
                Log.d("ChannelInterface charge server response: " + response);
                JSONObject errorJson = null;
                // A missing ret reads as 0 and falls into the server-error branch.
                int ret = response.optInt("ret", 0);
                try {
                    if (ret == 1) {
                        // content arrives as a JSON string nested inside the response, so it is
                        // parsed a second time.
                        JSONObject content = new JSONObject(response.getString("content"));
                        // order_sn defaults to the current Unix time when absent, whereas
                        // notify_url defaults to null and is rejected below.
                        final String orderSn = content.optString("order_sn", String.valueOf(TimeUtil.unixTime()));
                        final String jhNotifyUrl = content.optString("notify_url", null);
                        Log.d("content: " + content);
                        Log.d("order_sn: " + orderSn);
                        Log.d("notifyUrl: " + jhNotifyUrl);

                        // Rejects empty values and the literal text NULL in any letter case, e.g.
                        // a notify_url of "null" returns 11 and never reaches the channel.
                        if (orderSn == null || jhNotifyUrl == null || orderSn.isEmpty() || jhNotifyUrl.isEmpty() || jhNotifyUrl.toUpperCase().equals("NULL") || orderSn.toUpperCase().equals("NULL")) {
                            Log.w("notifyUrl or orderSn is null");
                            errorJson = new JSONObject();
                            errorJson.put("msg", "notifyUrl or orderSn is null");
                            errorJson.put("content", "");
                            cb.onFinished(11, errorJson);
                            return;
                        }
                        // In debug mode the channel is charged testAmount instead of realPayMoney,
                        // matching the pay_money sent in the order.
                        if (isDebug) {
                            _channelAPI.getPayAPI().charge(activity, orderSn, roleUid, roleName, serverId,
                                    currencyName, payInfo, rate, testAmount, allowUserChange, jhNotifyUrl, new IDispatcherCb() {
                                        @Override
                                        public void onFinished(int retCode, JSONObject data) {
                                            // The channel's data object is dropped; the game only
                                            // receives the retCode.
                                            cb.onFinished(retCode, null);
                                        }
                                    });
                        } else {
                            _channelAPI.getPayAPI().charge(activity, orderSn, roleUid, roleName, serverId,
                                    currencyName, payInfo, rate, realPayMoney, allowUserChange, jhNotifyUrl, new IDispatcherCb() {
                                        @Override
                                        public void onFinished(int retCode, JSONObject data) {
                                            cb.onFinished(retCode, null);
                                        }
                                    });

                        }
                    } else {
                        // Any ret other than 1 returns 11 with the ret value in msg.
                        errorJson = new JSONObject();
                        errorJson.put("msg", "server return code error, ret=" + ret);
                        errorJson.put("content", "支付失败");
                        cb.onFinished(11, errorJson);
                    }
                } catch (JSONException e) {
                    // errorJson is still null here when parsing content failed before any error
                    // object was built, so cb can receive 11 with null data.
                    cb.onFinished(11, errorJson);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                Log.w("pay fail statusCode: " + statusCode);
                Log.w("response: " + responseBody);

                // Network or HTTP failure also maps to 11, with content set to a fixed connection
                // message.
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("msg", "");
                    errorJson.put("content", "connect server fail");
                } catch (JSONException e1) {
                    Log.e(e1.getMessage());
                    e1.printStackTrace();
                }
                cb.onFinished(11, errorJson);
            }
        });
    }


    /**
     * Same order-creation flow as charge, but with an explicit product id, name and count instead
     * of a currency rate, and a modal progress dialog shown while the order request is in flight.
     */
    public static void buy(final Activity activity, String orderId, String roleUid, String roleName,
                           final String serverId, String productName, String productID, String payInfo,
                           final int productCount, final int realPayMoney, String notifyUrl, final IDispatcherCb cb) {
        Log.d("ChannelInterface buy begin");
        if (!isInit) {
            throw new JunhaiRuntimeException("invoke buy, sdk not init");
        }

        // Created not cancelable, so the user cannot dismiss it; both response callbacks dismiss
        // it first thing.
        final ProgressDialog progressDialog= ProgressDialog.show(activity, null, "生成订单中……", true, false);

        if (activity == null || _channelAPI == null) {
            Log.d("activity or _channelAPI is null");
        }

        Log.d(  "orderId=" + orderId + "\n"
                + "roleId=" + roleUid + "\n"
                + "roleName=" + roleName + "\n"
                + "serverId=" + serverId + "\n"
                + "productName=" + productName + "\n"
                + "productId=" + productID + "\n"
                + "payInfo=" + payInfo + "\n"
                + "productCount=" + productCount + "\n"
                + "realPayMoney=" + realPayMoney + "\n"
                + "notifyUrl=" + notifyUrl + "\n"
        );

        String time = String.valueOf(TimeUtil.unixTime());
        Log.d("after TimeUtil.unixTime");
        RequestParams params = new RequestParams();
        HashMap<String, Object> orderData = new HashMap<>();
        //order_data
        orderData.put("order_id", orderId);
        orderData.put("uid_in_game", roleUid);
        orderData.put("user_name_in_game", roleName);
        orderData.put("server_id", serverId);
        orderData.put("product_name", productName);
        orderData.put("product_count", productCount);
        orderData.put("product_id", productID);
        orderData.put("pay_info", payInfo);

        // pay_money is testAmount in debug mode; product_count is sent as given, with no rate
        // scaling as in charge.
        if (isDebug) {
            orderData.put("pay_money", testAmount);
        } else {
            orderData.put("pay_money", realPayMoney);
        }
        orderData.put("callback_url", notifyUrl);
        Log.d("order_data: " + PostParamUtil.mapJsonURLEncodeString(orderData));
        Log.d("after orderData");

        //extra_data
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("sdk_version", "2.1");
        extraData.put("imei", DeviceInfo.getInstance(activity).getIMEI());
        extraData.put("device_id", DeviceInfo.getInstance(activity).getDeviceUUID());
        extraData.put("ip_addr", DeviceInfo.getInstance(activity).getLocalIpAddress());
        extraData.put("android_sdk_level", AndroidOSInfo.getAndroidSDKInt());
        extraData.put("android_version", AndroidOSInfo.getAndroidVersion());

        Log.d("extra_data: " +PostParamUtil.mapJsonURLEncodeString(extraData));
        Log.d("after extraData");

        // The channel uid is read once and used for both the user_id parameter and the signed
        // message.
        final String userId = _channelAPI.getUserAPI().getUid();

        params.put("game_id", SdkInfo.getInstance().getGameId());
        params.put("order_data", PostParamUtil.mapJsonURLEncodeString(orderData));
        params.put("extra_data", PostParamUtil.mapJsonURLEncodeString(extraData));
        params.put("channel_id", getChannelID());
        params.put("game_channel_id", _channelAPI.getJhGameChannelId());
        params.put("time", time);
        params.put("user_id", userId);

        Log.d("after params put key-values");

        // Same alphabetical key order and pay_sign inclusion as charge; the two must stay in step
        // with what the server verifies.
        String message = "channel_id=" + getChannelID() + "&"
                + "extra_data=" + PostParamUtil.mapJsonURLEncodeString(extraData) + "&"
                + "game_channel_id=" + _channelAPI.getJhGameChannelId() + "&"
                + "game_id=" + SdkInfo.getInstance().getGameId() + "&"
                + "order_data=" + PostParamUtil.mapJsonURLEncodeString(orderData) + "&"
                + "pay_sign=" + SdkInfo.getInstance().getPaySign() + "&"
                + "time=" + time + "&"
                + "user_id=" + userId;
        String sign = Security.generateMD5String(message);
        params.put("sign", sign);

        Log.d("uid: " + userId);
        Log.d("params: " + params);
        Log.d("sign: " + sign);

        // Success and failure both end with cb called once, either via the channel's buy callback
        // or with code 11.
        AsyncHttpClientInstance.post(UrlInfo.getOrderApiUrl(), params, new ApiResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d("ChannelInterface buy request statusCode: " + statusCode);
                Log.d("ChannelInterface buy server response: " + response);
                // Dismissed before any branch, so the early return below for a bad order number
                // leaves no dialog on screen.
                progressDialog.dismiss();

                JSONObject errorJson = null;
                int ret = response.optInt("ret", 0);
                try {
                    if (ret == 1) {
                        JSONObject content = new JSONObject(response.getString("content"));
                        final String orderSn = content.optString("order_sn", String.valueOf(TimeUtil.unixTime()));
                        final String jhNotifyUrl = content.optString("notify_url", null);
                        Log.d("content: " + content);
                        Log.d("order_sn: " + orderSn);
                        Log.d("notifyUrl: " + jhNotifyUrl);

                        if (orderSn == null || jhNotifyUrl == null || orderSn.isEmpty() || jhNotifyUrl.isEmpty() || jhNotifyUrl.toUpperCase().equals("NULL") || orderSn.toUpperCase().equals("NULL")) {
                            Log.w("callbackUrl or notifyUrl is null");
                            errorJson = new JSONObject();
                            errorJson.put("msg", "callbackUrl or notifyUrl is null");
                            errorJson.put("content", "获取订单失败");
                            cb.onFinished(11, errorJson);
                            return;
                        }

                        // The debug branch skips the PayInfo update and statistics events that the
                        // release branch sends.
                        if (isDebug) {
                                _channelAPI.getPayAPI().buy(activity, orderSn, roleUid, roleName, serverId,
                                        productName, productID, payInfo, productCount, testAmount, jhNotifyUrl, new IDispatcherCb() {
                                            @Override
                                            public void onFinished(int retCode, JSONObject data) {
                                                cb.onFinished(retCode, null);
                                            }
                                        });
                        } else {

                            // Statistics record the server's order number here, unlike charge,
                            // which records the game's orderId before the request.
                            PayInfo pay = PayInfo.getInstance();
                            pay.setOrderID(orderSn);
                            pay.setProductID(productID);
                            pay.setProductName(productName);
                            pay.setAmount(realPayMoney);
                            pay.setCount(productCount);
                            pay.setPayType("unknown");
                            StatisticsSubject.getInstance(activity).updatePayInfo(pay);
                            StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.START_PAY);
                            _channelAPI.getPayAPI().buy(activity, orderSn, roleUid, roleName, serverId,
                                    productName, productID, payInfo, productCount, realPayMoney, jhNotifyUrl, new IDispatcherCb() {
                                        @Override
                                        public void onFinished(int retCode, JSONObject data) {
                                            // PAY_SUCCESS is sent each time the channel callback
                                            // fires, and then the retCode is forwarded with null
                                            // data.
                                            StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.PAY_SUCCESS);
                                            cb.onFinished(retCode, null);
                                        }
                                    });
                        }

                    } else {
                    errorJson = new JSONObject();
                    errorJson.put("msg", "server return code error, ret=" + ret);
                    errorJson.put("content", "");
                    cb.onFinished(11, errorJson);
                }
                } catch (JSONException e) {
                    // As in charge, errorJson may still be null when the exception came from
                    // reading content.
                    cb.onFinished(11, errorJson);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                Log.w("ChannelInterface buy fail, network error statusCode: " + statusCode);
                Log.w("ChannelInterface buy fail, response: " + responseBody);
                // Dismissal must happen on failure too, since the dialog cannot be cancelled by
                // the user.
                progressDialog.dismiss();
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("msg", "");
                    errorJson.put("content", "connect server fail");
                } catch (JSONException e1) {
                    Log.e(e1.getMessage());
                    e1.printStackTrace();
                }
                cb.onFinished(11, errorJson);
            }
        });
    }

    /**
     * Checks isInit on the calling thread, then runs the channel logout on the UI thread.
     */
    public static void logout(final Activity activity, final IDispatcherCb cb) {
        Log.d("ChannelInterface logout");
        if(!isInit){
            throw new JunhaiRuntimeException("invoke logout, sdk not init");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().logout(activity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject data) {
                        // Only retCode 22 clears the cached logged-in flag; every code is still
                        // forwarded unchanged to cb.
                        if (retCode == 22) {
                            if (_channelAPI.getUserAPI().getUserInfo() != null) {
                                _channelAPI.getUserAPI().getUserInfo().setIsLogined(false);
                            }
                        }
                        cb.onFinished(retCode, data);
                    }
                });
            }
        });
    }

    /**
     * Throws before init succeeds; otherwise reports the channel's own answer.
     */
    public static boolean isSupportSwitchAccount() {
        Log.d("ChannelInterface isSupportSwitchAccount");
        if(!isInit){
            throw new JunhaiRuntimeException("invoke isSupportSwitchAccount, sdk not init");
        }
        return _channelAPI.getUserAPI().isSupportSwitchAccount();
    }


    /**
     * The channel call is posted to the UI thread and this method returns immediately, so its
     * result says nothing about whether switching happened.
     */
    public static boolean switchAccount(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isInit){
                    throw new JunhaiRuntimeException("invoke switchAccount, sdk not init");
                }
                _channelAPI.getUserAPI().switchAccount(activity, cb);
            }
        });
        // Always true, even when the posted runnable later throws because init has not succeeded.
        return true;
    }

    /**
     * Older variant that passes the game's callback to the channel; it sends the same
     * ACTIVITY_RESUME statistics event as the newer onResume.
     */
    @Deprecated
    public static void onResume(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("onResume");
                if (_channelAPI != null) {
                    StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.ACTIVITY_RESUME);
                    _channelAPI.getUserAPI().onResume(activity, cb);
                }
            }
        });
    }

    /**
     * 主要实现activity_life_cycle，把周期进行统计
     * @param activity
     */
    public static void onResume(final Activity activity) {
        // Sends ACTIVITY_RESUME to the statistics observers, then resumes the channel with a
        // callback that ignores the result; skipped entirely when no channel is loaded.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("onResume");
                if (_channelAPI != null) {
                    StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.ACTIVITY_RESUME);
                    _channelAPI.getUserAPI().onResume(activity, new IDispatcherCb() {

                        @Override
                        public void onFinished(int retCode, JSONObject data) {

                        }
                    });
                }
            }
        });
    }
    /**
     * Lifecycle forwarders below do nothing when _channelAPI is null, so calling them before
     * loadChannelImp is harmless.
     */
    public static void onCreate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("onCreate");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onCreate(activity);
                }
            }
        });
    }

    /**
     * Channel pause runs before the ACTIVITY_PAUSE statistics event, the reverse order of
     * onResume.
     */
    public static void onPause(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("onPause");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onPause(activity);
                    StatisticsSubject.getInstance(activity).notifyAllObserver(StatisticsSubject.Status.ACTIVITY_PAUSE);
                }
            }
        });
    }

    public static void onStop(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("onStop");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onStop(activity);
                }
            }
        });
    }

    public static void onRestart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("onRestart");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onRestart(activity);
                }
            }
        });
    }

    public static void onDestroy(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("onDestroy");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().onDestroy(activity);
                }
            }
        });
    }

    @Deprecated
    public static void antiAddiction(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("antiAddiction");
                if (_channelAPI != null) {
                    _channelAPI.getUserAPI().antiAddiction(activity, cb);
                }
            }
        });
    }

    @Deprecated
    public static void realNameRegister(Activity activity, String uid, IDispatcherCb cb) {
        Log.d("realNameRegister");
        _channelAPI.getUserAPI().realNameRegister(activity, uid, cb);
    }

    /**
     * The channel's exit receives the game's callback directly; nothing happens if no channel has
     * been loaded.
     */
    public static void exit(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("ChannelInterface exit");
                if (_channelAPI != null) {
                    _channelAPI.exit(activity, cb);
                }
            }
        });
    }

    /**
     * Runs on the calling thread with no null or init check.
     */
    public static void onApplicationEvent(int event, Object... arguments) {
        Log.d("ChannelInterface onApplicationEvent");
        _channelAPI.onApplicationEvent(event, arguments);
    }

    @Deprecated
    public static String getChannelName() {
        return _channelAPI.getChannelName();
    }

    /**
     * Used by the order signatures and checkUpdate; these channel ids are read on each call rather
     * than cached.
     */
    public static String getChannelID() {
        return _channelAPI.getChannelId();
    }

    /**
     * Sent in the start and device reports, while charge and buy use getJhGameChannelId for their
     * game_channel_id.
     */
    public static String getGameChannelId() {
        return _channelAPI.getGameChannelId();
    }

    /**
     * Results are forwarded on the UI thread with no null check on _channelAPI.
     */
    public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.onActivityResult(activity, requestCode, resultCode, data);
            }
        });

    }

    /**
     * Looks up a static instantialize method on the entry class by reflection and uses its return
     * value as the channel. Any of the four reflection failures falls back to DummyChannelAPI, so
     * afterwards _channelAPI is never null.
     */
    public static void loadChannelImp() {
        Log.d("ChannelInterface load channel implement");
        boolean isInited = false;
        try {
            // The class name is fixed, so a build without the entry class always gets the dummy
            // implementation.
            Class<?> instClass = Class.forName("prj.chameleon.entry.Instantializer");
            Method m = instClass.getMethod("instantialize");
            _channelAPI = (ChannelAPI) m.invoke(null);
            isInited = true;
            Log.d("ChannelInterface load real channel implement");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.w("while initing current channel imp, 如果只有母包，忽略这个错误. error: " + e.getMessage());
        }
        // Flag is set only after the invoke succeeded, which decides whether the fallback applies.
        if (!isInited) {
            Log.d("load test channel implement");
            _channelAPI = DummyChannelAPI.instantialize();
        }
    }

    /**
     * The isInit check runs inside the posted runnable, so an uninitialised call throws on the UI
     * thread.
     */
    public static void uploadUserData(final Activity activity, final HashMap<String, Object> params) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("ChannelInterface uploadUserData HashMap: " + params);
                if(!isInit){
                    throw new JunhaiRuntimeException("invoke uploadUserData, sdk not init");
                }
                // The map is converted to a JSONObject before being handed to the channel.
                _channelAPI.getUserAPI().uploadUserData(activity, new JSONObject(params));
            }
        });
    }

    /**
     * Passed straight to the channel; like the other non-lifecycle forwarders it needs
     * loadChannelImp to have run.
     */
    public static void setExtraActionListener(ExtraActionListener extraActionListener) {
        _channelAPI.setExtraActionListener(extraActionListener);
    }

    public static void onStart(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onStart(activity);
            }
        });
    }

    /**
     * Returns the channel's string answer unchanged and does not check isInit.
     */
    public static String hasUserCenter() {
        return _channelAPI.getUserAPI().hasUserCenter();
    }

    public static void openUserCenter(Activity activity, IDispatcherCb callback) {
        _channelAPI.getUserAPI().openUserCenter(activity, callback);
    }

    public static void onNewIntent(final Activity activity, final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onNewIntent(activity,intent);
            }
        });

    }

    @Deprecated
    public static void onWindowFocusChanged(final Activity activity, final boolean hasFocus, final IDispatcherCb callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onWindowFocusChanged(activity, hasFocus, callback);
            }
        });
    }

    /**
     * Newer variant that passes a null callback to the channel.
     */
    public static void onWindowFocusChanged(final Activity activity, final boolean hasFocus) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _channelAPI.getUserAPI().onWindowFocusChanged(activity, hasFocus, null);
            }
        });
    }

    /**
     * Needs a logged-in user; the server check gets the channel ids, game id, uid and pay_sign
     * from this class and SdkInfo.
     */
    @Deprecated
    public static void checkActivationStatus(final Activity activity, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLogined throws when init has not succeeded, and here that happens on the UI
                // thread.
                if(isLogined()){
                    ActivationCodeService.checkActivationStatus(activity, getChannelID(), _channelAPI.getJhGameChannelId(),
                            SdkInfo.getInstance().getGameId(), getUid(),
                            SdkInfo.getInstance().getPaySign(), cb);
                }else{
                    try {
                        // Not logged in gives retCode 4 with an errorMsg field instead of
                        // contacting the server.
                        cb.onFinished(4, new JSONObject().put("errorMsg","请先登录"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same login gate as checkActivationStatus, also passing the code entered by the user to the
     * service.
     */
    @Deprecated
    public static void checkActiveCode(final Activity activity, final String activeCode, final IDispatcherCb cb) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isLogined()){
                    ActivationCodeService.checkActiveCode(activity, getChannelID(), _channelAPI.getJhGameChannelId(),
                            SdkInfo.getInstance().getGameId(), getUid(), activeCode,
                            SdkInfo.getInstance().getPaySign() , cb);
                }else{
                    try {
                        cb.onFinished(4, new JSONObject().put("errorMsg","请先登录"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


}
