package app.work;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import logging.WorkLogger;

/**
 * WorkManager's PackageManagerHelper: turns a component of this app on or off, leaving the app
 * running.
 */
public final class ComponentEnabler {
    static {
        WorkLogger.tagWithPrefix("PackageManagerHelper");
    }

    private ComponentEnabler() {
    }

    /**
     * A component the package manager refuses to change keeps its state.
     */
    public static void setComponentEnabled(Context context, Class<?> componentClass, boolean enabled) {
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, componentClass),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (RuntimeException e) {
            WorkLogger.get();
        }
    }
}
