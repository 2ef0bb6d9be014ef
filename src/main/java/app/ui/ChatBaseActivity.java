/*
 * Base screen behind the chat list and conversation screens. Subclasses fill in mainView, chatView
 * or both, and most methods act on whichever is present. Attachment pickers first ask for a
 * permission. The answer comes back as a PermissionMessage on the MessageBus; onEvent then starts
 * the camera or chooser, and onActivityResult handles its result by request code. attachmentPath
 * is shared by capture start, activity result, resume, openChat and saved state. onCreate
 * registers the two bus listeners and onDestroy removes them. onResume runs the gating checks,
 * then applies any pending redirect or navigation.
 */
package app.ui;

import t1.BaseActivity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.chat.ui.ChatListAdapter;
import app.ui2.LocationFinder;
import app.config.AppConfig;
import app.store.DatabaseManager;
import app.dialog.DialogUtils;
import enums.EnumUtils;
import errors.AccountException;
import files.FileUris;
import app.device.LocationPushManager;
import app.emoji.AccountFeatures;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.support.util.DateFormatter;
import app.popup.GuestAccessPanel;
import types.PermissionRequestType;
import app.model.StatusType;
import app.media.MediaUtils;
import util.PermissionUtils;
import app.media.TaskExecutor;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ChatRoomRunnable;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.ExceptionMessage;
import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.CallActivity;
import com.rensator.messenger.ChatActivity;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.NewActivity;
import com.rensator.messenger.NewChatActivity;
import com.rensator.messenger.PinActivity;
import com.rensator.messenger.QRCodeActivity;
import com.rensator.messenger.ReportingConsentActivity;
import com.rensator.messenger.VoiceRecordActivity;
import com.rensator.messenger.WhiteboardActivity;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.CustomActionBar;
import com.rensator.messenger.components.MainView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses provide the views. The two listener interfaces are served through the MessageBus
 * registrations made in onCreate, so events reach this screen only between onCreate and onDestroy.
 */
