/*
 * Abstract result base whose constructor always passes null and 0 to ResultBase, with DEFAULT_CODE
 * fixed at 0.
 */
package app.connection;

import base.ResultBase;
import objectboxinternal.MixingToggleListener;

public abstract class BaseConnectionResult extends ResultBase implements MixingToggleListener {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    protected BaseConnectionResult() {
        super(null,0);
    }
}
