/*
 * Writes UserInfo objects into an ObjectBox store. put reads every value through UserInfo's
 * getters and encrypts most text columns with EncryptionConverter. It converts the type with
 * UserTypeConverter and passes the columns to the native cursor in five collect calls, the last of
 * which returns the id. Property ids are cached once from UserInfo_, and Factory is the hook
 * UserInfo_ exposes for creating this cursor per transaction.
 */
package com.rensator.android.library.model;

import c6.CursorFactory;

import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.UserTypeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import java.util.Date;

import app.model.UserType;

public final class UserInfoCursor extends Cursor<UserInfo> {
    /**
     * The same instance as UserInfo_.__ID_GETTER, so ids are read the same way by the cursor and
     * by the entity info.
     */
    private static final UserInfo_.UserInfoIdGetter ID_GETTER = UserInfo_.__ID_GETTER;

    /**
     * Column ids cached at class load. put passes 0 instead of one of these when the value is
     * null, and that column then receives no value.
     */
    private static final int __ID_jid = UserInfo_.jid.id;
    private static final int __ID_name = UserInfo_.name.id;
    private static final int __ID_conversation = UserInfo_.conversation.id;
    private static final int __ID_active = UserInfo_.active.id;
    private static final int __ID_hasUserVerification = UserInfo_.hasUserVerification.id;
    private static final int __ID_hasCompanyVerification = UserInfo_.hasCompanyVerification.id;
    private static final int __ID_inviteUser = UserInfo_.inviteUser.id;
    private static final int __ID_deleted = UserInfo_.deleted.id;
    private static final int __ID_hidden = UserInfo_.hidden.id;
    private static final int __ID_blocked = UserInfo_.blocked.id;
    private static final int __ID_lastSeen = UserInfo_.lastSeen.id;
    private static final int __ID_modified = UserInfo_.modified.id;
    private static final int __ID_firstName = UserInfo_.firstName.id;
    private static final int __ID_lastName = UserInfo_.lastName.id;
    private static final int __ID_birthName = UserInfo_.birthName.id;
    private static final int __ID_nickname = UserInfo_.nickname.id;
    private static final int __ID_fullName = UserInfo_.fullName.id;
    private static final int __ID_jobTitle = UserInfo_.jobTitle.id;
    private static final int __ID_companyName = UserInfo_.companyName.id;
    private static final int __ID_companyId = UserInfo_.companyId.id;
    private static final int __ID_email = UserInfo_.email.id;
    private static final int __ID_type = UserInfo_.type.id;
    private static final int __ID_avatarUrl = UserInfo_.avatarUrl.id;
    private static final int __ID_accountDataId = UserInfo_.accountDataId.id;

    /**
     * Each encrypted column has its own converter, held per cursor instance for the cursor's
     * lifetime.
     */
    private final EncryptionConverter nameConverter = new EncryptionConverter();
    private final EncryptionConverter firstNameConverter = new EncryptionConverter();
    private final EncryptionConverter lastNameConverter = new EncryptionConverter();
    private final EncryptionConverter birthNameConverter = new EncryptionConverter();
    private final EncryptionConverter nicknameConverter = new EncryptionConverter();
    private final EncryptionConverter fullNameConverter = new EncryptionConverter();
    private final EncryptionConverter jobTitleConverter = new EncryptionConverter();
    private final EncryptionConverter companyNameConverter = new EncryptionConverter();
    private final EncryptionConverter emailConverter = new EncryptionConverter();
    private final UserTypeConverter typeConverter = new UserTypeConverter();
    private final EncryptionConverter avatarUrlConverter = new EncryptionConverter();

