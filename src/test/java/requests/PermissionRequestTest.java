package requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import types.PermissionRequestType;

/**
 * Each request type asks for the Android permissions its job needs on this Android version
 * (35 here), and a type is pending at most once.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    @Test
    public void typesMapToTheirPermissions() {
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                new PermissionRequest(PermissionRequestType.START_CALL).permissions);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO),
                new PermissionRequest(PermissionRequestType.VOICE_RECORDER).permissions);
        assertEquals(List.of(Manifest.permission.POST_NOTIFICATIONS),
                new PermissionRequest(PermissionRequestType.NOTIFICATIONS).permissions);
        assertEquals(List.of(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO),
                new PermissionRequest(PermissionRequestType.PICK_GALLERY_ATTACHMENT).permissions);
    }

    @Test
    public void storageWritesNeedNoPermissionOnNewAndroid() {
        assertTrue(new PermissionRequest(PermissionRequestType.DOWNLOAD_ATTACHMENT).permissions.isEmpty());
        assertTrue(new PermissionRequest(PermissionRequestType.SHARE_ATTACHMENT).permissions.isEmpty());
    }

    @Test
    public void requestsOfOneTypeAreEqualAfterGrants() {
        PermissionRequest pending = new PermissionRequest(PermissionRequestType.START_CALL);
        pending.permissions.remove(Manifest.permission.CAMERA);
        assertEquals(new PermissionRequest(PermissionRequestType.START_CALL), pending);
    }
}
