/*
 * Applies a page of loaded messages to a ChatView. The mode is fixed by the constructor: 0 for a
 * MessageLoader and 1 for a LoadMessagesTask, and run casts owner to match. Both modes first drop
 * results that no longer fit the screen: a different chat, or in mode 1 a changed search text.
 * After that they hide the progress row, add the messages, update the adapter's header flags and
 * scroll. With animate or more than 20 items the list jumps to the unread marker or to the end.
 * Otherwise it scrolls to itemCount plus the page size, offset by the loading indicator height.
 * The two constructors take unread and arrayList in different orders.
 */
package app.ui2;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.ChatView;
import app.dialog.DialogUtils;
import app.ui.DimenIds;

import java.util.ArrayList;
import java.util.List;

public final class ChatUpdateTask implements Runnable {

    public final boolean animate;
    /**
     * In mode 0 this becomes the adapter's hasBeginning flag and adds one to itemCount; in mode 1,
     * false means show a message and stop.
     */
    public final boolean unread;
    public final List items;
    /**
     * Typed as Runnable and cast in run according to mode, so it must be a MessageLoader for mode
     * 0 and a LoadMessagesTask for mode 1.
     */
    public final Runnable owner;
    public final int mode;

    public ChatUpdateTask(MessageLoader messageLoader, ArrayList arrayList, boolean unread, boolean animate) {
        this.mode = 0;
        this.owner = messageLoader;
        this.items = arrayList;
        this.unread = unread;
        this.animate = animate;
    }

    public ChatUpdateTask(LoadMessagesTask loadMessagesTask, boolean unread, ArrayList arrayList, boolean animate) {
        this.mode = 1;
        this.owner = loadMessagesTask;
        this.unread = unread;
        this.items = arrayList;
        this.animate = animate;
    }

