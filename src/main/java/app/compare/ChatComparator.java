package app.compare;

import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;

import java.util.Comparator;

import app.model.ChatType;
import app.model.ItemKind;
import app.model.SortOrder;
import app.model.UserType;
import app.sort.SortComparator;

/**
 * Orders mixed search results (chats, users, messages, attachments). RESULT_TYPE groups them by
 * kind in ItemKind order, the kinds being those the result list heads its sections with; within a
 * kind, and for the other orders within one element type, SortComparator decides, first by the
 * main order and then by the secondary one. Elements of different types never interleave.
 */
public final class ChatComparator implements Comparator {
    public final SortOrder order;
    public final SortOrder secondary;

    public ChatComparator(final SortOrder order, final SortOrder secondary) {
        this.order = order;
        this.secondary = secondary;
    }

    @Override
    public int compare(final Object o0, final Object o1) {
        final int kinds = kindOf(o0).ordinal() - kindOf(o1).ordinal();
        if (kinds != 0 || o0.getClass() != o1.getClass()) {
            return kinds != 0 ? kinds : o0.getClass().getName().compareTo(o1.getClass().getName());
        }
        int compare = 0;
        if (this.order != SortOrder.RESULT_TYPE) {
            compare = new SortComparator(this.order, modeOf(o0)).compare(o0, o1);
        }
        if (compare == 0 && this.secondary != null) {
            compare = new SortComparator(this.secondary, modeOf(o0)).compare(o0, o1);
        }
        return compare;
    }

    // The SortComparator mode of an element: 0 chats, 1 messages, 2 attachments, 3 users.
    private static int modeOf(final Object object) {
        if (object instanceof Chat) return 0;
        if (object instanceof MessageData) return 1;
        if (object instanceof Attachment) return 2;
        return 3;
    }

    private static ItemKind kindOf(final Object object) {
        if (object instanceof Chat) {
            final ChatType type = ((Chat) object).getType();
            if (type == ChatType.COWORKER) return ItemKind.COWORKER;
            if (type == ChatType.CONTACT) return ItemKind.CONTACT;
            if (type == ChatType.PRIVATE) return ItemKind.PRIVATE;
            return ItemKind.THREAD;
        }
        if (object instanceof UserInfo) {
            final UserType type = ((UserInfo) object).getType();
            if (type == UserType.COWORKER) return ItemKind.COWORKER;
            if (type == UserType.PRIVATE) return ItemKind.PRIVATE;
            return ItemKind.CONTACT;
        }
        if (object instanceof MessageData) return ItemKind.MESSAGE;
        if (object instanceof Attachment) return ItemKind.ATTACHMENT;
        return ItemKind.NOTIFICATION;
    }
}
