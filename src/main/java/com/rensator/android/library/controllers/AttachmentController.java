/*
 * A broadcast receiver plus static helpers for attachment files on disk. The helpers derive a key
 * from an attachment's md5 and message reference id. They keep in-memory registries of running
 * input and output streams and of active keys, all guarded by one shared lock. A removal is
 * scheduled by recording the encrypted path in a preference set and setting an alarm. About a
 * minute later the alarm is delivered to onReceive, which starts an AttachmentFileDeleteTask for
 * the path. The static fields stay null until initStatics fills them, and every method that reads
 * them calls it first.
 */
package com.rensator.android.library.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.PowerManager;

import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.StringResourceIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import app.emoji.AppPreferences;

import app.media.CipherHelper;
import app.media.ProgressFileInputStream;
import app.media.ProgressFileOutputStream;
import app.media.MediaUtils;
import app.emoji.AttachmentFileDeleteTask;

public class AttachmentController extends BroadcastReceiver {

    /**
     * Filled from string resources by initStatics, so the extras written in schedulePlannedRemoval
     * and read in onReceive use the same names.
     */
    public static String encryptionSuffix = null;
    public static String attachmentIdExtra = null;
    public static String md5Extra = null;
    public static String pathExtra = null;
    public static PowerManager.WakeLock wakeLock = null;
    public static ArrayList<String> activeKeys = null;
    public static HashMap<String, ProgressFileInputStream> fileTasks = null;
    public static HashMap<String, ProgressFileOutputStream> imageTasks = null;

