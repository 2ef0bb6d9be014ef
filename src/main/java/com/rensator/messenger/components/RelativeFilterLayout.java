/*
 * Relative layout that refuses touch events delivered while another window covers it. On the down
 * touch of such a gesture it shows a dialog titled with the app name.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;

import app.support.util.DateFormatter;

import app.ui.ResourceKeys;

public class RelativeFilterLayout extends RelativeLayout {

    public Context context;
    
    public RelativeFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public final boolean onFilterTouchEventForSecurity(MotionEvent event) {
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DateFormatter.showThreeButtonDialog(context, ResourceKeys.app_name, StringResourceIds.hash_80493c0fe3180d450bdfd8b8ba4eac5c, -1, null, -1, null);
            }
            // Returning false drops the event, so neither this layout nor its children act on
            // touches made through an overlay.
            return false;
        }
        return super.onFilterTouchEventForSecurity(event);
    }
}
