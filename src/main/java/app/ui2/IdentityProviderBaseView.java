/*
 * Abstract RelativeLayout that shows an identity provider as a title plus a web image, with an
 * optional remove emblem. Subclasses create the child views in initView, which runs from the
 * constructor. setIdentityProvider fills in the title and picks the large or small image according
 * to the subclass. It also subscribes the view to ImageMessage events. When an event for the
 * current image URL arrives, a ViewUpdateTask with code 19 is posted 16 ms later. updateVisibility
 * decides which of image, title and emblem are shown, and is called again whenever the provider,
 * the hide flag or the remove listener changes.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.emoji.MessageBus;
import app.listeners.ClickActionListener;
import com.rensator.android.library.components.WebImageView;
import com.rensator.android.library.messages.ImageMessage;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.EmblemView;
import com.rensator.messenger.components.IdentityProviderSmallView;

public abstract class IdentityProviderBaseView extends RelativeLayout implements ImageMessage.ImageListener {

    public static final int DEFAULT_STYLE;
    /**
     * Defaults to true in both constructors, and is set before initView runs.
     */
    public boolean hideNameWhenImageLoaded;
    public EmblemView emblem;
    public WebImageView image;
    public IdentityProvider identityProvider;
    public final Context context;
    public OnClickListener removeClickListener;
    public CustomTextView title;

    static {
        DEFAULT_STYLE = 0;
    }

    public IdentityProviderBaseView(Context context) {
        super(context);
        this.hideNameWhenImageLoaded = true;
        this.context = context;
        // initView runs inside the super constructor chain, so a subclass's own field initializers
        // have not run yet. It must assign title and image, because the methods below dereference
        // them without null checks.
        this.initView(context);
    }

    public IdentityProviderBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hideNameWhenImageLoaded = true;
        this.context = context;
        this.initView(context);
    }

    public abstract void initView(Context context);

    public final void updateVisibility() {
        // Only these two subclasses are handled; any other subclass gets no visibility change.
        if (this instanceof IdentityProviderSmallView) {
            this.image.setVisibility(View.VISIBLE);
            // In the small view the image is always visible; the title is hidden only when the
            // flag is set and the image has initialized.
            if (this.hideNameWhenImageLoaded && this.image.initialized) {
                this.title.setVisibility(View.GONE);
            } else {
                this.title.setVisibility(View.VISIBLE);
            }
            if (this.emblem != null) {
                // The emblem is shown only while a remove listener is stored.
                if (this.removeClickListener != null) {
                    this.emblem.setVisibility(View.VISIBLE);
                } else {
                    this.emblem.setVisibility(View.GONE);
                }
            }
        } else if (this instanceof IdentityProviderView) {
            // The large view shows exactly one of image or title, and it never shows the emblem.
            if (this.image.initialized) {
                this.image.setVisibility(View.VISIBLE);
                this.title.setVisibility(View.GONE);
            } else {
                this.image.setVisibility(View.GONE);
                this.title.setVisibility(View.VISIBLE);
            }
            if (this.emblem != null) {
                this.emblem.setVisibility(View.GONE);
            }
        }
    }

    public IdentityProvider getIdentityProvider() {
        return this.identityProvider;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is removed only when the owning Activity is finishing. An ordinary detach
        // keeps the subscription, and a context that is not an Activity never removes it here.
        if ((this.context instanceof Activity) && ((Activity) this.context).isFinishing()) {
            MessageBus.getInstance().removeListener(this, ImageMessage.getType());
        }
    }

    @Override
    public void onEvent(ImageMessage imageMessage) {
        String url = imageMessage.getUrl();
        // Events whose URL is null, or that belong to another image, are ignored.
        if (url != null && url.equals(this.image.getUrl())) {
            this.postDelayed(new ViewUpdateTask(this, 19), 16);
        }
    }

    public void setHideNameWhenImageIsLoaded(boolean hide) {
        this.hideNameWhenImageLoaded = hide;
        updateVisibility();
    }

    public void setIdentityProvider(IdentityProvider identityProvider) {
        this.identityProvider = identityProvider;
        // A null provider is stored, but the title, image and visibility are left as they were.
        if (identityProvider == null) {
            return;
        }

        this.title.setText(identityProvider.getTitle());
        MessageBus.getInstance().addListener(this, ImageMessage.getType());
        if (this instanceof IdentityProviderView) {
            this.image.setUrl(this.identityProvider.getImageLargePath());
        } else {
            // IdentityProviderView loads the large image; every other subclass loads the small
            // one.
            this.image.setUrl(this.identityProvider.getImageSmallPath());
        }
        updateVisibility();
    }

    public void setOnRemoveClickListener(OnClickListener onClickListener) {
        // Without an emblem, the listener is not even stored, so removeClickListener stays as it
        // was.
        if (this.emblem == null) {
            return;
        }

        this.removeClickListener = onClickListener;
        if (this.removeClickListener == null) {
            this.emblem.setOnClickListener(null);
            updateVisibility();
            return;
        }

        // The caller's listener is not attached directly; the emblem gets a ClickActionListener
        // with code 6 bound to this view.
        this.emblem.setOnClickListener(new ClickActionListener(this, 6));
        updateVisibility();
    }
}
