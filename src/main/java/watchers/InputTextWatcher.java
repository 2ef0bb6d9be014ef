package watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.components.CustomEditText;

/**
 * Watches the message field of the forward summary. As in the chat's message input, a deletion
 * that takes the closing ']' of a "[...]" tag removes the whole tag, so no broken tag is sent.
 */
public final class InputTextWatcher implements TextWatcher {

    public final ForwardActivity activity;
    public final CustomEditText input;

    public InputTextWatcher(ForwardActivity activity, CustomEditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only net deletions are handled, before the text changes.
        if (count <= after) {
            return;
        }
        String text = s.toString();
        String deleted = text.substring(start, Math.min(start + count - after, text.length()));
        if (!deleted.endsWith("]") || deleted.contains("[")) {
            return;
        }
        int tagEnd = start + deleted.length();
        int tagStart = text.lastIndexOf('[', start);
        if (tagStart < 0) {
            return;
        }
        // For example, deleting the ']' of "see [tag=a@b] now" leaves "see  now".
        String remaining = text.substring(0, tagStart) + text.substring(tagEnd);
        this.input.setText(remaining);
        this.input.setSelection(Math.min(tagStart, remaining.length()));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do once the text has changed; deletions are handled before.
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing to do after the change either.
    }
}
