/*
 * Runs one of several unrelated jobs, chosen by the integer kind. The target and up to three
 * arguments are held as untyped Objects, and each branch casts them to the types it expects, so a
 * caller that passes the wrong types gets a ClassCastException inside run. Most branches call the
 * backend through ApiClient2.call and treat a null or String response as failure. They report back
 * by posting small runnables to the owning activity's UI thread. The last branch builds a socket
 * packet and either sends it or queues it on the SocketClient.
 */
package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.ApiClient2;
import com.rensator.android.library.xmpp.XmppConnection;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.InviteActivity;
import com.rensator.messenger.InviteSuccessActivity;
import com.rensator.messenger.LoginActivity;
import com.rensator.messenger.ProfileActivity;
import com.rensator.messenger.WebActivity;

import app.emoji.AccountFeatures;
import app.emoji.CallManager;
import app.emoji.CrashReporter;
import app.emoji.PublishCallback;
import logging.WorkLogger;
import app.ui.DismissHandler;
import app.ui.InviteTaskRunnable;
import app.ui.LoginActionRunnable;
import app.ui.LoginSuccessRunnable;
import app.ui.RunnableTask;
import app.ui.UiActionTask2;

import errors.AccountException;
import errors.ApiException;

import util.StringUtils;
import app.work.ComponentEnabler;
import socket.AckCallback;
import socket.SocketClient;
import app.parser.SocketPacket;
import app.view.ChatViewBinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run: values 0 through 8 have their own cases, and every other value,
     * including negatives, goes to the socket emit branch.
     */
    public final int kind;
    /**
     * The object the job acts on, such as an activity, API client, callback or SocketClient; case
     * 1 never reads it.
     */
    public final Object target;
    /**
     * The three arguments are read per kind: in case 1 they are the broadcast Intent, the Context
     * and the PendingResult, while in case 8 they are the auth URL and the success and failure
     * strings.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * kind comes last in the parameter list but is stored first; the constructor only keeps
     * references and checks nothing.
     */
    public TaskRunner(Object target, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {       // close the current menu and open the item's submenu
                ChatPanel panel = (ChatPanel) this.first;
                // A null panel only skips the close; the submenu action below still runs.
                if (panel != null) {
                    // closingMenu is true only while close(false) runs and is cleared right after,
                    // so code that reads the flag sees true only during this close.
                    ChatViewBinder binder = (ChatViewBinder) this.target;
                    ((ChatView2) binder.view).closingMenu = true;
                    panel.menu.close(false);
                    ((ChatView2) binder.view).closingMenu = false;
                }
                MenuItem item = (MenuItem) this.second;
                // Disabled items and items without a submenu are ignored.
                if (item.isEnabled() && item.hasSubMenu()) {
                    ((MenuHelper) this.third).performItemAction(item, null, 4);
                }
                return;
            }
            case 1: {       // update the constraint proxies
                Intent intent = (Intent) this.first;
                Context context = (Context) this.second;
                BroadcastReceiver.PendingResult receiver = (BroadcastReceiver.PendingResult) this.third;
                try {
                    // Each flag defaults to false when its extra is missing, so an Intent without
                    // extras disables all four proxies.
                    boolean battNotLowEnabled = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean battChargingEnabled = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLowEnabled = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkStateEnabled = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    WorkLogger tracker = WorkLogger.get();
                    int updateReceiverValue = ConstraintProxyUpdateReceiver.a;
                    tracker.getClass();
                    // Each proxy component is switched on or off to match its own flag, one call
                    // per proxy class.
                    ComponentEnabler.setComponentEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, battNotLowEnabled);
                    ComponentEnabler.setComponentEnabled(context, ConstraintProxy.BatteryChargingProxy.class, battChargingEnabled);
                    ComponentEnabler.setComponentEnabled(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLowEnabled);
                    ComponentEnabler.setComponentEnabled(context, ConstraintProxy.NetworkStateProxy.class, networkStateEnabled);
                    return;
                } finally {
                    // finish sits in finally so the PendingResult is released even if reading
                    // extras or toggling a component throws; a result taken with goAsync must be
                    // finished for the broadcast to complete.
                    receiver.finish();
                }
            }
            case 2: {       // load a chat for the given account
                ApiClient api = (ApiClient) this.target;
                Account account = (Account) this.second;
                String source = (String) this.first;
                // An empty source returns without any API call; a null source would throw
                // NullPointerException here.
                if (source.isEmpty()) return;
                try {
                    // The chat's messages are synced using the loaded chat's own jid and group
                    // flag; a null chat skips the sync.
                    Chat chat = api.loadChat(source, account, true);
                    if (chat != null) {
                        api.syncChatMessages(chat.getJid(), account, chat.isMultiUserChat(), true);
                    }
                } catch (AccountException e) {
                    // On AccountException, the chat passed as third, not a loaded one, is deleted
                    // for this account.
                    String jid = ((Chat) this.third).getJid();
                    api.deleteChat(account, jid);
                }
                return;
            }
            case 3: {       // patch own stream into the call mix
                PublishCallback pub = (PublishCallback) this.target;
                ApiClient api = pub.owner.call.apiClient;
                Account account = (Account) this.first;
                String roomId = (String) this.second;
                String streamId = (String) this.third;
                // getClass() here only forces a NullPointerException when the client is null.
                api.getClass();
                boolean patched = false;
                // Without a stream id or an account no request is sent, so patched stays false and
                // the call is ended below.
                if (streamId != null && !streamId.isEmpty() && account != null) {
                    String jid = account.getJid();
                    ApiClient2 rpc = api.backend;
                    // The options map describes an add operation on /info/inViews with value
                    // common, and it is nested under options in the request.
                    Map options = StringUtils.mapOf(rpc, "op", "add", "path", "/info/inViews");
                    options.put("value", "common");
                    Map map = new HashMap<>();
                    map.put("userJid", jid);
                    map.put("room", roomId);
                    map.put("stream", streamId);
                    map.put("options", options);
                    Object response = null;
                    try {
                        response = rpc.call(map, "chat", "patchWebRtcStream");
                    } catch (ApiException e) {
                        // no-op
                    }
                    // A call that throws ApiException leaves response null, and a null or String
                    // response counts as not patched.
                    patched = response != null && !(response instanceof String);
                }
                if (patched) {
                    CrashReporter.instance.log("w.openOwnStream() Patched stream into mix");
                } else {
                    CrashReporter.instance.log("w.openOwnStream() Unable to patch stream into mix");
                    // A failed patch ends the whole call; there is no retry.
                    pub.owner.call.endCall();
                }
                return;
            }
            case 4: {       // leave the WebRTC room
                ApiClient api = ((CallManager) this.target).apiClient;
                Account account = (Account) this.first;
                String roomId = (String) this.second;
                String token = (String) this.third;
                api.getClass();
                // Room, token and account must all be present, or nothing is sent.
                if (roomId != null && !roomId.isEmpty() && token != null && !token.isEmpty() && account != null) {
                    String jid = account.getJid();
                    ApiClient2 rpc = api.backend;
                    Map map = StringUtils.mapOf(rpc, "userJid", jid, "room", roomId);
                    map.put("token", token);
                    Object response = null;
                    try {
                        response = rpc.call(map, "chat", "leaveWebRtcRoom");
                    } catch (ApiException e) {
                        // no-op
                    }
                    if (response != null && !(response instanceof String)) {
                        ((Boolean) response).booleanValue();
                    }
                }
                return;
            }
            case 5: {       // invite a user
                InviteActivity act = (InviteActivity) this.target;
                String first = (String) this.first;
                String second = (String) this.second;
                String third = (String) this.third;
                boolean alreadyMember = false;
                UserInfo addedUserInfo = null;
                // With no account, no invite is attempted and the flow falls through to the
                // failure path, which posts runnables 2 and 4.
                if (act.account != null) {
                    try {
                        addedUserInfo = act.session.inviteUser(first, second, third, act.account, act.inviteType);
                    } catch (ApiException e) {
                        // Two specific error codes each post their own UI runnable and set
                        // alreadyMember, which suppresses the failure runnable 4 later. Any other
                        // ApiException code leads to runnable 4.
                        if (e.code == -32169) {
                            act.runOnUiThread(new InviteTaskRunnable(this, 0));
                            alreadyMember = true;
                        } else if (e.code == -32173) {
                            act.runOnUiThread(new InviteTaskRunnable(this, 1));
                            alreadyMember = true;
                        }
                    }
                }
                // Runnable 2 is posted on every path, after any error runnable.
                act.runOnUiThread(new InviteTaskRunnable(this, 2));
                if (addedUserInfo != null) {
                    // The new user's id is added to selectedUsers before the success runnable is
                    // posted and InviteSuccessActivity is started with request code 10.
                    act.selectedUsers.add(Long.valueOf(addedUserInfo.getId()));
                    act.runOnUiThread(new InviteTaskRunnable(this, 3));
                    act.startActivityForResult(new Intent(act, InviteSuccessActivity.class), 10);
                } else if (!alreadyMember) {
                    act.runOnUiThread(new InviteTaskRunnable(this, 4));
                }
                return;
            }
            case 6: {       // sign in
                LoginActivity login = (LoginActivity) this.target;
                String email = (String) this.first;
                String providerId = (String) this.second;
                String displayName = (String) this.third;
                boolean success = false;
                String token = null;
                try {
                    // A requestType of 35 asks for a login id and counts any non-null id as
                    // success; any other type calls loginWithSaml and uses its boolean.
                    if (login.requestType == 35) {
                        token = login.libraryController.getSamlLoginId(email, providerId, displayName);
                        if (token != null) {
                            success = true;
                        }
                    } else {
                        success = login.libraryController.loginWithSaml(email, providerId, displayName);
                    }
                } catch (ApiException e) {
                    // Each listed code posts its own UI action. Only -32206 returns at once, which
                    // skips both the failure runnable and the final runnable 6; an unlisted code
                    // falls through with success still false.
                    if (e.code == -32190) {
                        login.runOnUiThread(new LoginActionRunnable(this, 0));
                    } else if (e.code == -32206) {
                        login.runOnUiThread(new LoginActionRunnable(this, 1));
                        return;
                    } else if (e.code == -32176) {
                        // For the two codes that go through handleLoginError, the follow-up
                        // runnable is posted only if otpLoginId is non-null after that call.
                        LoginActivity.handleLoginError(login, e);
                        if (login.otpLoginId != null) {
                            login.runOnUiThread(new LoginActionRunnable(this, 2));
                        }
                    } else if (e.code == -32177) {
                        LoginActivity.handleLoginError(login, e);
                        if (login.otpLoginId != null) {
                            login.runOnUiThread(new LoginActionRunnable(this, 3));
                        }
                    } else if (e.code == -32178) {
                        login.runOnUiThread(new LoginActionRunnable(this, 4));
                    } else if (e.code == -32194) {
                        LoginActivity.showIdentityProviderChoice(login, e);
                    }
                }
                // The failure runnable 5 is posted only when otpLoginId is null, so paths that
                // leave it set show no generic failure.
                if (!success) {
                    if (login.otpLoginId == null) {
                        login.runOnUiThread(new LoginActionRunnable(this, 5));
                    }
                } else if (login.requestType == 35) {
                    // A success with type 35 hands the token to RunnableTask kind 24; other
                    // successes post LoginSuccessRunnable.
                    login.runOnUiThread(new RunnableTask(24, this, token));
                } else {
                    login.runOnUiThread(new LoginSuccessRunnable(this));
                }
                // Runnable 6 is posted on every path except the early return above.
                login.runOnUiThread(new LoginActionRunnable(this, 6));
                return;
            }
            case 7: {       // send a verification request to the profile's user
                DismissHandler dismisser = (DismissHandler) this.target;
                // The profile activity is reached through the dismiss handler's target.
                ProfileActivity profile = (ProfileActivity) dismisser.target;
                ApiClient client = profile.libraryController;
                Chat chat = (Chat) this.first;
                IdentityProvider provider = (IdentityProvider) this.second;
                // profile.userInfo must be non-null here. A missing chat or provider, or a null or
                // empty target jid, skips the request and reports false.
                String targetJid = profile.userInfo.getJid();
                client.getClass();
                boolean result = false;
                if (chat != null && provider != null && targetJid != null && !targetJid.isEmpty()) {
                    AccountFeatures.getInstance(client.context).getClass();
                    Account acct = null;
                    try {
                        // An AccountException leaves acct null, which also reports false.
                        acct = chat.getAccount();
                    } catch (AccountException e) {
                        // no-op
                    }
                    if (acct != null) {
                        String toJid;
                        boolean hasRecipient;
                        // Group chats are addressed by their own jid, and one-to-one chats by
                        // getConversation; an empty conversation means no recipient and a false
                        // result.
                        if (chat.isMultiUserChat()) {
                            toJid = chat.getJid();
                            hasRecipient = true;
                        } else {
                            toJid = client.getConversation(chat);
                            hasRecipient = !toJid.isEmpty();
                        }
                        if (hasRecipient) {
                            // A freshly generated id becomes the request's referenceId, and the
                            // provider's idpId and title are sent under customData.
                            String refId = XmppConnection.generateId();
                            Map customData = new HashMap<>();
                            customData.put("idpId", provider.getIdpId());
                            customData.put("title", provider.getTitle());
                            String fromJid = acct.getJid();
                            ApiClient2 rpc = client.backend;
                            Map map = StringUtils.mapOf(rpc, "to", toJid, "userJid", fromJid);
                            map.put("toUser", targetJid);
                            map.put("type", "verification");
                            map.put("message", "");
                            map.put("referenceId", refId);
                            map.put("client", "android");
                            map.put("customData", customData);
                            Object response = null;
                            try {
                                response = rpc.call(map, "chat", "sendRequestMessage");
                            } catch (ApiException e) {
                                // no-op
                            }
                            MessageData msg = null;
                            // Only a non-String response is parsed into a message. Only a parsed
                            // message is passed to processMessage and turns the result true.
                            if (response != null && !(response instanceof String)) {
                                msg = rpc.parseMessage((Map) response, fromJid, true);
                            }
                            if (msg != null) {
                                client.processMessage(chat, msg);
                                result = true;
                            }
                        }
                    }
                }
                ((ProfileActivity) dismisser.target).runOnUiThread(new UiActionTask2(4, this, result));
                return;
            }
            case 8: {       // fetch the login code
                WebActivity web = (WebActivity) this.target;
                ApiClient api = web.libraryController;
                String authUrl = (String) this.first;
                String success = (String) this.second;
                String failure = (String) this.third;
                api.getClass();
                String code = null;
                try {
                    // An ApiException leaves code null.
                    code = api.backend.requestLoginCode(authUrl, success, failure);
                } catch (ApiException e) {
                    // no-op
                }
                // Null and empty codes both become the empty string, so finishWithLoginCode always
                // gets a non-null value.
                if (code == null || code.isEmpty()) {
                    code = "";
                }
                web.finishWithLoginCode(code);
                return;
            }
            default: {      // emit an event
                // The event name goes first in the array, followed by each extra argument in
                // order; a null extras array sends the name alone.
                JSONArray payload = new JSONArray();
                payload.put((String) this.first);
                Object[] extra = (Object[]) this.second;
                if (extra != null) {
                    for (Object item : extra) {
                        payload.put(item);
                    }
                }
                SocketPacket packet = new SocketPacket(2, payload);
                AckCallback ack = (AckCallback) this.third;
                // With an ack, the current ids value is logged, used as the key in acks and as the
                // packet id, then incremented. For example, ids 5 registers the ack under 5 and
                // leaves ids at 6 for the next emit.
                if (ack != null) {
                    SocketClient.logger.fine(String.format("emitting packet with ack id %d", ((SocketClient) this.target).ids));
                    ((SocketClient) this.target).acks.put(((SocketClient) this.target).ids, ack);
                    packet.id = ((SocketClient) this.target).ids++;
                }
                // Packets emitted while disconnected are added to sendBuffer instead of being
                // sent, and they keep the ack id assigned above.
                if (((SocketClient) this.target).connected) {
                    ((SocketClient) this.target).sendPacket(packet);
                } else {
                    ((SocketClient) this.target).sendBuffer.add(packet);
                }
                return;
            }
        }
    }
}
