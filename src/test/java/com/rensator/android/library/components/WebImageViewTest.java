package com.rensator.android.library.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.rensator.android.library.messages.ImageMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.emoji.MessageBus;

/**
 * An image view of a url (an avatar, a provider's logo): a failed download, told on the download's
 * thread, shows the fallback on the UI thread, and a view that a list detached and attached again
 * still shows the image that arrives for it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {

    /** Notes the thread that pads the view. */
    static final class Padded extends WebImageView {
        Thread paddedOn;

        Padded(Activity activity) {
            super(activity, null);
        }

        @Override
        public void setPadding(int left, int top, int right, int bottom) {
            super.setPadding(left, top, right, bottom);
            paddedOn = Thread.currentThread();
        }
    }

    @Test
    public void fallbackOnTheUiThreadAndTheImageAfterReattaching() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        Padded image = new Padded(activity);
        image.setFallbackPadding(7);
        list.addView(image);
        image.url = "https://example.invalid/logo.png";
        MessageBus.getInstance().addListener(image, ImageMessage.getType());
        image.paddedOn = null;

        Thread download = new Thread(() -> MessageBus.getInstance().post(new ImageMessage(ImageMessage.EventType.DOWNLOAD_IMAGE_FAILED, image.url)));
        download.start();
        download.join();
        assertNull(image.paddedOn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), image.paddedOn);
        assertEquals(7, image.getPaddingLeft());

        list.removeView(image);
        list.addView(image);
        MessageBus.getInstance().post(new ImageMessage(ImageMessage.EventType.DOWNLOAD_IMAGE_SUCESS, image.url, "/nonexistent/logo.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(image.initialized);
    }
}
