// Stands in for commons-lang3 org.apache.commons.lang3.reflect.TypeUtils; only a(Type), the shrunk
// body of the lambda that wrap(Type) returns.
package org.apache.commons.lang3.reflect;

import java.lang.reflect.Type;

public class TypeUtils {
    // The wrapped Typed answers the type it was made with.
    public static Type a(Type type) {
        return type;
    }
}
