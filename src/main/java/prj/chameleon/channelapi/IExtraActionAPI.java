/*
 * Extras beyond login and pay: protocols run by transcode, a floating toolbar's create, show and
 * destroy, and the extra-data listener.
 */
package prj.chameleon.channelapi;

import android.app.Activity;

public interface IExtraActionAPI {
    boolean runProtocol(Activity activity, String transcode, String msg, IDispatcherCb callback);

    boolean isSupportProtocol(String protocol);

    void createToolBar(Activity activity, int gravity);

    void showFloatBar(Activity activity, boolean isShow);

    void destroyToolBar(Activity activity);

    void setExtraActionListener(ExtraActionListener extraActionListener);
}