public abstract class ChatBaseActivity extends BaseActivity implements PermissionMessage.PermissionListener,
        CallStatusMessage.CallStatusListener {

    /**
     * List pane. scheduleUpdate and showChatPopup anchor to it when it is set and fall back to
     * chatView, and onSaveInstanceState writes most of its selection and scroll state.
     */
    public MainView mainView;
    /**
     * Conversation pane. Permission and call-status events are ignored while it is null, and
     * camera results, pending attachments and composing state all go through it.
     */
    public ChatView chatView;

    /**
     * Set before a location permission request; onEvent(PermissionMessage) uses it once when the
     * permission is granted and clears it whether or not the permission was granted.
     */
    public LocationFinder pendingLocationListener;
    public app.popup.ProgressPanel pendingDialog;
    /**
     * Fetched in onCreate; onDestroy stops its location updates and flushes its pending callbacks
     * when the activity finishes.
     */
    public LocationPushManager locationHelper;
    /**
     * Fetched in onCreate and dereferenced in onPause without a null check, so onPause relies on
     * onCreate having run first.
     */
    public CallManager sessionManager;

    /**
     * Created on first use by scheduleUpdate and then reused, so removeCallbacks can find and
     * cancel the copy that is still queued.
     */
    public ChatActionRunnable updateRunnable;
    /**
     * Holds 2 after the settings screen asks to navigate away; onResume then finishes a
     * ChatActivity, and otherwise resets this to 0.
     */
    public int navigationTarget;
    // The overflow menu listener, shared by every CustomActionBar this screen hosts.
    public ChatMenuItemListener menuItemClickListener;
    // Read by ChatActionRunnable 0: when false, an OFFLINE account is not reconnected.
    public boolean reconnectWhenOffline;
    /**
     * Kept so the back key can dismiss it before the activity handles back.
     */
    public GuestAccessPanel chatPopup;

    /**
     * Absolute path that the camera writes to, recorded before capture starts because the result
     * intent carries no path. It survives recreation through saved state. It is handed to chatView
     * and nulled in onActivityResult, openChat or onResume, whichever comes first with a chatView
     * present, and it is nulled on cancel.
     */
    public String attachmentPath;
    /**
     * Redirect suffix taken from an intent extra and resolved in onResume; it is cleared only once
     * a chat is found, so an unresolved suffix is tried again on the next resume.
     */
    public String redirectUrlSuffix2;

    /**
     * Popups that must close before another chat opens; openChat dismisses every entry and empties
     * the list.
     */
    public ArrayList popupWindows;
    /**
     * Static, so the notification permission prompt is raised at most once per process across all
     * instances of this screen.
     */
    public static boolean notificationsRequested = false;

    public abstract boolean isSearchEnabled();
    public abstract CustomActionBar provideActionBar();

    /**
     * Debounces the periodic update: every call cancels the queued runnable and posts it again, so
     * it runs only after calls stop. For example, touches at 0 ms and 600 ms leave a single run at
     * about 1600 ms. A fast call posts at 16 ms, about one frame. Nothing is scheduled when
     * neither view exists.
     */
    public final synchronized void scheduleUpdate(boolean fast) {
        View view = mainView != null ? mainView : chatView;
        if (view == null) return;

        if (updateRunnable == null) {
            updateRunnable = new ChatActionRunnable(this, 0);
        } else {
            // Removing before reposting keeps at most one copy queued on the view.
            view.removeCallbacks(updateRunnable);
        }

        if (fast) {
            view.postDelayed(updateRunnable, 16);

        } else {
            view.postDelayed(updateRunnable, 1000);
        }
    }

    public final void refreshChatView() {
        if (chatView != null) chatView.refreshChat();
    }

    /* Open an Activity */

    public final void openInvite(int type) {
        // The type argument is 1-based, and InviteActivity receives it shifted down by one.
        // Nothing happens when the account may not invite users.
        AccountFeatures features = AccountFeatures.getInstance(this);
        if (!features.canInviteUsers()) return;

        Intent intent = new Intent(this, InviteActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(getResources().getString(ResourceKeys.key_invite_type), type-1);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Types 1, 2, 4, 5 and 6 start no activity here: they request a permission, and
     * onEvent(PermissionMessage) launches the camera or chooser once the answer arrives. Types 4
     * and 5 both lead to the gallery chooser. Unknown types do nothing.
     */
    public final void openAttachmentPicker(int type) {
        if (type == 1) {
            DateFormatter.requestPermission(this, PermissionRequestType.TAKE_PHOTO_ATTACHMENT);

        } else if (type == 2) {
            DateFormatter.requestPermission(this, PermissionRequestType.TAKE_VIDEO_ATTACHMENT);

        } else if (type == 3) {
            Intent intent = new Intent(this, VoiceRecordActivity.class);
            // Type 3 uses request code 2, which onActivityResult answers by reading the attachment
            // path extra returned by the recorder.
            startActivityForResult(intent, type-1);

        } else if (type == 4 || type == 5) {
            DateFormatter.requestPermission(this, PermissionRequestType.PICK_GALLERY_ATTACHMENT);

        } else if (type == 6) {
            DateFormatter.requestPermission(this, PermissionRequestType.PICK_FILE_ATTACHMENT);

        } else if (type == 11) {
            AccountFeatures features = AccountFeatures.getInstance(this);
            if (!features.canInviteUsers()) return;

            // Runs on its own thread rather than the UI thread.
            Thread thread = new Thread(new ChatActionRunnable(this, 1));
            thread.start();

        } else if (type == 23) {
            final Account currentAccount = libraryController.getCurrentAccount();
            // With a null account the check is skipped and the screen opens. With an account, it
            // opens only when thread creation is allowed, the account is not private and coworkers
            // are enabled in the config.
            if (currentAccount != null && (!currentAccount.getFeatureCreateThread() || currentAccount.isPrivateAccount() || !AppConfig.getInstance().coworkersEnabled)) return;

            Intent intent = new Intent(this, NewChatActivity.class);
            // Request code 22, so the result is handled by the same branch as openNewChat.
            startActivityForResult(intent, type-1);
        }
    }

    /**
     * Ids below 1 are ignored. Otherwise the method closes popups, highlights and scrolls to the
     * chat in the list pane, and then opens the chat in place when chatView exists or starts
     * ChatActivity otherwise. A pending camera attachment is added last, once a chatView has the
     * chat open.
     */
    public final void openChat(long chatId, boolean initialLaunch, boolean openPanels,
                               String searchText, long messageIdToScrollTo) {
        if (chatId < 1) return;
        // The flag is cleared before askForRating, so a rating prompt follows at most one return
        // from a chat in which messages were sent (see finish).
        if (BaseActivity.launchedFromRoot && MediaUtils.isLargeScreen(this) && MediaUtils.isLandscape(this)) {
            BaseActivity.launchedFromRoot = false;
            askForRating(false);
        }
        if (popupWindows != null && !popupWindows.isEmpty()) {
            Iterator<PopupWindow> iterator = popupWindows.iterator();
            while (iterator.hasNext()) {
                PopupWindow popupWindow = iterator.next();
                popupWindow.dismiss();
            }
            popupWindows.clear();
        }
        // The chat is looked for in filteredChats first and then in hiddenChats, so it is
        // highlighted even when the current filter hides it.
        if (mainView != null) {
            mainView.selectedChatId = chatId;
            ChatListAdapter adapter = mainView.chatListAdapter;
            if (adapter != null) {
                Iterator iterator = adapter.filteredChats.iterator();
                boolean found = false;
                while (iterator.hasNext()) {
                    Chat chat = (Chat) iterator.next();
                    if (chat.getId() == chatId) {
                        adapter.setHighlightedChat(chat);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    iterator = adapter.hiddenChats.iterator();
                    while (iterator.hasNext()) {
                        Chat chat = (Chat) iterator.next();
                        if (chat.getId() == chatId) {
                            adapter.setHighlightedChat(chat);
                            break;
                        }
                    }
                }
                // The position is counted over itemsToDisplay, which includes non-Chat rows, so
                // the index matches the list row. A quarter-row offset leaves part of the row
                // above visible. With an 80 px row height, a target at position 5 is scrolled to
                // 20 px from the top; position 0 gets offset 0.
                if (mainView.chatListView != null && openPanels) {
                    iterator = mainView.chatListAdapter.itemsToDisplay.iterator();
                    int i = 0;
                    int position = -1;
                    while (iterator.hasNext()) {
                        Object o = iterator.next();
                        if (o instanceof Chat && ((Chat)o).getId() == chatId) {
                            position = i;
                            break;
                        }
                        i++;
                    }
                    if (position != -1) {
                        int offset = 0;
                        if (position != 0) {
                            offset = mainView.activityContext.getResources().getDimensionPixelSize(DimenIds.main_view_item_height)/4;
                        }
                        mainView.chatListView.scrollToPositionFromTop(position, offset);
                    }
                }
            }
        }
        // A chatView means the conversation pane is hosted here, so the chat is swapped in place.
        // Otherwise ChatActivity is launched with the id, search text and message id as extras.
        if (chatView != null) {
            chatView.openChat(chatId, messageIdToScrollTo, searchText);
        } else {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra(getResources().getString(ResourceKeys.key_chat_id), chatId);
            intent.putExtra(getResources().getString(ResourceKeys.key_search_text), searchText);
            intent.putExtra(getResources().getString(ResourceKeys.key_message_id), messageIdToScrollTo);
            startActivity(intent);

            // The slide transition is applied only for an initial launch; other launches keep the
            // default animation.
            if (initialLaunch) {
                overridePendingTransition(AnimationResIds.right_in, AnimationResIds.left_out);
            }
        }
        // This runs after the chat is open, so the pending photo or video lands in the newly
        // opened conversation.
        if (chatView != null && attachmentPath != null) {
            chatView.addAttachment(attachmentPath);
            attachmentPath = null;
        }
    }

    /**
     * SINGLE_TOP makes a CallActivity already on top receive the intent instead of stacking a
     * second one; the call type extra is always 0 here.
     */
    public final void openCall(long chatId) {
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra(getResources().getString(ResourceKeys.key_chat_id), chatId);
        intent.putExtra(getResources().getString(ResourceKeys.key_call_type), 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * selectedOption is 1-based and is passed shifted down by one. Request code 12 makes
     * onActivityResult read back a navigate_to extra.
     */
    public final void openChatSettings(long chatId, int selectedOption) {
        Intent intent = new Intent(this, ChatSettingsActivity.class);
        Bundle extras = new Bundle();
        extras.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
        extras.putInt(getResources().getString(ResourceKeys.key_selected_view), selectedOption-1);
        intent.putExtras(extras);
        startActivityForResult(intent, 12);
    }

    /**
     * Null chats and screens with neither view are ignored. The popup is anchored to mainView when
     * present, otherwise to chatView.
     */
    public final void showChatPopup(Chat chat) {
        if (chat == null) return;
        RelativeLayout parent = mainView != null ? mainView : chatView;
        if (parent == null) return;
        chatPopup = new GuestAccessPanel(this, parent, chat);
        chatPopup.setOnDismissListener(new DismissHandler(this, 0));
        chatPopup.show();
    }

    /**
     * Returns only when the account may neither invite users nor create threads. The current list
     * search text, if any, is passed on so the new-chat screen starts pre-filtered. The result
     * arrives under request code 22.
     */
    public final void openNewChat() {
        AccountFeatures features = AccountFeatures.getInstance(this);
        if (!features.canInviteUsers() && !features.canCreateThread()) return;

        Intent intent = new Intent(this, NewActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(getResources().getString(ResourceKeys.key_request_type), EnumUtils.ordinal(23));
        if (mainView != null) {
            String text = mainView.getLatestSearchString();
            if (!text.isEmpty()) {
                extras.putString(getResources().getString(ResourceKeys.key_search_text), text);
            }
        }
        intent.putExtras(extras);
        startActivityForResult(intent, 22);
    }

    public final void openQrCode(Chat chat) {
        if (chat == null) return;
        Intent intent = new Intent(this, QRCodeActivity.class);
        intent.putExtra(getResources().getString(ResourceKeys.key_chat_id), chat.getId());
        startActivity(intent);
    }

    public final void openWhiteboard(long chatId) {
        Intent intent = new Intent(this, WhiteboardActivity.class);
        Bundle extras = new Bundle();
        extras.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public final void reconnectAccount() {
        if (libraryController == null) return;
        // Nothing happens without a network. A connected account whose status is OFFLINE is also
        // left alone. A null account still starts the task.
        if (!MediaUtils.isNetworkAvailable(this)) return;

        Account account = libraryController.getCurrentAccount();
        if (account != null && ApiClient.isAccountConnected(account)) {
            if (account.getStatus() == StatusType.OFFLINE) return;
        }
        // The reconnect work runs on a separate thread, so the caller (onPause among them) does
        // not block on it.
        Thread thread = new Thread(new RunnableTask(10, this, account));
        thread.start();
    }

    /**
     * Sending at least one message before leaving sets the flag that openChat checks to offer a
     * rating prompt on large landscape screens.
     */
    @Override
    public void finish() {
        super.finish();
        if (chatView != null && chatView.getMessagesSent() > 0) {
            BaseActivity.launchedFromRoot = true;
        }
    }

    /**
     * Dispatch by request code: 0 and 1 are the camera, 2 voice recording, 3 to 5 pickers, 10
     * adding members, 12 chat settings, 22 the new chat screens, and 36 switching accounts. Any
     * result other than RESULT_OK stops here.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // The camera path was recorded before launch, so a cancelled capture must drop it;
            // otherwise onResume would attach a file that was never written.
            if (requestCode == 0 || requestCode == 1) {
                attachmentPath = null;
            }
            return;
        }

        if (requestCode == 36) {
            if (data == null) return;
            Bundle extras = data.getExtras();
            if (extras == null) return;

            // -1 is the default when the extra is absent, so a missing account id ends handling.
            long accountId = extras.getLong(getResources().getString(ResourceKeys.key_account_id), -1);
            if (accountId == -1) return;
            if (mainView == null) return;

            Account selectedAccount = DatabaseManager.getInstance().getAccount(accountId);
            if (selectedAccount == null) return;

            mainView.switchAccount(selectedAccount, -1);
        } else if (requestCode == 0 || requestCode == 1) {
            // Camera results carry no data; the output location is the one stored in
            // attachmentPath when capture started.
            if (chatView != null && attachmentPath != null) {
                chatView.addAttachment(attachmentPath);
                attachmentPath = null;
            }
        } else if (requestCode == 2) {
            if (data == null) return;
            Bundle extras = data.getExtras();
            if (extras == null) return;

            String path = extras.getString(getResources().getString(ResourceKeys.key_attachment_path));
            if (path == null) return;

            if (chatView != null) {
                chatView.addAttachment(path);
            }
        } else if (requestCode == 3
                || requestCode == 4
                || requestCode == 5) {
            // Request code 3 reads a single data URI. The chooser codes 4 and 5 prefer ClipData,
            // which holds several items when multiple selection was used, and fall back to the
            // single data URI. Null items and null URIs are skipped.
            ArrayList<Uri> uris = new ArrayList<>();

            if (requestCode == 3) {
                if (data != null && data.getData() != null) {
                    uris.add(data.getData());
                }
            } else if (data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item == null) continue;
                        Uri uri = item.getUri();
                        if (uri != null) {
                            uris.add(uri);
                        }
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }

            // The count is checked before any file is copied. When too many files are chosen,
            // nothing is attached and a message shows the limit: the account's file limit, or 10
            // when AccountFeatures has no account.
            if (chatView != null && !chatView.canAddAttachments(uris.size())) {
                Resources res = getResources();
                Account limitAccount = AccountFeatures.getInstance(this).account;
                String message = new StringBuilder().append(res.getString(StringResourceIds.hash_050ef8a8b4bba602f030db4f122574e1)).append(" ").append(limitAccount == null ? 10L : limitAccount.getFilesLimit()).toString();
                DialogUtils.showMessage(this, message, true, false);
                return;
            }

            Iterator<Uri> iterator = uris.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next();

                // For each URI, a path starting with "http" is refused with a toast. A path that
                // is missing or not a readable file is replaced by a copy in the cache. If no path
                // can be obtained, the URI is skipped with a toast.
                String path = MediaUtils.getPathFromUri(this, uri);
                if(path != null && path.startsWith("http")) {
                    DialogUtils.showToast(this, StringResourceIds.hash_a741237ff75324da1b28960ad0def4c3);
                    continue;
                }
                boolean validPath = false;
                if (path != null) {
                    File file = new File(path);
                    if (file.exists() && file.canRead()) {
                        validPath = true;
                    }
                }
                if (!validPath) {
                    path = MediaUtils.copyUriToCache(this, uri);
                }
                if (path == null) {
                    DialogUtils.showToast(this, StringResourceIds.hash_c4612299f9061946dd1df7bb1ed14ef1);
                    continue;
                }
                if (chatView == null) continue;

                // The file picker (code 5) accepts any type. Codes 3 and 4 attach only image and
                // video MIME types, so other files and files with an unknown MIME type are dropped
                // without a message.
                if (requestCode == 5) {
                    chatView.addAttachment(path);
                    continue;
                }

                String mimeType = MediaUtils.getMimeType(path);
                if (mimeType == null) continue;

                if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                    chatView.addAttachment(path);
                }
            }
        } else if (requestCode == 10) {
            // Works out which selected users are not yet members. Members whose getUser throws are
            // left out of the current list, so their users count as new. For example, members A
            // and B with selection A, B and C yields [C]. The comparison uses UserInfo.equals, and
            // the update runs on a worker thread.
            if (data == null) return;
            Bundle extras = data.getExtras();
            if (extras == null) return;

            String keyChatId = getResources().getString(ResourceKeys.key_chat_id);
            long chatId = extras.getLong(keyChatId, -1);
            if (chatId == -1) return;

            String keySelectedUsers = getResources().getString(ResourceKeys.key_selected_users);
            long[] userIds = extras.getLongArray(keySelectedUsers);
            if (userIds == null) return;

            DatabaseManager controller = DatabaseManager.getInstance();
            Chat chat = controller.getChat(chatId);
            if (chat == null) return;

            ArrayList<UserInfo> initialMembers = new ArrayList<>();
            for (ChatMember member : chat.getMembers()) {
                try {
                    initialMembers.add(member.getUser());
                } catch (AccountException e) {
                    continue;
                }
            }

            ArrayList<UserInfo> members = controller.getUserInfos(userIds);
            ArrayList<UserInfo> newMembers = new ArrayList<>();
            for (UserInfo user : members) {
                if (!initialMembers.contains(user)) {
                    newMembers.add(user);
                }
            }
            Thread thread = new Thread(new CallPreferences(this, chat, newMembers, 0));
            thread.start();

        } else if (requestCode == 22) {
            if (data == null) return;
            Bundle extras = data.getExtras();
            if (extras == null) return;

            String keySelectedChats = getResources().getString(ResourceKeys.key_selected_chats);
            long[] chatIds = extras.getLongArray(keySelectedChats);
            // A created chat comes back as its chat id (NewChatActivity, NewActivity).
            if (chatIds == null && extras.containsKey(getResources().getString(ResourceKeys.key_chat_id))) chatIds = new long[] {extras.getLong(getResources().getString(ResourceKeys.key_chat_id))};
            if (chatIds != null && chatIds.length == 1) {
                openChat(chatIds[0], false, true, null, -1);
                return;
            }

            String keySelectedUsers = getResources().getString(ResourceKeys.key_selected_users);
            long[] userIds = extras.getLongArray(keySelectedUsers);
            if (userIds != null && userIds.length == 1) {
                DatabaseManager controller = DatabaseManager.getInstance();
                UserInfo user = controller.getUserInfo(userIds[0]);
                if (user != null) {
                    Account account = null;
                    try {
                        account = user.getAccount();
                    } catch (AccountException e) {}

                    if (account != null) {
                        Chat chat = libraryController.getConferenceChat(account, user.getJid());
                        if (chat != null) {
                            openChat(chat.getId(), false, true, null, -1);
                            return;
                        }
                    }
                }
            }
            if (mainView != null && mainView.chatListView != null) {
                mainView.chatListView.scrollToPositionFromTop(0, 0);
            }

        } else if (requestCode == 12) {
            if (data == null) return;
            Bundle extras = data.getExtras();
            if (extras == null) return;

            String keyChatId = getResources().getString(ResourceKeys.key_chat_id);
            long chatId = extras.getLong(keyChatId, -1);
            if (chatId == -1) return;

            String keyNavigateTo = getResources().getString(ResourceKeys.key_navigate_to);
            int navigateTo = extras.getInt(keyNavigateTo, 0);
            if (navigateTo == 0) return;

            if (navigateTo == 1) {
                navigationTarget = 2;
            }
        }
    }

    /**
     * On recreation only attachmentPath is restored here. On a fresh start the launch intent goes
     * through onNewIntent, so a chat id extra opens its chat. That call runs before popupWindows
     * is created below, which openChat tolerates through its null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            attachmentPath = savedInstanceState.getString(getResources().getString(ResourceKeys.key_attachment_path));
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                onNewIntent(intent);
            }
        }
        locationHelper = LocationPushManager.getInstance(this);
        sessionManager = CallManager.getInstance(this);
        popupWindows = new ArrayList<>();
        // Registration pairs with the two removals in onDestroy.
        MessageBus.getInstance().addListener(this, PermissionMessage.getType());
        MessageBus.getInstance().addListener(this, CallStatusMessage.getType());
    }

    /**
     * When the activity is really finishing rather than being recreated, location updates are
     * stopped and each pending callback is sent requestLocation before the list is cleared. The
     * bus listeners are removed in every case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            if (locationHelper != null && locationHelper.locationManager != null) {
                try {
                    locationHelper.locationManager.removeUpdates(locationHelper);
                } catch (SecurityException sx) {
                    MessageBus.getInstance().post(new ExceptionMessage(sx));
                }
            }
            if (locationHelper != null && locationHelper.pendingCallbacks != null) {
                Iterator<LocationFinder> iterator = locationHelper.pendingCallbacks.iterator();
                while(iterator.hasNext()) {
                    LocationFinder listener = iterator.next();
                    listener.requestLocation();
                }
                locationHelper.pendingCallbacks.clear();
            }
        }
        MessageBus.getInstance().removeListener(this, PermissionMessage.getType());
        MessageBus.getInstance().removeListener(this, CallStatusMessage.getType());
    }

    /**
     * Handles permission answers only while a chatView exists. A grant launches the matching
     * capture or picker, using request codes 0, 1, 4 or 5 that onActivityResult expects. A denial
     * shows a message.
     */
    @Override
    public void onEvent(PermissionMessage message) {
        if (chatView == null) return;

        if (message.getPermissionRequestType() == PermissionRequestType.LOCATION) {
            if (message.isGranted()) {
                if (pendingLocationListener != null && locationHelper != null) {
                    locationHelper.requestLocation(pendingLocationListener);
                }
            } else {
                DialogUtils.showMessage(this, StringResourceIds.hash_de97a4b5a22aef713ad096f92b0a22d6, false, true);
            }
            pendingLocationListener = null;

        } else if (message.getPermissionRequestType() == PermissionRequestType.TAKE_PHOTO_ATTACHMENT) {
            if (message.isGranted()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file and its content URI are created first, and the path is stored
                // before launch so the result handler can find it. A failure to create either
                // shows a toast and launches nothing.
                File file = MediaUtils.createMediaFile(".jpg");
                Uri fileUri = null;
                if (file != null) {
                    fileUri = FileUris.getUriForFile(this, file);
                }
                if (file == null || fileUri == null) {
                    DialogUtils.showToast(this, StringResourceIds.hash_d64c84e93f194409c9225a04432d0916);
                } else {
                    attachmentPath = file.getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    try {
                        startActivityForResult(intent, 0);
                    } catch (ActivityNotFoundException e) {
                        DialogUtils.showToast(this, StringResourceIds.hash_220bea4d889252a56360116a74d84c04);
                    }
                }
            } else {
                DialogUtils.showMessage(this, StringResourceIds.hash_68f885f2066274ef820f825f95062705, false, true);
            }

        } else if (message.getPermissionRequestType() == PermissionRequestType.TAKE_VIDEO_ATTACHMENT) {
            if (message.isGranted()) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Same flow as the photo branch, with an .mp4 file and request code 1.
                File file = MediaUtils.createMediaFile(".mp4");
                Uri fileUri = null;
                if (file != null) {
                    fileUri = FileUris.getUriForFile(this, file);
                }
                if (file == null || fileUri == null) {
                    DialogUtils.showToast(this, StringResourceIds.hash_d64c84e93f194409c9225a04432d0916);
                } else {
                    attachmentPath = file.getAbsolutePath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    try {
                        startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        DialogUtils.showToast(this, StringResourceIds.hash_220bea4d889252a56360116a74d84c04);
                    }
                }
            } else {
                DialogUtils.showMessage(this, StringResourceIds.hash_68f885f2066274ef820f825f95062705, false, true);
            }
        } else if (message.getPermissionRequestType() == PermissionRequestType.PICK_GALLERY_ATTACHMENT) {
            if (message.isGranted()) {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                String title = getResources().getString(StringResourceIds.hash_73518020c310f36da6426f9b585e71b3);
                try {
                    startActivityForResult(Intent.createChooser(intent, title), 4);
                } catch (ActivityNotFoundException e) {
                    DialogUtils.showToast(this, StringResourceIds.hash_220bea4d889252a56360116a74d84c04);
                }
            } else {
                DialogUtils.showMessage(this, StringResourceIds.hash_68f885f2066274ef820f825f95062705, false, true);
            }
        } else if (message.getPermissionRequestType() == PermissionRequestType.PICK_FILE_ATTACHMENT) {
            if (message.isGranted()) {
                // Any file type with multiple selection; request code 5 makes onActivityResult
                // attach files of any MIME type.
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                String title = getResources().getString(StringResourceIds.hash_b56c214e1b603106e8f481ab68c19d5e);
                try {
                    startActivityForResult(Intent.createChooser(intent, title), 5);
                } catch (ActivityNotFoundException e) {
                    DialogUtils.showToast(this, StringResourceIds.hash_220bea4d889252a56360116a74d84c04);
                }
            } else {
                DialogUtils.showMessage(this, StringResourceIds.hash_68f885f2066274ef820f825f95062705, false, true);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open chat popup and consumes the key; otherwise normal back
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chatPopup != null && chatPopup.isShowing()) {
                chatPopup.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A redirect suffix is only stored here and is resolved in onResume. A chat id extra, which
     * defaults to -1 when absent, opens that chat straight away.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        if (extras.containsKey(getResources().getString(ResourceKeys.key_redirect_url_suffix))) {
            redirectUrlSuffix2 = extras.getString(getResources().getString(ResourceKeys.key_redirect_url_suffix));
        }
        long chatId = extras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
        if (chatId != -1) {
            openChat(chatId, false, true, null, -1);
        }
    }

    /**
     * Marks the conversation as not visible and, unless CallManager reports a chat session, runs
     * reconnectAccount.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (chatView != null) {
            chatView.visible = false;
        }
        if (!sessionManager.hasChat()) {
            reconnectAccount();
        }
    }

    /**
     * Order matters. A pending logout stops everything. A required PIN that is not yet set
     * launches PinActivity and returns. Consent takes precedence over the notification prompt.
     * Then visibility, notification clearing, redirect or navigation, the pending attachment and a
     * fast update follow.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (prefs.getBoolean(".logging_out", false)) {
            showErrorAndStopService(true, true, false, null);
            return;
        }
        if (AccountFeatures.getInstance(this).isPinRequired() && !prefs.getBoolean(".use_pin", false)) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle extras = new Bundle();
            extras.putInt(getResources().getString(ResourceKeys.key_request_type), 18);
            intent.putExtras(extras);
            startActivity(intent);
            return;
        }

        // Consent and the notification prompt are exclusive on one resume. The notification
        // permission is asked only on API 33 and later, only if not granted, and only once per
        // process.
        if (AppConfig.getInstance().reportingEnabled && !prefs.getBoolean(".report_asked_consent", false)) {
            startActivity(new Intent(this, ReportingConsentActivity.class));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && PermissionUtils.getNotificationPermission(this) != PackageManager.PERMISSION_GRANTED && !notificationsRequested) {
            notificationsRequested = true;
            DateFormatter.requestPermission(this, PermissionRequestType.NOTIFICATIONS);
        }

        if (chatView != null) {
            chatView.visible = true;

            if (chatView.chat != null) {
                // Notifications for the chat now on screen are cleared; mode 0 also gets a delayed
                // update.
                chatView.chatMessageCache.cancelChatNotifications(chatView.chat.getId());

                if (chatView.mode == 0) {
                    chatView.postDelayedUpdate();
                }
            }
        }

        // A pending redirect takes precedence over navigationTarget. When it resolves, the suffix
        // is cleared and the chat opened; when it does not resolve, it stays for a later resume.
        if (redirectUrlSuffix2 != null && !redirectUrlSuffix2.isEmpty()) {
            Chat chat = parseSuffix(redirectUrlSuffix2);
            if (chat != null) {
                redirectUrlSuffix2 = null;
                openChat(chat.getId(), false, true, null, -1);
            }
        } else if (navigationTarget == 2 && this instanceof ChatActivity) {
            ChatActivity activity = ((ChatActivity)this);
            // The return skips the reset and the update scheduling, because this screen is going
            // away.
            activity.finish();
            return;
        }
        navigationTarget = 0;
        if (chatView != null && attachmentPath != null) {
            chatView.addAttachment(attachmentPath);
            attachmentPath = null;
        }
        scheduleUpdate(true);
    }

    // Suffix is "redirect/.../<account>/<jid>" with the last two parts Base64 encoded
    private Chat parseSuffix(String suffix) {
        // Rejects the suffix unless it splits into at least three parts with "redirect" first.
        // Only the last two parts are used. For "redirect/x/A/B", part 2 is taken as the account
        // and part 3 as the jid. Each part is Base64-decoded and turned into UTF-8 text, a failure
        // at either step returns null, and the account is then looked up by jid.
        if (suffix == null || suffix.isEmpty()) return null;
        String[] parts = suffix.split("/");
        if (parts.length < 3 || !parts[0].equals("redirect")) return null;

        String encodedAccount = parts[parts.length - 2];
        byte[] accountBytes = null;
        if (encodedAccount != null && !encodedAccount.isEmpty()) {
            try {
                // A malformed part throws IllegalArgumentException, which is caught so the decode
                // result stays null instead of the exception escaping onResume.
                accountBytes = Base64.decode(encodedAccount, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {}
        }
        if (accountBytes == null) {
            accountBytes = new byte[]{0};
        }
        String accountKey = MediaUtils.bytesToUtf8String(accountBytes);
        if (accountKey == null) return null;

        String encodedJid = parts[parts.length - 1];
        byte[] jidBytes = null;
        if (encodedJid != null && !encodedJid.isEmpty()) {
            try {
                jidBytes = Base64.decode(encodedJid, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {}
        }
        if (jidBytes == null) {
            jidBytes = new byte[]{0};
        }
        String jid = MediaUtils.bytesToUtf8String(jidBytes);
        if (jid == null) return null;

        // Double quotes are stripped from both values before lookup. An empty account key or an
        // unknown account ends with null.
        accountKey = accountKey.replace("\"", "");
        jid = jid.replace("\"", "");
        ApiClient controller = ApiClient.getInstance(this);
        Account account = accountKey.isEmpty() ? null : controller.database.findAccountByJid(accountKey);
        if (account == null) return null;

        // A jid containing "conference." is looked up as a conference chat; any other jid goes
        // through findChat.
        if (jid.contains("conference.")) {
            return controller.getConferenceChat(account, jid);
        }
        return controller.findChat(account, jid);
    }

    /**
     * Saves the pending camera path and the list pane's selection, sort, filter, group, view and
     * search text. The chat id is saved only when the activity hosts no chatView, since chatView
     * saves its own state last.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (attachmentPath != null) {
            outState.putString(getResources().getString(ResourceKeys.key_attachment_path), attachmentPath);
        }
        if (mainView != null) {
            outState.putInt(mainView.getResources().getString(ResourceKeys.key_left_pane_id), mainView.selectedLeftPane);
            if (mainView.activityContext.chatView == null) {
                outState.putLong(mainView.getResources().getString(ResourceKeys.key_chat_id), mainView.selectedChatId);
            }
            outState.putLong(mainView.getResources().getString(ResourceKeys.key_account_id), mainView.accountId);

            if (mainView.sortOrder != null) {
                outState.putInt(mainView.getResources().getString(ResourceKeys.key_selected_sort), mainView.sortOrder.ordinal());
            }
            // A filter of 0 is not written.
            if (mainView.chatFilter != 0) {
                outState.putInt(mainView.getResources().getString(ResourceKeys.key_selected_filter), EnumUtils.ordinal(mainView.chatFilter));
            }
            if (mainView.groupType != null) {
                outState.putInt(mainView.getResources().getString(ResourceKeys.key_selected_group), mainView.groupType.ordinal());
            }
            if (mainView.viewType != null) {
                outState.putInt(mainView.getResources().getString(ResourceKeys.key_selected_view), mainView.viewType.ordinal());
            }
            if (mainView.searchText != null) {
                outState.putString(mainView.getResources().getString(ResourceKeys.key_search_text), mainView.searchText);
            }
            // Pane type 1 saves scroll position, first-row offset, loaded page, the loaded-all
            // flag and the filtered chat ids. Pane type 2 saves the attachment ids, position and
            // offset instead.
            if (mainView.chatListView != null && mainView.leftPaneType == 1) {
                outState.putInt(mainView.getResources().getString(ResourceKeys.key_list_position), mainView.chatListView.getFirstVisiblePosition());
                View firstChild = mainView.chatListView.getChildAt(0);
                if (firstChild != null) {
                    outState.putInt(mainView.getResources().getString(ResourceKeys.key_list_offset), firstChild.getTop());
                }
                outState.putInt(mainView.getResources().getString(ResourceKeys.key_list_page), mainView.loadedPage);
                outState.putBoolean(mainView.getResources().getString(ResourceKeys.key_list_loaded_all), mainView.allChatsLoaded);

                if (mainView.chatListAdapter != null) {
                    String keyChatIds = mainView.getResources().getString(ResourceKeys.key_chat_ids);
                    ArrayList<Chat> chats = mainView.chatListAdapter.filteredChats;
                    long[] chatIds = null;
                    // An empty list is stored as a null array, not a zero-length one.
                    if (!chats.isEmpty()) {
                        chatIds = new long[chats.size()];
                        int i = 0;
                        for(Chat chat : chats) {
                            chatIds[i] = chat.getId();
                            i++;
                        }
                    }
                    outState.putLongArray(keyChatIds, chatIds);
                }
            } else if (mainView.attachmentList != null && mainView.leftPaneType == 2) {
                long[] ids = mainView.attachmentList.getAttachmentIds();
                outState.putLongArray(mainView.getResources().getString(ResourceKeys.key_attachment_ids), ids);

                outState.putInt(mainView.getResources().getString(ResourceKeys.key_list_position), mainView.attachmentList.getFirstVisiblePosition());

                View v = null;
                if (mainView.attachmentList.listView != null) {
                    v = mainView.attachmentList.listView.getChildAt(0);
                }
                if (v != null) {
                    outState.putInt(mainView.getResources().getString(ResourceKeys.key_list_offset), v.getTop());
                }
            }
        }
        if (chatView != null) {
            chatView.saveState(outState);
        }
    }

    /**
     * Hides the keyboard and input panels and saves the draft. When the activity is finishing and
     * TaskExecutor is not busy, it also closes the chat. An open multi-user chat additionally gets
     * a ChatRoomRunnable posted 16 ms later on the library handler. A chat whose account lookup
     * throws is not closed.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (chatView != null) {
            if (chatView.messageInput != null) {
                InputMethodManager imm = (InputMethodManager) chatView.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(chatView.messageInput.getWindowToken(), 0);
                }
            }
            if (chatView.getSpecialInputPanelOpen()) {
                chatView.specialInputPanel.dismiss();
            }
            if (chatView.getEmojiPanelOpen()) {
                chatView.emojiInputPanel.dismiss();
            }
            chatView.setSoftInputVisible(false);
            // loadingDone is reset so composing=false is sent once per typing run.
            if (chatView.loadingDone && chatView.chat != null) {
                chatView.loadingDone = false;
                if (chatView.connection != null) {
                    chatView.connection.sendComposing(chatView.chat, false);
                }
            }
            chatView.saveDraft();

            if (isFinishing()) {
                Chat chat = chatView.getChatData();
                ApiClient controller = libraryController;
                if (controller != null && chat != null && !TaskExecutor.isBusy()) {
                    Account account = null;
                    try {
                        account = chat.getAccount();
                    } catch (AccountException e) {}

                    if (account != null) {
                        if (chat.isMultiUserChat() && !chat.isClosed()) {
                            String jid = chat.getJid();
                            controller.handler.postDelayed(new ChatRoomRunnable(controller, account, jid, 2), 16);
                        }
                        controller.closeChat(chat);
                    }
                }
            }
        }
    }

    /**
     * Every touch or key press pushes the periodic update back to one second after the latest
     * interaction.
     */
    @Override
    public final void onUserInteraction() {
        super.onUserInteraction();
        scheduleUpdate(false);
    }

    /**
     * Call start requests matter only while a conversation is shown, and the resulting action is
     * posted to the UI thread.
     */
    @Override
    public void onEvent(CallStatusMessage message) {
        if (chatView == null) {
            return;
        }

        if (message.getEventType() == CallStatusMessage.EventType.TRY_START_CALL) {
            runOnUiThread(new ChatActionRunnable(this, 3));
        }
    }
}
