/*
 * Runs one of three follow-ups for a BackgroundTask, chosen by the action code fixed at
 * construction. It follows the same pattern as ChatSettingsActionTask, with two differences: the
 * subject labels are StringResourceIds constants instead of AppConfig labels, and the default
 * branch also puts ': "' before the subject. The panel is reached by casting the owner's target to
 * DialogActionListener and its target to ChatSettingsClickListener. Action 0 shows a popup. Action
 * 1 shows the subject message and then releases the dialog and finishes the activity with result
 * (true, 2). Other codes release the dialog and then show a different subject message. A null
 * settings activity skips only the activity calls.
 */
package app.chat.ui;

import android.content.Context;

import app.dialog.DialogUtils;
import app.tasks.BackgroundTask;

import com.rensator.android.library.StringResourceIds;

public final class ChatSettingsMessageTask implements Runnable
{
  public final int action;

  public final BackgroundTask owner;

  public ChatSettingsMessageTask(BackgroundTask owner, int action)
  {
    this.action = action;

    this.owner = owner;
  }

  public final void run()
  {
    BackgroundTask thisTask = this.owner;
    switch (this.action)
    {
    case 0:
      // Without an activity there is nothing to show the popup on, so the branch ends with no
      // effect.
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity == null)
        break;
      ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.showPopup(StringResourceIds.hash_d5ba93d5d002004caf85dc17bb3b5b79);

      break;
    case 1:
    {
      Context context = ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context;
      StringBuilder builder = new StringBuilder();
      // The label and ': "' go into the builder first, and the next line appends the subject and a
      // closing quote, e.g. subject Team ends in: "Team".
      org.bouncycastle.asn1.a_2.v(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context.getResources(), StringResourceIds.hash_8e74f701783431110eff96117d25d824, builder, ": \"");
      DialogUtils.showMessage(context, builder.append(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.chat.getSubject()).append("\"").toString(), false, false);

      // The dialog is released before the activity is finished, and only after the message has
      // been queued through the panel's context.
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity != null)
      {
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.releaseDialog();
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.finishWithResult(true, 2);
      }
      break;
    }
    default:
    {
      // The dialog is released before the message, and the activity is left open.
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity != null)
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.releaseDialog();

      Context context = ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context;
      StringBuilder builder = new StringBuilder();
      org.bouncycastle.asn1.a_2.v(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context.getResources(), StringResourceIds.hash_19c30dda0fcccade32a91848786444f7, builder, ": \"");
      DialogUtils.showMessage(context, builder.append(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.chat.getSubject()).append("\"").toString(), false, false);
    }
    }
  }
}
