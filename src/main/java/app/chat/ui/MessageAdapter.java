package app.chat.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.ListPlaceholder;

import app.dispatch.AttachmentClickListener;
import app.sort.SortComparator;
import app.ui.ChatBaseActivity;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui2.DateMarkerView;
import app.ui2.BubblePosition;
import app.ui2.ChatMessageView;
import app.ui2.DisclaimerView;
import app.ui2.SpecialType;
import app.ui2.StatusMessageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import types.MessageType;
import app.model.SortOrder;
import errors.AccountException;
import enums.EnumUtils;

/**
 * messages holds only MessageData. items is the rendered row list and mixes MessageData, Date
 * markers, SpecialType markers, DisclaimerData and ListRowPlaceholder rows. getItem always returns
 * null, so callers must not rely on it.
 */
public final class MessageAdapter extends BaseAdapter {
    public final Activity context;
    public final ArrayList items = new ArrayList<>();
    public final ArrayList disclaimers = new ArrayList<>();
    public final ArrayList messages = new ArrayList<>();
    public boolean hasBeginning = false;
    public boolean noResults = false;
    public boolean showProgress = false;
    public boolean showPlaceholder = false;
    public String searchString = null;
    public long chatId = -1;
    public long selectedMessageId = -1;
    public int placeholderHeight = -1;
    public View.OnClickListener avatarClickListener;

    public MessageAdapter(ChatBaseActivity context) {
        this.context = context;
    }

    /**
     * Two messages group into one bubble run only if they share a JID and neither is hidden.
     */
    public static boolean isSameSender(MessageData a, MessageData b) {
        if (!a.getUserJid().equals(b.getUserJid())) return false;
        return !isHiddenMessage(a) && !isHiddenMessage(b);
    }

    /**
     * Hidden means deleted, or any type other than STANDARD and ATTACHMENT. These render as
     * StatusMessageView, not as bubbles.
     */
    public static boolean isHiddenMessage(MessageData messageData) {
        if (messageData.isDeleted()) return true;
        MessageType type = messageData.getType();
        return type != MessageType.STANDARD && type != MessageType.ATTACHMENT;
    }

    /**
     * Returns only the number of marker rows inserted; the message row itself is not counted. With
     * top, each insert goes to index 0, giving the order message, UNREAD, marker, lastMessage. The
     * marker then carries lastMessage's day and sits just above it.
     */
    public final int addWithDateHeaders(MessageData message, MessageData lastMessage, boolean top) {
        int added = 0;
        boolean unreadMarkerNeeded = false;
        boolean dateMarkerNeeded = false;
        Date lastDate = null;
        if (lastMessage != null) {
            lastDate = lastMessage.getCreated();
            // An unread marker is due where the seen state flips between neighbours. items never
            // holds more than one UNREAD.
            unreadMarkerNeeded = message.isHasSeen() != lastMessage.isHasSeen();
        }
        if (lastDate != null) {
            // Both times are shifted by the raw local offset (daylight saving not included) and
            // then divided by 86,400,000 ms. At offset +3,600,000, 22:30 and 23:30 UTC land on
            // different days, because local time is 23:30 and 00:30.
            long offset = TimeZone.getDefault().getRawOffset();
            Date msgDate = message.getCreated();
            dateMarkerNeeded = (msgDate.getTime() + offset) / (1000L * 60 * 60 * 24) != (lastDate.getTime() + offset) / (1000L * 60 * 60 * 24);
        }

        if (top) {
            if (dateMarkerNeeded) {
                items.add(0, lastDate);
                added++;
            }
            if (unreadMarkerNeeded) {
                if (!items.contains(SpecialType.UNREAD)) {
                    items.add(0, SpecialType.UNREAD);
                    added++;
                }
            }
            items.add(0, message);
        } else {
            if (dateMarkerNeeded) {
                items.add(message.getCreated());
                added++;
            }
            if (unreadMarkerNeeded) {
                if (!items.contains(SpecialType.UNREAD)) {
                    items.add(SpecialType.UNREAD);
                    added++;
                }
            }
            items.add(message);
        }
        return added;
    }

