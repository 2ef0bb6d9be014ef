package app.media;

/**
 * A node that feeds raw data into the pipeline.
 */
public abstract class DataSource extends ChatController {
}
