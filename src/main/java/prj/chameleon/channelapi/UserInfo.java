/*
 * Holds a player's login and role data under public fields, and can fill uid and sessionID from a
 * login response. The static constants are key names for these values. loadFromRsp sets the login
 * flag only when the response code is 0, and toString dumps every field as JSON through Gson.
 */
package prj.chameleon.channelapi;

import com.google.gson.Gson;
import com.ijunhai.sdk.common.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public static final String UID = "uid";
    public static final String USER_NAME = "user_name";
    public static final String SESSION_ID = "session_id";
    public static final String SERVER_ID = "server_id";
    public static final String SERVER_NAME = "server_name";
    public static final String ROLE_ID = "role_id";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE_LEVEL = "role_level";
    public static final String REST_MONEY = "rest_money";
    public static final String EXTRA_INFO = "extra_info";
    public static final String VIP_LEVEL = "vip_level";



    public String uid;
    public String name;
    public String sessionID;
    public String serverID;
    public String serverName;
    public String roleLevel;
    public String roleName;
    public String restMoney;
    public String extraInfo;
    public String roleId;
    public int vipLevel;

    /**
     * Set only by a successful loadFromRsp or by setIsLogined; a failed parse leaves it as it was.
     */
    private boolean isLogined;

    public UserInfo() {
        isLogined = false;
    }

    /**
     * Expects JSON such as {"code":0,"loginInfo":{"uid":"42","token":"abc"}}, which sets uid to
     * "42" and sessionID to "abc". Only these two fields change. A malformed response or a missing
     * key returns false.
     */
    public boolean loadFromRsp(String rsp) {
        Log.d("UserInfo loadFromRsp: " + rsp);

        try {
            JSONObject obj = new JSONObject(rsp);

            int code = obj.getInt("code");
            Log.i("userInformation response code: " + code);

            // A non-zero code returns false without touching any field, so earlier login data
            // survives.
            if (code != 0) {
                return false;
            } else {
                JSONObject loginInfo = obj.getJSONObject("loginInfo");

                uid = loginInfo.getString("uid");
                sessionID = loginInfo.getString("token");

                isLogined = true;
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Fail to parse login json: " + e.getMessage());
        }
        return false;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }

    @Override
    public String toString() {
        // Gson also writes the private isLogined field, and null fields are left out of the
        // output.
        return new Gson().toJson(this);

    }
}
