// Stands in for androidx.core's ContextCompat (shrunk): c is getNoBackupFilesDir.
package q;

import android.content.Context;

import java.io.File;

public final class b_2 {

    private b_2() {
    }

    public static File c(Context context) {
        return context.getNoBackupFilesDir();
    }
}
