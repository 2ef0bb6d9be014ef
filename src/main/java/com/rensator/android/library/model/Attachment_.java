package com.rensator.android.library.model;

import c6.a_2;
import c6.h_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Attachment". The ids must agree with AttachmentCursor and with the stored rows.
 */
public final class Attachment_ implements EntityInfo<Attachment> {

    public static final String __DB_NAME = "Attachment";

    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "Attachment";

    public static final Class<Attachment> __ENTITY_CLASS = Attachment.class;

    public static final a_2<Attachment> __CURSOR_FACTORY = new AttachmentCursor.Factory();

    static final AttachmentIdGetter __ID_GETTER = new AttachmentIdGetter();

    public final static Attachment_ __INSTANCE = new Attachment_();

    public final static Property<Attachment> id = new Property<>();

    public final static Property<Attachment> attachmentId = new Property<>(1, 2, "attachmentId");

    public final static Property<Attachment> messageReferenceId = new Property<>(2, 3, "messageReferenceId");

    public final static Property<Attachment> md5sum = new Property<>(3, 4, "md5sum");

    public final static Property<Attachment> conversation = new Property<>(4, 5, "conversation");

    public final static Property<Attachment> threadJid = new Property<>(5, 6, "threadJid");

    public final static Property<Attachment> name = new Property<>(6, 7, "name", false, "name", EncryptionConverter.class, String.class);

    public final static Property<Attachment> path = new Property<>(7, 8, "path");

    public final static Property<Attachment> mime = new Property<>(8, 9, "mime");

    public final static Property<Attachment> previewBase64 = new Property<>(9, 10, "previewBase64");

    public final static Property<Attachment> accountJid = new Property<>(10, 11, "accountJid");

    public final static Property<Attachment> rejectMessage = new Property<>(11, 12, "rejectMessage");

    public final static Property<Attachment> date = new Property<>(12, 13, "date");

    public final static Property<Attachment> size = new Property<>(13, 14, "size");

    public final static Property<Attachment> rejectCode = new Property<>(14, 15, "rejectCode");

    public final static Property<Attachment> hasPreview = new Property<>(15, 16, "hasPreview");

    public final static Property<Attachment> hidden = new Property<>(16, 17, "hidden");

    public final static Property<Attachment> rejected = new Property<>(17, 18, "rejected");

    public final static Property<Attachment> accountDataId = new Property<>(18, 19, "accountDataId", 0);

    public final static Property<Attachment> messageDataRelationId = new Property<>(19, 20, "messageDataRelationId", 0);

    @SuppressWarnings("unchecked")
    public final static Property<Attachment>[] __ALL_PROPERTIES = new Property[] {
            id,
            attachmentId,
            messageReferenceId,
            md5sum,
            conversation,
            threadJid,
            name,
            path,
            mime,
            previewBase64,
            accountJid,
            rejectMessage,
            date,
            size,
            rejectCode,
            hasPreview,
            hidden,
            rejected,
            accountDataId,
            messageDataRelationId
    };

    public final static Property<Attachment> __ID_PROPERTY = id;

    public final static b_2<Attachment, Account> accountData;

    public final static b_2<Attachment, MessageData> messageDataRelation;

    static {
        accountData = new b_2<>(__INSTANCE, Account_.__INSTANCE, accountDataId, new h_2<Attachment, Account>() {
            @Override
            public ToOne<Account> getToOne(Attachment entity) {
                return entity.getAccountData();
            }
        });
        messageDataRelation = new b_2<>(__INSTANCE, MessageData_.__INSTANCE, messageDataRelationId, new h_2<Attachment, MessageData>() {
            @Override
            public ToOne<MessageData> getToOne(Attachment entity) {
                return entity.getMessageDataRelation();
            }
        });
    }

    @Override
    public Property<Attachment>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Attachment> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<Attachment> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<Attachment> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Attachment> getEntityClass() {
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

    public static final class AttachmentIdGetter implements c6.b_2<Attachment> {
        @Override
        public long getId(Attachment object) {
            return object.getId();
        }
    }
}
