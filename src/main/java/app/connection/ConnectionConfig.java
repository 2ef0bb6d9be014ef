package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The Play services component a ConnectionManager binds to: an explicit component, or else an
 * action within a package. The app makes none of its own.
 */
public final class ConnectionConfig {

    public String action;
    public String packageName;
    public ComponentName componentName;
    public int bindFlags;

    public final Intent getIntent(Context context) {
        if (componentName != null) {
            return new Intent().setComponent(componentName);
        }
        return new Intent(action).setPackage(packageName);
    }
}
