/*
 * Produces stanza IDs by building a fresh RandomStringStanzaIdSource from the factory on each call
 * and returning its first ID.
 */
package stanza.id;

import org.jivesoftware.smack.packet.id.RandomStringStanzaIdSource;
import org.jivesoftware.smack.packet.id.StanzaIdSource;

public final class FactoryStanzaIdSource implements StanzaIdSource {
    public final int mode;
    public final RandomStringStanzaIdSource.Factory factory;

    public FactoryStanzaIdSource(RandomStringStanzaIdSource.Factory factory, final int mode) {
        this.mode = mode;
        this.factory = factory;
    }

    @Override
    public final String getNewStanzaId() {
        final int mode = this.mode;
        final org.jivesoftware.smack.packet.id.RandomStringStanzaIdSource.Factory factory = this.factory;
        // Every mode value, 0 or any other, takes the same path, so mode never changes the ID
        // produced.
        switch (mode) {
            default:
                return factory.constructStanzaIdSource().getNewStanzaId();
            case 0:
                return factory.constructStanzaIdSource().getNewStanzaId();
        }
    }
}
