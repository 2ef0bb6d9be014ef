/*
 * Splits autocomplete text into space-separated tokens and adds a trailing space after a
 * completion.
 */
package app.attachments;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public final class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    @Override
    public final int findTokenStart(CharSequence charSequence, int n) {
        int n2;
        // Walks back to just after the previous space, then skips leading spaces without passing
        // the cursor; in "ab cd" with the cursor at 5 the start is 3.
        for (n2 = n; n2 > 0 && charSequence.charAt(n2 - 1) != ' '; --n2) {
        }
        for (; n2 < n && charSequence.charAt(n2) == ' '; ++n2) {
        }
        return n2;
    }

    @Override
    public final int findTokenEnd(CharSequence charSequence, int n) {
        // Returns the index of the first space at or after the cursor, or the text length when no
        // space follows.
        int n2 = charSequence.length();
        for (int i = n; i < n2; ++i) {
            if (charSequence.charAt(i) != ' ') continue;
            return i;
        }
        return n2;
    }

    @Override
    public final CharSequence terminateToken(CharSequence charSequence) {
        int n;
        int n2;
        for (n2 = n = charSequence.length(); n2 > 0 && charSequence.charAt(n2 - 1) == ' '; --n2) {
        }
        if (n2 > 0 && charSequence.charAt(n2 - 1) == ' ') {
            return charSequence;
        }
        // Spanned input keeps its spans: they are copied over the original length n onto a new
        // SpannableString, before the added space.
        if (charSequence instanceof Spanned) {
            SpannableString spannableString = new SpannableString(charSequence + " ");
            TextUtils.copySpansFrom((Spanned)charSequence, 0, n, Object.class, spannableString, 0);
            return spannableString;
        }
        return charSequence + " ";
    }
}
