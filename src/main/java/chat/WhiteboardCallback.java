package chat;

/**
 * The screen that holds a WhiteboardView. The view casts it to WhiteboardActivity to report a
 * cancelled whiteboard; it declares nothing more.
 */
public interface WhiteboardCallback {
}
