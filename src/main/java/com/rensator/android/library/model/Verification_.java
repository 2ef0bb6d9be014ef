package com.rensator.android.library.model;

import app.model.VerificationType;

import c6.a_2;
import c6.h_2;

import com.rensator.android.library.storage.converters.VerificationTypeConverter;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Verification". The ids must agree with VerificationCursor and with the stored rows.
 */
public final class Verification_ implements EntityInfo<Verification> {

    public static final String __DB_NAME = "Verification";

    public static final int __ENTITY_ID = 16;

    public static final String __ENTITY_NAME = "Verification";

    public static final Class<Verification> __ENTITY_CLASS = Verification.class;

    public static final a_2<Verification> __CURSOR_FACTORY = new VerificationCursor.Factory();

    static final VerificationIdGetter __ID_GETTER = new VerificationIdGetter();

    public final static Verification_ __INSTANCE = new Verification_();

    public final static Property<Verification> id = new Property<>();

    public final static Property<Verification> verificationDate = new Property<>(1, 2, "verificationDate");

    public final static Property<Verification> verificationType = new Property<>(2, 3, "verificationType", false, "verificationType", VerificationTypeConverter.class, VerificationType.class);

    public final static Property<Verification> providerDataId = new Property<>(3, 4, "providerDataId", 0);

    public final static Property<Verification> userDataId = new Property<>(4, 5, "userDataId", 0);

    public final static Property<Verification> companyDataId = new Property<>(5, 6, "companyDataId", 0);

    @SuppressWarnings("unchecked")
    public final static Property<Verification>[] __ALL_PROPERTIES = new Property[] {
            id,
            verificationDate,
            verificationType,
            providerDataId,
            userDataId,
            companyDataId
    };

    public final static Property<Verification> __ID_PROPERTY = id;

    public final static b_2<Verification, IdentityProvider> providerData;

    public final static b_2<Verification, UserInfo> userData;

    public final static b_2<Verification, Company> companyData;

    static {
        providerData = new b_2<>(__INSTANCE, IdentityProvider_.__INSTANCE, providerDataId, new h_2<Verification, IdentityProvider>() {
            @Override
            public ToOne<IdentityProvider> getToOne(Verification entity) {
                return entity.getProviderData();
            }
        });
        userData = new b_2<>(__INSTANCE, UserInfo_.__INSTANCE, userDataId, new h_2<Verification, UserInfo>() {
            @Override
            public ToOne<UserInfo> getToOne(Verification entity) {
                return entity.getUserData();
            }
        });
        companyData = new b_2<>(__INSTANCE, Company_.__INSTANCE, companyDataId, new h_2<Verification, Company>() {
            @Override
            public ToOne<Company> getToOne(Verification entity) {
                return entity.getCompanyData();
            }
        });
    }

    @Override
    public Property<Verification>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Verification> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<Verification> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<Verification> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Verification> getEntityClass() {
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

    public static final class VerificationIdGetter implements c6.b_2<Verification> {
        @Override
        public long getId(Verification object) {
            return object.getId();
        }
    }
}