    /**
     * The path is encrypted with the same default as in schedulePlannedRemoval so that it matches
     * the stored entry. Only the preference set is changed, and it is written back only when an
     * entry was actually removed.
     */
    public static void cancelPlannedRemoval(Context context, String path) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        HashSet<String> plannedFileRemoval = appPreferences.getStringSetSetting(".planned_file_removal", new HashSet<>());
        String encryptedPath = CipherHelper.encryptDefault(path);
        if (plannedFileRemoval.contains(encryptedPath)) {
            plannedFileRemoval.remove(encryptedPath);
            appPreferences.putStringSetSetting(".planned_file_removal", plannedFileRemoval);
        }
    }

    public static void schedulePlannedRemoval(Context context, long attachmentId, String md5, String path) {
        initStatics(context);

        Intent intent = new Intent(context, AttachmentController.class);
        // Adding the md5 as a category makes the intent, and so the PendingIntent, distinct per
        // md5 even though the request code is always 0. Scheduling the same md5 again updates the
        // extras of that one PendingIntent instead of creating a second one.
        intent.addCategory(md5);
        intent.putExtra(attachmentIdExtra, attachmentId);
        intent.putExtra(md5Extra, md5);
        intent.putExtra(pathExtra, path);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AppPreferences appPreferences = AppPreferences.getInstance(context);
        HashSet<String> plannedFileRemoval = appPreferences.getStringSetSetting(".planned_file_removal", new HashSet<>());
        String encryptedPath = CipherHelper.encryptDefault(path);
        if (!plannedFileRemoval.contains(encryptedPath)) {
            plannedFileRemoval.add(encryptedPath);
            appPreferences.putStringSetSetting(".planned_file_removal", plannedFileRemoval);
        }

        // The removal is due one minute from now: 1000 * 60 = 60,000 ms.
        Date date = new Date(System.currentTimeMillis() + 1000 * 60);
        long time = date.getTime();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Exact alarms may only be used when permitted on Android 12 and later
            boolean canScheduleExact = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? alarmManager.canScheduleExactAlarms() : true;
            // setExact may still throw when the exact-alarm permission is missing. The exception
            // is swallowed, and the code then falls through to an inexact set. If there is no
            // AlarmManager, nothing is scheduled, but the preference entry stays recorded.
            if (canScheduleExact) {
                try {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                    return;
                } catch (Exception e) {
                    // Fall back to a normal alarm
                }
            }
            try {
                alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            } catch (Exception e) {
                // Alarm could not be scheduled
            }
        }
    }

    /**
     * The two parts are joined without a separator; for example md5 "ab12" and reference id "r7"
     * give "ab12r7". Null is returned when either part is missing, and callers then skip the
     * registry.
     */
    public static String getAttachmentKey(Attachment attachment) {
        if (attachment == null) {
            return null;
        } else {
            String md5Sum = attachment.getMd5sum();
            String referenceId = attachment.getMessageReferenceId();
            if (md5Sum == null || referenceId == null) {
                return null;
            } else {
                return md5Sum + referenceId;
            }
        }
    }

    /**
     * The file name is the attachment's md5 plus the extension taken from its display name, so
     * attachments with identical content map to the same path. An empty base directory yields "",
     * which callers treat as "no file".
     */
    public static String getFilePath(Attachment attachment) {
        String baseDir = MediaUtils.baseDir;
        if (baseDir.isEmpty())
            return "";
        String fileName = attachment.getMd5sum();
        String fileExtension = MediaUtils.getSafeExtension(attachment.getName());
        String completeFileName = fileName + "." + fileExtension;
        String sanitizedFileName = MediaUtils.sanitizeFileName(completeFileName, true);
        return baseDir + "/" + sanitizedFileName;
    }

    public static String findExistingFile(Context context, Attachment attachment) {
        String path = getFilePath(attachment);
        if (path.isEmpty())
            return "";

        File file = new File(path);
        if (file.exists()) {
            String md5sum = attachment.getMd5sum();

            String extension = MediaUtils.getSafeExtension(path);
            // Strips ".ext" so that numbered variants can be built. For example, ".../x.jpg" leads
            // to ".../x(1).jpg", ".../x(2).jpg" and so on.
            String basePath = path.substring(0, path.length() - extension.length() - 1);

            int count = 1;
            // The search stops at the first name that does not exist, so a gap in the numbering
            // ends it. Each existing candidate is hashed and accepted only if its md5 equals the
            // attachment's.
            while (file.exists()) {
                String fileMd5 = MediaUtils.computeMd5(path);
                if (fileMd5 != null && md5sum != null && fileMd5.equals(md5sum)) {
                    // A matching file is both marked for deletion when the VM exits and queued for
                    // alarm-driven removal.
                    file.deleteOnExit();
                    schedulePlannedRemoval(context, attachment.getId(), md5sum, path);
                    return path;
                }
                path = basePath + "(" + count + ")." + extension;
                file = new File(path);
                count++;
            }
        }

        return "";
    }

    public static String getEncryptedFileName(Context context, Attachment attachment) {
        initStatics(context);
        // The SHA256 hex digest of "md5-attachmentId-referenceId", followed by the encryption
        // suffix from resources, so isEncrypted recognises paths built from this name.
        String hash = MediaUtils.digestHex(attachment.getMd5sum() + "-" + attachment.getAttachmentId() + "-" + attachment.getMessageReferenceId(), "SHA256");
        initStatics(context);
        return hash + encryptionSuffix;
    }

    public static ProgressFileInputStream getFileTask(Context context, Attachment attachment) {
        initStatics(context);

        String key = getAttachmentKey(attachment);
        if(key == null || key.isEmpty()) {
            return null;
        }

        // Synchronizing on a string literal uses the interned String instance. Every block in this
        // class that locks "AttachmentController" therefore shares one lock, which guards the
        // unsynchronized HashMaps and the ArrayList.
        synchronized ("AttachmentController") {
            return fileTasks.get(key);
        }
    }

    public static ProgressFileOutputStream getImageTask(Context context, Attachment attachment) {
        initStatics(context);

        String key = getAttachmentKey(attachment);
        if(key == null || key.isEmpty()) {
            return null;
        }

        synchronized ("AttachmentController") {
            return imageTasks.get(key);
        }
    }

    /**
     * Each field is filled only while it is still null, so repeated calls are cheap and later
     * calls change nothing.
     */
    public static void initStatics(Context context) {
        if(encryptionSuffix == null) {
            encryptionSuffix = context.getResources().getString(StringResourceIds.attachment_encryption_suffix);
        }

        if(attachmentIdExtra == null) {
            attachmentIdExtra = context.getResources().getString(StringResourceIds.attachment_id);
        }

        if(md5Extra == null) {
            md5Extra = context.getResources().getString(StringResourceIds.attachment_md5);
        }

        if(pathExtra == null) {
            pathExtra = context.getResources().getString(StringResourceIds.attachment_path);
        }

        if(activeKeys == null) {
            activeKeys = new ArrayList<>();
        }

        if(fileTasks == null) {
            fileTasks = new HashMap<>();
        }

        if(imageTasks == null) {
            imageTasks = new HashMap<>();
        }
    }

    /**
     * Decided only by whether the stored path ends with the encryption suffix; an attachment
     * without a path counts as not encrypted.
     */
    public static boolean isEncrypted(Context context, Attachment attachment) {
        initStatics(context);
        String path = attachment.getPath();
        if (path != null)
            return path.endsWith(encryptionSuffix);
        return false;
    }

    public static void setFileTask(Context context, Attachment attachment, ProgressFileInputStream fileInputStream) {
        initStatics(context);

        String key = getAttachmentKey(attachment);
        if(key == null || key.isEmpty()) {
            return;
        }
        synchronized ("AttachmentController") {
            // Passing null removes the registration, so callers clear an entry when its stream
            // finishes. Attachments without a key are silently ignored.
            if(fileInputStream == null) {
                fileTasks.remove(key);
            } else {
                fileTasks.put(key, fileInputStream);
            }
        }
    }

    public static void setImageTask(Context context, Attachment attachment, ProgressFileOutputStream fileOutputStream) {
        initStatics(context);

        String key = getAttachmentKey(attachment);
        if(key == null || key.isEmpty()) {
            return;
        }
        synchronized ("AttachmentController") {
            // Same contract as setFileTask, applied to the output-stream registry.
            if(fileOutputStream == null) {
                imageTasks.remove(key);
            } else {
                imageTasks.put(key, fileOutputStream);
            }
        }
    }

    /**
     * Makes a file the app saved outside the attachment store (attachmentId -1, such as a chat
     * export) known to the media store, so file browsers list it. An empty mime type lets the
     * scanner go by the file name.
     */
    public static void addFile(Context context, long attachmentId, String mimeType, String path) {
        // mimeType must be non-null, since isEmpty is called on it.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType.isEmpty() ? null : mimeType}, null);
    }

    public static void setActive(Context context, Attachment attachment, boolean active) {
        initStatics(context);

        String key = getAttachmentKey(attachment);
        if(key == null || key.isEmpty()) {
            return;
        }
        synchronized ("AttachmentController") {
            // The contains check keeps the list free of duplicates, so a single remove fully
            // deactivates a key.
            if(active) {
                if(!activeKeys.contains(key)) {
                    activeKeys.add(key);
                }
            } else {
                activeKeys.remove(key);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Wake the CPU before doing any actual work
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // The wake lock is created once per process and reused by later broadcasts.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AttachmentController");
            }
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            // The 10-minute timeout (600,000 ms) releases the lock on its own if the release below
            // is never reached.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }

        initStatics(context);
        String path = intent.getStringExtra(pathExtra);
        // Broadcasts without a path do nothing. Otherwise the deletion runs on a new thread, which
        // is not awaited.
        if (path != null && !path.isEmpty()) {
            AttachmentFileDeleteTask task = new AttachmentFileDeleteTask(path, context, intent);
            Thread t = new Thread(task);
            t.start();
        }

        // Release the lock
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
