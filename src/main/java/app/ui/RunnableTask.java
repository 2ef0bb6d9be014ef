/*
 * Runs one of many small jobs, picked by an integer kind, for the messenger's screens: showing
 * errors, updating presence, importing device contacts and searching participants, applying
 * managed restrictions, refreshing call and chat views, forwarding messages, uploading avatars,
 * finishing login steps and showing the options of the new-conversation screen. The same two
 * fields, target and payload, carry different types per kind, and each branch casts them as it
 * needs. Some jobs run in the background and hand their results to the UI thread by posting a new
 * RunnableTask or helper runnable. For example, contact import (kind 3) posts one kind 2 task per
 * address, and participant search (kind 6) posts kind 5, which posts kind 4.
 */
package app.ui;

import t1.BaseActivity;
import android.content.ContentResolver;
import android.content.RestrictionsManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.DrawableResourceIds;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.json.JsonRpcError;
import com.rensator.android.library.json.JsonRpcResponse;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.messenger.AddParticipantsActivity;
import com.rensator.messenger.CallActivity;
import com.rensator.messenger.ChatsActivity;
import com.rensator.messenger.EditPhotoActivity;
import com.rensator.messenger.EditProfileActivity;
import com.rensator.messenger.ForwardActivity;
import com.rensator.messenger.IdpActivity;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.NewActivity;

import app.store.DatabaseManager;
import app.media.CipherHelper;
import app.media.MediaUtils;
import app.media.TaskExecutor;
import app.receivers.OrderedBroadcastReceiver;
import app.call.DeferredAction;
import app.chat.ui.ChatListAdapter;
import app.chat.ui.DialogActionListener;
import app.task.TaskRunner;
import app.support.util.DateFormatter;
import app.config.AppConfig;
import app.model.ItemKind;
import app.model.StatusType;
import errors.ApiException;
import errors.AccountException;
import errors.ErrorInfo;
import app.dialog.DialogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runnable whose work is chosen by {@code kind}; the meaning of {@code target} and
 * {@code payload} depends on that kind.
 */
public final class RunnableTask implements Runnable
{
    /**
     * Selects the branch in run(); kinds 0 to 28 each have a case, and any other value falls to
     * the default branch, which updates menu visibility on the new-conversation screen.
     */
    public final int kind;
    /**
     * Object the branch works on, cast per kind: an activity, another RunnableTask whose own
     * target is the activity, or a helper runnable whose field holds the activity.
     */
    public final Object target;
    /**
     * Data for the branch, cast per kind: for example an ErrorInfo, Account, UserInfo, list of
     * users or chats, query string, RestrictionsManager, Bitmap or ApiException.
     */
    public final Object payload;

