// Stands in for Firebase's ComponentFactory: builds a component from its dependencies.
package app.components;

import app.dispatch.DependencyContainer;

public interface InstanceFactory {
    Object create(DependencyContainer container);
}
