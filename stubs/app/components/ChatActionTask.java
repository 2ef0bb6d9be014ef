// Stands in for Firebase's Qualified: the key (a qualifier annotation and a type) a component is
// registered under, for example the background Executor a factory asks its container for.
package app.components;

import java.util.Objects;

public final class ChatActionTask {
    public final Class qualifier;
    public final Class type;

    public ChatActionTask(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatActionTask)) {
            return false;
        }
        ChatActionTask other = (ChatActionTask) o;
        return qualifier.equals(other.qualifier) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }
}
