/*
 * Keeps the new-chat members field in step with the activity's selected users and groups. The
 * field holds comma-separated entries: numeric user ids, and group names, which contain a hyphen.
 * beforeTextChanged reads the text before a deletion to find which entry is being erased and drops
 * that user or group from the selection, returning users to the suggestion adapter. It then calls
 * updateMembersInput and moves the caret. It also clears all selections when nothing replaces a
 * change that covers the whole text, and it shows the member limit dialog when a single typed
 * character meets a false canAddMembers. onTextChanged reacts to an inserted newline in a similar
 * way.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.NewChatActivity;
import com.rensator.messenger.components.MultiInputFieldView;

import java.util.Iterator;

import config.InviteUser;
import util.StringUtils;

public final class NewChatTextWatcher implements TextWatcher {
    public final NewChatActivity activity;

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int in, int out, int after) {
        UserInfo userInfo;
        NewChatActivity newChatActivity = this.activity;
        // This branch handles insertions, equal-length replacements and changes covering the whole
        // text; any other deletion falls through to the entry matching below.
        if (out <= after || out == newChatActivity.membersInput.getText().length()) {
            // When nothing replaces the removed text, every selected user goes back to the
            // suggestions and both selections are emptied.
            if (after == 0) {
                if (!newChatActivity.selectedUsers.isEmpty()) {
                    Iterator it = newChatActivity.selectedUsers.iterator();
                    while (it.hasNext()) {
                        newChatActivity.suggestionAdapter.add((UserInfo) it.next());
                    }
                    newChatActivity.selectedUsers.clear();
                    newChatActivity.suggestionAdapter.notifyDataSetChanged();
                }
                newChatActivity.selectedGroups.clear();
                newChatActivity.updateMembersLeftText();
                return;
            } else if (after - out == 1) {
                if (!newChatActivity.canAddMembers()) {
                    newChatActivity.updateMembersInput();
                    if (newChatActivity.membersInput.getText().length() > 0) {
                        MultiInputFieldView multiInputFieldView = newChatActivity.membersInput;
                        multiInputFieldView.setSelection(multiInputFieldView.getText().length());
                    }
                    newChatActivity.showMembersLimitDialog(false);
                    return;
                }
                return;
            } else {
                return;
            }
        }
        String text = charSequence.toString();
        int length = text.length();
        int selectionStart = newChatActivity.membersInput.getSelectionStart();
        if (selectionStart == -1) {
            selectionStart = 0;
        }
        // Locates the deleted span from the caret, clamped to the text. For example, text "12,34,"
        // with the caret at 6 and one character removed gives removedStart 5, removedEnd 6 and
        // removedText ",".
        int removedStart = selectionStart - (out - after);
        if (removedStart < 0) {
            removedStart = 0;
        }
        int removedEnd = removedStart + (out - after);
        if (removedEnd > length) {
            removedEnd = length;
        }
        String removedText = text.substring(removedStart, removedEnd);
        if (removedText.contains(",")) {
            // The entry runs from just after the previous comma up to the first comma at or after
            // the change start. Continuing the example, indexOf is 5, the loop sets lastStart to
            // 3, and the entry is "34"; an indexOf of 1 or less starts the entry at 0.
            int indexOf = text.indexOf(",", in);
            int entryStart;
            if (indexOf > 1) {
                // find the start of the entry that ends at the comma
                int lastStart = 0;
                for (int position = 0; position < indexOf; position++) {
                    int nextComma = text.indexOf(",", position);
                    if (nextComma == -1) {
                        break;
                    } else if (nextComma < indexOf && lastStart != nextComma) {
                        lastStart = nextComma + 1;
                        position = nextComma;
                    }
                }
                entryStart = lastStart;
            } else {
                entryStart = 0;
            }
            String entry = text.substring(entryStart, indexOf);
            // A hyphen marks a group name. The first selected group whose name equals the entry is
            // removed, with a null name read as empty, and the caret is left where it is.
            if (entry.contains("-")) {
                Iterator groupIterator = newChatActivity.selectedGroups.iterator();
                while (true) {
                    if (groupIterator.hasNext()) {
                        InviteUser inviteUser = (InviteUser) groupIterator.next();
                        String groupName = inviteUser.name;
                        if (groupName == null) {
                            groupName = "";
                        }
                        if (entry.equals(groupName)) {
                            newChatActivity.selectedGroups.remove(inviteUser);
                            newChatActivity.updateMembersInput();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                return;
            }
            // Otherwise the entry is treated as a user id; a non-numeric entry throws
            // NumberFormatException, and the deletion then changes no selection.
            try {
                int parseInt = Integer.parseInt(entry);
                Iterator userIterator = newChatActivity.selectedUsers.iterator();
                while (true) {
                    if (userIterator.hasNext()) {
                        userInfo = (UserInfo) userIterator.next();
                        if (userInfo.getId() == parseInt) {
                            break;
                        }
                    } else {
                        userInfo = null;
                        break;
                    }
                }
                if (userInfo != null) {
                    newChatActivity.selectedUsers.remove(userInfo);
                    newChatActivity.suggestionAdapter.add(userInfo);
                    newChatActivity.suggestionAdapter.notifyDataSetChanged();
                }
                newChatActivity.updateMembersInput();
                // The caret goes to the start of the erased entry if that still lies inside the
                // rewritten text, otherwise to the end, and it is not moved when the field is
                // empty.
                if (newChatActivity.membersInput.getText().length() <= 0 || entryStart >= newChatActivity.membersInput.getText().length()) {
                    if (newChatActivity.membersInput.getText().length() <= 0) {
                        return;
                    }
                    MultiInputFieldView input = newChatActivity.membersInput;
                    input.setSelection(input.getText().length());
                    return;
                }
                newChatActivity.membersInput.setSelection(entryStart);
                return;
            } catch (NumberFormatException e) {
                return;
            }
        }
        // A deletion of digits only, with no comma, may cut into an id, so the id is rebuilt from
        // the change start.
        String digits = removedText;
        if (removedText.matches("[0-9]+")) {
            // extend the removed digits with the digits directly in front of them
            int position = in - 1;
            // For example, deleting the 5 in "12,345," starts from "5", prepends 4 and then 3,
            // stops at the comma, and leaves in at 3, the first digit of 345. Digits after the
            // deleted span are not included.
            while (true) {
                if (position <= -1) {
                    break;
                }
                String digit = text.substring(position, position + 1);
                if (!digit.matches("[0-9]")) {
                    break;
                }
                in = position;
                digits = StringUtils.concat(digit, digits);
                position--;
            }
            try {
                int parseInt = Integer.parseInt(digits);
                Iterator userIterator = newChatActivity.selectedUsers.iterator();
                while (true) {
                    if (userIterator.hasNext()) {
                        UserInfo candidate = (UserInfo) userIterator.next();
                        if (candidate.getId() == parseInt) {
                            newChatActivity.selectedUsers.remove(candidate);
                            newChatActivity.suggestionAdapter.add(candidate);
                            newChatActivity.suggestionAdapter.notifyDataSetChanged();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                newChatActivity.updateMembersInput();
                // This uses the same caret rule as the comma case, but with in, which now points
                // at the first digit of the matched id.
                if (newChatActivity.membersInput.getText().length() <= 0 || in >= newChatActivity.membersInput.getText().length()) {
                    if (newChatActivity.membersInput.getText().length() <= 0) {
                        return;
                    }
                    MultiInputFieldView input = newChatActivity.membersInput;
                    input.setSelection(input.getText().length());
                    return;
                }
                newChatActivity.membersInput.setSelection(in);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int in, int out, int count) {
        // Acts only when more characters are inserted than replaced and the inserted span contains
        // a newline. The caret then returns to the change start if that is still inside the field,
        // otherwise to the end.
        if (count > out && charSequence.toString().substring(in, count + in).contains("\n")) {
            NewChatActivity newChatActivity = this.activity;
            newChatActivity.updateMembersInput();
            if (newChatActivity.membersInput.getText().length() > 0 && in < newChatActivity.membersInput.getText().length()) {
                newChatActivity.membersInput.setSelection(in);
            } else if (newChatActivity.membersInput.getText().length() <= 0) {
            } else {
                MultiInputFieldView multiInputFieldView = newChatActivity.membersInput;
                multiInputFieldView.setSelection(multiInputFieldView.getText().length());
            }
        }
    }

    public NewChatTextWatcher(NewChatActivity newChatActivity) {
        this.activity = newChatActivity;
    }
}
