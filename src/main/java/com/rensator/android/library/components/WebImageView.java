/*
 * An ImageView that shows a picture for either a url or an attachment preview, falling back to a
 * configured resource when there is nothing to show or the load fails. setUrl and setAttachment
 * register the view with the MessageBus on first use and start a background thread for the load.
 * Results come back through onEvent, which matches them to the current url and hands the file path
 * to the UI thread. showLoadedImage then draws that path with Picasso. The detached flag, kept by
 * the attach and detach callbacks, makes onEvent drop successful results while the view is off
 * screen.
 */
package com.rensator.android.library.components;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.model.Attachment;

import app.tasks.BackgroundTask;

import app.dispatch.TaskRunnable;

import java.io.File;

import app.emoji.MessageBus;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class WebImageView extends ImageView
        implements ImageMessage.ImageListener {

    /**
     * The key that onEvent compares incoming messages against; null means no url is shown.
     */
    public String url;

    public Context context;
    public Attachment attachment;

    /**
     * A value of -1 in this field and in the two padding fields means "not configured", so
     * applyFallback and showLoadedImage leave that attribute unchanged.
     */
    public int fallbackResId;
    public int loadedPadding;
    public int fallbackPadding;
    public ScaleType loadedScale, fallbackScale;
    public boolean initialized;
    public boolean detached;

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.fallbackResId = -1;
        this.loadedPadding = -1;
        this.fallbackPadding = -1;
        this.initialized = false;
        this.detached = false;
    }

    /**
     * Called with a local file path. Picasso's memory cache is bypassed in both directions, so a
     * file rewritten at the same path is read again rather than served from memory.
     */
    public static void showLoadedImage(WebImageView view, String path) {
        if(view.loadedPadding > -1)
            view.setPadding(view.loadedPadding, view.loadedPadding, view.loadedPadding, view.loadedPadding);
        if(view.loadedScale != null)
            view.setScaleType(view.loadedScale);

        Picasso service = Picasso.get();
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        RequestCreator request = service.load(uri);
        request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        request.into(view);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        // An empty url counts as no url: the field is cleared so later messages no longer match,
        // and the fallback is shown.
        if(url == null || url.isEmpty()) {
            this.url = null;
            applyFallback();
            return;
        }

        // The listener is added only on the first non-null url; setting the same url again returns
        // early and starts no second load.
        if(this.url == null) {
            MessageBus.getInstance().addListener(this, ImageMessage.getType());
        } else {
            if(this.url.equals(url))
                return;
        }

        this.url = url;
        // Load the image for the url in the background
        new Thread(new BackgroundTask(this, 14)).start();
    }

    public void setAttachment(Attachment attachment) {
        // Attachments without a preview, or rejected ones, show the fallback without starting a
        // load.
        if(attachment == null || !attachment.getHasPreview() || attachment.isRejected()) {
            applyFallback();
            return;
        }

        if(this.attachment == null) {
            MessageBus.getInstance().addListener(this, ImageMessage.getType());
        } else {
            // Equal attachments are skipped, as with repeated urls in setUrl.
            if(this.attachment.equals(attachment))
                return;
        }

        this.attachment = attachment;
        // Load the attachment preview in the background
        new Thread(new TaskRunnable(11, this, attachment)).start();
    }

    /**
     * Each of the three fallback settings is applied only if it was configured, so a view with no
     * fallback resource keeps whatever image it already shows.
     */
    public final void applyFallback() {
        if(fallbackPadding > -1)
            setPadding(fallbackPadding, fallbackPadding, fallbackPadding, fallbackPadding);
        if(fallbackScale != null)
            setScaleType(fallbackScale);
        if(fallbackResId != -1)
            setImageResource(fallbackResId);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        detached = false;
    }

    /**
     * The listener is removed only when the hosting Activity is finishing. A view detached for any
     * other reason stays registered but ignores successful results until it is attached again.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        detached = true;

        if(context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if(activity.isFinishing())
                MessageBus.getInstance().removeListener(this, ImageMessage.getType());
        }
    }

    public void setFallbackResId(int fallbackResId) {
        this.fallbackResId = fallbackResId;
    }

    public void setLoadedPadding(int loadedPadding) {
        this.loadedPadding = loadedPadding;
    }


    public void setFallbackPadding(int fallbackPadding) {
        this.fallbackPadding = fallbackPadding;
    }

    public void setLoadedScale(ScaleType loadedScale) {
        this.loadedScale = loadedScale;
    }

    public void setFallbackScale(ScaleType fallbackScale) {
        this.fallbackScale = fallbackScale;
    }

    @Override
    public void onEvent(ImageMessage message) {
        ImageMessage.EventType eventType = message.getEventType();
        String key = message.getUrl();

        // Messages for other urls are ignored. Success events are applied only while attached. A
        // failure switches to the fallback. Any other event type does nothing.
        if(key != null && key.equals(this.url)) {
            if(eventType == ImageMessage.EventType.IMAGE_FROM_CACHE
                || eventType == ImageMessage.EventType.DOWNLOAD_IMAGE_SUCESS) {
                String path = message.getPath();
                if (detached)
                    return;
                // post moves the work onto the view's UI thread, because onEvent may be called
                // from the loading thread.
                post(new TaskRunnable(12, this, path));
            } else {
                if(eventType == ImageMessage.EventType.DOWNLOAD_IMAGE_FAILED)
                    post(this::applyFallback);
            }
        }
    }
}
