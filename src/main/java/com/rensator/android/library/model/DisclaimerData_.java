package com.rensator.android.library.model;

import c6.a_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "DisclaimerData". The ids must agree with DisclaimerDataCursor and with the stored rows.
 */
public final class DisclaimerData_ implements EntityInfo<DisclaimerData> {

    public static final String __DB_NAME = "DisclaimerData";

    public static final int __ENTITY_ID = 12;

    public static final String __ENTITY_NAME = "DisclaimerData";

    public static final Class<DisclaimerData> __ENTITY_CLASS = DisclaimerData.class;

    public static final a_2<DisclaimerData> __CURSOR_FACTORY = new DisclaimerDataCursor.Factory();

    static final DisclaimerDataIdGetter __ID_GETTER = new DisclaimerDataIdGetter();

    public final static DisclaimerData_ __INSTANCE = new DisclaimerData_();

    public final static Property<DisclaimerData> id = new Property<>();

    public final static Property<DisclaimerData> disclaimerId = new Property<>(1, 2, "disclaimerId");

    public final static Property<DisclaimerData> companyId = new Property<>(2, 3, "companyId");

    public final static Property<DisclaimerData> companyName = new Property<>(3, 4, "companyName", false, "companyName", EncryptionConverter.class, String.class);

    public final static Property<DisclaimerData> disclaimer = new Property<>(4, 5, "disclaimer", false, "disclaimer", EncryptionConverter.class, String.class);

    public final static Property<DisclaimerData> modified = new Property<>(5, 6, "modified");

    @SuppressWarnings("unchecked")
    public final static Property<DisclaimerData>[] __ALL_PROPERTIES = new Property[] {
            id,
            disclaimerId,
            companyId,
            companyName,
            disclaimer,
            modified
    };

    public final static Property<DisclaimerData> __ID_PROPERTY = id;

    @Override
    public Property<DisclaimerData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DisclaimerData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<DisclaimerData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<DisclaimerData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DisclaimerData> getEntityClass() {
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

    public static final class DisclaimerDataIdGetter implements c6.b_2<DisclaimerData> {
        @Override
        public long getId(DisclaimerData object) {
            return object.getId();
        }
    }
}
