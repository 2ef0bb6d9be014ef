/*
 * A Runnable that applies one message status event to a ChatView's adapter. STATUS_UPDATED, and
 * UPDATED for a deleted message, only redraw when the message is already listed. EXPIRED and
 * REJECTED remove the message and rebuild the adapter's items. CREATED, RECEIVED or an in-order
 * UPDATED insert the message at index 0 when the chat view's mode is 0, then scroll and may
 * schedule a delayed update. Nothing happens when the adapter is null.
 */
package app.ui2;

import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomListView;

import app.chat.ui.MessageAdapter;

import java.util.ArrayList;
import java.util.Date;

public final class MessageStatusUpdater implements Runnable {

    public final ChatView chatView;
    public final MessageStatusMessage.EventType eventType;
    public final MessageData message;

    public MessageStatusUpdater(final ChatView chatView, final MessageStatusMessage.EventType eventType, final MessageData message) {
        this.chatView = chatView;
        this.eventType = eventType;
        this.message = message;
    }

    @Override
    public void run() {
        if(chatView.messagesAdapter == null) {
            return;
        }
        // This is the adapter's own list, so the removals and inserts below change its data
        // directly; rebuildItems or addWithDateHeaders then bring its rows in line.
        final ArrayList<MessageData> messages = chatView.messagesAdapter.messages;
        // Branches are checked in order and the first match wins; for example, an UPDATED event
        // for a listed, deleted message only redraws and never reaches the insert branch.
        if(eventType == MessageStatusMessage.EventType.STATUS_UPDATED) {
            if(messages.contains(message)) {
                chatView.messagesAdapter.notifyDataSetChanged();
            }

        } else if(eventType == MessageStatusMessage.EventType.EXPIRED || eventType == MessageStatusMessage.EventType.REJECTED) {
            if(messages.contains(message)) {
                messages.remove(message);
                chatView.messagesAdapter.rebuildItems();
                chatView.messagesAdapter.notifyDataSetChanged();
            }

        } else if(eventType == MessageStatusMessage.EventType.UPDATED && messages.contains(message) && message.isDeleted()) {
            chatView.messagesAdapter.notifyDataSetChanged();

        } else if(chatView.mode == 0 && (
                eventType == MessageStatusMessage.EventType.CREATED
                || eventType == MessageStatusMessage.EventType.RECEIVED
                || (eventType == MessageStatusMessage.EventType.UPDATED && !chatView.messagesAdapter.messages.contains(message) && message.isInOrder()))) {

            MessageAdapter messageAdapter = chatView.messagesAdapter;
            ArrayList<MessageData> currentMessages = messageAdapter.messages;

            // A message that is already present skips insertion but still reaches the scroll step
            // below.
            if (!currentMessages.contains(message)) {

                // Messages for which isInChat is false are not added.
                if (messageAdapter.isInChat(message)) {
                    // Add message to the beginning of list
                    MessageData currentFirstMessage = null;
                    if (!currentMessages.isEmpty()) {
                        currentFirstMessage = currentMessages.get(0);
                    }
                    // The previous first element is kept so that it can decide how the headers are
                    // built.
                    currentMessages.add(0, message);

                    if(currentFirstMessage != null) {
                        Date currentFirstMessageDate = currentFirstMessage.getCreated();
                        Date insertMessageDate = message.getCreated();

                        if (currentFirstMessageDate != null && insertMessageDate != null) {
                            // If the previous first message is newer than the inserted one, the
                            // items are rebuilt from scratch; otherwise the message is added with
                            // date headers relative to it. For example, a previous message at
                            // 10:00 and a new one at 09:59 cause a rebuild, while a new one at
                            // 10:01 uses addWithDateHeaders.
                            boolean rebuild = currentFirstMessageDate.getTime() > insertMessageDate.getTime();
                            if (rebuild) {
                                messageAdapter.rebuildItems();
                                messageAdapter.notifyDataSetChanged();
                            } else {
                                currentFirstMessageDate.getTime();
                                insertMessageDate.getTime();
                                messageAdapter.addWithDateHeaders(message, currentFirstMessage, false);
                                messageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // When either date is missing, the incremental add is used.
                            messageAdapter.addWithDateHeaders(message, currentFirstMessage, false);
                            messageAdapter.notifyDataSetChanged();
                        }
                    } else {
                        messageAdapter.addWithDateHeaders(message, currentFirstMessage, false);
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            }

            final CustomListView messagesListView = chatView.messagesListView;
            if(messagesListView != null) {
                // Scrolls to the last adapter position when the list sticks to the bottom or the
                // message is the user's own; getCreated() is dereferenced here.
                if(messagesListView.stickToBottom || message.isOwner()) {
                    final long currentTs = System.currentTimeMillis();
                    long messageTs = message.getCreated().getTime();

                    // A message created more than 2 000 ms ago jumps into place; a newer one
                    // scrolls smoothly. For example, 5 000 ms old uses scrollToPositionFromTop and
                    // 1 500 ms old uses smoothScrollToPosition.
                    if((currentTs - messageTs) > (2 * 1000)) {
                        messagesListView.scrollToPositionFromTop(chatView.messagesAdapter.getCount() - 1, 0);
                    } else {
                        messagesListView.smoothScrollToPosition(chatView.messagesAdapter.getCount() - 1);
                    }
                }
            }

            // Only messages from others, arriving while the chat view is visible and in mode 0,
            // schedule postDelayedUpdate.
            if(!message.isOwner() && chatView.visible && chatView.mode == 0) {
                chatView.postDelayedUpdate();
            }
        }
    }
}
