// Stands in for Google datatransport's event metadata entry: one name, value pair of an event.
package app.persistence;

import java.util.Objects;

public final class AttachmentView {
    public final String name;
    public final String value;

    public AttachmentView(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttachmentView)) {
            return false;
        }
        AttachmentView other = (AttachmentView) o;
        return Objects.equals(name, other.name) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
