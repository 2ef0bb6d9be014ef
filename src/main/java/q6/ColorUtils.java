package q6;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;

import java.io.File;
import java.util.Date;

import app.config.AppConfig;
import app.media.MediaUtils;
import app.support.util.DateFormatter;
import app.text.TextUtil;
import app.types.ChatMemberType;
import files.FileUris;

/**
 * The chat and message context menus of BaseActivity and the actions behind some of their items.
 * BaseActivity picks the action by the item title, so each title added here is one it compares
 * against.
 */
public final class ColorUtils {

    /**
     * The view whose context menu is open; BaseActivity clears it once an item is handled.
     */
    public static View contextView;

    private ColorUtils() {
    }

    /**
     * Bookmark, flag and importance, then the three actions that are confirmed in a dialog.
     */
    public static void addChatMenuItems(ContextMenu menu, Context context, int id, Chat chat) {
        if (chat == null) {
            return;
        }
        int order = (int) chat.getId();
        menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_cf9cc1bd9ce637806b20d2c6ee483756));
        menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_8461171c27ff382645156023049ffa41));
        menu.add(Menu.NONE, id, order, context.getString(chat.isImportant()
                ? StringResourceIds.hash_ef3cb36f5d22a37dc3469d3e7b821aee
                : StringResourceIds.hash_cb019ddc97c9df508c2162e66426ea2b));
        menu.add(Menu.NONE, id, order, context.getString(AppConfig.getInstance().chatActionTitle));
        menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_b354ff8d8051613669b290b5505edafc));
        menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_082395629c205fe203172db7de8af935));
    }

    /**
     * Copy for a message with text; read details for own messages; likes with their count; share
     * and forward unless deleted; the info item always.
     */
    public static void addMessageMenuItems(ContextMenu menu, Context context, int id, MessageData messageData) {
        if (messageData == null) {
            return;
        }
        int order = (int) messageData.getId();
        String message = messageData.getMessage();
        if (message != null && !message.isEmpty()) {
            menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_e3172b3344a006cdc2ce58c860c743e3));
        }
        if (messageData.isOwner()) {
            menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_dcb8e1b17ec9001dcf2031f9db4189b0));
            menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_50b54ddf4910dd66352d8ce73ca99cc7));
            menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_f0a56e00294cd939b5428eaa856da231));
        }
        if (messageData.getNumLikes() > 0) {
            menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_6063684c4ecd8e5c803414da4dad3dc5)
                    + " (" + messageData.getNumLikes() + ")");
        }
        if (!messageData.isDeleted()) {
            menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_3e9b2fddcb1fac192378b683b6e87f59));
            menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_5a9a0993c0d63da7c638a069e2498fea));
        }
        menu.add(Menu.NONE, id, order, context.getString(StringResourceIds.hash_e317a97798762988f978986fdaab441e));
    }

    /**
     * Only an owner or admin of the chat manages other members, and never themselves.
     */
    public static boolean canManageMember(Account account, Chat chat, UserInfo userInfo, ChatMemberType ownType) {
        if (account == null || chat == null || userInfo == null) {
            return false;
        }
        if (ownType != ChatMemberType.OWNER && ownType != ChatMemberType.ADMIN) {
            return false;
        }
        return !account.getJid().equals(userInfo.getJid());
    }

    /**
     * Puts the text on the clipboard, with mentions written as names.
     */
    public static void copyText(Context context, String text, Account account) {
        if (text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String plain = TextUtil.replaceMentions(context, text, account, null);
        clipboard.setPrimaryClip(ClipData.newPlainText(plain, plain));
    }

    /**
     * A dialog with the creation time of the message and, for a message with a lifespan, the
     * time it expires.
     */
    public static void showMessageInfo(Activity activity, MessageData messageData) {
        String format = activity.getString(StringResourceIds.year_to_seconds_date_format);
        StringBuilder text = new StringBuilder();
        Date created = messageData.getCreated();
        if (created != null && created.getTime() > 0) {
            text.append(activity.getString(StringResourceIds.hash_1451920754800cb7e656b63fcacc5ead))
                    .append(" ").append(MediaUtils.formatDate(format, created));
        }
        Date lifespan = messageData.getLifespan();
        if (lifespan != null && lifespan.getTime() > 0) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(activity.getString(StringResourceIds.hash_b08f2aff139ff32c5b6a58b3e6e8c989))
                    .append(" ").append(MediaUtils.formatDate(format, lifespan));
        }
        DateFormatter.buildAlertDialog(activity, null, text.toString(), null, null, null, null, true);
    }

    /**
     * The Uri of the local copy of an attachment, for an encrypted one its decrypted copy; null
     * when there is none.
     */
    public static Uri getAttachmentUri(Context context, Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        String path = AttachmentController.isEncrypted(context, attachment) ? AttachmentController.findExistingFile(context, attachment) : attachment.getPath();
        if (path == null || path.isEmpty() || !new File(path).exists()) {
            return null;
        }
        return FileUris.getUriForFile(context, new File(path));
    }
}
