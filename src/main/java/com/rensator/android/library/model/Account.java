package com.rensator.android.library.model;

import app.model.StatusType;

import errors.AccountException;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Persisted entity. Account_ lists its stored properties and AccountCursor writes them, so adding
 * or renaming a stored field means changing both.
 */
@Entity
public class Account extends BaseModel {

    /**
     * Set by AccountCursor after each put. It is transient, so it is never stored as a property.
     */
    transient BoxStore __boxStore;

    private long id;

    private String jid;
    private String ownJid;
    private String email;
    private String companyId;
    private String companyName;
    private String themeId;
    private StatusType status = StatusType.OFFLINE;
    private Date themeModified;
    private Date lastSynchronization = new Date(0);
    private long fileSizeLimit;
    private long filesLimit;
    private long threadMembersLimit;
    private boolean active;
    private boolean shared;
    private boolean privateAccount;
    private boolean pinRequired;
    private boolean hasActivity;
    private boolean allowAllDomains;
    private boolean newsletter;
    private boolean newsletterPopup;
    private boolean canSubscribeNewsletter;
    private boolean canVerifyAccount;
    private boolean showNotificationContext;
    private boolean showVerificationWarning;
    private boolean useVerificationServices;
    private boolean companyActive;
    private boolean mailConversationSend;
    private boolean canExportPdf;
    private boolean canGenerateLoginQR;
    private boolean canLike;
    private boolean canShare;
    private boolean featureAdvancedThreadSettings;
    private boolean featureConferenceBackgroundBlur;
    private boolean featureConferenceCallSounds;
    private boolean featureConferencing;
    private boolean featureCoworkers;
    private boolean featureCreateThread;
    private boolean featureCustomTheme;
    private boolean featureInviteUser;
    private boolean featureLike;
    private boolean featureMessageStatus;
    private boolean featurePdfExport;
    private boolean featurePinRequired;
    private boolean featureSeenBy;
    private boolean featureShowNotificationContext;
    private boolean featureThreadMemberAsContact;
    private ToOne<UserInfo> userData = new ToOne<>(this, Account_.userData);

    /**
     * Locked while the account is synchronised, so two syncs of one account do not run at once.
     * Not stored.
     */
    public final transient Object syncLockObject = new Object();

