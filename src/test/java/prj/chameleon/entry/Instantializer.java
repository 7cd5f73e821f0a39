/*
 * Returns from instantialize whatever ChannelAPI is stored in the static channel field. A value
 * set there stays in effect for every later caller in the same JVM until it is changed.
 */
package prj.chameleon.entry;

import prj.chameleon.channelapi.ChannelAPI;

/**
 * What a real channel package provides; here it hands out the channel a test sets and fails
 * while none is set, so that the SDK falls back to its test channel.
 */
public class Instantializer {

    public static ChannelAPI channel;

    public static ChannelAPI instantialize() {
        if (channel == null) {
            throw new IllegalStateException("no channel package");
        }
        return channel;
    }
}