    /**
     * Sorts the caller's list in place, newest first. Returns the number of markers added. Empty
     * input returns 0, and so does the rebuild path.
     */
    public final int addMessages(List messages) {
        if (messages.isEmpty()) return 0;
        Collections.sort(messages, new SortComparator(SortOrder.DATE_DESCENDING, 1));

        int i = 0;
        MessageData lastMessage = null;
        if (!this.messages.isEmpty()) {
            // The last entry of messages is the oldest held, since both add paths leave messages
            // in newest-first order.
            MessageData existingMsg = (MessageData) this.messages.get(this.messages.size() - 1);
            if (existingMsg != null) {
                lastMessage = existingMsg;
                Date lastDate = existingMsg.getCreated();
                Date newestDate = ((MessageData) messages.get(0)).getCreated();
                // If any incoming message is newer than the oldest held, the batch cannot simply
                // be prepended. The batch is merged and items is rebuilt instead.
                if (lastDate != null && newestDate != null && lastDate.getTime() < newestDate.getTime()) {
                    for (Object o : messages) {
                        MessageData msg = (MessageData) o;
                        // Duplicates are skipped via contains (MessageData.equals), and messages
                        // of other chats are dropped.
                        if (!this.messages.contains(msg) && isInChat(msg)) {
                            this.messages.add(msg);
                        }
                    }
                    rebuildItems();
                    notifyDataSetChanged();
                    return 0;
                }
            }
        }

        // The whole batch is older than everything held. Each message is prepended newest first,
        // so index 0 ends up as the oldest.
        for (Object o : messages) {
            MessageData msg = (MessageData) o;
            if (!this.messages.contains(msg) && isInChat(msg)) {
                i += addWithDateHeaders(msg, lastMessage, true);
                this.messages.add(msg);
                lastMessage = msg;
            }
        }
        if (!messages.isEmpty()) notifyDataSetChanged();
        return i;
    }