    /**
     * The JIDs the server lists as blocked for this account. Not stored; it is set when the account
     * is read from the server and read once by updateBlockedUsers.
     */
    private transient List<String> blockedJids;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getJid() {
        return getSafeString(jid);
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getOwnJid() {
        return getSafeString(ownJid);
    }

    public void setOwnJid(String ownJid) {
        this.ownJid = ownJid;
    }

    public String getEmail() {
        return getSafeString(email);
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getThemeId() {
        return getSafeString(themeId);
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public StatusType getStatus() {
        return status;
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public Date getThemeModified() {
        return getSafeDate(themeModified);
    }

    public void setThemeModified(Date themeModified) {
        this.themeModified = themeModified;
    }

    public Date getLastSynchronization() {
        return getSafeDate(lastSynchronization);
    }

    public void setLastSynchronization(Date lastSynchronization) {
        this.lastSynchronization = lastSynchronization;
    }

    public long getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(long fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    public long getFilesLimit() {
        return filesLimit;
    }

    public void setFilesLimit(long filesLimit) {
        this.filesLimit = filesLimit;
    }

    public long getThreadMembersLimit() {
        return threadMembersLimit;
    }

    public void setThreadMembersLimit(long threadMembersLimit) {
        this.threadMembersLimit = threadMembersLimit;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isPrivateAccount() {
        return privateAccount;
    }

    public void setPrivateAccount(boolean privateAccount) {
        this.privateAccount = privateAccount;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public boolean isHasActivity() {
        return hasActivity;
    }

    public void setHasActivity(boolean hasActivity) {
        this.hasActivity = hasActivity;
    }

    public boolean isAllowAllDomains() {
        return allowAllDomains;
    }

    public void setAllowAllDomains(boolean allowAllDomains) {
        this.allowAllDomains = allowAllDomains;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public boolean isNewsletterPopup() {
        return newsletterPopup;
    }

    public void setNewsletterPopup(boolean newsletterPopup) {
        this.newsletterPopup = newsletterPopup;
    }

    public boolean isCanSubscribeNewsletter() {
        return canSubscribeNewsletter;
    }

    public void setCanSubscribeNewsletter(boolean canSubscribeNewsletter) {
        this.canSubscribeNewsletter = canSubscribeNewsletter;
    }

    public boolean isCanVerifyAccount() {
        return canVerifyAccount;
    }

    public void setCanVerifyAccount(boolean canVerifyAccount) {
        this.canVerifyAccount = canVerifyAccount;
    }

    public boolean isShowNotificationContext() {
        return showNotificationContext;
    }

    public void setShowNotificationContext(boolean showNotificationContext) {
        this.showNotificationContext = showNotificationContext;
    }

    public boolean isShowVerificationWarning() {
        return showVerificationWarning;
    }

    public void setShowVerificationWarning(boolean showVerificationWarning) {
        this.showVerificationWarning = showVerificationWarning;
    }

    public boolean isUseVerificationServices() {
        return useVerificationServices;
    }

    public void setUseVerificationServices(boolean useVerificationServices) {
        this.useVerificationServices = useVerificationServices;
    }

    public boolean getCompanyActive() {
        return companyActive;
    }

    public void setCompanyActive(boolean companyActive) {
        this.companyActive = companyActive;
    }

    public boolean getMailConversationSend() {
        return mailConversationSend;
    }

    public void setMailConversationSend(boolean mailConversationSend) {
        this.mailConversationSend = mailConversationSend;
    }

    public boolean getCanExportPdf() {
        return canExportPdf;
    }

    public void setCanExportPdf(boolean canExportPdf) {
        this.canExportPdf = canExportPdf;
    }

    public boolean getCanGenerateLoginQR() {
        return canGenerateLoginQR;
    }

    public void setCanGenerateLoginQR(boolean canGenerateLoginQR) {
        this.canGenerateLoginQR = canGenerateLoginQR;
    }

    public boolean getCanLike() {
        return canLike;
    }

    public void setCanLike(boolean canLike) {
        this.canLike = canLike;
    }

    public boolean getCanShare() {
        return canShare;
    }

    public void setCanShare(boolean canShare) {
        this.canShare = canShare;
    }

    public boolean getFeatureAdvancedThreadSettings() {
        return featureAdvancedThreadSettings;
    }

    public void setFeatureAdvancedThreadSettings(boolean featureAdvancedThreadSettings) {
        this.featureAdvancedThreadSettings = featureAdvancedThreadSettings;
    }

    public boolean getFeatureConferenceBackgroundBlur() {
        return featureConferenceBackgroundBlur;
    }

    public void setFeatureConferenceBackgroundBlur(boolean featureConferenceBackgroundBlur) {
        this.featureConferenceBackgroundBlur = featureConferenceBackgroundBlur;
    }

    public boolean getFeatureConferenceCallSounds() {
        return featureConferenceCallSounds;
    }

    public void setFeatureConferenceCallSounds(boolean featureConferenceCallSounds) {
        this.featureConferenceCallSounds = featureConferenceCallSounds;
    }

    public boolean getFeatureConferencing() {
        return featureConferencing;
    }

    public void setFeatureConferencing(boolean featureConferencing) {
        this.featureConferencing = featureConferencing;
    }

    public boolean getFeatureCoworkers() {
        return featureCoworkers;
    }

    public void setFeatureCoworkers(boolean featureCoworkers) {
        this.featureCoworkers = featureCoworkers;
    }

    public boolean getFeatureCreateThread() {
        return featureCreateThread;
    }

    public void setFeatureCreateThread(boolean featureCreateThread) {
        this.featureCreateThread = featureCreateThread;
    }

    public boolean getFeatureCustomTheme() {
        return featureCustomTheme;
    }

    public void setFeatureCustomTheme(boolean featureCustomTheme) {
        this.featureCustomTheme = featureCustomTheme;
    }

    public boolean getFeatureInviteUser() {
        return featureInviteUser;
    }

    public void setFeatureInviteUser(boolean featureInviteUser) {
        this.featureInviteUser = featureInviteUser;
    }

    public boolean getFeatureLike() {
        return featureLike;
    }

    public void setFeatureLike(boolean featureLike) {
        this.featureLike = featureLike;
    }

    public boolean getFeatureMessageStatus() {
        return featureMessageStatus;
    }

    public void setFeatureMessageStatus(boolean featureMessageStatus) {
        this.featureMessageStatus = featureMessageStatus;
    }

    public boolean getFeaturePdfExport() {
        return featurePdfExport;
    }

    public void setFeaturePdfExport(boolean featurePdfExport) {
        this.featurePdfExport = featurePdfExport;
    }

    public boolean getFeaturePinRequired() {
        return featurePinRequired;
    }

    public void setFeaturePinRequired(boolean featurePinRequired) {
        this.featurePinRequired = featurePinRequired;
    }

    public boolean getFeatureSeenBy() {
        return featureSeenBy;
    }

    public void setFeatureSeenBy(boolean featureSeenBy) {
        this.featureSeenBy = featureSeenBy;
    }

    public boolean getFeatureShowNotificationContext() {
        return featureShowNotificationContext;
    }

    public void setFeatureShowNotificationContext(boolean featureShowNotificationContext) {
        this.featureShowNotificationContext = featureShowNotificationContext;
    }

    public boolean getFeatureThreadMemberAsContact() {
        return featureThreadMemberAsContact;
    }

    public void setFeatureThreadMemberAsContact(boolean featureThreadMemberAsContact) {
        this.featureThreadMemberAsContact = featureThreadMemberAsContact;
    }

    public ToOne<UserInfo> getUserData() {
        return userData;
    }

    /**
     * Two stored objects (both ids above zero) are equal only by id. Otherwise both must have the
     * same non-empty jid.
     */
    @Override
    public boolean equals(Object object) {
        if(!(object instanceof Account)) return false;
        final Account other = (Account) object;

        final long otherId = other.getId();
        if(id > 0 && otherId > 0) return id == otherId;

        return jid != null && !jid.isEmpty() && jid.equals(other.jid);
    }

    @Override
    public int hashCode() {
        // Equality may rest on the id or on the jid, so no field can be hashed consistently.
        return 0;
    }

    /**
     * The user of this account. May throw AccountException when it is not set or not stored.
     */
    public UserInfo getUser() throws AccountException {
        return getModel(userData.b());
    }

    public void setUser(final UserInfo user) {
        userData.j(user);
    }

    /**
     * Never null: an account without a list from the server has no blocked JIDs.
     */
    public List<String> getBlockedJids() {
        return blockedJids != null ? blockedJids : new ArrayList<String>();
    }

    public void setBlockedJids(List<String> blockedJids) {
        this.blockedJids = blockedJids;
    }

    /**
     * Resets only values that are not stored.
     */
    public void clearTemporaryValues() {
        blockedJids = null;
    }
}
