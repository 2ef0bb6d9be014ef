package parcels;

import android.os.Parcelable;

/**
 * A Parcelable written in the field-tagged layout of ParcelHelper. None carries file
 * descriptors, so describeContents is 0.
 */
public abstract class ParcelableBase implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
