/*
 * Copies an option toggle's on state into one boolean of the screen's chat settings. Which boolean
 * is chosen by optionIndex, fixed at construction. A click only writes the setting; no view is
 * changed here.
 */
package app.chat.ui;

import android.view.View;

import com.rensator.messenger.components.OptionToggle;

public final class OptionToggleListener implements View.OnClickListener
{
    public final OptionToggle toggle;
    public final ChatSettingsPagerAdapter screen;

    /**
     * Indexes 0 to 6 pick allowPrivate through coWorkerForwardAllMessages, in the order of the
     * switch cases.
     */
    public final int optionIndex;

    public OptionToggleListener(ChatSettingsPagerAdapter screen, OptionToggle toggle, int optionIndex)
    {
        this.optionIndex = optionIndex;
        this.screen = screen;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View view)
    {
        switch(optionIndex)
        {
            case 0:
                // The toggle's on flag is read at click time and stored as the setting's value.
                screen.chatSettings.allowPrivate = toggle.toggleButton.on;
                break;
            case 1:
                screen.chatSettings.conferenceStartEverybody = toggle.toggleButton.on;
                break;
            case 2:
                screen.chatSettings.conferenceSpeaker = toggle.toggleButton.on;
                break;
            case 3:
                screen.chatSettings.allowMemberInvite = toggle.toggleButton.on;
                break;
            case 4:
                screen.chatSettings.ownerForwardAllMessages = toggle.toggleButton.on;
                break;
            case 5:
                screen.chatSettings.contactsForwardAllMessages = toggle.toggleButton.on;
                break;
            case 6:
                screen.chatSettings.coWorkerForwardAllMessages = toggle.toggleButton.on;
                break;
            // Any index outside 0–6, negatives included, writes allowContacts.
            default:
                screen.chatSettings.allowContacts = toggle.toggleButton.on;
                break;
        }
    }
}
