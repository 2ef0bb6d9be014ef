package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import colors.ColorUtils;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.components.ProgressCircle;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.ChatStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.messages.PresenceMessage;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.UserInfo;

import config.LogSettings;

import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.MessageBus;

import io.objectbox.Box;
import io.objectbox.Cursor;
import io.objectbox.exception.DbException;

import app.media.MediaUtils;
import app.media.TaskExecutor;

import app.menu.ActionBarMenu;

import app.model.StatusType;

import app.store.DatabaseManager;

import app.ui2.AccountStatusRunnable;
import app.ui2.ActionBarMenuClickListener;
import app.ui2.ActionBarUpdateTask;
import app.ui2.DispatchTask;
import app.ui2.StartCallClickListener;

import app.text.TextUtil;

import theme.SettingKey;
import theme.ThemeColor;

import app.ui.AnimationIds;
import app.ui.ChatBaseActivity;
import app.ui.ChatMenuItemListener;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

/**
 * Top bar with three layouts chosen by setMode: 0 shows logo, status and company; 1 shows back
 * button and chat subject; 2 shows the search field. Bus events never change views directly; each
 * handler posts a task to this view.
 */
public class CustomActionBar extends RelativeLayout implements ThemeUpdateMessage.ThemeUpdateListener, ChatStatusMessage.ChatStatusListener, PresenceMessage.PresenceListener, MessageStatusMessage.MessageStatusListener, AccountStatusMessage.AccountListener, ConnectionMessage.ConnectionListener, CallStatusMessage.CallStatusListener
{
    public static final int MODE_NONE = 0;
    /**
     * -1 matches no mode, so the first setMode with 0, 1 or 2 always applies its layout.
     */
    public int mode = -1;
    public Context context;
    public ApiClient session;
    public CallManager settings;
    public AppPreferences preferences;
    public ChatBaseActivity chatCallbacks;
    public Account account;

    public boolean syncing;

    public View statusButton;
    public WebImageView logo;
    public StatusView statusView;

    public RelativeLayout callButton, whiteboardButton;
    public ImageView searchImage;
    public View menuButton;
    public RelativeLayout companyLayout;
    public View companyArrow;
    public RoundedBackground unreadBackground;
    public CustomTextView unreadText;
    public ProgressCircle progressCircle;
    public CustomTextView companyName, companyDetail;

    public View backButton;
    public ImageView backImage;
    public View subjectButton;
    public CustomTextView subjectText;
    public CustomEditText searchEdit;

    public ActionBarMenu popupMenu;

    public ActionBarUpdateTask modeUpdateRunnable;
    public boolean canCallInCurrentChat, hasWhiteboardInCurrentChat;

    public CustomActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Once context is set the view is already initialised, and running this again would
        // register duplicate bus listeners.
        if(this.context != null)
            return;

        this.context = context;

        if(context instanceof ChatBaseActivity) this.chatCallbacks = (ChatBaseActivity) context;

        // Singletons are only fetched at runtime. In the layout editor session, settings and
        // preferences stay null, which the preferences checks below allow for.
        if(!isInEditMode())
        {
            this.session = ApiClient.getInstance(context);
            this.settings = CallManager.getInstance(context);
            this.preferences = AppPreferences.getInstance(context);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no child views exist. Their fields stay null, which is why several
        // update methods check for null first.
        if(inflater == null) return;

        inflater.inflate(LayoutIds.custom_action_bar, this);

        syncing = false;

        // These subscriptions are removed in onDetachedFromWindow, but only when the host activity
        // is finishing.
        MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        MessageBus.getInstance().addListener(this, ChatStatusMessage.getType());
        MessageBus.getInstance().addListener(this, PresenceMessage.getType());
        MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());
        MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().addListener(this, CallStatusMessage.getType());

        ColorTransitionView color = (ColorTransitionView) findViewById(IdRes.custom_action_bar_color);
        if(!isInEditMode()) color.setThemeColor(ThemeColor.TOP);

        Resources res = context.getResources();
        // Converts a 0-255 alpha resource to a 0-1 fraction, e.g. 204 becomes 0.8. The same
        // fraction dims every icon and text in the bar.
        float alphaPercentage = res.getInteger(AnimationIds.action_bar_alpha) / 255F;

