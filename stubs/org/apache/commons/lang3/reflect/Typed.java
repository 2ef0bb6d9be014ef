// Stands in for commons-lang3 org.apache.commons.lang3.reflect.Typed.
package org.apache.commons.lang3.reflect;

import java.lang.reflect.Type;

public interface Typed<T> {
    Type getType();
}
