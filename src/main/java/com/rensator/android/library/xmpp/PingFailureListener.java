/*
 * When Smack's ping manager reports a failed server ping, the owning connection is asked to
 * reconnect.
 */
package com.rensator.android.library.xmpp;

import java.util.HashMap;

import org.jivesoftware.smackx.ping.PingFailedListener;

class PingFailureListener implements PingFailedListener {
	
	public final XmppConnection manager;
	
	public PingFailureListener(final XmppConnection p_manager) {
		manager = p_manager;
	}

	@Override
	public final void pingFailed() {
		final HashMap connections = XmppConnection.connections;
		manager.reconnect();
	}
}