    @Override
    public final void run() {
        int itemCount;
        int listPadding;
        switch (mode) {
            case 0: {
                MessageLoader messageLoader = (MessageLoader) owner;
                ChatView chatView = (ChatView) messageLoader.owner;
                // The loader's payload is cast to Chat and matched by id, so a page loaded for a
                // chat the view has since left is ignored.
                if (chatView.chat != null && ((Chat) messageLoader.payload).getId() == chatView.chat.getId()) {
                    int size = this.items.size();
                    // An empty page with unread false counts as nothing loaded. The view then
                    // shows page 0 from its connection, if it has one, and a message.
                    boolean emptyloading = size == 0 && !this.unread;
                    chatView.messagesAdapter.setProgressVisible(false);
                    if (emptyloading) {
                        if (chatView.connection != null && chatView.chat != null) {
                            ArrayList messages = chatView.connection.getMessagePage(chatView.chat, 0);
                            if (messages != null) {
                                chatView.messagesAdapter.addMessages(messages);
                            }
                        }
                        DialogUtils.showMessage(chatView.activity, StringResourceIds.hash_6429b035052f2ab674f547c273551825, false, chatView.keyboardVisible);
                        return;
                    } else {
                        if (chatView.messagesAdapter != null) {
                            // For example, if addMessages returns 15 and unread is true, itemCount
                            // is 16.
                            itemCount = chatView.messagesAdapter.addMessages(this.items) + (this.unread ? 1 : 0);
                            // The rebuild and full refresh happen only when the flag actually
                            // changes.
                            if (chatView.messagesAdapter.hasBeginning != this.unread) {
                                chatView.messagesAdapter.hasBeginning = this.unread;
                                chatView.messagesAdapter.rebuildItems();
                                chatView.messagesAdapter.notifyDataSetChanged();
                            }
                        } else {
                            itemCount = (this.unread ? 1 : 0);
                        }
                        // indexOf gives -1 when no UNREAD marker is in the items, and then the
                        // list scrolls to the last item instead.
                        int unreadOffset = chatView.messagesAdapter.items.indexOf(SpecialType.UNREAD);
                        if (chatView.messagesListView != null) {
                            if (this.animate || size > 20) {
                                if (unreadOffset != -1) {
                                    chatView.messagesListView.scrollToPositionFromTop(unreadOffset, 0);
                                    return;
                                } else {
                                    chatView.messagesListView.scrollToPositionFromTop(chatView.messagesAdapter.getCount() - 1, 0);
                                    return;
                                }
                            } else {
                                listPadding = (chatView.activity.getResources().getDimensionPixelSize(DimenIds.chat_loading_indicator_height));
                                // For example, with 10 messages and itemCount 11, position 21 is
                                // placed listPadding pixels from the top. This keeps the
                                // previously visible row in view below the loading indicator.
                                chatView.messagesListView.scrollToPositionFromTop(itemCount + size, listPadding);
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            }
            default: {
                LoadMessagesTask lt = (LoadMessagesTask) owner;
                // Results are applied only if the view still shows the chat they were loaded for.
                if (lt.chatView.chat != null && lt.chatId == lt.chatView.chat.getId()) {
                    String onScreenSearch;
                    if (lt.chatView.activity.isSearchEnabled()) {
                        onScreenSearch = lt.chatView.chatActionBar.getSearchText();
                    } else {
                        onScreenSearch = lt.chatView.chatTitleSearchText.getStringText();
                    }
                    // The query is compared with the search bar or the title search field,
                    // whichever is active, so results for outdated text are discarded.
                    if (!lt.search.equals(onScreenSearch)) {
                        return;
                    } else {
                        lt.chatView.messagesAdapter.setProgressVisible(false);
                        if (!this.unread) {
                            DialogUtils.showMessage(lt.chatView.activity, StringResourceIds.hash_6429b035052f2ab674f547c273551825, false, lt.chatView.keyboardVisible);
                            return;
                        } else {
                            // Fewer than 20 results sets itemCount to 1 and hasBeginning to true.
                            // For example, 12 results give itemCount 1, and adding them (if
                            // addMessages returns 12) makes it 13.
                            itemCount = this.items.size() < 20 ? 1 : 0;
                            int unreadListSize = this.items.size();
                            if (lt.chatView.messagesAdapter != null) {
                                boolean hasBeginning = itemCount != 0;
                                itemCount += lt.chatView.messagesAdapter.addMessages(this.items);
                                // The no-results flag follows whether the adapter holds any
                                // messages after adding. Like hasBeginning, it triggers a rebuild
                                // only on change.
                                boolean showNoResults = lt.chatView.messagesAdapter.messages.isEmpty();
                                if (lt.chatView.messagesAdapter.noResults != showNoResults) {
                                    lt.chatView.messagesAdapter.noResults = showNoResults;
                                    lt.chatView.messagesAdapter.rebuildItems();
                                    lt.chatView.messagesAdapter.notifyDataSetChanged();
                                }
                                if (lt.chatView.messagesAdapter.hasBeginning != hasBeginning) {
                                    lt.chatView.messagesAdapter.hasBeginning = hasBeginning;
                                    lt.chatView.messagesAdapter.rebuildItems();
                                    lt.chatView.messagesAdapter.notifyDataSetChanged();
                                }
                            }
                            if (lt.chatView.messagesListView != null) {
                                if (this.animate || unreadListSize > 20) {
                                    // Unlike mode 0, no unread marker is looked up here; the list
                                    // always goes to its last item.
                                    lt.chatView.messagesListView.scrollToPositionFromTop(lt.chatView.messagesAdapter.getCount() - 1, 0);
                                    return;
                                }
                                listPadding = (lt.chatView.activity.getResources().getDimensionPixelSize(DimenIds.chat_loading_indicator_height));
                                lt.chatView.messagesListView.scrollToPositionFromTop(itemCount + unreadListSize, listPadding);
                                return;
                            }
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
}
