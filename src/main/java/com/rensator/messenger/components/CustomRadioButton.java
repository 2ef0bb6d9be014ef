/*
 * Hand-drawn radio indicator: a filled inner dot coloured by the checked state, inside a stroked
 * outer ring. Both are centred in the view, and their sizes are scaled from its width in
 * onSizeChanged. State changes go through setOn, which tells an optional ChatToggleListener about
 * switching on and lets it refuse switching off. A click always tries to switch on.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.text.TextUtil;
import t1.BaseActivity;
import app.ui.ColorResources;

import theme.ThemeColor;

import colors.ColorUtils;

import listeners.ChatToggleListener;

public class CustomRadioButton extends View {

	public Paint paint;
	
	public int innerRadius;
	public int ringInset;
	public int ringStrokeWidth;
	
	public boolean checked;
	
	public int ringColor;
	public int fillColor;
    public int offColor;

	public ChatToggleListener toggleCallback;
	
	public CustomRadioButton(BaseActivity activity) {
		super(activity);
		
		initView(activity);
	}
	
	public CustomRadioButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		initView(context);
	}

	public final void initView(Context context) {
		if(paint != null) {
			return;
		}

		checked = false;

		ringColor = TextUtil.getColorCompat(context.getResources(), ColorResources.custom_radio_button_ring);
		fillColor = ColorUtils.getThemeColor(ThemeColor.BUTTON);
		offColor = TextUtil.getColorCompat(context.getResources(), ColorResources.custom_radio_button_off);

		// Fallback sizes that stand until onSizeChanged computes real ones.
		ringStrokeWidth = 1;
		ringInset = 0;

		innerRadius = 0;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(checked) {
			paint.setColor(fillColor);
		}
		else {
            paint.setColor(offColor);
        }
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, paint);

		paint.setColor(ringColor);
		paint.setStrokeWidth(ringStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// The ring radius comes from width alone; with w 48 it is 24 - 12 = 12, around a dot of
		// radius 8.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) - ringInset, paint);
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Each size is clamped to at least 1 pixel so very small views still draw. Example: w 48
		// gives inset 12, inner radius 8 and stroke 1.
		ringInset = w / 4;
		if(ringInset < 1) {
			ringInset = 1;
		}

		innerRadius = w / 6;
		if(innerRadius < 1) {
			innerRadius = 1;
		}
		
		ringStrokeWidth = w / 32;
		if(ringStrokeWidth < 1) {
			ringStrokeWidth = 1;
		}
	}
	
	public void setOn(boolean flag) {
		if(checked == flag) {
			return;
		}
		// onToggledOn fires before checked changes; nothing after it can cancel switching on.
		if(toggleCallback != null) {
			if(flag) {
				toggleCallback.onToggledOn();
			}
			else {
				// The callback may veto switching off
				if(!toggleCallback.canToggleOff()) {
                    return;
                }
			}
		}
		checked = flag;
		invalidate();
	}

	public void setToggleCallback(ChatToggleListener callback) {
		toggleCallback = callback;
	}
	
	@Override
	public final boolean performClick() {
		// A click never switches off, so clicking a checked button leaves it checked; only
		// setOn(false) turns it off.
		setOn(true);

		return super.performClick();
	}
}
