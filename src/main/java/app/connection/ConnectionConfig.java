package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * The service a ConnectionManager binds to: an explicit component, or else an action within a
 * package. Equal configs share one binding.
 */
public final class ConnectionConfig {

    public final String action;
    public final String packageName;
    public final ComponentName componentName;
    public final int bindFlags;

    public ConnectionConfig(String action, String packageName, int bindFlags) {
        this.action = action;
        this.packageName = packageName;
        this.componentName = null;
        this.bindFlags = bindFlags;
    }

    public ConnectionConfig(ComponentName componentName, int bindFlags) {
        this.action = null;
        this.packageName = componentName.getPackageName();
        this.componentName = componentName;
        this.bindFlags = bindFlags;
    }

    public final Intent getIntent(Context context) {
        if (componentName != null) {
            return new Intent().setComponent(componentName);
        }
        return new Intent(action).setPackage(packageName);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ConnectionConfig)) {
            return false;
        }
        ConnectionConfig config = (ConnectionConfig) other;
        return Objects.equals(action, config.action) && Objects.equals(packageName, config.packageName)
                && Objects.equals(componentName, config.componentName) && bindFlags == config.bindFlags;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(action, packageName, componentName, bindFlags);
    }

    @Override
    public final String toString() {
        return componentName != null ? componentName.flattenToString() : action;
    }
}
