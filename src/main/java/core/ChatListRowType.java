package core;

/**
 * What a Transcoder builds its stages for: it keeps the codec holder of the audio decoder stage,
 * the same holder the audio processor stage works on.
 */
public final class ChatListRowType {
    public Object codecHolder;
}
