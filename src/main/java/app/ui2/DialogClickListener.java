/*
 * Dispatches taps on popup buttons by switching on the action code given at construction. It holds
 * no popup reference: each case reaches a popup through its static fields, usually writing a
 * static outcome flag and then dismissing the popup, so those statics must point at the live popup
 * when a tap arrives. The date range cases switch the popup between mode 1 and the picker modes 2
 * and 3.
 */
package app.ui2;

import android.view.View;

import java.util.Date;

public final class DialogClickListener implements View.OnClickListener
{
    /**
     * No constant selects accepting the duration picker; any unlisted code, such as 20, reaches it
     * through the default case.
     */
    private static final int ACTION_QUALITY_POPUP = 0;
    private static final int ACTION_DATERANGE_CANCEL = 1;
    private static final int ACTION_DATERANGE_PICK_START = 2;
    private static final int ACTION_DATERANGE_PICK_END = 3;
    private static final int ACTION_DATERANGE_ACCEPT = 4;
    private static final int ACTION_APPLY_OPTION = 5;
    private static final int ACTION_REACTION_POPUP = 6;
    private static final int ACTION_FINGERPRINT_POPUP = 7;
    private static final int ACTION_CANCEL_LIFESPAN_POPUP = 8;
    private static final int ACTION_TOGGLE_LIFESPAN_POPUP = 9;
    private static final int ACTION_CANCEL_EMOJI_SETTINGS_POPUP = 10;
    private static final int ACTION_TOGGLE_EMOJI_SETTINGS_POPUP = 11;
    private static final int ACTION_TOGGLE_EMOJI_SWITCH = 12;
    private static final int ACTION_TOGGLE_EMOJI_SELECTS = 13;
    private static final int ACTION_HIDE_SETTINGS = 14;
    private static final int ACTION_SHOW_SETTINGS = 15;
    private static final int ACTION_HIDE_FILTERS = 16;
    private static final int ACTION_SHOW_FILTERS = 17;
    private static final int ACTION_STATUS_POPUP = 18;
    private static final int ACTION_CANCEL_DURATION_POPUP = 19;

    public final int action;
    
    public DialogClickListener(int action)
    {
        this.action = action;
    }
    
