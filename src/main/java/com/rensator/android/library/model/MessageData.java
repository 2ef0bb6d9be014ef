package com.rensator.android.library.model;

import app.model.MessageStatus;
import app.types.ChecksumStatus;

import errors.AccountException;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import types.MessageType;
import types.PayloadType;

/**
 * Persisted entity. MessageData_ lists its stored properties and MessageDataCursor writes them, so
 * adding or renaming a stored field means changing both.
 */
@Entity
public class MessageData extends BaseModel {

    /**
     * Set by MessageDataCursor after each put. It is transient, so it is never stored as a
     * property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String referenceId;
    private String message;
    private String userJid;
    private String byJid;
    private String client;
    private String checksum;
    private String conversation;
    private String threadJid;
    private String sipId;
    private String roomId;
    private String idpId;
    private String idpTitle;
    private String questionStyle;
    private String oldSubject;
    private String newSubject;
    private String deletedByUserJid;
    private MessageType type = MessageType.STANDARD;
    private MessageStatus status;
    private ChecksumStatus checksumStatus;
    private Date created = new Date();
    private Date lifespan;
    private long numLikes;
    private double latitude = Double.NEGATIVE_INFINITY; // no location, as the senders and views read it
    private double longitude = Double.NEGATIVE_INFINITY;
    private boolean isOwner;
    private boolean inOrder;
    private boolean received;
    private boolean deleted;
    private boolean hasSeen;
    private boolean hasLiked;
    private boolean multiAnswer;
    /** Stored, so that a pass of the queue that reads the message sends it without a lookup first. */
    private boolean firstSendAttempt;
    private ToOne<Chat> chatData = new ToOne<>(this, MessageData_.chatData);
    private ToOne<UserInfo> userData = new ToOne<>(this, MessageData_.userData);
    private ToMany<Attachment> attachmentData = new ToMany<>(this, MessageData_.attachmentData);
    private ToMany<MessagePayload> payloadData = new ToMany<>(this, MessageData_.payloadData);