    public final void clearItems() {
        items.clear();
        disclaimers.clear();
        messages.clear();
        hasBeginning = false;
        noResults = false;
        showProgress = false;
        showPlaceholder = false;
        searchString = null;
        selectedMessageId = -1;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so callers must call notifyDataSetChanged. At most one header kind goes at
     * index 0, by priority: progress, then placeholder, then no results, then beginning.
     */
    public final void rebuildItems() {
        items.clear();
        Collections.sort(messages, new SortComparator(SortOrder.DATE_DESCENDING, 1));
        MessageData lastMessage = null;
        for (Object obj : messages) {
            MessageData msg = (MessageData) obj;
            addWithDateHeaders(msg, lastMessage, true);
            lastMessage = msg;
        }
        if (showProgress) {
            items.add(0, ListRowPlaceholder.PROGRESS_BAR);
        } else if (showPlaceholder) {
            items.add(0, ListRowPlaceholder.PLACEHOLDER);
        } else if (noResults) {
            items.add(0, SpecialType.NO_RESULTS);
        } else if (hasBeginning) {
            // Each disclaimer is inserted at 0, so the disclaimers appear in reverse list order,
            // below the BEGINNING marker.
            for (Object obj : disclaimers) {
                items.add(0, (DisclaimerData) obj);
            }
            items.add(0, SpecialType.BEGINNING);
        }
    }

    public final boolean isInChat(MessageData msg) {
        // A message with no chat, or whose lookup throws AccountException, counts as outside this
        // chat.
        try {
            Chat chat = msg.getChat();
            if (chat == null) return false;
            return chat.getId() == chatId;
        } catch (AccountException e) {
            return false;
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The codes are MessageData 1, placeholder 2, SpecialType or Date 3, disclaimer 4.
        // getViewTypeCount must stay in step with these.
        int c = 0;
        if (position < items.size() && position > -1) {
            Object item = items.get(position);
            if (item instanceof MessageData) c = 1;
            else if (item instanceof ListRowPlaceholder) c = 2;
            else if (item instanceof SpecialType || item instanceof Date) c = 3;
            else if (item instanceof DisclaimerData) c = 4;
        }
        if (c != 0) return EnumUtils.ordinal(c);
        return super.getItemViewType(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = context;
        // An out-of-range position yields an empty View instead of throwing.
        if (position < 0 || position >= items.size()) {
            View v = new View(activity);
            v.setId(View.generateViewId());
            return v;
        }

        Object item = items.get(position);
        android.widget.AbsListView.LayoutParams lp;

        if (item instanceof ListRowPlaceholder) {
            ListRowPlaceholder phType = (ListRowPlaceholder) item;
            if (phType == ListRowPlaceholder.PROGRESS_BAR) {
                int height = activity.getResources().getDimensionPixelSize(DimenIds.chat_loading_indicator_height);
                ProgressCircle circle = null;
                if (convertView instanceof ProgressCircle) circle = (ProgressCircle) convertView;
                if (circle == null) {
                    circle = new ProgressCircle(activity);
                    circle.setIndeterminate(true);
                    circle.setDrawOffColor(false);
                    circle.setMaximumSize(height);
                    circle.setId(View.generateViewId());
                }
                // Once messages exist, the loader uses the fixed indicator height. On an empty
                // list it stretches to a larger placeholderHeight: with height 48 and
                // placeholderHeight 600, the row is 600 px.
                if (!messages.isEmpty() || placeholderHeight <= height) {
                    lp = new android.widget.AbsListView.LayoutParams(-1, height);
                } else {
                    int h = placeholderHeight;
                    lp = new android.widget.AbsListView.LayoutParams(-1, h);
                }
                circle.setLayoutParams(lp);
                return circle;
            } else if (phType == ListRowPlaceholder.PLACEHOLDER) {
                ListPlaceholder placeholder = null;
                if (convertView instanceof ListPlaceholder) {
                    placeholder = (ListPlaceholder) convertView;
                }
                if (placeholder == null) {
                    placeholder = new ListPlaceholder(activity);
                    placeholder.setId(View.generateViewId());
                }
                placeholder.setImage(DrawableIds.placeholder_conversation);
                placeholder.setText(StringResourceIds.conversation_placeholder);
                placeholder.setButton(-1);
                // placeholderHeight of 0 or less (default -1) means the row wraps its content.
                if (placeholderHeight > 0) {
                    placeholder.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, placeholderHeight));
                } else {
                    placeholder.setLayoutParams(new android.widget.AbsListView.LayoutParams(-1, -2));
                }
                return placeholder;
            }
            View v = new View(activity);
            v.setId(View.generateViewId());
            return v;
        } else if (item instanceof Date) {
            Date date = (Date) item;
            DateMarkerView markerView = null;
            if (convertView instanceof DateMarkerView) markerView = (DateMarkerView) convertView;
            // Dates are compared by reference, so a recycled marker is reused only for the
            // identical Date object.
            if (markerView == null || markerView.getDate() != date) {
                markerView = new DateMarkerView(activity, date);
                markerView.setId(View.generateViewId());
            }
            return markerView;
        } else if (item instanceof SpecialType) {
            SpecialType sType = (SpecialType) item;
            DateMarkerView markerView = null;
            if (convertView instanceof DateMarkerView) markerView = (DateMarkerView) convertView;
            if (markerView == null || markerView.getSpecialType() != sType) {
                markerView = new DateMarkerView(activity, sType);
                markerView.setId(View.generateViewId());
            }
            return markerView;
        } else if (item instanceof DisclaimerData) {
            DisclaimerData disclaimer = (DisclaimerData) item;
            DisclaimerView disclaimerView = null;
            if (convertView instanceof DisclaimerView) disclaimerView = (DisclaimerView) convertView;
            if (disclaimerView == null || !disclaimer.equals(disclaimerView.getDisclaimerData())) {
                disclaimerView = new DisclaimerView(activity, disclaimer);
                disclaimerView.setId(View.generateViewId());
            }
            return disclaimerView;
        }

        MessageData msg = null;
        if (item instanceof MessageData) msg = (MessageData) item;
        if (msg == null) {
            View v = new View(activity);
            v.setId(View.generateViewId());
            return v;
        }

        // -1 means no selection. While a message is selected, all others draw at half opacity.
        float alpha = (selectedMessageId == -1 || selectedMessageId == msg.getId()) ? 1.0f : 0.5f;

        if (isHiddenMessage(msg)) {
            StatusMessageView hiddenView = null;
            if (convertView instanceof StatusMessageView) {
                StatusMessageView prev = (StatusMessageView) convertView;
                MessageData prevData = prev.getMessageData();
                if (prevData != null && prevData.getId() == msg.getId()) hiddenView = prev;
            }
            if (hiddenView == null) {
                hiddenView = new StatusMessageView(activity);
                hiddenView.setMessageData(msg);
                hiddenView.setLatestSearchString(searchString);
                hiddenView.setAlpha(alpha);
                hiddenView.setId(View.generateViewId());
            } else {
                hiddenView.setLatestSearchString(searchString);
                hiddenView.setAlpha(alpha);
            }
            return hiddenView;
        }

        // Only MessageData neighbours count, so a marker row between two messages breaks the
        // bubble run. Same prev and different next gives BOTTOM.
        boolean sameSenderPrev = false;
        if (position > 0) {
            Object prevItem = items.get(position - 1);
            if (prevItem instanceof MessageData) {
                sameSenderPrev = isSameSender(msg, (MessageData) prevItem);
            }
        }

        boolean sameSenderNext = false;
        if (position + 1 < items.size()) {
            Object nextItem = items.get(position + 1);
            if (nextItem instanceof MessageData) {
                sameSenderNext = isSameSender(msg, (MessageData) nextItem);
            }
        }

        BubblePosition bubblePos = BubblePosition.NORMAL;
        if (sameSenderPrev && sameSenderNext) bubblePos = BubblePosition.MIDDLE;
        else if (sameSenderPrev) bubblePos = BubblePosition.BOTTOM;
        else if (sameSenderNext) bubblePos = BubblePosition.TOP;

        ChatMessageView chatView = null;
        if (convertView instanceof ChatMessageView) {
            ChatMessageView prevView = (ChatMessageView) convertView;
            MessageData prevData = prevView.getMessageData();
            // The bubble style is only passed to the constructor, so a view is reused only if both
            // the id and the style match.
            if (prevData != null && prevData.getId() == msg.getId() && bubblePos == prevView.getStyle()) {
                chatView = prevView;
                chatView.refreshViews();
                chatView.setLatestSearchString(searchString);
                chatView.setAlpha(alpha);
            }
        }
        if (chatView == null) {
            chatView = new ChatMessageView(activity, msg, bubblePos);
            chatView.setOnMessageClickListener(new AttachmentClickListener(5, this, chatView));
            chatView.setLatestSearchString(searchString);
            chatView.setAlpha(alpha);
            chatView.setOnAvatarClickListener(avatarClickListener);
            chatView.setId(View.generateViewId());
            // Listeners and context-menu registration happen only on creation. Reused views keep
            // theirs.
            activity.registerForContextMenu(chatView);
        }
        return chatView;
    }

    @Override
    public final int getViewTypeCount() {
        return EnumUtils.values(4).length;
    }

    public final void setSearchString(String newString) {
        // A null current value always redraws, even when newString is null.
        if (searchString != null && searchString.equals(newString)) return;
        searchString = newString;
        notifyDataSetChanged();
    }

    /**
     * Adds or removes the row in place without calling rebuildItems. remove drops the first equal
     * entry.
     */
    public final void setPlaceholderVisible(boolean visible) {
        if (showPlaceholder == visible) return;
        showPlaceholder = visible;
        ListRowPlaceholder placeholder = ListRowPlaceholder.PLACEHOLDER;
        if (visible) items.add(0, placeholder);
        else items.remove(placeholder);
        notifyDataSetChanged();
    }

    public final void setProgressVisible(boolean visible) {
        if (showProgress == visible) return;
        showProgress = visible;
        ListRowPlaceholder placeholder = ListRowPlaceholder.PROGRESS_BAR;
        if (visible) items.add(0, placeholder);
        else items.remove(placeholder);
        notifyDataSetChanged();
    }
}
