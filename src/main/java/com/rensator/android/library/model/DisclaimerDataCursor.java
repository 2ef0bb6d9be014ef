package com.rensator.android.library.model;

import c6.a_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import java.util.Date;

/**
 * Cursor implementation for "DisclaimerData" entity.
 */
public final class DisclaimerDataCursor extends Cursor<DisclaimerData> {

    public static final class Factory implements a_2<DisclaimerData> {
        @Override
        public Cursor<DisclaimerData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DisclaimerDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final DisclaimerData_.DisclaimerDataIdGetter ID_GETTER = DisclaimerData_.__ID_GETTER;

    private final static int __ID_disclaimerId = DisclaimerData_.disclaimerId.id;
    private final static int __ID_companyId = DisclaimerData_.companyId.id;
    private final static int __ID_companyName = DisclaimerData_.companyName.id;
    private final static int __ID_disclaimer = DisclaimerData_.disclaimer.id;
    private final static int __ID_modified = DisclaimerData_.modified.id;

    private final EncryptionConverter companyNameConverter = new EncryptionConverter();
    private final EncryptionConverter disclaimerConverter = new EncryptionConverter();

    public DisclaimerDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DisclaimerData_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(DisclaimerData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(DisclaimerData entity) {
        String disclaimerId = entity.getDisclaimerId();
        int __id2 = disclaimerId != null ? __ID_disclaimerId : 0;
        String companyId = entity.getCompanyId();
        int __id3 = companyId != null ? __ID_companyId : 0;
        String companyName = entity.getCompanyName();
        int __id4 = companyName != null ? __ID_companyName : 0;
        String disclaimer = entity.getDisclaimer();
        int __id5 = disclaimer != null ? __ID_disclaimer : 0;
        Date modified = entity.getModified();
        int __id6 = modified != null ? __ID_modified : 0;

        collect400000(cursor, 0, 1,
                __id2, disclaimerId,
                __id3, companyId,
                __id4, __id4 != 0 ? companyNameConverter.convertToDatabaseValue(companyName) : null,
                __id5, __id5 != 0 ? disclaimerConverter.convertToDatabaseValue(disclaimer) : null);
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                0, null,
                0, null,
                0, null,
                0, null,
                __id6, __id6 != 0 ? modified.getTime() : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(DisclaimerData entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
