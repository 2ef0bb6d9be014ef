// Stands in for Play core's asset-pack storage: packs live under files/assetpacks/<pack>/<app
// version>/<pack version>/, a folder per version, the highest number being the current one. The
// app makes no storage of its own, so nothing sets context.
package packs;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.LogHelper;

public final class PackStorage {
    public static final LogHelper LOG = new LogHelper("packs");

    public Context context;
    public VersionSource versionSource;

    /** The running app's version code, against which stored packs are checked. */
    public interface VersionSource {
        long getVersionCode();
    }

    private File root() {
        return new File(context.getFilesDir(), "assetpacks");
    }

    public final List<File> getPackDirectories() {
        ArrayList<File> directories = new ArrayList<>();
        File[] files = root().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    directories.add(file);
                }
            }
        }
        return directories;
    }

    private static long versionOf(File file) {
        try {
            return Long.parseLong(file.getName());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The highest numbered child folder, or -1; with skipStale a folder marked stale.tmp is passed over. */
    public static long getLatestVersion(File directory, boolean skipStale) {
        long latest = -1;
        File[] files = directory.listFiles();
        if (files == null) {
            return latest;
        }
        for (File file : files) {
            long version = versionOf(file);
            if (version < 0 || !file.isDirectory()) {
                continue;
            }
            if (skipStale && new File(file, "stale.tmp").exists()) {
                continue;
            }
            latest = Math.max(latest, version);
        }
        return latest;
    }

    /** Deletes every numbered child folder but the highest. */
    public static void pruneDirectory(File directory) {
        long latest = getLatestVersion(directory, false);
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            long version = versionOf(file);
            if (version >= 0 && version != latest && file.isDirectory()) {
                delete(file);
            }
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** The folder of the pack's current version, or null when none is stored. */
    public final String getPackPath(String packName) {
        File packDirectory = new File(root(), packName);
        long appVersion = getLatestVersion(packDirectory, true);
        if (appVersion < 0) {
            return null;
        }
        File appVersionDirectory = new File(packDirectory, String.valueOf(appVersion));
        long packVersion = getLatestVersion(appVersionDirectory, true);
        if (packVersion < 0) {
            return null;
        }
        return new File(appVersionDirectory, String.valueOf(packVersion)).getPath();
    }

    /** The stored version of the pack, -1 when none is stored. */
    public final Long getPackInfo(String packName) {
        File packDirectory = new File(root(), packName);
        long appVersion = getLatestVersion(packDirectory, true);
        if (appVersion < 0) {
            return -1L;
        }
        return getLatestVersion(new File(packDirectory, String.valueOf(appVersion)), true);
    }

    /** Deletes the named packs with every stored version. */
    public final void removePacks(List<String> packNames) {
        for (String packName : packNames) {
            File packDirectory = new File(root(), packName);
            if (packDirectory.exists() && !delete(packDirectory)) {
                LOG.error("pack %s stays: it could not be deleted", packName);
            }
        }
    }
}
