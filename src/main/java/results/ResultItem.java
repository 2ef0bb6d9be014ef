package results;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableBase;
import serialization.ParcelHelper;

/**
 * One feature a service offers a connection: its name and version.
 */
public final class ResultItem extends ParcelableBase {
    public static final Parcelable.Creator<ResultItem> CREATOR = new Parcelable.Creator<ResultItem>() {
        @Override
        public ResultItem createFromParcel(Parcel parcel) {
            int end = ParcelHelper.validateObjectHeader(parcel);
            String name = null;
            long version = -1;
            while (parcel.dataPosition() < end) {
                int header = ParcelHelper.readHeader(parcel);
                switch (ParcelHelper.getFieldId(header)) {
                    case 1: name = ParcelHelper.createString(parcel, header); break;
                    case 2: version = ParcelHelper.readLong(parcel, header); break;
                    default: ParcelHelper.skip(parcel, header);
                }
            }
            ParcelHelper.ensureAtEnd(parcel, end);
            return new ResultItem(name, version);
        }

        @Override
        public ResultItem[] newArray(int size) {
            return new ResultItem[size];
        }
    };

    public final String name;
    public final long version;

    public ResultItem(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelHelper.beginHeader(parcel, ParcelHelper.OBJECT_HEADER);
        ParcelHelper.writeString(parcel, 1, this.name);
        ParcelHelper.writeLong(parcel, 2, this.version);
        ParcelHelper.finishHeader(parcel, header);
    }
}
