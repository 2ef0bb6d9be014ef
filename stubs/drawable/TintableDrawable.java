// Stands in for androidx.core's TintAwareDrawable: a drawable that takes a tint itself.
package drawable;

import android.content.res.ColorStateList;

public interface TintableDrawable {
    void setTintList(ColorStateList tint);
}