    @Override
    public void onClick(View v)
    {
        switch(action)
        {
            // Each flag is written before dismiss() so it already records accept (true) or cancel
            // (false) when the popup goes away.
            case ACTION_TOGGLE_LIFESPAN_POPUP: LifespanPopup.lifespanChanged = true; LifespanPopup.instance.dismiss(); break;
            case ACTION_CANCEL_LIFESPAN_POPUP: LifespanPopup.lifespanChanged = false; LifespanPopup.instance.dismiss(); break;

            case ACTION_TOGGLE_EMOJI_SETTINGS_POPUP: EmojiSettingsPopup.changed = true; EmojiSettingsPopup.instance.dismiss(); break;
            case ACTION_CANCEL_EMOJI_SETTINGS_POPUP: EmojiSettingsPopup.changed = false; EmojiSettingsPopup.instance.dismiss(); break;
            // Copies the toggle's state into the shared flag; the popup stays open.
            case ACTION_TOGGLE_EMOJI_SWITCH: EmojiSettingsPopup.applied = EmojiSettingsPopup.onToggle.on; break;
            case ACTION_TOGGLE_EMOJI_SELECTS:
            {
                // With offToggle on, both pickers are disabled; a null picker is skipped.
                EmojiSettingsPopup.visible = EmojiSettingsPopup.offToggle.on;
                if(EmojiSettingsPopup.valuePicker != null) EmojiSettingsPopup.valuePicker.setEnabled(!EmojiSettingsPopup.visible);
                if(EmojiSettingsPopup.unitPicker != null) EmojiSettingsPopup.unitPicker.setEnabled(!EmojiSettingsPopup.visible);
                break;
            }

            case ACTION_QUALITY_POPUP: PanelPopup.overlayShown = false; PanelPopup.qualityPopup.dismiss(); break;

            case ACTION_SHOW_SETTINGS: PanelPopup.settingsPanelShown = true; PanelPopup.settingsPopup.dismiss(); break;
            case ACTION_HIDE_SETTINGS: PanelPopup.settingsPanelShown = false; PanelPopup.settingsPopup.dismiss(); break;
            
            case ACTION_SHOW_FILTERS: PanelPopup.filterPanelShown = true; PanelPopup.filterPopup.dismiss(); break;
            case ACTION_HIDE_FILTERS: PanelPopup.filterPanelShown = false; PanelPopup.filterPopup.dismiss(); break;

            case ACTION_REACTION_POPUP:
            {
                if(PanelPopup.reactionPopup != null) PanelPopup.reactionPopup.dismiss();
                break;
            }
            
            case ACTION_DATERANGE_PICK_START: DateRangePopup.current.setMode(2); break;
            case ACTION_DATERANGE_PICK_END: DateRangePopup.current.setMode(3); break;
            // Cancel clears clickGuard and accept in mode 1 sets it, so the two dismissals can be
            // told apart.
            case ACTION_DATERANGE_CANCEL: DateRangePopup.clickGuard = false; DateRangePopup.current.dismiss(); break;
            case ACTION_DATERANGE_ACCEPT:
            {
                // In mode 1 accept closes the popup; in modes 2 and 3 it commits one picker and
                // returns to mode 1; any other mode does nothing.
                if(DateRangePopup.selectedMode == 1)
                {
                    DateRangePopup.clickGuard = true;
                    DateRangePopup.current.dismiss();
                }
                else if(DateRangePopup.selectedMode == 2)
                {
                    // The start picker's date becomes fromDate, and an end earlier than it is
                    // pulled up to match: start 5000 ms with end 3000 ms leaves both at 5000 ms. A
                    // null start changes nothing but the mode.
                    final Date a = DateRangePopup.startPicker.getDate();
                    final Date b = DateRangePopup.endPicker.getDate();

                    if(a != null)
                    {
                        DateRangePopup.current.fromDate.setTime(a.getTime());

                        if((b != null) && (a.getTime() > b.getTime()))
                        {
                            DateRangePopup.current.toDate.setTime(a.getTime());
                            DateRangePopup.endPicker.setDate(a);
                        }
                    }

                    DateRangePopup.current.setMode(1);
                }
                else if(DateRangePopup.selectedMode == 3)
                {
                    // Mirror of mode 2: start 5000 ms with end 3000 ms leaves both at 3000 ms, and
                    // a null end changes nothing but the mode.
                    final Date a = DateRangePopup.startPicker.getDate();
                    final Date b = DateRangePopup.endPicker.getDate();

                    if(b != null)
                    {
                        DateRangePopup.current.toDate.setTime(b.getTime());

                        if((a != null) && (a.getTime() > b.getTime()))
                        {
                            DateRangePopup.current.fromDate.setTime(b.getTime());
                            DateRangePopup.startPicker.setDate(b);
                        }
                    }

                    DateRangePopup.current.setMode(1);
                }
                break;
            }

            // Sends one DEL key-down event to the chat input, deleting as a backspace press does;
            // EmojiPanel.listener must be a ChatView or the cast throws ClassCastException.
            case ACTION_APPLY_OPTION: ((com.rensator.messenger.components.ChatView) EmojiPanel.listener).messageInput.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL)); break;
             
            // Placed before case 19 but ending in break, so nothing falls through; this case
            // accepts the duration picker.
            default: DurationPickerPopup.valueChanged = true; DurationPickerPopup.current.dismiss(); break;
            case ACTION_CANCEL_DURATION_POPUP: DurationPickerPopup.valueChanged = false; DurationPickerPopup.current.dismiss(); break;
            
            case ACTION_STATUS_POPUP: PanelPopup.statusPopup.dismiss(); break;
            
            case ACTION_FINGERPRINT_POPUP:
            {
                if(FingerprintPopup.activePopup != null) FingerprintPopup.activePopup.dismiss();
                break;
            }
        }
    }
}
