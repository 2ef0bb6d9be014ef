/*
 * Runs one of three follow-ups for a BackgroundTask, chosen by the action code fixed at
 * construction. Each branch reaches the settings panel by casting the owner's target to
 * DialogActionListener, and that object's target to ChatSettingsClickListener, so run throws
 * ClassCastException if the owner is wired any other way. Action 0 shows a popup on the settings
 * activity. Action 1 shows a message ending in the quoted chat subject, then releases the dialog
 * and finishes the activity. Any other code releases the dialog first and then shows a subject
 * message. Every activity call is skipped when the activity is null, but the message is still
 * shown through the panel's context.
 */
package app.chat.ui;

import android.content.Context;

import app.config.AppConfig;
import app.dialog.DialogUtils;
import app.tasks.BackgroundTask;

import com.rensator.android.library.StringResourceIds;

public final class ChatSettingsActionTask implements Runnable
{
  /**
   * Chooses the branch in run: 0, 1, or anything else for the default.
   */
  public final int action;

  /**
   * Read only in run; its target must lead to a ChatSettingsClickListener as described above.
   */
  public final BackgroundTask owner;

  public ChatSettingsActionTask(BackgroundTask owner, int action)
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
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity != null)
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.showPopup(StringResourceIds.hash_d5ba93d5d002004caf85dc17bb3b5b79); else {
                // Leaving here has the same effect as the break below, since nothing follows the
                // switch.
                return;
              }
      break;
    case 1:
    {
      Context context = ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context;
      StringBuilder builder = new StringBuilder();
      // The builder gets the subjectChangedLabel id and ': "', and the next line appends the
      // subject and a closing quote, so a subject Team ends the message with: "Team".
      org.bouncycastle.asn1.a_2.v(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context.getResources(), AppConfig.getInstance().subjectChangedLabel, builder, ": \"");
      DialogUtils.showMessage(context, builder.append(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.chat.getSubject()).append("\"").toString(), false, false);

      // The activity is finished only after the message is queued, and that message uses the
      // panel's context rather than the activity.
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity != null)
      {
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.releaseDialog();
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.finishWithResult(true, 2);
      }
      break;
    }
    default:
    {
      // Unlike action 1, the dialog is released before the message and the activity stays open.
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity != null)
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.releaseDialog();

      Context context = ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context;
      StringBuilder builder = new StringBuilder();
      org.bouncycastle.asn1.a_2.v(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context.getResources(), AppConfig.getInstance().subjectLabel, builder, " \"");
      DialogUtils.showMessage(context, builder.append(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.chat.getSubject()).append("\"").toString(), false, false);
    }
    }
  }
}
