package com.rensator.android.library.xmpp;

import java.util.HashMap;

import org.jivesoftware.smackx.ping.PingFailedListener;

class XmppManager$3 implements PingFailedListener {
	
	public final XmppConnection manager;
	
	public XmppManager$3(final XmppConnection p_manager) {
		manager = p_manager;
	}

	@Override
	public final void pingFailed() {
		final HashMap connections = XmppConnection.connections;
		manager.reconnect();
	}
}
