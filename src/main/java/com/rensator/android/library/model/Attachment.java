package com.rensator.android.library.model;

import errors.AccountException;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

import java.util.Date;

import javax.crypto.spec.IvParameterSpec;

/**
 * Persisted entity. Attachment_ lists its stored properties and AttachmentCursor writes them, so
 * adding or renaming a stored field means changing both.
 */
@Entity
public class Attachment extends BaseModel {

    /**
     * Set by AttachmentCursor after each put. It is transient, so it is never stored as a
     * property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String attachmentId;
    private String messageReferenceId;
    private String md5sum;
    // "" until known: callers test these with isEmpty()
    private String conversation = "";
    private String threadJid = "";
    private String name;
    private String path = "";
    private String mime;
    private String previewBase64;
    private String accountJid;
    private String rejectMessage;
    private Date date = new Date();
    private long size;
    private int rejectCode;
    private boolean hasPreview;
    private boolean hidden;
    private boolean rejected;
    private ToOne<Account> accountData = new ToOne<>(this, Attachment_.accountData);
    private ToOne<MessageData> messageDataRelation = new ToOne<>(this, Attachment_.messageDataRelation);

    /**
     * The IV of the attachment's encryption, derived once by CipherHelper. Not stored.
     */
    private transient IvParameterSpec iv;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAttachmentId() {
        return getSafeString(attachmentId);
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getMessageReferenceId() {
        return messageReferenceId;
    }

    public void setMessageReferenceId(String messageReferenceId) {
        this.messageReferenceId = messageReferenceId;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

    public String getConversation() {
        return conversation;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public String getThreadJid() {
        return threadJid;
    }

    public void setThreadJid(String threadJid) {
        this.threadJid = threadJid;
    }

    public String getName() {
        return getSafeString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMime() {
        return getSafeString(mime);
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getPreviewBase64() {
        return getSafeString(previewBase64);
    }

    public void setPreviewBase64(String previewBase64) {
        this.previewBase64 = previewBase64;
    }

    public String getAccountJid() {
        return getSafeString(accountJid);
    }

    public void setAccountJid(String accountJid) {
        this.accountJid = accountJid;
    }

    public String getRejectMessage() {
        return getSafeString(rejectMessage);
    }

    public void setRejectMessage(String rejectMessage) {
        this.rejectMessage = rejectMessage;
    }

    public Date getDate() {
        return getSafeDate(date);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getRejectCode() {
        return rejectCode;
    }

    public void setRejectCode(int rejectCode) {
        this.rejectCode = rejectCode;
    }

    public boolean getHasPreview() {
        return hasPreview;
    }

    public void setHasPreview(boolean hasPreview) {
        this.hasPreview = hasPreview;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public ToOne<Account> getAccountData() {
        return accountData;
    }

    public ToOne<MessageData> getMessageDataRelation() {
        return messageDataRelation;
    }

    /**
     * May throw AccountException when the account is gone.
     */
    public Account getAccount() throws AccountException {
        return getModel(accountData.b());
    }

    public void setAccount(final Account account) {
        accountData.j(account);
        if(account != null) accountJid = account.getJid();
    }

    /**
     * May throw AccountException when the attachment belongs to no stored message.
     */
    public MessageData getMessageData() throws AccountException {
        return getModel(messageDataRelation.b());
    }

    public void setMessageData(final MessageData messageData) {
        messageDataRelation.j(messageData);
    }

    public IvParameterSpec getIv() {
        return iv;
    }

    public void setIv(IvParameterSpec iv) {
        this.iv = iv;
    }

    /**
     * Resets only values that are not stored.
     */
    public void clearTemporaryValues() {
        iv = null;
    }
}
