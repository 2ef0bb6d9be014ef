package com.rensator.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import app.call.CallWindowView;
import app.config.AppConfig;
import app.emoji.CallManager;
import app.media.CameraSettings;
import app.media.MediaUtils;
import app.ui.DrawableIds;
import backend.Backend;
import owt.base.LocalStream;
import owt.base.MediaConstraints;
import owt.conference.ConferenceClient;
import owt.conference.ConferenceClientConfiguration;

/**
 * Alice's app starts a thread's call from the chat's call action; Bob is in the thread and joins
 * from his phone (a conference client with the token the backend replacement gives him, and the
 * RPCs his app sends). The call screen shows the room's members and its buttons act on the call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallActivityTest {
    static Backend backend;
    static int run;
    String alice, bob;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
    }

    /**
     * A phone with a front and a back camera and a microphone, on which the user allowed both (the
     * call code is for the devices MediaUtils.isUnsupportedDevice names, phones that are not x86).
     */
    static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        MediaUtils.unsupportedDevice = true;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21 /* HAL BLOB: JPEG */, new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Alice, signed in on the phone, and Bob, both of a company. */
    Account signIn() throws Exception {
        run++;
        alice = backend.addUser("alice" + run, "secret-a", "Alice", "Smith");
        bob = backend.addUser("bob" + run, "secret-b", "Bob", "Jones");
        backend.setCompany(alice, "acme", "Acme");
        backend.setCompany(bob, "acme", "Acme");
        phone();
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(client.login("alice" + run, "secret-a"));
        return client.syncAccounts().get(0);
    }

    /** A thread of Alice's with Bob in it. */
    Chat thread(boolean mixing) throws Exception {
        Account account = signIn();
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        HashMap<String, Object> params = new HashMap<>();
        params.put("subject", "team");
        params.put("extraMembers", Collections.singletonList(bob));
        params.put("settings", Collections.singletonMap("conferenceMixing", mixing));
        String threadJid = (String) client.apiClient.call(params, "chat", "createThread");
        return client.findChatByJid(threadJid, account, false, true);
    }

    /** From the launcher to the main screen, where the chat's call action opens the call screen. */
    static CallActivity call(Chat chat) throws Exception {
        CallActivity call = callScreen(chat);
        await(() -> call.callSession.publication);
        return call;
    }

    static CallActivity callScreen(Chat chat) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) StartTest.launch("call-main");
        online();
        main.openCall(chat.getId());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    /**
     * Signed in, the app goes online, so that the call's events reach it over XMPP: it is
     * connected, and the server has its presence (which it hears back).
     */
    static void online() throws Exception {
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        Account account = client.getCurrentAccount();
        await(() -> {
            XmppConnection xmpp = ApiClient.isAccountConnected(account) ? client.getXmppConnection(account, false) : null;
            if (xmpp == null) return null;
            synchronized (xmpp.presenceResources) {
                List<String> resources = xmpp.presenceResources.get(account.getJid());
                return resources != null && !resources.isEmpty() ? true : null;
            }
        });
    }

    /** Bob's phone joins the call: his conference client and his app's RPCs. */
    ConferenceClient bobJoins(String threadJid) throws Exception {
        Map<String, Object> connect = (Map<String, Object>) backend.callAs(bob, "chat/getWebRtcConnectInfo", Map.of("for", threadJid, "role", "presenter"));
        ConferenceClient client = new ConferenceClient(ConferenceClientConfiguration.builder().build());
        client.join((String) connect.get("token"), null);
        client.publish(new LocalStream(new CameraSettings("bob"), new MediaConstraints.AudioTrackConstraints()), null, null);
        backend.callAs(bob, "chat/webRtcRoomSessionAction", Map.of("room", connect.get("roomUuid"), "action", "joined"));
        return client;
    }

    /** Alice's own stream as the backend sees it on the conference server. */
    Map<String, Object> aliceStream(CallActivity call) throws Exception {
        CallManager manager = call.callSession;
        Object user = backend.callAs(alice, "chat/getWebRTCRoomUsers", Map.of("room", manager.callInfo.roomId, "id", "", "streams", true));
        for (Object each : user instanceof List ? (List<Object>) user : List.of(user)) {
            Map<String, Object> participant = (Map<String, Object>) each;
            if (alice.equals(participant.get("id"))) {
                return (Map<String, Object>) ((Map<String, Object>) participant.get("streams")).get(manager.publication.id());
            }
        }
        return null;
    }

    /** The call events of a chat's history at the backend, as "type user". */
    List<String> events(Chat chat) throws Exception {
        Object history = chat.isMultiUserChat() ? backend.callAs(bob, "chat/getMessages", Map.of("threadJid", chat.getJid()))
                : backend.callAs(bob, "chat/getChatMessages", Map.of("conversation", alice));
        List<String> events = new ArrayList<>();
        for (Object m : (List<Object>) history) {
            Map<String, Object> payload = (Map<String, Object>) ((Map<String, Object>) m).get("payload");
            if (payload != null) events.add(payload.get("messageType") + " " + payload.get("userJid"));
        }
        return events;
    }

    static int icon(View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startedCallShowsTheRoomsMembers() throws Exception {
        Chat thread = thread(false);
        CallActivity call = call(thread);
        assertEquals("team", call.chatSubjectView.getText().toString());
        bobJoins(thread.getJid());
        CallWindowView bobWindow = await(() -> {
            for (CallWindowView view : call.callWindowLayout.streamViews.values()) {
                if (view.nameView.getVisibility() == View.VISIBLE) return view;
            }
            return null;
        });
        assertEquals("Bob Jones", bobWindow.nameView.getText().toString());
        assertEquals(1, call.callWindowLayout.streamViews.size());
        StartTest.save(call, "call");
    }

    @Test
    public void muteAndCameraSwitchActOnTheOwnStream() throws Exception {
        CallActivity call = call(thread(false));
        CallManager manager = call.callSession;
        call.muteAudioButton.performClick();
        await(() -> icon(call.muteAudioButton) == DrawableIds.icon_microphone_mute_white ? true : null);
        assertEquals(false, aliceStream(call).get("audioEnabled"));
        call.muteVideoButton.performClick();
        await(() -> icon(call.muteVideoButton) == DrawableIds.icon_video_mute_white ? true : null);
        assertEquals(false, aliceStream(call).get("videoEnabled"));
        call.muteAudioButton.performClick();
        await(() -> icon(call.muteAudioButton) == DrawableIds.icon_microphone_white ? true : null);
        assertEquals(true, aliceStream(call).get("audioEnabled"));

        assertTrue(manager.mirrorOwnVideo);
        call.findViewById(app.ui.IdRes.call_switch_camera_button).performClick();
        assertFalse(manager.mirrorOwnVideo);
        assertTrue(manager.cameraCapturer.getDeviceName().contains("Facing back"));
    }

    @Test
    public void pictureInPictureHidesTheControls() throws Exception {
        CallActivity call = call(thread(false));
        call.findViewById(app.ui.IdRes.call_pip_button).performClick();
        assertTrue(call.isInPictureInPictureMode());
        // the system tells the screen of the mode it put it in (Robolectric's shadow does not)
        call.onPictureInPictureModeChanged(true, call.getResources().getConfiguration());
        assertEquals(View.GONE, call.bottomLayout.getVisibility());
        assertEquals(View.GONE, call.chatSubjectView.getVisibility());
        call.onPictureInPictureModeChanged(false, call.getResources().getConfiguration());
        assertEquals(View.VISIBLE, call.bottomLayout.getVisibility());
    }

    @Test
    public void endingTheCallLeavesTheRoom() throws Exception {
        Chat thread = thread(false);
        CallActivity call = call(thread);
        bobJoins(thread.getJid());
        String room = call.callSession.callInfo.roomId;
        call.findViewById(app.ui.IdRes.end_call_button).performClick();
        await(() -> call.isFinishing() ? true : null);
        Map<String, Object> left = await(() -> {
            Map<String, Object> data = (Map<String, Object>) backend.callAs(bob, "chat/getWebRTCRoom", Map.of("room", room));
            return ((List<Object>) data.get("users")).size() == 1 ? data : null;
        });
        assertEquals(bob, ((Map<String, Object>) ((List<Object>) left.get("users")).get(0)).get("id"));
        List<String> events = await(() -> {
            List<String> found = events(thread);
            return found.size() == 3 ? found : null;
        });
        assertEquals(List.of("CONFERENCE_STARTED " + alice, "CONFERENCE_JOINED " + bob, "CONFERENCE_LEFT " + alice), events);
    }

    @Test
    public void mixedCallTakesAttentionBackgroundAndRecording() throws Exception {
        backend.features.put("conferenceRecording", true);
        Chat thread = thread(true);
        CallActivity call = call(thread);
        await(() -> call.callSession.getActiveStreamId());
        assertEquals(View.VISIBLE, call.attentionRequestButton.getVisibility());
        assertEquals(View.VISIBLE, call.virtualBackgroundButton.getVisibility());
        assertEquals(View.VISIBLE, call.recordButton.getVisibility());

        call.attentionRequestButton.performClick();
        await(() -> icon(call.attentionRequestButton) == DrawableIds.hand_down_icon ? true : null);
        assertEquals(true, aliceStream(call).get("attention_request"));
        call.virtualBackgroundButton.performClick();
        await(() -> icon(call.virtualBackgroundButton) == DrawableIds.background_normal ? true : null);
        assertEquals("blur", aliceStream(call).get("virtualBg"));

        call.recordButton.performClick();
        String room = call.callSession.callInfo.roomId;
        await(() -> ((String) ((Map<String, Object>) backend.callAs(alice, "chat/getWebRTCRoom", Map.of("room", room))).get("recordingId")).isEmpty() ? null : true);
        await(() -> icon(call.recordButton) == com.rensator.android.library.DrawableResourceIds.emoji_1f534 ? true : null);
        StartTest.save(call, "call-mixed");
    }

    @Test
    public void callInAClosedThreadIsRefused() throws Exception {
        Chat thread = thread(false);
        backend.callAs(alice, "chat/closeThread", Map.of("threadJid", thread.getJid()));
        CallActivity call = callScreen(thread);
        await(() -> call.isFinishing() ? true : null);
        assertEquals(call.getString(com.rensator.android.library.StringResourceIds.call_error_blocked),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(call.callSession.hasChat());
    }

    @Test
    public void declinedOneToOneCallEnds() throws Exception {
        Account account = signIn();
        backend.callAs(bob, "chat/getConversation", Map.of("conversation", alice));
        Chat chat = ApiClient.getInstance(RuntimeEnvironment.getApplication()).loadChat(bob, account, false);
        CallActivity call = call(chat);
        backend.callAs(bob, "chat/webRtcRoomSessionAction", Map.of("room", call.callSession.callInfo.roomId, "action", "rejected"));
        await(() -> call.isFinishing() ? true : null);
        List<String> events = await(() -> {
            List<String> found = events(chat);
            return found.size() == 3 ? found : null;
        });
        assertEquals(List.of("CONFERENCE_STARTED " + alice, "CONFERENCE_REJECTED " + bob, "CONFERENCE_ENDED " + alice), events);
    }

    /** The first non-null answer within 10 s; the device's clock runs as the wait does. */
    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            T value = check.call();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
