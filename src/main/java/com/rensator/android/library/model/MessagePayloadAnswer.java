/*
 * Stores one answer to a message payload as an ObjectBox entity. It holds the answer text, which
 * EncryptionConverter converts on its way to the database, the answering user's JID, a creation
 * date, and to-one links to the MessagePayload and the UserInfo. Getters pass the stored strings
 * and date through BaseModel helpers, and the relation getters pass the ToOne target through
 * getModel, which may throw AccountException. equals compares database ids when both sides have
 * one, and otherwise falls back to payload, answer text and JID.
 */
package com.rensator.android.library.model;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.Date;

import errors.AccountException;

@Entity
public class MessagePayloadAnswer extends BaseModel {

    private static final String TAG = MessagePayloadAnswer.class.getSimpleName();

    /**
     * Set by MessagePayloadAnswerCursor each time the entity is put, so it refers to the store
     * that last wrote it.
     */
    transient BoxStore __boxStore;

    @Id
    private long id;

    @Convert(converter = EncryptionConverter.class, dbType = String.class)
    private String answer;
    private String userJid;
    private Date created;

    /**
     * Both relations are built from this entity and the matching static descriptor in
     * MessagePayloadAnswer_, so that class is initialised before any answer object can be
     * constructed.
     */
    private ToOne<MessagePayload> payloadData = new ToOne<>(this, MessagePayloadAnswer_.payloadData);
    private ToOne<UserInfo> userData = new ToOne<>(this, MessagePayloadAnswer_.userData);

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MessagePayloadAnswer)) { return false; }

        MessagePayloadAnswer payloadAnswer = (MessagePayloadAnswer) object;

        long payloadAnswerId = payloadAnswer.getId();

        // An id of 0 means the answer has not been put yet, so ids decide equality only when both
        // sides are persisted: ids 5 and 5 are equal, while 5 and 6 are unequal even with matching
        // text.
        if (id > 0 && payloadAnswerId > 0) {
            return id == payloadAnswerId;
        }

        String answer = getAnswer();
        if (payloadData == null || answer == null || userJid == null) { return false; }

        MessagePayload payloadAnswerPayload = null;
        MessagePayload payload = null;
        // An AccountException from either lookup leaves the other answer's payload null, and the
        // check below then returns false.
        try {
            payloadAnswerPayload = payloadAnswer.getPayload();
            payload = getPayload();
        } catch (AccountException e) {
            // payload stays null, so the answers are not equal
        }

        String payloadAnswerAnswer = payloadAnswer.getAnswer();
        String pollAnswerAnswerJid = payloadAnswer.getUserJid();

        // The other answer's payload must be present, and its payload, answer and JID must each
        // match this one's.
        return payloadAnswerPayload != null && payloadAnswerAnswer != null && payloadAnswerPayload.equals(payload) &&
                payloadAnswerAnswer.equals(answer) && pollAnswerAnswerJid.equals(userJid);
    }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getAnswer() { return getSafeString(answer); }

    public void setAnswer(String answer) { this.answer = answer; }

    public String getUserJid() {
        return getSafeString(userJid);
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public Date getCreated() {
        return getSafeDate(created);
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public ToOne<MessagePayload> getPayloadData() {
        return payloadData;
    }

    public void setPayloadData(ToOne<MessagePayload> payloadData) {
        this.payloadData = payloadData;
    }

    public MessagePayload getPayload() throws AccountException {
        return getModel(payloadData.b());
    }

    public void setPayload(MessagePayload payload) {
        this.payloadData.j(payload);
    }

    public ToOne<UserInfo> getUserData() {
        return userData;
    }

    public void setUserData(ToOne<UserInfo> userData) {
        this.userData = userData;
    }

    public UserInfo getUser() throws AccountException {
        return getModel(userData.b());
    }

    public void setUser(UserInfo user) {
        this.userData.j(user);
    }

    /**
     * Turns a failing lookup into false, so callers get a plain yes or no without handling
     * AccountException.
     */
    public boolean hasUser() {
        UserInfo user = null;
        try {
            user = getUser();
        } catch (AccountException e) {
            // treated as having no user
        }

        return user != null;
    }
}
