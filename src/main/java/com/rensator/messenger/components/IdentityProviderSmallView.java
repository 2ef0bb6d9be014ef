/*
 * A compact IdentityProviderBaseView that inflates its own small layout and binds the inherited
 * image, title and emblem fields from it. The emblem is given the gray button background colour
 * and a small white cross drawable.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.rensator.android.library.components.WebImageView;

import app.ui.ColorResources;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.text.TextUtil;

import app.ui2.IdentityProviderBaseView;

public class IdentityProviderSmallView extends IdentityProviderBaseView {

    public IdentityProviderSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        // A non-null title means the layout is already inflated, so a repeat call does not add the
        // children a second time.
        if (title != null) return;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, nothing is inflated and every field stays unbound.
        if (layoutInflater == null) return;

        layoutInflater.inflate(LayoutIds.identity_provider_small_view, this);

        image = (WebImageView) findViewById(IdRes.identity_provider_view_image);
        title = (CustomTextView) findViewById(IdRes.identity_provider_view_text);
        emblem = (EmblemView) findViewById(IdRes.identity_provider_view_emblem);
        emblem.setEmblemColor(TextUtil.getColorCompat(context.getResources(), ColorResources.gray_button_background));
        emblem.setEmblemResId(DrawableIds.icon_cross_small_white);
    }
}
