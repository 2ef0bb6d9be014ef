/*
 * Shows the root screen with the large logo. It locks orientation to the one it started in, paints
 * the background, keeps a redirect path when launched with a data URI, loads the logo with Picasso
 * on resume and cancels that load on stop.
 */
package com.rensator.messenger;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.ColorResources;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import t1.BaseActivity;

import app.text.TextUtil;

import com.squareup.picasso.Picasso;

public class RootActivity extends BaseActivity {

    /**
     * Null when the layout has no logo view; both lifecycle hooks check it.
     */
    public ImageView logoView;

    @Override
    public final int getThemeColorIndex() {
        return TextUtil.getColorCompat(getResources(), ColorResources.activity_background);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_root);

        // Lock the orientation the activity was started in
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(IdRes.root_activity_layout);

        // Some layouts use the large-screen container id instead, so the normal id is tried first
        // and this one second.
        if(rootLayout == null) {
            rootLayout = (RelativeLayout) findViewById(IdRes.root_activity_large_layout);
        }

        rootLayout.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.activity_background));

        final Intent intent = getIntent();
        // redirectUrlSuffix is set only when the launching intent carries a data URI; otherwise it
        // is left untouched.
        if(intent != null && intent.getData() != null) {
            redirectUrlSuffix = TextUtil.getRedirectPath(this, intent);
        }

        logoView = (ImageView) rootLayout.findViewById(IdRes.image_view_logo);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if(logoView != null) {
            // Loading on resume and cancelling in onStop gives each visible period one load and
            // one matching cancel.
            Picasso.get().load(DrawableIds.logo_big).into(logoView);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        if(logoView != null) {
            Picasso.get().cancelRequest(logoView);
        }
    }
}