        statusButton = findViewById(IdRes.custom_action_bar_status_button);

        if(!isInEditMode()) ColorUtils.applyThemeColor(statusButton, ThemeColor.TOP_ACTIVE, true);

        if(preferences != null)
        {
            if(preferences.getBooleanSetting(".disable_status_menu", false))
                statusButton.setEnabled(false);
        }

        logo = (WebImageView) findViewById(IdRes.custom_action_bar_logo);
        logo.setFallbackResId(DrawableIds.logo);
        if(!isInEditMode())
        {
            SettingKey settingKey = SettingKey.TOP_BAR_LOGO;
            String logoUrl = null;
            LogSettings customSettings = ColorUtils.customTheme;
            if(customSettings != null)
            {
                Object value = customSettings.get(settingKey);
                if(value instanceof String) logoUrl = (String) value;
            }
            // Fall back to the default settings when no custom logo is set
            if(logoUrl == null || logoUrl.isEmpty())
            {
                Object value = ColorUtils.defaultTheme.get(settingKey);
                if(value instanceof String) logoUrl = (String) value;
                else logoUrl = null;

                // logoUrl is never null past this point. Empty means no URL, so the fallback
                // drawable is shown.
                if(logoUrl == null) logoUrl = "";
            }

            // Only the fallback logo is dimmed in dark mode; a configured logo keeps full opacity.
            if(logoUrl.isEmpty() && ColorUtils.isDefaultTheme())
                logo.setAlpha(alphaPercentage);
            else
                logo.setAlpha(1F);

            logo.setUrl(logoUrl);
        }

        float statusViewRadius = res.getDimension(DimenIds.action_bar_status_view_radius);
        float borderWidth = res.getDimension(DimenIds.action_bar_status_view_border_width);

        int borderColor = TextUtil.getColorCompat(context.getResources(), ColorResources.action_bar_status_view_border);

        int statusViewAlpha = res.getInteger(AnimationIds.action_bar_status_view_border_alpha);

        statusView = (StatusView) findViewById(IdRes.custom_action_bar_status_view);
        statusView.setRadius(statusViewRadius);
        statusView.setUseTransition(true);
        statusView.strokeWidth = borderWidth;
        statusView.strokeColor = borderColor;
        statusView.strokeAlpha = statusViewAlpha;
        statusView.invalidate();

        callButton = findViewById(IdRes.custom_action_bar_call_button);
        if(!isInEditMode()) ColorUtils.applyThemeColor(callButton, ThemeColor.TOP_ACTIVE, true);
        callButton.setOnClickListener(new StartCallClickListener());

        ImageView callImage = (ImageView) findViewById(IdRes.custom_action_bar_call_image);
        callImage.setAlpha(alphaPercentage);

        whiteboardButton = findViewById(IdRes.custom_action_bar_whiteboard_button);
        if(!isInEditMode()) ColorUtils.applyThemeColor(whiteboardButton, ThemeColor.TOP_ACTIVE, true);
        ImageView whiteboardImage = (ImageView) findViewById(IdRes.custom_action_bar_whiteboard_image);
        whiteboardImage.setAlpha(alphaPercentage);

        searchImage = (ImageView) findViewById(IdRes.custom_action_bar_search_image);
        searchImage.setAlpha(alphaPercentage);

        menuButton = findViewById(IdRes.custom_action_bar_menu_button);
        if(!isInEditMode()) ColorUtils.applyThemeColor(menuButton, ThemeColor.TOP_ACTIVE, true);
        ImageView menuImage = (ImageView) findViewById(IdRes.custom_action_bar_menu_image);
        menuImage.setAlpha(alphaPercentage);

        if(preferences != null)
        {
            if(preferences.getBooleanSetting(".disable_main_menu", false))
            {
                menuButton.setVisibility(GONE);
                menuImage.setVisibility(GONE);
            }
            else
            {
                menuButton.setOnClickListener(new ActionBarMenuClickListener(this, 0));
            }
        }
        else
        {
            menuButton.setOnClickListener(new ActionBarMenuClickListener(this, 0));
        }

