/*
 * Handles the remove entry of an emoji's popup menu: the anchor's unicode is passed to the
 * EmojiAdapter callback, dropped from the adapter's emoji list, and the list is redrawn.
 * popupAdapter.target must be an EmojiAdapter, or the casts fail.
 */
package app.chat.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.ui.IdRes;
import app.ui2.EmojiImageView;

/// Removes the emoji of an EmojiImageView anchor from the EmojiAdapter
/// and notifies the adapter's callback about it

public final class EmojiMenuItemClickListener
  implements PopupMenu.OnMenuItemClickListener {

  public final LongClickListener popupAdapter;
  public final View anchor;

  public EmojiMenuItemClickListener(final LongClickListener popupAdapter,
                                    final View anchor) {
    this.popupAdapter = popupAdapter;
    this.anchor = anchor;
  }

  @Override
  public boolean onMenuItemClick(final MenuItem item) {
    // Other menu items return false, so they stay unhandled here.
    if (item.getItemId() != IdRes.emoji_menu_item_remove) {
      return false;
    }
    if (anchor instanceof EmojiImageView) {
      // Without a callback nothing is removed, yet the click is still consumed.
      if (((EmojiAdapter) popupAdapter.target).callback == null) {
        return true;
      }
      final String unicode = ((EmojiImageView) anchor).getUnicode();
      ((EmojiAdapter) popupAdapter.target).callback.onEmojiRemoved(unicode);
      if (((EmojiAdapter) popupAdapter.target).emojis != null) {
        ((EmojiAdapter) popupAdapter.target).emojis.remove(unicode);
      }
      ((EmojiAdapter) popupAdapter.target).notifyDataSetChanged();
    }
    return true;
  }

}
