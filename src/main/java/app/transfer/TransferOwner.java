package app.transfer;

/**
 * Whatever started an attachment transfer; an AttachmentTransfer keeps it so the result can be
 * traced back to it. It declares nothing of its own.
 */
public interface TransferOwner {
}
