/*
 * Shows one selected user's profile: avatar, name, an optional "verified as" line, job and
 * company, user type, presence status, and separate lists of user and company verifications.
 * onCreate takes the user and chat ids from saved state or, on first creation, from the intent
 * extras, then wires the views and registers for presence, connection, user status and account
 * status messages on the MessageBus; onDestroy removes the same four registrations. Loading and
 * refreshing go through ProfileLoader runnables posted to the UI thread or run on new threads,
 * while bindProfile fills the views from userInfo and refills the verification adapters.
 * Verification ids and remaining identity provider ids are saved with the instance state, so a
 * recreated activity reloads verifications by id from the database instead of asking the library
 * controller again.
 */
package com.rensator.messenger;

import app.menu.ProfileMenuPopup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.popup.ProgressPanel;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.messages.PresenceMessage;
import com.rensator.android.library.messages.UserStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.model.Verification;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.BorderLayout;
import com.rensator.messenger.components.CustomListView;
import com.rensator.messenger.components.CustomTextView;

import app.store.DatabaseManager;
import app.emoji.AccountFeatures;
import app.emoji.MessageBus;
import app.chat.ui.VerificationAdapter;
import app.text.TextUtil;
import t1.BaseActivity;
import app.ui.ChatMenuItemListener;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.DismissHandler;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ProfileClickListener;
import app.ui.ProfileLoader;
import app.ui.ResourceKeys;

import io.objectbox.exception.DbException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.AppConfig;
import theme.ThemeColor;

import app.model.StatusType;
import app.model.UserType;
import app.model.VerificationType;

import errors.AccountException;

import colors.ColorUtils;

import strings.TextBuilder;

/**
 * Presence and user status events come through the two listener interfaces; connection and account
 * status events come through the other onEvent overloads, which are registered alongside them in
 * onCreate.
 */
public class ProfileActivity extends BaseActivity implements PresenceMessage.PresenceListener, UserStatusMessage.UserListener {



    public static final int DEFAULT_FLAGS = 0;

    public RelativeLayout profileLayout;
    public Avatar avatar;
    public CustomTextView nameText;
    public CustomTextView verifiedAsText;
    public CustomTextView functionText;
    public CustomTextView statusText;
    public CustomTextView typeText;
    
    public BorderLayout userNotVerifiedBorder;
    public CustomListView userVerificationsList;
    public VerificationAdapter userVerificationAdapter;

    public BorderLayout companyNotVerifiedBorder;
    public CustomListView companyVerificationsList;
    public VerificationAdapter companyVerificationAdapter;

    public Account account;
    public UserInfo userInfo;
    /**
     * -1 means no user was supplied; once an account is known, onCreate and the CURRENT account
     * event both finish the activity in that case.
     */
    public long selectedUserId;
    /**
     * -1 means no chat was supplied; the value is carried through saved state unchanged.
     */
    public long chatId;
    /**
     * Ids restored from saved state; when either array is non-null, bindProfile looks
     * verifications up by id in the database and skips the fresh fetch from the library
     * controller.
     */
    public long[] userVerificationIds;
    public long[] companyVerificationIds;
    /**
     * Never null after onCreate; showMenu passes it to the progress panel, and onSaveInstanceState
     * turns it into an id array.
     */
    public ArrayList<IdentityProvider> remainingIdentityProviders;
    public long[] remainingIdentityProviderIds;

