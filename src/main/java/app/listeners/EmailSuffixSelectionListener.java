/*
 * Keeps an email field's validator suffix in step with its domain spinner: the selected item's
 * string becomes the suffix, and losing the selection sets an empty suffix.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.rensator.messenger.components.EmailInputField;

public final class EmailSuffixSelectionListener implements AdapterView.OnItemSelectedListener {

    public final Object inputField;

    public EmailSuffixSelectionListener(Object inputField) {
        this.inputField = inputField;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // A null item leaves the previous suffix in place.
        if (item != null) {
            String suffixText = item.toString();
            EmailInputField inputField = (EmailInputField) this.inputField;
            inputField.validator.setSuffixText(suffixText);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        ((EmailInputField) this.inputField).validator.setSuffixText("");
    }
}
