/*
 * Receives stanzas and holds the RensatorService wake lock only for a type check. Non-IQ and IQ
 * stanzas both release the lock and return without further processing.
 */
package com.rensator.android.library.xmpp;

import com.rensator.android.library.RensatorService;

import java.util.HashMap;
import java.util.Locale;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

class CustomIQListener implements StanzaListener {
	
	public CustomIQListener(final XmppConnection p_manager) {
		final HashMap connections = XmppConnection.connections;

		final Class<?> c = XmppConnection.class;
    	String LOG_TAG = c.getSimpleName().substring(0, 1).toLowerCase(Locale.getDefault()) + c.getSimpleName().substring(1);
    	LOG_TAG.concat(" :: CustomIQListener");
	}

	@Override
	public final void processStanza(final Stanza stanza) {

		// Each path out of this method releases the lock acquired here exactly once: the early
		// return for non-IQ stanzas and the final release.
		RensatorService.acquireWakeLock();
		if (!(stanza instanceof IQ)) {
			RensatorService.releaseWakeLock();
			return;
		}
		
		final IQ iq = (IQ) stanza;

		RensatorService.releaseWakeLock();
	}
}
