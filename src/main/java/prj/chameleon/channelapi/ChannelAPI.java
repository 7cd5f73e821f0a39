/*
 * Base of each channel: subclasses assign the user, pay and extra-action APIs, supply the ids, and
 * implement init, exit, events and the extra listener. onActivityResult is the only forwarding
 * done here; it passes straight to mUserAPI, so it needs mUserAPI set first.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

/**
 * One channel as ChannelInterface sees it: its user, pay and extra-action APIs and its ids.
 */
public abstract class ChannelAPI {

    /**
     * Null until a subclass assigns them; the getters return whatever was set.
     */
    protected IChannelUserAPI mUserAPI;
    protected IChannelPayAPI mPayAPI;
    protected IExtraActionAPI extraActionAPI;

    public IChannelUserAPI getUserAPI() {
        return mUserAPI;
    }

    public IChannelPayAPI getPayAPI() {
        return mPayAPI;
    }

    public abstract void init(Activity activity, boolean debug, IDispatcherCb callback);

    public abstract void exit(Activity activity, IDispatcherCb callback);

    public abstract void onApplicationEvent(int event, Object... args);

    public abstract void setExtraActionListener(ExtraActionListener extraActionListener);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mUserAPI.onActivityResult(activity, requestCode, resultCode, data);
    }

    public abstract String getChannelId();

    public abstract String getJhGameChannelId();

    public abstract String getChannelName();

    public abstract String getGameChannelId();
}
