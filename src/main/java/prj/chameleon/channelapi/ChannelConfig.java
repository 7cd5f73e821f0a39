/*
 * Holds a channel's app, product and key settings as public fields; toString turns them into a
 * JSON string with Gson, leaving out null fields.
 */
package prj.chameleon.channelapi;

import com.google.gson.Gson;

public class ChannelConfig {
    public String appName;
    public String appID;
    public String appKey;
    public boolean landscape;
    public String cpID;
    public String channelGameID;
    public String code;
    public String rate;
    public String productName;
    public String publicKey;
    public String channelName;
    public String channelID;
    public String MerchantId;
    public String channelSDKVersion;
    public boolean showExit;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
