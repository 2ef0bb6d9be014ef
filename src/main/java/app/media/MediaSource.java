package app.media;

/**
 * A producing node that reads one track of a media file or stream.
 */
public abstract class MediaSource extends BaseActivity {
}
