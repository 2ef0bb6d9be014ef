package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.res.Resources;

import com.rensator.android.library.StringResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The id classes pin resource ids by number; each field has to name a resource of its type in the
 * app's own resources, or a lookup finds another resource or none.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyPinnedIdResolvesToAResourceOfItsType() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Object[][] classes = {
                {LayoutIds.class, "layout"}, {StringResourceIds.class, "string"}, {ResourceKeys.class, "string"},
                {DrawableIds.class, "drawable"}, {ColorResources.class, "color"}, {DimenIds.class, "dimen"},
                {StyleRes.class, "style"}, {ArrayResources.class, "array"}, {AnimationIds.class, "integer"},
                {MenuIds.class, "menu"}, {LauncherIcons.class, "mipmap"}, {IdRes.class, "id"}};
        for (Object[] entry : classes) {
            for (Field field : ((Class<?>) entry[0]).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                int id = field.getInt(null);
                String where = ((Class<?>) entry[0]).getSimpleName() + "." + field.getName();
                assertEquals(where, entry[1], res.getResourceTypeName(id));
                assertEquals(where, field.getName(), res.getResourceEntryName(id));
            }
        }
    }

    @Test
    public void animationsExistUnderTheirNames() {
        // aapt 1 keeps type 0x01 for attr, so the anim ids of AnimationResIds cannot be pinned.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Field field : AnimationResIds.class.getDeclaredFields()) {
            assertNotEquals(field.getName(), 0, res.getIdentifier(field.getName(), "anim", "io.zaurus.messenger"));
        }
    }
}
