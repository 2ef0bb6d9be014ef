package callbacks;

/**
 * Type of the receiver of an attachment compression run. AttachmentQueueTask and DispatchWrapper
 * hand it on and post their progress, failure and done steps to the ChatView that the
 * StorageProvider behind it holds; the type itself declares nothing.
 */
public interface AttachmentProgressState {
}
