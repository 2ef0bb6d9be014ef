/*
 * Implements the chat screen as a RelativeLayout. It inflates the chat layout, wires up the
 * message list, the text input with mention suggestions, the send button, the title row and the
 * participant list, and subscribes to MessageBus events about themes, messages, chats, users,
 * typing, connection, disclaimers and calls. openChat and restoreState load a Chat from
 * DatabaseManager into the shared chat and chatId fields. refreshChat then redraws the header and
 * participants and starts loading messages according to mode. Unsent attachments, location and
 * lifespan live as SpecialInputView items in pendingItems and are mirrored into per-chat draft
 * preferences, so saveDraft and restoreDraft carry unsent input across chat switches. Most event
 * handlers post their work to the UI thread instead of touching views on the calling thread.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.ui.MemberEntry;
import app.chat.ui.MessageAdapter;
import app.chat.ui.PopupDismissListener2;
import app.chat.ui.UserAdapter;
import app.chat.ui.UserSuggestionAdapter2;

import callbacks.AttachmentProgressState;
import callbacks.ChatSelectionListener;
import listeners.ToggleClickListener;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.R;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ComposingMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.DisclaimerUpdateMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.ChatMember;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.IdpActivity;

import app.storage.StorageProvider;

import app.emoji.AccountFeatures;
import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.ChatActionTask;
import app.emoji.EmojiCatalog;
import app.emoji.MessageBus;

import app.store.DatabaseManager;

import app.dialog.DialogUtils;

import errors.AccountException;

import util.StringUtils;

import app.attachments.ProviderActionClickListener;
import app.attachments.SpaceTokenizer;

import io.objectbox.exception.DbException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layout.KeyboardLayoutListener;

import app.dispatch.AttachmentClickListener;

import media.AttachmentUtils;

import mentions.MentionWatcher;

import app.device.NotificationHelper;

import app.popup.ProgressPanel;

import app.support.util.DateFormatter;

import app.call.BadgeSpan;

import colors.ColorUtils;

import app.text.TextUtil;

import theme.ThemeColor;

import app.model.ChatTarget;
import app.model.ChatType;
import types.MessageType;
import types.PayloadType;

import app.ui.ChatActionRunnable;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.TaskRunnable;

import app.media.CipherHelper;
import app.media.MediaUtils;

import app.ui2.ChatActionListener;
import app.ui2.ChatFocusListener;
import app.ui2.ChatInputWatcher;
import app.ui2.ChatViewClickListener;
import app.ui2.ChatViewDismissListener;
import app.ui2.ChatViewTask;
import app.ui2.ChatViewTaskRunnable;
import app.ui2.EmojiPanel;
import app.ui2.EmojiSettingsPopup;
import app.ui2.InviteCheckTask;
import app.ui2.LifespanPopup;
import app.ui2.LoadMessagesTask;
import app.ui2.MessageDataLoader;
import app.ui2.MessageLoadTask;
import app.ui2.MessageLoader;
import app.ui2.MessageStatusUpdater;
import app.ui2.PanelPopup;
import app.ui2.SpecialInputPopup;
import app.ui2.SpecialInputView;
import app.ui2.StartCallListener;
import app.ui2.TagClickListener;

/**
 * Implements one listener interface for each message type that the constructor registers with
 * MessageBus. onDetachedFromWindow removes exactly the same seven registrations, so adding or
 * dropping an event type means changing both places.
 */
