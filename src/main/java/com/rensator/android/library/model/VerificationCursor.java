package com.rensator.android.library.model;

import app.model.VerificationType;

import c6.a_2;

import com.rensator.android.library.storage.converters.VerificationTypeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import java.util.Date;

/**
 * Cursor implementation for "Verification" entity.
 */
public final class VerificationCursor extends Cursor<Verification> {

    public static final class Factory implements a_2<Verification> {
        @Override
        public Cursor<Verification> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new VerificationCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Verification_.VerificationIdGetter ID_GETTER = Verification_.__ID_GETTER;

    private final static int __ID_verificationDate = Verification_.verificationDate.id;
    private final static int __ID_verificationType = Verification_.verificationType.id;
    private final static int __ID_providerDataId = Verification_.providerDataId.id;
    private final static int __ID_userDataId = Verification_.userDataId.id;
    private final static int __ID_companyDataId = Verification_.companyDataId.id;

    private final VerificationTypeConverter verificationTypeConverter = new VerificationTypeConverter();

    public VerificationCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Verification_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Verification entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(Verification entity) {
        ToOne<IdentityProvider> providerData = entity.getProviderData();
        if (providerData != null && providerData.h()) {
            Cursor<IdentityProvider> targetCursor = getRelationTargetCursor(IdentityProvider.class);
            try {
                providerData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<UserInfo> userData = entity.getUserData();
        if (userData != null && userData.h()) {
            Cursor<UserInfo> targetCursor = getRelationTargetCursor(UserInfo.class);
            try {
                userData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Company> companyData = entity.getCompanyData();
        if (companyData != null && companyData.h()) {
            Cursor<Company> targetCursor = getRelationTargetCursor(Company.class);
            try {
                companyData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        Date verificationDate = entity.getVerificationDate();
        int __id2 = verificationDate != null ? __ID_verificationDate : 0;
        VerificationType verificationType = entity.getVerificationType();
        int __id3 = verificationType != null ? __ID_verificationType : 0;

        collect004000(cursor, 0, 1,
                __id2, __id2 != 0 ? verificationDate.getTime() : 0,
                __ID_providerDataId, entity.getProviderData().c(),
                __ID_userDataId, entity.getUserData().c(),
                __ID_companyDataId, entity.getCompanyData().c());
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                __id3, __id3 != 0 ? verificationTypeConverter.convertToDatabaseValue(verificationType) : null,
                0, null,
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

    private void attachEntity(Verification entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
