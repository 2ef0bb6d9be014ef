/*
 * Parcelable holder for a session, two flags, two id arrays and a timeout, written as numbered
 * fields inside one enclosing header. writeToParcel emits fields 1 to 6 in order and closes the
 * outer header last, so any reader must expect the same field numbers.
 */
package app.connection;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableBase;
import serialization.ParcelHelper;

public final class ConnectionOptions extends ParcelableBase {
    public static final Parcelable.Creator<ConnectionOptions> CREATOR = new android.support.v4.media.a_2(27);
    
    public final SessionInfo session;
    public final boolean isEnabled;
    public final boolean isAllowed;
    public final int[] ids;
    public final int timeout;
    public final int[] extraIds;
    
    
    public ConnectionOptions(SessionInfo sessionInfo, boolean isEnabled, boolean isAllowed, int[] ids, int timeout, int[] extraIds) {
        this.session = sessionInfo;
        this.isEnabled = isEnabled;
        this.isAllowed = isAllowed;
        this.ids = ids;
        this.timeout = timeout;
        this.extraIds = extraIds;
    }
    
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelHelper.beginHeader(parcel, 20293);
        ParcelHelper.writeParcelable(parcel, 1, this.session, flags);
        ParcelHelper.writeBoolean(parcel, 2, this.isEnabled);
        ParcelHelper.writeBoolean(parcel, 3, this.isAllowed);
        int[] idArray = this.ids;
        // A null array writes no field 4 at all, so a reader finds the field absent rather than
        // empty; field 6 below follows the same rule.
        if (idArray != null) {
            int idsHeader = ParcelHelper.beginHeader(parcel, 4);
            parcel.writeIntArray(idArray);
            ParcelHelper.finishHeader(parcel, idsHeader);
        }
        ParcelHelper.writeInt(parcel, 5, this.timeout);
        int[] extraIdArray = this.extraIds;
        if (extraIdArray != null) {
            int extraIdsHeader = ParcelHelper.beginHeader(parcel, 6);
            parcel.writeIntArray(extraIdArray);
            ParcelHelper.finishHeader(parcel, extraIdsHeader);
        }
        ParcelHelper.finishHeader(parcel, header);
    }
}
