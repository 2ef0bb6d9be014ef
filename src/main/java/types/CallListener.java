package types;

/**
 * Kind of a call: voice only, or with video.
 */
public enum CallListener {
    VIDEO,
    VOICE
}
