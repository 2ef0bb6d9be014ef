package media;

/**
 * What a MediaTimeLine reports touches to: the audio bubble that owns it. The time line seeks
 * that bubble's player itself, so the type asks for no methods.
 */
public interface MediaTimeLineCallback {
}