        companyLayout = (RelativeLayout) findViewById(IdRes.custom_action_bar_company_layout);
        if(!isInEditMode()) ColorUtils.applyThemeColor(companyLayout, ThemeColor.TOP_ACTIVE, true);
        companyLayout.setOnClickListener(new ActionBarMenuClickListener(this, 1));

        companyArrow = findViewById(IdRes.custom_action_bar_company_arrow_image);
        companyArrow.setAlpha(alphaPercentage);

        unreadBackground = (RoundedBackground) findViewById(IdRes.custom_action_bar_unread_layout);

        int unreadBackgroundColor = TextUtil.getColorCompat(context.getResources(), ColorResources.unread_span_background);
        unreadBackground.setColor(unreadBackgroundColor);
        unreadBackground.setMaxRoundEdge(getResources().getDimension(DimenIds.unread_round_radius));

        unreadText = (CustomTextView) findViewById(IdRes.custom_action_bar_unread);

        progressCircle = (ProgressCircle) findViewById(IdRes.custom_action_bar_progress);
        progressCircle.setThemeColor(ThemeColor.BUTTON);
        progressCircle.setDrawOffColor(false);
        progressCircle.setIndeterminate(true);

        companyName = (CustomTextView) findViewById(IdRes.custom_action_bar_company_name);
        companyName.setAlpha(alphaPercentage);

        companyDetail = (CustomTextView) findViewById(IdRes.custom_action_bar_company_detail);
        companyDetail.setAlpha(alphaPercentage);

        backButton = findViewById(IdRes.custom_action_bar_back_button);
        if(!isInEditMode()) ColorUtils.applyThemeColor(backButton, ThemeColor.TOP_ACTIVE, true);

        backImage = (ImageView) findViewById(IdRes.custom_action_bar_back_image);
        backImage.setAlpha(alphaPercentage);

        subjectButton = findViewById(IdRes.custom_action_bar_subject_button);
        if(!isInEditMode()) ColorUtils.applyThemeColor(subjectButton, ThemeColor.TOP_ACTIVE, true);
        if(preferences != null)
        {
            if(preferences.getBooleanSetting(".disable_chat_options", false))
                subjectButton.setEnabled(false);
        }

        subjectText = (CustomTextView) findViewById(IdRes.custom_action_bar_subject_text);
        subjectText.setAlpha(alphaPercentage);

        searchEdit = (CustomEditText) findViewById(IdRes.custom_action_bar_search_edit);
        searchEdit.setAlpha(alphaPercentage);

        popupMenu = new ActionBarMenu(context, menuButton);
        if(chatCallbacks != null)
        {
            // One listener is stored on the activity and reused by every bar it hosts.
            if(chatCallbacks.menuItemClickListener == null)
                chatCallbacks.menuItemClickListener = new ChatMenuItemListener(chatCallbacks, 0);
            popupMenu.setOnMenuItemClickListener(chatCallbacks.menuItemClickListener);
        }

        if(!isInEditMode())
        {
            // Starts in the syncing state if a sync is already running. Afterwards only
            // ConnectionMessage events change this flag.
            syncing = TaskExecutor.isRunning() || session.syncing;

            Account account = session.getCurrentAccount();
            if(account != null) setCurrentAccount(account);
        }
        else
        {
            syncing = false;
        }

