package com.rensator.android.library.model;

import app.model.ChatFlag;
import app.model.ChatType;

import c6.a_2;

import com.rensator.android.library.storage.converters.ChatFlagConverter;
import com.rensator.android.library.storage.converters.ChatTypeConverter;
import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import java.util.Date;

/**
 * Cursor implementation for "Chat" entity.
 */
public final class ChatCursor extends Cursor<Chat> {

    public static final class Factory implements a_2<Chat> {
        @Override
        public Cursor<Chat> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ChatCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Chat_.ChatIdGetter ID_GETTER = Chat_.__ID_GETTER;

    private final static int __ID_jid = Chat_.jid.id;
    private final static int __ID_subject = Chat_.subject.id;
    private final static int __ID_avatarUrl = Chat_.avatarUrl.id;
    private final static int __ID_companyId = Chat_.companyId.id;
    private final static int __ID_companyName = Chat_.companyName.id;
    private final static int __ID_sipId = Chat_.sipId.id;
    private final static int __ID_ownerJid = Chat_.ownerJid.id;
    private final static int __ID_guestAccessCode = Chat_.guestAccessCode.id;
    private final static int __ID_guestAccessUrlCode = Chat_.guestAccessUrlCode.id;
    private final static int __ID_type = Chat_.type.id;
    private final static int __ID_flag = Chat_.flag.id;
    private final static int __ID_created = Chat_.created.id;
    private final static int __ID_modified = Chat_.modified.id;
    private final static int __ID_lastMessage = Chat_.lastMessage.id;
    private final static int __ID_lastSynchronization = Chat_.lastSynchronization.id;
    private final static int __ID_closeAfter = Chat_.closeAfter.id;
    private final static int __ID_expireAfter = Chat_.expireAfter.id;
    private final static int __ID_maxMembers = Chat_.maxMembers.id;
    private final static int __ID_admin = Chat_.admin.id;
    private final static int __ID_owner = Chat_.owner.id;
    private final static int __ID_allowContacts = Chat_.allowContacts.id;
    private final static int __ID_allowMemberInvite = Chat_.allowMemberInvite.id;
    private final static int __ID_allowPrivate = Chat_.allowPrivate.id;
    private final static int __ID_autoClose = Chat_.autoClose.id;
    private final static int __ID_autoExpire = Chat_.autoExpire.id;
    private final static int __ID_blocked = Chat_.blocked.id;
    private final static int __ID_bookmarked = Chat_.bookmarked.id;
    private final static int __ID_closed = Chat_.closed.id;
    private final static int __ID_conferenceMixing = Chat_.conferenceMixing.id;
    private final static int __ID_conferenceMixingThread = Chat_.conferenceMixingThread.id;
    private final static int __ID_conferenceSpeaker = Chat_.conferenceSpeaker.id;
    private final static int __ID_conferenceStartEverybody = Chat_.conferenceStartEverybody.id;
    private final static int __ID_contactsForwardAllMessages = Chat_.contactsForwardAllMessages.id;
    private final static int __ID_coworkerForwardAllMessages = Chat_.coworkerForwardAllMessages.id;
    private final static int __ID_ownerForwardAllMessages = Chat_.ownerForwardAllMessages.id;
    private final static int __ID_deletedUser = Chat_.deletedUser.id;
    private final static int __ID_existsOnServer = Chat_.existsOnServer.id;
    private final static int __ID_featureAdvancedThreadSettings = Chat_.featureAdvancedThreadSettings.id;
    private final static int __ID_featureConferenceMixing = Chat_.featureConferenceMixing.id;
    private final static int __ID_featureConferenceRecording = Chat_.featureConferenceRecording.id;
    private final static int __ID_featureConferenceRecordingAudioOnly = Chat_.featureConferenceRecordingAudioOnly.id;
    private final static int __ID_featureConferenceSpeaker = Chat_.featureConferenceSpeaker.id;
    private final static int __ID_featureConferencing = Chat_.featureConferencing.id;
    private final static int __ID_hasSeen = Chat_.hasSeen.id;
    private final static int __ID_hidden = Chat_.hidden.id;
    private final static int __ID_important = Chat_.important.id;
    private final static int __ID_mailConversation = Chat_.mailConversation.id;
    private final static int __ID_receivedWhiteboard = Chat_.receivedWhiteboard.id;
    private final static int __ID_showMessageHistory = Chat_.showMessageHistory.id;
    private final static int __ID_whiteboard = Chat_.whiteboard.id;
    private final static int __ID_accountDataId = Chat_.accountDataId.id;

    private final EncryptionConverter subjectConverter = new EncryptionConverter();
    private final EncryptionConverter companyNameConverter = new EncryptionConverter();
    private final ChatTypeConverter typeConverter = new ChatTypeConverter();
    private final ChatFlagConverter flagConverter = new ChatFlagConverter();

