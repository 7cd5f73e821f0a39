/*
 * Callbacks a channel fires on its own: around an account switch, on logout and when a guest
 * binds.
 */
package prj.chameleon.channelapi;

import org.json.JSONObject;

/**
 * Account events that a channel reports to the game outside of a call.
 */
public interface IAccountActionListener {
    void preAccountSwitch();

    void afterAccountSwitch(int statusCode, JSONObject userInfo);

    void onAccountLogout();

    void onGuestBind(JSONObject userInfo);
}
