package mentions;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableStringBuilder;
import android.widget.MultiAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Picking a mention puts the suggestion text and then the tag into the message field; only the
 * tag may stay, typed words in front of a tag stay too.
 */
@RunWith(RobolectricTestRunner.class)
public class MentionWatcherTest {

    private String afterPick(String text) {
        Application context = RuntimeEnvironment.getApplication();
        MentionWatcher watcher = new MentionWatcher(context, new MultiAutoCompleteTextView(context));
        SpannableStringBuilder editable = new SpannableStringBuilder(text);
        watcher.afterTextChanged(editable);
        return editable.toString();
    }

    @Test
    public void suggestionTextInFrontOfTheTagIsDropped() {
        assertEquals("hi [tag=alice@example.org] ", afterPick("hi @Alice\u00a0Smith [tag=alice@example.org] "));
    }

    @Test
    public void typedWordsStay() {
        assertEquals("see [tag=bob@example.org] now", afterPick("see [tag=bob@example.org] now"));
        assertEquals("hello", afterPick("hello"));
    }
}
