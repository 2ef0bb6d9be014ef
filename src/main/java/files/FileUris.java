package files;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The Uri under which another app (camera, viewer, share target) is handed one of our files: a
 * content Uri of the manifest's FileProvider, as a file Uri may not leave the app.
 */
public final class FileUris {

    private FileUris() {
    }

    /**
     * A content Uri; null for a file that does not exist or lies outside the provider's folders,
     * and so cannot be shared.
     */
    public static Uri getUriForFile(Context context, File file) {
        File parent = file.getParentFile();
        if (!file.exists() && (parent == null || !parent.isDirectory())) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