    /**
     * Stores the three values without checks, so a kind paired with the wrong target or payload
     * type fails only in run(), with a ClassCastException at the first cast.
     */
    public RunnableTask(int kind, Object target, Object payload)
    {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run()
    {
        // Each case returns on its own; the code for one kind never falls through into another.
        switch (kind)
        {
            case 0:
                // While the static errorHandling flag is set, the error is dropped and nothing is
                // shown.
                if (!BaseActivity.errorHandling)
                {
                    BaseActivity target1 = (BaseActivity)target;
                    // On an authentication screen only error code 10 produces a message; any other
                    // code is ignored there. Elsewhere every error goes to showErrorAndStopService
                    // with the fixed flags true, true, false.
                    if (target1.isAuthScreen())
                    {
                        ErrorInfo serviceException = (ErrorInfo)payload;
                        if (serviceException.code == 10) DialogUtils.showMessage(target1, StringResourceIds.hash_982fc47a1abcecc386aae8ae11fddb36);
                    }
                    else target1.showErrorAndStopService(true, true, false, (ErrorInfo) payload);
                }
                return;
            case 1:
                // A null account skips the connection scan and goes straight to the
                // connect-or-persist decision at the end of this case.
                Account account = (Account)payload;
                if (account != null)
                {
                    List<XmppConnection> connections;
                    // guards the static connection map
                    synchronized ("b")
                    {
                        // Copies the connection values while holding the lock, so the scan below
                        // runs on a snapshot without the lock; a null map counts as no
                        // connections.
                        if (XmppConnection.connections != null) connections = new ArrayList<>(XmppConnection.connections.values());
                        else connections = new ArrayList<>();
                    }
                    boolean connected = false;
                    Iterator<XmppConnection> connectionIterator = connections.iterator();
                    // Stops at the first connection whose state is 1; that one match is enough to
                    // treat the account as connected.
                    while (true)
                    {
                        if (connectionIterator.hasNext())
                        {
                            if (connectionIterator.next().state == 1)
                            {
                                connected = true;
                                break;
                            }
                        }
                        else break;
                    }
                    // Connected: sends presence and returns. The status is OFFLINE unless the host
                    // activity is resumed, in which case the account's own status is sent.
                    if (connected)
                    {
                        StatusType statusType = StatusType.OFFLINE;
                        if (((ChatActionRunnable)target).host.resumed) statusType = ((Account)payload).getStatus();
                        ((ChatActionRunnable)target).host.libraryController.sendPresence((Account)payload, statusType, false);
                        return;
                    }
                }
                // Reached when the account is null or no connection has state 1. A connect is
                // started only when autoConnect is on and TaskExecutor reports ready; otherwise
                // the controller persists with true.
                if (((ChatActionRunnable)target).host.libraryController.autoConnect && TaskExecutor.isReady()) ((ChatActionRunnable)target).host.libraryController.connect();
                else ((ChatActionRunnable)target).host.libraryController.persist(true);
                return;
            case 2:
                // Runs on the UI thread. The target is the kind 3 task that posted this one, and
                // that task's target is the participants activity.
                AddParticipantsActivity target2 = (AddParticipantsActivity)((RunnableTask)target).target;
                // When "select all" is active the user is selected first and then added, so the
                // new row appears already checked.
                if (target2.selectedAll) target2.adapter.selectUser((UserInfo)payload);
                target2.adapter.addContact((UserInfo)payload);
                // Each added contact hides the empty placeholder and refreshes the alphabet index,
                // so the list grows one row at a time while the import continues.
                target2.adapter.setPlaceholderVisible(false);
                target2.updateAlphabetChooser();
                return;
            case 3:
                // Background import of the device address book. Each contact with at least one
                // email address becomes one UserInfo per distinct address, handed to the UI thread
                // as a kind 2 task.
                AddParticipantsActivity target3 = (AddParticipantsActivity)target;
                ContentResolver resolver = target3.getContentResolver();
                Cursor c = null;
                try
                {
                    // A query that throws IllegalArgumentException leaves the cursor null, and
                    // then no result runnable is posted at all.
                    c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                }
                catch (IllegalArgumentException exception)
                {
                    c = null;
                }
                if (c != null)
                {
                    // An empty cursor is closed and ContactsResultRunnable is posted with 1; a
                    // non-empty cursor is walked and afterwards posted with 0.
                    if (c.getCount() > 0)
                    {
                        while (c.moveToNext())
                        {
                            // Stops the walk once the activity is destroyed; the cursor is still
                            // closed and the result with 0 still posted after the loop.
                            if (target3.destroyed) break;
                            String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));

                            ArrayList<String> address_list = new ArrayList<String>();
                            // Stays -1 when the contact id is not numeric; such contacts get a
                            // generated view id later, and only when they have an address.
                            int id_num = -1;
                            try
                            {
                                id_num = Integer.parseInt(id);
                            }
                            catch (NumberFormatException exception)
                            {
                            }
                            String first_name = "";
                            String last_name = "";
                            String company_name = "";
                            String job_title = "";

                            boolean hasEmail = false;

                            // Get email address
                            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            if(name != null)
                            {
                                name = name.replace("<","");
                                name =name.replace(">","");

                                Pattern p = Patterns.EMAIL_ADDRESS;
                                Matcher m = p.matcher(name);
                                boolean matchFound = m.matches();
                                if (matchFound) {

                                    if(!address_list.contains(name))
                                    {
                                        address_list.add(name);
                                    }
                                    hasEmail = true;
                                }
                            }
                            else name = "";

                            Uri email_uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                            if (email_uri != null) {
                                String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
                                String[] selectionArgs = {id};
                                Cursor c1 = null;
                                try
                                {
                                    c1 = resolver.query(email_uri, null, selection, selectionArgs, null);
                                }
                                catch (IllegalArgumentException exception)
                                {
                                    c1 = null;
                                }

                                if (c1 != null) {
                                    while (c1.moveToNext()) {

                                        String email = c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                        c1.getString(c1.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                                        if(email != null && !email.isEmpty())
                                        {
                                            email = email.toLowerCase(Locale.FRENCH);

                                            if(!address_list.contains(email))
                                            {
                                                address_list.add(email);
                                                hasEmail = true;
                                            }
                                        }
                                    }
                                    c1.close();
                                }
                            }

                            // The structured name query is sorted by given name, and each row
                            // overwrites the names with its non-null values, so the last row's
                            // values win.
                            Uri uri = ContactsContract.Data.CONTENT_URI;
                            if (uri != null)
                            {
                                final String whereName = ContactsContract.Data.CONTACT_ID + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE + " = ?";
                                final String[] whereParameters1 = new String[]
                                        {
                                                id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                        };
                                Cursor cursor = null;
                                try
                                {
                                    cursor = resolver.query(uri, null, whereName, whereParameters1, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                }
                                catch (IllegalArgumentException exception)
                                {
                                    cursor = null;
                                }

                                if (cursor != null)
                                {

                                    while (cursor.moveToNext())
                                    {
                                        String lname = cursor.getString(cursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                        if (lname != null) first_name = lname;

                                        String familyName = cursor.getString(cursor
                                                .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                        if (familyName != null) last_name = familyName;
                                    }
                                    cursor.close();
                                }

                                // Only the first organization row is read. Null company or title
                                // values are turned into empty strings so the checks further down
                                // can call isEmpty.
                                final String whereName1 = ContactsContract.Data.CONTACT_ID + " = ? AND "
                                        + ContactsContract.Data.MIMETYPE + " = ?";
                                final String[] whereParameters11 = new String[]
                                        {
                                                id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                                        };
                                Cursor cursor1 = null;
                                try
                                {
                                    cursor1 = resolver.query(uri, null, whereName1, whereParameters11, null);
                                }
                                catch (IllegalArgumentException exception)
                                {
                                    cursor1 = null;
                                }

                                if (cursor1 != null)
                                {
                                    if (cursor1.moveToFirst())
                                    {
                                        company_name = cursor1.getString(cursor1
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                                        job_title = cursor1.getString(cursor1
                                                .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                                    }
                                    cursor1.close();

                                    if(company_name == null) company_name = "";
                                    if(job_title == null) job_title = "";
                                }

                            }


                            {
                                // Contacts without any address produce no UserInfo and post
                                // nothing.
                                if(hasEmail)
                                {
                                    // Replaces a non-numeric contact id with a generated view id
                                    // so the per-address ids below still have a base.
                                    if(id_num == -1) id_num = View.generateViewId();

                                    int id_counter = 0;
                                    for(String address:address_list)
                                    {
                                        UserInfo userInfo = new UserInfo();
                                        // Each address gets a different id derived from the
                                        // contact id: contact 42 with two addresses yields ids 42
                                        // and 10042.
                                        userInfo.setId( (id_counter * 10000) + id_num);
                                        userInfo.setJid(address);
                                        userInfo.setName(name);

                                        // Falls back to splitting the display name when no given
                                        // name was found, or when no family name was found and the
                                        // display name is not itself an address. "Ann Marie Smith"
                                        // gives first name "Ann" and last name "Marie Smith". An
                                        // empty display name gives an empty first name, and the
                                        // values carry over to the contact's next address.
                                        if( (first_name == null || first_name.isEmpty()) ||
                                                (  (last_name == null || last_name.isEmpty()) && !Patterns.EMAIL_ADDRESS.matcher(name).matches()))
                                        {
                                            String[] appName = name.split(" ");
                                            if (appName.length>0)
                                            {
                                                first_name = appName[0];
                                            }
                                            if (appName.length>1)
                                            {
                                                for (int i = 1; i < appName.length; i++)
                                                {
                                                    if(i ==1) last_name = appName[i];
                                                    else last_name = last_name + " " + appName[i];
                                                }
                                            }
                                        }

                                        userInfo.setFirstName(first_name);
                                        userInfo.setLastName(last_name);

                                        if(company_name == null || company_name.isEmpty())
                                        {
                                            if (job_title == null || job_title.isEmpty())
                                            {
                                                userInfo.setCompanyName(address);
                                            }
                                            else
                                            {
                                                userInfo.setJobTitle(job_title + " (" + address + ")");
                                            }
                                        }
                                        else
                                        {
                                            userInfo.setJobTitle(job_title);
                                            userInfo.setCompanyName(company_name + " (" + address + ")");
                                        }


                                        userInfo.setEmail(address);
                                        userInfo.setAccount((Account)payload);
                                        // Passes this task as the target, so the kind 2 branch
                                        // reaches the activity through this task's target field.
                                        target3.runOnUiThread(new RunnableTask(2, this, userInfo));
                                        id_counter++;
                                    }

                                }


                            }
                        }
                        c.close();
                        // Posted after the loop also when it stopped early because the activity
                        // was destroyed.
                        target3.runOnUiThread(new ContactsResultRunnable(this, 0));
                    }
                    else
                    {
                        c.close();
                        target3.runOnUiThread(new ContactsResultRunnable(this, 1));
                    }
                }
                return;
            case 4:
                // Runs on the UI thread with the search results from kind 5; the target is the
                // participants activity itself.
                for (UserInfo info : (List<UserInfo>)payload)
                {
                    // Hidden and blocked users are never added to the list.
                    if (!info.isHidden() && !info.isBlocked())
                    {
                        AddParticipantsActivity rt = (AddParticipantsActivity)target;
                        // The selection state is read before addContact, so a user who was already
                        // selected keeps the check after being added again.
                        boolean selected = rt.adapter.selectedUsers.contains(info);
                        rt.adapter.addContact(info);
                        if (selected || rt.selectedAll) rt.adapter.selectUser(info);
                    }
                }
                // No rows at all: the placeholder is shown, loading stops and the saved scroll
                // position is reset to -1 and 0.
                if (!((AddParticipantsActivity)target).adapter.hasContacts())
                {
                    ((AddParticipantsActivity)target).adapter.setPlaceholderVisible(true);
                    ((AddParticipantsActivity)target).adapter.stopLoading();
                    ((AddParticipantsActivity)target).listPosition = -1;
                    ((AddParticipantsActivity)target).listOffset = 0;
                }
                else
                {
                    ((AddParticipantsActivity)target).adapter.setPlaceholderVisible(false);
                    ((AddParticipantsActivity)target).adapter.stopLoading();
                    // A saved scroll position is restored once and then cleared to -1 and 0, so
                    // later result batches do not jump the list again.
                    if (((AddParticipantsActivity)target).listView != null && ((AddParticipantsActivity)target).listPosition != -1)
                    {
                        ((AddParticipantsActivity)target).listView.scrollToPositionFromTop(
                                ((AddParticipantsActivity)target).listPosition,
                                ((AddParticipantsActivity)target).listOffset);
                        ((AddParticipantsActivity)target).listPosition = -1;
                        ((AddParticipantsActivity)target).listOffset = 0;
                    }
                }
                return;
            case 5:
                // Runs on the UI thread; the target is the kind 6 search task. An empty result
                // shows the placeholder only if the adapter holds no contacts yet, and marks a
                // search as pending.
                if (((List)payload).isEmpty())
                {
                    RunnableTask target4 = (RunnableTask)target;
                    ((AddParticipantsActivity)target4.target).adapter.setPlaceholderVisible(!((AddParticipantsActivity)target4.target).adapter.hasContacts());
                    ((AddParticipantsActivity)target4.target).adapter.stopLoading();
                    ((AddParticipantsActivity)target4.target).searchPending = true;
                }
                else
                {
                    ((AddParticipantsActivity)((RunnableTask)target).target).searchCounter++;
                    ((AddParticipantsActivity)((RunnableTask)target).target).runOnUiThread(new RunnableTask(4, ((RunnableTask)target).target, payload));
                }
                return;
            case 6:
                // Background participant search: the query string in the payload is sent to
                // searchAccount, the matching jids are turned into UserInfo objects and the list
                // goes to the UI thread as a kind 5 task.
                ArrayList<Object> combined = new ArrayList<>();
                List<ItemKind> allowedItemKinds = new ArrayList<>();
                // Coworkers are always searched; contacts and private entries are added only when
                // the activity allows them.
                allowedItemKinds.add(ItemKind.COWORKER);
                if (((AddParticipantsActivity)target).allowContacts) allowedItemKinds.add(ItemKind.CONTACT);
                if (((AddParticipantsActivity)target).allowPrivate) allowedItemKinds.add(ItemKind.PRIVATE);
                try
                {
                    List<Object> results = ((AddParticipantsActivity)target).libraryController.searchAccount(((AddParticipantsActivity)target).account, (String)payload, ((AddParticipantsActivity)target).searchCounter, allowedItemKinds);

                    List<String> jids = new ArrayList<>();

                    // Only UserInfo and Chat results contribute a jid; results of any other type
                    // are skipped.
                    for (Object result : results)
                    {
                        if (result instanceof UserInfo)
                        {
                            UserInfo userInfo = (UserInfo)result;
                            jids.add(userInfo.getJid());
                        }
                        else if (result instanceof Chat)
                        {
                            Chat chat = (Chat)result;
                            jids.add(chat.getJid());
                        }
                    }

                    // A null list leaves the combined list empty, which the kind 5 branch treats
                    // as an empty result.
                    List<UserInfo> userInfoList = ((AddParticipantsActivity)target).libraryController.getUserInfos(jids, ((AddParticipantsActivity)target).account, false);

                    if(userInfoList != null)
                    {
                        combined.addAll(userInfoList);
                    }
                }
                catch (ApiException e)
                {
                    ((AddParticipantsActivity)target).runOnUiThread(new UiActionTask(this, 0));
                    ((AddParticipantsActivity)target).searchThread = null;
                    return;
                }

                ((AddParticipantsActivity)target).runOnUiThread(new RunnableTask(5, this, combined));
                ((AddParticipantsActivity)target).searchThread = null;
                return;
            case 7:
                // Builds an alert with the payload string as its message and keeps it in
                // currentDialog. The positive button uses DialogActionListener with code 5; the
                // negative button has no listener.
                BaseActivity dialogActivity = (BaseActivity)target;
                dialogActivity.currentDialog = DateFormatter.buildAlertDialog(dialogActivity, dialogActivity.getString(StringResourceIds.hash_85e32e634a058cea42f7c3c428d8c225), (String)payload, dialogActivity.getString(StringResourceIds.hash_24efa7ee4511563b16144f39706d594f), new DialogActionListener(dialogActivity, 5),
                        dialogActivity.getString(StringResourceIds.hash_ea4788705e6873b424c65e91c2846b19), null, true);
                return;
            case 8:
                // Copies managed app restrictions into the activity's preferences.
                Bundle appRestrictions = ((RestrictionsManager)payload).getApplicationRestrictions();
                // A null bundle leaves all preferences and the receiver flag untouched.
                if (appRestrictions != null)
                {
                    BaseActivity restrictedActivity = (BaseActivity)target;

                    // disable_screenshots
                    boolean disableScreenshots = appRestrictions.getBoolean(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_disable_screenshots), false);
                    restrictedActivity.prefs.putBooleanSetting(".secure_windows", disableScreenshots);

                    // disable_main_menu
                    boolean disable_main_menu = appRestrictions.getBoolean(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_disable_main_menu), false);
                    restrictedActivity.prefs.putBooleanSetting(".disable_main_menu", disable_main_menu);

                    // disable_status_menu
                    boolean disable_status_menu = appRestrictions.getBoolean(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_disable_status_menu), false);
                    restrictedActivity.prefs.putBooleanSetting(".disable_status_menu", disable_status_menu);

                    // disable_new_menu
                    boolean disable_new_menu = appRestrictions.getBoolean(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_disable_new_menu), false);
                    restrictedActivity.prefs.putBooleanSetting(".disable_new_menu", disable_new_menu);

                    // disable_chat_options
                    boolean disable_chat_options = appRestrictions.getBoolean(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_disable_chat_options), false);
                    restrictedActivity.prefs.putBooleanSetting(".disable_chat_options", disable_chat_options);

                    // simple_call_notify_screen
                    boolean simple_call_notify_screen = appRestrictions.getBoolean(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_simple_call_notify_screen), false);
                    restrictedActivity.prefs.putBooleanSetting(".simple_call_notify_screen", simple_call_notify_screen);

                    // username
                    String username = appRestrictions.getString(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_username));
                    if (username != null && !username.isEmpty())
                    {
                        restrictedActivity.prefs.putStringSetting(".email_last_used", CipherHelper.encryptDefault(username));
                    }

                    // login_domain
                    String login_domain = appRestrictions.getString(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_login_domain));
                    if (login_domain != null && !login_domain.isEmpty())
                    {
                        restrictedActivity.prefs.putStringSetting(".login_domain", CipherHelper.encryptDefault(login_domain));
                    }

