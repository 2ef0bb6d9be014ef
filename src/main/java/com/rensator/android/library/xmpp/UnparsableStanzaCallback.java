/*
 * Smack parsing-error callback that ignores any stanza it cannot parse: nothing is logged and
 * nothing is rethrown.
 */
package com.rensator.android.library.xmpp;

import org.jivesoftware.smack.UnparseableStanza;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;

class UnparsableStanzaCallback implements ParsingExceptionCallback {

	@Override
	public final void handleUnparsableStanza(UnparseableStanza stanza) {
		
	}
}