public class ChatView extends RelativeLayout implements ToggleClickListener, ChatSelectionListener,
        ThemeUpdateMessage.ThemeUpdateListener, MessageStatusMessage.MessageStatusListener,
        ChatStatusMessage.ChatStatusListener, UserStatusMessage.UserListener,
        ComposingMessage.ComposingListener, ConnectionMessage.ConnectionListener,
        DisclaimerUpdateMessage.DisclaimerUpdateListener, CallStatusMessage.CallStatusListener {

    /**
     * Values for mode. MODE_LOAD pages older messages as the list reaches its top. MODE_MESSAGE
     * loads for messagesAdapter.selectedMessageId. MODE_SEARCH pages results for
     * messagesAdapter.searchString. refreshChat, onScrolledToTop, updateChatUi and setSearchMode
     * all branch on these, and restoreState falls back to 0, which is MODE_LOAD.
     */
    private static final int MODE_LOAD = 0;
    private static final int MODE_MESSAGE = 1;
    private static final int MODE_SEARCH = 2;

    /**
     * Assigned by casting the constructor's context. Any other kind of context makes the
     * constructor throw, so every method here can use activity without a type check.
     */
    public ChatBaseActivity activity;

    public RelativeLayout chatLayout;
    public CustomActionBar chatActionBar;

    /**
     * Per-context singletons fetched once in the constructor. draftPreferences is fetched again in
     * restoreDraft and saveDraft if it is null.
     */
    public ApiClient connection;
    public EmojiCatalog emojiHelper;
    public AccountFeatures accountSettings;
    public CallManager sessionManager;
    /**
     * refreshChat uses it to cancel the notifications for the chat being opened.
     */
    public NotificationHelper chatMessageCache;
    /**
     * Draft values are stored under keys made of a fixed prefix plus
     * AppPreferences.getChatKey(chat), for example the draft message prefix followed by the chat
     * key. The constructor also reads the disable_chat_options flag from here.
     */
    public AppPreferences draftPreferences;

    /**
     * Starts false. While it is true, onEvent(MessageStatusMessage) marks this chat's messages as
     * seen and openChat schedules a delayed update when it switches away from an open chat.
     */
    public boolean visible;

    /**
     * Popups are built lazily on first use and then reused: progress in showProgress, emoji and
     * special input in their toggle methods, and compression in checkAttachmentsAndSend. The
     * get...Open methods treat a null panel as closed.
     */
    public ProgressPanel progressPanel;
    public EmojiPanel emojiInputPanel;
    public EmojiSettingsPopup locationPanel;
    public LifespanPopup mediaPanel;
    public PanelPopup compressPanel;
    public SpecialInputPopup specialInputPanel;

    /**
     * The three cached coordinates start at -1 in the constructor. minKeyboardHeight comes from a
     * dimension resource and sets the height of the emoji and special-input popups.
     */
    public int cachedLeft, cachedTop, cachedRight, minKeyboardHeight;
    /**
     * Decides whether the soft keyboard is toggled before panels and popups appear, and is passed
     * to DialogUtils.showMessage.
     */
    public boolean keyboardVisible;

    public boolean loadingDone, loadFromCache;
    /**
     * messagesSent survives saveState and restoreState and is exposed through getMessagesSent. It
     * is never incremented in this class.
     */
    public int mode, messagesSent;
    /**
     * Restored list scroll position. refreshChat applies it once after re-adding the saved
     * messages and then resets it to -1 and 0, so later refreshes do not jump back to it.
     */
    public int savedListPosition, savedListOffset;
    /**
     * chatId is -1 while no chat is open. openChat writes chatId before it loads chat from the
     * database, so the two fields can briefly refer to different chats. getChatId reads chat, not
     * this field.
     */
    public long chatId;
    public Chat chat;

    public CustomListView messagesListView;
    public MessageAdapter messagesAdapter;

    /**
     * Ids of the messages shown when state was saved. refreshChat fetches them from the database
     * in one batch instead of paging from the server, then sets this to null so the next refresh
     * loads normally.
     */
    public long[] pendingMessageIds;
    /**
     * Unsent extras, one SpecialInputView each. setLocation and setLifespan update an existing
     * location or lifespan item instead of adding a second one. The getPending... helpers return
     * the first match in list order.
     */
    public ArrayList<SpecialInputView> pendingItems;

    /**
     * Static registry of live ChatView instances, created by the first constructor. Weak
     * references let discarded views be collected. onDetachedFromWindow removes this view's entry
     * along with entries whose view has already been collected.
     */
    public static ArrayList<WeakReference<ChatView>> weakViews;

    /**
     * Shows the pendingItems views. addPendingItem makes it visible when its first child is added,
     * and clearPendingItems hides it.
     */
    public LinearLayout attachmentBarLayout;

    public RelativeLayout communicationLayout;
    public View softInputReplacement;
    public ImageView specialInputToggle;
    public CustomMultiAutoCompleteTextView messageInput;
    public ColorTransitionButton sendButton;
    /**
     * Filled by updateMentionList. messageInput uses it as its suggestion source, and
     * highlightMentions clears it after badging an all-tag.
     */
    public UserSuggestionAdapter2 mentionAdapter;

    public RelativeLayout goToChatLayout;

    public RelativeLayout chatParticipantsLayout;
    public CustomTextView chatInfoBarText, chatInfoBarInviteActions;
    public CustomTextView chatTitle;
    public RelativeLayout chatTitleLayout, chatTitleGlasses, chatTitleVideoCall, chatTitleGuestAccess, chatTitleWhiteboard;
    public ImageView chatTitleSearchIcon;
    public CustomEditText chatTitleSearchText;
    public EmblemView addMemberEmblem;
    public CustomListView participantsList;

    /**
     * Members of the open chat other than the current user and deleted users, without duplicates,
     * rebuilt by updateParticipants. updateMentionList reads it, and highlightMentions uses it to
     * turn a tagged jid into a display name.
     */
    public ArrayList<UserInfo> participants;
    public ArrayList<MemberEntry> selectedUsers;
    public UserAdapter participantsAdapter;

    /**
     * Last thread started for loading or searching. While it is non-null, loadMessages and
     * searchMessages without restart return at once. This class assigns it but never sets it back
     * to null.
     */
    public Thread loadThread;

    /**
     * These runnables are created once and reused. Reusing postedUpdateRunnable is what lets
     * postDelayedUpdate cancel the pending instance before it posts again.
     */
    public ChatViewTaskRunnable postedUpdateRunnable;
    public ChatViewTaskRunnable composingCancelRunnable;
    public ChatViewTaskRunnable checkKeyboardRunnable;
    public ChatViewTaskRunnable messageSearchRunnable;
    public ChatViewTaskRunnable updatePanelRunnable;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Replaces the bare cast failure with a message naming the required activity type.
        try {
            activity = (ChatBaseActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement instance of ChatBaseActivity");
        }

        connection = ApiClient.getInstance(context);
        emojiHelper = EmojiCatalog.getInstance(context);
        accountSettings = AccountFeatures.getInstance(context);
        sessionManager = CallManager.getInstance(context);
        chatMessageCache = NotificationHelper.getInstance(context);
        draftPreferences = AppPreferences.getInstance(activity);

        visible = false;

        // The static list is created lazily, and every instance adds itself so the list tracks all
        // constructed views.
        if(weakViews == null)
            weakViews = new ArrayList<>();
        weakViews.add(new WeakReference<>(this));

        pendingItems = new ArrayList<>();

        final LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater the constructor stops here, so every view field stays null. Many
        // methods below therefore check views for null before using them.
        if (inflater == null)
            return;

        // Passing this as the root attaches the inflated layout directly under this
        // RelativeLayout.
        final View view = inflater.inflate(LayoutIds.chat_view, this);

        chatLayout = view.findViewById(IdRes.chat_layout);
        final ViewTreeObserver observer = chatLayout.getViewTreeObserver();
        if (observer != null) {
            // Global layout changes on chatLayout are delivered to a KeyboardLayoutListener that
            // holds this view.
            observer.addOnGlobalLayoutListener(new KeyboardLayoutListener(this, 2));
        }
        cachedLeft = -1;
        cachedTop = -1;
        cachedRight = -1;

        minKeyboardHeight = activity.getResources().getDimensionPixelSize(DimenIds.minimum_keyboard_height);

        keyboardVisible = false;

        loadingDone = false;

        participants = new ArrayList<>();
        selectedUsers = new ArrayList<>();

        // One click listener instance with code 4 is shared by the participant adapter and the
        // message avatars, so both kinds of click take the same path.
        ChatViewClickListener clickListener = new ChatViewClickListener(this, 4);

        participantsAdapter = new UserAdapter(activity);
        participantsAdapter.showStatus = true;
        participantsAdapter.clickListener = clickListener;

        // Create message input field
        messageInput = view.findViewById(IdRes.chat_text_input);
        messageInput.setOnFocusChangeListener(new ChatFocusListener(this));
        // Two watchers run on every edit: ChatInputWatcher with code 0 and a MentionWatcher on the
        // same field. The key listener capitalizes the start of each sentence.
        messageInput.addTextChangedListener(new ChatInputWatcher(this, 0));
        messageInput.addTextChangedListener(new MentionWatcher(context, messageInput));
        messageInput.setOnClickListener(new ChatViewClickListener(this, 3));
        messageInput.setKeyListener(TextKeyListener.getInstance(true, TextKeyListener.Capitalize.SENTENCES));

        // Mentions
        messageInput.setThreshold(1);
        mentionAdapter = new UserSuggestionAdapter2(activity, LayoutIds.user_drop_down_style);
        messageInput.setAdapter(mentionAdapter);
        messageInput.setTokenizer(new SpaceTokenizer());
        messageInput.setOnItemClickListener(new TagClickListener(this, 0));

        // Create send button
        sendButton = view.findViewById(IdRes.send_button);
        sendButton.setOnClickListener(new ChatViewClickListener(this, 7));
        sendButton.normalTheme = ThemeColor.BUTTON;
        sendButton.pressedTheme = ThemeColor.BUTTON_ACTIVE;
        // The send button subscribes to theme updates itself, apart from this view's own
        // subscription below.
        MessageBus.getInstance().addListener(sendButton, ThemeUpdateMessage.getType());
        // isInEditMode is true in a layout editor preview, where the theme colour lookup is
        // skipped.
        if (!sendButton.isInEditMode()) {
            sendButton.setColor(ColorUtils.getColor(ThemeColor.BUTTON));
            sendButton.pressedColor = ColorUtils.getColor(ThemeColor.BUTTON_ACTIVE);
        }

        // Create toggle special input panel
        specialInputToggle = view.findViewById(IdRes.special_input_toggle);
        specialInputToggle.setOnClickListener(new ChatViewClickListener(this, 8));

        // Create toggle emoji panel
        ImageView emojiToggle = view.findViewById(IdRes.emoji_input_toggle);
        emojiToggle.setOnClickListener(new ChatViewClickListener(this, 9));

        softInputReplacement = view.findViewById(IdRes.soft_input_replacement);

        communicationLayout = view.findViewById(IdRes.communication_layout);
        // Taps on the input container and on the attachment bar use code 3, the same as a tap on
        // the text field itself.
        communicationLayout.setOnClickListener(new ChatViewClickListener(this, 3));

        attachmentBarLayout = view.findViewById(IdRes.attachment_bar_layout);
        attachmentBarLayout.setOnClickListener(new ChatViewClickListener(this, 3));

        goToChatLayout = view.findViewById(IdRes.go_to_chat_layout);
        goToChatLayout.setOnClickListener(new ChatViewClickListener(this, 6));

        messagesListView = view.findViewById(IdRes.messages_list_view);
        messagesListView.setHorizontalFadingEdgeEnabled(false);
        messagesListView.setVerticalFadingEdgeEnabled(false);
        messagesListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Registering this view as the scroll callback routes reaching the top to onScrolledToTop,
        // which pages older messages or search results.
        messagesListView.setBottomLockable(true);
        messagesListView.setScrollCallback(this);
        messagesListView.setCacheColorHint(TextUtil.getColorCompat(activity.getResources(), ColorResources.list_background));

        messagesAdapter = new MessageAdapter(activity);
        messagesAdapter.avatarClickListener = clickListener;
        // The placeholder stays visible until refreshChat hides it for a real chat. clearChat
        // shows it again.
        messagesAdapter.setPlaceholderVisible(true);
        messagesListView.setAdapter(messagesAdapter);

        chatParticipantsLayout = view.findViewById(IdRes.chat_participants_layout);
        chatParticipantsLayout.setVisibility(View.GONE);

        chatInfoBarText = view.findViewById(IdRes.chat_info_bar_text);
        chatInfoBarInviteActions = view.findViewById(IdRes.chat_info_bar_invite_actions);
        ColorUtils.setTextColors(chatInfoBarInviteActions, ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);

        chatTitleLayout = view.findViewById(IdRes.chat_title_layout);
        // A stored disable_chat_options flag disables the title row, so taps on it do nothing.
        if (draftPreferences.getBoolean(".disable_chat_options", false)) {
            chatTitleLayout.setEnabled(false);
        }

        chatTitle = view.findViewById(IdRes.chat_title);

        chatTitleGlasses = view.findViewById(IdRes.chat_title_glasses);
        chatTitleGlasses.setVisibility(View.GONE);
        chatTitleGlasses.setOnClickListener(new ChatViewClickListener(this, 10));

        chatTitleVideoCall = view.findViewById(IdRes.chat_title_video_call);
        chatTitleVideoCall.setVisibility(View.GONE);
        chatTitleVideoCall.setOnClickListener(new StartCallListener());

        chatTitleGuestAccess = view.findViewById(IdRes.chat_title_guest_access);
        chatTitleGuestAccess.setVisibility(View.GONE);
        chatTitleGuestAccess.setOnClickListener(new ChatViewClickListener(this, 11));

        chatTitleWhiteboard = view.findViewById(IdRes.chat_title_whiteboard);
        chatTitleWhiteboard.setVisibility(View.GONE);
        chatTitleWhiteboard.setOnClickListener(new ChatViewClickListener(this, 0));

        chatTitleSearchIcon = view.findViewById(IdRes.chat_title_search_icon);
        chatTitleSearchText = view.findViewById(IdRes.chat_title_search_text);
        chatTitleSearchText.setHint(StringResourceIds.search_in_this_chat);

        // On a large screen in landscape, the title row is hidden and chatActionBar from
        // restoreState handles title, search and whiteboard. In that case addMemberEmblem and
        // participantsList stay null, which updateParticipants allows for.
        if((MediaUtils.isLargeScreen(activity) && MediaUtils.isLandscape(activity))) {
            chatTitleLayout.setVisibility(View.GONE);
        } else {
            chatTitleLayout.setOnClickListener(new ChatViewClickListener(this, 5));
            chatTitleSearchText.addTextChangedListener(new ChatInputWatcher(this, 1));

            addMemberEmblem = view.findViewById(IdRes.chat_add_member_emblem);
            addMemberEmblem.setOnClickListener(new ChatViewClickListener(this, 1));
            addMemberEmblem.setEmblemColor(ColorUtils.getColor(ThemeColor.BUTTON));
            addMemberEmblem.setEmblemResId(DrawableIds.icon_plus_white);

            participantsList = view.findViewById(IdRes.chat_participants_list);
            participantsList.setHorizontalFadingEdgeEnabled(false);
            participantsList.setVerticalFadingEdgeEnabled(false);
            participantsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            participantsList.setCacheColorHint(TextUtil.getColorCompat(activity.getResources(), ColorResources.list_background));
            participantsList.setAdapter(participantsAdapter);
        }

        // Message receivers
        MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ComposingMessage.getType());
        MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().addListener(this, DisclaimerUpdateMessage.getType());
        MessageBus.getInstance().addListener(this, CallStatusMessage.getType());
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(weakViews != null && !weakViews.isEmpty()) {
            // Matches are collected first and removed afterwards, because removing from weakViews
            // inside the for-each loop would throw ConcurrentModificationException.
            ArrayList<WeakReference<ChatView>> remove = new ArrayList<>();

            for(WeakReference<ChatView> weakView : weakViews) {
                ChatView view = weakView.get();
                if (view == null) {
                    remove.add(weakView);
                    continue;
                }

                if (view == this)
                    remove.add(weakView);
            }

            if(!remove.isEmpty()) {
                remove.size();
                weakViews.removeAll(remove);
            }
        }

        // Unregisters all seven types so the bus stops calling a view that is no longer on screen.
        MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
        MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, ComposingMessage.getType());
        MessageBus.getInstance().removeListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().removeListener(this, DisclaimerUpdateMessage.getType());
        MessageBus.getInstance().removeListener(this, CallStatusMessage.getType());

        MessageBus.getInstance().removeAllStaleListeners();
    }

    @Override
    public void onEvent(ThemeUpdateMessage themeUpdateMessage) {
        // Bus events may arrive off the UI thread, so the redraw is posted to run on the UI
        // thread.
        post(new ChatViewTaskRunnable(this, 8));
    }

    /**
     * Lazy getters each create their runnable once with a fixed code and return the same instance
     * on every later call.
     */
    private Runnable getCheckKeyboardRunnable() {
        if(checkKeyboardRunnable == null) {
            checkKeyboardRunnable = new ChatViewTaskRunnable(this, 5);
        }

        return checkKeyboardRunnable;
    }

    private Runnable getComposingCancelRunnable() {
        if(composingCancelRunnable == null) {
            composingCancelRunnable = new ChatViewTaskRunnable(this, 4);
        }

        return composingCancelRunnable;
    }

    private Runnable getMessageSearchRunnable() {
        if(messageSearchRunnable == null) {
            messageSearchRunnable = new ChatViewTaskRunnable(this, 6);
        }

        return messageSearchRunnable;
    }

    private Runnable getUpdatePanelRunnable() {
        if(updatePanelRunnable == null) {
            updatePanelRunnable = new ChatViewTaskRunnable(this, 7);
        }

        return updatePanelRunnable;
    }

    /**
     * Static accessors expose the private getters to helper classes that only hold a ChatView
     * reference.
     */
    public static AttachmentProgressState accessCompressCallback(ChatView view) {
        return view.getCompressCallback();
    }

    public static Runnable accessComposingCancelRunnable(ChatView view) {
        return view.getComposingCancelRunnable();
    }

    public static Runnable accessMessageSearchRunnable(ChatView view) {
        return view.getMessageSearchRunnable();
    }

    public static Runnable accessUpdatePanelRunnable(ChatView view) {
        return view.getUpdatePanelRunnable();
    }

    /**
     * Does nothing unless the configuration reports a QWERTY hardware keyboard, or when the layout
     * was never inflated. Otherwise it shows or hides the view that stands in for the soft
     * keyboard.
     */
    public final void setSoftInputVisible(boolean visible) {
        if (activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_QWERTY) {
            return;
        }

        if(softInputReplacement == null) {
            return;
        }

        if (visible) {
            softInputReplacement.setVisibility(View.VISIBLE);
        } else {
            softInputReplacement.setVisibility(View.GONE);
        }
    }

    /**
     * A panel that was never created counts as closed.
     */
    public boolean getEmojiPanelOpen() {
        if (emojiInputPanel != null) {
            return emojiInputPanel.isShowing();
        }

        return false;
    }

    public boolean getSpecialInputPanelOpen() {
        if (specialInputPanel != null) {
            return specialInputPanel.isShowing();
        }

        return false;
    }

    public boolean getProgressPanelOpen() {
        if(progressPanel != null) {
            return progressPanel.isShowing();
        }

        return false;
    }

    /**
     * Of the scroll callbacks, only reaching the top needs work, so these bodies are empty.
     */
    @Override
    public final void onScrolledAway(int firstVisibleItem) {

    }


    @Override
    public final void onOverscroll(int firstVisibleItem, int visibleItemCount) {

    }

    @Override
    public final void onOverscrollReleased(int totalOffset) {
        // The message list has no pull action, so a released overscroll changes nothing.
    }

    @Override
    public final void onScrolledToBottom() {

    }

    /**
     * The oldest message shown is at the top: more is loaded only when the list already has
     * messages. Load mode pages messages, search mode pages results, and message mode loads
     * nothing here.
     */
    @Override
    public final void onScrolledToTop() {
        if (!messagesAdapter.isEmpty()) {
            if(mode == MODE_LOAD)
                loadMessages(false);
            else if(mode == MODE_SEARCH) {
                searchMessages(false);
            }
        }
    }

    /**
     * Closes one layer per back press, in order: special input panel, emoji panel, then search
     * mode. If none of them applies, the press is consumed only while the progress popup shows,
     * and that popup is left open.
     */
    public final boolean handleBackPress() {
        if (getSpecialInputPanelOpen()) {
            toggleSpecialInputPanel();
            return true;
        } else if (getEmojiPanelOpen()) {
            toggleEmojiPanel();
            return true;
        } else if(mode == MODE_SEARCH) {
            setSearchMode(false);
            return true;
        }

        return getProgressPanelOpen();
    }

    /**
     * Static entry point for the send action. With no pending attachments, or none needing
     * compression, it calls sendMessage directly. Otherwise it compresses with stored choices or
     * opens a popup to ask.
     */
    public static void checkAttachmentsAndSend(ChatView view) {
        if (view.messageInput == null) {
            DialogUtils.showMessage(view.activity, StringResourceIds.send_unavailable, false, view.keyboardVisible);
            return;
        }

        List<Attachment> pendingAttachments = view.getPendingAttachments();
        if (pendingAttachments == null || pendingAttachments.isEmpty()) {
            view.sendMessage();
            return;
        }

        // Stored compression choices, ASK when none or invalid
        ChatTarget photoQuality = null;
        // The stored value is an index into ChatTarget.values(), with -1 meaning unset. An index
        // outside the array, such as 7 when there are fewer constants, or a negative value other
        // than -1, throws IndexOutOfBoundsException and falls back to ASK.
        int photoQualityIndex = AppPreferences.getInstance(view.activity).getInt(-1, ".upload_photo_quality");
        if (photoQualityIndex != -1) {
            try {
                photoQuality = ChatTarget.values()[photoQualityIndex];
            } catch (IndexOutOfBoundsException ignored) {
                photoQuality = null;
            }
        }
        if (photoQuality == null) {
            photoQuality = ChatTarget.ASK;
        }

        ChatTarget videoQuality = null;
        int videoQualityIndex = AppPreferences.getInstance(view.activity).getInt(-1, ".upload_video_quality");
        if (videoQualityIndex != -1) {
            try {
                videoQuality = ChatTarget.values()[videoQualityIndex];
            } catch (IndexOutOfBoundsException ignored) {
                videoQuality = null;
            }
        }
        if (videoQuality == null) {
            videoQuality = ChatTarget.ASK;
        }

        Account account = view.accountSettings.account;
        // With no account the limit is 104857600 bytes, which is 100 MiB. The same fallback is
        // used in sendMessage and addAttachment.
        long sizeLimit = account == null ? 104857600L : account.getFileSizeLimit();

        // Collect compressible photos and videos that need a choice or exceed the size limit
        ArrayList<Attachment> photos = null;
        ArrayList<Attachment> videos = null;
        // Attachment type 1 goes to photos and type 2 to videos. Anything else, or an item with no
        // path or mime, or one AttachmentUtils cannot compress, is skipped. A compressible item is
        // collected when its quality is ASK or its size exceeds the limit. For example, a 3 MB
        // photo with a stored quality and a 100 MiB limit is skipped, but with ASK it is
        // collected.
        for (Attachment attachment : pendingAttachments) {
            int mediaType = TextUtil.getAttachmentType(attachment.getMime());
            if (mediaType != 1 && mediaType != 2) {
                continue;
            }

            String path = attachment.getPath();
            String mime = attachment.getMime();
            if (path == null || mime == null || !AttachmentUtils.canCompress(path, mime)) {
                continue;
            }

            if (mediaType == 1) {
                if (photoQuality != ChatTarget.ASK && attachment.getSize() <= sizeLimit) {
                    continue;
                }

                if (photos == null) {
                    photos = new ArrayList<>();
                }
                photos.add(attachment);
                continue;
            }

            if (videoQuality != ChatTarget.ASK && attachment.getSize() <= sizeLimit) {
                continue;
            }

            if (videos == null) {
                videos = new ArrayList<>();
            }
            videos.add(attachment);
        }

        if ((photos != null && !photos.isEmpty()) || (videos != null && !videos.isEmpty())) {
            // Compression runs without asking only when both qualities are stored. If either is
            // ASK, the popup opens even when only the other media type was collected.
            if (photoQuality != ChatTarget.ASK && videoQuality != ChatTarget.ASK) {
                view.showProgress(view.activity.getResources().getString(StringResourceIds.compressing_files));
                AttachmentUtils.compress(view.activity, photos, videos, photoQuality, videoQuality, view.getCompressCallback());
            } else {
                if (view.compressPanel == null) {
                    // Built on the first call with that call's lists and settings, then reused on
                    // later calls. The dismiss listener receives the same photos and videos lists.
                    view.compressPanel = new PanelPopup(view.activity, photos, photoQuality, videos, videoQuality, sizeLimit);
                    view.compressPanel.setOnDismissListener(new PopupDismissListener2(1, view, photos, videos));
                }

                // When the keyboard is up, toggleSoftInput hides it before the popup opens.
                if (view.keyboardVisible) {
                    final InputMethodManager imm = (InputMethodManager) view.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }

                if (view.messagesListView != null) {
                    // Anchored at top-left and offset by the status bar height, so the popup
                    // starts just below the status bar.
                    view.compressPanel.showAtLocation(view.messagesListView, Gravity.TOP | Gravity.LEFT, 0,
                            MediaUtils.getStatusBarHeight(view.activity));
                }

                if (view.compressPanel != null) {
                    view.activity.popupWindows.add(view.compressPanel);
                }
            }
        } else {
            view.sendMessage();
        }
    }

    public final void sendMessage() {
        // Synchronized on this view so that overlapping calls read chat and the pending items one
        // at a time.
        synchronized(ChatView.this) {
            final Chat chat = this.chat;

            if (messageInput == null || chat == null) {
                return;
            }

            // Trimmed text, so an input of only spaces counts as empty. Nothing is sent when the
            // text, location and attachments are all empty.
            String message = messageInput.getStringText().trim();

            List<Attachment> attachments;
            Location location = getPendingLocation();
            attachments = getPendingAttachments();

            if(message.isEmpty() && location == null && (attachments == null || attachments.isEmpty())) {
                return;
            }

            // Check missing files and max file size
            if(attachments != null) {
                Account account = accountSettings.account;
                long sizeLimit = account == null ? 104857600L : account.getFileSizeLimit();

                Attachment faultAttachment = null;
                Attachment filesLimitAttachment = null;
                for(Attachment attachment : attachments) {
                    String path = attachment.getPath();
                    if(path == null || path.isEmpty()) {
                        faultAttachment = attachment;
                        break;
                    }

                    File file = new File(path);
                    if(!file.exists()) {
                        faultAttachment = attachment;
                        break;
                    }

                    if(file.length() > sizeLimit) {
                        filesLimitAttachment = attachment;
                        break;
                    }
                }

                if(faultAttachment != null) {
                    String errorMessage = activity.getResources().getString(StringResourceIds.send_file_size_limit);
                    errorMessage += ":\n" + faultAttachment.getName();

                    DialogUtils.showMessage(activity, errorMessage, true, true);
                    return;
                }

                if(filesLimitAttachment != null) {
                    String errorMessage = activity.getResources().getString(StringResourceIds.send_file_limit);
                    errorMessage += "(" + MediaUtils.formatSize(sizeLimit) + ")";
                    errorMessage += ":\n" + filesLimitAttachment.getName();

                    DialogUtils.showMessage(activity, errorMessage, true, true);
                    return;
                }
            }

            Date lifespan = null;

            long lifespanMillis = 0;
            // An auto-expiring chat with a positive expireAfter (in seconds) overrides any pending
            // lifespan (in milliseconds). For example, expireAfter 3600 becomes 3,600,000 ms, so
            // the message expires one hour after the current time. A result of 0 leaves lifespan
            // null.
            if(chat.isAutoExpire() && chat.getExpireAfter() > 0) {
                lifespanMillis = chat.getExpireAfter() * 1000L;
            } else {
                lifespanMillis = getPendingLifespan();
            }

            if (lifespanMillis > 0) {
                lifespan = new Date(System.currentTimeMillis() + lifespanMillis);
            }

            // Disabled before the background work starts so a second tap cannot send again. This
            // method never re-enables it.
            sendButton.setEnabled(false);

            // The text, chat, expiry date, location and attachment list captured above are handed
            // to a MessageDataLoader on a new thread.
            Thread thread = new Thread(new MessageDataLoader(this, message, chat, lifespan, location, attachments));
            thread.start();
        }
    }

    /**
     * Rebuilds the input text with BadgeSpans over tags. Matches of allTagPattern get a badge with
     * the localized all string. Matches of mailTagPattern get "@" plus the name of the participant
     * with that jid. Text is replaced only when at least one span was made.
     */
    public static void highlightMentions(ChatView view) {
        Editable editable = view.messageInput.getText();
        if(editable == null)
            return;

        String text = editable.toString();
        if(text.isEmpty())
            return;

        final Pattern allTagPattern = MediaUtils.allTagPattern;
        final Pattern mailTagPattern = MediaUtils.mailTagPattern;

        ArrayList<int[]> tagPositions = new ArrayList<>();
        ArrayList<int[]> mailPositions = new ArrayList<>();

        Matcher mentionMatcher = allTagPattern.matcher(text);
        while (mentionMatcher.find()) {
            tagPositions.add(new int[]{mentionMatcher.start(), mentionMatcher.end()});
        }

        Matcher mentionMailMatcher = mailTagPattern.matcher(text);
        while (mentionMailMatcher.find()) {
            mailPositions.add(new int[]{mentionMailMatcher.start(), mentionMailMatcher.end()});
        }

        if(tagPositions.size() <= 0 && mailPositions.size() <= 0)
            return;

        Spannable spannable = null;

        for(int[] positions : tagPositions) {
            if(positions.length != 2)
                continue;

            final int start = positions[0], end = positions[1];

            final String mention = text.substring(start, end);
            int spanEnd = end;
            // A single space right after a tag is included in the span, so the badge also covers
            // its separating space.
            if(spanEnd < text.length() && text.charAt(spanEnd) == ' ')
                ++spanEnd;

            if(spannable == null) {
                // The Spannable is created only on the first badge, so input without matching tags
                // is left untouched.
                spannable = Spannable.Factory.getInstance().newSpannable(text);
            }

            final String tag = view.activity.getResources().getString(StringResourceIds.all);

            final BadgeSpan span = new BadgeSpan(view.activity, tag);
            TextUtil.setSpanSafely(spannable, span, start, spanEnd);

            // Suggestions are emptied after an all-tag is badged.
            view.mentionAdapter.clear();
        }

        for(int[] positions : mailPositions) {
            if(positions.length != 2)
                continue;

            final int start = positions[0], end = positions[1];

            final String mention = text.substring(start, end);
            // Removing the [tag= prefix and the ] suffix leaves the jid, which is compared with
            // each participant's jid. A mail tag that matches no participant is left as plain
            // text.
            final String email = mention.replace("[tag=", "").replace("]", "");
            int spanEnd = end;
            if(spanEnd < text.length() && text.charAt(spanEnd) == ' ')
                ++spanEnd;

            String tag = null;
            for(UserInfo user : view.participants) {
                if(user.getJid().equals(email)) {
                    tag = "@" + user.toString();
                    break;
                }
            }

            if(tag == null)
                continue;

            if(spannable == null) {
                spannable = Spannable.Factory.getInstance().newSpannable(text);
            }

            final BadgeSpan span = new BadgeSpan(view.activity, tag);
            TextUtil.setSpanSafely(spannable, span, start, spanEnd);
        }

        if(spannable != null) {
            final int cursorPosition = view.messageInput.getSelectionStart();
            // setText resets the cursor, so the old position is put back. A cursor at 0 moves to
            // the end of the new text instead: for a 12-character input with the cursor at 0,
            // selection becomes 12.
            view.messageInput.setText(view.emojiHelper.spanEmojis(spannable));

            if(cursorPosition > 0)
                view.messageInput.setSelection(cursorPosition);
            else
                view.messageInput.setSelection(view.messageInput.getStringText().length());
        }
    }

    /**
     * Acts only on messages of the open chat whose account can be resolved. AccountException while
     * resolving the chat or the account silently drops the event.
     */
    @Override
    public void onEvent(final MessageStatusMessage message) {
        MessageData messageData = message.getMessageData();
        if(messageData == null)
            return;

        if(this.chat == null)
            return;

        Account requestAccount = null;
        Chat chat = null;
        try {
            chat = messageData.getChat();
        } catch (AccountException ignored) {}

        if(chat == null) {
            return;
        }

        if(!chat.equals(this.chat))
            return;

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {}

        if(account == null)
            return;

        MessageStatusMessage.EventType eventType = message.getEventType();
        // An answer request is applied only when the message has a REQUEST payload, that payload
        // targets the current account's jid, and that jid has not answered yet.
        if(eventType == MessageStatusMessage.EventType.ANSWER_REQUEST) {
            List<String> answers = message.getAnswers();

            if(activity == null || answers == null)
                return;

            // Parse payload
            MessagePayload messagePayload = messageData.getMessagePayload(PayloadType.REQUEST);
            if (messagePayload == null) {
                return;
            }

            boolean canRequest = messagePayload.isTargetedByRequest(account.getJid());
            List<MessagePayloadAnswer> currentAnswers = messagePayload.getAnswersForJid(account.getJid());

            if(!canRequest || !currentAnswers.isEmpty())
                return;

            // A single rejected answer to a verification request shows the logged-out dialog. This
            // is checked before the empty check, but a one-item list is never empty.
            if(answers.size() == 1 && answers.get(0).equals("rejected") &&
                    messageData.getType() == MessageType.REQUEST_VERIFICATION) {
                DateFormatter.showDialog(activity, StringResourceIds.request_rejected, StringResourceIds.this_device_has_been_logged_out, new ProviderActionClickListener(messageData, activity, 1), StringResourceIds.ok, null);

                return;
            }

            if(answers.isEmpty())
                return;

            // A single accepted answer to a verification request starts IdpActivity with the
            // account id, the message id, the payload's identity provider id and request type 29,
            // using request code 29. If any of these cannot be resolved, a ChatActionRunnable runs
            // on the UI thread instead. Any other answer list goes to a TaskRunnable on a new
            // thread.
            if(answers.size() == 1 && answers.get(0).equals("accepted") &&
                    messageData.getType() == MessageType.REQUEST_VERIFICATION) {
                MessagePayload requestPayload = messageData.getMessagePayload(PayloadType.REQUEST);
                String idpId = requestPayload != null ? requestPayload.getIdpId() : null;

                Chat requestChat = null;
                try {
                    requestChat = messageData.getChat();
                } catch (AccountException ignored) {}

                if(requestChat != null) {
                    try {
                        requestAccount = requestChat.getAccount();
                    } catch (AccountException ignored) {}
                }

                if(idpId != null && requestChat != null && requestAccount != null) {
                    Intent intent = new Intent(activity, IdpActivity.class);
                    intent.putExtra(activity.getResources().getString(ResourceKeys.key_account_id), requestAccount.getId());
                    intent.putExtra(activity.getResources().getString(ResourceKeys.key_message_id), messageData.getId());
                    intent.putExtra(activity.getResources().getString(ResourceKeys.key_saml_identity_provider), idpId);
                    intent.putExtra(activity.getResources().getString(ResourceKeys.key_request_type), 29);
                    activity.startActivityForResult(intent, 29);
                } else {
                    activity.runOnUiThread(new ChatActionRunnable(activity, 2));
                }
            } else {
                new Thread(new TaskRunnable(activity, messageData, answers, 2)).start();
            }
        } else if (eventType == MessageStatusMessage.EventType.CANCEL_REQUEST) {
            // Cancel requests are handled only for messages this user owns.
            if (!messageData.isOwner()) {
                return;
            }

            DateFormatter.handleMessageAction(activity, messageData);
        } else if(eventType != null && this.chat != null) {

            // Every other event type marks the message as seen and saves it, but only while the
            // view is visible. The list update itself is posted to the UI thread.
            if(visible && !messageData.isHasSeen()) {
                messageData.setHasSeen(true);
                DatabaseManager.getInstance().saveMessageData(messageData);
            }

            post(new MessageStatusUpdater(this, eventType, messageData));
        }
    }

    /**
     * Redraws everything for chat. The order matters: the title and participants come first, the
     * input is cleared, and messages are loaded. updateMentionList runs after participants are
     * rebuilt, and restoreDraft runs last so it can refill the input cleared above. If the
     * adapter, list or connection is null, the method returns before the mention list and draft
     * are restored.
     */
    public final void refreshChat() {
        if (chat == null) {
            clearChat();
            return;
        }

        updateChatUi();
        updateParticipants();

        if(messageInput != null) {
            messageInput.setText("");
        }

        if (messagesAdapter == null) {
            return;
        }

        if (messagesListView == null) {
            return;
        }

        ApiClient connection = this.connection;
        if (connection == null) {
            return;
        }

        connection.saveChat(chat);
        chatMessageCache.cancelChatNotifications(chatId);

        messagesAdapter.setPlaceholderVisible(false);
        messagesAdapter.chatId = chatId;
        loadFromCache = true;

        // Restored state wins over every mode: the saved ids are loaded from the database, and a
        // DbException yields an empty list.
        if(pendingMessageIds != null) {
            DatabaseManager databaseManager = DatabaseManager.getInstance();
            ArrayList<MessageData> messageDataList;
            try {
                messageDataList = databaseManager.getMessageDataBox().getByIds(pendingMessageIds);
            } catch (DbException e) {
                messageDataList = StringUtils.emptyListOnError(databaseManager, e);
            }
            messagesAdapter.addMessages(messageDataList);

            pendingMessageIds = null;

            if(savedListPosition != -1) {
                messagesListView.scrollToPositionFromTop(savedListPosition, savedListOffset);

                savedListPosition = -1;
                savedListOffset = 0;
            }
        } else if(mode == MODE_MESSAGE) {
            Chat chat = this.chat;
            if(chat != null && this.connection != null) {
                long messageId = messagesAdapter.selectedMessageId;
                if (messageId != -1) {
                    final long chatId = chat.getId();

                    messagesAdapter.setProgressVisible(true);

                    loadThread = new Thread(new MessageLoadTask(this, messageId, chatId));
                    loadThread.start();
                }
            }
        } else if(mode == MODE_SEARCH) {
            searchMessages(true);
        } else {
            Thread thread = new Thread(new ChatViewTaskRunnable(this, 2));
            thread.start();

            loadMessages(true);
        }

        updateMentionList();

        restoreDraft();
    }

    /**
     * Resets the chat fields, mode and pending items, and hides or blanks every chat-specific
     * view. Draft preferences and the text in messageInput are left as they are.
     */
    public final void clearChat() {
        chatId = -1;
        chat = null;

        mode = MODE_LOAD;
        loadFromCache = true;

        if(messagesAdapter != null) {
            messagesAdapter.clearItems();
            messagesAdapter.setPlaceholderVisible(true);
        }

        if(participants != null) {
            participants.clear();
        }

        clearPendingItems();

        if(goToChatLayout != null)
            goToChatLayout.setVisibility(View.GONE);

        if(communicationLayout != null)
            communicationLayout.setVisibility(View.GONE);

        if(chatTitleLayout != null)
            chatTitleLayout.setVisibility(View.GONE);

        if(chatInfoBarText != null)
            chatInfoBarText.setVisibility(View.GONE);

        if(chatInfoBarInviteActions != null) {
            chatInfoBarInviteActions.setVisibility(View.GONE);
        }

        if(chatParticipantsLayout != null) {
            chatParticipantsLayout.setVisibility(View.GONE);
        }

        if(participantsAdapter != null) {
            participantsAdapter.users.clear();
            participantsAdapter.composingUsers.clear();
            participantsAdapter.notifyDataSetChanged();
        }

        if(activity != null) {
            if((MediaUtils.isLargeScreen(activity) && MediaUtils.isLandscape(activity))) {
                if(chatActionBar != null) {
                    chatActionBar.setChatSubjectText("");
                    chatActionBar.setHasWhiteboardInCurrentChat(false);
                    chatActionBar.setCanCallInCurrentChat(false);
                }
            } else {
                if(chatTitle != null)
                    chatTitle.setText("");

                if(chatTitleGlasses != null)
                    chatTitleGlasses.setVisibility(View.GONE);

                if(chatTitleWhiteboard != null)
                    chatTitleWhiteboard.setVisibility(View.GONE);

                if(chatTitleGuestAccess != null)
                    chatTitleGuestAccess.setVisibility(View.GONE);

                if(chatTitleVideoCall != null)
                    chatTitleVideoCall.setVisibility(View.GONE);

                if(chatTitleSearchText != null)
                    chatTitleSearchText.setText("");
            }
        }
    }

    /*
    ==================
    Chat Action Bar
    ==================
     */

    public final void updateChatUi() {
        boolean chatGroup = chat.isMultiUserChat();
        boolean chatDisabled = false, chatDeleted  = false, chatInvited = false;
        String chatInviteEmail = null;

        if(!chatGroup) {
            chatDisabled = chat.isClosed();

            UserInfo user = null;

            List<ChatMember> members = chat.getMembers();
            if(!members.isEmpty()) {
                try {
                    user = members.get(0).getUser();
                } catch (AccountException ignored) {}
            }

            if(user != null) {
                chatDeleted = user.isDeleted();
                chatInvited = user.isInviteUser();

                chatInviteEmail = user.getEmail();
            }
        }

        // Communication bar versus go-to-chat bar: both are hidden for a disabled, deleted or
        // closed chat and in search mode. The input shows in load mode, and the go-to-chat bar
        // shows in message mode.
        if(communicationLayout != null && accountSettings != null) {
            if (chatDisabled || chatDeleted || chat.isClosed()) {
                communicationLayout.setVisibility(View.GONE);
                goToChatLayout.setVisibility(View.GONE);
            } else if (mode == MODE_LOAD) {
                communicationLayout.setVisibility(View.VISIBLE);
                goToChatLayout.setVisibility(View.GONE);
                specialInputToggle.setVisibility(View.VISIBLE);
            } else if (mode == MODE_SEARCH) {
                communicationLayout.setVisibility(View.GONE);
                goToChatLayout.setVisibility(View.GONE);
            } else {
                communicationLayout.setVisibility(View.GONE);
                goToChatLayout.setVisibility(View.VISIBLE);
            }
        }

        if ((MediaUtils.isLargeScreen(activity) && MediaUtils.isLandscape(activity))) {
            if(chatActionBar != null) {
                if(!chat.isMultiUserChat()) {
                    // In a direct chat where someone is typing, updateTypingStatus writes the
                    // title with the typing suffix. Otherwise the plain chat title is set.
                    if(connection != null) {
                        List<UserInfo> composingUsers = connection.getComposingUsers(chat);
                        if (!composingUsers.isEmpty()) {
                            for(UserInfo userInfo : composingUsers)
                                updateTypingStatus(userInfo, true);
                        } else {
                            chatActionBar.setChatSubjectText(TextUtil.getChatTitle(activity, chat));
                        }
                    } else {
                        chatActionBar.setChatSubjectText(TextUtil.getChatTitle(activity, chat));
                    }
                } else {
                    chatActionBar.setChatSubjectText(TextUtil.getChatTitle(activity, chat));
                }

                // Calling needs a chat that is not deleted, disabled or closed, and that allows
                // conferences. The whiteboard needs a whiteboard chat that is not closed.
                chatActionBar.setCanCallInCurrentChat(!chatDeleted && !chatDisabled && !chat.isClosed() && accountSettings.isConferenceAllowed(chat));
                chatActionBar.setHasWhiteboardInCurrentChat(chat.isWhiteboard() && !chat.isClosed());

                if (mode == MODE_SEARCH) {
                    chatActionBar.setMode(2);
                } else {
                    chatActionBar.setMode(1);
                }
            }
        } else {
            if(chatTitleLayout != null) {
                chatTitleLayout.setVisibility(View.VISIBLE);
            }

            if(chatParticipantsLayout != null) {
                chatParticipantsLayout.setVisibility(View.VISIBLE);
            }

            if(chatTitleVideoCall != null) {
                // The video call button is hidden in search mode, in a closed chat, while
                // sessionManager already has a chat, when conferences are not allowed, or when
                // MediaUtils.isUnsupportedDevice returns false.
                if(mode == MODE_SEARCH || chat.isClosed() || sessionManager.hasChat() ||
                        !accountSettings.isConferenceAllowed(chat) || !MediaUtils.isUnsupportedDevice(activity)) {
                    chatTitleVideoCall.setVisibility(View.GONE);
                } else {
                    chatTitleVideoCall.setVisibility(View.VISIBLE);
                }
            }

            if(chatTitleGuestAccess != null) {
                if(mode == MODE_SEARCH || !chat.isMultiUserChat() || !chat.hasGuestAccess() || chat.isClosed()) {
                    chatTitleGuestAccess.setVisibility(View.GONE);
                } else {
                    chatTitleGuestAccess.setVisibility(View.VISIBLE);
                }
            }

            if(chatTitleWhiteboard != null) {
                if(mode == MODE_SEARCH || !chat.isWhiteboard() || chat.isClosed()) {
                    chatTitleWhiteboard.setVisibility(View.GONE);
                } else {
                    chatTitleWhiteboard.setVisibility(View.VISIBLE);
                }
            }

            if(chatTitleGlasses != null) {
                if(mode == MODE_SEARCH) {
                    chatTitleGlasses.setVisibility(View.GONE);
                } else {
                    Account account = accountSettings.account;
                    // The glasses button needs an account with getCompanyActive and
                    // getCanGenerateLoginQR both true, a chat that is not closed, and a mode other
                    // than search.
                    boolean canGenerateLoginQR = account != null && account.getCompanyActive()
                            && accountSettings.account.getCanGenerateLoginQR();
                    if (!canGenerateLoginQR || chat.isClosed()) {
                        chatTitleGlasses.setVisibility(View.GONE);
                    } else {
                        chatTitleGlasses.setVisibility(View.VISIBLE);
                    }
                }
            }

            if(chatTitle != null) {
                if(!chat.isMultiUserChat()) {
                    if(connection != null) {
                        List<UserInfo> composingUsers = connection.getComposingUsers(chat);
                        if (!composingUsers.isEmpty()) {
                            for(UserInfo userInfo : composingUsers)
                                updateTypingStatus(userInfo, true);
                        } else {
                            chatTitle.setText(TextUtil.getChatTitle(activity, chat));
                        }
                    } else {
                        chatTitle.setText(TextUtil.getChatTitle(activity, chat));
                    }
                } else {
                    chatTitle.setText(TextUtil.getChatTitle(activity, chat));
                }

                // INVISIBLE rather than GONE keeps the title's space in the layout while the
                // search field shows.
                if(mode == MODE_SEARCH) {
                    chatTitle.setVisibility(View.INVISIBLE);
                } else {
                    chatTitle.setVisibility(View.VISIBLE);
                }
            }

            if(chatTitleSearchIcon != null) {
                if(mode == MODE_SEARCH) {
                    chatTitleSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    chatTitleSearchIcon.setVisibility(View.GONE);
                }
            }

            if(chatTitleSearchText != null) {
                if(mode == MODE_SEARCH) {
                    chatTitleSearchText.setVisibility(View.VISIBLE);
                } else {
                    chatTitleSearchText.setVisibility(View.GONE);
                }
            }
        }

        if(chatInfoBarText != null) {
            // The info bar shows only for invited or disabled direct chats. Its text gives
            // priority to deleted, then invited, then blocked. A deleted user alone, with neither
            // flag set, leaves the bar hidden.
            if(chatInvited || chatDisabled) {
                chatInfoBarText.setVisibility(View.VISIBLE);

                String infoText;
                if(chatDeleted) {
                    infoText = getResources().getString(StringResourceIds.info_bar_deleted);
                } else if(chatInvited) {
                    infoText = getResources().getString(StringResourceIds.info_bar_invited);

                    if(chatInviteEmail != null)
                        infoText += " (" + chatInviteEmail + ")";

                    // For invited users, an InviteCheckTask runs on a new thread with the invite
                    // email, which may be null.
                    Thread can_invite_tread = new Thread(new InviteCheckTask(this, chatInviteEmail, 0));
                    can_invite_tread.start();
                } else {
                    infoText = getResources().getString(StringResourceIds.info_bar_blocked);
                }

                chatInfoBarText.setText(infoText);
                chatInfoBarText.setOnClickListener(new ChatActionListener(this, infoText, 0));
            } else {
                chatInfoBarText.setVisibility(View.GONE);
                chatInfoBarInviteActions.setVisibility(View.GONE);
            }
        }
    }

    /*
    ==================
    Participants
    ==================
     */

    public final void updateParticipants() {
        ApiClient connection = this.connection;

        UserInfo currentUser = null;
        if(connection != null) {
            Account account = connection.getCurrentAccount();
            if(account != null) {
                try {
                    currentUser = account.getUser();
                } catch (AccountException ignored) {}
            }
        }

        if(addMemberEmblem != null) {
            // Adding members is allowed for admins, or in group chats when the account can invite
            // users and either members may invite or the user owns the chat.
            if((accountSettings.canInviteUsers() && chat.getType() == ChatType.GROUP &&
                    (chat.isAllowMemberInvite() || chat.isOwner())) || (chat.isAdmin())) {
                // Padding changes only when the visibility actually changes, which avoids
                // redundant relayouts on repeated refreshes.
                if (addMemberEmblem.getVisibility() != View.VISIBLE) {
                    addMemberEmblem.setVisibility(View.VISIBLE);

                    if (chatParticipantsLayout != null) {
                        chatParticipantsLayout.setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                if (addMemberEmblem.getVisibility() != View.GONE) {
                    addMemberEmblem.setVisibility(View.GONE);

                    if (chatParticipantsLayout != null) {
                        int padding = activity.getResources().getDimensionPixelSize(DimenIds.default_padding);
                        chatParticipantsLayout.setPadding(0, padding, 0, 0);
                    }
                }
            }
        }

        participants.clear();
        // Users are compared by id, so the current user is left out even when it appears under a
        // different object. If the current user cannot be resolved, participants stays empty.
        if(currentUser != null) {
            for(ChatMember chatMember : chat.getMembers()) {
                UserInfo user = null;
                try {
                    user = chatMember.getUser();
                } catch (AccountException ignored) {}

                if(user == null || user.getId() == currentUser.getId() || user.isDeleted())
                    continue;

                if(!participants.contains(user))
                    participants.add(user);
            }
        }

        if(participantsList != null) {
            UserAdapter adapter = participantsAdapter;
            if(adapter != null) {
                adapter.users.clear();
                adapter.composingUsers.clear();
                adapter.notifyDataSetChanged();

                for(UserInfo user : participants) {
                    UserAdapter usersAdapter = participantsAdapter;
                    // Each added user calls notifyDataSetChanged again, and users already present
                    // are not added twice.
                    if(!usersAdapter.users.contains(user)) {
                        usersAdapter.users.add(user);
                        usersAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        if(connection != null) {
            List<UserInfo> composingUsers = connection.getComposingUsers(chat);
            for(UserInfo userInfo : composingUsers)
                updateTypingStatus(userInfo, true);
        }
    }

    /**
     * Rebuilds the mention suggestions from participants, leaving out the current user of the
     * chat's account. If the account or user cannot be resolved, it returns after clearing,
     * leaving the suggestions empty.
     */
    public final void updateMentionList() {
        if(chat == null)
            return;

        selectedUsers.clear();
        mentionAdapter.clear();

        ArrayList<UserInfo> otherUsers = new ArrayList<>();

        Account account = null;
        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {}

        if(account == null)
            return;

        UserInfo currentUser = null;
        try {
            currentUser = account.getUser();
        } catch (AccountException ignored) {}

        if(currentUser == null)
            return;

        for(UserInfo user : participants) {
            if(user.getId() != currentUser.getId())
                otherUsers.add(user);
        }

        UserSuggestionAdapter2 adapter = mentionAdapter;
        for(UserInfo user : otherUsers) {
            adapter.addUnique(new MemberEntry(adapter, user));
        }

        // Group chats can mention everyone
        if(chat.isMultiUserChat()) {
            // Group chats get one extra entry, created once and kept in pendingItem, so repeated
            // rebuilds add the same object and addUnique keeps a single copy.
            UserSuggestionAdapter2 groupAdapter = mentionAdapter;
            if(groupAdapter.pendingItem == null) {
                groupAdapter.pendingItem = new MemberEntry(groupAdapter);
            }
            groupAdapter.addUnique(groupAdapter.pendingItem);
        }

        mentionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(final ChatStatusMessage message) {
        // No filtering by chat happens here. The posted ChatViewTask gets the event's chat
        // together with code 0 for updated, 1 for members updated, or 2 for deleted or kicked.
        // Other event types are ignored.
        final Chat chat = message.getChat();

        if(chat == null)
            return;

        ChatStatusMessage.EventType eventType = message.getEventType();
        if (eventType == ChatStatusMessage.EventType.UPDATED) {
            post(new ChatViewTask(this, chat, 0));
        } else if (eventType == ChatStatusMessage.EventType.MEMBERS_UPDATED) {
            post(new ChatViewTask(this, chat, 1));
        } else if (eventType == ChatStatusMessage.EventType.DELETED
                || eventType == ChatStatusMessage.EventType.KICKED) {
            post(new ChatViewTask(this, chat, 2));
        }
    }

    /**
     * Marks or unmarks userInfo as typing in the participant adapter, but only for users it lists.
     * For direct chats it also rewrites the title, unless userInfo is the chat's own account. chat
     * must be non-null here.
     */
    public final void updateTypingStatus(final UserInfo userInfo, final boolean composing) {
        UserAdapter adapter = participantsAdapter;
        if(adapter != null) {
            if(adapter.users.contains(userInfo)) {
                ArrayList<UserInfo> composingUsers = adapter.composingUsers;
                if(composing && !composingUsers.contains(userInfo)) {
                    composingUsers.add(userInfo);
                    adapter.notifyDataSetChanged();
                } else if (!composing && composingUsers.contains(userInfo)) {
                    composingUsers.remove(userInfo);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        Chat chat = this.chat;
        if(chat.isMultiUserChat())
            return;

        Account from = null;
        try {
            from = chat.getAccount();
        } catch (AccountException ignored) {}

        if (from == null) {
            return;
        }

        if (from.getJid().equals(userInfo.getJid())) {
            return;
        }

        if (composing) {
            String title = TextUtil.getChatTitle(activity, chat);

            // The title gets two spaces and the localized composing text. The styled span starts
            // after the first space: for a title "Abc" and the text "typing", the string is "Abc
            // typing" with length 11, and the span covers 4 to 11 in italics at the composing size
            // in pixels.
            String composingTitle = title + "  " + activity.getResources().getString(
                    StringResourceIds.composing);

            // Stylize title
            final android.text.Spannable spannable = android.text.Spannable.Factory.getInstance().newSpannable(composingTitle);
            int start = title.length() + 1;
            int end = composingTitle.length();

            TextUtil.setSpanSafely(spannable, new StyleSpan(Typeface.ITALIC), start, end);

            TextUtil.setSpanSafely(spannable, new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(
                    DimenIds.action_bar_composing_size), false), start, end);

            if(chatActionBar != null)
                chatActionBar.setChatSubjectText(spannable);

            if(chatTitle != null)
                chatTitle.setText(spannable);
        } else {
            if(chatActionBar != null)
                chatActionBar.setChatSubjectText(TextUtil.getChatTitle(activity, chat));

            if(chatTitle != null)
                chatTitle.setText(TextUtil.getChatTitle(activity, chat));
        }
    }

    @Override
    public void onEvent(final UserStatusMessage message) {
        UserStatusMessage.EventType eventType = message.getEventType();
        // Only UPDATED events matter, and only for an open direct chat. The refresh is posted with
        // code 9.
        if (eventType != UserStatusMessage.EventType.UPDATED) {
            return;
        }

        Chat chat = this.chat;
        if(chat == null)
            return;

        if(chat.isMultiUserChat())
            return;

        post(new ChatViewTaskRunnable(this, 9));
    }

    @Override
    public void onEvent(final ComposingMessage message) {
        Chat chat = message.getChat();
        if(chat == null)
            return;

        Chat chatData = this.chat;

        // Other chat
        if(chatData == null || chat.getId() != chatData.getId()) {
            return;
        }

        UserInfo userInfo = message.getUserInfo();
        if(userInfo == null)
            return;

        boolean composing = message.isComposing();

        ChatActionTask task = new ChatActionTask(this, chat, userInfo, composing, 1);
        post(task);
    }

    /**
     * Opens a chat, optionally pointing at a message or a search string. Reopening the open chat
     * only restores the draft, and it refreshes only when the selected message or the search
     * changed. A null search and a null current search count as equal, but null and "" do not.
     */
    public final void openChat(final long chatId, final long messageId, final String search) {
        if (chatId == -1) {
            return;
        }

        final MessageAdapter messagesAdapter = this.messagesAdapter;
        if (messagesAdapter == null) {
            return;
        }

        // Chat is already open
        if (this.chatId == chatId) {
            restoreDraft();

            final String currentSearch = messagesAdapter.searchString;
            final long currentMessageId = messagesAdapter.selectedMessageId;

            if(currentMessageId == messageId &&
                    ((currentSearch == null && search == null) || (currentSearch != null && currentSearch.equals(search)))) {
                return;
            }

            messagesAdapter.setSearchString(search);
            if (messagesAdapter.selectedMessageId != messageId) {
                messagesAdapter.selectedMessageId = messageId;
                messagesAdapter.notifyDataSetChanged();
            }

            // A selected message id other than -1 switches to MODE_MESSAGE, and -1 switches to
            // MODE_LOAD. A search string does not set MODE_SEARCH here.
            boolean messageMode = messagesAdapter.selectedMessageId != -1;
            if(messageMode)
                mode = MODE_MESSAGE;
            else
                mode = MODE_LOAD;

            if (chat != null) {
                refreshChat();
            }

            return;
        }

        messagesAdapter.clearItems();

        messagesAdapter.setSearchString(search);
        if(messagesAdapter.selectedMessageId != messageId) {
            messagesAdapter.selectedMessageId = messageId;
            messagesAdapter.notifyDataSetChanged();
        }

        boolean messageMode = messagesAdapter.selectedMessageId != -1;
        if(messageMode)
            mode = MODE_MESSAGE;
        else
            mode = MODE_LOAD;

        // Empty title
        if(activity != null) {
            if((MediaUtils.isLargeScreen(activity) && MediaUtils.isLandscape(activity))) {
                if(chatActionBar != null)
                    chatActionBar.setChatSubjectText("");
            } else {
                if(chatTitle != null)
                    chatTitle.setText("");
            }
        }

        // saveDraft still sees the previous chat, because chat is replaced only further down. This
        // is how the old chat's unsent input gets stored before pending items are cleared.
        saveDraft();

        clearPendingItems();

        this.chatId = chatId;

        ApiClient connection = this.connection;
        if (connection == null) {
            return;
        }

        // chat still holds the previous chat here. The delayed update is scheduled only when
        // switching away from a chat while visible and without a target message.
        if (chat != null && visible && messageId == -1) {
            postDelayedUpdate();
        }

        // A chat missing from the database leaves chat null, and refreshChat then runs clearChat.
        chat = DatabaseManager.getInstance().getChat(chatId);
        refreshChat();
    }

    /**
     * Removes the pending views and items without touching the stored draft, so the extras can
     * come back through restoreDraft.
     */
    public final void clearPendingItems() {
        if(attachmentBarLayout != null) {
            attachmentBarLayout.removeAllViews();
            attachmentBarLayout.setVisibility(View.GONE);
        }

        if(pendingItems != null)
            pendingItems.clear();
    }

    /*
    ==================
    Loading Messages
    ==================
     */

    public final void loadMessages(boolean restart) {
        MessageAdapter adapter = messagesAdapter;
        if(adapter == null || adapter.hasBeginning)
            return;

        if (loadThread != null && !restart)
            return;

        if (this.chat == null)
            return;

        if (connection == null)
            return;

        if (!MediaUtils.isNetworkAvailable(activity)) {
            DialogUtils.showToast(activity, StringResourceIds.offline_load);

            return;
        }

        final int amount = messagesAdapter.messages.size();

        Chat chat = this.chat;
        final long chatId = chat.getId();

        messagesAdapter.setProgressVisible(true);
        loadThread = new Thread(new MessageLoader(this, amount, chatId, chat));
        loadThread.start();
    }

    /**
     * Same as loadMessages but for search results, without the network check. A null or empty
     * search string loads nothing.
     */
    public final void searchMessages(boolean restart) {
        MessageAdapter adapter = messagesAdapter;
        if(adapter == null || adapter.hasBeginning)
            return;

        if (loadThread != null && !restart)
            return;

        if (this.chat == null)
            return;

        if (connection == null)
            return;

        String search = adapter.searchString;
        if(search == null)
            return;

        if(search.isEmpty())
            return;

        Chat chat = this.chat;
        final long chatId = chat.getId();

        messagesAdapter.setProgressVisible(true);

        final int amount = messagesAdapter.messages.size();

        loadThread = new Thread(new LoadMessagesTask(this, amount, search, chatId, chat));
        loadThread.start();
    }

    /*
    ==================
    Draft
    ==================
     */
    public final void restoreDraft() {
        Chat chat = this.chat;
        if (chat == null) {
            return;
        }

        if (draftPreferences == null) {
            draftPreferences = AppPreferences.getInstance(activity);
        }

        String chatIdentifier = AppPreferences.getChatKey(chat);

        if (chatIdentifier.isEmpty()) {
            return;
        }

        // Restore text
        if (messageInput != null) {
            String message = draftPreferences.getString(".draft_message_for_chat_".concat(chatIdentifier), "");

            if(!message.isEmpty()) {
                    message = CipherHelper.decryptDefault(message);
            }

            if (!message.isEmpty() && !message.equals(messageInput.getStringText())) {
                messageInput.setText(message);
                messageInput.setSelection(messageInput.getStringText().length());
            }
        }

        // Restore location
        float latitude = draftPreferences.getFloat(".draft_latitude_for_chat_".concat(chatIdentifier));
        float longitude = draftPreferences.getFloat(".draft_longitude_for_chat_".concat(chatIdentifier));

        // The location is restored only when both stored coordinates are finite.
        if(!Float.isInfinite(latitude) && !Float.isInfinite(longitude)) {
            Location location = new Location("LatLong");
            location.setLatitude(latitude);
            location.setLongitude(longitude);

            setLocation(location);
        }

        // Restore Lifespan
        long lifespan = draftPreferences.getLong(0L, ".draft_lifespan_for_chat_".concat(chatIdentifier));

        if(lifespan > 0) {
            setLifespan(lifespan);
        }

        // Restore media
        HashSet<String> filePaths = draftPreferences.getStringSet(".draft_attachments_for_chat_".concat(chatIdentifier), new HashSet<String>());
        if (filePaths.isEmpty())
            return;

        HashSet<String> unableToAttach = new HashSet<>();

        // Paths are stored encrypted. addAttachment returns true for a path already attached, so
        // restoring twice does not duplicate items. Only paths it rejects are dropped.
        for (String encryptedPath : filePaths) {
            String filePath = CipherHelper.decryptDefault(encryptedPath);

            if (!addAttachment(filePath))
                unableToAttach.add(encryptedPath);
        }

        // Remove unable to attach
        if (!unableToAttach.isEmpty()) {
            // The key is removed when no stored path survives, otherwise the shortened set is
            // written back.
            filePaths.removeAll(unableToAttach);

            if (filePaths.isEmpty()) {
                draftPreferences.remove(".draft_attachments_for_chat_".concat(chatIdentifier));
            } else {
                draftPreferences.putStringSet(".draft_attachments_for_chat_".concat(chatIdentifier), filePaths);
            }
        }
    }

    /**
     * Writes the unsent input of chat under its draft keys, removing each key whose value is
     * empty. A closed chat instead has all five keys removed and keeps no draft.
     */
    public final void saveDraft() {
        Chat chat = this.chat;
        if (chat == null) {
            return;
        }

        if (messageInput == null) {
            return;
        }

        if (draftPreferences == null) {
            draftPreferences = AppPreferences.getInstance(activity);
        }

        String chatIdentifier = AppPreferences.getChatKey(chat);
        if (chatIdentifier.isEmpty()) {
            return;
        }

        if(this.chat.isClosed()) {
            draftPreferences.remove(".draft_message_for_chat_".concat(chatIdentifier));
            draftPreferences.remove(".draft_lifespan_for_chat_".concat(chatIdentifier));
            draftPreferences.remove(".draft_latitude_for_chat_".concat(chatIdentifier));
            draftPreferences.remove(".draft_longitude_for_chat_".concat(chatIdentifier));
            draftPreferences.remove(".draft_attachments_for_chat_".concat(chatIdentifier));
            return;
        }

        // Save text
        String message = messageInput.getStringText().trim();

        if(!message.isEmpty()) {
            draftPreferences.putString(".draft_message_for_chat_".concat(chatIdentifier),
                    CipherHelper.encryptDefault(message));
        } else {
            draftPreferences.remove(".draft_message_for_chat_".concat(chatIdentifier));
        }

        // Save lifespan
        long lifespan = getPendingLifespan();

        if(lifespan > 0) {
            draftPreferences.putLong(lifespan, ".draft_lifespan_for_chat_".concat(chatIdentifier));
        } else {
            draftPreferences.remove(".draft_lifespan_for_chat_".concat(chatIdentifier));
        }

        // Save location
        Location location = getPendingLocation();

        if(location != null) {
            // Coordinates are stored as float, so precision beyond about seven significant digits
            // is lost.
            float latitude = (float) location.getLatitude();
            float longitude = (float) location.getLongitude();

            draftPreferences.putFloat(".draft_latitude_for_chat_".concat(chatIdentifier), latitude);
            draftPreferences.putFloat(".draft_longitude_for_chat_".concat(chatIdentifier), longitude);
        } else {
            draftPreferences.remove(".draft_latitude_for_chat_".concat(chatIdentifier));
            draftPreferences.remove(".draft_longitude_for_chat_".concat(chatIdentifier));
        }

        // Save media
        HashSet<String> filePaths = new HashSet<>();

        List<Attachment> attachments = getPendingAttachments();

        if(attachments != null) {
            for (Attachment attachment : attachments) {
                // addAttachment rejects null and empty paths, so items it created always have a
                // path here.
                final String filePath = attachment.getPath();
                if (!filePath.isEmpty()) {
                    final String encryptedPath = CipherHelper.encryptDefault(filePath);
                    filePaths.add(encryptedPath);
                }
            }
        }

        if(!filePaths.isEmpty()) {
            draftPreferences.putStringSet(".draft_attachments_for_chat_".concat(chatIdentifier),
                    filePaths);
        } else {
            draftPreferences.remove(".draft_attachments_for_chat_".concat(chatIdentifier));
        }
    }

    /**
     * Debounces the delayed update: each call cancels the pending run and schedules the same
     * runnable again 2000 ms out. Three calls 500 ms apart result in one run, 2000 ms after the
     * last call.
     */
    public final void postDelayedUpdate() {
        if(postedUpdateRunnable == null) {
            postedUpdateRunnable = new ChatViewTaskRunnable(this, 3);
        } else {
            removeCallbacks(postedUpdateRunnable);
        }

        postDelayed(postedUpdateRunnable, 2000L);
    }

    /*
       ==================
       Panels
       ==================
        */
    public final void toggleEmojiPanel() {
        if (communicationLayout == null) {
            return;
        }

        if (emojiInputPanel == null) {
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            emojiInputPanel = new EmojiPanel(activity, metrics.widthPixels, minKeyboardHeight, this);
        }

        if (emojiInputPanel.isShowing()) {
            emojiInputPanel.dismiss();
            setSoftInputVisible(false);
        } else {
            if (!keyboardVisible) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                if (!messageInput.isFocused()) {
                    messageInput.requestFocus();
                }
            }

            postDelayed(getCheckKeyboardRunnable(), 1000L);

            final IBinder windowToken = communicationLayout.getWindowToken();
            if (windowToken != null) {
                emojiInputPanel.showAtLocation(communicationLayout, Gravity.BOTTOM, 0, 0);

                // When the special input panel is already open, ChatViewTaskRunnable code 1 runs
                // on a new thread.
                if (getSpecialInputPanelOpen()) {
                    Thread thread = new Thread(new ChatViewTaskRunnable(this, 1));
                    thread.start();
                }
            }
        }
    }

    /**
     * Mirrors toggleEmojiPanel for the special input panel. The keyboard check is posted on the
     * message list rather than on this view, and code 0 runs when the emoji panel is already open.
     */
    public final void toggleSpecialInputPanel() {
        if (communicationLayout == null) {
            return;
        }

        if (specialInputPanel == null) {
            final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            specialInputPanel = new SpecialInputPopup(activity, metrics.widthPixels,
                    minKeyboardHeight, this);
        }

        if (specialInputPanel.isShowing()) {
            specialInputPanel.dismiss();
            setSoftInputVisible(false);
        } else {
            if (!keyboardVisible) {
                final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                if (!messageInput.isFocused()) {
                    messageInput.requestFocus();
                }
            }

            if (messagesListView != null) {
                messagesListView.postDelayed(getCheckKeyboardRunnable(), 1000L);
            }

            final IBinder windowToken = communicationLayout.getWindowToken();
            if (windowToken != null) {
                specialInputPanel.showAtLocation(communicationLayout, Gravity.BOTTOM, 0, 0);

                if (getEmojiPanelOpen()) {
                    Thread thread = new Thread(new ChatViewTaskRunnable(this, 0));
                    thread.start();
                }
            }
        }
    }

    public final void showProgress(final String message) {
        if(progressPanel == null) {
            progressPanel = new ProgressPanel(activity, messagesListView, message);
            progressPanel.setOnDismissListener(new ChatViewDismissListener(this, 1));
        } else {
            // A reused popup only gets its text replaced, so one instance serves every progress
            // message.
            TextView content = (CustomTextView) progressPanel.content;
            if(content != null) {
                content.setText(message);
            }
        }

        if(keyboardVisible) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        // The requested orientation is fixed to the current portrait or landscape orientation, so
        // the screen does not rotate while the progress popup shows.
        int rotation = activity.getResources().getConfiguration().orientation;
        int screenOrientation;
        if(rotation == Configuration.ORIENTATION_LANDSCAPE) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(screenOrientation);

        progressPanel.show();
    }

    /**
     * Switches between search mode and load mode. A call that asks for the current mode is
     * ignored, while turning search off from message mode still switches to load mode. Items are
     * cleared first. Leaving search empties the search field and reloads through refreshChat
     * before updateChatUi redraws.
     */
    public void setSearchMode(boolean visible) {
        if((visible && mode == MODE_SEARCH) || (!visible && mode == MODE_LOAD)) {
            return;
        }

        messagesAdapter.clearItems();

        boolean tablet = (MediaUtils.isLargeScreen(activity) && MediaUtils.isLandscape(activity));

        if(visible) {
            mode = MODE_SEARCH;
        } else {
            mode = MODE_LOAD;

            if(tablet) {
                chatActionBar.setSearchText("");
            } else {
                chatTitleSearchText.setText("");
            }

            refreshChat();
        }

        updateChatUi();

        // The keyboard and focus follow the search field in use: the action bar's field on a large
        // landscape screen, the title row's field otherwise. Entering search shows the keyboard
        // and puts the cursor at the end, and leaving search clears focus and hides the keyboard.
        if(tablet) {
            if(chatActionBar.searchEdit != null) {
                if(visible) {
                    InputMethodManager imm = (InputMethodManager) chatActionBar.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }

                    if (!chatActionBar.searchEdit.isFocused() && chatActionBar.searchEdit.requestFocus()) {
                        chatActionBar.searchEdit.setSelection(chatActionBar.searchEdit.getStringText().length());
                    }
                } else {
                    if (chatActionBar.searchEdit.isFocused())
                        chatActionBar.searchEdit.clearFocus();

                    IBinder windowToken = chatActionBar.searchEdit.getWindowToken();
                    if (windowToken != null) {
                        InputMethodManager imm = (InputMethodManager) chatActionBar.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(chatActionBar.searchEdit.getWindowToken(), 0);
                        }
                    }
                }
            }
        } else {
            if(visible) {
                final InputMethodManager imm = (InputMethodManager) ((Context) activity).getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                if (!chatTitleSearchText.isFocused() && chatTitleSearchText.requestFocus()) {
                    chatTitleSearchText.setSelection(chatTitleSearchText.getStringText().length());
                }
            } else {
                if (chatTitleSearchText.isFocused())
                    chatTitleSearchText.clearFocus();

                IBinder windowToken = chatTitleSearchText.getWindowToken();
                if (windowToken != null) {
                    InputMethodManager imm = (InputMethodManager) ((Context) activity).getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(chatTitleSearchText.getWindowToken(), 0);
                    }
                }
            }
        }
    }

    /**
     * Stores mode, chat id, cache flag, search, selected message, panel tabs, scroll position and
     * shown message ids. The search and message id are written only when set, and the scroll
     * position only when the list is not stuck to the bottom.
     */
    public final void saveState(Bundle savedState) {
        savedState.putInt(getResources().getString(ResourceKeys.key_mode), mode);
        savedState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);
        savedState.putBoolean(getResources().getString(ResourceKeys.key_load_from_cache), loadFromCache);

        MessageAdapter messagesAdapter1 = messagesAdapter;

        final String search = messagesAdapter1.searchString;
        if(search != null)
            savedState.putString(getResources().getString(ResourceKeys.key_search_text), search);

        final long messageId = messagesAdapter1.selectedMessageId;
        if(messageId != -1L) {
            savedState.putLong(getResources().getString(ResourceKeys.key_message_id), messageId);
        }

        if(specialInputPanel != null)
            savedState.putInt(getResources().getString(ResourceKeys.key_special_input_index), SpecialInputPopup.selectedPage);

        if(emojiInputPanel != null)
            savedState.putInt(getResources().getString(ResourceKeys.key_emo_input_index), EmojiPanel.selectedTab);

        if(messagesListView != null) {
            if(!messagesListView.stickToBottom) {
                savedState.putInt(getResources().getString(ResourceKeys.key_list_position), messagesListView.getFirstVisiblePosition());

                View view = messagesListView.getChildAt(0);
                if (view != null)
                    savedState.putInt(getResources().getString(ResourceKeys.key_list_offset), view.getTop());
            }
        }

        if(messagesAdapter != null) {
            long[] ids = null;
            List<MessageData> messageDataList = messagesAdapter.messages;
            // With no messages, ids stays null and a null array is stored, which makes
            // restoreState's pendingMessageIds null again.
            if (!messageDataList.isEmpty()) {
                ids = new long[messageDataList.size()];

                int index = 0;
                for (MessageData messageData : messageDataList) {
                    ids[index] = messageData.getId();
                    ++index;
                }
            }

            savedState.putLongArray(getResources().getString(ResourceKeys.key_message_ids), ids);
        }

        savedState.putInt(getResources().getString(ResourceKeys.key_messages_count), messagesSent);
    }

    /**
     * Reads back what saveState wrote, plus lifespan, location and attachment keys when they are
     * present. pendingMessageIds and the list position are set before refreshChat runs, which is
     * what lets refreshChat restore the old list. Without a bundle, the fields reset to load mode
     * with no saved list.
     */
    public final void restoreState(Bundle savedState) {
        long messageId = -1L;
        String searchString = "";
        chatId = -1L;

        if (savedState != null) {
            mode = savedState.getInt(getResources().getString(ResourceKeys.key_mode), 0);
            chatId = savedState.getLong(getResources().getString(ResourceKeys.key_chat_id), -1L);
            loadFromCache = savedState.getBoolean(getResources().getString(ResourceKeys.key_load_from_cache), true);

            searchString = savedState.getString(getResources().getString(ResourceKeys.key_search_text));
            messageId = savedState.getLong(getResources().getString(ResourceKeys.key_message_id), -1L);

            long lifespan = savedState.getLong(getResources().getString(ResourceKeys.key_lifespan), -1L);
            if(lifespan != -1L) {
                setLifespan(lifespan);
            }

            double latitude = savedState.getDouble(activity.getResources().getString(ResourceKeys.key_location_latitude), Double.NEGATIVE_INFINITY);
            double longitude = savedState.getDouble(activity.getResources().getString(ResourceKeys.key_location_longitude), Double.NEGATIVE_INFINITY);

            if (!Double.isInfinite(latitude) && !Double.isInfinite(longitude)) {
                Location location = new Location("LatLong");
                location.setLatitude(latitude);
                location.setLongitude(longitude);

                setLocation(location);
            }

            String[] attachments = savedState.getStringArray(getResources().getString(ResourceKeys.key_attachment_paths));
            if (attachments != null) {
                for (String attachmentPath : attachments) {
                    addAttachment(attachmentPath);
                }
            }

            pendingMessageIds = savedState.getLongArray(getResources().getString(ResourceKeys.key_message_ids));
            savedListPosition = savedState.getInt(getResources().getString(ResourceKeys.key_list_position), -1);
            savedListOffset = savedState.getInt(getResources().getString(ResourceKeys.key_list_offset), 0);
            messagesSent = savedState.getInt(getResources().getString(ResourceKeys.key_messages_count), 0);
        } else {
            mode = 0;
            pendingMessageIds = null;
            savedListPosition = -1;
            savedListOffset = 0;
            messagesSent = 0;
        }

        MessageAdapter messagesAdapter1 = messagesAdapter;
        if(messagesAdapter1 != null) {
            messagesAdapter1.setSearchString(searchString);

            if (messagesAdapter1.selectedMessageId != messageId) {
                messagesAdapter1.selectedMessageId = messageId;
                messagesAdapter1.notifyDataSetChanged();
            }
        }

        // The action bar comes from the activity on each restore, and its title, whiteboard and
        // search listeners use the same codes as the title row.
        chatActionBar = activity.provideActionBar();

        if(chatActionBar != null) {
            chatActionBar.setOnTitleClickListener(new ChatViewClickListener(this, 5));
            chatActionBar.setOnWhiteboardClickListener(new ChatViewClickListener(this, 2));
            chatActionBar.setSearchTextWatcher(new ChatInputWatcher(this, 1));

            if((MediaUtils.isLargeScreen(activity) && MediaUtils.isLandscape(activity))) {
                if (mode == MODE_SEARCH) {
                    chatActionBar.setMode(2);
                    chatActionBar.setSearchText(searchString);
                } else {
                    chatActionBar.setMode(1);
                }
            }
        }

        // A saved chat id that is no longer in the database shows an error, and clearChat then
        // resets the view.
        if (chatId != -1) {
            chat = DatabaseManager.getInstance().getChat(chatId);

            if(chat != null) {
                refreshChat();
            } else {
                DialogUtils.showMessage(activity, StringResourceIds.unable_to_load_chat, false, keyboardVisible);
            }
        }

        if(chat == null) {
            clearChat();
        }
    }

    /*
    ==================
    Setters
    ==================
     */

    public final void setLifespan(long lifespan) {
        if (lifespan <= 0) {
            return;
        }

        for (SpecialInputView pendingItem : pendingItems) {
            if (pendingItem.getLifespan() > 0) {
                pendingItem.setLifespan(lifespan);

                return;
            }
        }

        SpecialInputView newPendingItem = createPendingItem();
        newPendingItem.setLifespan(lifespan);
        addPendingItem(newPendingItem);

        String chatIdentifier = AppPreferences.getChatKey(chat);
        if(chatIdentifier.isEmpty()) {
            return;
        }

        // Save lifespan
        draftPreferences.putLong(lifespan, ".draft_lifespan_for_chat_".concat(chatIdentifier));
    }

    /**
     * Same pattern as setLifespan for the single location item, storing the coordinates as floats.
     */
    public final void setLocation(Location location) {
        if (location == null) {
            return;
        }

        for (SpecialInputView pendingItem : pendingItems) {
            if (pendingItem.getLocation() != null) {
                pendingItem.setLocation(location);

                return;
            }
        }

        SpecialInputView newPendingItem = createPendingItem();
        newPendingItem.setLocation(location);
        addPendingItem(newPendingItem);

        String chatIdentifier = AppPreferences.getChatKey(chat);
        if(chatIdentifier.isEmpty()) {
            return;
        }

        // Save location
        float latitude = (float) location.getLatitude();
        float longitude = (float) location.getLongitude();

        draftPreferences.putFloat(".draft_latitude_for_chat_".concat(chatIdentifier), latitude);
        draftPreferences.putFloat(".draft_longitude_for_chat_".concat(chatIdentifier), longitude);
    }

    /**
     * Returns true when the file is attached or was already attached, and false on an empty path,
     * too many files, a size problem, or a missing chat or account. File.length gives 0 for a
     * missing file, so such a file passes the size check.
     */
    public final boolean addAttachment(final String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }

        // Check if file is already added
        for (SpecialInputView pendingItem : pendingItems) {
            final Attachment attachment = pendingItem.getAttachment();
            if (attachment == null) {
                continue;
            }

            if (filePath.equals(attachment.getPath())) {
                return true;
            }
        }

        // The count limit falls back to 10 files without an account and is included in the error
        // text.
        if (!canAddAttachments(1)) {
            String errorMessage = activity.getResources().getString(StringResourceIds.send_file_count_limit);
            Account account = accountSettings.account;
            errorMessage += ":" + (account == null ? 10L : account.getFilesLimit());
            DialogUtils.showMessage(activity, errorMessage, true, keyboardVisible);
            return false;
        }

        String mimeType = MediaUtils.getMimeType(filePath);

        File file = new File(filePath);
        long size = file.length();

        Account account = accountSettings.account;
        long fileSizeLimit = account == null ? 104857600L : account.getFileSizeLimit();
        boolean beyondLimit = size > fileSizeLimit;

        boolean couldAutomaticCompress = false;
        // An oversized compressible file is judged by its estimated size at LOW quality. With a
        // 100 MiB limit, a 150 MiB video estimated at 60 MiB is attached at its original size, but
        // one estimated at 120 MiB is refused with the compress message.
        if(beyondLimit && AttachmentUtils.canCompress(filePath, mimeType)) {
            couldAutomaticCompress = true;

            long sizeAfterCompression;
            if(mimeType.startsWith("image/")) {
                sizeAfterCompression = AttachmentUtils.estimateImageSize(filePath,
                        size, ChatTarget.LOW);
            } else {
                sizeAfterCompression = AttachmentUtils.estimateVideoSize(filePath,
                        size, ChatTarget.LOW);
            }

            beyondLimit = sizeAfterCompression > fileSizeLimit;
        }

        if (beyondLimit && !couldAutomaticCompress) {
            String errorMessage = activity.getResources().getString(StringResourceIds.send_file_limit_upload);
            errorMessage += ":" + MediaUtils.formatSize(fileSizeLimit);
            errorMessage += " " + "(" + file.getName() + ")";

            DialogUtils.showMessage(activity, errorMessage, true, keyboardVisible);
        } else if (beyondLimit && couldAutomaticCompress) {
            String errorMessage = activity.getResources().getString(StringResourceIds.send_file_to_compress);
            errorMessage += ":" + MediaUtils.formatSize(fileSizeLimit);
            errorMessage += " " + "(" + file.getName() + ")";

            DialogUtils.showMessage(activity, errorMessage, true, keyboardVisible);
        } else {
            final Chat chat = this.chat;
            if (chat == null) {
                return false;
            }

            Account sender = null;
            try {
                sender = chat.getAccount();
            } catch (AccountException ignored) {}

            if (sender == null) {
                return false;
            }

            final Attachment attachment = new Attachment();
            attachment.setAccountJid(sender.getJid());
            attachment.setSize(size);
            attachment.setPath(filePath);
            attachment.setName(file.getName());
            attachment.setMime(mimeType);

            final SpecialInputView newPendingItem = createPendingItem();
            newPendingItem.setAttachment(attachment);
            addPendingItem(newPendingItem);

            // The new encrypted path is added to the stored set at once, so the draft keeps the
            // attachment even without a later saveDraft.
            String chatIdentifier = AppPreferences.getChatKey(this.chat);
            if (chatIdentifier.isEmpty()) {
                return true;
            }

            // Save media
            HashSet<String> filePaths = draftPreferences.getStringSet(".draft_attachments_for_chat_".concat(chatIdentifier), new HashSet<String>());

            final String encryptedPath = CipherHelper.encryptDefault(filePath);
            filePaths.add(encryptedPath);

            draftPreferences.putStringSet(".draft_attachments_for_chat_".concat(chatIdentifier), filePaths);

            return true;
        }

        return false;
    }

    /*
    ==================
    Getters
    ==================
     */

    public ArrayList<UserInfo> getParticipants() {
        return participants;
    }

    public Chat getChatData() {
        return chat;
    }

    /**
     * Reads the loaded chat rather than chatId, so it returns -1 during the gap in openChat before
     * the new chat is loaded.
     */
    public long getChatId() {
        Chat chat = this.chat;
        if(chat != null) {
            return chat.getId();
        }

        return -1;
    }

    public int getMessagesSent() {
        return messagesSent;
    }

    /**
     * Returns the first positive lifespan among the pending items, or 0 when there is none.
     */
    private long getPendingLifespan() {
        for (SpecialInputView pendingItem : pendingItems) {
            long lifespan = pendingItem.getLifespan();
            if (lifespan > 0) {
                return lifespan;
            }
        }

        return 0;
    }

    private Location getPendingLocation() {
        for (SpecialInputView pendingItem : pendingItems) {
            Location location = pendingItem.getLocation();
            if (location != null) {
                return location;
            }
        }

        return null;
    }

    private int getPendingAttachmentFileCount() {
        int count = 0;

        final Iterator<SpecialInputView> iterator = pendingItems.iterator();

        while (iterator.hasNext()) {
            SpecialInputView pendingItem = iterator.next();
            if(pendingItem.getAttachment() != null)
                ++count;
        }

        return count;
    }

    /**
     * Returns null, not an empty list, when nothing is attached. Callers check for both.
     */
    private List<Attachment> getPendingAttachments() {
        List<Attachment> attachments = null;

        for (SpecialInputView pendingItem : pendingItems) {
            Attachment attachment = pendingItem.getAttachment();
            if (attachment == null) {
                continue;
            }

            if (attachments == null) {
                attachments = new ArrayList<>();
            }

            attachments.add(attachment);
        }

        return attachments;
    }

    /**
     * Each call builds a new StorageProvider with code 5.
     */
    private AttachmentProgressState getCompressCallback() {
        return new StorageProvider(this, 5);
    }

    /**
     * Checks whether count more files fit next to those already pending. With 8 pending, count 3
     * and the default limit of 10, 11 exceeds 10, so it returns false.
     */
    public final boolean canAddAttachments(int count) {
        long filesCount = count + getPendingAttachmentFileCount();

        Account account = accountSettings.account;
        return filesCount <= (account == null ? 10L : account.getFilesLimit());
    }

    /*
    ==================
    Pending items
    ==================
     */
    public final SpecialInputView createPendingItem() {
        SpecialInputView newPendingItem = new SpecialInputView(activity);
        newPendingItem.setRemoveClickListener(new AttachmentClickListener(11, this, newPendingItem));
        newPendingItem.setId(View.generateViewId());

        return newPendingItem;
    }

    /**
     * Adds to the list and to the attachment bar only when not already there, and reveals the bar
     * when it gets its first child.
     */
    public final void addPendingItem(SpecialInputView pendingItem) {
        if (!pendingItems.contains(pendingItem)) {
            pendingItems.add(pendingItem);
        }

        ViewGroup pendingItemContainer = attachmentBarLayout;
        if (pendingItem.getParent() != pendingItemContainer) {
            pendingItemContainer.addView(pendingItem);

            if (pendingItemContainer.getChildCount() == 1) {
                pendingItemContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void onEmojiSelected(int emojiId) {}

    /**
     * With a plain cursor, the text is rebuilt without the character before it: "abc" with the
     * cursor at 2 becomes "ac" with the cursor at 1. A selection is deleted in place. A cursor at
     * 0 replaces an empty range, which changes nothing.
     */
    public final void deleteBackward() {
        int cursorStart = messageInput.getSelectionStart();
        int cursorEnd = messageInput.getSelectionEnd();
        Editable editable = messageInput.getEditableText();

        if(editable == null)
            return;

        int editableLength = editable.length();
        if (editableLength > 0) {
            if (cursorStart == cursorEnd && cursorStart > 0) {
                CharSequence newText = TextUtils.concat(editable.subSequence(0, cursorStart - 1), editable.subSequence(cursorStart, editable.length()));
                messageInput.setText(newText);
                messageInput.setSelection(cursorStart - 1);
            } else {
                editable.replace(cursorStart, cursorEnd, "", 0, 0);
            }
        }
    }

    @Override
    public final void onEmojiRemoved(String text) {}

    /**
     * Replaces the selection with the emoji text. When EmojiCatalog has a drawable for it, the
     * inserted range gets a drawable span one pixel smaller than the emoji_size dimension. A resId
     * of 0 leaves plain text.
     */
    @Override
    public final void onSelected(String emoji) {
        final String emojiText = EmojiCatalog.codeToEmoji(emoji);
        int cursorStart = messageInput.getSelectionStart();
        int cursorEnd = messageInput.getSelectionEnd();
        Editable editable = messageInput.getEditableText();

        if(editable == null)
            return;

        editable.replace(cursorStart, cursorEnd, emojiText);

        // Resolve drawable span
        int resId = EmojiCatalog.getDrawableId(emoji);
        if(resId == 0) {
            return;
        }

        int emojiSpanSize = activity.getResources().getDimensionPixelSize(R.dimen.emoji_size) - 1;

        // Create span for emoji
        TextUtil.setDrawableSpan(activity.getResources(), editable, resId,
                cursorStart, cursorStart + emojiText.length(), emojiSpanSize, emojiSpanSize);
    }

    @Override
    public void onEvent(final ConnectionMessage message) {
        ConnectionMessage.EventType eventType = message.getEventType();

        // On connect, the open chat is saved through the connection. ChatViewTaskRunnable code 10
        // is posted only while the message list is empty. Logging out and a cleared cache post
        // code 11.
        if (eventType == ConnectionMessage.EventType.XMPP_CONNECTED) {
            Chat chat = this.chat;
            if (chat != null) {
                // Update chat
                ApiClient connection = this.connection;
                if (connection != null) {
                    connection.saveChat(chat);
                }

                BaseAdapter messagesAdapter = this.messagesAdapter;
                if (messagesAdapter != null && messagesAdapter.isEmpty()) {
                    post(new ChatViewTaskRunnable(this, 10));
                }
            }
        } else if (eventType == ConnectionMessage.EventType.LOGGING_OUT
                || eventType == ConnectionMessage.EventType.CLEARED_CACHE) {
            post(new ChatViewTaskRunnable(this, 11));
        }
    }

    @Override
    public void onEvent(final DisclaimerUpdateMessage message) {
        Chat chat = message.getChat();
        if(chat == null)
            return;

        Chat chatData = this.chat;

        // Other chat
        if(chatData == null || chat.getId() != chatData.getId()) {
            return;
        }

        final Chat chatFromDb = DatabaseManager.getInstance().getChat(chat.getId());
        if(chatFromDb == null) {
            return;
        }

        // The fresh database copy replaces chat before the task is posted, so the posted code 12
        // sees the updated chat.
        this.chat = chatFromDb;

        post(new ChatViewTaskRunnable(this, 12));
    }

    @Override
    public void onEvent(CallStatusMessage message) {
        CallStatusMessage.EventType eventType = message.getEventType();

        // Call setup posts code 13. A call ending posts code 14 only in the layout that uses the
        // title row, not the action bar.
        if (eventType == CallStatusMessage.EventType.SETTING_UP_CALL) {
            post(new ChatViewTaskRunnable(this, 13));
        } else if (eventType == CallStatusMessage.EventType.CALL_ENDED) {
            if (!(MediaUtils.isLargeScreen(activity) && MediaUtils.isLandscape(activity))) {
                post(new ChatViewTaskRunnable(this, 14));
            }
        }
    }
}
