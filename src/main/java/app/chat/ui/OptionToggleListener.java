package app.chat.ui;

import android.view.View;

import com.rensator.messenger.components.OptionToggle;

/**
 * Copies the toggle's checked state at click time into the ChatPreferences field chosen by
 * optionIndex.
 */
public final class OptionToggleListener implements View.OnClickListener
{
    public final OptionToggle toggle;
    public final ChatSettingsPagerAdapter screen;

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
                screen.chatSettings.firstOptionEnabled = toggle.switchView.checked;
                break;
            case 1:
                screen.chatSettings.secondOptionEnabled = toggle.switchView.checked;
                break;
            case 2:
                screen.chatSettings.thirdOptionEnabled = toggle.switchView.checked;
                break;
            case 3:
                screen.chatSettings.fourthOptionEnabled = toggle.switchView.checked;
                break;
            case 4:
                screen.chatSettings.fifthOptionEnabled = toggle.switchView.checked;
                break;
            case 5:
                screen.chatSettings.sixthOptionEnabled = toggle.switchView.checked;
                break;
            case 6:
                screen.chatSettings.seventhOptionEnabled = toggle.switchView.checked;
                break;
            // Any index outside 0–6, negatives included, writes lastOptionEnabled.
            default:
                screen.chatSettings.lastOptionEnabled = toggle.switchView.checked;
                break;
        }
    }
}
