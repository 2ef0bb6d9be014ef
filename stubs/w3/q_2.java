// Stands in for Play core's local file store (shrunk): e lists the stored files, b(file, true)
// reads the version a stored file was written for (its name's number after the last '_', -1
// when there is none), g deletes a file or folder with everything in it; b the current version.
// The app makes no store of its own, so nothing sets directory and b.
package w3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class q_2 {
    public File directory;
    public Version b;

    public interface Version {
        int a();
    }

    public final List<File> e() {
        ArrayList<File> files = new ArrayList<>();
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                files.add(child);
            }
        }
        return files;
    }

    public static int b(File file, boolean versioned) {
        String name = file.getName();
        int separator = name.lastIndexOf('_');
        if (!versioned || separator == -1) {
            return -1;
        }
        try {
            return Integer.parseInt(name.substring(separator + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static void g(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                g(child);
            }
        }
        file.delete();
    }
}