        setMode(mode);
    }

    public final void updateUnreadVisibility()
    {
        if(unreadText == null || unreadBackground == null)
            return;
        // The unread badge is shown only on the account screen, only when not syncing, and only
        // with non-empty text.
        if(mode == 0 && !syncing && !unreadText.getStringText().isEmpty())
            unreadBackground.setVisibility(View.VISIBLE);
        else
            unreadBackground.setVisibility(View.GONE);
    }

    public final void updateCallButtons()
    {
        if(callButton == null || whiteboardButton == null)
            return;
        // Outside chat mode, or when search is not enabled, both buttons are hidden whatever the
        // chat flags say.
        if(mode == 1 && chatCallbacks.isSearchEnabled())
        {
            if(mode == 1 && !settings.hasChat() && canCallInCurrentChat && MediaUtils.isUnsupportedDevice(context))
                callButton.setVisibility(View.VISIBLE);
            else
                callButton.setVisibility(View.GONE);

            if(mode == 1 && hasWhiteboardInCurrentChat)
                whiteboardButton.setVisibility(View.VISIBLE);
            else
                whiteboardButton.setVisibility(View.GONE);
        }
        else
        {
            callButton.setVisibility(View.GONE);
            whiteboardButton.setVisibility(View.GONE);
        }
    }

    public final void updateCompanySwitch()
    {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        long accountAmount = 0L;
        // The reader is released even if count throws. On a DbException the count stays 0, so
        // switching is disabled.
        try
        {
            Box box = databaseManager.getAccountBox();
            Cursor cursor = box.getReader();
            long count;
            try
            {
                count = cursor.count(0L);
            }
            finally
            {
                box.releaseReader(cursor);
            }
            accountAmount = count;
        }
        catch(DbException e)
        {
            databaseManager.onDatabaseError(e);
        }

        // With fewer than two accounts there is nothing to switch to. The arrow is shown only in
        // mode 0.
        if(accountAmount < 2)
        {
            companyLayout.setEnabled(false);
            companyArrow.setVisibility(View.GONE);
        }
        else
        {
            companyLayout.setEnabled(true);
            if(mode == 0)
                companyArrow.setVisibility(View.VISIBLE);
            else
                companyArrow.setVisibility(View.GONE);
        }
    }

    public final void updateProgress()
    {
        if(progressCircle == null)
            return;
        if(syncing)
            progressCircle.setVisibility(View.VISIBLE);
        else
            progressCircle.setVisibility(View.GONE);
    }

    public final void refreshStatus(boolean delay)
    {
        // The status is shown only in mode 0.
        if(mode != 0)
            return;
        // A single task is reused, and any pending run is removed before reposting, so rapid calls
        // collapse into one update. A delayed run waits 500 ms.
        if(modeUpdateRunnable == null)
            modeUpdateRunnable = new ActionBarUpdateTask(this, 5);
        else
            removeCallbacks(modeUpdateRunnable);
        if(delay)
            postDelayed(modeUpdateRunnable, 500L);
        else
            post(modeUpdateRunnable);
    }

    public String getSearchText()
    {
        if(searchEdit != null)
        {
            return searchEdit.getStringText();
        }
        else
        {
            return "";
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Subscriptions are dropped only when the host activity is finishing. A non-Activity
        // context never unsubscribes.
        if(!(context instanceof Activity))
            return;
        if(((Activity) context).isFinishing())
        {
            MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
            MessageBus.getInstance().removeListener(this, ChatStatusMessage.getType());
            MessageBus.getInstance().removeListener(this, PresenceMessage.getType());
            MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
            MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
            MessageBus.getInstance().removeListener(this, ConnectionMessage.getType());
            MessageBus.getInstance().removeListener(this, CallStatusMessage.getType());
        }
    }

    @Override
    public void onEvent(ThemeUpdateMessage message)
    {
        post(new ActionBarUpdateTask(this, 6));
    }

    @Override
    public void onEvent(ChatStatusMessage message)
    {
        // Member updates do not affect the bar.
        if(message.getEventType() != ChatStatusMessage.EventType.MEMBERS_UPDATED)
            post(new ActionBarUpdateTask(this, 7));
    }

    @Override
    public void onEvent(PresenceMessage message)
    {
        final UserInfo userInfo = message.getUserInfo();
        if(userInfo == null)
            return;
        final Account account = this.account;
        if(account == null)
            return;
        final String jid = account.getJid();
        // Only presence changes for the current account's own user update the status view.
        if(jid.equals(userInfo.getJid()))
        {
            StatusType statusType = message.getUserStatusType();
            post(new DispatchTask(0, this, statusType));
        }
    }

    @Override
    public void onEvent(MessageStatusMessage message)
    {
        MessageStatusMessage.EventType eventType = message.getEventType();
        if(eventType == MessageStatusMessage.EventType.RECEIVED || eventType == MessageStatusMessage.EventType.UPDATED)
            post(new ActionBarUpdateTask(this, 8));
    }

    @Override
    public void onEvent(AccountStatusMessage message)
    {
        if(message.getEventType() == AccountStatusMessage.EventType.CURRENT)
        {
            Account account = message.getAccount();
            post(new AccountStatusRunnable(this, account, 0));
        }
    }

    @Override
    public void onEvent(ConnectionMessage message)
    {
        ConnectionMessage.EventType eventType = message.getEventType();

        if(eventType == ConnectionMessage.EventType.SYNC_START)
        {
            // The flag is set before posting so the posted task reads the new value.
            syncing = true;
            post(new ActionBarUpdateTask(this, 0));
            return;
        }
        if(eventType == ConnectionMessage.EventType.SYNC_END)
        {
            syncing = false;
            post(new ActionBarUpdateTask(this, 1));
            return;
        }
        if(eventType == ConnectionMessage.EventType.LOGGING_OUT)
        {
            // Logging out also ends any sync in progress.
            syncing = false;
            post(new ActionBarUpdateTask(this, 2));
            return;
        }
        if(eventType == ConnectionMessage.EventType.CLEARED_CACHE)
            post(new ActionBarUpdateTask(this, 3));
    }

    @Override
    public void onEvent(CallStatusMessage message)
    {
        CallStatusMessage.EventType eventType = message.getEventType();
        if(eventType == CallStatusMessage.EventType.SETTING_UP_CALL || eventType == CallStatusMessage.EventType.CALL_ENDED)
            post(new ActionBarUpdateTask(this, 4));
    }

    public void setMode(int modeType)
    {
        // The new mode is stored even when context is null, so later update methods read it.
        if(mode == modeType)
            return;
        mode = modeType;
        if(context == null)
            return;
        if(mode == 0)
        {
            statusButton.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            subjectButton.setVisibility(View.GONE);
            subjectText.setVisibility(View.GONE);
            searchImage.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);
            refreshStatus(false);
        }
        else if(mode == 1)
        {
            statusButton.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            companyLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.VISIBLE);
            subjectButton.setVisibility(View.VISIBLE);
            subjectText.setVisibility(View.VISIBLE);
            searchImage.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);
        }
        else if(mode == 2)
        {
            statusButton.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            companyLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            subjectButton.setVisibility(View.GONE);
            subjectText.setVisibility(View.GONE);
            searchImage.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
        }
        // Every visibility below depends on mode, so all of them are recomputed after each change.
        updateCallButtons();
        updateProgress();
        updateUnreadVisibility();
        updateCompanySwitch();
    }

    public void setOnBackClickListener(OnClickListener listener)
    {
        if(backButton != null)
            backButton.setOnClickListener(listener);
    }

    public void setOnStatusClickListener(OnClickListener listener)
    {
        if(statusButton != null)
            statusButton.setOnClickListener(listener);
    }

    public void setOnTitleClickListener(OnClickListener listener)
    {
        if(subjectButton != null)
            subjectButton.setOnClickListener(listener);
    }

    public void setOnWhiteboardClickListener(OnClickListener listener)
    {
        if(whiteboardButton != null)
            whiteboardButton.setOnClickListener(listener);
    }

    public void setSearchText(String text)
    {
        if(searchEdit != null && text != null)
        {
            searchEdit.setText(text);
            // Moves the caret to the end of the text just set.
            searchEdit.setSelection(searchEdit.getStringText().length());
        }
    }

    public void setSearchTextWatcher(TextWatcher watcher)
    {
        // Watchers are added, not replaced, so calling this twice registers two watchers.
        if(searchEdit != null)
            searchEdit.addTextChangedListener(watcher);
    }

    public void setCanCallInCurrentChat(boolean canCall)
    {
        canCallInCurrentChat = canCall;
        updateCallButtons();
    }

    public void setHasWhiteboardInCurrentChat(boolean hasWhiteboard)
    {
        hasWhiteboardInCurrentChat = hasWhiteboard;
        updateCallButtons();
    }

    public void setCurrentAccount(Account account)
    {
        // A null account is ignored and the previous one is kept.
        if(account == null)
            return;
        this.account = account;
        // The status refresh is posted; the name and email are set immediately.
        post(new AccountStatusRunnable(this, account, 1));
        companyName.setText(TextUtil.getAccountName(account));
        companyDetail.setText(TextUtil.getAccountEmail(account));
    }

    public void setChatSubjectText(String str)
    {
        if(subjectText != null)
            subjectText.setText(str);
    }

    public void setChatSubjectText(Spannable str)
    {
        if(subjectText != null)
            subjectText.setText(str);
    }
}
