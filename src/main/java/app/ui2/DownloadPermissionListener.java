/*
 * Listens for a PermissionMessage and ignores any request type other than DOWNLOAD_ATTACHMENT.
 * When the permission is granted it starts the download for the pending request's host; when it is
 * denied it shows a message dialog. Either way it then removes itself from MessageBus.
 */
package app.ui2;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.PermissionMessage;

import app.dialog.DialogUtils;
import app.emoji.MessageBus;
import types.PermissionRequestType;

public final class DownloadPermissionListener
		implements PermissionMessage.PermissionListener
{

	public final ConfirmClickListener pendingRequest;

	public DownloadPermissionListener(final ConfirmClickListener pendingRequest)
	{
		this.pendingRequest = pendingRequest;
	}

	@Override
	public void onEvent(final PermissionMessage message)
	{
		if(message.getPermissionRequestType() != PermissionRequestType.DOWNLOAD_ATTACHMENT)
		{
			return;
		}

		if(message.isGranted())
		{
			AttachmentBubble.startDownload(pendingRequest.host, pendingRequest.notifyOnClick);
		}
		else
		{
			DialogUtils.showMessage(pendingRequest.host.context, StringResourceIds.hash_b296ad8bb422f48a4e69c5ba4d6d3720, false, true);
		}

		// Removal happens only after a download-type answer, so messages of other types leave the
		// listener registered.
		MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
	}
}
