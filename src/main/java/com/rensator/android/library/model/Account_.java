package com.rensator.android.library.model;

import app.model.StatusType;

import c6.a_2;
import c6.h_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.StatusTypeConverter;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Account". The ids must agree with AccountCursor and with the stored rows.
 */
public final class Account_ implements EntityInfo<Account> {

    public static final String __DB_NAME = "Account";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "Account";

    public static final Class<Account> __ENTITY_CLASS = Account.class;

    public static final a_2<Account> __CURSOR_FACTORY = new AccountCursor.Factory();

    static final AccountIdGetter __ID_GETTER = new AccountIdGetter();

    public final static Account_ __INSTANCE = new Account_();

    public final static Property<Account> id = new Property<>();

    public final static Property<Account> jid = new Property<>(1, 2, "jid");

    public final static Property<Account> ownJid = new Property<>(2, 3, "ownJid");

    public final static Property<Account> email = new Property<>(3, 4, "email", false, "email", EncryptionConverter.class, String.class);

    public final static Property<Account> companyId = new Property<>(4, 5, "companyId");

    public final static Property<Account> companyName = new Property<>(5, 6, "companyName", false, "companyName", EncryptionConverter.class, String.class);

    public final static Property<Account> themeId = new Property<>(6, 7, "themeId");

    public final static Property<Account> status = new Property<>(7, 8, "status", false, "status", StatusTypeConverter.class, StatusType.class);

    public final static Property<Account> themeModified = new Property<>(8, 9, "themeModified");

    public final static Property<Account> lastSynchronization = new Property<>(9, 10, "lastSynchronization");

    public final static Property<Account> fileSizeLimit = new Property<>(10, 11, "fileSizeLimit");

    public final static Property<Account> filesLimit = new Property<>(11, 12, "filesLimit");

    public final static Property<Account> threadMembersLimit = new Property<>(12, 13, "threadMembersLimit");

    public final static Property<Account> active = new Property<>(13, 14, "active");

    public final static Property<Account> shared = new Property<>(14, 15, "shared");

    public final static Property<Account> privateAccount = new Property<>(15, 16, "privateAccount");

    public final static Property<Account> pinRequired = new Property<>(16, 17, "pinRequired");

    public final static Property<Account> hasActivity = new Property<>(17, 18, "hasActivity");

    public final static Property<Account> allowAllDomains = new Property<>(18, 19, "allowAllDomains");

    public final static Property<Account> newsletter = new Property<>(19, 20, "newsletter");

    public final static Property<Account> newsletterPopup = new Property<>(20, 21, "newsletterPopup");

    public final static Property<Account> canSubscribeNewsletter = new Property<>(21, 22, "canSubscribeNewsletter");

    public final static Property<Account> canVerifyAccount = new Property<>(22, 23, "canVerifyAccount");

    public final static Property<Account> showNotificationContext = new Property<>(23, 24, "showNotificationContext");

    public final static Property<Account> showVerificationWarning = new Property<>(24, 25, "showVerificationWarning");

    public final static Property<Account> useVerificationServices = new Property<>(25, 26, "useVerificationServices");

    public final static Property<Account> companyActive = new Property<>(26, 27, "companyActive");

    public final static Property<Account> mailConversationSend = new Property<>(27, 28, "mailConversationSend");

    public final static Property<Account> canExportPdf = new Property<>(28, 29, "canExportPdf");

    public final static Property<Account> canGenerateLoginQR = new Property<>(29, 30, "canGenerateLoginQR");

    public final static Property<Account> canLike = new Property<>(30, 31, "canLike");

    public final static Property<Account> canShare = new Property<>(31, 32, "canShare");

    public final static Property<Account> featureAdvancedThreadSettings = new Property<>(32, 33, "featureAdvancedThreadSettings");

    public final static Property<Account> featureConferenceBackgroundBlur = new Property<>(33, 34, "featureConferenceBackgroundBlur");

    public final static Property<Account> featureConferenceCallSounds = new Property<>(34, 35, "featureConferenceCallSounds");

    public final static Property<Account> featureConferencing = new Property<>(35, 36, "featureConferencing");

    public final static Property<Account> featureCoworkers = new Property<>(36, 37, "featureCoworkers");

    public final static Property<Account> featureCreateThread = new Property<>(37, 38, "featureCreateThread");

    public final static Property<Account> featureCustomTheme = new Property<>(38, 39, "featureCustomTheme");

    public final static Property<Account> featureInviteUser = new Property<>(39, 40, "featureInviteUser");

    public final static Property<Account> featureLike = new Property<>(40, 41, "featureLike");

    public final static Property<Account> featureMessageStatus = new Property<>(41, 42, "featureMessageStatus");

    public final static Property<Account> featurePdfExport = new Property<>(42, 43, "featurePdfExport");

    public final static Property<Account> featurePinRequired = new Property<>(43, 44, "featurePinRequired");

    public final static Property<Account> featureSeenBy = new Property<>(44, 45, "featureSeenBy");

    public final static Property<Account> featureShowNotificationContext = new Property<>(45, 46, "featureShowNotificationContext");

    public final static Property<Account> featureThreadMemberAsContact = new Property<>(46, 47, "featureThreadMemberAsContact");

    public final static Property<Account> userDataId = new Property<>(47, 48, "userDataId", 0);

    @SuppressWarnings("unchecked")
    public final static Property<Account>[] __ALL_PROPERTIES = new Property[] {
            id,
            jid,
            ownJid,
            email,
            companyId,
            companyName,
            themeId,
            status,
            themeModified,
            lastSynchronization,
            fileSizeLimit,
            filesLimit,
            threadMembersLimit,
            active,
            shared,
            privateAccount,
            pinRequired,
            hasActivity,
            allowAllDomains,
            newsletter,
            newsletterPopup,
            canSubscribeNewsletter,
            canVerifyAccount,
            showNotificationContext,
            showVerificationWarning,
            useVerificationServices,
            companyActive,
            mailConversationSend,
            canExportPdf,
            canGenerateLoginQR,
            canLike,
            canShare,
            featureAdvancedThreadSettings,
            featureConferenceBackgroundBlur,
            featureConferenceCallSounds,
            featureConferencing,
            featureCoworkers,
            featureCreateThread,
            featureCustomTheme,
            featureInviteUser,
            featureLike,
            featureMessageStatus,
            featurePdfExport,
            featurePinRequired,
            featureSeenBy,
            featureShowNotificationContext,
            featureThreadMemberAsContact,
            userDataId
    };

    public final static Property<Account> __ID_PROPERTY = id;

    public final static b_2<Account, UserInfo> userData;

    static {
        userData = new b_2<>(__INSTANCE, UserInfo_.__INSTANCE, userDataId, new h_2<Account, UserInfo>() {
            @Override
            public ToOne<UserInfo> getToOne(Account entity) {
                return entity.getUserData();
            }
        });
    }

    @Override
    public Property<Account>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Account> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<Account> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<Account> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Account> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public static final class AccountIdGetter implements c6.b_2<Account> {
        @Override
        public long getId(Account object) {
            return object.getId();
        }
    }
}
