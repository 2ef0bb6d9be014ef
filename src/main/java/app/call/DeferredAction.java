/*
 * Applies a deferred view adjustment, chosen by kind, to target, using two integers that each case
 * reads differently. It is built to be posted to a view's queue, as MaxSizeLayout does with kind 1
 * to repeat its child padding a moment later. target must have the type that kind's case casts it
 * to, or run throws ClassCastException.
 */
package app.call;

import android.view.View;

import com.rensator.android.library.components.ForcedAspectLayout;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.components.AttachmentList;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.MainView;

import app.ui.RunnableTask;

public final class DeferredAction implements Runnable {

    public final int kind;
    public final Object target;
    public final int horizontal;
    public final int vertical;

    public DeferredAction(int horizontal, int vertical, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public final void run() {
        int i;
        // Kinds 0 and 1 pad every non-null child with horizontal on the left and right and
        // vertical on the top and bottom. Kind 2 and any unlisted value scroll an attachment list
        // to (horizontal, vertical), skipping a null list. Kind 3 passes horizontal as the list
        // position and vertical as its offset from the top.
        switch (this.kind) {
            case 1:
                for (i = 0; i < ((MaxSizeLayout) this.target).getChildCount(); i++) {
                    View childAt = ((MaxSizeLayout) this.target).getChildAt(i);
                    if (childAt != null) {
                        childAt.setPadding(this.horizontal, this.vertical, this.horizontal, this.vertical);
                        childAt.requestLayout();
                    }
                }
                break;
            case 2:
                AttachmentList attachmentList = ((ForwardActivity) ((RunnableTask) this.target).target).attachmentList;
                if (attachmentList != null) {
                    attachmentList.scrollToPosition(this.horizontal, this.vertical);
                    break;
                }
                break;
            case 3:
                ((CustomListView) this.target).setSelectionFromTop(this.horizontal, this.vertical);
                break;
            case 0:
                for (i = 0; i < ((ForcedAspectLayout) this.target).getChildCount(); i++) {
                    View aspectChild = ((ForcedAspectLayout) this.target).getChildAt(i);
                    if (aspectChild != null) {
                        aspectChild.setPadding(this.horizontal, this.vertical, this.horizontal, this.vertical);
                        aspectChild.requestLayout();
                    }
                }
                break;
            default:
                AttachmentList mainAttachmentList = ((MainView) this.target).attachmentList;
                if (mainAttachmentList != null) {
                    mainAttachmentList.scrollToPosition(this.horizontal, this.vertical);
                    break;
                }
                break;
        }
    }
}
