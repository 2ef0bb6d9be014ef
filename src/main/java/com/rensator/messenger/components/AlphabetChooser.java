/*
 * A vertical index strip that draws "#" and A to Z next to a divider line on its left edge.
 * onSizeChanged records the height and the centre x and picks between two modes: full mode, with
 * one row per letter, or compact mode when the height is below 27 item heights. Compact mode shows
 * only the end entries with bullets between them. setReversed flips the order, touches go to a
 * TouchDispatcher built with this view and 1, and setCallback only stores the listener.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.call.TouchDispatcher;

import app.popup.AlphabetIndicatorPanel;

import app.text.TextUtil;

import app.ui.ColorResources;
import app.ui.DimenIds;

import app.support.util.DateFormatter;

import listeners.AlphabetChooserListener;

public class AlphabetChooser extends View {

	public Paint paint;
	
	public Context context;

	public int dividerColor;

	public int textColor;

	public int textX;
	public int viewHeight;
	public int itemHeight;

	public String[] letters;

	public boolean compact;

	public int dividerSize;

	public AlphabetChooserListener callback;

	public AlphabetIndicatorPanel typeface;
	
	public boolean reversed;

	public AlphabetChooser(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Runs once: a second call returns at once because context is already set.
	 */
	private void init(final Context context2) {
		if (this.context != null)
			return;
		this.context = context2;
		textX = 0;
		viewHeight = 0;
		final float textSize = context2.getResources().getDimension(
				DimenIds.description_text_size);
		itemHeight = context2.getResources().getDimensionPixelSize(DimenIds.alphabet_chooser_item_height);
		textColor = TextUtil.getColorCompat(context2.getResources(),
				ColorResources.alphabet_chooser_text);
		setBackgroundColor(TextUtil.getColorCompat(context2.getResources(),
				ColorResources.alphabet_chooser_background));
		this.setOnTouchListener(new TouchDispatcher(this, 1));
		dividerColor = TextUtil.getColorCompat(context2.getResources(),
				ColorResources.divider);
		dividerSize = context2.getResources().getDimensionPixelSize(DimenIds.divider_size);
		// Index 0 holds "#" and indices 1 to 26 hold A to Z (i = 1 gives 'A', i = 26 gives 'Z');
		// onDraw relies on this fixed layout of 27 entries.
		letters = new String[27];
		letters[0] = "#";
		for (int i = 1; i < letters.length; ++i) {
			final String letter = String.valueOf((char) (i - 1 + 'A'));
			letters[i] = letter;
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		if (!isInEditMode())
			paint.setTypeface(DateFormatter.getLatoTypeface(context2));
		compact = false;
	}

	@Override
	public final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (paint == null)
			return;
		paint.setColor(dividerColor);
		paint.setStrokeWidth(dividerSize);
		canvas.drawLine(0, 0, 0, viewHeight, paint);
		paint.setColor(textColor);
		if (!compact) {
			final int count = letters.length;
			// Full mode spreads the rows evenly: a 1350 px tall view gives textY 50, so baselines
			// fall at 50, 100, up to 1350 at the very bottom.
			final int textY = viewHeight / count;
			if (reversed) {
				for (int i = 0; i < letters.length; ++i) {
					// Reversed order reads the array from the end, so row 0 shows "Z" and row 26
					// shows "#".
					final String letter = letters[ 26 - i];
					canvas.drawText(letter, textX, textY * (1 + i), paint);
				}
			} else {
				for (int i = 0; i < letters.length; ++i) {
					final String letter = letters[i];
					canvas.drawText(letter, textX, textY * (1 + i), paint);
				}
			}
		} else {
			// extra is the item row of the first bullet. With itemHeight 40 and height 600, the
			// normal order puts "#" at 40, "A" at 80, bullets from 120 to 560 and "Z" at 580;
			// reversed puts "Z" at 40, bullets from 80 to 520, "A" at 540 and "#" at 580.
			int extra = 2;

			if (reversed) {
				String end = letters[26];
				canvas.drawText(end, textX, itemHeight, paint);
				end = letters[1];
				canvas.drawText(end, textX, viewHeight - itemHeight / 2 - itemHeight, paint);
				end = letters[0];
				canvas.drawText(end, textX, viewHeight - itemHeight / 2, paint);
			} else {
				String start = letters[0];
				canvas.drawText(start, textX, itemHeight, paint);
				start = letters[1];
				canvas.drawText(start, textX, itemHeight*2, paint);

				String end = letters[26];
				canvas.drawText(end, textX, viewHeight - itemHeight / 2, paint);
				extra = 3;
			}
			// Three item heights are kept for the drawn letters, so (600 - 120) / 40 gives 12
			// bullets in the example above.
			final int midCount = (viewHeight - itemHeight*3) / itemHeight;
			for (int i = 0; i < midCount; ++i) {
				canvas.drawText("\u2022", textX, itemHeight * (i + extra), paint);
			}
		}
	}

	@Override
	public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final int itemCount = letters.length;
		final int neededHeight = itemHeight * itemCount;
		viewHeight = h;
		// Compact when the view cannot give each of the 27 entries a full itemHeight; 40 px items,
		// for example, need 1080 px.
		compact = h < neededHeight;
		textX = w / 2;
		invalidate();
	}

	public void setCallback(final AlphabetChooserListener callback2) {
		callback = callback2;
	}
	
	public void setReversed(boolean reverse) {
		if (reversed == reverse)
			return;
		reversed = reverse;
		invalidate();
	}
}
