/*
 * Runs one of two follow-ups for a BackgroundTask, reaching the settings panel through the same
 * DialogActionListener and ChatSettingsClickListener casts as the other settings tasks. Action 0
 * shows a popup on the settings activity, if there is one. Any other code releases the dialog and
 * shows a fixed message string with no chat subject.
 */
package app.chat.ui;

import app.dialog.DialogUtils;
import app.tasks.BackgroundTask;

import com.rensator.android.library.StringResourceIds;

public final class ChatSettingsNotifyTask implements Runnable
{
  public final int action;

  public final BackgroundTask owner;

  public ChatSettingsNotifyTask(BackgroundTask owner, int action)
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
      // A null activity means no popup; the branch then does nothing.
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity == null)
        break;
      ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.showPopup(StringResourceIds.hash_561bbde1c5ba7ec86dfe72eb2a590906);

      break;
    default:
      // The message is shown through the panel's context, so it appears even when the activity is null.
      if (((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity != null)
      {
        ((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.settingsActivity.releaseDialog();
      }

      DialogUtils.showMessage(((ChatSettingsClickListener) ((DialogActionListener) thisTask.target).target).panel.context, StringResourceIds.hash_6609dd239e143d00002123326c5e4aad);
    }
  }
}
