package com.rensator.android.library.model;

import app.model.ChatFlag;
import app.model.ChatType;
import app.types.ChatMemberType;

import errors.AccountException;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Persisted entity. Chat_ lists its stored properties and ChatCursor writes them, so adding or
 * renaming a stored field means changing both.
 */
@Entity
public class Chat extends BaseModel {

    /**
     * Set by ChatCursor after each put. It is transient, so it is never stored as a property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String jid;
    private String subject;
    private String avatarUrl;
    private String companyId;
    private String companyName;
    private String sipId;
    private String ownerJid;
    private String guestAccessCode;
    private String guestAccessUrlCode;
    private ChatType type = ChatType.CONTACT;
    private ChatFlag flag = ChatFlag.NONE;
    private Date created;
    private Date modified;
    private Date lastMessage = new Date(0);
    private Date lastSynchronization = new Date(0);
    private long closeAfter;
    private long expireAfter;
    private long maxMembers;
    private boolean admin;
    private boolean owner;
    private boolean allowContacts;
    private boolean allowMemberInvite;
    private boolean allowPrivate;
    private boolean autoClose;
    private boolean autoExpire;
    private boolean blocked;
    private boolean bookmarked;
    private boolean closed;
    private boolean conferenceMixing;
    private boolean conferenceMixingThread;
    private boolean conferenceSpeaker;
    private boolean conferenceStartEverybody;
    private boolean contactsForwardAllMessages;
    private boolean coworkerForwardAllMessages;
    private boolean ownerForwardAllMessages;
    private boolean deletedUser;
    private boolean existsOnServer;
    private boolean featureAdvancedThreadSettings;
    private boolean featureConferenceMixing;
    private boolean featureConferenceRecording;
    private boolean featureConferenceRecordingAudioOnly;
    private boolean featureConferenceSpeaker;
    private boolean featureConferencing;
    private boolean hasSeen;
    private boolean hidden;
    private boolean important;
    private boolean mailConversation;
    private boolean receivedWhiteboard;
    private boolean showMessageHistory;
    private boolean whiteboard;
    private ToOne<Account> accountData = new ToOne<>(this, Chat_.accountData);
    private ToMany<ChatMember> members = new ToMany<>(this, Chat_.members);
    private ToMany<ChatDisclaimer> disclaimers = new ToMany<>(this, Chat_.disclaimers);

    /**
     * Locked while the chat is synchronised, so two syncs of one chat do not run at once. Not
     * stored.
     */
    public final transient Object syncLockObject = new Object();

    /**
     * Values read from the server with the chat and used once while it is saved. None of them is
     * stored; clearTemporaryValues resets them.
     */
    private transient List<String> memberJids;
    private transient Map<String, ChatMemberType> memberJidTypes;
    private transient UserInfo conversationUser;
    private transient List<DisclaimerData> disclaimerData;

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

