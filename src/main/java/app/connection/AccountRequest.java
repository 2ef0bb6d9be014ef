/*
 * Bundles an account, its requested scopes, authority, calling package and policy into one request
 * whose fields are final, with only errorCode left writable. The constructor turns a null scope
 * set into an empty set and a null policy into PolicyOptions.DEFAULT, so those fields are never
 * null.
 */
package app.connection;

import android.accounts.Account;

import collection.ScopeSet;
import options.PolicyOptions;
import util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class AccountRequest {

    public final Account account;

    public final String authority;

    /**
     * Read-only view over the caller's set, so later changes to that set still show through here.
     */
    public final Set scopes;

    /**
     * Copy taken at construction and wrapped read-only, so unlike scopes it does not follow later
     * changes to the caller's set.
     */
    public final Set unmodifiableScopes;

    public final String packageName;

    public final PolicyOptions policy;

    public Integer errorCode;

    public AccountRequest(Account account,
                          ScopeSet scopeSet,
                          String authority,
                          String packageName,
                          PolicyOptions options) {
        this.account = account;
        this.scopes = scopeSet == null ? Collections.emptySet() : Collections.unmodifiableSet(scopeSet);
        Map requirementsMap = Collections.emptyMap();
        this.authority = authority;
        this.packageName = packageName;
        this.policy = options == null ? PolicyOptions.DEFAULT : options;

        Set hashSet = new HashSet<>(this.scopes);
        Iterator it = requirementsMap.values().iterator();
        if (it.hasNext()) {
            StringUtils.requireInstance(it.next());
            throw null;
        }
        this.unmodifiableScopes = Collections.unmodifiableSet(hashSet);
    }
}
