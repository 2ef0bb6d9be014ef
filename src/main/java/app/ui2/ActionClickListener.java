/*
 * Handles taps on the action areas of a chat message view; the action code fixed at construction
 * picks the branch in onClick. Each branch either opens something through the hosting
 * BaseActivity, shows a message dialog, or falls back to the owner's own click via performClick().
 * Codes other than 0 to 3 all take the last branch, which shows the message's lifespan.
 */
package app.ui2;

import android.view.View;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.controllers.AttachmentController;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;

import app.media.MediaUtils;
import t1.BaseActivity;
import app.model.MessageStatus;
import errors.AccountException;
import app.dialog.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public final class ActionClickListener implements View.OnClickListener
{
    private static final int ACTION_ATTACHMENT = 0;
    private static final int ACTION_LIKE = 1;
    private static final int ACTION_SEEN_BY = 2;
    private static final int ACTION_CREATED = 3;

    public final int action;
    public final ChatMessageView owner;
    public ActionClickListener(ChatMessageView owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        if (action == ACTION_ATTACHMENT) {
            if (this.owner.messageData == null) {
                return;
            }
            // Toggling and refreshing come first, so a tap that hides attachments ends here; only
            // a tap that shows them goes on to open one.
            this.owner.showHiddenAttachments = !this.owner.showHiddenAttachments;
            this.owner.refreshViews();
            if (this.owner.showHiddenAttachments) {
                if (this.owner.attachmentViews != null) {
                    // Only the first hidden attachment is acted on, since each path for it returns
                    // or breaks.
                    for (AttachmentBubble attachmentView : this.owner.attachmentViews) {
                        Attachment attachment = attachmentView.getAttachment();
                        if (attachment != null && attachment.isHidden()) {
                            String path = attachment.getPath();

                            // A missing or empty path, or a file that does not exist, starts a
                            // download instead of opening it.
                            if (path == null || path.isEmpty()) {
                                attachmentView.downloadAttachment(true);
                                return;
                            }
                            File file = new File(path);
                            if (!file.exists()) {
                                attachmentView.downloadAttachment(true);
                                return;
                            }
                            // Statics are set up before encryptionSuffix and findExistingFile are
                            // read. An encrypted file whose decrypted copy is not found, shown by
                            // an empty result, is decrypted instead of opened.
                            AttachmentController.initStatics(this.owner.context);
                            if (path.endsWith(AttachmentController.encryptionSuffix)) {
                                String decryptFiles = AttachmentController.findExistingFile(this.owner.context, attachment);
                                if (decryptFiles.isEmpty()) {
                                    attachmentView.decryptAttachment(true);
                                    return;
                                }
                            }
                            if (this.owner.context instanceof BaseActivity) {
                                ((BaseActivity) this.owner.context).openAttachment(attachment);
                                return;
                            }
                            break;
                        }
                    }
                }

                // Reached when attachmentViews is null, when no attachment is hidden, or when the
                // host is not a BaseActivity.
                DialogUtils.showMessage(this.owner.context, StringResourceIds.hash_3a8ae818b911ff4d56b8431c1e655d1d);
            }
        } else if (action == ACTION_LIKE) {
            // Details open with the value 3 only when the message has at least one like and the
            // host is a BaseActivity.
            if (this.owner.messageData.getNumLikes() > 0) {
                if (this.owner.context instanceof BaseActivity) {
                    ((BaseActivity) this.owner.context).openMessageDetails(this.owner.messageData, 3);
                    return;
                }
            }
            this.owner.performClick();
        } else if (action == ACTION_SEEN_BY) {
        	Chat chat;
            MessageStatus status = this.owner.messageData.getStatus();
            // Each of these ends in the owner's click: a queueing or queued message, a chat or
            // account lookup that throws AccountException, a missing seen-by feature, or a host
            // that is not a BaseActivity.
            if (status != MessageStatus.QUEUEING &&
            		status != MessageStatus.QUEUED) {
                try {
	                chat = this.owner.messageData.getChat();
				} catch (AccountException e) {
					this.owner.performClick();
					return;
				}
            	Account account;
				try {
					account = chat.getAccount();
				} catch (AccountException e) {
					this.owner.performClick();
					return;
				}
				if (account.getFeatureSeenBy()) {
	                if (this.owner.context instanceof BaseActivity) {
	                    ((BaseActivity) this.owner.context).openMessageDetails(this.owner.messageData, 1);
	                    return;
	                }
				}
            }
            this.owner.performClick();
        } else if (action == ACTION_CREATED) {
            Date created = this.owner.messageData.getCreated();
            // A timestamp of 0 ms or less falls back to the owner's click; otherwise a resource
            // label and the date in the year-to-seconds pattern are shown. The lifespan branch
            // below works the same way.
            if (created.getTime() > 0) {
                DialogUtils.showMessage(this.owner.context, this.owner.context.getResources().getString(StringResourceIds.hash_1451920754800cb7e656b63fcacc5ead) + " " + MediaUtils.formatDate(this.owner.context.getResources().getString(StringResourceIds.year_to_seconds_date_format), created), false, true);
            } else {
                this.owner.performClick();
            }
        } else {
            Date lifespan = this.owner.messageData.getLifespan();
            if (lifespan.getTime() > 0) {
                DialogUtils.showMessage(this.owner.context, this.owner.context.getResources().getString(StringResourceIds.hash_b08f2aff139ff32c5b6a58b3e6e8c989) + " " + MediaUtils.formatDate(this.owner.context.getResources().getString(StringResourceIds.year_to_seconds_date_format), lifespan), false, true);
            } else {
                this.owner.performClick();
            }
        }
    }
}
