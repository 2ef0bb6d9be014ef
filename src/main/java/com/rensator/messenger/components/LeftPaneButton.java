/*
 * Inflates a left-pane icon button whose selection state dims or brightens the icon and shows or
 * hides a coloured indicator view. The type passed to setLeftPaneType picks the icon, some from
 * fixed drawables and some from the app configuration. Outside the layout editor the button
 * registers for theme-update messages on the shared message bus and answers each by posting a view
 * update task. It unregisters on detach only when its activity is finishing.
 */
package com.rensator.messenger.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensator.android.library.messages.ThemeUpdateMessage;

import app.config.AppConfig;
import theme.ThemeColor;

import app.emoji.MessageBus;

import colors.ColorUtils;

import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.ui2.ViewUpdateTask;

public class LeftPaneButton extends RelativeLayout implements ThemeUpdateMessage.ThemeUpdateListener {

    public ColorTransitionView colorView;

    public RelativeLayout innerLayout;
    public ImageView imageView;

    public Context context;
    public int leftPaneType;

    public LeftPaneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Without an inflater the constructor stops early and every child view field stays null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null)
            return;

        inflater.inflate(LayoutIds.left_pane_button, this);

        innerLayout = (RelativeLayout) findViewById(IdRes.left_pane_button_inner_layout);
        ColorUtils.applyThemeColor(innerLayout, ThemeColor.MAIN_ACTIVE, false);

        colorView = (ColorTransitionView) findViewById(IdRes.left_pane_button_color);
        colorView.setThemeColor(ThemeColor.MAIN_ACTIVE);
        colorView.setVisibility(View.GONE);

        imageView = (ImageView) findViewById(IdRes.left_pane_button_image);
        // Half alpha is the unselected look; setSelected switches to full alpha.
        imageView.setAlpha(0.5f);

        // The message bus is only touched outside the layout editor preview.
        if(!this.isInEditMode()) {
            MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        }
    }

    public int getLeftPaneType() { return leftPaneType; }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A detach while the activity keeps running leaves the listener registered, so theme
        // messages still reach the button; it is removed only once the hosting activity is
        // finishing.
        if(this.context instanceof Activity && ((Activity)this.context).isFinishing()) {
            MessageBus.getInstance().removeListener(this, ThemeUpdateMessage.getType());
        }
    }

    @Override
    public void onEvent(final ThemeUpdateMessage event) {
        // The update does not run inside the event callback; it is queued on the view and runs
        // later.
        this.post(new ViewUpdateTask(this, 20));
    }

    public void setLeftPaneType(final int left_pane_type) {

        this.leftPaneType = left_pane_type;

        // Types 1 to 4 take their icons from AppConfig. A type outside 0 to 5 is stored but keeps
        // the current icon.
        if(left_pane_type == 0) {
            imageView.setImageResource(DrawableIds.icon_balloon_white);
            return;
        }
        if(left_pane_type == 3) {
            int camera_icon = AppConfig.getInstance().cameraIcon;
            imageView.setImageResource(camera_icon);
            return;
        }
        if(left_pane_type == 2) {
            int contacts_icon = AppConfig.getInstance().contactsIcon;
            imageView.setImageResource(contacts_icon);
            return;
        }
        if(left_pane_type == 1) {
            int news_icon = AppConfig.getInstance().newsIcon;
            imageView.setImageResource(news_icon);
            return;
        }
        if(left_pane_type == 4) {
            int tasks_icon = AppConfig.getInstance().tasksIcon;
            imageView.setImageResource(tasks_icon);
            return;
        }
        if(left_pane_type == 5) {
            imageView.setImageResource(DrawableIds.icon_document_white);
        }

    }

    @Override
    public void setSelected(final boolean selected) {
        // An unchanged state returns early and skips the alpha and visibility changes.
        if(this.isSelected() == selected)
            return;
        super.setSelected(selected);
        if(selected) {
            imageView.setAlpha(1f);
            colorView.setVisibility(View.VISIBLE);
            return;
        }
        imageView.setAlpha(0.5f);
        colorView.setVisibility(View.GONE);
    }
}
