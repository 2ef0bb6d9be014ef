/*
 * Reacts to edits in a chat view's text fields: mode 0 serves the message input, and any other
 * mode serves the message search field. For the message input, beforeTextChanged examines a net
 * deletion in the old text. It may then delete a whole bracketed tag or a whole multi-code-point
 * emoji, or return untagged members to the mention suggestions. onTextChanged sends composing
 * notifications, drops a mention insertion that ends in a space and refreshes mention
 * highlighting. For the search field, onTextChanged debounces queries longer than two characters
 * by 500 ms.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;

import app.chat.ui.MemberEntry;
import app.chat.ui.UserSuggestionAdapter2;
import app.emoji.EmojiCatalog;
import app.media.MediaUtils;
import util.StringUtils;
import com.rensator.messenger.components.ChatView;

import java.util.regex.Matcher;

public final class ChatInputWatcher implements TextWatcher {
    /**
     * 0 for the message input; any other value takes the search branch of onTextChanged and makes
     * beforeTextChanged do nothing.
     */
    public final int mode;
    public final ChatView chatView;

    public ChatInputWatcher(ChatView chatView, int modege) {
        this.mode = modege;
        this.chatView =  chatView;
    }

    @Override  // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    /**
     * before, removedCount and addedCount are the platform's start, count and after, and
     * charSequence is still the text before the edit; only net deletions (removedCount >
     * addedCount) are handled.
     */
    @Override  // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int before, int removedCount, int addedCount) {
        String text;
        String substring;
        int i;
        String str = "";
        if (this.mode == 0) {
            if (removedCount > addedCount) {
                text = charSequence.toString();
                int length = text.length();
                int selection = 0;
                if (this.chatView.messageInput.getSelectionStart() != -1) {
                    selection = this.chatView.messageInput.getSelectionStart();
                }
                // The deleted span is located from the cursor, not from before. With the cursor at
                // 10 and 3 chars about to be replaced by 1, deleteStart is 8 and deleteEnd 10,
                // clamped to 0 and to the text length.
                int deleteStart = selection - (removedCount - addedCount);
                if (deleteStart < 0) {
                    deleteStart = 0;
                }
                int deleteEndCandidate = deleteStart + (removedCount - addedCount);
                int deleteEnd = deleteEndCandidate <= length ? deleteEndCandidate : length;
                String deleted = text.substring(deleteStart, deleteEnd);
                // True when the char just before the edit start is ']', so deleting a single space
                // after a tag also counts as deleting the tag's end.
                boolean equals = before > 0 && text.charAt(before + -1) == ']';
                if ((deleted.endsWith("]") || deleted.endsWith("] ") || (deleted.equals(" ") && equals))
                        && !deleted.contains("[")) {
                    // The end of a tag was deleted: remove the whole tag
                    int index = text.indexOf("]", before - 1) + 1;
                    if (index > 1) {
                        int i2 = 0;
                        // Leaves i2 at the last '[' before index by jumping i3 to each '[' found;
                        // when none exists, i2 stays 0 and the contains check below skips the
                        // edit.
                        for (int i3 = 0; i3 < index; i3++) {
                            int indexOf = text.indexOf("[", i3);
                            if (indexOf == -1 || indexOf >= index) {
                                break;
                            } else if (indexOf < index && i2 != indexOf) {
                                i3 = indexOf;
                                i2 = indexOf;
                            }
                        }
                        i = i2;
                    } else {
                        i = 0;
                    }
                    // A deleted "] " extends the cut by one to include the trailing space.
                    if (deleted.endsWith("] ")) {
                        index++;
                    }
                    String tag = text.substring(i, index);
                    if (tag.contains("[")) {
                        // Only the occurrence of this tag text at i is cut out.
                        String remaining = text.substring(0, i) + text.substring(index);
                        // If only whitespace remains, the field is cleared. For example, old text
                        // "ab [x] " with the trailing space deleted gives i 3 and index 6, so
                        // "[x]" is cut, leaving "ab  " with the cursor at 3.
                        if (!remaining.matches("\\s+")) {
                            str = remaining;
                        }
                        this.chatView.messageInput.setText(str);
                        // The cursor goes to i when that lies inside the new text, otherwise to
                        // its end.
                        if (str.length() <= 0 || str.length() <= i) {
                            this.chatView.messageInput.setSelection(str.length());
                        } else {
                            this.chatView.messageInput.setSelection(i);
                        }
                    }
                } else if (deleted.codePointCount(0, deleted.length()) == 1) {
                    // Walks back to the start of the word (just after the last space, or position
                    // 0), so substring runs from there to deleteEnd.
                    int wordStart = deleteStart - 1;
                    while (true) {
                        if (wordStart <= -1) {
                            substring = deleted;
                            break;
                        }
                        char c = text.charAt(wordStart);
                        if (c != ' ' && wordStart != 0) {
                            wordStart--;
                        } else {
                            substring = text.substring(c == ' ' ? wordStart + 1 : wordStart, deleteEnd);
                            break;
                        }
                    }
                    // Build the emoji key from the zero-padded hex code points of the word
                    String key = "";
                    EmojiCatalog emojiCatalog = this.chatView.emojiHelper;
                    for (int i4 = 0; i4 < substring.length(); i4 += Character.charCount(substring.codePointAt(i4))) {
                        String integer = Integer.toHexString(substring.codePointAt(i4));
                        // Each code point is zero-padded to columnCount hex digits. For example,
                        // with columnCount 4, 'a' (0x61) becomes "0061".
                        while (integer.length() < emojiCatalog.columnCount) {
                            integer = "0" + integer;
                        }
                        // Segments are joined with '_'; for example, 'a' then 'b' with columnCount
                        // 4 gives "0061_0062".
                        key = key.isEmpty() ? key.concat(integer) : StringUtils.concat(key, "_", integer);
                    }
                    String string = key;
                    // Only the last recentLimit characters are kept, which can cut into the first
                    // segment; the lookup below then drops that segment.
                    if (string.length() > emojiCatalog.recentLimit) {
                        string = string.substring(string.length() - emojiCatalog.recentLimit);
                    }
                    // Tries the key, then repeatedly drops its leading segment up to the first
                    // '_', so the longest trailing run found in recentUsage wins; string becomes
                    // that emoji's text, or null when nothing matches.
                    while (true) {
                        if (string.isEmpty()) {
                            string = null;
                            break;
                        }
                        if (emojiCatalog.recentUsage == null) {
                            // recentUsage is built on the first lookup that finds it null.
                            emojiCatalog.populateIndex();
                        }
                        if (emojiCatalog.recentUsage.get(string) != null) {
                            string = EmojiCatalog.codeToEmoji(string);
                            break;
                        }
                        int indexOf2 = string.indexOf("_");
                        if (indexOf2 == -1) {
                            string = null;
                            break;
                        }
                        string = string.substring(indexOf2 + 1);
                    }
                    // Only a match longer than one code point acts. Its chars ending at deleteEnd
                    // are removed from the old text, and the cursor is placed where they began, or
                    // at the end when that position is 0.
                    if (string != null && string.codePointCount(0, string.length()) > 1) {
                        String substring2 = text.substring(0, deleteEnd - string.length()) + text.substring(deleteEnd);
                        this.chatView.messageInput.setText(substring2);
                        if (deleteEnd - string.length() > 0) {
                            this.chatView.messageInput.setSelection(deleteEnd - string.length());
                        } else {
                            this.chatView.messageInput.setSelection(substring2.length());
                        }
                    }

                } else if (deleted.length() > 1) {
                    // A multi-character deletion matching mailTagPattern only refreshes the
                    // mention list. Otherwise each allTagPattern match is reduced to a jid by
                    // stripping "[tag=" and "]".
                    if (MediaUtils.mailTagPattern.matcher(deleted).find()) {
                        this.chatView.updateMentionList();
                    } else {
                        Matcher matcher = MediaUtils.allTagPattern.matcher(deleted);
                        while (matcher.find()) {
                            MemberEntry removedMember = null;
                            String substring3 = deleted.substring(matcher.start(), matcher.end()).replace("[tag=", "").replace("]", "");
                            for (MemberEntry member : this.chatView.selectedUsers) {
                                if (member != null && member.user != null && member.user.getJid().equals(substring3)) {
                                    removedMember = member;
                                    break;
                                }
                            }
                            // Only the first member with that jid goes back to the suggestions and
                            // out of selectedUsers.
                            if (removedMember != null) {
                                this.chatView.mentionAdapter.addUnique(removedMember);
                                this.chatView.selectedUsers.remove(removedMember);
                                // When a multi-user chat has no selected users left, the adapter's
                                // pendingItem, created on first need, is re-added as well.
                                if (this.chatView.selectedUsers.isEmpty() && this.chatView.chat.isMultiUserChat()) {
                                    UserSuggestionAdapter2 adapter = this.chatView.mentionAdapter;
                                    if (adapter.pendingItem == null) {
                                        adapter.pendingItem = new MemberEntry(adapter);
                                    }
                                    adapter.addUnique(adapter.pendingItem);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * i, i2 and i3 are the platform's start, before and count, and charSequence already holds the
     * new text.
     */
    @Override  // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int mode = this.mode;
        ChatView chatView = this.chatView;
        switch (mode) {
            case 0: {
                // The first non-empty text sends composing true and sets loadingDone. Every change
                // restarts a 5 s timer for the cancel runnable, and emptying the field sends
                // composing false at once.
                if (chatView.chat != null) {
                    if (charSequence.length() > 0) {
                        if (!chatView.loadingDone) {
                            chatView.loadingDone = true;
                            chatView.connection.sendComposing(chatView.chat, true);
                        }
                        chatView.removeCallbacks(ChatView.accessComposingCancelRunnable(chatView));
                        chatView.postDelayed(ChatView.accessComposingCancelRunnable(chatView), 5000L);
                    } else if (chatView.loadingDone && charSequence.length() == 0) {
                        chatView.loadingDone = false;
                        chatView.connection.sendComposing(chatView.chat, false);
                    }
                }
                if (i3 > i2) {
                    // For a net insertion, inserted is the part beyond the replaced length:
                    // replacing 1 char at position 5 with 3 gives index 6 and upTo 8, the last two
                    // new chars.
                    int index = i + i2;
                    int upTo = i + i3;
                    String fullText = charSequence.toString();
                    String inserted = charSequence.toString().substring(index, upTo);
                    if (inserted.length() > 1) {
                        // The inserted text is a mention if it starts with '@' or follows one in the same word
                        boolean isMention = true;
                        // break mention keeps isMention true when an '@' appears to the left of
                        // index before any space.
                        mention:
                        {
                            if (!inserted.startsWith("@")) {
                                if (index > 0) {
                                    for (int i4 = index - 1; i4 > -1; i4--) {
                                        char c = fullText.charAt(i4);
                                        if (c == ' ') {
                                            break;
                                        }
                                        if (c == '@') {
                                            break mention;
                                        }
                                    }
                                }
                                isMention = false;
                            }
                        }
                        if (isMention) {
                            // A mention insertion ending in a space is removed with everything
                            // from i to upTo, and the cursor returns to i when that fits in the
                            // new text.
                            if (inserted.endsWith(" ")) {
                                String newText = StringUtils.newBuilder(fullText.substring(0, i)).append(fullText.substring(upTo)).toString();
                                chatView.messageInput.setText(newText);
                                if (newText.length() <= 0 || newText.length() <= i) {
                                    chatView.messageInput.setSelection(newText.length());
                                } else {
                                    chatView.messageInput.setSelection(i);
                                }
                            }

                        }
                        ChatView.highlightMentions(chatView);
                    }

                    // Any net insertion, whatever its length, counts as user interaction.
                    chatView.activity.onUserInteraction();
                } else if (i2 - i3 > 1) {
                    ChatView.highlightMentions(chatView);
                }

                break;
            }
            default: {
                // Search applies only while chatView.mode is 2; any pending search is cancelled
                // first, so only the last edit within 500 ms runs.
                if (chatView.mode == 2) {
                    ChatViewTaskRunnable searchRunnable = chatView.messageSearchRunnable;
                    if (searchRunnable != null) {
                        chatView.removeCallbacks(searchRunnable);
                    }
                    // Queries of three or more chars that differ from the adapter's last
                    // searchString clear the results and show progress until the delayed search
                    // runs; shorter text only clears them.
                    if (charSequence.length() > 2) {
                        String lastQuery = chatView.messagesAdapter.searchString;
                        if (!charSequence.toString().equals(lastQuery)) {
                            chatView.messagesAdapter.clearItems();
                            chatView.messagesAdapter.setProgressVisible(true);
                            chatView.postDelayed(ChatView.accessMessageSearchRunnable(chatView), 500L);
                        }
                    } else {
                        chatView.messagesAdapter.clearItems();
                    }
                }
                break;
            }
        }
    }

}
