/*
 * Copies a toggle's on-state into one chat preference and shows or hides a related container. Kind
 * 0 drives showMessageHistory and casts the container to RelativeLayout; any other kind drives
 * mailConversation and casts it to LinearLayout, so a container of the other type throws
 * ClassCastException.
 */
package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensator.messenger.components.OptionToggle;

public final class OptionClickListener
        implements View.OnClickListener
{
    public final ViewGroup container;
    /**
     * 0 selects the message-history option; every other value selects the mail option.
     */
    public final int kind;
    /**
     * Holds the chatSettings object that this listener writes to.
     */
    public final ChatSettingsPagerAdapter pagerAdapter;
    public final OptionToggle toggle;

    public OptionClickListener(ChatSettingsPagerAdapter chatsettingspageradapter, OptionToggle optiontoggle, ViewGroup viewgroup, int i)
    {
        kind = i;
        pagerAdapter = chatsettingspageradapter;
        toggle = optiontoggle;
        container = viewgroup;
    }

    @Override 
    public final void onClick(View view)
    {
        // The preference follows toggleButton.on as it stands when the click is handled, so the
        // flag and the visibility always agree with the toggle.
        switch(kind){
            case 0:
                // Kind 0: checked sets showMessageHistory and hides the container, the history-off
                // warning (8 is GONE).
                if(toggle.toggleButton.on) {
                    pagerAdapter.chatSettings.showMessageHistory = true;
                    ((RelativeLayout)container).setVisibility(View.GONE);
                } else {
                    pagerAdapter.chatSettings.showMessageHistory = false;
                    ((RelativeLayout)container).setVisibility(View.VISIBLE);
                }
                break;

            default:
                // Other kinds: checked sets mailConversation and shows the container, the forward
                // options (0 is VISIBLE).
                if(toggle.toggleButton.on) {
                    pagerAdapter.chatSettings.mailConversation = true;
                    ((LinearLayout)container).setVisibility(View.VISIBLE);
                } else {
                    pagerAdapter.chatSettings.mailConversation = false;
                    ((LinearLayout)container).setVisibility(View.GONE);
                }
                break;

        }
    }
}
