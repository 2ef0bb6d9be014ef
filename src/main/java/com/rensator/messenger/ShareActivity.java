/*
 * Receives content shared into the app through send, send-multiple or process-text intents and
 * shows the chats of one account for it to go to. onCreate reads the intent into sharedText,
 * sharedVcardUri or sharedUris. It then restores the account id, sort order and scroll position
 * from saved extras and builds the account header, search box, sort spinner, alphabet index and
 * chat list. Search edits, letter picks and activity results all work through the one
 * ChatListAdapter and switch between the list and a placeholder. Chat, connection, permission and
 * account messages come in from MessageBus and are handed to runnables on the UI thread. The
 * listeners registered in onCreate are removed in onDestroy.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import app.chat.ui.ChatListAdapter;
import app.chat.ui.TypefaceArrayAdapter;
import colors.ColorUtils;
import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import app.store.DatabaseManager;
import app.popup.ProgressPanel;
import app.text.TextUtil;
import app.ui.AnimationIds;
import app.ui.ArrayResources;
import t1.BaseActivity;
import app.ui.ColorResources;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ListItemClickListener;
import app.ui.ResourceKeys;
import app.ui.ShareActionRunnable;
import app.ui.ShareChatRunnable;
import app.ui.ShareClickListener;
import app.ui.ShareThemeListener;
import app.ui.SortSpinnerListener;
import app.support.util.DateFormatter;

import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ThemeData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.AlphabetChooser;
import com.rensator.messenger.components.ColorTransitionView;
import com.rensator.messenger.components.CustomEditText;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomSpinner;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ListPlaceholder;

import config.LogSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import theme.ThemeColor;

import types.PermissionRequestType;
import app.model.SortOrder;

import errors.AccountException;

import app.dialog.DialogUtils;

import listeners.AlphabetChooserListener;

/**
 * Registered with the search field as its TextWatcher, with the alphabet chooser as its callback,
 * and on MessageBus for chat status and permission messages.
 */
