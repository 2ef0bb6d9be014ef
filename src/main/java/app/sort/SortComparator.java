/*
 * Orders chats, messages, attachments or user entries by a SortOrder, with mode picking the type
 * that compare casts both arguments to. Text keys are lowercased in the French locale before
 * comparing, so letter case never decides the order. Several orders break ties with a second key.
 * Attachments finish with their checksum, so files with the same name and date still get a fixed
 * order.
 */
package app.sort;

import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;

import enums.EnumUtils;
import app.text.TextUtil;

import java.util.Comparator;
import java.util.Locale;

import app.model.SortOrder;

public final class SortComparator implements Comparator {

    public final SortOrder order;

    /**
     * 0 means chats, 1 messages and 2 attachments; any other value treats both objects as
     * UserInfo.
     */
    public final int mode;

    public SortComparator(SortOrder order, int mode) {
        this.mode = mode;
        this.order = order;
    }

    public static int compareNames(Attachment att0, Attachment att1) {
        return att0.getName().toLowerCase(Locale.FRENCH).compareTo(
                att1.getName().toLowerCase(Locale.FRENCH));
    }

    /**
     * For name orders the date tiebreak runs opposite to the name direction: with NAME_ASCENDING
     * and two files both named report.pdf, the newer one comes first. Date orders break ties by
     * name in the same direction as the date.
     */
    public int compareAttachments(Attachment att0, Attachment att1) {
        int compare = 0;

        if (order == SortOrder.DATE_ASCENDING) {
            compare = att0.getDate().compareTo(att1.getDate());

            if (compare == 0) {
                compare = compareNames(att0, att1);
            }
        } else if (order == SortOrder.DATE_DESCENDING) {
            compare = att1.getDate().compareTo(att0.getDate());

            if (compare == 0) {
                compare = att1.getName().toLowerCase(Locale.FRENCH).compareTo(
                        att0.getName().toLowerCase(Locale.FRENCH));
            }
        } else if (order == SortOrder.NAME_ASCENDING) {
            compare = compareNames(att0, att1);

            if (compare == 0) {
                compare = att1.getDate().compareTo(att0.getDate());
            }
        } else if (order == SortOrder.NAME_DESCENDING) {
            compare = att1.getName().toLowerCase(Locale.FRENCH).compareTo(
                    att0.getName().toLowerCase(Locale.FRENCH));

            if (compare == 0) {
                compare = att0.getDate().compareTo(att1.getDate());
            }
        } else if (order == SortOrder.FILE_TYPE) {
            // Groups attachments by the ordinal of the type derived from the MIME type, lower
            // ordinal first; for example, ordinals 0 and 2 give -1, and equal ordinals fall
            // through to the name.
            final int order0 = EnumUtils.ordinal(TextUtil.getAttachmentType(att0.getMime()));
            final int order1 = EnumUtils.ordinal(TextUtil.getAttachmentType(att1.getMime()));

            if (order0 != order1) {
                if (order0 > order1)
                    compare = 1;
                else if (order0 < order1)
                    compare = -1;
            }
            if (compare == 0) {
                compare = compareNames(att0, att1);
            }
        }

        // Applies as the last tiebreak for every order, and is the only key when order matches
        // none of the branches above.
        if (compare == 0)
            compare = att0.getMd5sum().toLowerCase(Locale.FRENCH).compareTo(
                    att1.getMd5sum().toLowerCase(Locale.FRENCH));

        return compare;
    }

    /**
     * Tiebreaks run opposite to the primary key: ties under DATE_ASCENDING list subjects from Z to
     * A, and ties under NAME_ASCENDING put the latest last message first. Orders not listed here
     * leave every pair equal.
     */
    public int compareChats(Chat chat0, Chat chat1) {
        int compare = 0;

        if (order == SortOrder.DATE_ASCENDING) {
            compare = chat0.getLastMessage().compareTo(chat1.getLastMessage());

            if (compare == 0)
                compare = chat1.getSubject().toLowerCase(Locale.FRENCH).compareTo(
                        chat0.getSubject().toLowerCase(Locale.FRENCH));
        } else if (order == SortOrder.DATE_DESCENDING) {
            compare = chat1.getLastMessage().compareTo(chat0.getLastMessage());

            if (compare == 0)
                compare = chat0.getSubject().toLowerCase(Locale.FRENCH).compareTo(
                        chat1.getSubject().toLowerCase(Locale.FRENCH));
        } else if (order == SortOrder.NAME_ASCENDING) {
            compare = chat0.getSubject().toLowerCase(Locale.FRENCH).compareTo(
                    chat1.getSubject().toLowerCase(Locale.FRENCH));

            if (compare == 0)
                compare = chat1.getLastMessage().compareTo(chat0.getLastMessage());
        } else if (order == SortOrder.NAME_DESCENDING) {
            compare = chat1.getSubject().toLowerCase(Locale.FRENCH).compareTo(
                    chat0.getSubject().toLowerCase(Locale.FRENCH));

            if (compare == 0)
                compare = chat0.getLastMessage().compareTo(chat1.getLastMessage());
        } else if (order == SortOrder.USER_TYPE) {
            // Uses the natural order of the chat type with no tiebreak, so chats of equal type
            // compare as 0.
            compare = chat0.getType().compareTo(chat1.getType());
        }

        return compare;
    }

    /**
     * Chooses the key by the ordinal of order, so reordering the SortOrder constants changes which
     * key applies. Ordinal 4 compares lifespans, no case has a tiebreak, and unmatched ordinals
     * return 0.
     */
    public int compareMessages(MessageData message0, MessageData message1) {
        // Cases are ordinals of the sort order.
        switch (order.ordinal()) {
            case 2:
                return message0.getCreated().compareTo(message1.getCreated());
            case 3:
                return message1.getCreated().compareTo(message0.getCreated());
            case 0:
                return message0.getMessage().toLowerCase(Locale.FRENCH).compareTo(
                        message1.getMessage().toLowerCase(Locale.FRENCH));
            case 1:
                return message1.getMessage().toLowerCase(Locale.FRENCH).compareTo(
                        message0.getMessage().toLowerCase(Locale.FRENCH));
            case 4:
                return message0.getLifespan().compareTo(message1.getLifespan());
            default:
                break;
        }
        return 0;
    }

    @Override
    public int compare(Object o0, Object o1) {
        // The cast follows mode alone, so objects of any other type throw ClassCastException here.
        switch (mode) {
            case 0:
                return compareChats((Chat) o0, (Chat) o1);
            case 1:
                return compareMessages((MessageData) o0, (MessageData) o1);
            case 2:
                return compareAttachments((Attachment) o0, (Attachment) o1);
        }
        return compareUsers((UserInfo) o0, (UserInfo) o1);
    }

    /**
     * Compares the lowercased toString text: ordinal 0 ascending and ordinal 1 descending. Ordinal
     * 5 uses the natural order of the user type, and every other ordinal returns 0.
     */
    public int compareUsers(UserInfo info0, UserInfo info1) {
        // Cases are ordinals of the sort order.
        switch (order.ordinal()) {
            case 1:
                return info1.toString().toLowerCase(Locale.FRENCH).compareTo(
                        info0.toString().toLowerCase(Locale.FRENCH));
            case 0:
                return info0.toString().toLowerCase(Locale.FRENCH).compareTo(
                        info1.toString().toLowerCase(Locale.FRENCH));
            case 5:
                return info0.getType().compareTo(info1.getType());
        }
        return 0;
    }

}
