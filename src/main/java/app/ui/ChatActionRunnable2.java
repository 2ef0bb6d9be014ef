/*
 * Carries one of five chat navigation actions chosen by kind. The target field holds the object
 * that the branch acts on. The chatId field is a chat id in most branches but a duration in kind
 * 3. Each branch casts target to the type it needs, so pairing a kind with the wrong target type
 * throws ClassCastException. Branches 1 and 2 replace their activity with MainActivity and pass
 * the chat id as an extra under a key read from resources.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.chat.ui.ChatListAdapter;
import app.dispatch.TaskRunnable;
import app.media.MediaUtils;
import app.ui2.AttachmentBubble;
import app.ui2.AttachmentVideoView;
import com.rensator.messenger.MainActivity;
import com.rensator.messenger.ShareActivity;
import com.rensator.messenger.components.MainView;

public final class ChatActionRunnable2 implements Runnable
{
    public final int kind;
    /**
     * Its runtime type must match kind: MainActivity for 0, ProfileLoader for 1, ShareActivity for
     * 2, a TaskRunnable wrapping an AttachmentBubble for 3, and MainView for any other kind.
     */
    public final Object target;
    public final long chatId;

    public ChatActionRunnable2(final int kind, final long chatId, final Object target) {
        this.kind = kind;
        this.target = target;
        this.chatId = chatId;
    }

    @Override
    public void run() {
        final long chatId = this.chatId;
        switch (this.kind) {
            case 0: {
                ((MainActivity)this.target).openChat(chatId, false, true, null, -1L);
                break;
            }
            case 1: {
                final ProfileLoader profileLoader = (ProfileLoader)this.target;
                final Intent intent = new Intent(profileLoader.activity, MainActivity.class);
                // MainActivity reads the chat id under this resource-defined key, so the sending
                // and reading sides must use the same key.
                intent.putExtra(profileLoader.activity.getResources().getString(ResourceKeys.key_chat_id), chatId);
                profileLoader.activity.startActivity(intent);
                profileLoader.activity.finish();
                break;
            }
            case 2: {
                final ShareActivity shareActivity = (ShareActivity)this.target;
                final Intent intent2 = new Intent(shareActivity, MainActivity.class);
                final Bundle extras = new Bundle();
                extras.putLong(shareActivity.getResources().getString(ResourceKeys.key_chat_id), chatId);
                intent2.putExtras(extras);
                shareActivity.startActivity(intent2);
                // -1 is Activity.RESULT_OK. It is reported to the caller before the pending
                // request is cancelled and the activity closes.
                shareActivity.setResult(-1);
                shareActivity.cancelPendingRequest();
                shareActivity.finish();
                break;
            }
            case 3: {
                final AttachmentBubble bubble = (AttachmentBubble)((TaskRunnable)this.target).target;
                // Here chatId is a length of time, formatted as a duration string for the bubble's
                // label.
                bubble.pathView.setText(MediaUtils.formatDuration(chatId));
                // The duration arrives after loadPreview hid a video's shade, so it is shown again here.
                if (bubble instanceof AttachmentVideoView && ((AttachmentVideoView)bubble).shadeView != null) {
                    ((AttachmentVideoView)bubble).shadeView.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                final MainView mainView = (MainView)this.target;
                final ChatListAdapter chatListAdapter = mainView.chatListAdapter;
                if (chatListAdapter != null) {
                    chatListAdapter.clearChats();
                }
                // Unfocuses the search field if it holds text or has focus, before a chat is
                // opened or the view refreshed.
                if (!mainView.isSearchEmpty() || mainView.isSearchFieldFocused()) {
                    mainView.setSearchFieldFocused(false);
                }
                final ChatBaseActivity activityContext = mainView.activityContext;
                if (activityContext != null) {
                    // A value of -1 means there is no chat to open, and then the chat view is only
                    // refreshed.
                    if (this.chatId != -1L) {
                        activityContext.openChat(chatId, false, true, null, -1L);
                        break;
                    }
                    activityContext.refreshChatView();
                }
                break;
            }
        }
    }
}
