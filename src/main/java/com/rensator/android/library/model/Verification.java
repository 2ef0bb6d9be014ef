/*
 * Records that an identity provider verified a user or a company, with a date and a type, as an
 * ObjectBox entity that holds three ToOne relations. Getters for the related objects go through
 * BaseModel.getModel and are declared to throw AccountException. equals catches those exceptions
 * and treats them as no match.
 */
package com.rensator.android.library.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

import java.util.Date;

import app.model.VerificationType;

import errors.AccountException;

@Entity
public class Verification
    extends BaseModel {

    private static final String TAG = "Verification";

    /**
     * Package-visible and transient, so Java serialization skips it.
     */
    transient BoxStore __boxStore;

    private long id;

    private Date verificationDate;

    private VerificationType verificationType;

    /**
     * Each relation is created with this object as owner and the matching Verification_ relation
     * info.
     */
    private ToOne<IdentityProvider> providerData = new ToOne<>(this, Verification_.providerData);
    private ToOne<UserInfo> userData = new ToOne<>(this, Verification_.userData);
    private ToOne<Company> companyData = new ToOne<>(this, Verification_.companyData);

    public Verification() {
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof Verification)) return false;
        final Verification verification = (Verification) object;

        final long otherId = verification.getId();
        // Stored ids decide alone: ids 3 and 3 match and ids 3 and 4 do not, whatever the
        // relations hold.
        if(id > 0 && otherId > 0) return id == otherId;

        // Each provider is read in its own try, so a failure leaves only that side null and leads
        // to false below.
        IdentityProvider provider = null;
        try {
            provider = verification.getIdentityProvider();
        } catch (AccountException ignored) {
        }
        IdentityProvider ownProvider = null;
        try {
            if(providerData != null) ownProvider = getIdentityProvider();
        } catch (AccountException ignored) {
        }

        // Both objects must have a provider and the two must be equal before users or companies
        // are compared.
        if(providerData == null || provider == null ||
                !provider.equals(ownProvider)) {
            return false;
        }
        // userData stays non-null unless setUserData(null) was called, so this branch normally
        // decides the result. Both users are loaded in one try, and if the first load throws, both
        // stay null and the result is false. The comparison then follows UserInfo.equals.
        if(userData != null) {
            UserInfo user = null;
            UserInfo ownUser = null;
            try {
                user = verification.getUser();
                ownUser = getUser();
            } catch (AccountException ignored) {
            }
            return user != null && user.equals(ownUser);
        }
        // Reached only when userData is null.
        if(companyData != null) {
            Company company = null;
            try {
                company = verification.getCompany();
            } catch (AccountException ignored) {
            }
            return companyData.equals(company);
        }
        return false;
    }

    public Company getCompany() throws AccountException {
        return getModel(companyData.b());
    }

    public ToOne<Company> getCompanyData() {
        return companyData;
    }

    public long getId() {
        return id;
    }

    public IdentityProvider getIdentityProvider() throws AccountException {
        return getModel(providerData.b());
    }

    public ToOne<IdentityProvider> getProviderData() {
        return providerData;
    }
    public UserInfo getUser() throws AccountException {
        return getModel(userData.b());
    }

    public ToOne<UserInfo> getUserData() {
        return userData;
    }

    public Date getVerificationDate() {
        return getSafeDate(verificationDate);
    }

    public VerificationType getVerificationType() {
        return verificationType;
    }

    /**
     * Updates the existing relation object, whereas setCompanyData replaces it, and equals then
     * reads whichever object is in place.
     */
    public void setCompany(final Company companyData) {
        this.companyData.j(companyData);
    }

    public void setCompanyData(ToOne<Company> companyData) {
        this.companyData = companyData;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentityProvider(final IdentityProvider providerData) {
        this.providerData.j(providerData);
    }

    public void setProviderData(ToOne<IdentityProvider> providerData) {
        this.providerData = providerData;
    }

    public void setUser(final UserInfo userData) {
        this.userData.j(userData);
    }

    public void setUserData(ToOne<UserInfo> userData) {
        this.userData = userData;
    }

    public void setVerificationDate(Date verificationDate) {
        this.verificationDate = verificationDate;
    }

    public void setVerificationType(VerificationType verificationType) {
        this.verificationType = verificationType;
    }

}
