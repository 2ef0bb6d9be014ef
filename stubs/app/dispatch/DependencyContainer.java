// Stands in for Firebase's ComponentContainer: hands a component factory its dependencies.
package app.dispatch;

import java.util.Set;

public interface DependencyContainer {
    Object get(Class type);

    // Every registered component of the type.
    Set setOf(Class type);

    // A provider that resolves the type when first asked.
    Object providerOf(Class type);

    // The component registered under the qualified name.
    Object getQualified(Object qualified);
}
