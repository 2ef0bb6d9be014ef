/*
 * Holds one stored link between a message payload and a user. It keeps a user jid string and two
 * ObjectBox ToOne relations, one to a MessagePayload and one to a UserInfo. The constructor ties
 * both relations to this object through MessagePayloadUser_, and MessagePayloadUserCursor reads
 * them when it stores the entity. Related objects pass through getModel from BaseModel, which can
 * throw AccountException; equals and hasUser catch it and treat the object as absent.
 */
package com.rensator.android.library.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import errors.AccountException;

@Entity
public class MessagePayloadUser extends BaseModel {

    private static final String TAG = "MessagePayloadUser";

    @Id
    private long id;

    private String userJid;

    private ToOne<MessagePayload> payloadData;
    private ToOne<UserInfo> userData;

    /**
     * Set by MessagePayloadUserCursor on each put. Being transient, it is left out of the stored
     * properties and out of Java serialization.
     */
    transient BoxStore __boxStore;

    public MessagePayloadUser() {
        // Both ToOne holders are built here, so setPayload and setUser always have a relation to
        // write into and the cursor can read their target ids.
        payloadData = new ToOne<>(this, MessagePayloadUser_.payloadData);
        userData = new ToOne<>(this, MessagePayloadUser_.userData);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MessagePayloadUser)) return false;

        final MessagePayloadUser messagePayloadUser = (MessagePayloadUser) object;

        long id = messagePayloadUser.getId();

        // Ids above zero mean both rows are stored, so the ids alone decide. If either id is 0,
        // for example this id 0 and the other id 5, the check falls through to comparing payload
        // and jid.
        if(this.id > 0 && id > 0) {
            return this.id == id;
        }

        // Here payloadData still names the ToOne field, because the local variable of the same
        // name is declared below.
        if(payloadData == null || userJid == null) return false;

        MessagePayload payloadData = null;
        try {
            // An AccountException leaves the payload null, which the next check turns into false.
            payloadData = messagePayloadUser.getPayload();
        } catch (AccountException ignored) {}

        String userJid = messagePayloadUser.getUserJid();

        if(payloadData == null || userJid == null) return false;

        return payloadData.equals(this.payloadData.getTarget()) && userJid.equals(this.userJid);
    }

    public long getId() {
        return id;
    }

    public String getUserJid() {
        return userJid;
    }

    public MessagePayload getPayload() throws AccountException {
        return getModel(payloadData.getTarget());
    }

    public ToOne<MessagePayload> getPayloadData() {
        return payloadData;
    }

    public UserInfo getUser() throws AccountException {
        return getModel(userData.getTarget());
    }

    public ToOne<UserInfo> getUserData() {
        return userData;
    }

    public boolean hasUser() {
        UserInfo user = null;
        try {
            user = getUser();
        } catch (AccountException ignored) {}
        // Returns false both when getUser returns null and when it throws AccountException.
        return (user != null);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public void setPayload(MessagePayload payload) {
        payloadData.setTarget(payload);
    }

    public void setPayloadData(ToOne<MessagePayload> payloadData) {
        this.payloadData = payloadData;
    }

    public void setUser(UserInfo user) {
        userData.setTarget(user);
    }

    public void setUserData(ToOne<UserInfo> userData) {
        this.userData = userData;
    }
}