                    // sso_provider
                    String sso_provider = appRestrictions.getString(restrictedActivity.getResources().getString(ResourceKeys.key_restriction_sso_provider));
                    if (sso_provider != null && !sso_provider.isEmpty())
                    {
                        // A configured identity provider also selects the SAML method as the last
                        // used login method, next to storing the encrypted provider.
                        restrictedActivity.prefs.putStringSetting(".saml_domain_last_used", CipherHelper.encryptDefault(sso_provider));
                        restrictedActivity.prefs.putStringSetting(".login_method_last_used", "saml_login_method");
                    }

                    // Cleared only after every restriction has been written.
                    OrderedBroadcastReceiver.received = false;
                }
                return;
            case 9:
                // Updates the call screen's buttons and video window from the call status message.
                Chat chat2 = ((CallStatusMessage)payload).getChat();
                // The attention request button is shown only for a multi-user chat whose room is
                // active; every other case hides it.
                if (chat2 != null && chat2.isMultiUserChat())
                {
                    if (((CallActivity)target).callSession.isRoomActive()) ((CallActivity)target).attentionRequestButton.setVisibility(View.VISIBLE);
                    else ((CallActivity)target).attentionRequestButton.setVisibility(View.GONE);
                }
                else ((CallActivity)target).attentionRequestButton.setVisibility(View.GONE);

                // The virtual background button needs an active room and an account with the
                // conference background blur feature; a null account counts as no feature.
                if (((CallActivity)target).callSession.isRoomActive())
                {
                    boolean background_blur = false;
                    if(((CallActivity)target).callRecordingHelper.account != null)
                    {
                        background_blur = ((CallActivity) target).callRecordingHelper.account.getFeatureConferenceBackgroundBlur();
                    }

                    if(background_blur)
                    {
                        ((CallActivity) target).virtualBackgroundButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ((CallActivity) target).virtualBackgroundButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    ((CallActivity)target).virtualBackgroundButton.setVisibility(View.GONE);
                }

                // While the room is active the own video window is removed; otherwise it is shown.
                if (((CallActivity)target).callSession.isRoomActive()) ((CallActivity)target).removeOwnVideoWindow();
                else ((CallActivity)target).showOwnVideoWindow();
                // The presence of a room token is taken as the recording state, which sets both
                // the record button icon and the recording status view.
                boolean isRecording = ((CallActivity)target).callSession.hasRoomToken();
                if (isRecording) ((CallActivity)target).recordButton.setImageResource(DrawableResourceIds.emoji_1f534); else ((CallActivity)target).recordButton.setImageResource(DrawableResourceIds.emoji_26aa);
                ((CallActivity)target).recordingStatusView.setRecording(isRecording);
                return;
            case 10:
                Account account2 = (Account)payload;
                // Sends OFFLINE only when the account exists, is connected and the chat activity
                // is not resumed.
                if (account2 != null && ApiClient.isAccountConnected(account2) && !((ChatBaseActivity)target).resumed)
                    ((ChatBaseActivity)target).libraryController.sendPresence(account2, StatusType.OFFLINE, false);
                return;
            case 11:
                ((ChatsActivity)target).chatsAdapter.addChats((List<Chat>)payload);
                return;
            case 12:
                ((ChatsActivity)((UiActionTask)target).obj).chatsAdapter.hideLoadingIndicator();
                List<Chat> chats = (List<Chat>)payload;
                // No chats shows the empty placeholder text; otherwise the chats are added and -1
                // is passed in place of a string id.
                if (chats.isEmpty())
                {
                    ChatsActivity.updatePlaceholder((ChatsActivity)((UiActionTask)target).obj, StringResourceIds.hash_c46095639ecee0b793817e7fa39b924b);
                }
                else
                {
                    ((ChatsActivity)((UiActionTask)target).obj).chatsAdapter.addChats(chats);
                    ChatsActivity.updatePlaceholder((ChatsActivity)((UiActionTask)target).obj, -1);
                }
                return;
            case 13:
                // The adapter may still be null here, so loading is stopped only when it exists,
                // before the users are shown.
                if (((ChatLoadTask)target).activity.adapter != null) ((ChatLoadTask)target).activity.adapter.stopLoading();
                ((ChatLoadTask)target).activity.showUsers((List<UserInfo>)payload);
                return;
            case 14:
                if (((ChatLoadTask)target).activity.adapter != null) ((ChatLoadTask)target).activity.adapter.stopLoading();
                // Wraps the single user in a list so it goes through the same showUsers call as
                // kind 13.
                List<UserInfo> chats3 = new ArrayList<>();
                chats3.add((UserInfo)payload);
                ((ChatLoadTask)target).activity.showUsers(chats3);
                return;
            case 15:
                uploadAvatar();
                return;
            case 16:
                // The bitmap is applied only when the photo view exists.
                if (((EditPhotoActivity)target).photoView != null) ((EditPhotoActivity)target).photoView.setBitmap((Bitmap) payload);
                return;
            case 17:
                // Refreshes the profile pager only when it exists: the current user is set with
                // false, the payload becomes the pager's account, and the newsletter button label
                // follows the account's newsletter flag.
                if (((EditProfileActivity)target).profilePagerAdapter != null)
                {
                    ((EditProfileActivity)target).profilePagerAdapter.setUser(((EditProfileActivity)target).currentUser, false);
                    ((EditProfileActivity)target).profilePagerAdapter.account = (Account)payload;
                    if (((EditProfileActivity)target).profilePagerAdapter.newsletterButton != null)
                    {
                        if (((EditProfileActivity)target).profilePagerAdapter.account.isNewsletter())
                        {
                            ((EditProfileActivity)target).profilePagerAdapter.newsletterButton.setChosen(StringResourceIds.hash_d518047b65465e371339a86c891e632b);
                        }
                        else
                        {
                            ((EditProfileActivity)target).profilePagerAdapter.newsletterButton.setChosen(StringResourceIds.hash_f734eb01c9b9d0d81e39b6d9cb4981a6);
                        }
                    }
                }
                return;
            case 18:
                ((EditProfileActivity)target).profilePagerAdapter.setUser((UserInfo)payload, true);
                return;
            case 19:
                // Splits the chosen chats into those that received the forwarded content and those
                // that failed; both lists go to the UI thread in a TaskRunnable with code 6.
                ArrayList<Chat> filterHiddenChats = new ArrayList<>();
                ArrayList<Chat> otherChats = new ArrayList<>();
                // Text-only path: no attachment id and a mode other than 1. Mode 0 sends the
                // message text as a new message; any other mode forwards the original message on
                // the server.
                if (((ForwardActivity)target).attachmentId == -1L && ((ForwardActivity)target).mode != 1)
                {
                    if (((ForwardActivity)target).mode == 0)
                    {
                        String message = ((ForwardActivity)target).messageData.getMessage();
                        for (Chat chat : (List<Chat>)payload)
                        {
                            // A chat counts as a success when createMessage returns a non-null
                            // result.
                            if (((ForwardActivity)target).libraryController.createMessage(message, chat, null, null, null) != null) filterHiddenChats.add(chat);
                            else otherChats.add(chat);
                        }
                    }
                    else
                    {
                        for (Chat chat : (List<Chat>)payload)
                        {
                            ApiClient forwardClient = ((ForwardActivity)target).libraryController;
                            MessageData messageData = ((ForwardActivity)target).messageData;
                            boolean success = false;
                            if (messageData != null && chat != null)
                            {
                                Chat sourceChat = null;
                                try
                                {
                                    // A failure to resolve the source chat or its account leaves
                                    // the value null, and the chat is counted as failed.
                                    sourceChat = messageData.getChat();
                                }
                                catch (AccountException e)
                                {
                                }
                                if (sourceChat != null)
                                {
                                    Account sourceAccount = null;
                                    try
                                    {
                                        sourceAccount = sourceChat.getAccount();
                                    }
                                    catch (AccountException e)
                                    {
                                    }
                                    if (sourceAccount != null)
                                    {
                                        String from;
                                        // The sender is the chat jid for a multi-user chat and the
                                        // controller's conversation value otherwise; a null or
                                        // empty sender fails the chat.
                                        if (sourceChat.isMultiUserChat()) from = sourceChat.getJid();
                                        else from = forwardClient.getConversation(sourceChat);
                                        if (from != null && !from.isEmpty())
                                        {
                                            String userJid = sourceAccount.getJid();
                                            String referenceId = messageData.getReferenceId();
                                            // A fresh id is generated for the copy, and the
                                            // original reference id is sent next to it, so the
                                            // server can link the new message to the source
                                            // message.
                                            String newReferenceId = XmppConnection.generateId();
                                            String forwardTo = chat.getJid();
                                            ApiClient2 rpcClient = forwardClient.rpcClient;
                                            HashMap params = new HashMap();
                                            params.put("userJid", userJid);
                                            params.put("referenceId", referenceId);
                                            params.put("newReferenceId", newReferenceId);
                                            params.put("from", from);
                                            params.put("forwardTo", forwardTo);
                                            params.put("client", "android");
                                            Object result = null;
                                            try
                                            {
                                                // An API error is swallowed and leaves the result
                                                // null, so the chat is counted as failed.
                                                result = rpcClient.call(params, "chat", "forwardMessage");
                                            }
                                            catch (ApiException e)
                                            {
                                            }
                                            MessageData forwarded;
                                            // A String result or null is treated as failure; only
                                            // a map is parsed into a message.
                                            if (result != null && !(result instanceof String)) forwarded = rpcClient.parseMessage((Map)result, userJid, true);
                                            else forwarded = null;
                                            if (forwarded != null)
                                            {
                                                // The forwarded copy is marked as owned by the
                                                // source account before it is stored in the target
                                                // chat.
                                                forwarded.setUserJid(sourceAccount.getJid());
                                                forwarded.setOwner(true);
                                                forwardClient.processMessage(chat, forwarded);
                                                success = true;
                                            }
                                        }
                                    }
                                }
                            }
                            if (success) filterHiddenChats.add(chat);
                            else otherChats.add(chat);
                        }
                    }
                }
                else
                {
                    List<Attachment> attachments = null;
                    // A single attachment id is looked up in the database; if it is gone, a
                    // UiActionTask with code 14 is posted and no result lists are posted.
                    if (((ForwardActivity)target).attachmentId != -1L)
                    {
                        attachments = new ArrayList<>();
                        DatabaseManager databaseManager = DatabaseManager.getInstance();
                        Attachment current = databaseManager.getAttachment(((ForwardActivity)target).attachmentId);
                        if (current == null)
                        {
                            ((ForwardActivity)target).runOnUiThread(new UiActionTask(this, 14));
                            return;
                        }
                        attachments.add(current);
                    }
                    else
                    {
                        // Without an attachment id the attachments selected in the attachment list
                        // are sent.
                        attachments = ((ForwardActivity)target).attachmentList.getSelectedAttachments();
                    }
                    // The summary text is sent with the attachments to every chosen chat.
                    String message = ((ForwardActivity)target).summaryMessageInput.getStringText();
                    for (Chat chat : (List<Chat>)payload)
                    {
                        boolean success = ((ForwardActivity)target).libraryController.createMessage(message, chat, null, null, attachments) != null;
                        if (success) filterHiddenChats.add(chat);
                        else otherChats.add(chat);
                    }
                }
                ((ForwardActivity)target).runOnUiThread(new TaskRunnable(this, filterHiddenChats, otherChats, 6));
                return;
            case 20:
                // The chat list is filled only while its adapter is empty, so a repeated call does
                // not add the chats twice.
                if (((ForwardActivity)target).chatAdapter != null && ((ForwardActivity)target).chatAdapter.isEmpty())
                {
                    Account tmpAccount = (Account)payload;
                    if (tmpAccount != null)
                    {
                        ((ForwardActivity)target).chatAdapter.accountId = tmpAccount.getId();
                        // Loads chats with 0 and 0 as page arguments and marks the adapter with
                        // the account's id.
                        List<Chat> chats4 = ((ForwardActivity)target).libraryController.getChatsPage(tmpAccount, 0, 0);
                        ch: for (Chat chat : chats4)
                        {
                            if (((ForwardActivity)target).hiddenChatIds != null)
                            {
                                for (long id : ((ForwardActivity)target).hiddenChatIds)
                                {
                                    if (chat.getId() == id) continue ch;
                                }
                            }
                            // Chats listed in hiddenChatIds are skipped. The rest are added only
                            // when open, not hidden and existing on the server.
                            if (!chat.isClosed() && !chat.isHidden() && chat.isExistsOnServer()) ((ForwardActivity)target).chatAdapter.addChat(chat);
                        }
                        // Chats whose ids are in chatIds are checked in advance; a chat already
                        // checked is not added twice, and the adapter is notified only when a
                        // check was added.
                        if (((ForwardActivity)target).chatIds != null)
                        {
                            for (long id : ((ForwardActivity)target).chatIds)
                            {
                                for (Chat chat : chats4)
                                {
                                    if (chat.getId() == id)
                                    {
                                        ChatListAdapter chatAdapter = ((ForwardActivity)target).chatAdapter;
                                        if (!chatAdapter.checkedChats.contains(chat))
                                        {
                                            chatAdapter.checkedChats.add(chat);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // The placeholder is hidden with -1 when chats were added and shows the
                        // empty text otherwise.
                        if (((ForwardActivity)target).chatAdapter.hasChats()) ((ForwardActivity)target).setPlaceholder(-1);
                        else ((ForwardActivity)target).setPlaceholder(StringResourceIds.hash_c46095639ecee0b793817e7fa39b924b);
                    }
                }
                // Restores a saved scroll position for the visible list: view 1 is the attachment
                // list and view 2 the chat list.
                if (((ForwardActivity)target).selectedView == 1)
                {
                    if (((ForwardActivity)target).attachmentList != null && ((ForwardActivity)target).listPosition != -1)
                    {
                        ((ForwardActivity)target).attachmentList.scrollToPosition(
                                ((ForwardActivity)target).listPosition,
                                ((ForwardActivity)target).listOffset);

                        // The position and offset are copied before the fields are reset, so the
                        // posted DeferredAction still gets the saved values.
                        int position = ((ForwardActivity)target).listPosition;
                        int offset = ((ForwardActivity)target).listOffset;

                        ((ForwardActivity)target).listPosition = -1;
                        ((ForwardActivity)target).listOffset = 0;
                        ((ForwardActivity)target).attachmentList.post(new DeferredAction(position, offset, 2, this));
                    }
                }
                else if (((ForwardActivity)target).selectedView == 2)
                {
                    if (((ForwardActivity)target).chatList != null && ((ForwardActivity)target).listPosition != -1)
                    {
                        ((ForwardActivity)target).chatList.scrollToPositionFromTop(
                                ((ForwardActivity)target).listPosition,
                                ((ForwardActivity)target).listOffset);
                        ((ForwardActivity)target).listPosition = -1;
                        ((ForwardActivity)target).listOffset = 0;
                    }
                }
                return;
            case 21:
                // Shows the payload message and finishes the identity provider screen right away.
                DialogUtils.showMessage((IdpActivity)((UiActionTask)target).obj, (String)payload, true, true);
                ((IdpActivity)((UiActionTask)target).obj).finish();
                return;
            case 22:
                Account inviteAccount = (Account)payload;
                // Only invite type 1 reacts to the account. When all domains are allowed the email
                // field gets no domain list and is enabled.
                if (inviteAccount != null && ((InviteActivity)target).inviteType == 1)
                {
                    if (inviteAccount.isAllowAllDomains())
                    {
                        ((InviteActivity)target).emailInputField.setDomains(null);
                        ((InviteActivity)target).emailInputField.setEnabled(true);
                    }
                    else if ((((InviteActivity)target).emailDomains != null && ((InviteActivity)target).emailDomains.isEmpty()) || ((InviteActivity)target).emailDomains == null)
                    {
                        new Thread(new UiActionTask(this, 16)).start();
                    }
                }
                return;
            case 24:
                ((LoginActivity)((TaskRunner)target).target).dismissLoadingDialog();
                LoginActivity.showDelayedMessage((LoginActivity)((TaskRunner)target).target, (String)payload);
                return;
            case 25:
                showExpiredPasswordDialog();
                return;
            case 26:
                ((LoginActivity)((TaskRunnable)target).owner).loginButton.setEnabled(true);
                ((LoginActivity)((TaskRunnable)target).owner).dismissLoadingDialog();
                LoginActivity.showDelayedMessage((LoginActivity)((TaskRunnable)target).owner, (String)payload);
                return;
            case 27:
                finishEmailLogin();
                return;
            case 28:
                ((LoginActivity)((TaskRunnable)target).owner).loginButton.setEnabled(true);
                ((LoginActivity)((TaskRunnable)target).owner).dismissLoadingDialog();
                LoginActivity.showDelayedMessage((LoginActivity)((TaskRunnable)target).owner, (String)payload);
                return;
            case 23:
                // Only identity providers flagged to show on login are added to the provider list.
                for (IdentityProvider identityProvider : (List<IdentityProvider>) payload)
                {
                    if (identityProvider.isShowOnLogin())
                    {
                        ((LoginRunnable)target).activity.identityProviderAdapter.addProvider(identityProvider);
                    }
                }
                return;
            default:
                updateMenuVisibility();
                return;
        }
    }

    /**
     * Uploads the chosen picture as a multipart form over HTTPS and reports the outcome to the UI
     * thread. Request type 7 sets the user's avatar; type 8 sets a chat's avatar and stores the
     * returned URL. Any other request type, a missing account or bitmap, or any error counts as
     * failure.
     */
    private void uploadAvatar() {
        EditPhotoActivity activity = ((EditPhotoClickListener) target).activity;
        boolean success = false;

        // 7 uploads the user's own avatar, 8 the avatar of a chat
        if (activity.requestType == 7) {
            ApiClient apiClient = activity.libraryController;
            Account account = activity.account;
            Bitmap bitmap = (Bitmap) payload;
            if (account != null && bitmap != null) {
                ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                // The bitmap is encoded as PNG, which matches the image/png content type in the
                // form part below.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
                byte[] imageData = imageStream.toByteArray();
                String userJid = account.getJid();
                ApiClient2 rpcClient = apiClient.rpcClient;
                boolean uploaded;
                HttpsURLConnection connection = null;
                OutputStream output = null;
                try {
                    URL url = new URL(rpcClient.baseUrl + "user/setAvatar");
                    String boundary = ApiClient2.createBoundary();
                    connection = rpcClient.openConnection(url, boundary);
                    connection.connect();
                    output = new DataOutputStream(connection.getOutputStream());
                    // The form holds a userJid field, then the file part named "contents", the raw
                    // PNG bytes, and a closing boundary that ends with two dashes.
                    String header = ApiClient2.formField(boundary, "userJid", userJid)
                            + "--" + boundary + "\n"
                            + "Content-Disposition: form-data; name=\"contents\"; filename=\"picture.png\"\n"
                            + "Content-Type: image/png\n\n";
                    ByteArrayInputStream headerStream = new ByteArrayInputStream(header.getBytes());
                    MediaUtils.copyStream(headerStream, output);
                    headerStream.close();
                    output.write(imageData);
                    String footer = "\n--" + boundary + "--\n";
                    ByteArrayInputStream footerStream = new ByteArrayInputStream(footer.getBytes());
                    MediaUtils.copyStream(footerStream, output);
                    footerStream.close();
                    output.close();
                    // The status is read before the body; getInputStream throws an IOException for
                    // an error status, which lands in the catch and counts as failure.
                    connection.getResponseCode();
                    InputStream input = connection.getInputStream();
                    ByteArrayOutputStream responseStream = new ByteArrayOutputStream(8192);
                    MediaUtils.copyStream(input, responseStream);
                    input.close();
                    String responseBody = new String(responseStream.toByteArray());
                    responseStream.close();
                    // A JSON-RPC error is turned into an ApiException, which is caught right
                    // below, so any server error means failure.
                    JsonRpcResponse response = (JsonRpcResponse) rpcClient.responseParser.parse(responseBody);
                    if (response != null) {
                        if (response.getError() != null) {
                            JsonRpcError error = response.getError();
                            throw new ApiException(error.getErrorMessage(), error);
                        }
                        // Success needs a non-null result; its value is not used further.
                        uploaded = response.getResult() != null;
                    } else {
                        uploaded = false;
                    }
                } catch (IOException | SecurityException | ApiException e) {
                    uploaded = false;
                } finally {
                    // The finally block closes the output and disconnects on every path, including
                    // failures before the body was written.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                    if (connection != null) connection.disconnect();
                }
                if (uploaded) {
                    // After a successful upload the controller persists with true before success
                    // is reported.
                    apiClient.persist(true);
                    success = true;
                }
            }
        } else if (activity.requestType == 8) {
            // The chat comes from the database by the activity's chat id; a missing chat or
            // account, or a failed account lookup, ends in failure.
            Chat chat = DatabaseManager.getInstance().getChat(activity.chatId);
            ApiClient apiClient = activity.libraryController;
            Bitmap bitmap = (Bitmap) payload;
            if (chat != null) {
                Account account = null;
                try {
                    account = chat.getAccount();
                } catch (AccountException e) {
                }
                if (account != null && bitmap != null) {
                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
                    byte[] imageData = imageStream.toByteArray();
                    String userJid = account.getJid();
                    String threadJid = chat.getJid();
                    ApiClient2 rpcClient = apiClient.rpcClient;
                    String avatarUrl;
                    HttpsURLConnection connection = null;
                    OutputStream output = null;
                    try {
                        URL url = new URL(rpcClient.baseUrl + "chat/setThreadAvatar");
                        String boundary = ApiClient2.createBoundary();
                        connection = rpcClient.openConnection(url, boundary);
                        connection.connect();
                        output = new DataOutputStream(connection.getOutputStream());
                        // Like the user avatar form, but with an extra threadJid field and the
                        // file part named "image".
                        String header = ApiClient2.formField(boundary, "userJid", userJid)
                                + ApiClient2.formField(boundary, "threadJid", threadJid)
                                + "--" + boundary + "\n"
                                + "Content-Disposition: form-data; name=\"image\"; filename=\"picture.png\"\n"
                                + "Content-Type: image/png\n\n";
                        ByteArrayInputStream headerStream = new ByteArrayInputStream(header.getBytes());
                        MediaUtils.copyStream(headerStream, output);
                        headerStream.close();
                        output.write(imageData);
                        String footer = "\n--" + boundary + "--\n";
                        ByteArrayInputStream footerStream = new ByteArrayInputStream(footer.getBytes());
                        MediaUtils.copyStream(footerStream, output);
                        footerStream.close();
                        output.close();
                        connection.getResponseCode();
                        InputStream input = connection.getInputStream();
                        ByteArrayOutputStream responseStream = new ByteArrayOutputStream(8192);
                        MediaUtils.copyStream(input, responseStream);
                        input.close();
                        String responseBody = new String(responseStream.toByteArray());
                        responseStream.close();
                        JsonRpcResponse response = (JsonRpcResponse) rpcClient.responseParser.parse(responseBody);
                        if (response != null) {
                            if (response.getError() != null) {
                                JsonRpcError error = response.getError();
                                throw new ApiException(error.getErrorMessage(), error);
                            }
                            // Only a String result counts; it is taken as the chat's new avatar
                            // URL, and anything else means failure.
                            if (response.getResult() instanceof String) {
                                avatarUrl = (String) response.getResult();
                            } else {
                                avatarUrl = null;
                            }
                        } else {
                            avatarUrl = null;
                        }
                    } catch (IOException | SecurityException | ApiException e) {
                        avatarUrl = null;
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                            }
                        }
                        if (connection != null) connection.disconnect();
                    }
                    // The new avatar URL is set on the chat and the chat is saved before success
                    // is reported.
                    if (avatarUrl != null) {
                        chat.setAvatarUrl(avatarUrl);
                        apiClient.saveChat(chat);
                        success = true;
                    }
                }
            }
        }

        // Posts EditPhotoSaveRunnable with 0 on success and 1 on failure.
        if (success) {
            activity.runOnUiThread(new EditPhotoSaveRunnable(this, 0));
        } else {
            activity.runOnUiThread(new EditPhotoSaveRunnable(this, 1));
        }
    }

    /**
     * Shows a dialog whose positive button opens the expired-password reset page for the failed
     * login.
     */
    private void showExpiredPasswordDialog() {
        LoginActivity owner = (LoginActivity) ((TaskRunnable) target).owner;
        ApiException apiException = (ApiException) payload;
        String code = "";
        // The reset code comes from the data map of the JsonRpcError cause; without such a map or
        // a "code" entry, the code stays empty.
        Object data =
                (apiException.getCause() instanceof JsonRpcError)
                        ? ((JsonRpcError) apiException.getCause()).getData()
                        : null;
        if (data != null && data instanceof Map && ((Map<?, ?>) data).get("code") != null) {
            code = String.valueOf(((Map<?, ?>) data).get("code"));
        }

        // The URL joins the host from resources, a fixed path and the code; code 1234 gives a URL
        // ending in "/reset_expired_password/1234". An empty code leaves the trailing slash.
        String url =
                "https://"
                        + owner.getResources()
                                .getString(ResourceKeys.app_redirect_url)
                        + "/userregister/reset_expired_password/"
                        + code;

        OpenUrlListener listener = new OpenUrlListener(owner, url, 2);
        String dialogTitle =
                owner.getString(StringResourceIds.hash_48649d8c2d04aa439d10bc45eaba8f75);
        String dialogMessage =
                owner.getString(StringResourceIds.hash_c1a4bf249fe5761cf2c62268aa7fba89);
        String dialogPositiveButton =
                owner.getString(StringResourceIds.hash_533d33b04e4b9c4bcb01fd095fc402e1);
        String dialogNegativeButton =
                owner.getString(StringResourceIds.hash_ea4788705e6873b424c65e91c2846b19);
        // The dialog is built but not stored in currentDialog, unlike the kind 7 dialog.
        DateFormatter.buildAlertDialog(
                owner,
                dialogTitle,
                dialogMessage,
                dialogPositiveButton,
                listener,
                dialogNegativeButton,
                null,
                true);
    }

    /**
     * Remembers the email address, encrypted, as the last used one and shows a message with the
     * address appended to a string resource. It then re-enables the login button, dismisses the
     * loading dialog and sets mode 0.
     */
    private void finishEmailLogin() {
        ((LoginRunnable) target)
                .activity.prefs.putStringSetting(
                        ".email_last_used",
                        CipherHelper.encryptDefault((String) payload));
        String message =
                ((LoginRunnable) target)
                                .activity.getResources()
                                .getString(
                                        StringResourceIds
                                                .hash_e539210b9694898a4f8760b46fc323d4)
                        + " "
                        + (String) payload;
        DialogUtils.showMessage(
                ((LoginRunnable) target).activity,
                message,
                true,
                true);
        ((LoginRunnable) target).activity.loginButton.setEnabled(true);
        ((LoginRunnable) target).activity.dismissLoadingDialog();
        ((LoginRunnable) target).activity.setMode(0);
    }

    /**
     * Shows the options of the new-conversation screen that the account session allows and picks a
     * matching hint text. Views are only ever made visible here and never hidden, and a null
     * account changes nothing.
     */
    private void updateMenuVisibility() {
        Account current = (Account) payload;
        if (current == null) {
            return;
        }

        NewActivity target = (NewActivity) this.target;
        boolean hasNewOptions = false;
        boolean hasAdminOptions = false;

        // The group option needs both inviting and thread creation and request type 23 or 11.
        if (target.accountSession.canInviteUsers() && target.accountSession.canCreateThread()
                && (target.requestType == 23
                || target.requestType == 11)) {
            if (target.groupLayout != null) {
                target.groupLayout.setVisibility(View.VISIBLE);
            }
            if (target.groupDivider != null) {
                target.groupDivider.setVisibility(View.VISIBLE);
            }
            hasNewOptions = true;
        }

        // Inviting users alone makes both the contact and the private options visible, whatever
        // the request type.
        if (target.accountSession.canInviteUsers()) {
            if (target.contactLayout != null) {
                target.contactLayout.setVisibility(View.VISIBLE);
            }
            if (target.contactDivider != null) {
                target.contactDivider.setVisibility(View.VISIBLE);
            }
            if (target.privateLayout != null) {
                target.privateLayout.setVisibility(View.VISIBLE);
            }
            if (target.privateDivider != null) {
                target.privateDivider.setVisibility(View.VISIBLE);
            }
            hasNewOptions = true;
        }

        // The coworker option appears only for request type 23.
        if (target.accountSession.canUseCoworkers()) {
            if (target.requestType == 23) {
                if (target.coworkerLayout != null) {
                    target.coworkerLayout.setVisibility(View.VISIBLE);
                }
                if (target.coworkerDivider != null) {
                    target.coworkerDivider.setVisibility(View.VISIBLE);
                }
                hasAdminOptions = true;
            }
        }

        // The hint depends on which options appeared. With new options and the coworker option it
        // is the full hint; with only new options it is the string resource. With none, or with
        // only the coworker option, it is the default hint. For request type 11 with invite and
        // thread rights, only new options appear, so the string resource is used.
        if (target.exchangeWithView != null) {
            if (hasNewOptions && hasAdminOptions) {
                target.exchangeWithView.setText(AppConfig.getInstance().fullOptionsHint);
            } else if (hasNewOptions) {
                target.exchangeWithView.setText(StringResourceIds.hash_5a80a3064334ef826d380b5a100e373f);
            } else {
                target.exchangeWithView.setText(AppConfig.getInstance().defaultOptionsHint);
            }
        }
    }
}
