package mentions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.MultiAutoCompleteTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picking a mention suggestion first puts the suggestion's text ("@Name" with non-breaking spaces,
 * then a space) at the cursor, and then the chat view inserts the "[tag=...] " that stands for the
 * mention and is shown as a badge. This watcher drops the suggestion text in front of such a tag,
 * so the mention is not shown twice.
 */
public final class MentionWatcher implements TextWatcher {
    // A word without plain spaces or brackets, one space, then the start of a tag.
    public static final Pattern SUGGESTION_BEFORE_TAG = Pattern.compile("([^ \\[\\]]+) (?=\\[tag=)");

    public final Context context;
    public final MultiAutoCompleteTextView input;

    public MentionWatcher(final Context context, final MultiAutoCompleteTextView input) {
        this.context = context;
        this.input = input;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Only the finished text is looked at, in afterTextChanged.
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Only the finished text is looked at, in afterTextChanged.
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        final Matcher matcher = SUGGESTION_BEFORE_TAG.matcher(editable.toString());
        while (matcher.find()) {
            final String word = matcher.group(1);
            // Suggestion texts start with '@' or hold non-breaking spaces; typed words do neither.
            if (word.startsWith("@") || word.indexOf('\u00a0') >= 0) {
                // The delete calls this watcher again, which then finds the rest.
                editable.delete(matcher.start(), matcher.end());
                return;
            }
        }
    }
}
