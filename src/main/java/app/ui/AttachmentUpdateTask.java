/*
 * Applies a message change to the attachment list shown by a media viewer's pager adapter, run as
 * a Runnable. Action 0 adds the message's attachments that the adapter lacks, re-sorting after
 * each addition. Any other action removes every attachment whose message reference id matches the
 * message's, then sorts once. Both paths return early when the viewer has no pager adapter, and
 * action 0 also ignores messages that are not of attachment type.
 */
package app.ui;

import app.chat.ui.AttachmentPagerAdapter;
import types.MessageType;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.ViewMediaActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class AttachmentUpdateTask
implements Runnable {
    /**
     * Selects the branch in run: 0 merges attachments in, and any other value removes them.
     */
    public final int action;
    public final MessageData messageData;
    public final ViewMediaActivity obj;

    public AttachmentUpdateTask(ViewMediaActivity viewMediaActivity, MessageData messageData, int action) {
        this.action = action;
        this.obj = viewMediaActivity;
        this.messageData = messageData;
    }

    @Override
    public final void run() {
        AttachmentPagerAdapter changedAdapter;
        ArrayList attachments;
        int action = this.action;
        ViewMediaActivity viewMediaActivity = this.obj;
        MessageData messageData = this.messageData;
        switch(action) {
            case 0: {
                if(messageData.getType() != MessageType.ATTACHMENT || viewMediaActivity.pagerAdapter == null) {
                    return;
                }
                // Duplicates are skipped by contains, so running again for the same message adds
                // nothing; sorting happens per added item, so three new attachments cause three
                // sorts.
                for(Object item: messageData.getAttachments()) {
                    AttachmentPagerAdapter adapter = viewMediaActivity.pagerAdapter;
                    ArrayList adapterAttachments = adapter.attachments;
                    if(!adapterAttachments.contains(((Attachment)item))) {
                        adapterAttachments.add(((Attachment)item));
                        adapter.sortAttachments();
                    }
                }
                return;
            }
            default: {
                AttachmentPagerAdapter adapter = viewMediaActivity.pagerAdapter;
                if(adapter == null) {
                    return;
                }
                // Because equals is called on referenceId, the message must supply a non-null id
                // whenever the adapter holds any attachment.
                String referenceId = messageData.getReferenceId();
                // Matches are collected first and removed afterwards, so the adapter list is not
                // changed while its iterator is in use.
                ArrayList removed = new ArrayList();
                Iterator iterator = adapter.attachments.iterator();
                while(true) {
                    // Captures the adapter's list for the removal loop below.
                    attachments = adapter.attachments;
                    if(!iterator.hasNext()) {
                        break;
                    }
                    Object item = iterator.next();
                    Attachment attachment = (Attachment)item;
                    if(referenceId.equals(attachment.getMessageReferenceId()) && !removed.contains(attachment)) {
                        removed.add(attachment);
                    }
                }
                Iterator removedIterator = removed.iterator();
                while(true) {
                    if(!removedIterator.hasNext()) {
                        // When nothing matched, run returns without sorting; otherwise control
                        // leaves the switch and sorts once.
                        if(!removed.isEmpty()) {
                            changedAdapter = adapter;
                        }
                        else {
                            return;
                        }
                        break;
                    }
                    Object item = removedIterator.next();
                    attachments.remove(((Attachment)item));
                }
            }
        }
        // Reached only from the removal branch, after at least one attachment was removed.
        changedAdapter.sortAttachments();
    }
}
