package com.rensator.android.library.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.ConnectionMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.xmpp.extensions.ExtensionProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.config.AppConfig;
import app.emoji.MessageBus;
import app.tasks.BackgroundTask;

import gallalio.GallaLio;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.RandomStringStanzaIdSource;
import org.jivesoftware.smack.packet.id.StanzaIdSource;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppStringUtils;

/**
 * One account's connection to the XMPP server (Smack over TCP with STARTTLS). ApiClient makes one per
 * account and keeps it in connections. The server is AppConfig's host, port and domain, trusted
 * through the app's own trust configuration (GallaLio); the user logs in with the local part of
 * the account jid and the login's token secret.
 *
 * state: 2 not connected, 3 connecting, 4 connected and logging in, 1 logged in (ready),
 * 5 connect failed, 6 login failed or connection lost, 0 closed (no reconnects until connect()).
 */
public final class XmppConnection {

	/**
	 * Connections by account jid, guarded by the interned lock "b".
	 */
	public static HashMap connections;

	public static final StanzaIdSource stanzaIds = RandomStringStanzaIdSource.Factory.VERY_SECURE.constructStanzaIdSource();

	static {
		ExtensionProvider.register();
	}

	public final Context context;
	public final Account account;
	public final ApiClient apiClient;
	public final String resource;
	public final Handler handler;

	/**
	 * Runs connect() on the service's looper, or drops the connection while there is no network.
	 */
	public final BackgroundTask reconnectTask;

	public String host;
	public int state = 2;
	public XMPPTCPConnection connection;

	/**
	 * Reconnect attempts since the last login; the delay is 1.5 s + 5 s for each, at most 5 minutes.
	 */
	public int attempts = 0;

	/**
	 * Joined group chats by room jid.
	 */
	public final HashMap rooms = new HashMap();

	/**
	 * The resources each user is online with, by bare jid.
	 */
	public final HashMap<String, List<String>> presenceResources = new HashMap<String, List<String>>();

	/**
	 * The real bare jid of each group chat occupant, by nick.
	 */
	public final HashMap occupantJids = new HashMap();

	/**
	 * Ids of the one-to-one messages received on this connection, by sender's bare jid; the oldest
	 * are dropped past 500.
	 */
	public final LinkedHashMap<String, String> receivedMessages = new LinkedHashMap<String, String>() {
		@Override
		protected boolean removeEldestEntry(final Map.Entry<String, String> eldest) {
			return size() > 500;
		}
	};

	public XmppConnection(final Context context, final Account account, final ApiClient apiClient, final Looper looper, final String resource) {
		this.context = context;
		this.account = account;
		this.apiClient = apiClient;
		this.resource = resource;
		this.handler = new Handler(looper);
		this.reconnectTask = new BackgroundTask(this, 18);
	}

	public static XmppConnection getConnection(final Account account) {
		if (account == null) {
			return null;
		}
		synchronized ("b") {
			return connections == null ? null : (XmppConnection) connections.get(account.getJid());
		}
	}

	/**
	 * A new stanza id.
	 */
	public static String generateStanzaId() {
		return stanzaIds.getNewStanzaId();
	}

	/**
	 * A new message reference id; a message sent over XMPP carries it as its stanza id.
	 */
	public static String generateId() {
		return UUID.randomUUID().toString();
	}

	public static Jid toJid(final String jid) {
		if (jid == null) {
			return null;
		}
		try {
			return JidCreate.from(jid);
		} catch (XmppStringprepException e) {
			return null;
		}
	}

	public static String getBareJid(final XmppConnection manager, final Jid jid) {
		return jid == null ? null : jid.asBareJid().toString();
	}

	public static String getResource(final XmppConnection manager, final Jid jid) {
		if (jid == null) {
			return null;
		}
		final Resourcepart resource = jid.getResourceOrNull();
		return resource == null ? null : resource.toString();
	}

	public final boolean isConnected(final XMPPTCPConnection connection) {
		return connection != null && connection.isConnected();
	}

