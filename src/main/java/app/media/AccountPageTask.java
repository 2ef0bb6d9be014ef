package app.media;

import java.util.HashMap;

import pipeline.TrackType;

/**
 * A producing node with several tracks. Each track is enabled once its codec is configured; when
 * all trackCount tracks are ready, onTracksReady starts the data flow.
 */
public abstract class AccountPageTask extends BaseActivity {

    // track index in the source -> track id of the codec node that takes it
    public final HashMap<Integer, Integer> trackIds = new HashMap<>();
    public int trackCount;
    public int readyTrackCount;

    public abstract int getTrackIndex(TrackType type);

    public abstract void enableTrack(int index);

    public abstract void onTracksReady();
}