public class ShareActivity extends BaseActivity implements TextWatcher, AlphabetChooserListener,
        ChatStatusMessage.ChatStatusListener, PermissionMessage.PermissionListener
{
    /**
     * Set in onCreate. Its canInviteUsers() result is passed as the hasFeatures flag whenever the
     * placeholder is shown.
     */
    public AccountFeatures menuHelper;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate added for theme
     * updates.
     */
    public ShareThemeListener themeListener;

    /**
     * Header showing the chosen account's name and email; these are replaced when an account comes
     * back from request code 36.
     */
    public RelativeLayout companyLayout;
    public CustomTextView companyName;
    public CustomTextView companyDetail;

    /**
     * Visible only while the list has chats and is sorted by name; see updateListVisibility.
     */
    public AlphabetChooser alphabetChooser;

    public CustomListView chatList;
    public ListPlaceholder placeholder;

    /**
     * Null until onCreate builds it, so the search, letter and result handlers return early while
     * it is missing.
     */
    public ChatListAdapter chatAdapter;

    /**
     * Only one branch of onCreate runs, so only one of these three fields is assigned for a given
     * intent, and that value may still be null.
     */
    public String sharedText;
    public Uri sharedVcardUri;
    public ArrayList<Uri> sharedUris;

    /**
     * Restored from the ordinal saved in onSaveInstanceState. It falls back to DATE_DESCENDING
     * when nothing valid was saved.
     */
    public SortOrder sortOrder;
    /**
     * Lowercased copy of the search field, also handed to the adapter as its filter.
     */
    public String searchText;

    /**
     * -1 when nothing was saved. It is replaced when request code 36 returns an account and is
     * written back out in onSaveInstanceState.
     */
    public long accountId;

    /**
     * First visible row and the pixel top of the first child, as saved in onSaveInstanceState. The
     * position defaults to -1 and the offset to 0.
     */
    public int listPosition;
    public int listOffset;

    /**
     * Cleared by cancelPendingRequest, which onDestroy calls.
     */
    public ProgressPanel pendingRequest;

    /**
     * Applies the account's own theme only when it has the custom-theme feature and theme data
     * exists for its theme id. Both other cases reset to the default theme in the same way.
     */
    public final void applyAccountTheme(final Account account) {
        if(account.getFeatureCustomTheme()) {
            final ThemeData themeData = libraryController.getThemeData(account.getThemeId());
            if(themeData != null) {
                final LogSettings themeSettings = new LogSettings(themeData);
                ColorUtils.applyTheme(themeSettings);
            } else {
                ColorUtils.resetTheme(true);
            }
        } else {
            ColorUtils.resetTheme(true);
        }
    }

    /**
     * Dismisses the panel only while it is showing, then drops the reference so that repeated
     * calls do nothing.
     */
    public final void cancelPendingRequest() {
        if(pendingRequest != null) {
            if(pendingRequest.isShowing()) {
                pendingRequest.dismiss();
            }
            pendingRequest = null;
        }
    }

    /**
     * Clears the adapter first so chats from a previously chosen account do not remain, and tags
     * the adapter with the new account id before filling it.
     */
    public final void showAccountChats(final Account account) {
        chatAdapter.clearChats();
        chatAdapter.accountId = account.getId();
        final List<Chat> chats = libraryController.getChatsPage(account, 0, 0);
        for(final Chat chat : chats) {
            // Closed chats, hidden chats and chats that do not exist on the server are left out of
            // the list.
            if(chat.isClosed() || chat.isHidden() || !chat.isExistsOnServer()) {
                continue;
            }
            chatAdapter.addChat(chat);
        }
    }

    /**
     * On Android M and later, a process-text intent prefers the editable text extra and then the
     * read-only one. EXTRA_TEXT is the fallback whenever sharedText is still null. onCreate calls
     * this only after matching the action, so getAction() is non-null there.
     */
    public final void readSharedText(final Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (intent.getAction().equals(Intent.ACTION_PROCESS_TEXT)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT);
                if (sharedText == null) {
                    sharedText = intent.getStringExtra(Intent.EXTRA_PROCESS_TEXT_READONLY);
                }
            }
        }
        if(sharedText == null) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
    }

    /**
     * Despite the name, this only toggles the alphabet chooser. For example, NAME_DESCENDING with
     * at least one chat shows it in reversed order, while either date sort, or an empty adapter,
     * hides it.
     */
    public final void updateListVisibility() {
        if(chatAdapter == null) {
            return;
        }
        if(!chatAdapter.hasNoChats() &&
                (sortOrder == SortOrder.NAME_ASCENDING || sortOrder == SortOrder.NAME_DESCENDING)) {
            alphabetChooser.setVisibility(View.VISIBLE);
            alphabetChooser.setReversed(sortOrder == SortOrder.NAME_DESCENDING);
        } else {
            alphabetChooser.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder gets a button only when hasFeatures is true, the ".disable_new_menu"
     * preference is off (it defaults to false), and the account can create threads or invite
     * users. Otherwise -1 is passed. The list and the alphabet chooser are hidden together; the
     * chooser is found before the list in onCreate, so it is set whenever chatList is.
     */
    public final void showPlaceholder(final boolean hasFeatures) {
        if(placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
            placeholder.setText(StringResourceIds.hash_c46095639ecee0b793817e7fa39b924b);
            final AccountFeatures accountFeatures = AccountFeatures.getInstance(this);
            if(hasFeatures
                    && !AppPreferences.getInstance(this).getBooleanSetting(".disable_new_menu", false)
                    && (accountFeatures.canCreateThread() || accountFeatures.canInviteUsers())) {
                placeholder.setButton(StringResourceIds.hash_2e19bf3e1626022bbe6291bda1cb7cd6);
            } else {
                placeholder.setButton(-1);
            }
        }
        if(chatList != null) {
            chatList.setVisibility(View.GONE);
            alphabetChooser.setVisibility(View.GONE);
        }
    }

    /**
     * Only afterTextChanged acts on search input; this callback and the next one are left empty.
     */
    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    /**
     * The adapter is filtered first, so getCount() reflects the new search. Zero matches shows the
     * placeholder, and any match brings the list back and re-evaluates the alphabet chooser.
     */
    @Override
    public final void afterTextChanged(final Editable s) {
        if(chatAdapter == null) {
            return;
        }
        searchText = s.toString().toLowerCase(Locale.FRENCH);
        chatAdapter.setSearchText(searchText);
        if(chatAdapter.getCount() == 0) {
            showPlaceholder(menuHelper.canInviteUsers());
        } else {
            if(placeholder != null) {
                placeholder.setVisibility(View.GONE);
            }
            if(chatList != null) {
                chatList.setVisibility(View.VISIBLE);
            }
            updateListVisibility();
        }
    }

    @Override
    public final void onLetterSelected(final char letter) {
        if(chatAdapter == null) {
            return;
        }
        // -1 means the adapter has no section for that letter, and no scrolling happens. Otherwise
        // the section's first row is placed at the very top with offset 0.
        final int position = chatAdapter.getSectionPosition(letter);
        if(position != -1) {
            if(chatList != null) {
                chatList.scrollToPositionFromTop(position, 0);
            }
        }
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Canceled or failed results end here for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK) {
            return;
        }
        // Request code 36 returns an account id. Each missing piece (intent, extras, id, stored
        // account) aborts without changing the screen. On success, the header, chat list,
        // accountId and theme all switch to that account.
        if(requestCode == 36) {
            if(data == null) {
                return;
            }
            final Bundle bundle = data.getExtras();
            if(bundle == null) {
                return;
            }
            final long accountId = bundle.getLong(getResources().getString(ResourceKeys.key_account_id), -1L);
            if(accountId == -1) {
                return;
            }
            final Account account = DatabaseManager.getInstance().getAccount(accountId);
            if(account == null) {
                return;
            }
            companyName.setText(TextUtil.getAccountName(account));
            companyDetail.setText(TextUtil.getAccountEmail(account));
            showAccountChats(account);
            // The local accountId shadows the field, so the field is assigned through this.
            this.accountId = account.getId();
            applyAccountTheme(account);
        } else if(requestCode == 10) {
            if(data == null) {
                return;
            }
            final Bundle bundle = data.getExtras();
            if(bundle == null) {
                return;
            }
            final long[] userInfoIds = bundle.getLongArray(getResources().getString(ResourceKeys.key_selected_users));
            if(userInfoIds != null) {
                final ArrayList<Chat> chats = new ArrayList<>();
                final ArrayList<UserInfo> userInfos = DatabaseManager.getInstance().getUserInfos(userInfoIds);
                for(final UserInfo userInfo : userInfos) {
                    Chat chat = null;
                    try {
                        chat = libraryController.findChat(userInfo.getAccount(), userInfo.getJid());
                    } catch (AccountException e) {
                        // Ignore
                    }
                    if(chat != null) {
                        chats.add(chat);
                    }
                }
                if(chatAdapter != null) {
                    // The placeholder appears only when no chats were found and the adapter was
                    // already empty. The new chats are appended after the visibility choice.
                    if(chats.size() == 0 && chatAdapter.getCount() == 0) {
                        showPlaceholder(menuHelper.canInviteUsers());
                    } else {
                        if(placeholder != null) {
                            placeholder.setVisibility(View.GONE);
                        }
                        if(chatList != null) {
                            chatList.setVisibility(View.VISIBLE);
                        }
                        updateListVisibility();
                    }
                    chatAdapter.addChats(chats);
                }
            }
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have started finishing the activity, in which case no
        // views are set up.
        if(isFinishing()) {
            // Activity is finishing -> stop
            return;
        }

        final Intent intent = getIntent();

        if(intent == null) {
            // Finish and return
            finish();
            return;
        }

        // Saved values are read from this bundle further down instead of from savedInstanceState.
        final BaseBundle savedExtras = getSavedExtras();

        menuHelper = AccountFeatures.getInstance(this);

        // Read intent
        final String action = intent.getAction();
        final String type = intent.getType();
        intent.getIntExtra(getResources().getString(ResourceKeys.key_request_type), -1);

        // Plain text goes to sharedText, vCard types go to sharedVcardUri, and any other send type
        // becomes a one-element URI list. An unrecognized action shows a message and finishes.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.equals("text/plain")) {
                // Read text
                readSharedText(intent);
            } else if (type.equals("text/x-vcard") || type.equals("text/vcard")) {
                sharedVcardUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            } else {
                // The list stays empty when the send carries no stream; the check below then
                // closes the activity.
                sharedUris = new ArrayList<>();
                final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    sharedUris.add(uri);
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            sharedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Intent.ACTION_PROCESS_TEXT.equals(action)) {
            readSharedText(intent);
        } else {
            // No recognized action was used -> exit
            DialogUtils.showMessage(ShareActivity.this, StringResourceIds.hash_6609dd239e143d00002123326c5e4aad, false, true);
            finish();
            return;
        }

        // Applies only when the share is made only of URIs. An empty list gets the same message
        // and finish as an unrecognized action.
        if(sharedText == null && sharedVcardUri == null && sharedUris != null) {
            if(!sharedUris.isEmpty()) {
                for(final Uri uri : sharedUris) {
                }
            } else {
                DialogUtils.showMessage(ShareActivity.this, StringResourceIds.hash_6609dd239e143d00002123326c5e4aad, false, true);
                finish();
                return;
            }
        }

        // Restore data from state
        accountId = savedExtras.getLong(getResources().getString(ResourceKeys.key_account_id), -1);
        final int selectedSort = savedExtras.getInt(getResources().getString(ResourceKeys.key_selected_sort), -1);
        // The sort is stored as an enum ordinal. For example, a saved 2 selects
        // SortOrder.values()[2], while an out-of-range value is caught and left to the
        // DATE_DESCENDING default below.
        if(selectedSort != -1) {
            try {
                sortOrder = SortOrder.values()[selectedSort];
            } catch (IndexOutOfBoundsException e) {
                // Ignore
            }
        }
        if(sortOrder == null) {
            sortOrder = SortOrder.DATE_DESCENDING;
        }

        listPosition = savedExtras.getInt(getResources().getString(ResourceKeys.key_list_position), -1);
        listOffset = savedExtras.getInt(getResources().getString(ResourceKeys.key_list_offset), 0);

        setContentView(LayoutIds.activity_share);

        // Converts an integer resource from the 0 to 255 range to a view alpha; for example, 204
        // gives 0.8. The two header texts use it.
        final float translucentAlpha = getResources().getInteger(AnimationIds.action_bar_alpha) / 255f;

        final ColorTransitionView actionBarColorTransitionView
                = findViewById(IdRes.share_action_bar_transition_view);
        actionBarColorTransitionView.setThemeColor(ThemeColor.MAIN);

        // Color transition Company info
        final ColorTransitionView companyColorTransitionView
                = findViewById(IdRes.share_company_transition_view);
        companyColorTransitionView.setThemeColor(ThemeColor.TOP);

        companyLayout = findViewById(IdRes.share_company_layout);
        ColorUtils.applyThemeColor(companyLayout, ThemeColor.TOP, ThemeColor.TOP_ACTIVE);
        companyLayout.setOnClickListener(new ShareClickListener(this, 0));

        // Company name
        companyName = findViewById(IdRes.share_company_name);
        companyName.setAlpha(translucentAlpha);
        // Company detail
        companyDetail = findViewById(IdRes.share_company_detail);
        companyDetail.setAlpha(translucentAlpha);

        final CustomEditText searchEdit = findViewById(IdRes.share_search_edit);
        searchEdit.addTextChangedListener(this);

        final CustomSpinner sortSpinner = findViewById(IdRes.share_sort_spinner);
        // Set sort spinner adapter
        final ArrayAdapter<String> adapter = new TypefaceArrayAdapter(this, LayoutIds.search_spinner_style);
        adapter.setDropDownViewResource(LayoutIds.search_drop_down_style);
        final String[] sortItems = getResources().getStringArray(
                ArrayResources.chat_cached_sort_spinner_items);
        for(final String sortItem : sortItems) {
            adapter.add(sortItem);
        }
        sortSpinner.setAdapter(adapter);

        // Finds the spinner entry for the current sort by matching its label string. If no label
        // matches, position stays -1 and the spinner keeps its default selection.
        int position = -1;
        if(sortOrder == SortOrder.DATE_DESCENDING) {
            position = adapter.getPosition(getResources().getString(StringResourceIds.hash_feeeb42c14a9f318d1bb50f567034806));
        } else if(sortOrder == SortOrder.DATE_ASCENDING) {
            position = adapter.getPosition(getResources().getString(StringResourceIds.hash_a8e98da4796bc942954f940724bab6a3));
        } else if(sortOrder == SortOrder.NAME_ASCENDING) {
            position = adapter.getPosition(getResources().getString(StringResourceIds.hash_bfa655ad63bf947a6231bafa4a0cad6f));
        } else if(sortOrder == SortOrder.NAME_DESCENDING) {
            position = adapter.getPosition(getResources().getString(StringResourceIds.hash_a8e8e2b8a6e653cb8a85b95463e75c3b));
        }
        if(position != -1) {
            // Passing false selects the entry without animation. The item listener is attached
            // only after this line.
            sortSpinner.setSelection(position, false);
        }
        sortSpinner.setOnItemSelectedListener(new SortSpinnerListener(this, 1));

        alphabetChooser = findViewById(IdRes.share_alphabet_chooser);
        alphabetChooser.setCallback(this);

        // Chat List
        chatList = findViewById(IdRes.share_chat_list);
        chatList.setHorizontalFadingEdgeEnabled(false);
        chatList.setVerticalFadingEdgeEnabled(false);
        chatList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chatList.setCacheColorHint(TextUtil.getColorCompat(getResources(), ColorResources.list_background));
        chatAdapter = new ChatListAdapter(this, false);
        // Option buttons are switched off for this list, and the adapter is told to redraw if they
        // had been on.
        if (chatAdapter.showOptionButtons) {
            chatAdapter.showOptionButtons = false;
            chatAdapter.notifyDataSetChanged();
        }
        // The adapter shows a loading indicator while the library is syncing; the SYNC_END event
        // is handled in onEvent for ConnectionMessage.
        if(libraryController.isSyncing()) {
            chatAdapter.setLoadingIndicator(true);
        }
        chatAdapter.setStatusFilter(3);
        chatAdapter.setSortOrder(sortOrder);
        chatList.setAdapter(chatAdapter);
        chatList.setOnItemClickListener(new ListItemClickListener(this, 2));

        placeholder = findViewById(IdRes.share_list_placeholder);
        placeholder.setImage(-1);
        placeholder.setButtonClickListener(new ShareClickListener(this, 1));

        themeListener = new ShareThemeListener(this);
        MessageBus.getInstance().addListener(themeListener, ThemeUpdateMessage.getType());
        MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().addListener(this, PermissionMessage.getType());
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

        // The same ShareActionRunnable mode 2 also runs when an AccountStatusMessage reports a
        // CURRENT event.
        if(libraryController.getCurrentAccount() != null) {
            runOnUiThread(new ShareActionRunnable(this, 2));
        }

        // Request Read data permissions
        if(sharedUris != null && !sharedUris.isEmpty()) {
            DateFormatter.requestPermission(this, PermissionRequestType.SHARE_ATTACHMENT);
        }
    }

    @Override
    public final void onDestroy() {
        // When finishing, the current account's theme is applied again, since request code 36 may
        // have applied the theme of a different account.
        if(isFinishing()) {
            final Account account = libraryController.getCurrentAccount();
            if(account != null) {
                applyAccountTheme(account);
            }
        }
        cancelPendingRequest();
        // themeListener stays null if onCreate returned early, so it is checked; the other
        // removals run unconditionally.
        if(themeListener != null) {
            MessageBus.getInstance().removeListener(themeListener, ThemeUpdateMessage.getType());
        }
        MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        super.onDestroy();
    }

    @Override
    public void onEvent(final ChatStatusMessage statusMessage) {
        // Events without a chat are ignored. NEW, UPDATED/MEMBERS_UPDATED and DELETED/KICKED map
        // to runnable modes 0, 1 and 2, and any other type does nothing.
        final Chat chat = statusMessage.getChat();
        if (chat == null) {
            return;
        }
        // Update the chat in the list adapter
        final ChatStatusMessage.EventType eventType = statusMessage.getEventType();
        if(eventType == ChatStatusMessage.EventType.NEW) {
            // runOnUiThread runs the runnable at once on the UI thread and posts it there from any
            // other thread, so adapter changes stay on the UI thread.
            runOnUiThread(new ShareChatRunnable(this, chat, 0));
        } else if(eventType == ChatStatusMessage.EventType.UPDATED
                || eventType == ChatStatusMessage.EventType.MEMBERS_UPDATED) {
            runOnUiThread(new ShareChatRunnable(this, chat, 1));
        } else if(eventType == ChatStatusMessage.EventType.DELETED
                || eventType == ChatStatusMessage.EventType.KICKED) {
            runOnUiThread(new ShareChatRunnable(this, chat, 2));
        }
    }

    @Override
    public void onEvent(final ConnectionMessage connectionMessage) {
        final ConnectionMessage.EventType eventType = connectionMessage.getEventType();
        // Only the end of a sync matters here; every other connection event is ignored.
        if (eventType == ConnectionMessage.EventType.SYNC_END) {
            runOnUiThread(new ShareActionRunnable(this, 1));
        }
    }

    @Override
    public void onEvent(final PermissionMessage permissionMessage) {
        // Only the attachment-share permission is handled. A denial shows a message and finishes,
        // since the shared URIs cannot be read.
        if(permissionMessage.getPermissionRequestType() == PermissionRequestType.SHARE_ATTACHMENT) {
            if(!permissionMessage.isGranted()) {
                DialogUtils.showMessage(ShareActivity.this, StringResourceIds.hash_b296ad8bb422f48a4e69c5ba4d6d3720, false, true);
                finish();
            }
        }
    }

    @Override
    public void onEvent(final AccountStatusMessage accountStatusMessage) {
        final AccountStatusMessage.EventType eventType = accountStatusMessage.getEventType();
        // A CURRENT account event runs the same mode 2 action that onCreate starts when an account
        // is already current.
        if(eventType == AccountStatusMessage.EventType.CURRENT) {
            runOnUiThread(new ShareActionRunnable(this, 2));
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putLong(getResources().getString(ResourceKeys.key_account_id), accountId);
        // The ordinal written here is what onCreate indexes into SortOrder.values() when
        // restoring.
        if(sortOrder != null) {
            bundle.putInt(getResources().getString(ResourceKeys.key_selected_sort), sortOrder.ordinal());
        }
        if(chatList != null) {
            bundle.putInt(getResources().getString(ResourceKeys.key_list_position),
                    chatList.getFirstVisiblePosition());
            // The offset is the first child's top in pixels. It is skipped when the list has no
            // children, so a restore then falls back to 0.
            final View view = chatList.getChildAt(0);
            if(view != null) {
                bundle.putInt(getResources().getString(ResourceKeys.key_list_offset), view.getTop());
            }
        }
    }
}