    public UserInfoCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
        super(tx, cursorHandle, UserInfo_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(UserInfo entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(UserInfo entity) {
        // The relation is handled before any columns are collected. The target cursor is closed in
        // finally, so an exception from the relation call does not leave it open.
        ToOne<Account> accountData = entity.getAccountData();
        if(accountData != null && accountData.h()) {
            final Cursor<Account> targetCursor = getRelationTargetCursor(Account.class);
            try {
                accountData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // A null value turns its column id into 0. The converters below run only when the id is
        // non-zero, so null is never passed to them.
        String jid = entity.getJid();
        int __id3 = jid != null ? __ID_jid : 0;
        String name = entity.getName();
        int __id4 = name != null ? __ID_name : 0;
        String conversation = entity.getConversation();
        int __id5 = conversation != null ? __ID_conversation : 0;
        String firstName = entity.getFirstName();
        int __id15 = firstName != null ? __ID_firstName : 0;

        // Flag 1 starts a new put. jid and conversation are stored as given, while name and
        // firstName go through their converters.
        collect400000(cursor, 0, 1,
                __id3, jid,  __id4, __id4 != 0 ? nameConverter.convertToDatabaseValue(name) : null, __id5, conversation,  __id15, __id15 != 0 ? firstNameConverter.convertToDatabaseValue(firstName) : null);

        String lastName = entity.getLastName();
        int __id16 = lastName != null ? __ID_lastName : 0;
        String birthName = entity.getBirthName();
        int __id17 = birthName != null ? __ID_birthName : 0;
        String nickname = entity.getNickname();
        int __id18 = nickname != null ? __ID_nickname : 0;
        String fullName = entity.getFullName();
        int __id19 = fullName != null ? __ID_fullName : 0;

        // Flag 0 marks a middle call; all four values here are encrypted.
        collect400000(cursor, 0, 0,
                __id16, __id16 != 0 ? lastNameConverter.convertToDatabaseValue(lastName) : null, __id17, __id17 != 0 ? birthNameConverter.convertToDatabaseValue(birthName) : null, __id18, __id18 != 0 ? nicknameConverter.convertToDatabaseValue(nickname) : null, __id19, __id19 != 0 ? fullNameConverter.convertToDatabaseValue(fullName) : null);

        String jobTitle = entity.getJobTitle();
        int __id20 = jobTitle != null ? __ID_jobTitle : 0;
        String companyName = entity.getCompanyName();
        int __id21 = companyName != null ? __ID_companyName : 0;
        // getCompanyId never returns null, so __id22 is always the real column id, and companyId
        // is the only unencrypted value in this call.
        String companyId = entity.getCompanyId();
        int __id22 = companyId != null ? __ID_companyId : 0;
        String email = entity.getEmail();
        int __id23 = email != null ? __ID_email : 0;

        collect400000(cursor, 0, 0,
                __id20, __id20 != 0 ? jobTitleConverter.convertToDatabaseValue(jobTitle) : null, __id21, __id21 != 0 ? companyNameConverter.convertToDatabaseValue(companyName) : null, __id22, companyId, __id23, __id23 != 0 ? emailConverter.convertToDatabaseValue(email) : null);

        UserType type = entity.getType();
        int __id24 = type != null ? __ID_type : 0;
        String avatarUrl = entity.getAvatarUrl();
        int __id25 = avatarUrl != null ? __ID_avatarUrl : 0;
        Date lastSeen = entity.getLastSeen();
        int __id13 = lastSeen != null ? __ID_lastSeen : 0;
        Date modified = entity.getModified();
        int __id14 = modified != null ? __ID_modified : 0;

        // Fills the string, long and int slots. Type and avatarUrl take two string slots, and the
        // remaining string and byte-array slots are passed as 0/null. Dates are written as epoch
        // milliseconds from getTime, or as 0 with column id 0 when null. Booleans become 1 or 0,
        // and the trailing zeros fill the unused float and double slots. The relation column reads
        // getAccountData() here without the null check used above.
        collect313311(cursor, 0, 0,
                __id24, __id24 != 0 ? typeConverter.convertToDatabaseValue(type) : null, __id25, __id25 != 0 ? avatarUrlConverter.convertToDatabaseValue(avatarUrl) : null, 0, null, 0, null,
                __ID_accountDataId, entity.getAccountData().c(), __id13, __id13 != 0 ? lastSeen.getTime() : 0, __id14, __id14 != 0 ? modified.getTime() : 0,
                __ID_active, entity.isActive() ? 1 : 0, __ID_hasUserVerification, entity.getHasUserVerification() ? 1 : 0, __ID_hasCompanyVerification, entity.getHasCompanyVerification() ? 1 : 0,
                0, 0, 0, 0);

        // Flag 2 completes the put with the remaining four booleans and the entity's current id.
        // An id of 0 stores a new record, while an existing id overwrites that record, and the
        // call returns the id in effect.
        long __insertedId = collect004000(cursor, entity.getId(), 2,
                __ID_inviteUser, entity.isInviteUser() ? 1 : 0,  __ID_deleted, entity.isDeleted() ? 1 : 0, __ID_hidden, entity.isHidden() ? 1 : 0, __ID_blocked, entity.isBlocked() ? 1 : 0);

        // Writing the id back lets later puts update the same record and lets equals compare by
        // id.
        entity.setId(__insertedId);
        attachEntity(entity);
        return __insertedId;
    }

    /**
     * Gives the entity the store this cursor was created for, through its package-visible field.
     */
    private void attachEntity(UserInfo entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Instantiated once as UserInfo_.__CURSOR_FACTORY and called with the transaction, native
     * handle and store of each new cursor.
     */
    public static final class Factory implements CursorFactory {
        @Override
        public Cursor<UserInfo> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UserInfoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
