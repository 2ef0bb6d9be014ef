package com.rensator.android.library.messages;

/**
 * A web image was found in the cache or its download started, succeeded or failed. The url is
 * the image's key; the path is the local file, when there is one.
 */
public final class ImageMessage extends BaseMessage {

    public interface ImageListener extends BaseMessage.MessageListener {
        void onEvent(ImageMessage message);
    }

    public enum EventType {
        IMAGE_FROM_CACHE,
        DOWNLOAD_IMAGE_STARTED,
        DOWNLOAD_IMAGE_SUCESS,
        DOWNLOAD_IMAGE_FAILED
    }

    public final EventType eventType;
    public final String url;
    public final String path;

    public ImageMessage(EventType eventType, String url) {
        this(eventType, url, null);
    }

    public ImageMessage(EventType eventType, String url, String path) {
        this.eventType = eventType;
        this.url = url;
        this.path = path;
    }

    public static EventMessageType getType() {
        return EventMessageType.IMAGE;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.IMAGE;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
