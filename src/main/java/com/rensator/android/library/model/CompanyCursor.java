package com.rensator.android.library.model;

import c6.a_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * Cursor implementation for "Company" entity.
 */
public final class CompanyCursor extends Cursor<Company> {

    public static final class Factory implements a_2<Company> {
        @Override
        public Cursor<Company> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CompanyCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Company_.CompanyIdGetter ID_GETTER = Company_.__ID_GETTER;

    private final static int __ID_companyId = Company_.companyId.id;
    private final static int __ID_companyName = Company_.companyName.id;

    private final EncryptionConverter companyNameConverter = new EncryptionConverter();

    public CompanyCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Company_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Company entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(Company entity) {
        String companyId = entity.getCompanyId();
        int __id2 = companyId != null ? __ID_companyId : 0;
        String companyName = entity.getCompanyName();
        int __id3 = companyName != null ? __ID_companyName : 0;

        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id2, companyId,
                __id3, __id3 != 0 ? companyNameConverter.convertToDatabaseValue(companyName) : null,
                0, null,
                0, null,
                0, 0,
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

    private void attachEntity(Company entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
