/*
 * Routes the channel API's HTTP calls through one shared static AsyncHttpClient, so every caller
 * uses the same client and its settings.
 */
package prj.chameleon.channelapi;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;

public class AsyncHttpClientInstance {
    /**
     * Arguments turn off the library's no-response workaround and set port 80 for HTTP and 443 for
     * HTTPS.
     */
    private static final AsyncHttpClient instance = new AsyncHttpClient(
            false, 80, 443);

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        instance.get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        instance.post(url, params, responseHandler);
    }

    /**
     * Posts a prebuilt entity with an explicit content type instead of form parameters.
     */
    public static void post(Context context, String url, HttpEntity entity,
                            String contentType, ResponseHandlerInterface responseHandler) {
        instance.post(context, url, entity, contentType, responseHandler);
    }

}
