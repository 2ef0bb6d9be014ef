package com.rensator.android.library.model;

import errors.AccountException;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.List;

import types.PayloadType;

/**
 * Persisted entity: the structured part of a message (a request with its options, answers and
 * targeted users, a subject change, added or removed users, a conference). MessagePayload_ lists
 * its stored properties and MessagePayloadCursor writes them.
 */
@Entity
public class MessagePayload extends BaseModel {

    /**
     * Set by MessagePayloadCursor after each put. It is transient, so it is never stored as a
     * property.
     */
    transient BoxStore __boxStore;

    private long id;

    private PayloadType payloadType;
    private String oldSubject;
    private String newSubject;
    private String idpId;
    private String idpTitle;
    private String questionStyle;
    private String deviceId;
    private String roomId;
    private boolean multiAnswer;

    private ToOne<MessageData> messageData = new ToOne<>(this, MessagePayload_.messageData);
    private ToOne<IdentityProvider> identityProviderData = new ToOne<>(this, MessagePayload_.identityProviderData);

    /**
     * The users, options and answers whose payloadData points at this payload.
     */
    private ToMany<MessagePayloadUser> payloadUserData = new ToMany<>(this, MessagePayload_.payloadUserData);
    private ToMany<MessagePayloadOption> payloadOptionData = new ToMany<>(this, MessagePayload_.payloadOptionData);
    private ToMany<MessagePayloadAnswer> payloadAnswerData = new ToMany<>(this, MessagePayload_.payloadAnswerData);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public PayloadType getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(PayloadType payloadType) {
        this.payloadType = payloadType;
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

    public String getDeviceId() {
        return getSafeString(deviceId);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRoomId() {
        return getSafeString(roomId);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isMultiAnswer() {
        return multiAnswer;
    }

    public void setMultiAnswer(boolean multiAnswer) {
        this.multiAnswer = multiAnswer;
    }

    public ToOne<MessageData> getMessageData() {
        return messageData;
    }

    public void setMessage(final MessageData message) {
        messageData.j(message);
    }

    public ToOne<IdentityProvider> getIdentityProviderData() {
        return identityProviderData;
    }

    /**
     * May throw AccountException when no identity provider is set or it is gone.
     */
    public IdentityProvider getIdentityProvider() throws AccountException {
        return getModel(identityProviderData.b());
    }

    public void setIdentityProvider(final IdentityProvider identityProvider) {
        identityProviderData.j(identityProvider);
    }

    public ToMany<MessagePayloadUser> getPayloadUserData() {
        return payloadUserData;
    }

    public ToMany<MessagePayloadOption> getPayloadOptionData() {
        return payloadOptionData;
    }

    public ToMany<MessagePayloadAnswer> getPayloadAnswerData() {
        return payloadAnswerData;
    }

    public List<MessagePayloadUser> getMessagePayloadUsers() {
        return payloadUserData;
    }

    public List<MessagePayloadOption> getMessagePayloadOptions() {
        return payloadOptionData;
    }

    public List<MessagePayloadAnswer> getMessagePayloadAnswers() {
        return payloadAnswerData;
    }

    /**
     * Each add is linked to this payload when the payload is put next. An object already in the
     * list is not added twice.
     */
    public void addMessagePayloadUser(final MessagePayloadUser user) {
        if(!payloadUserData.contains(user)) payloadUserData.add(user);
    }

    public void addMessagePayloadOption(final MessagePayloadOption option) {
        if(!payloadOptionData.contains(option)) payloadOptionData.add(option);
    }

    public void addMessagePayloadAnswer(final MessagePayloadAnswer answer) {
        if(!payloadAnswerData.contains(answer)) payloadAnswerData.add(answer);
    }

    /**
     * Whether the request asks the user with this JID, that is, whether the JID is among the
     * payload's users.
     */
    public boolean isTargetedByRequest(final String userJid) {
        for(MessagePayloadUser user : payloadUserData) {
            if(user.getUserJid().equals(userJid)) return true;
        }
        return false;
    }

    /**
     * The answers given by the user with this JID, in stored order; empty when there are none.
     */
    public List<MessagePayloadAnswer> getAnswersForJid(final String userJid) {
        final List<MessagePayloadAnswer> answers = new ArrayList<>();
        for(MessagePayloadAnswer answer : payloadAnswerData) {
            if(answer.getUserJid().equals(userJid)) answers.add(answer);
        }
        return answers;
    }

    public boolean hasAnswerForJid(final String userJid) {
        return !getAnswersForJid(userJid).isEmpty();
    }

    /**
     * The option whose name is the given answer, or null.
     */
    public MessagePayloadOption getOptionForAnswer(final String answer) {
        for(MessagePayloadOption option : payloadOptionData) {
            if(option.getName().equals(answer)) return option;
        }
        return null;
    }
}
