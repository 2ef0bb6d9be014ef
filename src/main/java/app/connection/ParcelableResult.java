/*
 * Parcelable result carrying extras, an array of result items, a status code and the
 * ConnectionOptions in force. writeToParcel lays these out as fields 1 to 4 inside one outer
 * header, with ConnectionOptions nested as a parcelable field.
 */
package app.connection;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableBase;
import results.ResultItem;
import serialization.ParcelHelper;

public final class ParcelableResult extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableResult> CREATOR = new android.support.v4.media.a_2(26);

    public final Bundle extras;
    public final ResultItem[] results;
    public final int statusCode;
    public final ConnectionOptions connectionInfo;

    public ParcelableResult(Bundle extras, ResultItem[] resultItems, int statusCode, ConnectionOptions connectionOptions) {
        this.extras = extras;
        this.results = resultItems;
        this.statusCode = statusCode;
        this.connectionInfo = connectionOptions;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelHelper.beginHeader(parcel, 20293);
        ParcelHelper.writeBundle(parcel, 1, this.extras);
        // Items are written as a typed array with the same flags, so each ResultItem must itself
        // be parcelable.
        ParcelHelper.writeTypedArray(parcel, 2, this.results, flags);
        ParcelHelper.writeInt(parcel, 3, this.statusCode);
        ParcelHelper.writeParcelable(parcel, 4, this.connectionInfo, flags);
        ParcelHelper.finishHeader(parcel, header);
    }
}
