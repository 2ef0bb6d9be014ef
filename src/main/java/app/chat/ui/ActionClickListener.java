/*
 * Handles a click in one of two ways, chosen by actionType, casting the untyped owner, extra,
 * target and data fields to whatever that way expects. Type 0 copies an option toggle's on state
 * into the settings screen's conference-mixing preference and shows or hides a warning and a
 * layout to match. Every other type only opens a confirmation dialog, handing the panel, context,
 * target view and chat on to a ConfirmActionListener.
 */
package app.chat.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Chat;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.OptionToggle;

import app.popup.ConfirmActionListener;
import app.popup.GuestAccessPanel;
import app.config.AppConfig;
import app.settings.ChatPreferences;
import app.support.util.DateFormatter;

public final class ActionClickListener implements View.OnClickListener
{
    /**
     * These four Object fields have no fixed type. Each branch of onClick casts them, so values
     * that don't fit the listener's actionType end in a ClassCastException on click.
     */
    public final Object owner;
    public final Object extra;
    public final View target;
    public final int actionType;
    public final Object data;

    public ActionClickListener(Object owner, Object extra, View target, Object data, int actionType)
    {
        this.actionType = actionType;
        this.owner = owner;
        this.extra = extra;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(View view)
    {
        switch(actionType)
        {
            case 0: // ChatSettingsPagerAdapter
                final ChatSettingsPagerAdapter screen = (ChatSettingsPagerAdapter)owner;
                final ChatPreferences settings = screen.chatSettings;
                final OptionToggle optionToggle = (OptionToggle)extra;

                // The preference takes the toggle's on flag as it reads at click time.
                settings.conferenceMixing = optionToggle.toggleButton.on;

                // target, the mixing-off warning, is hidden while mixing is on and shown while it is off.
                if(settings.conferenceMixing)
                    ((CustomTextView) target).setVisibility(View.GONE);
                else
                    ((CustomTextView) target).setVisibility(View.VISIBLE);

                // Only relevant when the chat supports conference speakers
                if(screen.chatPermissions.account != null && screen.chat != null
                        && screen.chatPermissions.isConferenceMixingAllowed(screen.chat) && screen.chat.isFeatureConferenceSpeaker())
                {
                    // The extra layout follows the same toggle state, but only when an account and
                    // a chat exist and both permission checks pass. Otherwise it keeps whatever
                    // visibility it had.
                    if(optionToggle.toggleButton.on)
                        ((LinearLayout)data).setVisibility(View.VISIBLE);
                    else
                        ((LinearLayout)data).setVisibility(View.GONE);
                }
                break;
            default: // GuestAccessPanel
                final GuestAccessPanel panel = (GuestAccessPanel)owner;
                final Context context = (Context)extra;
                final Chat chat = (Chat)data;

                final int dialogTheme = AppConfig.getInstance().dialogTheme;
                // Nothing is changed at this point. The panel, context, target and chat go to the
                // dialog's listener, together with the confirm-button label and a null final
                // argument.
                final ConfirmActionListener confirmListener = new ConfirmActionListener(panel, context, target, chat);

                DateFormatter.showDialog(context, dialogTheme, StringResourceIds.confirm_message, confirmListener,
                        StringResourceIds.confirm_button, null);
                break;
        }
    }
}
