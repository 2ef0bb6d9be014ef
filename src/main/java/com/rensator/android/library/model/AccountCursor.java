package com.rensator.android.library.model;

import app.model.StatusType;

import c6.a_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.StatusTypeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import java.util.Date;

/**
 * Cursor implementation for "Account" entity.
 */
public final class AccountCursor extends Cursor<Account> {

    public static final class Factory implements a_2<Account> {
        @Override
        public Cursor<Account> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AccountCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Account_.AccountIdGetter ID_GETTER = Account_.__ID_GETTER;

    private final static int __ID_jid = Account_.jid.id;
    private final static int __ID_ownJid = Account_.ownJid.id;
    private final static int __ID_email = Account_.email.id;
    private final static int __ID_companyId = Account_.companyId.id;
    private final static int __ID_companyName = Account_.companyName.id;
    private final static int __ID_themeId = Account_.themeId.id;
    private final static int __ID_status = Account_.status.id;
    private final static int __ID_themeModified = Account_.themeModified.id;
    private final static int __ID_lastSynchronization = Account_.lastSynchronization.id;
    private final static int __ID_fileSizeLimit = Account_.fileSizeLimit.id;
    private final static int __ID_filesLimit = Account_.filesLimit.id;
    private final static int __ID_threadMembersLimit = Account_.threadMembersLimit.id;
    private final static int __ID_active = Account_.active.id;
    private final static int __ID_shared = Account_.shared.id;
    private final static int __ID_privateAccount = Account_.privateAccount.id;
    private final static int __ID_pinRequired = Account_.pinRequired.id;
    private final static int __ID_hasActivity = Account_.hasActivity.id;
    private final static int __ID_allowAllDomains = Account_.allowAllDomains.id;
    private final static int __ID_newsletter = Account_.newsletter.id;
    private final static int __ID_newsletterPopup = Account_.newsletterPopup.id;
    private final static int __ID_canSubscribeNewsletter = Account_.canSubscribeNewsletter.id;
    private final static int __ID_canVerifyAccount = Account_.canVerifyAccount.id;
    private final static int __ID_showNotificationContext = Account_.showNotificationContext.id;
    private final static int __ID_showVerificationWarning = Account_.showVerificationWarning.id;
    private final static int __ID_useVerificationServices = Account_.useVerificationServices.id;
    private final static int __ID_companyActive = Account_.companyActive.id;
    private final static int __ID_mailConversationSend = Account_.mailConversationSend.id;
    private final static int __ID_canExportPdf = Account_.canExportPdf.id;
    private final static int __ID_canGenerateLoginQR = Account_.canGenerateLoginQR.id;
    private final static int __ID_canLike = Account_.canLike.id;
    private final static int __ID_canShare = Account_.canShare.id;
    private final static int __ID_featureAdvancedThreadSettings = Account_.featureAdvancedThreadSettings.id;
    private final static int __ID_featureConferenceBackgroundBlur = Account_.featureConferenceBackgroundBlur.id;
    private final static int __ID_featureConferenceCallSounds = Account_.featureConferenceCallSounds.id;
    private final static int __ID_featureConferencing = Account_.featureConferencing.id;
    private final static int __ID_featureCoworkers = Account_.featureCoworkers.id;
    private final static int __ID_featureCreateThread = Account_.featureCreateThread.id;
    private final static int __ID_featureCustomTheme = Account_.featureCustomTheme.id;
    private final static int __ID_featureInviteUser = Account_.featureInviteUser.id;
    private final static int __ID_featureLike = Account_.featureLike.id;
    private final static int __ID_featureMessageStatus = Account_.featureMessageStatus.id;
    private final static int __ID_featurePdfExport = Account_.featurePdfExport.id;
    private final static int __ID_featurePinRequired = Account_.featurePinRequired.id;
    private final static int __ID_featureSeenBy = Account_.featureSeenBy.id;
    private final static int __ID_featureShowNotificationContext = Account_.featureShowNotificationContext.id;
    private final static int __ID_featureThreadMemberAsContact = Account_.featureThreadMemberAsContact.id;
    private final static int __ID_userDataId = Account_.userDataId.id;

    private final EncryptionConverter emailConverter = new EncryptionConverter();
    private final EncryptionConverter companyNameConverter = new EncryptionConverter();
    private final StatusTypeConverter statusConverter = new StatusTypeConverter();

