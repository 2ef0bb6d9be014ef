package app.ui2;

import com.rensator.messenger.components.ChatView;

import android.view.View;

/**
 * A deferred step picked by kind: 0 (on a worker thread) waits for a resized scroll view to lay
 * out and posts kind 1, which scrolls it back to the bottom; 7 and 8 run the ChatViewTaskRunnable
 * job of that id for the target's chat view; 9 reports the chat shown as read; 15 snaps a number
 * picker to its closest item once scrolling has paused.
 */
public final class ChatViewRunnable implements Runnable
{
    public final Object target;
    public final int kind;

    public ChatViewRunnable(final Object target, final int kind)
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException ignored)
                {
                }
                ((LockableScrollView) target).post(new ChatViewRunnable(target, 1));
                return;
            case 1:
                ((LockableScrollView) target).fullScroll(View.FOCUS_DOWN);
                ((LockableScrollView) target).atBottom = true;
                return;
            case 7:
            case 8:
                new ChatViewTaskRunnable(((ChatViewTaskRunnable) target).chatView, kind).run();
                return;
            case 9: {
                // ChatView's delayed update, on a worker thread: the chat shown is reported read
                // (chat/setLastSeen, chat/setConversationLastSeen)
                final ChatView chatView = ((ChatViewTaskRunnable) target).chatView;
                if (chatView.connection != null) {
                    chatView.connection.postChatUpdate(chatView.chat);
                }
                return;
            }
            default:
                NumberPicker.selectClosestItem((NumberPicker) target);
                return;
        }
    }
}
