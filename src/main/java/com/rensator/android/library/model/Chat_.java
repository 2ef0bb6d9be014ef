package com.rensator.android.library.model;

import app.model.ChatFlag;
import app.model.ChatType;

import c6.a_2;
import c6.g_2;
import c6.h_2;

import com.rensator.android.library.storage.converters.ChatFlagConverter;
import com.rensator.android.library.storage.converters.ChatTypeConverter;
import com.rensator.android.library.storage.converters.EncryptionConverter;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties for entity "Chat". The ids must agree with ChatCursor and with the stored rows.
 */
public final class Chat_ implements EntityInfo<Chat> {

    public static final String __DB_NAME = "Chat";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "Chat";

    public static final Class<Chat> __ENTITY_CLASS = Chat.class;

    public static final a_2<Chat> __CURSOR_FACTORY = new ChatCursor.Factory();

    static final ChatIdGetter __ID_GETTER = new ChatIdGetter();

    public final static Chat_ __INSTANCE = new Chat_();

    public final static Property<Chat> id = new Property<>();

    public final static Property<Chat> jid = new Property<>(1, 2, "jid");

    public final static Property<Chat> subject = new Property<>(2, 3, "subject", false, "subject", EncryptionConverter.class, String.class);

    public final static Property<Chat> avatarUrl = new Property<>(3, 4, "avatarUrl");

    public final static Property<Chat> companyId = new Property<>(4, 5, "companyId");

    public final static Property<Chat> companyName = new Property<>(5, 6, "companyName", false, "companyName", EncryptionConverter.class, String.class);

    public final static Property<Chat> sipId = new Property<>(6, 7, "sipId");

    public final static Property<Chat> ownerJid = new Property<>(7, 8, "ownerJid");

    public final static Property<Chat> guestAccessCode = new Property<>(8, 9, "guestAccessCode");

    public final static Property<Chat> guestAccessUrlCode = new Property<>(9, 10, "guestAccessUrlCode");

    public final static Property<Chat> type = new Property<>(10, 11, "type", false, "type", ChatTypeConverter.class, ChatType.class);

    public final static Property<Chat> flag = new Property<>(11, 12, "flag", false, "flag", ChatFlagConverter.class, ChatFlag.class);

    public final static Property<Chat> created = new Property<>(12, 13, "created");

    public final static Property<Chat> modified = new Property<>(13, 14, "modified");

    public final static Property<Chat> lastMessage = new Property<>(14, 15, "lastMessage");

    public final static Property<Chat> lastSynchronization = new Property<>(15, 16, "lastSynchronization");

    public final static Property<Chat> closeAfter = new Property<>(16, 17, "closeAfter");

    public final static Property<Chat> expireAfter = new Property<>(17, 18, "expireAfter");

    public final static Property<Chat> maxMembers = new Property<>(18, 19, "maxMembers");

    public final static Property<Chat> admin = new Property<>(19, 20, "admin");

    public final static Property<Chat> owner = new Property<>(20, 21, "owner");

    public final static Property<Chat> allowContacts = new Property<>(21, 22, "allowContacts");

    public final static Property<Chat> allowMemberInvite = new Property<>(22, 23, "allowMemberInvite");

    public final static Property<Chat> allowPrivate = new Property<>(23, 24, "allowPrivate");

    public final static Property<Chat> autoClose = new Property<>(24, 25, "autoClose");

    public final static Property<Chat> autoExpire = new Property<>(25, 26, "autoExpire");

    public final static Property<Chat> blocked = new Property<>(26, 27, "blocked");

    public final static Property<Chat> bookmarked = new Property<>(27, 28, "bookmarked");

    public final static Property<Chat> closed = new Property<>(28, 29, "closed");

    public final static Property<Chat> conferenceMixing = new Property<>(29, 30, "conferenceMixing");

    public final static Property<Chat> conferenceMixingThread = new Property<>(30, 31, "conferenceMixingThread");

    public final static Property<Chat> conferenceSpeaker = new Property<>(31, 32, "conferenceSpeaker");

    public final static Property<Chat> conferenceStartEverybody = new Property<>(32, 33, "conferenceStartEverybody");

    public final static Property<Chat> contactsForwardAllMessages = new Property<>(33, 34, "contactsForwardAllMessages");

    public final static Property<Chat> coworkerForwardAllMessages = new Property<>(34, 35, "coworkerForwardAllMessages");

    public final static Property<Chat> ownerForwardAllMessages = new Property<>(35, 36, "ownerForwardAllMessages");

    public final static Property<Chat> deletedUser = new Property<>(36, 37, "deletedUser");

