/*
 * Value pair of a string key and an optional Long, compared field by field.
 */
package app.messaging;

public final class Preference {
    public final String key;
    public final Long value;

    public Preference(String key, Long value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Preference)) {
            return false;
        }
        Preference other = (Preference) o;
        if (!q6.a_2.c(this.key, other.key)) {
            return false;
        }
        if (!q6.a_2.c(this.value, other.value)) {
            return false;
        }
        return true;
    }

    /**
     * `key` is dereferenced here, so hashCode needs a non-null key. For example, key "a" (hash 97)
     * with a null value gives 97 * 31 + 0 = 3007.
     */
    @Override
    public final int hashCode() {
        int i = this.key.hashCode() * 31;
        Long value = this.value;
        return i + (value == null ? 0 : value.hashCode());
    }

    @Override
    public final String toString() {
        return "Preference(key=" + this.key + ", value=" + this.value + ")";
    }
}
