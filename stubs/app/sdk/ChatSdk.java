// Stands in for FirebaseApp (no Firebase here): an app by name, whose persistence key names its
// stored state.
package app.sdk;

public final class ChatSdk {
    public final String name;
    public final String applicationId;

    public ChatSdk(String name, String applicationId) {
        this.name = name;
        this.applicationId = applicationId;
    }

    public String getKey() {
        return name + "+" + applicationId;
    }
}
