package app.connection;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableBase;
import serialization.ParcelHelper;

/**
 * The service-wide part of a connection's telemetry settings: its version, whether method
 * invocations and their timings are reported, and how they are batched.
 */
public final class SessionInfo extends ParcelableBase {
    public static final Parcelable.Creator<SessionInfo> CREATOR = new Parcelable.Creator<SessionInfo>() {
        @Override
        public SessionInfo createFromParcel(Parcel parcel) {
            int end = ParcelHelper.validateObjectHeader(parcel);
            int version = 0, batchPeriodMillis = 0, maxInBatch = 0;
            boolean invocationsEnabled = false, timingEnabled = false;
            while (parcel.dataPosition() < end) {
                int header = ParcelHelper.readHeader(parcel);
                switch (ParcelHelper.getFieldId(header)) {
                    case 1: version = ParcelHelper.readInt(parcel, header); break;
                    case 2: invocationsEnabled = ParcelHelper.readBoolean(parcel, header); break;
                    case 3: timingEnabled = ParcelHelper.readBoolean(parcel, header); break;
                    case 4: batchPeriodMillis = ParcelHelper.readInt(parcel, header); break;
                    case 5: maxInBatch = ParcelHelper.readInt(parcel, header); break;
                    default: ParcelHelper.skip(parcel, header);
                }
            }
            ParcelHelper.ensureAtEnd(parcel, end);
            return new SessionInfo(version, invocationsEnabled, timingEnabled, batchPeriodMillis, maxInBatch);
        }

        @Override
        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };

    public final int version;
    public final boolean invocationsEnabled;
    public final boolean timingEnabled;
    public final int batchPeriodMillis;
    public final int maxInBatch;

    public SessionInfo(int version, boolean invocationsEnabled, boolean timingEnabled, int batchPeriodMillis, int maxInBatch) {
        this.version = version;
        this.invocationsEnabled = invocationsEnabled;
        this.timingEnabled = timingEnabled;
        this.batchPeriodMillis = batchPeriodMillis;
        this.maxInBatch = maxInBatch;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = ParcelHelper.beginHeader(parcel, ParcelHelper.OBJECT_HEADER);
        ParcelHelper.writeInt(parcel, 1, this.version);
        ParcelHelper.writeBoolean(parcel, 2, this.invocationsEnabled);
        ParcelHelper.writeBoolean(parcel, 3, this.timingEnabled);
        ParcelHelper.writeInt(parcel, 4, this.batchPeriodMillis);
        ParcelHelper.writeInt(parcel, 5, this.maxInBatch);
        ParcelHelper.finishHeader(parcel, header);
    }
}
