package files;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The Uri under which another app (camera, viewer, share target) is handed one of our files.
 */
public final class FileUris {

    private FileUris() {
    }

    /**
     * A file Uri; null for a file that does not exist and so cannot be shared.
     */
    public static Uri getUriForFile(Context context, File file) {
        File parent = file.getParentFile();
        if (!file.exists() && (parent == null || !parent.isDirectory())) {
            return null;
        }
        return Uri.fromFile(file);
    }
}
