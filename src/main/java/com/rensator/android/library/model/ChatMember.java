package com.rensator.android.library.model;

import app.types.ChatMemberType;

import errors.AccountException;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

/**
 * Persisted entity. ChatMember_ lists its stored properties and ChatMemberCursor writes them, so
 * adding or renaming a stored field means changing both.
 */
@Entity
public class ChatMember extends BaseModel {

    /**
     * Set by ChatMemberCursor after each put. It is transient, so it is never stored as a
     * property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String jid;
    private ChatMemberType chatMemberType = ChatMemberType.MEMBER;
    private ToOne<Chat> chatData = new ToOne<>(this, ChatMember_.chatData);
    private ToOne<UserInfo> userData = new ToOne<>(this, ChatMember_.userData);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJid() {
        return getSafeString(jid);
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public ChatMemberType getChatMemberType() {
        return chatMemberType;
    }

    public void setChatMemberType(ChatMemberType chatMemberType) {
        this.chatMemberType = chatMemberType;
    }

    public ToOne<Chat> getChatData() {
        return chatData;
    }

    public ToOne<UserInfo> getUserData() {
        return userData;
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
     * May throw AccountException when the user is gone.
     */
    public UserInfo getUser() throws AccountException {
        return getModel(userData.b());
    }

    /**
     * Also takes over the user's JID.
     */
    public void setUser(final UserInfo user) {
        userData.j(user);
        if(user != null) jid = user.getJid();
    }
}
