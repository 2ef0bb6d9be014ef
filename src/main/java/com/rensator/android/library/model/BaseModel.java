package com.rensator.android.library.model;

import java.util.Date;

import errors.AccountException;

/**
 * Base of the stored entities. The getters of the entities pass their values through here, so a
 * field that was never set reads as an empty String or as the Date at 0 milliseconds, never as
 * null.
 */
public class BaseModel {

    protected String getSafeString(final String value) {
        return value != null ? value : "";
    }

    protected Date getSafeDate(final Date value) {
        return value != null ? value : new Date(0);
    }

    /**
     * Returns the target of a relation. A target that is not set, or no longer stored (for example
     * after the store was cleared), throws AccountException.
     */
    protected <T> T getModel(final T model) throws AccountException {
        if (model == null) {
            throw new AccountException("Related " + getClass().getSimpleName() + " data not found");
        }
        return model;
    }
}
