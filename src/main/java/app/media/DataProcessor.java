package app.media;

/**
 * A node between source and sink that changes the data passing through it.
 */
public abstract class DataProcessor extends ChatController {
}
