// Stands in for Firebase's Qualified: a component interface, optionally under a qualifier
// annotation; of is Qualified.unqualified. Two equal interfaces with equal qualifiers are one key.
package components;

import java.util.Objects;

public final class ComponentSupport {
    public final Class<?> qualifier;
    public final Class<?> type;

    public ComponentSupport(Class<?> qualifier, Class<?> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static ComponentSupport of(Class<?> type) {
        return new ComponentSupport(Unqualified.class, type);
    }

    /** Marks a key with no qualifier. */
    public @interface Unqualified {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentSupport)) {
            return false;
        }
        ComponentSupport other = (ComponentSupport) o;
        return type.equals(other.type) && qualifier.equals(other.qualifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }
}