    public ChatCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Chat_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Chat entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(Chat entity) {
        ToOne<Account> accountData = entity.getAccountData();
        if (accountData != null && accountData.h()) {
            Cursor<Account> targetCursor = getRelationTargetCursor(Account.class);
            try {
                accountData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String jid = entity.getJid();
        int __id2 = jid != null ? __ID_jid : 0;
        String subject = entity.getSubject();
        int __id3 = subject != null ? __ID_subject : 0;
        String avatarUrl = entity.getAvatarUrl();
        int __id4 = avatarUrl != null ? __ID_avatarUrl : 0;
        String companyId = entity.getCompanyId();
        int __id5 = companyId != null ? __ID_companyId : 0;
        String companyName = entity.getCompanyName();
        int __id6 = companyName != null ? __ID_companyName : 0;
        String sipId = entity.getSipId();
        int __id7 = sipId != null ? __ID_sipId : 0;
        String ownerJid = entity.getOwnerJid();
        int __id8 = ownerJid != null ? __ID_ownerJid : 0;
        String guestAccessCode = entity.getGuestAccessCode();
        int __id9 = guestAccessCode != null ? __ID_guestAccessCode : 0;
        String guestAccessUrlCode = entity.getGuestAccessUrlCode();
        int __id10 = guestAccessUrlCode != null ? __ID_guestAccessUrlCode : 0;
        ChatType type = entity.getType();
        int __id11 = type != null ? __ID_type : 0;
        ChatFlag flag = entity.getFlag();
        int __id12 = flag != null ? __ID_flag : 0;
        Date created = entity.getCreated();
        int __id13 = created != null ? __ID_created : 0;
        Date modified = entity.getModified();
        int __id14 = modified != null ? __ID_modified : 0;
        Date lastMessage = entity.getLastMessage();
        int __id15 = lastMessage != null ? __ID_lastMessage : 0;
        Date lastSynchronization = entity.getLastSynchronization();
        int __id16 = lastSynchronization != null ? __ID_lastSynchronization : 0;

        collect400000(cursor, 0, 1,
                __id2, jid,
                __id3, __id3 != 0 ? subjectConverter.convertToDatabaseValue(subject) : null,
                __id4, avatarUrl,
                __id5, companyId);
        collect400000(cursor, 0, 0,
                __id6, __id6 != 0 ? companyNameConverter.convertToDatabaseValue(companyName) : null,
                __id7, sipId,
                __id8, ownerJid,
                __id9, guestAccessCode);
        collect004000(cursor, 0, 0,
                __id13, __id13 != 0 ? created.getTime() : 0,
                __id14, __id14 != 0 ? modified.getTime() : 0,
                __id15, __id15 != 0 ? lastMessage.getTime() : 0,
                __id16, __id16 != 0 ? lastSynchronization.getTime() : 0);
        collect004000(cursor, 0, 0,
                __ID_closeAfter, entity.getCloseAfter(),
                __ID_expireAfter, entity.getExpireAfter(),
                __ID_maxMembers, entity.getMaxMembers(),
                __ID_accountDataId, entity.getAccountData().c());
        collect004000(cursor, 0, 0,
                __ID_admin, entity.isAdmin() ? 1 : 0,
                __ID_owner, entity.isOwner() ? 1 : 0,
                __ID_allowContacts, entity.isAllowContacts() ? 1 : 0,
                __ID_allowMemberInvite, entity.isAllowMemberInvite() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_allowPrivate, entity.isAllowPrivate() ? 1 : 0,
                __ID_autoClose, entity.isAutoClose() ? 1 : 0,
                __ID_autoExpire, entity.isAutoExpire() ? 1 : 0,
                __ID_blocked, entity.isBlocked() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_bookmarked, entity.isBookmarked() ? 1 : 0,
                __ID_closed, entity.isClosed() ? 1 : 0,
                __ID_conferenceMixing, entity.isConferenceMixing() ? 1 : 0,
                __ID_conferenceMixingThread, entity.isConferenceMixingThread() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_conferenceSpeaker, entity.isConferenceSpeaker() ? 1 : 0,
                __ID_conferenceStartEverybody, entity.isConferenceStartEverybody() ? 1 : 0,
                __ID_contactsForwardAllMessages, entity.isContactsForwardAllMessages() ? 1 : 0,
                __ID_coworkerForwardAllMessages, entity.isCoworkerForwardAllMessages() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_ownerForwardAllMessages, entity.isOwnerForwardAllMessages() ? 1 : 0,
                __ID_deletedUser, entity.isDeletedUser() ? 1 : 0,
                __ID_existsOnServer, entity.isExistsOnServer() ? 1 : 0,
                __ID_featureAdvancedThreadSettings, entity.isFeatureAdvancedThreadSettings() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_featureConferenceMixing, entity.isFeatureConferenceMixing() ? 1 : 0,
                __ID_featureConferenceRecording, entity.isFeatureConferenceRecording() ? 1 : 0,
                __ID_featureConferenceRecordingAudioOnly, entity.isFeatureConferenceRecordingAudioOnly() ? 1 : 0,
                __ID_featureConferenceSpeaker, entity.isFeatureConferenceSpeaker() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_featureConferencing, entity.isFeatureConferencing() ? 1 : 0,
                __ID_hasSeen, entity.isHasSeen() ? 1 : 0,
                __ID_hidden, entity.isHidden() ? 1 : 0,
                __ID_important, entity.isImportant() ? 1 : 0);
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                __id10, guestAccessUrlCode,
                __id11, __id11 != 0 ? typeConverter.convertToDatabaseValue(type) : null,
                __id12, __id12 != 0 ? flagConverter.convertToDatabaseValue(flag) : null,
                0, null,
                __ID_whiteboard, entity.isWhiteboard() ? 1 : 0,
                0, 0,
                0, 0,
                __ID_mailConversation, entity.isMailConversation() ? 1 : 0,
                __ID_receivedWhiteboard, entity.isReceivedWhiteboard() ? 1 : 0,
                __ID_showMessageHistory, entity.isShowMessageHistory() ? 1 : 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        checkApplyToManyToDb(entity.getMembers(), ChatMember.class);
        checkApplyToManyToDb(entity.getDisclaimers(), ChatDisclaimer.class);
        return __assignedId;
    }

    private void attachEntity(Chat entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
