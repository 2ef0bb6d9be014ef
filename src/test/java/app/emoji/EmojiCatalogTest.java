package app.emoji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spannable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.zaurus.messenger.R;

/**
 * A message text is shown with each known emoji, a flag's two code points as one, drawn as its
 * emoji_<code> drawable (as TextUtil spans message texts); an emoji without a drawable stays text.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiCatalogTest {

    @Test
    public void knownCodesAreDrawnWithTheirDrawable() {
        String text = "Hi \uD83D\uDE04 \uD83C\uDDF3\uD83C\uDDF1 \uD83D\uDE00";
        Spannable spanned = EmojiCatalog.getInstance(RuntimeEnvironment.getApplication()).spanEmojis(text);

        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        ImageSpan smile = spanned.getSpanStart(spans[0]) == 3 ? spans[0] : spans[1];
        ImageSpan flag = smile == spans[0] ? spans[1] : spans[0];
        assertEquals(5, spanned.getSpanEnd(smile));
        assertEquals(R.drawable.emoji_1f604, shadowOf(smile.getDrawable()).getCreatedFromResId());
        assertEquals(6, spanned.getSpanStart(flag));
        assertEquals(10, spanned.getSpanEnd(flag));
        assertEquals(R.drawable.emoji_1f1f3_1f1f1, shadowOf(flag.getDrawable()).getCreatedFromResId());
    }
}