    /**
     * Values read from the server or set while sending. None of them is stored;
     * clearTemporaryValues resets them.
     */
    private transient String toJid;
    private transient List<Attachment> parsedAttachments;
    private transient List<MessagePayloadAnswer> payloadAnswers;
    private transient List<MessagePayloadOption> payloadOptions;
    private transient List<String> payloadUserJids;
    private transient List<String> addedUserJids;
    private transient List<String> removedUserJids;
    private transient List<String> likedByUserJids;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReferenceId() {
        return getSafeString(referenceId);
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getMessage() {
        return getSafeString(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserJid() {
        return getSafeString(userJid);
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getByJid() {
        return getSafeString(byJid);
    }

    public void setByJid(String byJid) {
        this.byJid = byJid;
    }

    public String getClient() {
        return getSafeString(client);
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getChecksum() {
        return getSafeString(checksum);
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getConversation() {
        return getSafeString(conversation);
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public String getThreadJid() {
        return getSafeString(threadJid);
    }

    public void setThreadJid(String threadJid) {
        this.threadJid = threadJid;
    }

    public String getSipId() {
        return getSafeString(sipId);
    }

    public void setSipId(String sipId) {
        this.sipId = sipId;
    }

    public String getRoomId() {
        return getSafeString(roomId);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getIdpId() {
        return getSafeString(idpId);
    }

    public void setIdpId(String idpId) {
        this.idpId = idpId;
    }

    public String getIdpTitle() {
        return getSafeString(idpTitle);
    }

    public void setIdpTitle(String idpTitle) {
        this.idpTitle = idpTitle;
    }

    public String getQuestionStyle() {
        return getSafeString(questionStyle);
    }

    public void setQuestionStyle(String questionStyle) {
        this.questionStyle = questionStyle;
    }

    public String getOldSubject() {
        return getSafeString(oldSubject);
    }

    public void setOldSubject(String oldSubject) {
        this.oldSubject = oldSubject;
    }

    public String getNewSubject() {
        return getSafeString(newSubject);
    }

    public void setNewSubject(String newSubject) {
        this.newSubject = newSubject;
    }

    public String getDeletedByUserJid() {
        return getSafeString(deletedByUserJid);
    }

    public void setDeletedByUserJid(String deletedByUserJid) {
        this.deletedByUserJid = deletedByUserJid;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public ChecksumStatus getChecksumStatus() {
        return checksumStatus;
    }

    public void setChecksumStatus(ChecksumStatus checksumStatus) {
        this.checksumStatus = checksumStatus;
    }

    public Date getCreated() {
        return getSafeDate(created);
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getLifespan() {
        return getSafeDate(lifespan);
    }

    public void setLifespan(Date lifespan) {
        this.lifespan = lifespan;
    }

    public long getNumLikes() {
        return numLikes;
    }

    public void setNumLikes(long numLikes) {
        this.numLikes = numLikes;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isInOrder() {
        return inOrder;
    }

    public void setInOrder(boolean inOrder) {
        this.inOrder = inOrder;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isHasSeen() {
        return hasSeen;
    }

    public void setHasSeen(boolean hasSeen) {
        this.hasSeen = hasSeen;
    }

    public boolean isHasLiked() {
        return hasLiked;
    }

    public void setHasLiked(boolean hasLiked) {
        this.hasLiked = hasLiked;
    }

    public boolean isMultiAnswer() {
        return multiAnswer;
    }

    public void setMultiAnswer(boolean multiAnswer) {
        this.multiAnswer = multiAnswer;
    }

    public ToOne<Chat> getChatData() {
        return chatData;
    }

    public ToOne<UserInfo> getUserData() {
        return userData;
    }

    public ToMany<Attachment> getAttachmentData() {
        return attachmentData;
    }

    public ToMany<MessagePayload> getPayloadData() {
        return payloadData;
    }

    /**
     * Two stored objects (both ids above zero) are equal only by id. Otherwise both must have the
     * same non-empty referenceId.
     */
    @Override
    public boolean equals(Object object) {
        if(!(object instanceof MessageData)) return false;
        final MessageData other = (MessageData) object;

        final long otherId = other.getId();
        if(id > 0 && otherId > 0) return id == otherId;

        return referenceId != null && !referenceId.isEmpty() && referenceId.equals(other.referenceId);
    }

    @Override
    public int hashCode() {
        // Constant: equal objects may match by id alone or by referenceId alone.
        return 0;
    }

    /**
     * The chat of this message. May throw AccountException when the chat is gone.
     */
    public Chat getChat() throws AccountException {
        return getModel(chatData.b());
    }

    public void setChat(final Chat chat) {
        chatData.j(chat);
    }

    /**
     * The sender. May throw AccountException when the user is not set or gone.
     */
    public UserInfo getUser() throws AccountException {
        return getModel(userData.b());
    }

    public void setUser(final UserInfo user) {
        userData.j(user);
    }

    /**
     * The stored attachments of this message.
     */
    public List<Attachment> getAttachments() {
        return attachmentData;
    }

    /**
     * The attachment is linked to this message when the message is put next. One that is stored
     * as linked already (a copy read back from the store) is not added again.
     */
    public void addAttachment(final Attachment attachment) {
        for(Attachment linked : attachmentData) {
            if(linked == attachment || (linked.getId() != 0 && linked.getId() == attachment.getId())) return;
        }
        attachmentData.add(attachment);
    }

    /**
     * The payload of the given type, or null.
     */
    public MessagePayload getMessagePayload(final PayloadType payloadType) {
        for(MessagePayload payload : payloadData) {
            if(payload.getPayloadType() == payloadType) return payload;
        }
        return null;
    }

    public void addMessagePayload(final MessagePayload payload) {
        if(!payloadData.contains(payload)) payloadData.add(payload);
    }

    /**
     * A lifespan at or before 0 milliseconds means the message does not expire.
     */
    public boolean hasLifespan() {
        return lifespan != null && lifespan.getTime() > 0;
    }

    public boolean isExpired() {
        return hasLifespan() && lifespan.getTime() <= System.currentTimeMillis();
    }

    /**
     * SHA-256 over the reference id, the sender JID and the text (UTF-8), as lower-case hex. The
     * sender stores it as the checksum; a receiver compares the two.
     */
    public String getGeneratedChecksum() {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] hash = digest.digest((getReferenceId() + getUserJid() + getMessage()).getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for(byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isFirstSendAttempt() {
        return firstSendAttempt;
    }

    public void setFirstSendAttempt(boolean firstSendAttempt) {
        this.firstSendAttempt = firstSendAttempt;
    }

    /**
     * The recipient JID of a message read from a push notification.
     */
    public String getToJid() {
        return getSafeString(toJid);
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    /**
     * Attachments read with the message from the server, not yet linked to it.
     */
    public List<Attachment> getAttachmentsList() {
        return parsedAttachments;
    }

    public void addParsedAttachment(final Attachment attachment) {
        if(parsedAttachments == null) parsedAttachments = new ArrayList<>();
        parsedAttachments.add(attachment);
    }

    public List<MessagePayloadAnswer> getPayloadAnswers() {
        return payloadAnswers;
    }

    public void addPayloadAnswer(final MessagePayloadAnswer answer) {
        if(payloadAnswers == null) payloadAnswers = new ArrayList<>();
        payloadAnswers.add(answer);
    }

    public List<MessagePayloadOption> getPayloadOptions() {
        return payloadOptions;
    }

    public void addPayloadOption(final MessagePayloadOption option) {
        if(payloadOptions == null) payloadOptions = new ArrayList<>();
        payloadOptions.add(option);
    }

    public List<String> getPayloadUserJids() {
        return payloadUserJids;
    }

    public void addPayloadUserJid(final String userJid) {
        if(payloadUserJids == null) payloadUserJids = new ArrayList<>();
        payloadUserJids.add(userJid);
    }

    public List<String> getAddedUserJids() {
        return addedUserJids;
    }

    public void addAddedUserJid(final String userJid) {
        if(addedUserJids == null) addedUserJids = new ArrayList<>();
        addedUserJids.add(userJid);
    }

    public List<String> getRemovedUserJids() {
        return removedUserJids;
    }

    public void addRemovedUserJid(final String userJid) {
        if(removedUserJids == null) removedUserJids = new ArrayList<>();
        removedUserJids.add(userJid);
    }

    /**
     * Never null: a message without a list from the server has no likes by JID.
     */
    public List<String> getLikedByUserJids() {
        return likedByUserJids != null ? likedByUserJids : new ArrayList<String>();
    }

    public void setLikedByUserJids(List<String> likedByUserJids) {
        this.likedByUserJids = likedByUserJids;
    }

    /**
     * Resets only values that are not stored.
     */
    public void clearTemporaryValues() {
        toJid = null;
        parsedAttachments = null;
        payloadAnswers = null;
        payloadOptions = null;
        payloadUserJids = null;
        addedUserJids = null;
        removedUserJids = null;
        likedByUserJids = null;
    }
}