    public final static Property<Chat> existsOnServer = new Property<>(37, 38, "existsOnServer");

    public final static Property<Chat> featureAdvancedThreadSettings = new Property<>(38, 39, "featureAdvancedThreadSettings");

    public final static Property<Chat> featureConferenceMixing = new Property<>(39, 40, "featureConferenceMixing");

    public final static Property<Chat> featureConferenceRecording = new Property<>(40, 41, "featureConferenceRecording");

    public final static Property<Chat> featureConferenceRecordingAudioOnly = new Property<>(41, 42, "featureConferenceRecordingAudioOnly");

    public final static Property<Chat> featureConferenceSpeaker = new Property<>(42, 43, "featureConferenceSpeaker");

    public final static Property<Chat> featureConferencing = new Property<>(43, 44, "featureConferencing");

    public final static Property<Chat> hasSeen = new Property<>(44, 45, "hasSeen");

    public final static Property<Chat> hidden = new Property<>(45, 46, "hidden");

    public final static Property<Chat> important = new Property<>(46, 47, "important");

    public final static Property<Chat> mailConversation = new Property<>(47, 48, "mailConversation");

    public final static Property<Chat> receivedWhiteboard = new Property<>(48, 49, "receivedWhiteboard");

    public final static Property<Chat> showMessageHistory = new Property<>(49, 50, "showMessageHistory");

    public final static Property<Chat> whiteboard = new Property<>(50, 51, "whiteboard");

    public final static Property<Chat> accountDataId = new Property<>(51, 52, "accountDataId", 0);

    @SuppressWarnings("unchecked")
    public final static Property<Chat>[] __ALL_PROPERTIES = new Property[] {
            id,
            jid,
            subject,
            avatarUrl,
            companyId,
            companyName,
            sipId,
            ownerJid,
            guestAccessCode,
            guestAccessUrlCode,
            type,
            flag,
            created,
            modified,
            lastMessage,
            lastSynchronization,
            closeAfter,
            expireAfter,
            maxMembers,
            admin,
            owner,
            allowContacts,
            allowMemberInvite,
            allowPrivate,
            autoClose,
            autoExpire,
            blocked,
            bookmarked,
            closed,
            conferenceMixing,
            conferenceMixingThread,
            conferenceSpeaker,
            conferenceStartEverybody,
            contactsForwardAllMessages,
            coworkerForwardAllMessages,
            ownerForwardAllMessages,
            deletedUser,
            existsOnServer,
            featureAdvancedThreadSettings,
            featureConferenceMixing,
            featureConferenceRecording,
            featureConferenceRecordingAudioOnly,
            featureConferenceSpeaker,
            featureConferencing,
            hasSeen,
            hidden,
            important,
            mailConversation,
            receivedWhiteboard,
            showMessageHistory,
            whiteboard,
            accountDataId
    };

    public final static Property<Chat> __ID_PROPERTY = id;

    public final static b_2<Chat, Account> accountData;

    public final static b_2<Chat, ChatMember> members;

    public final static b_2<Chat, ChatDisclaimer> disclaimers;

    static {
        accountData = new b_2<>(__INSTANCE, Account_.__INSTANCE, accountDataId, new h_2<Chat, Account>() {
            @Override
            public ToOne<Account> getToOne(Chat entity) {
                return entity.getAccountData();
            }
        });
        members = new b_2<>(__INSTANCE, ChatMember_.__INSTANCE, new g_2<Chat>() {
            @Override
            public List<ChatMember> getToMany(Chat entity) {
                return entity.getMembers();
            }
        }, ChatMember_.chatDataId, new h_2<ChatMember, Chat>() {
            @Override
            public ToOne<Chat> getToOne(ChatMember entity) {
                return entity.getChatData();
            }
        });
        disclaimers = new b_2<>(__INSTANCE, ChatDisclaimer_.__INSTANCE, new g_2<Chat>() {
            @Override
            public List<ChatDisclaimer> getToMany(Chat entity) {
                return entity.getDisclaimers();
            }
        }, ChatDisclaimer_.chatDataId, new h_2<ChatDisclaimer, Chat>() {
            @Override
            public ToOne<Chat> getToOne(ChatDisclaimer entity) {
                return entity.getChatData();
            }
        });
    }

    @Override
    public Property<Chat>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Chat> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<Chat> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<Chat> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Chat> getEntityClass() {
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

    public static final class ChatIdGetter implements c6.b_2<Chat> {
        @Override
        public long getId(Chat object) {
            return object.getId();
        }
    }
}
