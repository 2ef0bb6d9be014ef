/*
 * Describes the UserInfo entity to ObjectBox: its name, entity id, property list, id getter,
 * cursor factory and the accountData relation to Account. UserInfoCursor reads the property ids
 * from here, and UserInfo passes accountData into its ToOne. Static fields initialize in textual
 * order, so each field that refers to another must stay below it.
 */
package com.rensator.android.library.model;

import c6.CursorFactory;
import c6.IdGetter;
import c6.ToOneGetter;

import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.UserTypeConverter;

import e6.RelationInfo;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

import app.model.UserType;

public final class UserInfo_ implements EntityInfo {
    public static final Property[] __ALL_PROPERTIES;

    public static final Class<UserInfo> __ENTITY_CLASS = UserInfo.class;
    public static final String __ENTITY_NAME = "UserInfo";
    public static final String __DB_NAME = "UserInfo";
    /**
     * The entity id 5 is repeated as a literal in getEntityId, so both must change together.
     */
    public static final int __ENTITY_ID = 5;
    public static final CursorFactory __CURSOR_FACTORY = new UserInfoCursor.Factory();

    static final UserInfoIdGetter __ID_GETTER = new UserInfoIdGetter();

    /**
     * Created before the Property fields, but the accountData relation further down needs it, and
     * that order is preserved by declaring the relation later.
     */
    public static final UserInfo_ __INSTANCE = new UserInfo_();

    /**
     * Built with no arguments, unlike every other property, and exposed again as __ID_PROPERTY for
     * getIdProperty.
     */
    public static final Property id = new Property();
    public static final Property jid = new Property(1, 2, "jid");
    /**
     * Encrypted columns name EncryptionConverter and String as converter and target type, which
     * matches the converters UserInfoCursor applies. jid, conversation and companyId carry no
     * converter, and UserInfoCursor stores those three as given.
     */
    public static final Property name = new Property(2, 3, "name", false, "name", EncryptionConverter.class, String.class);
    public static final Property conversation = new Property(3, 4, "conversation");
    public static final Property active = new Property(4, 5, "active");
    public static final Property hasUserVerification = new Property(5, 6, "hasUserVerification");
    public static final Property hasCompanyVerification = new Property(6, 7, "hasCompanyVerification");
    public static final Property inviteUser = new Property(7, 8, "inviteUser");
    public static final Property deleted = new Property(8, 9, "deleted");
    public static final Property hidden = new Property(9, 10, "hidden");
    public static final Property blocked = new Property(10, 11, "blocked");
    public static final Property lastSeen = new Property(11, 12, "lastSeen");
    public static final Property modified = new Property(12, 13, "modified");
    public static final Property firstName = new Property(13, 14, "firstName", false, "firstName", EncryptionConverter.class, String.class);
    public static final Property lastName = new Property(14, 15, "lastName", false, "lastName", EncryptionConverter.class, String.class);
    public static final Property birthName = new Property(15, 16, "birthName", false, "birthName", EncryptionConverter.class, String.class);
    public static final Property nickname = new Property(16, 17, "nickname", false, "nickname", EncryptionConverter.class, String.class);
    public static final Property fullName = new Property(17, 18, "fullName", false, "fullName", EncryptionConverter.class, String.class);
    public static final Property jobTitle = new Property(18, 19, "jobTitle", false, "jobTitle", EncryptionConverter.class, String.class);
    public static final Property companyName = new Property(19, 20, "companyName", false, "companyName", EncryptionConverter.class, String.class);
    public static final Property companyId = new Property(20, 21, "companyId");
    public static final Property email = new Property(21, 22, "email", false, "email", EncryptionConverter.class, String.class);
    public static final Property type = new Property(22, 23, "type", false, "type", UserTypeConverter.class, UserType.class);
    public static final Property avatarUrl = new Property(23, 24, "avatarUrl", false, "avatarUrl", EncryptionConverter.class, String.class);

    /**
     * Key column of the accountData relation, written by UserInfoCursor under __ID_accountDataId.
     */
    public static final Property accountDataId = new Property(24, 26, "accountDataId", 0);

    /**
     * Links this entity to Account_ through accountDataId and lets ObjectBox reach an object's
     * ToOne through getAccountData. The untyped getToOne casts, so passing an object that is not a
     * UserInfo throws ClassCastException.
     */
    public static final RelationInfo accountData = new RelationInfo(__INSTANCE, Account_.__INSTANCE, accountDataId, new ToOneGetter() {
        @Override
        public ToOne getToOne(Object object) {
            return getToOne((UserInfo) object);
        }

        public ToOne<Account> getToOne(UserInfo entity) {
            return entity.getAccountData();
        }
    });

    public static final Property __ID_PROPERTY = id;

    static {
        // Runs after every field above, so the array holds no null entries, and its order follows
        // each property's first constructor number, from 0 to 24.
        __ALL_PROPERTIES = new Property[]{id, jid, name, conversation, active, hasUserVerification, hasCompanyVerification, inviteUser, deleted, hidden, blocked, lastSeen, modified, firstName, lastName, birthName, nickname, fullName, jobTitle, companyName, companyId, email, type, avatarUrl, accountDataId};
    }

    /**
     * Reads the id through UserInfo.getId; the untyped overload casts, failing the same way for
     * other classes.
     */
    public static final class UserInfoIdGetter implements IdGetter {
        @Override
        public long getId(Object object) {
            return getId((UserInfo) object);
        }

        public long getId(UserInfo object) {
            return object.getId();
        }
    }

    @Override
    public String getDbName() {
        // Repeats __DB_NAME as a literal, so a rename has to change both.
        return "UserInfo";
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return 5;
    }

    @Override
    public String getEntityName() {
        return "UserInfo";
    }

    @Override
    public Class<UserInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }
}
