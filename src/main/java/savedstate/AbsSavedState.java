package savedstate;

import android.os.Parcel;
import android.os.Parcelable;

import app.dispatch.h1_2;

/**
 * Saved state that keeps the saved state of the parent class.
 */
public abstract class AbsSavedState implements Parcelable {
    /**
     * Stands for "no parent state", so derived classes never have to pass null.
     */
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();
    public static final Creator<AbsSavedState> CREATOR = new h1_2(2);

    public final Parcelable superState;

    /**
     * Creates a state without a parent state.
     */
    public AbsSavedState() {
        superState = null;
    }

    public AbsSavedState(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        // A null read from the parcel becomes EMPTY_STATE, the form the constructor taking a
        // parent state expects.
        this.superState = superState == null ? EMPTY_STATE : superState;
    }

    /**
     * Constructor called by derived classes when creating their savable state
     *
     * @param superState The saved state of the parent class; must not be null.
     */
    public AbsSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // EMPTY_STATE is stored as null, so writeToParcel writes null and reading maps it back to
        // EMPTY_STATE.
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
