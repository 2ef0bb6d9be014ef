package com.rensator.android.library.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;

/**
 * Persisted entity. Company_ lists its stored properties and CompanyCursor writes them, so adding
 * or renaming a stored field means changing both.
 */
@Entity
public class Company extends BaseModel {

    /**
     * Set by CompanyCursor after each put. It is transient, so it is never stored as a property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String companyId;
    private String companyName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
}
