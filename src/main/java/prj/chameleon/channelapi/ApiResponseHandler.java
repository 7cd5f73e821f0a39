/*
 * Funnels loopj's JSON failure callback into the String-body onFailure, so subclasses override a
 * single method for every error.
 */
package prj.chameleon.channelapi;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handler of the API server's JSON answers whose failures all reach
 * onFailure(int, Header[], String, Throwable).
 */
abstract class ApiResponseHandler extends JsonHttpResponseHandler {

    // a failure without a body, such as an unreachable server, comes here
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // String.valueOf turns a null errorResponse into the text "null", so the String overload
        // never receives a null body from here.
        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
    }
}
