/*
 * Stores one user's contact and profile data as an ObjectBox entity that is linked to an Account
 * through the accountData relation. Text getters pass their fields through getSafeString and date
 * getters through getSafeDate, both from BaseModel. UserInfoCursor reads these getters when it
 * stores the object and then writes the assigned id back through setId. Equality compares stored
 * ids first and falls back to jid plus account for objects not yet stored. mergedJids and
 * canCancelInvite are absent from UserInfo_'s property list and are reset together by
 * clearTemporaryValues.
 */
package com.rensator.android.library.model;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.UserType;

import errors.AccountException;

@Entity
public class UserInfo
    extends BaseModel {

    private static final String TAG = "UserInfo";

    /**
     * UserInfoCursor.attachEntity sets this after every put, and the transient modifier keeps Java
     * serialization from writing it.
     */
    transient BoxStore __boxStore;

    /**
     * Stays 0 until UserInfoCursor.put replaces it with the id it returns, and equals treats only
     * positive values as a stored id.
     */
    private long id;

    private String jid;
    private String name;
    private String conversation;

    private boolean active;
    private boolean hasUserVerification = false;
    private boolean hasCompanyVerification = false;

    private boolean inviteUser = false;
    private boolean deleted = false;
    private boolean hidden = false;
    private boolean blocked = false;

    /**
     * Both dates start at construction time, so an object stored without calling these setters
     * records the moment it was created.
     */
    private Date lastSeen = new Date();
    private Date modified = new Date();

    private String firstName;
    private String lastName;
    private String birthName;
    private String nickname;
    private String fullName;
    private String jobTitle;

    private String companyName;
    private String companyId;

    private String email;

    /**
     * Defaults to CONTACT, but setType(null) makes put skip the type column because its column id
     * becomes 0.
     */
    private UserType type = UserType.CONTACT;

    private String avatarUrl;

    /**
     * Built with this object as owner and UserInfo_.accountData as relation info, so creating a
     * UserInfo first initializes UserInfo_.
     */
    private ToOne<Account> accountData = new ToOne<>(this, UserInfo_.accountData);

    /**
     * Stays null until the first addMergedJid, so getMergedJids can return null.
     */
    private List<String> mergedJids;

    public UserInfo() {
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is also false for null, so equals(null) returns false without a null check.
        if(!(object instanceof UserInfo)) return false;
        final UserInfo userInfo = (UserInfo) object;

        final long otherId = userInfo.getId();
        // When both objects are stored, the ids alone decide: ids 7 and 7 are equal even if their
        // jids differ, and ids 7 and 8 are unequal even with the same jid. An id of 0 or less on
        // either side falls through to the jid comparison.
        if(id > 0 && otherId > 0) return id == otherId;

        final String otherJid = userInfo.getJid();
        // If reading the other object's account throws AccountException, account stays null and
        // the result below is false rather than an exception.
        Account account = null;
        try {
            account = userInfo.getAccount();
        } catch (AccountException ignored) {
        }
        // Own jid is read raw while the other's comes through getJid. Both must be non-null and
        // equal, and the other's account must equal the value from this object's accountData.
        return jid != null && accountData != null &&
                otherJid != null && account != null &&
                otherJid.equals(jid) && account.equals(accountData.b());
    }

    @Override
    public int hashCode() {
        // Equal users may differ in id or in jid, so neither field gives a hash that matches equals.
        return 0;
    }

    /**
     * Declared to throw AccountException, which equals catches and treats as no match.
     */
    public Account getAccount() throws AccountException {
        return getModel(accountData.b());
    }

    public ToOne<Account> getAccountData() {
        return accountData;
    }

    public String getAvatarUrl() {
        return getSafeString(avatarUrl);
    }

    public String getBirthName() {
        return getSafeString(birthName);
    }

    public String getCompanyId() {
        // Returns "" for null itself instead of using getSafeString, so UserInfoCursor always
        // finds a non-null companyId to write.
        return companyId == null ? "" : companyId;
    }

    public String getConversation() {
        return getSafeString(conversation);
    }

    public String getEmail() {
        return getSafeString(email);
    }

    public String getFirstName() {
        return getSafeString(firstName);
    }

    public String getFullName() {
        return getSafeString(fullName);
    }

    public boolean getHasCompanyVerification() {
        return hasCompanyVerification;
    }

    public boolean getHasUserVerification() {
        return hasUserVerification;
    }

    public long getId() {
        return id;
    }

    public String getJid() {
        return getSafeString(jid);
    }

    public String getJobTitle() {
        return getSafeString(jobTitle);
    }

    public String getLastName() {
        return getSafeString(lastName);
    }

    public Date getLastSeen() {
        return getSafeDate(lastSeen);
    }

    public Date getModified() {
        return getSafeDate(modified);
    }

    public String getName() {
        return getSafeString(name);
    }

    public String getNickname() {
        return getSafeString(nickname);
    }

    public UserType getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isInviteUser() {
        return inviteUser;
    }

    public void setAccount(final Account accountData) {
        // Updates the existing relation object, whereas setAccountData swaps the whole object that
        // put later reads.
        this.accountData.j(accountData);
    }

    public void setAccountData(ToOne<Account> accountData) {
        this.accountData = accountData;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setBirthName(String birthName) {
        this.birthName = birthName;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHasCompanyVerification(boolean hasCompanyVerification) {
        this.hasCompanyVerification = hasCompanyVerification;
    }

    public void setHasUserVerification(boolean hasUserVerification) {
        this.hasUserVerification = hasUserVerification;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInviteUser(boolean inviteUser) {
        this.inviteUser = inviteUser;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public List<String> getMergedJids() {
        return mergedJids;
    }

    public void addMergedJid(String mergedJid) {
        if(mergedJids == null) mergedJids = new ArrayList<>();
        // Appends without checking for duplicates, so adding the same jid twice lists it twice.
        mergedJids.add(mergedJid);
    }

    private boolean canCancelInvite;

    public boolean canCancelInvite() {
        return canCancelInvite;
    }

    public void setCanCancelInvite(boolean canCancelInvite) {
        this.canCancelInvite = canCancelInvite;
    }

    public String getCompanyName() {
        return getSafeString(companyName);
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Empties the list in place rather than setting it to null, so a list created earlier stays
     * non-null after this call.
     */
    public void clearTemporaryValues() {
        if(mergedJids != null) mergedJids.clear();
        canCancelInvite = false;
    }

    @Override
    public String toString() {
        final String fName = getFirstName();
        final String lName = getLastName();
        // Uses getName when either part is empty: first "Ada" with last "" yields getName(), while
        // "Ada" and "Lovelace" yield "Ada Lovelace".
        if(fName.isEmpty() || lName.isEmpty()) return getName();
        return fName + " " + lName;
    }
}
