package android.support.v4.media;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.connection.ConnectionOptions;
import app.connection.ParcelableResult;
import app.connection.SessionInfo;
import results.ResultItem;
import serialization.ParcelHelper;

/**
 * The CREATOR of the connection parcelables, chosen by kind: 26 reads a ParcelableResult and
 * 27 ConnectionOptions, with the field ids their writeToParcel uses. Unknown fields are skipped.
 */
public final class a_2 implements Parcelable.Creator {

    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelHelper.validateObjectHeader(parcel);
        switch (this.kind) {
            case 26: {
                Bundle extras = null;
                ResultItem[] results = null;
                int statusCode = 0;
                ConnectionOptions connectionInfo = null;
                while (parcel.dataPosition() < end) {
                    int header = ParcelHelper.readHeader(parcel);
                    switch (ParcelHelper.getFieldId(header)) {
                        case 1: extras = ParcelHelper.createBundle(parcel, header); break;
                        case 2: results = ParcelHelper.createTypedArray(parcel, header, ResultItem.CREATOR); break;
                        case 3: statusCode = ParcelHelper.readInt(parcel, header); break;
                        case 4: connectionInfo = (ConnectionOptions) ParcelHelper.createParcelable(parcel, header, ConnectionOptions.CREATOR); break;
                        default: ParcelHelper.skip(parcel, header);
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, end);
                return new ParcelableResult(extras, results, statusCode, connectionInfo);
            }
            default: {
                SessionInfo session = null;
                boolean isEnabled = false, isAllowed = false;
                int[] ids = null, extraIds = null;
                int timeout = 0;
                while (parcel.dataPosition() < end) {
                    int header = ParcelHelper.readHeader(parcel);
                    switch (ParcelHelper.getFieldId(header)) {
                        case 1: session = ParcelHelper.createParcelable(parcel, header, SessionInfo.CREATOR); break;
                        case 2: isEnabled = ParcelHelper.readBoolean(parcel, header); break;
                        case 3: isAllowed = ParcelHelper.readBoolean(parcel, header); break;
                        case 4: ids = ParcelHelper.createIntArray(parcel, header); break;
                        case 5: timeout = ParcelHelper.readInt(parcel, header); break;
                        case 6: extraIds = ParcelHelper.createIntArray(parcel, header); break;
                        default: ParcelHelper.skip(parcel, header);
                    }
                }
                ParcelHelper.ensureAtEnd(parcel, end);
                return new ConnectionOptions(session, isEnabled, isAllowed, ids, timeout, extraIds);
            }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return this.kind == 26 ? new ParcelableResult[size] : new ConnectionOptions[size];
    }
}