    public String getSubject() {
        return getSafeString(subject);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAvatarUrl() {
        return getSafeString(avatarUrl);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCompanyId() {
        return getSafeString(companyId);
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return getSafeString(companyName);
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getSipId() {
        return sipId;
    }

    public void setSipId(String sipId) {
        this.sipId = sipId;
    }

    public String getOwnerJid() {
        return getSafeString(ownerJid);
    }

    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }

    public String getGuestAccessCode() {
        return guestAccessCode;
    }

    public void setGuestAccessCode(String guestAccessCode) {
        this.guestAccessCode = guestAccessCode;
    }

    public String getGuestAccessUrlCode() {
        return guestAccessUrlCode;
    }

    public void setGuestAccessUrlCode(String guestAccessUrlCode) {
        this.guestAccessUrlCode = guestAccessUrlCode;
    }

    public ChatType getType() {
        return type;
    }

    public void setType(ChatType type) {
        this.type = type;
    }

    public ChatFlag getFlag() {
        return flag;
    }

    public void setFlag(ChatFlag flag) {
        this.flag = flag;
    }

    public Date getCreated() {
        return getSafeDate(created);
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return getSafeDate(modified);
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getLastMessage() {
        return getSafeDate(lastMessage);
    }

    public void setLastMessage(Date lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Date getLastSynchronization() {
        return getSafeDate(lastSynchronization);
    }

    public void setLastSynchronization(Date lastSynchronization) {
        this.lastSynchronization = lastSynchronization;
    }

    public long getCloseAfter() {
        return closeAfter;
    }

    public void setCloseAfter(long closeAfter) {
        this.closeAfter = closeAfter;
    }

    public long getExpireAfter() {
        return expireAfter;
    }

    public void setExpireAfter(long expireAfter) {
        this.expireAfter = expireAfter;
    }

    public long getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(long maxMembers) {
        this.maxMembers = maxMembers;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isAllowContacts() {
        return allowContacts;
    }

    public void setAllowContacts(boolean allowContacts) {
        this.allowContacts = allowContacts;
    }

    public boolean isAllowMemberInvite() {
        return allowMemberInvite;
    }

    public void setAllowMemberInvite(boolean allowMemberInvite) {
        this.allowMemberInvite = allowMemberInvite;
    }

    public boolean isAllowPrivate() {
        return allowPrivate;
    }

    public void setAllowPrivate(boolean allowPrivate) {
        this.allowPrivate = allowPrivate;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isAutoExpire() {
        return autoExpire;
    }

    public void setAutoExpire(boolean autoExpire) {
        this.autoExpire = autoExpire;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isConferenceMixing() {
        return conferenceMixing;
    }

    public void setConferenceMixing(boolean conferenceMixing) {
        this.conferenceMixing = conferenceMixing;
    }

    public boolean isConferenceMixingThread() {
        return conferenceMixingThread;
    }

    public void setConferenceMixingThread(boolean conferenceMixingThread) {
        this.conferenceMixingThread = conferenceMixingThread;
    }

    public boolean isConferenceSpeaker() {
        return conferenceSpeaker;
    }

    public void setConferenceSpeaker(boolean conferenceSpeaker) {
        this.conferenceSpeaker = conferenceSpeaker;
    }

    public boolean isConferenceStartEverybody() {
        return conferenceStartEverybody;
    }

    public void setConferenceStartEverybody(boolean conferenceStartEverybody) {
        this.conferenceStartEverybody = conferenceStartEverybody;
    }

    public boolean isContactsForwardAllMessages() {
        return contactsForwardAllMessages;
    }

    public void setContactsForwardAllMessages(boolean contactsForwardAllMessages) {
        this.contactsForwardAllMessages = contactsForwardAllMessages;
    }

    public boolean isCoworkerForwardAllMessages() {
        return coworkerForwardAllMessages;
    }

    public void setCoworkerForwardAllMessages(boolean coworkerForwardAllMessages) {
        this.coworkerForwardAllMessages = coworkerForwardAllMessages;
    }

    public boolean isOwnerForwardAllMessages() {
        return ownerForwardAllMessages;
    }

    public void setOwnerForwardAllMessages(boolean ownerForwardAllMessages) {
        this.ownerForwardAllMessages = ownerForwardAllMessages;
    }

    public boolean isDeletedUser() {
        return deletedUser;
    }

    public void setDeletedUser(boolean deletedUser) {
        this.deletedUser = deletedUser;
    }

    public boolean isExistsOnServer() {
        return existsOnServer;
    }

    public void setExistsOnServer(boolean existsOnServer) {
        this.existsOnServer = existsOnServer;
    }

    public boolean isFeatureAdvancedThreadSettings() {
        return featureAdvancedThreadSettings;
    }

    public void setFeatureAdvancedThreadSettings(boolean featureAdvancedThreadSettings) {
        this.featureAdvancedThreadSettings = featureAdvancedThreadSettings;
    }

    public boolean isFeatureConferenceMixing() {
        return featureConferenceMixing;
    }

    public void setFeatureConferenceMixing(boolean featureConferenceMixing) {
        this.featureConferenceMixing = featureConferenceMixing;
    }

    public boolean isFeatureConferenceRecording() {
        return featureConferenceRecording;
    }

    public void setFeatureConferenceRecording(boolean featureConferenceRecording) {
        this.featureConferenceRecording = featureConferenceRecording;
    }

    public boolean isFeatureConferenceRecordingAudioOnly() {
        return featureConferenceRecordingAudioOnly;
    }

    public void setFeatureConferenceRecordingAudioOnly(boolean featureConferenceRecordingAudioOnly) {
        this.featureConferenceRecordingAudioOnly = featureConferenceRecordingAudioOnly;
    }

    public boolean isFeatureConferenceSpeaker() {
        return featureConferenceSpeaker;
    }

    public void setFeatureConferenceSpeaker(boolean featureConferenceSpeaker) {
        this.featureConferenceSpeaker = featureConferenceSpeaker;
    }

    public boolean isFeatureConferencing() {
        return featureConferencing;
    }

    public void setFeatureConferencing(boolean featureConferencing) {
        this.featureConferencing = featureConferencing;
    }

    public boolean isHasSeen() {
        return hasSeen;
    }

    public void setHasSeen(boolean hasSeen) {
        this.hasSeen = hasSeen;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public boolean isMailConversation() {
        return mailConversation;
    }

    public void setMailConversation(boolean mailConversation) {
        this.mailConversation = mailConversation;
    }

    public boolean isReceivedWhiteboard() {
        return receivedWhiteboard;
    }

    public void setReceivedWhiteboard(boolean receivedWhiteboard) {
        this.receivedWhiteboard = receivedWhiteboard;
    }

    public boolean isShowMessageHistory() {
        return showMessageHistory;
    }

    public void setShowMessageHistory(boolean showMessageHistory) {
        this.showMessageHistory = showMessageHistory;
    }

    public boolean isWhiteboard() {
        return whiteboard;
    }

    public void setWhiteboard(boolean whiteboard) {
        this.whiteboard = whiteboard;
    }

    public ToOne<Account> getAccountData() {
        return accountData;
    }

    public ToMany<ChatMember> getMembers() {
        return members;
    }

    public ToMany<ChatDisclaimer> getDisclaimers() {
        return disclaimers;
    }

    /**
     * Two stored objects (both ids above zero) are equal only by id. Otherwise both must have the
     * same non-empty jid. A chat always equals itself.
     */
    @Override
    public boolean equals(Object object) {
        if(object == this) return true;
        if(!(object instanceof Chat)) return false;
        final Chat other = (Chat) object;

        final long otherId = other.getId();
        if(id > 0 && otherId > 0) return id == otherId;

        return jid != null && !jid.isEmpty() && jid.equals(other.jid);
    }

    @Override
    public int hashCode() {
        // Equal chats may differ in id or in jid, so neither field gives a hash that matches equals.
        return 0;
    }

    /**
     * The account this chat belongs to. May throw AccountException when the account is gone.
     */
    public Account getAccount() throws AccountException {
        return getModel(accountData.b());
    }

    public void setAccount(final Account account) {
        accountData.j(account);
    }

    /**
     * Group chats are the multi-user chats; every other type is a conversation with one user.
     */
    public boolean isMultiUserChat() {
        return type == ChatType.GROUP;
    }

    /**
     * Guests can join with the chat's SIP code, or else with a guest access code and its URL code;
     * sipId and the codes are null when the server did not send them.
     */
    public boolean hasGuestAccess() {
        final boolean hasSip = sipId != null && !sipId.isEmpty();
        final boolean hasCode = guestAccessCode != null && !guestAccessCode.isEmpty() && guestAccessUrlCode != null && !guestAccessUrlCode.isEmpty();
        return hasSip || hasCode;
    }

    /**
     * The member is linked to this chat when the chat is put next. A member already in the list is
     * not added twice.
     */
    public void addMember(final ChatMember member) {
        if(!members.contains(member)) members.add(member);
    }

    public void addDisclaimer(final ChatDisclaimer disclaimer) {
        if(!disclaimers.contains(disclaimer)) disclaimers.add(disclaimer);
    }

    public List<String> getMemberJids() {
        return memberJids;
    }

    public void setMemberJids(List<String> memberJids) {
        this.memberJids = memberJids;
    }

    public Map<String, ChatMemberType> getMemberJidTypes() {
        return memberJidTypes;
    }

    public void setMemberJidTypes(Map<String, ChatMemberType> memberJidTypes) {
        this.memberJidTypes = memberJidTypes;
    }

    public UserInfo getConversationUser() {
        return conversationUser;
    }

    public void setConversationUser(UserInfo conversationUser) {
        this.conversationUser = conversationUser;
    }

    /**
     * The disclaimers the server sent with the chat; getParsedDisclaimers returns the same list.
     */
    public List<DisclaimerData> getDisclaimerData() {
        return disclaimerData;
    }

    public void setDisclaimerData(List<DisclaimerData> disclaimerData) {
        this.disclaimerData = disclaimerData;
    }

    public List<DisclaimerData> getParsedDisclaimers() {
        return disclaimerData;
    }

    /**
     * Resets only values that are not stored.
     */
    public void clearTemporaryValues() {
        memberJids = null;
        memberJidTypes = null;
        conversationUser = null;
        disclaimerData = null;
    }
}
