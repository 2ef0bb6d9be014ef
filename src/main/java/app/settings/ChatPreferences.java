package app.settings;

import com.rensator.android.library.model.Chat;

/**
 * The editable settings of a group chat, held apart from the chat while the settings screen is
 * open. Each field carries the name of the server's settings key. closeAfter counts days and
 * expireAfter seconds, as the chat stores them.
 */
public final class ChatPreferences {
    public boolean allowContacts;
    public boolean allowPrivate;
    public boolean allowMemberInvite;
    public boolean showMessageHistory;
    public boolean autoClose;
    public long closeAfter;
    public boolean autoExpire;
    public long expireAfter;
    public boolean mailConversation;
    public boolean ownerForwardAllMessages;
    public boolean contactsForwardAllMessages;
    public boolean coWorkerForwardAllMessages;
    public boolean conferenceMixing;
    public boolean conferenceStartEverybody;
    public boolean conferenceSpeaker;

    public ChatPreferences() {
    }

    /**
     * Starts from the values the chat holds now.
     */
    public ChatPreferences(Chat chat) {
        this.allowContacts = chat.isAllowContacts();
        this.allowPrivate = chat.isAllowPrivate();
        this.allowMemberInvite = chat.isAllowMemberInvite();
        this.showMessageHistory = chat.isShowMessageHistory();
        this.autoClose = chat.isAutoClose();
        this.closeAfter = chat.getCloseAfter();
        this.autoExpire = chat.isAutoExpire();
        this.expireAfter = chat.getExpireAfter();
        this.mailConversation = chat.isMailConversation();
        this.ownerForwardAllMessages = chat.isOwnerForwardAllMessages();
        this.contactsForwardAllMessages = chat.isContactsForwardAllMessages();
        this.coWorkerForwardAllMessages = chat.isCoworkerForwardAllMessages();
        this.conferenceMixing = chat.isConferenceMixing();
        this.conferenceStartEverybody = chat.isConferenceStartEverybody();
        this.conferenceSpeaker = chat.isConferenceSpeaker();
    }
}
