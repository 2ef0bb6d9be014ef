// Stands in for androidx.collection's ArraySet as gms client settings use it: the set of scopes an
// account request asks for.
package collection;

import java.util.HashSet;

public final class ScopeSet extends HashSet<Object> {
}
