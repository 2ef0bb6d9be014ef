/*
 * Reacts to Smack connection lifecycle callbacks for one XmppConnection. When the connection
 * closes, normally or with an error, it asks that same connection to reconnect, and on an error it
 * first posts an XMPP_FAILED ConnectionMessage on the app MessageBus. The connecting callback
 * defers to the interface default, and the connected and authenticated callbacks do nothing.
 */
package com.rensator.android.library.xmpp;

import com.rensator.android.library.messages.ConnectionMessage;

import java.util.HashMap;

import app.emoji.MessageBus;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

class ConnectionStateListener implements ConnectionListener {
	
	public final XmppConnection manager;
	
	public ConnectionStateListener(final XmppConnection p_manager) {
		manager = p_manager;
	}

	@Override
	public final void connecting(final XMPPConnection connection) {
		ConnectionListener.super.connecting(connection);
	}

	@Override
	public final void connected(final XMPPConnection connection) {

	}

	@Override
	public final void authenticated(final XMPPConnection connection, final boolean resumed) {

	}
	
	@Override
	public final void connectionClosed() {
		final HashMap connections = XmppConnection.connections;
		manager.reconnect();
	}

	@Override
	public final void connectionClosedOnError(final Exception ex) {
		// The failure event is posted before reconnect is called, so subscribers see it first.
		MessageBus.getInstance().post(new ConnectionMessage(ConnectionMessage.EventType.XMPP_FAILED));
		final HashMap connections = XmppConnection.connections;
		manager.reconnect();
	}
}
