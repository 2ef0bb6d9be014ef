/*
 * Runs one of three steps on the chat settings screen, reaching the panel through holder.target
 * each time it is needed rather than when the object is built. Action 0 only shows a popup. Action
 * 1 shows a message ending with the chat subject in quotes, then releases the dialog and finishes
 * the settings activity with a result. Any other action releases the dialog first and then shows a
 * similar message, leaving the activity open. Every step that touches the activity checks it for
 * null first.
 */
package app.chat.ui;

import android.content.Context;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;

import app.dialog.DialogUtils;
import app.tasks.BackgroundTask;

/**
 * Runs one of three outcomes of a chat-settings background task, chosen by action. Every branch
 * needs holder.target to be a DialogActionListener whose target is a ChatSettingsClickListener, or the
 * casts throw.
 */
public final class ChatSettingsRunnable2
        implements Runnable
{
    /**
     * 0 and 1 select their own branches; every other value runs the default branch.
     */
    public final int action;
    /**
     * Its target is read inside run, so it must already point at the listener chain when run is
     * called, not when this object is built.
     */
    public final app.tasks.BackgroundTask holder;

    public ChatSettingsRunnable2(app.tasks.BackgroundTask backgroundTask, int i)
    {
        action = i;
        holder = backgroundTask;
    }

    @Override
    public final void run()
    {
        switch (action){
            case 0:
            {
                BackgroundTask backgroundTask = holder;
                DialogActionListener wrapper = (DialogActionListener) backgroundTask.target;
                ChatSettingsClickListener holder = (ChatSettingsClickListener) wrapper.target;
                ChatSettingsActivity settingsActivity = holder.panel.settingsActivity;
                // With no settings activity attached, the popup is skipped and nothing else
                // happens.
                if(settingsActivity != null)
                    settingsActivity.showPopup(StringResourceIds.hash_16a9791677280dcbf6004791be2e22c2);
                break;
            }
            case 1:
            {
                DialogActionListener wrapper2 = (DialogActionListener) holder.target;
                ChatSettingsClickListener holder2 = (ChatSettingsClickListener) wrapper2.target;
                Context context = holder2.panel.context;
                StringBuilder stringBuilder = new StringBuilder();
                org.bouncycastle.asn1.a_2.v(((ChatSettingsClickListener) wrapper2.target).panel.context.getResources(), StringResourceIds.hash_16b039e73a7b82ceba334724a90b2f96, stringBuilder, ": \"");
                // The message ends with the chat subject and a closing double quote appended to
                // the text built above.
                DialogUtils.showMessage(context, stringBuilder.append(((ChatSettingsClickListener) wrapper2.target).panel.chat.getSubject()).append("\"").toString(), false, false);
                ChatSettingsActivity chatSettingsActivity = ((ChatSettingsClickListener) wrapper2.target).panel.settingsActivity;
                // The dialog is released before the activity is finished; without an activity the
                // message still shows, but nothing is released or finished.
                if(chatSettingsActivity != null)
                {
                    chatSettingsActivity.releaseDialog();
                    ((ChatSettingsClickListener) wrapper2.target).panel.settingsActivity.finishWithResult(true, 2);
                }
                break;
            }
            default:
            {
                // Unlike action 1, the dialog is released before the message, and the activity
                // stays open.
                DialogActionListener wrapper3 = (DialogActionListener) holder.target;
                ChatSettingsClickListener holder3 = (ChatSettingsClickListener) wrapper3.target;
                ChatSettingsActivity chatSettingsActivity2 = holder3.panel.settingsActivity;
                if(chatSettingsActivity2 != null)
                    chatSettingsActivity2.releaseDialog();
                DialogActionListener wrapper4 = (DialogActionListener) holder.target;
                ChatSettingsClickListener holder4 = (ChatSettingsClickListener) wrapper4.target;
                Context context2 = holder4.panel.context;
                StringBuilder stringBuilder2 = new StringBuilder();
                org.bouncycastle.asn1.a_2.v(((ChatSettingsClickListener) wrapper4.target).panel.context.getResources(), StringResourceIds.hash_ee1a8b41c02efbad36d6d10729310c5a, stringBuilder2, ": \"");
                DialogUtils.showMessage(context2, stringBuilder2.append(((ChatSettingsClickListener) wrapper4.target).panel.chat.getSubject()).append("\"").toString(), false, false);
                break;
            }
        }
    }
}
