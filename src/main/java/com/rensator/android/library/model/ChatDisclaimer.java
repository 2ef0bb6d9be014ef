package com.rensator.android.library.model;

import errors.AccountException;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

/**
 * Persisted entity. ChatDisclaimer_ lists its stored properties and ChatDisclaimerCursor writes
 * them, so adding or renaming a stored field means changing both.
 */
@Entity
public class ChatDisclaimer extends BaseModel {

    /**
     * Set by ChatDisclaimerCursor after each put. It is transient, so it is never stored as a
     * property.
     */
    transient BoxStore __boxStore;

    private long id;

    private ToOne<Chat> chatData = new ToOne<>(this, ChatDisclaimer_.chatData);
    private ToOne<DisclaimerData> disclaimerData = new ToOne<>(this, ChatDisclaimer_.disclaimerData);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ToOne<Chat> getChatData() {
        return chatData;
    }

    public ToOne<DisclaimerData> getDisclaimerData() {
        return disclaimerData;
    }

    /**
     * May throw AccountException when the chat is gone.
     */
    public Chat getChat() throws AccountException {
        return getModel(chatData.b());
    }

    public void setChat(final Chat chat) {
        chatData.j(chat);
    }

    /**
     * May throw AccountException when the disclaimer is gone.
     */
    public DisclaimerData getDisclaimer() throws AccountException {
        return getModel(disclaimerData.b());
    }

    public void setDisclaimer(final DisclaimerData disclaimer) {
        disclaimerData.j(disclaimer);
    }
}
