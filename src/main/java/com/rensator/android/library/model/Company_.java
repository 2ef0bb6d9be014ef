package com.rensator.android.library.model;

import c6.a_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "Company". The ids must agree with CompanyCursor and with the stored rows.
 */
public final class Company_ implements EntityInfo<Company> {

    public static final String __DB_NAME = "Company";

    public static final int __ENTITY_ID = 10;

    public static final String __ENTITY_NAME = "Company";

    public static final Class<Company> __ENTITY_CLASS = Company.class;

    public static final a_2<Company> __CURSOR_FACTORY = new CompanyCursor.Factory();

    static final CompanyIdGetter __ID_GETTER = new CompanyIdGetter();

    public final static Company_ __INSTANCE = new Company_();

    public final static Property<Company> id = new Property<>();

    public final static Property<Company> companyId = new Property<>(1, 2, "companyId");

    public final static Property<Company> companyName = new Property<>(2, 3, "companyName", false, "companyName", EncryptionConverter.class, String.class);

    @SuppressWarnings("unchecked")
    public final static Property<Company>[] __ALL_PROPERTIES = new Property[] {
            id,
            companyId,
            companyName
    };

    public final static Property<Company> __ID_PROPERTY = id;

    @Override
    public Property<Company>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Company> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<Company> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<Company> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<Company> getEntityClass() {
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

    public static final class CompanyIdGetter implements c6.b_2<Company> {
        @Override
        public long getId(Company object) {
            return object.getId();
        }
    }
}
