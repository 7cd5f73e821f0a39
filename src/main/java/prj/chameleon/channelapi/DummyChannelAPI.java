/*
 * Test channel wrapped by SingleSDKInstantializer and built only through instantialize. Its ids
 * are fixed, and getGameChannelId reuses getJhGameChannelId, so both give test_game.
 */
package prj.chameleon.channelapi;

import prj.chameleon.test.TestChannelAPI;

/**
 * The channel used when no real channel package provides prj.chameleon.entry.Instantializer.
 */
public class DummyChannelAPI extends SingleSDKChannelAPI.SingleSDKInstantializer<TestChannelAPI> {

    public static ChannelAPI instantialize() {
        return new DummyChannelAPI();
    }

    private DummyChannelAPI() {
        super(new TestChannelAPI());
    }

    @Override
    public String getChannelId() {
        return "test";
    }

    @Override
    public String getJhGameChannelId() {
        return "test_game";
    }

    @Override
    public String getChannelName() {
        return "test";
    }

    @Override
    public String getGameChannelId() {
        return getJhGameChannelId();
    }
}
