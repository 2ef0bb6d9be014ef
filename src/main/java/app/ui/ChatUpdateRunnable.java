/*
 * Carries one of two deferred jobs, selected by which constructor was used: a login-screen message
 * that may start a SAML sign-in, or one step of a repeating call notification. The untyped target,
 * chat and info fields hold different objects for each job, and run casts them back according to
 * type.
 */
package app.ui;

import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.LoginActivity;
import app.dialog.DialogUtils;
import app.device.NotificationHelper;

public final class ChatUpdateRunnable implements Runnable {

    /**
     * Holds a LoginActivity when type is 0 and a NotificationHelper when type is 1; a mismatch
     * fails the cast in run.
     */
    public final Object target;
    public final int count;
    /**
     * For type 0 this and info hold the identity-provider id and username strings; for type 1 they
     * hold the Chat and UserInfo.
     */
    public final Object chat;
    public final Object info;
    public final String text;
    public final int type;

    /**
     * samlRole is stored in count and passed unchanged as the last startSamlLogin argument.
     */
    public ChatUpdateRunnable(final LoginActivity activity, final String dialogText, final String samlIdpId, final String username, final int samlRole) {
        this.type = 0;
        this.target = activity;
        this.text = dialogText;
        this.chat = samlIdpId;
        this.info = username;
        this.count = samlRole;
    }

    public ChatUpdateRunnable(final NotificationHelper helper, final int count, final Chat chat, final UserInfo info, final String subject) {
        this.type = 1;
        this.target = helper;
        this.count = count;
        this.chat = chat;
        this.info = info;
        this.text = subject;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                final LoginActivity activity = (LoginActivity)this.target;
                DialogUtils.showMessage(activity, this.text, true, true);
                // Without an identity-provider id, only the message is shown and no SAML login
                // starts.
                final String idpId = (String)this.chat;
                if (idpId != null) {
                    LoginActivity.startSamlLogin(activity, idpId, (String)this.info, this.count);
                    break;
                }
                break;
            }
            case 1: {
                // The count is raised before the check: a stored 14 becomes 15 and cancels the
                // notification, while a stored 3 shows it with count 4 and schedules a reminder
                // 4000 ms later.
                final int count = this.count + 1;
                if (count == 15L) {
                    ((NotificationHelper)this.target).cancelCallNotification((Chat)this.chat);
                }
                else {
                    final NotificationHelper helper = (NotificationHelper)this.target;
                    helper.showCallNotification((Chat)this.chat, (UserInfo)this.info, this.text, count);
                    // It reposts the helper's own callReminderRunnable, not this instance, so the
                    // helper decides what runs next.
                    helper.handler.postDelayed(helper.callReminderRunnable, 4000L);
                }
                break;
            }
        }
    }

}
