package com.rensator.android.library.model;

import c6.a_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "IdentityProvider". The ids must agree with IdentityProviderCursor and with the stored rows.
 */
public final class IdentityProvider_ implements EntityInfo<IdentityProvider> {

    public static final String __DB_NAME = "IdentityProvider";

    public static final int __ENTITY_ID = 13;

    public static final String __ENTITY_NAME = "IdentityProvider";

    public static final Class<IdentityProvider> __ENTITY_CLASS = IdentityProvider.class;

    public static final a_2<IdentityProvider> __CURSOR_FACTORY = new IdentityProviderCursor.Factory();

    static final IdentityProviderIdGetter __ID_GETTER = new IdentityProviderIdGetter();

    public final static IdentityProvider_ __INSTANCE = new IdentityProvider_();

    public final static Property<IdentityProvider> id = new Property<>();

    public final static Property<IdentityProvider> idpId = new Property<>(1, 2, "idpId");

    public final static Property<IdentityProvider> title = new Property<>(2, 3, "title");

    public final static Property<IdentityProvider> imageSmallPath = new Property<>(3, 4, "imageSmallPath");

    public final static Property<IdentityProvider> imageLargePath = new Property<>(4, 5, "imageLargePath");

    public final static Property<IdentityProvider> showOnLogin = new Property<>(5, 6, "showOnLogin");

    public final static Property<IdentityProvider> useExternalBrowser = new Property<>(6, 7, "useExternalBrowser");

    @SuppressWarnings("unchecked")
    public final static Property<IdentityProvider>[] __ALL_PROPERTIES = new Property[] {
            id,
            idpId,
            title,
            imageSmallPath,
            imageLargePath,
            showOnLogin,
            useExternalBrowser
    };

    public final static Property<IdentityProvider> __ID_PROPERTY = id;

    @Override
    public Property<IdentityProvider>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<IdentityProvider> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<IdentityProvider> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<IdentityProvider> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<IdentityProvider> getEntityClass() {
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

    public static final class IdentityProviderIdGetter implements c6.b_2<IdentityProvider> {
        @Override
        public long getId(IdentityProvider object) {
            return object.getId();
        }
    }
}
