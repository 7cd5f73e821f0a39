/*
 * Sole callback type for SDK answers; GameExample moves on only on retCode 0.
 */
package prj.chameleon.channelapi;

import org.json.JSONObject;

/**
 * Answer of an SDK call: a result code and its data, which may be null.
 */
public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
