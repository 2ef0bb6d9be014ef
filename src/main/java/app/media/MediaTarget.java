package app.media;

/**
 * A node at the end of the pipeline that a media source writes to.
 */
public abstract class MediaTarget extends ChatController {
}
