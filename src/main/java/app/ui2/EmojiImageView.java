package app.ui2;

import android.content.Context;
import android.widget.ImageView;

import app.emoji.EmojiCatalog;
import app.ui.DrawableIds;
import app.listeners.ClickActionListener;
import callbacks.ChatSelectionListener;

/**
 * ImageView for one emoji cell. bind stores the code point string and selection state, and shows
 * the catalog drawable. For a selected cell it picks a background based on whether the emoji has
 * variants, and then installs a click listener.
 */
public final class EmojiImageView extends ImageView {

    public String unicode;
    public boolean selected;

    public EmojiPanel emojiPanel;
    public ChatSelectionListener callback;

    public Context context;

    public EmojiImageView(Context context) {
        super(context);

        this.context = context;
    }

    public final void bind(String unicode, boolean selected) {
        this.unicode = unicode;
        this.selected = selected;

        EmojiCatalog emojiStore = EmojiCatalog.getInstance(this.context);

        int drawableId = EmojiCatalog.getDrawableId(unicode);
        // A non-positive id means the catalog has no drawable, so the previous image stays.
        if (drawableId > 0)
            setImageResource(drawableId);

        // Unselected cells keep whatever background they had before; the background is changed
        // only when selected is true.
        if (selected) {
            // The variant map is built lazily on first need and then reused by every cell.
            if (emojiStore.variantMap == null)
                emojiStore.initVariants();
            if (emojiStore.variantMap.get(unicode) != null)
                setBackgroundResource(DrawableIds.spinner_ab_default_holo_light_am);
            else
                setBackgroundResource(DrawableIds.white_button);
        }

        // A new listener is installed on every bind call, replacing the previous one.
        setOnClickListener(new ClickActionListener(this, 5));
    }

    public String getUnicode() {
        return this.unicode;
    }

    public void setCallback(ChatSelectionListener callback) {
        this.callback = callback;
    }

    public void setEmojiPanel(EmojiPanel emojiPanel) {
        this.emojiPanel = emojiPanel;
    }
}
