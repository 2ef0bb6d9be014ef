package com.rensator.android.library.model;

import c6.a_2;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * Cursor implementation for "IdentityProvider" entity.
 */
public final class IdentityProviderCursor extends Cursor<IdentityProvider> {

    public static final class Factory implements a_2<IdentityProvider> {
        @Override
        public Cursor<IdentityProvider> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new IdentityProviderCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final IdentityProvider_.IdentityProviderIdGetter ID_GETTER = IdentityProvider_.__ID_GETTER;

    private final static int __ID_idpId = IdentityProvider_.idpId.id;
    private final static int __ID_title = IdentityProvider_.title.id;
    private final static int __ID_imageSmallPath = IdentityProvider_.imageSmallPath.id;
    private final static int __ID_imageLargePath = IdentityProvider_.imageLargePath.id;
    private final static int __ID_showOnLogin = IdentityProvider_.showOnLogin.id;
    private final static int __ID_useExternalBrowser = IdentityProvider_.useExternalBrowser.id;


    public IdentityProviderCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, IdentityProvider_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(IdentityProvider entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(IdentityProvider entity) {
        String idpId = entity.getIdpId();
        int __id2 = idpId != null ? __ID_idpId : 0;
        String title = entity.getTitle();
        int __id3 = title != null ? __ID_title : 0;
        String imageSmallPath = entity.getImageSmallPath();
        int __id4 = imageSmallPath != null ? __ID_imageSmallPath : 0;
        String imageLargePath = entity.getImageLargePath();
        int __id5 = imageLargePath != null ? __ID_imageLargePath : 0;

        collect400000(cursor, 0, 1,
                __id2, idpId,
                __id3, title,
                __id4, imageSmallPath,
                __id5, imageLargePath);
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                __ID_showOnLogin, entity.isShowOnLogin() ? 1 : 0,
                __ID_useExternalBrowser, entity.isUseExternalBrowser() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(IdentityProvider entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