    public AccountCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Account_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Account entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(Account entity) {
        ToOne<UserInfo> userData = entity.getUserData();
        if (userData != null && userData.h()) {
            Cursor<UserInfo> targetCursor = getRelationTargetCursor(UserInfo.class);
            try {
                userData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String jid = entity.getJid();
        int __id2 = jid != null ? __ID_jid : 0;
        String ownJid = entity.getOwnJid();
        int __id3 = ownJid != null ? __ID_ownJid : 0;
        String email = entity.getEmail();
        int __id4 = email != null ? __ID_email : 0;
        String companyId = entity.getCompanyId();
        int __id5 = companyId != null ? __ID_companyId : 0;
        String companyName = entity.getCompanyName();
        int __id6 = companyName != null ? __ID_companyName : 0;
        String themeId = entity.getThemeId();
        int __id7 = themeId != null ? __ID_themeId : 0;
        StatusType status = entity.getStatus();
        int __id8 = status != null ? __ID_status : 0;
        Date themeModified = entity.getThemeModified();
        int __id9 = themeModified != null ? __ID_themeModified : 0;
        Date lastSynchronization = entity.getLastSynchronization();
        int __id10 = lastSynchronization != null ? __ID_lastSynchronization : 0;

        collect400000(cursor, 0, 1,
                __id2, jid,
                __id3, ownJid,
                __id4, __id4 != 0 ? emailConverter.convertToDatabaseValue(email) : null,
                __id5, companyId);
        collect004000(cursor, 0, 0,
                __id9, __id9 != 0 ? themeModified.getTime() : 0,
                __id10, __id10 != 0 ? lastSynchronization.getTime() : 0,
                __ID_fileSizeLimit, entity.getFileSizeLimit(),
                __ID_filesLimit, entity.getFilesLimit());
        collect004000(cursor, 0, 0,
                __ID_active, entity.isActive() ? 1 : 0,
                __ID_shared, entity.isShared() ? 1 : 0,
                __ID_privateAccount, entity.isPrivateAccount() ? 1 : 0,
                __ID_pinRequired, entity.isPinRequired() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_hasActivity, entity.isHasActivity() ? 1 : 0,
                __ID_allowAllDomains, entity.isAllowAllDomains() ? 1 : 0,
                __ID_newsletter, entity.isNewsletter() ? 1 : 0,
                __ID_newsletterPopup, entity.isNewsletterPopup() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_canSubscribeNewsletter, entity.isCanSubscribeNewsletter() ? 1 : 0,
                __ID_canVerifyAccount, entity.isCanVerifyAccount() ? 1 : 0,
                __ID_showNotificationContext, entity.isShowNotificationContext() ? 1 : 0,
                __ID_showVerificationWarning, entity.isShowVerificationWarning() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_useVerificationServices, entity.isUseVerificationServices() ? 1 : 0,
                __ID_companyActive, entity.getCompanyActive() ? 1 : 0,
                __ID_mailConversationSend, entity.getMailConversationSend() ? 1 : 0,
                __ID_canExportPdf, entity.getCanExportPdf() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_canGenerateLoginQR, entity.getCanGenerateLoginQR() ? 1 : 0,
                __ID_canLike, entity.getCanLike() ? 1 : 0,
                __ID_canShare, entity.getCanShare() ? 1 : 0,
                __ID_featureAdvancedThreadSettings, entity.getFeatureAdvancedThreadSettings() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_featureConferenceBackgroundBlur, entity.getFeatureConferenceBackgroundBlur() ? 1 : 0,
                __ID_featureConferenceCallSounds, entity.getFeatureConferenceCallSounds() ? 1 : 0,
                __ID_featureConferencing, entity.getFeatureConferencing() ? 1 : 0,
                __ID_featureCoworkers, entity.getFeatureCoworkers() ? 1 : 0);
        collect004000(cursor, 0, 0,
                __ID_featureCreateThread, entity.getFeatureCreateThread() ? 1 : 0,
                __ID_featureCustomTheme, entity.getFeatureCustomTheme() ? 1 : 0,
                __ID_featureInviteUser, entity.getFeatureInviteUser() ? 1 : 0,
                __ID_featureLike, entity.getFeatureLike() ? 1 : 0);
        collect313311(cursor, 0, 0,
                __id6, __id6 != 0 ? companyNameConverter.convertToDatabaseValue(companyName) : null,
                __id7, themeId,
                __id8, __id8 != 0 ? statusConverter.convertToDatabaseValue(status) : null,
                0, null,
                __ID_threadMembersLimit, entity.getThreadMembersLimit(),
                __ID_userDataId, entity.getUserData().c(),
                __ID_featureSeenBy, entity.getFeatureSeenBy() ? 1 : 0,
                __ID_featureMessageStatus, entity.getFeatureMessageStatus() ? 1 : 0,
                __ID_featurePdfExport, entity.getFeaturePdfExport() ? 1 : 0,
                __ID_featurePinRequired, entity.getFeaturePinRequired() ? 1 : 0,
                0, 0,
                0, 0);
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                __ID_featureShowNotificationContext, entity.getFeatureShowNotificationContext() ? 1 : 0,
                __ID_featureThreadMemberAsContact, entity.getFeatureThreadMemberAsContact() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(Account entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
