/*
 * Writes ThemeData objects to the ObjectBox store. Its fourteen stored properties do not fit in
 * one native collect call, so put splits them. The first call, flagged 1 as the first part with
 * key 0, sends the three strings and the first six numeric values. The second call, flagged 2 to
 * complete the put with the entity's id, sends the remaining four colors and the logo flag, and
 * its return value becomes the id. A null string, a null modified date or a null flag is sent with
 * property id 0, so that slot is skipped.
 */
package com.rensator.android.library.model;

import c6.a_2;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import java.util.Date;

/**
 * Cursor class for {@link ThemeData}.
 */
public final class ThemeDataCursor extends Cursor<ThemeData> {
    public static final class Factory implements a_2<ThemeData> {
        @Override
        public Cursor<ThemeData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ThemeDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Shares the id getter held by ThemeData_.
     */
    private static final ThemeData_.ThemeDataIdGetter ID_GETTER = ThemeData_.__ID_GETTER;


    /**
     * Property ids are read once from ThemeData_ and tag each value in the native calls.
     */
    private final static int __ID_themeId = ThemeData_.themeId.id;
    private final static int __ID_modified = ThemeData_.modified.id;
    private final static int __ID_name = ThemeData_.name.id;
    private final static int __ID_topBarLogoUrl = ThemeData_.topBarLogoUrl.id;
    private final static int __ID_avatarBackgroundColor = ThemeData_.avatarBackgroundColor.id;
    private final static int __ID_buttonColor = ThemeData_.buttonColor.id;
    private final static int __ID_buttonActiveColor = ThemeData_.buttonActiveColor.id;
    private final static int __ID_linkColor = ThemeData_.linkColor.id;
    private final static int __ID_mainColor = ThemeData_.mainColor.id;
    private final static int __ID_mainActiveColor = ThemeData_.mainActiveColor.id;
    private final static int __ID_topColor = ThemeData_.topColor.id;
    private final static int __ID_topActiveColor = ThemeData_.topActiveColor.id;
    private final static int __ID_topMenuActiveColor = ThemeData_.topMenuActiveColor.id;
    private final static int __ID_logoActionBarTransparency = ThemeData_.logoActionBarTransparency.id;

    public ThemeDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ThemeData_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ThemeData entity) {
        return ID_GETTER.getId(entity);
    }


    @Override
    public long put(ThemeData entity) {
        String themeId = entity.getThemeId();
        // Each nullable value gets property id 0 when null, which tells the native call to leave
        // that slot out.
        int __id1 = themeId != null ? __ID_themeId : 0;
        String name = entity.getName();
        int __id3 = name != null ? __ID_name : 0;
        String topBarLogoUrl = entity.getTopBarLogoUrl();
        int __id4 = topBarLogoUrl != null ? __ID_topBarLogoUrl : 0;
        Date modified = entity.getModified();
        int __id2 = modified != null ? __ID_modified : 0;

        // modified is sent as milliseconds from getTime, so a Date of 1500 ms is written as 1500;
        // when it is null, both id and value are 0. The id returned by this first call is
        // discarded.
        collect313311(cursor, 0, 1, __id1, themeId, __id3, name, __id4, topBarLogoUrl, 0, null, __id2, __id2 != 0 ? modified.getTime() : 0, __ID_avatarBackgroundColor, entity.getAvatarBackgroundColor(), __ID_buttonColor, entity.getButtonColor(), __ID_buttonActiveColor, entity.getButtonActiveColor(), __ID_linkColor, entity.getLinkColor(), __ID_mainColor, entity.getMainColor(), 0, 0, 0, 0);

        Boolean logoActionBarTransparency = entity.getLogoActionBarTransparency();
        // Three cases: null gives id 0 and value 0, TRUE gives the property id and 1, and FALSE
        // gives the property id and 0. Because the id check comes first in the && below, a null
        // Boolean is never unboxed.
        int __id15 = logoActionBarTransparency != null ? __ID_logoActionBarTransparency : 0;
        long id = collect313311(cursor, entity.getId(), 2, 0, null, 0, null, 0, null, 0, null, __ID_mainActiveColor, entity.getMainActiveColor(), __ID_topColor, entity.getTopColor(), __ID_topActiveColor, entity.getTopActiveColor(), __ID_topMenuActiveColor, entity.getTopMenuActiveColor(), __id15, __id15 != 0 && logoActionBarTransparency ? 1 : 0, 0, 0, 0, 0, 0, 0);
        entity.setId(id);

        return id;
    }
}
