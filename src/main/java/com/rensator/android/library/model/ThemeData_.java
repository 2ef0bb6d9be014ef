/*
 * Describes the ThemeData entity to ObjectBox: its names, numeric entity id, cursor factory, id
 * getter and fifteen properties, with no relations. ThemeDataCursor reads the property ids from
 * the static Property fields here to tag values in its two native calls. getAllProperties and
 * getIdProperty return the static array and the id property.
 */
package com.rensator.android.library.model;

import c6.a_2;
import c6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "ThemeData".
 */
public final class ThemeData_ implements EntityInfo<ThemeData> {


    public static final String __DB_NAME = "ThemeData";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "ThemeData";

    public static final Class<ThemeData> __ENTITY_CLASS = ThemeData.class;

    /**
     * A single factory shared by all requests; it builds ThemeDataCursor objects.
     */
    public static final a_2<ThemeData> __CURSOR_FACTORY = new ThemeDataCursor.Factory();

    /**
     * Package-private so that ThemeDataCursor can share it as its ID_GETTER.
     */
    static final ThemeDataIdGetter __ID_GETTER = new ThemeDataIdGetter();

    /**
     * The sole instance, passed to ThemeDataCursor's super constructor as this entity's info.
     */
    public final static ThemeData_ __INSTANCE = new ThemeData_();

    /**
     * Created with no arguments, unlike the other properties, and also serves as __ID_PROPERTY.
     */
    public final static Property<ThemeData> id = new Property<>();

    public final static Property<ThemeData> themeId = new Property<>(1, 2, "themeId");

    /**
     * ThemeDataCursor reads a Date for this property and stores its getTime milliseconds.
     */
    public final static Property<ThemeData> modified = new Property<>(2, 3, "modified");

    public final static Property<ThemeData> name = new Property<>(3, 4, "name");

    public final static Property<ThemeData> topBarLogoUrl = new Property<>(4, 5, "topBarLogoUrl");

    public final static Property<ThemeData> avatarBackgroundColor = new Property<>(5, 6, "avatarBackgroundColor");

    public final static Property<ThemeData> buttonColor = new Property<>(6, 7, "buttonColor");

    public final static Property<ThemeData> buttonActiveColor = new Property<>(7, 8, "buttonActiveColor");

    public final static Property<ThemeData> linkColor = new Property<>(8, 9, "linkColor");

    public final static Property<ThemeData> mainColor = new Property<>(9, 10, "mainColor");

    public final static Property<ThemeData> mainActiveColor = new Property<>(10, 11, "mainActiveColor");

    public final static Property<ThemeData> topColor = new Property<>(11, 12, "topColor");

    public final static Property<ThemeData> topActiveColor = new Property<>(12, 13, "topActiveColor");

    public final static Property<ThemeData> topMenuActiveColor = new Property<>(13, 14, "topMenuActiveColor");

    /**
     * ThemeDataCursor reads this as a Boolean and writes 1 or 0, skipping it when null.
     */
    public final static Property<ThemeData> logoActionBarTransparency = new Property<>(14, 15, "logoActionBarTransparency");

    /**
     * Fifteen entries, id first and then the same order as the fields. getAllProperties returns
     * this array itself, so all callers share one instance.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ThemeData>[] __ALL_PROPERTIES = new Property[] {
            id,
            themeId,
            modified,
            name,
            topBarLogoUrl,
            avatarBackgroundColor,
            buttonColor,
            buttonActiveColor,
            linkColor,
            mainColor,
            mainActiveColor,
            topColor,
            topActiveColor,
            topMenuActiveColor,
            logoActionBarTransparency
    };

    public final static Property<ThemeData> __ID_PROPERTY = id;

    @Override
    public Property<ThemeData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<ThemeData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public b_2<ThemeData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<ThemeData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<ThemeData> getEntityClass() {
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

    /**
     * Returned by getIdGetter and shared with ThemeDataCursor. It reads the id through getId.
     */
    public static final class ThemeDataIdGetter implements b_2<ThemeData> {
        @Override
        public long getId(ThemeData object) {
            return object.getId();
        }
    }

}
