/*
 * Payment calls of a channel. charge carries a currency amount, a rate and whether the player may
 * change it; buy carries a product and its count. Both answer through IDispatcherCb, while
 * getPayToken returns directly.
 */
package prj.chameleon.channelapi;

import android.app.Activity;

public interface IChannelPayAPI {
    void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                String currencyName, String payInfo, int rate, int realPayMoney,
                boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

    void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
             String productName, String productID, String payInfo, int productCount,
             int realPayMoney, String notifyUrl, IDispatcherCb cb);

    String getPayToken();
}
