/*
 * Writes MessagePayloadOption entities into ObjectBox. put gives the payload relation a cursor on
 * the MessagePayload box. It then sends the converted name, label and style, the payload relation
 * id and the answers count in one collect313311 call, which also returns the stored id. The id is
 * written back and the store is attached, linking the entity to the store that saved it.
 */
package com.rensator.android.library.model;

import objectboxinternal.CursorFactory;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor implementation for "MessagePayloadOption" entity.
 */
@SuppressWarnings("unused")
public final class MessagePayloadOptionCursor extends Cursor<MessagePayloadOption> {

    public static final class Factory implements CursorFactory {
        @Override
        public Cursor<MessagePayloadOption> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MessagePayloadOptionCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final MessagePayloadOption_.MessagePayloadOptionIdGetter ID_GETTER = MessagePayloadOption_.__ID_GETTER;

    /**
     * Read once from MessagePayloadOption_ and passed as the property ids in put.
     */
    private final static int __ID_name = MessagePayloadOption_.name.a;
    private final static int __ID_label = MessagePayloadOption_.label.a;
    private final static int __ID_style = MessagePayloadOption_.style.a;
    private final static int __ID_answers = MessagePayloadOption_.answers.a;
    private final static int __ID_payloadDataId = MessagePayloadOption_.payloadDataId.a;

    private final EncryptionConverter nameConverter = new EncryptionConverter();
    private final EncryptionConverter labelConverter = new EncryptionConverter();
    private final EncryptionConverter styleConverter = new EncryptionConverter();

    public MessagePayloadOptionCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, MessagePayloadOption_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(MessagePayloadOption entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(MessagePayloadOption entity) {
        ToOne<MessagePayload> payloadData = entity.getPayloadData();
        // The target cursor is closed in finally, so it is released even if the relation call
        // throws.
        if (payloadData != null && payloadData.h()) {
            Cursor<MessagePayload> payloadDataCursor = getRelationTargetCursor(MessagePayload.class);
            try {
                payloadData.e(payloadDataCursor);
            } finally {
                payloadDataCursor.close();
            }
        }

        String name = entity.getName();
        // A null value gives id 0, which leaves the slot unused and skips the converter call.
        int __id1 = name != null ? __ID_name : 0;
        String label = entity.getLabel();
        int __id2 = label != null ? __ID_label : 0;
        String style = entity.getStyle();
        int __id3 = style != null ? __ID_style : 0;

        // Flag 3 sends the whole object in one call. The long slots carry the payload relation id
        // and the answers count, while the third long slot and the int, float and double slots
        // stay empty.
        long id = collect313311(
                this.cursor, entity.getId(), 3,
                __id1, __id1 != 0 ? nameConverter.convertToDatabaseValue(name) : null,
                __id2, __id2 != 0 ? labelConverter.convertToDatabaseValue(label) : null,
                __id3, __id3 != 0 ? styleConverter.convertToDatabaseValue(style) : null,
                0, null,
                __ID_payloadDataId, entity.getPayloadData().c(),
                __ID_answers, entity.getAnswers(),
                0, 0L,
                0, 0, 0, 0,
                0, 0, 0, 0.0F,
                0, 0.0);
        // Writing the id back makes a later put of the same object update its row.
        entity.setId(id);
        attachEntity(entity);
        return id;
    }

    private void attachEntity(MessagePayloadOption entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
