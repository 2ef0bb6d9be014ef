package com.rensator.android.library.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.call.CallWindowView;
import app.emoji.AppPreferences;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.media.CallStream;
import app.media.CameraSettings;
import app.store.DatabaseManager;
import app.tasks.BackgroundTask;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.messages.CallStatusMessage;

import owt.base.LocalStream;
import owt.base.MediaConstraints;

/**
 * The call screen's stream area: every stream gets a window, a tap pins one stream (mode 2) and a
 * second tap returns to the grid; each mode change is saved and announced. Speaker mode (1) keeps
 * re-choosing the loudest stream while two or more are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWindowLayoutTest {

    private final List<CallStatusMessage.EventType> events = new ArrayList<>();
    private final CallStatusMessage.CallStatusListener listener = new CallStatusMessage.CallStatusListener() {
        @Override
        public void onEvent(CallStatusMessage message) {
            events.add(message.getEventType());
        }
    };
    private Activity activity;
    private CallWindowLayout layout;

    @Before
    public void setUp() {
        DatabaseManager.instance = null;
        ApiClient.instance = null;
        CallManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new CallWindowLayout(activity, null);
        activity.setContentView(layout);
        MessageBus.getInstance().addListener(listener, CallStatusMessage.getType());
    }

    @After
    public void tearDown() {
        MessageBus.getInstance().removeListener(listener, CallStatusMessage.getType());
        DatabaseManager.boxStore.close();
        ApiClient.instance = null;
        CallManager.instance = null;
    }

    private static CallStream stream(String id) {
        CallStream stream = new CallStream(new LocalStream(new CameraSettings("camera"), new MediaConstraints.AudioTrackConstraints()));
        stream.streamId = id;
        return stream;
    }

    @Test
    public void tapPinsAStreamAndASecondTapReturnsToTheGrid() {
        layout.setAllowSingleStreamFocus(true);
        layout.setPlaceholder(android.R.string.ok);
        layout.addStream(stream("a"));
        layout.addStream(stream("b"));
        layout.addStream(stream("a"));
        assertEquals(2, layout.streamViews.size());
        assertEquals(View.GONE, layout.placeholderView.getVisibility());

        CallWindowView b = layout.streamViews.get("b");
        b.performClick();
        assertEquals(2, layout.getMode());
        assertEquals("b", layout.pinnedStreamId);
        assertEquals(View.GONE, layout.streamViews.get("a").getVisibility());
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(2, AppPreferences.getInstance(activity).getInt(0, ".call_window_layout_mode"));

        b.performClick();
        assertEquals(0, layout.getMode());
        assertNull(layout.pinnedStreamId);
        assertEquals(View.VISIBLE, layout.streamViews.get("a").getVisibility());
        assertTrue(events.contains(CallStatusMessage.EventType.CALL_WINDOW_LAYOUT_MODE_CHANGED));
    }

    @Test
    public void speakerModeRotatesOnlyWithTwoStreams() {
        layout.addStream(stream("a"));
        layout.setMode(1);
        assertNull(layout.pendingTask);
        assertEquals(View.VISIBLE, layout.streamViews.get("a").getVisibility());

        layout.addStream(stream("b"));
        BackgroundTask rotation = layout.pendingTask;
        assertEquals(11, rotation.kind);
        assertSame(layout, rotation.target);
        // One stream is shown alone; the other waits hidden.
        int visible = 0;
        for (CallWindowView view : layout.streamViews.values()) {
            if (view.getVisibility() == View.VISIBLE) {
                visible++;
            }
        }
        assertEquals(1, visible);
        assertSame(layout.speakerView, layout.streamViews.get("a"));
    }
}
