package prj.chameleon.channelapi;

/**
 * Set by the game to receive the extra data a channel hands back.
 */
public interface ExtraActionListener {
}
