package app.chat.ui;

import android.content.Context;

import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.ChatSettingsActivity;

import app.dialog.DialogUtils;
import app.tasks.BackgroundTask;

/**
 * Runs one of three outcomes of a chat-settings background task, chosen by action. Every branch
 * needs holder.target to be a ChatSettingsWrapper whose holder is a ChatSettingsHolder, or the
 * casts throw.
 */
public final class ChatSettingsRunnable2
        implements Runnable
{
    public final int action;
    public final app.tasks.BackgroundTask holder;

    public ChatSettingsRunnable2(app.tasks.BackgroundTask backgroundTask, int i)
    {
        action = i;
        holder = backgroundTask;
    }

    @Override
    public final void run()
    {
        // Action 0 only shows a popup. The settings activity may be null here, so nothing is shown
        // in that case.
        switch (action){
            case 0:
            {
                BackgroundTask backgroundTask = holder;
                ChatSettingsWrapper wrapper = (ChatSettingsWrapper) backgroundTask.target;
                ChatSettingsHolder holder = (ChatSettingsHolder) wrapper.holder;
                ChatSettingsActivity settingsActivity = holder.pagerAdapter.settingsActivity;
                if(settingsActivity != null)
                    settingsActivity.showPopup(StringResourceIds.hash_16a9791677280dcbf6004791be2e22c2);
                break;
            }
            case 1:
            {
                ChatSettingsWrapper wrapper2 = (ChatSettingsWrapper) holder.target;
                ChatSettingsHolder holder2 = (ChatSettingsHolder) wrapper2.holder;
                Context context = holder2.pagerAdapter.context;
                StringBuilder stringBuilder = new StringBuilder();
                // The message is built in stringBuilder, and the chat subject is then appended and
                // closed with a quote, giving a text of the form label: "Subject".
                org.bouncycastle.asn1.a_2.v(((ChatSettingsHolder) wrapper2.holder).pagerAdapter.context.getResources(), StringResourceIds.hash_16b039e73a7b82ceba334724a90b2f96, stringBuilder, ": \"");
                DialogUtils.showMessage(context, stringBuilder.append(((ChatSettingsHolder) wrapper2.holder).pagerAdapter.chat.getSubject()).append("\"").toString(), false, false);
                ChatSettingsActivity chatSettingsActivity = ((ChatSettingsHolder) wrapper2.holder).pagerAdapter.settingsActivity;
                // The message is shown even when the activity is null, but the dialog is released
                // and the screen finished with (true, 2) only when it exists. The release comes
                // before finishing.
                if(chatSettingsActivity != null)
                {
                    chatSettingsActivity.releaseDialog();
                    ((ChatSettingsHolder) wrapper2.holder).pagerAdapter.settingsActivity.finishWithResult(true, 2);
                }
                break;
            }
            // Any action other than 0 or 1 lands here. It releases the dialog first, then shows
            // the message with the subject, and leaves the activity open.
            default:
            {
                ChatSettingsWrapper wrapper3 = (ChatSettingsWrapper) holder.target;
                ChatSettingsHolder holder3 = (ChatSettingsHolder) wrapper3.holder;
                ChatSettingsActivity chatSettingsActivity2 = holder3.pagerAdapter.settingsActivity;
                if(chatSettingsActivity2 != null)
                    chatSettingsActivity2.releaseDialog();
                ChatSettingsWrapper wrapper4 = (ChatSettingsWrapper) holder.target;
                ChatSettingsHolder holder4 = (ChatSettingsHolder) wrapper4.holder;
                Context context2 = holder4.pagerAdapter.context;
                StringBuilder stringBuilder2 = new StringBuilder();
                org.bouncycastle.asn1.a_2.v(((ChatSettingsHolder) wrapper4.holder).pagerAdapter.context.getResources(), StringResourceIds.hash_ee1a8b41c02efbad36d6d10729310c5a, stringBuilder2, ": \"");
                DialogUtils.showMessage(context2, stringBuilder2.append(((ChatSettingsHolder) wrapper4.holder).pagerAdapter.chat.getSubject()).append("\"").toString(), false, false);
                break;
            }
        }
    }
}
