/*
 * Enumerates the attachment states: empty, a download bubble, or the progress of a download,
 * upload or decryption.
 */
package app.ui2;

public enum AttachmentState
{
	EMPTY,
	DOWNLOAD_BUBBLE,
	DOWNLOADING_PROGRESS,
	UPLOADING_PROGRESS,
	DECRYPTING_PROGRESS
}
