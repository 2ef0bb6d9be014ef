package config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Objects;

/**
 * Someone to be invited by e-mail along with a new chat or new members: type 1 co-worker,
 * 2 contact, 3 private user. Until the invitation is sent there is no account, so the e-mail
 * address stands for the jid. Two invites are equal when type, address and names agree.
 */
public final class InviteUser implements Parcelable {

    public final int type;
    public final String email;
    public final String firstName;
    public final String lastName;
    /** The full name, as shown in the member chips. */
    public final String name;
    public String phone;

    public InviteUser(int type, String email, String firstName, String lastName) {
        this.type = type;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getJid() {
        return email;
    }

    /**
     * The entry of inviteMembers in chat/inviteAndChangeMember.
     */
    public HashMap<String, Object> toInviteData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("email", email);
        data.put("firstname", firstName);
        data.put("lastname", lastName);
        data.put("type", type);
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InviteUser)) return false;
        InviteUser other = (InviteUser) o;
        return type == other.type && Objects.equals(email, other.email)
                && Objects.equals(firstName, other.firstName) && Objects.equals(lastName, other.lastName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, email, firstName, lastName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
    }

    public static final Creator<InviteUser> CREATOR = new Creator<InviteUser>() {
        @Override
        public InviteUser createFromParcel(Parcel in) {
            InviteUser user = new InviteUser(in.readInt(), in.readString(), in.readString(), in.readString());
            user.phone = in.readString();
            return user;
        }

        @Override
        public InviteUser[] newArray(int size) {
            return new InviteUser[size];
        }
    };
}
