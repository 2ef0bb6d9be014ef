package app.dispatch;

import android.os.Parcel;
import android.os.Parcelable;

import savedstate.AbsSavedState;

/**
 * Parcel creator shared by kind. Kind 2 reads AbsSavedState.EMPTY_STATE, which has no parent
 * state: a parcel that holds one is rejected. No other kind is created in this program.
 */
public final class h1_2 implements Parcelable.ClassLoaderCreator<AbsSavedState> {

    public final int kind;

    public h1_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final AbsSavedState createFromParcel(Parcel source, ClassLoader loader) {
        if (source.readParcelable(loader) != null) {
            throw new IllegalStateException("the empty saved state has no parent state");
        }
        return AbsSavedState.EMPTY_STATE;
    }

    @Override
    public final AbsSavedState createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }

    @Override
    public final AbsSavedState[] newArray(int size) {
        return new AbsSavedState[size];
    }
}
