/*
 * Builds the login JSON that a channel hands to the game.
 */
package prj.chameleon.channelapi;

import com.ijunhai.sdk.common.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {

    /**
     * The login data a channel hands the game, which the game passes on to its server.
     */
    public static JSONObject makeLoginResponse(String uid, String name, String sessionID,
                                               String channelId, boolean guest, String others) {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null uid, name, session id
            // or others is left out rather than stored.
            json.put(UserInfo.UID, uid);
            json.put(UserInfo.USER_NAME, name);
            json.put(UserInfo.SESSION_ID, sessionID);
            json.put("channel_id", channelId);
            json.put("guest", guest);
            json.put("others", others);
        } catch (JSONException e) {
            // Failures are only logged: the partly filled object is still returned, never null.
            Log.e("makeLoginResponse error: " + e.getMessage());
        }
        return json;
    }
}
