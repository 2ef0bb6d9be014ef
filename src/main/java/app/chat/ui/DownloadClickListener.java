/*
 * When clicked, this listener registers a permission listener on the message bus and then asks the
 * pager adapter's activity for the chat-download permission.
 */
package app.chat.ui;

import android.view.View;

import com.rensator.android.library.messages.PermissionMessage;

import app.emoji.MessageBus;
import app.support.util.DateFormatter;
import types.PermissionRequestType;

public final class DownloadClickListener
implements android.view.View.OnClickListener
{
    public final ChatSettingsPagerAdapter holder;

    public DownloadClickListener(ChatSettingsPagerAdapter baseactivity)
    {
        holder = baseactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Registering first means a result posted while the request call is still running already
        // has a listener to receive it.
        MessageBus.getInstance().addListener(new DownloadPermissionListener(this), PermissionMessage.getType());
        DateFormatter.requestPermission(holder.activity, PermissionRequestType.DOWNLOAD_CHAT);
    }
}
