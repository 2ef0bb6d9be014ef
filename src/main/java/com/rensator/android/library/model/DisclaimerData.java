package com.rensator.android.library.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;

import java.util.Date;

/**
 * Persisted entity. DisclaimerData_ lists its stored properties and DisclaimerDataCursor writes
 * them, so adding or renaming a stored field means changing both.
 */
@Entity
public class DisclaimerData extends BaseModel {

    /**
     * Set by DisclaimerDataCursor after each put. It is transient, so it is never stored as a
     * property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String disclaimerId;
    private String companyId;
    private String companyName;
    private String disclaimer;
    private Date modified = new Date();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisclaimerId() {
        return getSafeString(disclaimerId);
    }

    public void setDisclaimerId(String disclaimerId) {
        this.disclaimerId = disclaimerId;
    }

    public String getCompanyId() {
        return getSafeString(companyId);
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return getSafeString(companyName);
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDisclaimer() {
        return getSafeString(disclaimer);
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public Date getModified() {
        return getSafeDate(modified);
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
}
