// Stands in for Firebase's library version extractor: the app registers one with a component
// (providers.ContextFactory) and never asks it for a version.
package app.messaging;

public interface ComponentFactory {
}