	/**
	 * The own full jid while logged in, else null.
	 */
	public final EntityFullJid getJid() {
		final XMPPTCPConnection connection = this.connection;
		return connection != null && connection.isAuthenticated() ? connection.getUser() : null;
	}

	/**
	 * Opens a new socket to the server and logs in. A Smack error leaves state 5 and schedules a
	 * reconnect; without the app's trust setup (GallaLio) it throws IllegalStateException.
	 */
	public final synchronized void connect() {
		if (state == 1 || state == 3 || state == 4) {
			return;
		}
		state = 3;
		final AppConfig config = AppConfig.getInstance();
		if (host == null) {
			host = config.host;
		}
		final XMPPTCPConnection connection;
		try {
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(config.xmppDomain)
					.setHostAddress(InetAddress.getByName(host))
					.setPort(config.xmppPort)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required)
					.setCustomX509TrustManager(GallaLio.getTrustManager(host))
					.setSendPresence(false)
					.build());
		} catch (IOException e) {
			state = 5;
			scheduleReconnect();
			return;
		} catch (IllegalStateException e) {
			state = 5;
			throw e;
		}

		final XMPPTCPConnection previous = this.connection;
		if (previous != null) {
			previous.instantShutdown();
		}
		connection.setUseStreamManagement(true);
		connection.setParsingExceptionCallback(new UnparsableStanzaCallback());
		connection.addConnectionListener(new ConnectionStateListener(this));
		connection.addStanzaAcknowledgedListener(new StanzaAcknowledgedListener(this));
		connection.addAsyncStanzaListener(new CustomIQListener(this), StanzaTypeFilter.IQ);
		connection.addAsyncStanzaListener(new CustomPresenceListener(this), StanzaTypeFilter.PRESENCE);
		connection.addAsyncStanzaListener(new CustomMessageListener(this), StanzaTypeFilter.MESSAGE);
		connection.addAsyncStanzaListener(stanza -> {
			final Message message = (Message) stanza;
			if (message.getType() == Message.Type.chat && message.getBody() != null && message.getFrom() != null && message.getStanzaId() != null) {
				synchronized (receivedMessages) {
					receivedMessages.put(message.getFrom().asBareJid() + "/" + message.getStanzaId(), message.getStanzaId());
				}
			}
		}, StanzaTypeFilter.MESSAGE);
		PingManager.getInstanceFor(connection).registerPingFailedListener(new PingFailureListener(this));
		final DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(connection);
		receipts.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
		receipts.autoAddDeliveryReceiptRequests();
		receipts.addReceiptReceivedListener(new ReceiptListener(this));
		Roster.getInstanceFor(connection).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		this.connection = connection;

		try {
			connection.connect();
		} catch (SmackException | IOException | XMPPException | InterruptedException e) {
			state = 5;
			scheduleReconnect();
			return;
		}
		state = 4;
		login();
	}

	/**
	 * Logs the connected socket in, then sends the account's presence, enables carbons, joins the
	 * group chats joined before, tells the app (XMPP_CONNECTED) and sends the queued messages. A
	 * failed login leaves state 6 and schedules a reconnect.
	 */
	public final synchronized void login() {
		final XMPPTCPConnection connection = this.connection;
		if (!isConnected(connection)) {
			state = 2;
			return;
		}
		state = 4;
		if (!connection.isAuthenticated()) {
			final String password = apiClient.preferences.getStringSetting(".token_secret", "");
			try {
				connection.login(XmppStringUtils.parseLocalpart(account.getJid()), password, Resourcepart.from(resource));
			} catch (XMPPException | SmackException | IOException | InterruptedException e) {
				state = 6;
				scheduleReconnect();
				return;
			}
		}
		state = 1;
		attempts = 0;
		apiClient.sendPresence(account, account.getStatus(), false);
		try {
			CarbonManager.getInstanceFor(connection).enableCarbons();
		} catch (XMPPException | SmackException | InterruptedException e) {
			// the server keeps no carbons: own messages from other devices come by the sync
		}
		final List<String> joined;
		synchronized (rooms) {
			joined = new ArrayList<String>(rooms.keySet());
			rooms.clear();
		}
		for (String jid : joined) {
			joinRoom(jid);
		}
		MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.XMPP_CONNECTED));
		// what was queued while the connection was down goes out now
		apiClient.retryMessageQueue(false);
	}

	/**
	 * Connects again now, on the service's looper. Does nothing once closed.
	 */
	public final void reconnect() {
		if (state == 0) {
			return;
		}
		handler.removeCallbacks(reconnectTask);
		handler.post(reconnectTask);
	}

	/**
	 * Connects again after the back-off: 1.5 s + 5 s for each attempt since the last login, at most
	 * 5 minutes. Does nothing once closed.
	 */
	public final void scheduleReconnect() {
		if (state == 0) {
			return;
		}
		final long delay = attempts < 20 ? 1500 + 5000 * attempts : 300000;
		attempts++;
		handler.removeCallbacks(reconnectTask);
		handler.postDelayed(reconnectTask, delay);
	}

	/**
	 * A send found the socket gone: reconnect.
	 */
	public final void onConnectionLost() {
		if (state == 1) {
			state = 6;
		}
		reconnect();
	}

	/**
	 * Drops the socket. With closing set the connection stays down (state 0) until connect() is
	 * called; otherwise it is state 2, which a reconnect picks up.
	 */
	public final synchronized void disconnect(final boolean closing) {
		handler.removeCallbacks(reconnectTask);
		final boolean wasConnected = state == 1;
		state = closing ? 0 : 2;
		final XMPPTCPConnection connection = this.connection;
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
		synchronized (presenceResources) {
			presenceResources.clear();
		}
		if (wasConnected) {
			apiClient.onXmppDisconnected(account);
		}
	}

	/**
	 * Closes the connection for good; with remove set it is also dropped from connections, so the
	 * next getXmppConnection makes a new one.
	 */
	public final void close(final boolean remove) {
		disconnect(true);
		synchronized (rooms) {
			rooms.clear();
		}
		if (remove) {
			synchronized ("b") {
				if (connections != null && connections.get(account.getJid()) == this) {
					connections.remove(account.getJid());
				}
			}
		}
	}

	/**
	 * Joins the group chat with the account jid as nick (so other members see who writes) and
	 * without history; null when not logged in or the server refuses.
	 */
	public final MultiUserChat joinRoom(final String jid) {
		final XMPPTCPConnection connection = this.connection;
		if (state != 1 || connection == null || jid == null) {
			return null;
		}
		try {
			final MultiUserChat chat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(jid));
			if (!chat.isJoined()) {
				chat.join(chat.getEnterConfigurationBuilder(Resourcepart.from(account.getJid())).requestNoHistory().build());
			}
			synchronized (rooms) {
				rooms.put(jid, chat);
			}
			return chat;
		} catch (XmppStringprepException | XMPPException.XMPPErrorException | SmackException.NoResponseException | MultiUserChatException.NotAMucServiceException e) {
			return null;
		} catch (SmackException.NotConnectedException | InterruptedException e) {
			onConnectionLost();
			return null;
		}
	}

	/**
	 * The joined group chat with this jid, joining it first when needed.
	 */
	public final MultiUserChat getMucChat(final String jid) {
		final MultiUserChat chat;
		synchronized (rooms) {
			chat = (MultiUserChat) rooms.get(jid);
		}
		if (chat != null && chat.isJoined()) {
			return chat;
		}
		return joinRoom(jid);
	}

	/**
	 * Sends a message to a group chat; its stanza id, or null when it could not be sent.
	 */
	public final String sendMucMessage(final Message message, final MultiUserChat chat) {
		if (state != 1 || chat == null) {
			return null;
		}
		try {
			chat.sendMessage(message);
			return message.getStanzaId();
		} catch (SmackException.NotConnectedException | InterruptedException e) {
			onConnectionLost();
			return null;
		}
	}

	/**
	 * Sends a message to the user with this jid; its stanza id, or null when it could not be sent.
	 */
	public final String sendMessage(final Message message, final String jid) {
		final XMPPTCPConnection connection = this.connection;
		final Jid to = toJid(jid);
		if (state != 1 || connection == null || to == null) {
			return null;
		}
		message.setTo(to);
		try {
			connection.sendStanza(message);
			return message.getStanzaId();
		} catch (SmackException.NotConnectedException | InterruptedException e) {
			onConnectionLost();
			return null;
		}
	}

	/**
	 * Sends a text to the user with this jid; the reference id is the stanza id, and the result, or
	 * null when it could not be sent.
	 */
	public final String sendChatMessage(final String jid, final String body, final String referenceId, final ExtensionElement... extensions) {
		final Message message = new Message();
		message.setStanzaId(referenceId);
		message.setType(Message.Type.chat);
		message.setBody(body);
		for (ExtensionElement extension : extensions) {
			message.addExtension(extension);
		}
		return sendMessage(message, jid);
	}

	/**
	 * Sends a text to the group chat with this jid; the reference id is the stanza id, and the
	 * result, or null when it could not be sent.
	 */
	public final String sendGroupMessage(final String jid, final String body, final String referenceId, final ExtensionElement... extensions) {
		final MultiUserChat chat = getMucChat(jid);
		if (chat == null) {
			return null;
		}
		final Message message = chat.createMessage();
		message.setStanzaId(referenceId);
		message.setBody(body);
		for (ExtensionElement extension : extensions) {
			message.addExtension(extension);
		}
		return sendMucMessage(message, chat);
	}

	/**
	 * Adds the user to the roster and asks to see their presence; with preApprove set they may also
	 * see ours without asking, where the server allows it.
	 */
	public final void subscribe(final String jid, final boolean preApprove) {
		final XMPPTCPConnection connection = this.connection;
		if (state != 1 || connection == null || jid == null) {
			return;
		}
		try {
			final Roster roster = Roster.getInstanceFor(connection);
			if (preApprove && roster.isSubscriptionPreApprovalSupported()) {
				roster.preApproveAndCreateEntry(JidCreate.bareFrom(jid), null, null);
			} else {
				roster.createItemAndRequestSubscription(JidCreate.bareFrom(jid), null, null);
			}
		} catch (XmppStringprepException | XMPPException.XMPPErrorException | SmackException.NoResponseException
				| SmackException.NotLoggedInException | SmackException.FeatureNotSupportedException e) {
			// the request is not made; it is made again with the next invitation
		} catch (SmackException.NotConnectedException | InterruptedException e) {
			onConnectionLost();
		}
	}

	/**
	 * The roster entry of the user with this jid, or null; with waitForRoster set an unloaded roster
	 * is loaded first.
	 */
	public final RosterEntry findRosterEntry(final String jid, final boolean waitForRoster) {
		final XMPPTCPConnection connection = this.connection;
		if (connection == null || !connection.isAuthenticated() || jid == null) {
			return null;
		}
		final Roster roster = Roster.getInstanceFor(connection);
		try {
			if (waitForRoster && !roster.isLoaded()) {
				roster.reloadAndWait();
			}
			return roster.getEntry(JidCreate.bareFrom(jid));
		} catch (XmppStringprepException | SmackException.NotLoggedInException e) {
			return null;
		} catch (SmackException.NotConnectedException | InterruptedException e) {
			onConnectionLost();
			return null;
		}
	}

	/**
	 * The id of the one-to-one message with this reference id that came from jid over this
	 * connection, or null.
	 */
	public final String findMessage(final String jid, final String referenceId) {
		synchronized (receivedMessages) {
			return receivedMessages.get(jid + "/" + referenceId);
		}
	}

	/**
	 * Remembers the real jid behind a group chat nick (from the room's presence).
	 */
	public final void addOccupantJid(final String jid, final String nick) {
		synchronized (occupantJids) {
			occupantJids.put(nick, jid);
		}
	}

	/**
	 * Forgets a user none of whose devices is online any more.
	 */
	public final void onPresenceUpdated(final String jid) {
		synchronized (presenceResources) {
			final List<String> resources = presenceResources.get(jid);
			if (resources != null && resources.isEmpty()) {
				presenceResources.remove(jid);
			}
		}
	}
}
