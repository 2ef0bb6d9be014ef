/*
 * Tracks presence for contacts and group occupants. A group presence with a MUC user item records
 * which real jid stands behind an occupant resource. Other presences are mapped to an availability
 * string, the contact's list of online resources in presenceResources is updated under that map's
 * lock, the connection is notified, and the availability is written through ApiClient unless other
 * devices of that contact remain online. processStanza takes the wake lock, and handleStanza
 * releases it on each return path.
 */
package com.rensator.android.library.xmpp;

import com.rensator.android.library.RensatorService;
import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;

class CustomPresenceListener implements StanzaListener {
	
	public final XmppConnection manager;
	
	public CustomPresenceListener(final XmppConnection p_manager) {
		manager = p_manager;
		
		final HashMap connections = XmppConnection.connections;
		
		final Class<?> c = XmppConnection.class;
    	String LOG_TAG = c.getSimpleName().substring(0, 1).toLowerCase(Locale.getDefault()) + c.getSimpleName().substring(1);
    	LOG_TAG.concat(" :: CustomPresenceListener");
	}

	/**
	 * handleStanza releases the wake lock on its normal paths; here it is released only when a
	 * RuntimeException escapes, before that exception is rethrown.
	 */
	@Override
	public final void processStanza(final Stanza stanza) {
		RensatorService.acquireWakeLock();
		try {
			handleStanza(stanza);
		} catch (RuntimeException e) {
			RensatorService.releaseWakeLock();
			throw e;
		}
	}

	private void handleStanza(final Stanza stanza) {

		if (!(stanza instanceof Presence)) {
			RensatorService.releaseWakeLock();
			return;
		}
		
		final Presence presence = (Presence) stanza;

		// Full jid from sender of presence
		final Jid senderJid = presence.getFrom();
		if (senderJid == null) {
			RensatorService.releaseWakeLock();
			return;
		}
		final String sender = XmppConnection.getBareJid(manager, senderJid);
		
		// Is it a group presence?
		final MUCUser mucUser = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");
		if (mucUser != null) {

			final MUCItem item = mucUser.getItem();
			if (item != null) {
				if (item.getJid() != null) {

					final Jid groupSenderJid = mucUser.getItem().getJid();
					final String groupSenderJidBare = XmppConnection.getBareJid(manager, groupSenderJid);

					final String resource = XmppConnection.getResource(manager, senderJid);
					
					// The pair is stored only when both the bare real jid and the occupant
					// resource resolve.
					if (groupSenderJidBare != null && resource != null) {
						manager.addOccupantJid(groupSenderJidBare, resource);
					}
				}
			}
			
		} else {

			final String availability;
			String statusText = "";

			// The dnd, away and xa modes give the availability directly. Anything else uses the
			// type name, so a plain online presence becomes available and a logoff becomes
			// unavailable. The status text is read only for xa.
			if (presence.getMode() == Presence.Mode.dnd) {
				availability = "dnd";
			} else if (presence.getMode() == Presence.Mode.away) {
				availability = "away";
			} else if (presence.getMode() == Presence.Mode.xa) {
				availability = "xa";
				if (presence.getStatus() != null) {
					statusText = presence.getStatus();
				}
			} else {
				availability = presence.getType().name();
			}

			// The read-modify-write of the resource list and all later decisions run under the map
			// lock, so two presences for the same contact cannot interleave.
			synchronized (manager.presenceResources) {

				// Check for multiple devices of sender
				List<String> jidResources = manager.presenceResources.get(sender);
				
				if (jidResources == null) {
					jidResources = new ArrayList<String>();
					manager.presenceResources.put(sender, jidResources);
				}

				final Resourcepart senderFullJid = senderJid.getResourceOrNull();
				// A presence with no resource has nothing to track and is dropped. The empty list
				// created above stays in the map.
				if (senderFullJid == null) {
					RensatorService.releaseWakeLock();
					return;
				}
				final String senderResource = senderFullJid.toString();
				
				if (!availability.equals("unavailable")) {

					// xa with the status mobile-offline counts as offline, exactly like
					// unavailable.
					if (!availability.equals("xa") || !statusText.equals("mobile-offline")) {
						// Only add resource when not unavailable or when not mobile-offline
						if (!jidResources.contains(senderResource)) {
							jidResources.add(senderResource);
						}
					} else {
						// Remove resource if unavailable or mobile-offline
						jidResources.remove(senderResource);
					}
				} else {
					// Remove offline resource from jid list
					jidResources.remove(senderResource);
				}

				// A presence from this very device of the account updates the resource list but is
				// not reported.
				if (manager.account.getJid().equals(sender) && senderResource.equals(manager.resource)) {
					RensatorService.releaseWakeLock();
					return;
				}

				manager.onPresenceUpdated(sender);

				// Update DB if the device the presence was sent from is not unavailable or
				// mobile-offline, or if it was the last device that went offline
				if (availability.equals("unavailable") || (availability.equals("xa") && statusText.equals("mobile-offline"))) {
					if (!jidResources.isEmpty()) {
						RensatorService.releaseWakeLock();
						return;
					}
				}

				final ApiClient apiClient = manager.apiClient;
				final Account account = manager.account;
				
				((ApiClient) apiClient).updatePresence(account, sender, availability);
			}
		}
		RensatorService.releaseWakeLock();
	}
}
