/*
 * Describes the MessagePayloadOption entity to ObjectBox: name, entity id, class, cursor factory,
 * id getter and six properties, with name, label and style bound to EncryptionConverter and stored
 * as String. The singleton __INSTANCE answers the EntityInfo methods and is passed to the cursor
 * constructor and to the payloadData descriptor. That descriptor ties this entity to
 * MessagePayload_ through payloadDataId, and its listener returns the option's ToOne so the
 * relation can be reached from a plain object.
 */
package com.rensator.android.library.model;

import objectboxinternal.CursorFactory;
import objectboxinternal.IdGetter;
import objectboxinternal.MixingToggleListener;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import objectboxrelation.AttachmentProgressState;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "MessagePayloadOption".
 */
public final class MessagePayloadOption_ implements EntityInfo {

    public static final String __ENTITY_NAME = "MessagePayloadOption";

    public static final int __ENTITY_ID = 11;

    public static final String __DB_NAME = "MessagePayloadOption";

    public static final Class<MessagePayloadOption> __ENTITY_CLASS = MessagePayloadOption.class;

    public static final CursorFactory __CURSOR_FACTORY = new MessagePayloadOptionCursor.Factory();

    static final MessagePayloadOptionIdGetter __ID_GETTER = new MessagePayloadOptionIdGetter();

    /**
     * Must stay above payloadData, which reads it during static initialisation; otherwise that
     * field would receive null.
     */
    public final static MessagePayloadOption_ __INSTANCE = new MessagePayloadOption_();

    public final static Property id = new Property();

    /**
     * name, label and style share the same converter and String database type, so all three are
     * converted before storage.
     */
    public final static Property name = new Property(1, 2, "name", false, "name", EncryptionConverter.class, String.class);

    public final static Property label = new Property(2, 3, "label", false, "label", EncryptionConverter.class, String.class);

    public final static Property style = new Property(3, 4, "style", false, "style", EncryptionConverter.class, String.class);

    public final static Property answers = new Property(4, 5, "answers");

    public final static Property payloadDataId = new Property(5, 7, "payloadDataId", 0);

    /**
     * getAllProperties returns this same array rather than a copy, so changing an element changes
     * what every caller sees.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        name,
        label,
        style,
        answers,
        payloadDataId
    };

    public final static Property __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    public final static AttachmentProgressState payloadData =
    new AttachmentProgressState(__INSTANCE, MessagePayload_.__INSTANCE, payloadDataId, new MixingToggleListener() {
        @Override
        public ToOne getToOne(Object entity) {
            return getToOne((MessagePayloadOption) entity);
        }

        public ToOne<MessagePayload> getToOne(MessagePayloadOption entity) {
            return entity.getPayloadData();
        }
    });

    /**
     * The Object overload casts and delegates to the typed overload, which reads getId on the
     * option.
     */
    public static final class MessagePayloadOptionIdGetter implements IdGetter {
        @Override
        public long getId(Object object) {
            return getId((MessagePayloadOption) object);
        }

        public long getId(MessagePayloadOption object) {
            return object.getId();
        }
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<MessagePayloadOption> getEntityClass() {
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

    @Override
    public IdGetter getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

}
