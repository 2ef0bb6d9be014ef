/*
 * Static wrappers for building launcher shortcuts with ShortcutInfo.Builder and publishing them
 * through ShortcutManager. A caller creates a builder, sets the intent, icon and labels through
 * these methods, builds it, and passes the results to addDynamicShortcuts. The class keeps no
 * state.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

public abstract class ShortcutHelper {
    public static ShortcutInfo.Builder createBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }

    public static void setIntent(ShortcutInfo.Builder builder, Intent intent) {
        builder.setIntent(intent);
    }

    public static void setIcon(ShortcutInfo.Builder builder, Icon icon) {
        builder.setIcon(icon);
    }

    public static void setLongLabel(ShortcutInfo.Builder builder, String longLabel) {
        builder.setLongLabel(longLabel);
    }

    public static void setShortLabel(ShortcutInfo.Builder builder, String shortLabel) {
        builder.setShortLabel(shortLabel);
    }

    /**
     * The list is passed to the platform unchanged. Its boolean result, which is false when the
     * call is rate-limited, is not returned to the caller.
     */
    public static void addDynamicShortcuts(ShortcutManager manager, ArrayList shortcutInfos) {
        manager.addDynamicShortcuts(shortcutInfos);
    }
}
