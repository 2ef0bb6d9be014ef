// Stands in for androidx.core's WindowInsetsCompat.BuilderImpl20 (shrunk): the insets builder for
// devices below API 29.
package z;

import android.view.WindowInsets;

public class r_2 {
    public final WindowInsets.Builder builder = new WindowInsets.Builder();
}
