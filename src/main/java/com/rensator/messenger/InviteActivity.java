/*
 * Collects an email address and first and last name for an invitation and reports the outcome to
 * the caller. onCreate restores the invite type, allowed email domains, prefilled inputs and the
 * selected and invited user lists from the saved extras. It then builds the form and subscribes to
 * AccountStatusMessage events on the MessageBus; onDestroy unsubscribes and closes any progress
 * panel. Button clicks go to InviteClickHandler with codes 0 to 2. Results come back through
 * onActivityResult: request 9 fills the form, and request 10 ends the screen through
 * finishWithResult. onCreate and account-status events both check AccountFeatures.canInviteUsers
 * and close the screen when inviting is not allowed.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.popup.ProgressPanel;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.AccountStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.EditTextValidator;
import com.rensator.messenger.components.EmailInputField;
import com.rensator.messenger.components.InputFieldView;

import enums.EnumUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AppConfig;
import config.InviteUser;
import theme.ThemeColor;

import app.emoji.AccountFeatures;
import app.emoji.MessageBus;

import colors.ColorUtils;

import t1.BaseActivity;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.InviteClickHandler;
import app.ui.LayoutIds;
import app.ui.ResourceKeys;
import app.ui.RunnableTask;

import app.text.TextUtil;

import app.ui2.InputFieldType;

public class InviteActivity extends BaseActivity {

    /**
     * Value of inviteType when no valid type was restored; onCreate stops building the form in
     * that case.
     */
    public static final int NO_INVITE_TYPE = 0;

    public ApiClient session;

    public int inviteType;
    public boolean isGroupInvite;
    /**
     * Raw list of String domains. It is null when none were passed, which onCreate handles
     * differently from an empty list.
     */
    public List emailDomains;

    /**
     * selectedUsers holds Long ids and inviteUsers holds InviteUser entries; both are turned into
     * arrays for the result and the saved state.
     */
    public ArrayList inviteUsers, selectedUsers;

    public RelativeLayout rootLayout;

    public Account account;

    public ProgressPanel progressPanel;

    public ActionButton sendButton;

    public EmailInputField emailInputField;
    public InputFieldView firstNameInput, lastNameInput;

    public EditTextValidator firstNameValidator, lastNameValidator;

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_invite);

        session = ApiClient.getInstance(this);

        final Bundle extras = getSavedExtras();

        int selectedType =
                extras.getInt(getResources().getString(ResourceKeys.key_invite_type), -1);

        // Reading past the end of the array throws ArrayIndexOutOfBoundsException, a subclass of
        // the caught IndexOutOfBoundsException, so a bad saved index leaves inviteType at 0.
        if(selectedType != -1) {
            try{inviteType = EnumUtils.values(3)[selectedType];}
            catch(IndexOutOfBoundsException ignore){}
        }

        // Without an invite type the content view is shown, but no views are bound and no listener
        // is registered. Later methods null-check the view fields, which covers this case.
        if(inviteType == 0) {
            return;
        }

        isGroupInvite =
                extras.getBoolean(getResources().getString(ResourceKeys.key_is_group_invite), false);

        String[] domains = extras.getStringArray(getResources().getString(ResourceKeys.key_email_domains));
        if(domains != null) {
            emailDomains = new ArrayList();
            Collections.addAll(emailDomains, domains);
        }

        final String emailAddress =
                extras.getString(getResources().getString(ResourceKeys.key_email_address), "");

        String inputFirstName =
                extras.getString(getResources().getString(ResourceKeys.key_first_name), "");

        String inputLastName =
                extras.getString(getResources().getString(ResourceKeys.key_last_name), "");

        selectedUsers = TextUtil.toLongList(
                extras.getLongArray(getResources().getString(ResourceKeys.key_selected_users)));

        // A null from toLongList is replaced by an empty list, so selectedUsers is never null past
        // this point.
        if(selectedUsers == null) {
            selectedUsers = new ArrayList();
        }

        inviteUsers = new ArrayList();

        Parcelable[] parcelables = extras.getParcelableArray(getResources().getString(ResourceKeys.key_invite_users));
        if(parcelables != null) {
            for(Parcelable parcelable : parcelables) {
                // Each parcelable is cast to InviteUser; any other type stored under this key
                // throws ClassCastException here.
                inviteUsers.add((InviteUser) parcelable);
            }
        }

        rootLayout = (RelativeLayout) findViewById(IdRes.invite_layout);

        ImageView backButton = (ImageView) findViewById(IdRes.invite_back_button);
        ColorUtils.applyThemeColor(backButton, ThemeColor.MAIN, ThemeColor.MAIN_ACTIVE);
        backButton.setOnClickListener(new InviteClickHandler(this, 0));

        //Set action bar label
        CustomTextView activityLabel = (CustomTextView) findViewById(IdRes.invite_activity_label);
        activityLabel.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));

        // Types 1, 2 and 3 take their titles from AppConfig; any other non-zero type falls back to
        // the generic invite-members string.
        if(inviteType == 1) {
            activityLabel.setText(AppConfig.getInstance().inviteChatTitle);

        } else if(inviteType == 2) {
            activityLabel.setText(AppConfig.getInstance().inviteGroupTitle);

        } else if(inviteType == 3) {
            activityLabel.setText(AppConfig.getInstance().inviteChannelTitle);

        } else {
            activityLabel.setText(StringResourceIds.invite_members);
        }

        //Set max width for scroll panel
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The scroll panel is capped at list_max_width. With a 600 px limit, a 1440 px wide screen
        // gets 600 px and a 480 px screen gets 480 px.
        int widthLimit = getResources().getDimensionPixelSize(DimenIds.list_max_width);
        screenWidth = Math.min(widthLimit, screenWidth);

        ScrollView scrollView = (ScrollView) rootLayout.findViewById(IdRes.invite_activity_scroll);
        ((RelativeLayout.LayoutParams) scrollView.getLayoutParams()).width = screenWidth;

        ImageView addressBookButton = (ImageView) rootLayout.findViewById(IdRes.invite_activity_address_book);
        addressBookButton.setOnClickListener(new InviteClickHandler(this, 1));

        emailInputField = rootLayout.findViewById(IdRes.invite_activity_email_input);

        // When domains were given, the field is enabled only if the list has at least one entry,
        // so an empty domain array disables it. Without domains, type 1 disables the field and
        // other types enable it.
        if(emailDomains != null) {
            emailInputField.setDomains(emailDomains);
            emailInputField.setEnabled(!emailDomains.isEmpty());

        } else {
            emailInputField.setEnabled(inviteType != 1);
        }

        emailInputField.setEmail(emailAddress);
        emailInputField.setRequired(true);

        // Each name field gets its own TEXT validator, attached through addValidator.
        firstNameValidator = new EditTextValidator(this, InputFieldType.TEXT);

        firstNameInput = rootLayout.findViewById(IdRes.invite_activity_first_name_input);
        firstNameInput.setLabelResource(StringResourceIds.first_name, true);
        firstNameInput.setText(inputFirstName);
        firstNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        firstNameInput.addValidator(firstNameValidator);

        lastNameValidator = new EditTextValidator(this, InputFieldType.TEXT);

        lastNameInput = rootLayout.findViewById(IdRes.invite_activity_last_name_input);
        lastNameInput.setLabelResource(StringResourceIds.last_name, true);
        lastNameInput.setText(inputLastName);
        lastNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        lastNameInput.addValidator(lastNameValidator);

        sendButton = (ActionButton) rootLayout.findViewById(IdRes.invite_activity_send_button);
        sendButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        sendButton.setOnClickListener(new InviteClickHandler(this, 2));

        // onDestroy removes this same listener type.
        MessageBus.getInstance().addListener(this, AccountStatusMessage.getType());

        Account account = session.getCurrentAccount();

        if(account != null) {
            this.account = account;
            // finish() does not stop this method, so the RunnableTask below is still run for the
            // current account.
            if(!AccountFeatures.getInstance(this).canInviteUsers()) {
                finish();
            }
            runOnUiThread(new RunnableTask(22, this, account));
        }
    }

    @Override
    public final void onDestroy() {
        MessageBus.getInstance().removeListener(this, AccountStatusMessage.getType());
        // A panel still showing when the activity is destroyed is dismissed before
        // super.onDestroy.
        if(progressPanel != null) {
            if(progressPanel.isShowing()) {
                progressPanel.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 9 fills the form from the returned extras; request 10 passes the outcome on
        // through finishWithResult.
        if(requestCode == 9) {
            if(resultCode != Activity.RESULT_OK) {
                return;
            }
            if(data == null) {
                return;
            }

            Bundle extras = data.getExtras();
            if(extras == null) {
                return;
            }

            ArrayList<String> emailAddresses =
                    extras.getStringArrayList(getResources().getString(ResourceKeys.key_email_addresses));
            // Only a single returned address is used. With none or several, the email field is
            // left unchanged but the names are still applied; a rejected single address stops
            // before the names.
            if(emailAddresses != null && emailInputField != null && emailAddresses.size() == 1) {
                String emailAddress = emailAddresses.get(0);
                //set email address to EmailInputField, stop if it is not accepted
                if(!emailInputField.setEmail(emailAddress)) {
                    return;
                }
            }
            String firstName =
                    extras.getString(getResources().getString(ResourceKeys.key_first_name));
            if(firstNameInput != null) {
                // A null name leaves the current text in place, so a partial result never clears a
                // field.
                if(firstName != null) {
                    firstNameInput.setText(firstName);
                }
            }
            String lastName =
                    extras.getString(getResources().getString(ResourceKeys.key_last_name));
            if(lastNameInput != null) {
                if(lastName != null) {
                    lastNameInput.setText(lastName);
                }
            }

        } else if(requestCode == 10) {
            // The done flag mirrors RESULT_OK; the result code sent on is RESULT_OK either way.
            if(resultCode == Activity.RESULT_OK) {
                finishWithResult(true);
            } else {
                finishWithResult(false);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Type 0 is not saved, so a restore reads -1 and inviteType stays at 0.
        if(inviteType != 0)
            outState.putInt(getResources().getString(ResourceKeys.key_invite_type), EnumUtils.ordinal(inviteType));

        outState.putBoolean(getResources().getString(ResourceKeys.key_is_group_invite), isGroupInvite);

        if(emailDomains != null) {
            // Each entry is cast to String and copied one by one into a fixed-size array.
            String[] domains = new String[emailDomains.size()];
            int count = 0;
            for(Object object : emailDomains) {
                domains[count] = (String) object;
                count++;
            }
            outState.putStringArray(getResources().getString(ResourceKeys.key_email_domains), domains);
        }

        if(emailInputField != null) {
            String emailAddress = emailInputField.getEmail();
            // A null address is left out of the bundle rather than stored as null.
            if(emailAddress != null) {
                outState.putString(
                        getResources().getString(ResourceKeys.key_email_address), emailAddress);
            }
        }

        if(firstNameInput != null) {
            String firstName = firstNameInput.getStringText();
            if(firstName != null) {
                outState.putString(
                        getResources().getString(ResourceKeys.key_first_name), firstName);
            }
        }

        if(lastNameInput != null) {
            String lastName = lastNameInput.getStringText();
            if(lastName != null) {
                outState.putString(
                        getResources().getString(ResourceKeys.key_last_name), lastName);
            }
        }

        // Each list is saved only when its TextUtil conversion returns an array.
        long[] selectedUsersArray = TextUtil.toPrimitiveLongs(selectedUsers);
        if(selectedUsersArray != null) {
            outState.putLongArray(getResources().getString(ResourceKeys.key_selected_users), selectedUsersArray);
        }

        Parcelable[] parcelables = TextUtil.toParcelableArray(inviteUsers);
        if(parcelables != null) {
            outState.putParcelableArray(getResources().getString(ResourceKeys.key_invite_users), parcelables);
        }
    }

    @Override
    public void onEvent(final AccountStatusMessage message) {

        // Only CURRENT events are handled; they repeat the account check from onCreate with the
        // newly reported account.
        if(message.getEventType() == AccountStatusMessage.EventType.CURRENT) {
            Account account = message.getAccount();
            this.account = account;
            if(!AccountFeatures.getInstance(this).canInviteUsers()) {
                finish();
            }
            // runOnUiThread runs the task at once when called on the UI thread and posts it
            // otherwise.
            runOnUiThread(new RunnableTask(22, this, account));
        }
    }

    /**
     * Always reports RESULT_OK. The done argument carries the actual outcome, such as the
     * request-10 result code, together with the current selected and invited users.
     */
    public final void finishWithResult(final boolean done) {
        Intent returnIntent = new Intent();

        Bundle bundle = new Bundle();

        bundle.putBoolean(getResources().getString(ResourceKeys.key_done), done);

        long[] selectedUsersArray = TextUtil.toPrimitiveLongs(selectedUsers);
        if(selectedUsersArray != null) {
            bundle.putLongArray(getResources().getString(ResourceKeys.key_selected_users), selectedUsersArray);
        }

        Parcelable[] parcelables = TextUtil.toParcelableArray(inviteUsers);
        if(parcelables != null) {
            bundle.putParcelableArray(getResources().getString(ResourceKeys.key_invite_users), parcelables);
        }

        returnIntent.putExtras(bundle);

        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }
}
