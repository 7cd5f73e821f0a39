/*
 * Implements every account callback of IAccountActionListener as an empty method, so switch,
 * logout and guest-bind events are received and ignored.
 */
package prj.chameleon.channelapi.cbinding;

import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;

public class AccountActionListener implements IAccountActionListener{

    @Override
    public void preAccountSwitch() {

    }

    @Override
    public void afterAccountSwitch(int statusCode, JSONObject userInfo) {

    }

    @Override
    public void onAccountLogout() {

    }

    @Override
    public void onGuestBind(JSONObject userInfo) {

    }
}