    public ProfileMenuPopup profileMenu;
    /**
     * Created lazily by showMenu and reused; the back key and onDestroy dismiss it when it is
     * showing.
     */
    public ProgressPanel popupWindow;

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getThemeColor(ThemeColor.MAIN);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_profile);

        // Created before anything else because onSaveInstanceState calls isEmpty on it
        // unconditionally.
        remainingIdentityProviders = new ArrayList<>();
        // Defaults used when neither saved state nor extras supply a value.
        selectedUserId = -1;
        chatId = -1;
        // Saved state takes precedence, and the intent extras are read only on first creation, so
        // a recreated activity keeps its restored verification ids.
        if(savedInstanceState != null) {
            // Get data from saved instance state
            selectedUserId = savedInstanceState.getLong(getResources().getString(ResourceKeys.key_selected_users), -1);
            chatId = savedInstanceState.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
            // Bundle.getLongArray returns null for a missing key; onSaveInstanceState writes these
            // keys only when it has values, so the fields can stay null after a restore.
            userVerificationIds = savedInstanceState.getLongArray(getResources().getString(ResourceKeys.key_user_verification_ids));
            companyVerificationIds = savedInstanceState.getLongArray(getResources().getString(ResourceKeys.key_company_verification_ids));
            remainingIdentityProviderIds = savedInstanceState.getLongArray(getResources().getString(ResourceKeys.key_remaining_identity_provider_ids));
        }
        else {
            // Get data from extras
            final Intent intent = getIntent();
            if (intent != null) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    selectedUserId = extras.getLong(getResources().getString(ResourceKeys.key_selected_users), -1);
                    chatId = extras.getLong(getResources().getString(ResourceKeys.key_chat_id), -1);
                }
            }
        }

        profileLayout = findViewById(IdRes.profile_layout);

        final ImageView profileButton = findViewById(IdRes.profile_back_button);
        ColorUtils.applyThemeColor(profileButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        profileButton.setOnClickListener(new ProfileClickListener(this, 0));

        final ImageView menuButton = findViewById(IdRes.profile_menu_button);
        ColorUtils.applyThemeColor(menuButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        profileMenu = new ProfileMenuPopup(this, menuButton);
        profileMenu.setOnMenuItemClickListener(new ChatMenuItemListener(this, 1));
        menuButton.setOnClickListener(new ProfileClickListener(this, 1));

        final CustomTextView labelText = findViewById(IdRes.profile_activity_label);
        labelText.setBackgroundColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

	    avatar = findViewById(IdRes.profile_avatar);

	    // The avatar shows a status indicator, and its verification badge and status stroke are
	    // sized from profile-specific dimensions.
	    avatar.setShowStatus(true);
	    avatar.setDefaultBackground(TextUtil.getColorCompat(getResources(), ColorResources.activity_background));
	    avatar.setVerificationSize(
			    getResources().getDimensionPixelSize(DimenIds.profile_activity_avatar_verification_size));
	    avatar.setVerificationPadding(
			    getResources().getDimensionPixelSize(DimenIds.profile_activity_avatar_verification_padding));
	    avatar.setStatusStroke(
			    getResources().getDimension(DimenIds.profile_activity_avatar_status_stroke));

        nameText = findViewById(IdRes.profile_name_text);
        verifiedAsText = findViewById(IdRes.profile_verified_as_text);
        functionText = findViewById(IdRes.profile_function_text);
        statusText = findViewById(IdRes.profile_status_text);
        typeText = findViewById(IdRes.profile_type_text);

        // Both "not verified" warning borders use the same warning colors and corner radius.
        final float roundCorner = getResources().getDimension(DimenIds.verification_view_border_round);
        userNotVerifiedBorder = findViewById(IdRes.profile_user_not_verified_border);
        userNotVerifiedBorder.setBorderColor(TextUtil.getColorCompat(getResources(), ColorResources.profile_waring_border));
        userNotVerifiedBorder.setInnerColor(TextUtil.getColorCompat(getResources(), ColorResources.profile_waring_background));
        userNotVerifiedBorder.setRoundX(roundCorner);
        userNotVerifiedBorder.setRoundY(roundCorner);

        userVerificationAdapter = new VerificationAdapter(this);
        userVerificationsList = findViewById(IdRes.profile_user_verifications_list);
        // Each verification list gets its own adapter, so user and company entries never mix.
        userVerificationsList.setScrollingEnabled(false);
        userVerificationsList.setAdapter(userVerificationAdapter);

        companyNotVerifiedBorder = findViewById(IdRes.profile_company_not_verified_border);
        companyNotVerifiedBorder.setBorderColor(TextUtil.getColorCompat(getResources(), ColorResources.profile_waring_border));
        companyNotVerifiedBorder.setInnerColor(TextUtil.getColorCompat(getResources(), ColorResources.profile_waring_background));
        companyNotVerifiedBorder.setRoundX(roundCorner);
        companyNotVerifiedBorder.setRoundY(roundCorner);

        companyVerificationAdapter = new VerificationAdapter(this);
        companyVerificationsList = findViewById(IdRes.profile_company_verifications_list);
        companyVerificationsList.setScrollingEnabled(false);
        companyVerificationsList.setAdapter(companyVerificationAdapter);

        // Each of these four types must be removed again in onDestroy with the same type key.
        MessageBus.getInstance().addListener(this, PresenceMessage.getType());
        MessageBus.getInstance().addListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().addListener(this, UserStatusMessage.getType());
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

        // With no current account, nothing is loaded here; a later CURRENT AccountStatusMessage
        // supplies the account and posts the same loader code 7.
        account = libraryController.getCurrentAccount();
        if(account != null) {
            // With an account but no selected user there is nothing to show, so the activity
            // closes; the return skips the load.
            if(selectedUserId == -1) {
                finish();
                return;
            }

            // Activity.runOnUiThread runs the runnable immediately when called on the UI thread,
            // as it is from onCreate.
            runOnUiThread(new ProfileLoader(this, 7));
        }
    }

    @Override
    public final void onDestroy() {
        // Listeners are removed before super.onDestroy so no further events reach the destroyed
        // activity, and both popups are dismissed so they do not outlive its window.
        MessageBus.getInstance().removeListener(this, PresenceMessage.getType());
        MessageBus.getInstance().removeListener(this, ConnectionMessage.getType());
        MessageBus.getInstance().removeListener(this, UserStatusMessage.getType());
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if(profileMenu != null) {
            profileMenu.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(PresenceMessage presenceMessage) {
        // Events for other users, or without a user or status type, are ignored; a matching event
        // posts loader code 0.
        final UserInfo userInfo = presenceMessage.getUserInfo();
        if(userInfo == null)
            return;
        if(userInfo.getId() == selectedUserId) {
            final StatusType userStatusType = presenceMessage.getUserStatusType();
            if(userStatusType == null)
                return;
            runOnUiThread(new ProfileLoader(this, 0));
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back first closes a showing progress panel and consumes the key; otherwise normal back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(getResources().getString(ResourceKeys.key_selected_users), selectedUserId);
        outState.putLong(getResources().getString(ResourceKeys.key_chat_id), chatId);

        // Ids are written only when the adapter returns a non-null array, so a restore with
        // nothing stored leaves the fields null.
        final long[] verificationIds = userVerificationAdapter.getIds();
        if(verificationIds != null) {
            outState.putLongArray(getResources().getString(ResourceKeys.key_user_verification_ids), verificationIds);
        }
        final long[] companyVerificationIds = companyVerificationAdapter.getIds();
        if(companyVerificationIds != null) {
            outState.putLongArray(getResources().getString(ResourceKeys.key_company_verification_ids), companyVerificationIds);
        }
        // Providers are copied to ids in iteration order; an empty list writes no key, so the
        // restored array stays null.
        if(!remainingIdentityProviders.isEmpty()) {
            final long[] identityProviderIds = new long[remainingIdentityProviders.size()];
            final Iterator<IdentityProvider> iterator = remainingIdentityProviders.iterator();
            int index = 0;
            while(iterator.hasNext()) {
                final IdentityProvider identityProvider = iterator.next();
                identityProviderIds[index] = identityProvider.getId();
                index++;
            }
            outState.putLongArray(getResources().getString(ResourceKeys.key_remaining_identity_provider_ids), identityProviderIds);
        }
    }

    @Override
    public void onEvent(ConnectionMessage connectionMessage) {
        // Only the XMPP_CONNECTED event type triggers a refresh with loader code 1.
        if(connectionMessage.getEventType() == ConnectionMessage.EventType.XMPP_CONNECTED) {
            runOnUiThread(new ProfileLoader(this, 1));
        }
    }

    @Override
    public void onEvent(final UserStatusMessage userStatusMessage) {
        final UserInfo userInfo = userStatusMessage.getUserInfo();
        if(userInfo == null)
            return;
        // Only status changes for the displayed user post loader code 2.
        if(userInfo.getId() == selectedUserId) {
            runOnUiThread(new ProfileLoader(this, 2));
        }
    }

    @Override
    public void onEvent(AccountStatusMessage accountStatusMessage) {
        // Only CURRENT events are handled; the new account replaces the field before the same
        // checks that onCreate performs.
        if(accountStatusMessage.getEventType() == AccountStatusMessage.EventType.CURRENT) {
            account = accountStatusMessage.getAccount();

            if(selectedUserId == -1) {
                finish();
            }
            else {
                runOnUiThread(new ProfileLoader(this, 7));
            }
        }
    }

    /**
     * userInfo is dereferenced from the first line, so the caller must set activity.userInfo
     * before calling; the later null check does not guard the earlier view updates.
     */
    public static void bindProfile(final ProfileActivity activity){
        activity.avatar.setUser(activity.userInfo);

        activity.nameText.setText(TextUtil.getUserDisplayName(activity, activity.userInfo));

        // The line appears only for a user-verified user whose birth name is non-empty and differs
        // from the first name; e.g. first "Bob", birth "Robert", last "Smith" gives the
        // verified-as label, a space, then "Robert Smith".
        if(activity.userInfo.getHasUserVerification() && !activity.userInfo.getBirthName().isEmpty() && !activity.userInfo.getBirthName().equals(activity.userInfo.getFirstName())) {
            final String verifiedAsLabel = TextBuilder.concatBuilder(activity.getResources().getString(StringResourceIds.label_verified_as), " ")
                    .append(activity.userInfo.getBirthName()).append(" ").append(activity.userInfo.getLastName()).toString();
            activity.verifiedAsText.setText(verifiedAsLabel);
            activity.verifiedAsText.setVisibility(View.VISIBLE);
        }
        else {
            // Text is cleared as well as hidden so a previous user's name does not linger.
            activity.verifiedAsText.setText("");
            activity.verifiedAsText.setVisibility(View.GONE);
        }

        // Private users show the private label in both the function line and the type line.
        if(activity.userInfo.getType() == UserType.PRIVATE){
            activity.functionText.setVisibility(View.VISIBLE);
            activity.functionText.setText(AppConfig.getInstance().privateUserLabel);
	        activity.typeText.setText(AppConfig.getInstance().privateUserLabel);
        }
        else {
	        // jobTitle and company must be non-null because equals is called on them directly.
	        String function = "";
	        final String jobTitle = activity.userInfo.getJobTitle();
	        final String company = activity.userInfo.getCompanyName();

	        // With both set, the occupation template has its two placeholders replaced; e.g. job
	        // "Engineer" and company "Harbor Ltd" fill %%jobTitle%% and %%companyName%%; with only
	        // one set that value is used alone, and with neither the line is hidden.
	        if(!jobTitle.equals("") && !company.equals("")) {
		        function = activity.getResources().getString(StringResourceIds.user_info_occupation)
				        .replace("%%companyName%%", company).replace("%%jobTitle%%", jobTitle);
	        }
	        else if(!jobTitle.equals("")){
		        function = jobTitle;
	        }
	        else if(!company.equals("")) {
		        function = company;
	        }

	        if(!function.isEmpty()) {
		        activity.functionText.setText(function);
		        activity.functionText.setVisibility(View.VISIBLE);
	        }
	        else {
		        activity.functionText.setVisibility(View.GONE);
	        }
	        // Types other than COWORKER and CONTACT leave typeText unchanged.
	        if(activity.userInfo.getType() == UserType.COWORKER) {
		        activity.typeText.setText(AppConfig.getInstance().coworkerLabel);
	        }
	        else if(activity.userInfo.getType() == UserType.CONTACT) {
		        activity.typeText.setText(AppConfig.getInstance().contactLabel);
	        }
        }

        // A verified user gets the list; otherwise the warning border appears only when the
        // account feature requires verification and the config shows user verification, and the
        // adapter is emptied.
        if(activity.userInfo.getHasUserVerification()) {
            activity.userNotVerifiedBorder.setVisibility(View.GONE);
            activity.userVerificationsList.setVisibility(View.VISIBLE);
        }
        else {
        	if(AccountFeatures.getInstance(activity).isVerificationRequired() && AppConfig.getInstance().showUserVerification) {
		        activity.userNotVerifiedBorder.setVisibility(View.VISIBLE);
	        }
        	else {
		        activity.userNotVerifiedBorder.setVisibility(View.GONE);
	        }

            activity.userVerificationsList.setVisibility(View.GONE);
            activity.userVerificationAdapter.items.clear();
            activity.userVerificationAdapter.notifyDataSetChanged();
        }

	    if(activity.userInfo.getHasCompanyVerification()) {
		    activity.companyNotVerifiedBorder.setVisibility(View.GONE);
		    activity.companyVerificationsList.setVisibility(View.VISIBLE);
	    }
	    else {
		    // Same as the user case, with private users also excluded from the company warning.
		    if(AccountFeatures.getInstance(activity).isVerificationRequired() && AppConfig.getInstance().showCompanyVerification && activity.userInfo.getType() != UserType.PRIVATE) {
			    activity.companyNotVerifiedBorder.setVisibility(View.VISIBLE);
		    }
		    else {
			    activity.companyNotVerifiedBorder.setVisibility(View.GONE);
		    }

		    activity.companyVerificationsList.setVisibility(View.GONE);
		    activity.companyVerificationAdapter.items.clear();
		    activity.companyVerificationAdapter.notifyDataSetChanged();
	    }

        // Status is refreshed on every bind because presence may have changed since the last one.
        activity.updateStatusText();

        // Verifications are loaded only when a library controller is present.
        if(activity.libraryController != null) {

            // Load user verifications
            if(activity.userVerificationIds != null) {
                // Each saved id is looked up in the verification box; a DbException is reported to
                // the database manager and that id is skipped, and so is an id with no stored
                // record.
                for (final long id : activity.userVerificationIds) {
                    final DatabaseManager databaseManager = DatabaseManager.getInstance();
                    Verification verification;
                    try {
                        verification = (Verification) databaseManager.getVerificationBox().get(id);
                    } catch (DbException e) {
                        databaseManager.onDatabaseError(e);
                        verification = null;
                    }
                    if(verification != null) {
                        activity.userVerificationAdapter.addItem(verification);
                    }
                }
            }

            // Load company verifications
            if(activity.companyVerificationIds != null) {
                for (final long id : activity.companyVerificationIds) {
                    final DatabaseManager databaseManager = DatabaseManager.getInstance();
                    Verification verification;
                    try {
                        verification = (Verification) databaseManager.getVerificationBox().get(id);
                    } catch (DbException e) {
                        databaseManager.onDatabaseError(e);
                        verification = null;
                    }
                    if(verification != null) {
                        activity.companyVerificationAdapter.addItem(verification);
                    }
                }
            }

            // A fresh fetch happens only on a first load, when neither id array was restored and
            // the user has some verification; with an account present, loader code 4 then runs on
            // a new thread.
            if(activity.userVerificationIds == null && activity.companyVerificationIds == null && activity.userInfo != null) {
                if (activity.userInfo.getHasUserVerification() || activity.userInfo.getHasCompanyVerification()) {
                    activity.addVerifications(activity.libraryController.getVerifications(activity.userInfo));

                    if (activity.account != null) {
                        new Thread(new ProfileLoader(activity, 4)).start();
                    }
                }
            }
        }
    }

    /**
     * The panel is built once over profileLayout; its providers and dismiss listener are set again
     * on every show so they reflect the current list.
     */
    public final void showMenu(){
        if(popupWindow == null) {
            popupWindow = new ProgressPanel(this, profileLayout, 3, 0);
        }
        popupWindow.updateProviders(remainingIdentityProviders);
        popupWindow.setOnDismissListener(new DismissHandler(this, 8));
        popupWindow.show();
    }

    /**
     * Early exits leave the text unchanged without a view or user; invite and inactive users get
     * fixed labels and skip the presence lookup.
     */
    public final void updateStatusText() {
        if(statusText == null)
            return;

        if(userInfo == null)
            return;

        if(userInfo.isInviteUser()) {
            statusText.setText(getResources().getString(StringResourceIds.label_not_xmpp_user));
            return;
        }

        if(!userInfo.isActive()) {
            statusText.setText(getResources().getString(StringResourceIds.label_inactive_user));
            return;
        }

        final String statusTypeString;
        // ONLINE, BUSY and AWAY map to their labels; any other result, including null, falls
        // through to the account checks below.
        final StatusType status = ApiClient.getInstance(this).getPresence(userInfo.getJid());
        if(status == StatusType.ONLINE) {
            statusTypeString = getResources().getString(StringResourceIds.status_online);
        }
        else if(status == StatusType.BUSY) {
            statusTypeString = getResources().getString(StringResourceIds.status_busy);
        }
        else if(status == StatusType.AWAY) {
            statusTypeString = getResources().getString(StringResourceIds.status_away);
        }
        else {
            statusTypeString = null;
        }

        if(statusTypeString != null) {
            statusText.setText(statusTypeString);
            return;
        }

        // With no account or no connection, the text is cleared; otherwise loader code 3 runs on a
        // background thread.
        final Account account = libraryController.getCurrentAccount();
        if(account == null) {
            statusText.setText("");
            return;
        }

        if (!ApiClient.isAccountConnected(account)) {
            statusText.setText("");
            return;
        }

        final Thread presenceThread = new Thread(new ProfileLoader(this, 3));
        presenceThread.start();
    }

    /**
     * A verification is skipped when looking up its identity provider throws AccountException or
     * returns null; the rest go to the adapter matching their type, and other types are dropped.
     */
    public final void addVerifications(final List<Verification> verifications) {
        for(final Verification verification : verifications) {
            IdentityProvider identityProvider = null;
            try {
                identityProvider = verification.getIdentityProvider();
            } catch (AccountException e1) {
                // Skip this verification if identity provider cannot be found
                continue;
            }
            if(identityProvider == null)
                continue;
            if(verification.getVerificationType() == VerificationType.USER){
                userVerificationAdapter.addItem(verification);
            }
            else if(verification.getVerificationType() == VerificationType.COMPANY) {
                companyVerificationAdapter.addItem(verification);
            }
        }
    }





}
