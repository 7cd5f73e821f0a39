/*
 * Sends signed activation requests to a server and reports each outcome through an IDispatcherCb.
 * Each method signs its request fields plus a secret with MD5 and posts the fields and signature
 * through the shared AsyncHttpClientInstance. It then maps the JSON reply or HTTP failure onto
 * cb.onFinished, with code 0 for success and 4 for any error. Both calls return at once, and
 * results arrive later in the response handler.
 */
package prj.chameleon;

import android.app.Activity;
import android.app.ProgressDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.ijunhai.sdk.common.util.UrlInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.AsyncHttpClientInstance;
import prj.chameleon.channelapi.IDispatcherCb;

public class ActivationCodeService {

    /**
     * Reports {"status": 0} or {"status": 1} with code 0, or {"errorMsg": ...} with code 4;
     * paySign is only used as the signing secret and is never sent as a field.
     */
    @Deprecated
    public static void checkActivationStatus(final Activity activity, final String channelId, final String gameChannelId, final String gameId, final String userId,
                                             String paySign, final IDispatcherCb cb) {
        String time = TimeUtil.unixTimeString();
        // Keys appear in alphabetical order with the secret appended last, e.g. channelId 1,
        // gameChannelId 2, gameId 3, time T, userId u, paySign s gives
        // channel_id=1&game_channel_id=2&game_id=3&time=T&user_id=u&app_secret=s; the same time
        // value is sent below, so the posted fields match the signed ones.
        String message = "channel_id=" + channelId + "&game_channel_id=" + gameChannelId + "&game_id=" + gameId + "&time=" + time + "&user_id=" + userId + "&app_secret=" + paySign;
        String sign = Security.generateMD5String(message);
        RequestParams requestParams = new RequestParams();
        requestParams.put("channel_id", channelId);
        requestParams.put("game_channel_id", gameChannelId);
        requestParams.put("game_id", gameId);
        requestParams.put("user_id", userId);
        requestParams.put("time", time);
        requestParams.put("sign", sign);
        Log.d("requestParams = " + requestParams.toString());

        AsyncHttpClientInstance.post(UrlInfo.getCheckActiveStatusUrl(),requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                Log.d("ActivationCodeService checkActivationStatus onSuccess, response is " + response.toString());

                try {
                    String ret = response.getString("ret");
                    // A ret of "0" is the error case, with the server's msg passed on as errorMsg;
                    // any other ret value counts as success.
                    if("0".equals(ret)){
                        String msg = response.getString("msg");
                        cb.onFinished(4, new JSONObject().put("errorMsg", msg));
                    }else{
                        String content = response.getString("content");
                        // Only a content of exactly "0" gives status 0; every other content value
                        // gives status 1.
                        if("0".equals(content)){
                            cb.onFinished(0, new JSONObject().put("status", 0));
                        }else{
                            cb.onFinished(0, new JSONObject().put("status", 1));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        cb.onFinished(4, new JSONObject().put("errorMsg", e.getMessage()));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }


            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Log.d("ActivationCodeService checkActivationStatus onFailure, errorResponse is " + errorResponse);

                try {
                    // Both failure overloads pass the numeric HTTP status as errorMsg; the
                    // response body is only logged.
                    cb.onFinished(4, new JSONObject().put("errorMsg", statusCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseString,
                                  Throwable throwable) {
                Log.d("ActivationCodeService checkActivationStatus onFailure, responseString is " + responseString);

                try {
                    cb.onFinished(4, new JSONObject().put("errorMsg", statusCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }



    /**
     * Submits an activation code; code 0 with an empty JSONObject means the server accepted it,
     * code 4 with errorMsg means it refused or the request failed; the activity hosts the progress
     * dialog.
     */
    @Deprecated
    public static void checkActiveCode(final Activity activity, final String channelId, final String gameChannelId, final String gameId, final String userId,
                                       String activeCode, final String paySign, final IDispatcherCb cb) {
        // The dialog is indeterminate and not cancelable; each of the three callbacks dismisses it
        // first, so it closes even when the reply cannot be parsed.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "激活游戏中... ...", true, false);
        String time = TimeUtil.unixTimeString();
        // Same signing scheme as checkActivationStatus, with active_code first because it sorts
        // before channel_id.
        String message = "active_code=" + activeCode + "&channel_id=" + channelId + "&game_channel_id=" + gameChannelId + "&game_id=" + gameId + "&time=" + time + "&user_id=" + userId + "&app_secret=" + paySign;
        String sign = Security.generateMD5String(message);
        RequestParams requestParams = new RequestParams();
        requestParams.put("active_code", activeCode);
        requestParams.put("channel_id", channelId);
        requestParams.put("game_channel_id", gameChannelId);
        requestParams.put("game_id", gameId);
        requestParams.put("user_id", userId);
        requestParams.put("time", time);
        requestParams.put("sign", sign);
        Log.d("requestParams = " + requestParams);


        AsyncHttpClientInstance.post(UrlInfo.getCheckActiveCodeUrl(), requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  JSONObject response) {
                progressDialog.dismiss();

                Log.d("ActivationCodeService checkActiveCode onSuccess, response is " + response.toString());

                try {

                    // A ret of "0" reports the server's msg with code 4; any other ret is success.
                    String ret = response.getString("ret");

                    //所有的响应资料都在response内
                    if ("0".equals(ret)) {

                        String msg = response.getString("msg");
                        cb.onFinished(4, new JSONObject().put("errorMsg", msg));
                    } else {
                        cb.onFinished(0, new JSONObject());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        cb.onFinished(4, new JSONObject().put("errorMsg", e.getMessage()));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }


            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                progressDialog.dismiss();

                Log.d("ActivationCodeService checkActiveCode onFailure, errorResponse is " + errorResponse);

                try {
                    // As in the other failure overload, errorMsg is the HTTP status number, sent
                    // after the dialog is closed.
                    cb.onFinished(4, new JSONObject().put("errorMsg", statusCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  String responseString,
                                  Throwable throwable) {
                progressDialog.dismiss();

                Log.d("ActivationCodeService checkActiveCode onFailure, responseString is " + responseString);

                try {
                    cb.onFinished(4, new JSONObject().put("errorMsg", statusCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

}
