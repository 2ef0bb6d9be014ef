package com.rensator.android.library.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.rensator.android.library.model.Attachment;
import com.rensator.messenger.services.AppRun;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.emoji.AppPreferences;
import app.media.MediaUtils;

/**
 * A decrypted copy of an attachment lives one minute after the app finds it: an alarm keyed by its
 * md5 deletes it, and the planned removal, kept encrypted in the settings, is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentControllerTest {

    @Test
    public void decryptedCopyIsDeletedByItsAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Attachment attachment = new Attachment();
        attachment.setName("report.pdf");
        File copy = new File(MediaUtils.baseDir, "plain.pdf");
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write("the report".getBytes(StandardCharsets.UTF_8));
        }
        attachment.setMd5sum(MediaUtils.computeMd5(copy.getPath()));
        File decrypted = new File(AttachmentController.getFilePath(attachment));
        assertTrue(copy.renameTo(decrypted));

        assertEquals(decrypted.getPath(), AttachmentController.findExistingFile(app, attachment));
        AppPreferences settings = AppPreferences.getInstance(app);
        assertEquals(1, settings.getStringSetSetting(".planned_file_removal", new HashSet<>()).size());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertTrue(shadowOf(alarm.operation).getSavedIntent().hasCategory(attachment.getMd5sum()));
        assertEquals(System.currentTimeMillis() + 60000L, alarm.triggerAtTime, 5000L);

        alarms.fireAlarm(alarm);
        AppRun.await(() -> decrypted.exists() ? null : true);
        AppRun.await(() -> settings.getStringSetSetting(".planned_file_removal", new HashSet<>()).isEmpty() ? true : null);
        assertFalse(decrypted.exists());
    }
}
