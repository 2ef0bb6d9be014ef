package com.rensator.android.library.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;

import java.util.Date;

/**
 * Persisted entity. IdentityProvider_ lists its stored properties and IdentityProviderCursor
 * writes them, so adding or renaming a stored field means changing both.
 */
@Entity
public class IdentityProvider extends BaseModel {

    /**
     * Set by IdentityProviderCursor after each put. It is transient, so it is never stored as a
     * property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String idpId;
    private String title;
    private String imageSmallPath;
    private String imageLargePath;
    private boolean showOnLogin;
    private boolean useExternalBrowser;

    /**
     * When the server verified the current user with this provider. Not stored.
     */
    private transient Date verificationDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdpId() {
        return getSafeString(idpId);
    }

    public void setIdpId(String idpId) {
        this.idpId = idpId;
    }

    public String getTitle() {
        return getSafeString(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageSmallPath() {
        return getSafeString(imageSmallPath);
    }

    public void setImageSmallPath(String imageSmallPath) {
        this.imageSmallPath = imageSmallPath;
    }

    public String getImageLargePath() {
        return getSafeString(imageLargePath);
    }

    public void setImageLargePath(String imageLargePath) {
        this.imageLargePath = imageLargePath;
    }

    public boolean isShowOnLogin() {
        return showOnLogin;
    }

    public void setShowOnLogin(boolean showOnLogin) {
        this.showOnLogin = showOnLogin;
    }

    public boolean isUseExternalBrowser() {
        return useExternalBrowser;
    }

    public void setUseExternalBrowser(boolean useExternalBrowser) {
        this.useExternalBrowser = useExternalBrowser;
    }

    public Date getVerificationDate() {
        return getSafeDate(verificationDate);
    }

    public void setVerificationDate(Date verificationDate) {
        this.verificationDate = verificationDate;
    }

    /**
     * Resets only values that are not stored.
     */
    public void clearTemporaryValues() {
        verificationDate = null;
    }

    /**
     * Two stored objects (both ids above zero) are equal only by id. Otherwise both must have the
     * same non-empty idp id; the provider lists add each provider once by this.
     */
    @Override
    public boolean equals(Object object) {
        if(!(object instanceof IdentityProvider)) return false;
        final IdentityProvider other = (IdentityProvider) object;

        if(id > 0 && other.id > 0) return id == other.id;

        return idpId != null && !idpId.isEmpty() && idpId.equals(other.idpId);
    }

    @Override
    public int hashCode() {
        return idpId != null ? idpId.hashCode() : 0;
    }
}
