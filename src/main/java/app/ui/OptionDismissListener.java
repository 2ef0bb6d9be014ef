/*
 * When the settings option chooser closes, the selected value is matched against five option
 * labels. The matching label is shown on the parent's option view, and its index, 0 to 4, is
 * stored in preferences under the parent's key. Nothing is stored when the panel-shown flag is off
 * or when no label matches.
 */
package app.ui;

import android.widget.PopupWindow;

import app.ui2.PanelPopup;

import com.rensator.messenger.components.OptionText;

public final class OptionDismissListener implements PopupWindow.OnDismissListener {
    public final SettingsClickListener2 parent;
    public final PanelPopup chooser;
    public final String option0, option1, option2, option3, option4;

    public OptionDismissListener(SettingsClickListener2 parent, PanelPopup chooser, String option0, String option1, String option2, String option3, String option4) {
        this.parent = parent; this.chooser = chooser;
        this.option0=option0; this.option1=option1; this.option2=option2; this.option3=option3; this.option4=option4;
    }

    @Override
    public final void onDismiss() {
        if (chooser.getPanelShownFlag()) {
            // The choice is read from a static field on PanelPopup, not from this chooser
            // instance.
            String selected = PanelPopup.selectedSettingsValue;

            // Labels are compared in order, so if two labels are equal the lower index is stored.
            // putInt takes the index first and the parent's key second.
            if (selected.equals(option0)) {
                ((OptionText) parent.option).setChosen(option0);
                parent.activity.prefs.putInt(0, parent.key);

            } else if (selected.equals(option1)) {
                ((OptionText) parent.option).setChosen(option1);
                parent.activity.prefs.putInt(1, parent.key);

            } else if (selected.equals(option2)) {
                ((OptionText) parent.option).setChosen(option2);
                parent.activity.prefs.putInt(2, parent.key);

            } else if (selected.equals(option3)) {
                ((OptionText) parent.option).setChosen(option3);
                parent.activity.prefs.putInt(3, parent.key);

            } else if (selected.equals(option4)) {
                ((OptionText) parent.option).setChosen(option4);
                parent.activity.prefs.putInt(4, parent.key);
            }
        }
        // The popup is removed from popupWindows whether or not anything was chosen.
        parent.activity.popupWindows.remove(chooser);
    }
}
