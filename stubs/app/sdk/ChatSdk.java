// Stands in for FirebaseApp (no Firebase here): an app by name, whose persistence key names its
// stored state. The app makes none of its own.
package app.sdk;

public final class ChatSdk {
    public String name;
    public String applicationId;

    public String getKey() {
        return name + "+" + applicationId;
    }
}
