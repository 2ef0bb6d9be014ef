// Stands in for Firebase's Qualified: the key of a qualified component, which the app only hands on
// to its container (app.dispatch.DependencyContainer.getQualified).
package app.components;

public final class ChatActionTask {
}
