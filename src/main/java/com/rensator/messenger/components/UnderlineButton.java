/*
 * Single-line, end-ellipsized text button that paints an underline beneath its text while
 * selected. init gives the TextView and a private Paint the same text size and typeface, so the
 * Paint's measurements match the shown text. updateUnderline runs from onSizeChanged and
 * setPadding and centres a bar as wide as the measured label at the bottom of the content area.
 * onDraw draws that bar after the text whenever isSelected is true.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import colors.ColorUtils;
import app.support.util.DateFormatter;
import app.text.TextUtil;
import theme.ThemeColor;
import app.ui.ColorResources;
import app.ui.DimenIds;

public class UnderlineButton extends TextView {

    public int underlineColor;
    public int underlineHeight;

    public int contentWidth, contentHeight;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public Rect textBounds;
    public RectF underlineRect;

    public Paint paint;

    public UnderlineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnderlineButton(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {

        // Returns early once paint exists, keeping the current setup.
        if(paint != null) return;

        contentWidth = 0;
        contentHeight = 0;

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();
        paddingBottom = getPaddingBottom();

        Resources res = context.getResources();
        float textSize = res.getDimension(DimenIds.label_text_size);
        underlineHeight = res.getDimensionPixelSize(DimenIds.underline_button_underline_height);

        underlineColor = TextUtil.getColorCompat(context.getResources(), ColorResources.white_button_background);

        textBounds = new Rect();
        underlineRect = new RectF();

        paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);

        // Same pixel size as the Paint, so the measured label width matches the drawn text.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.white_button_background));

        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        if(!isInEditMode()) {
            // The light typeface is loaded from assets once and kept in a static field for reuse.
            if (DateFormatter.lightTypeface == null)
                DateFormatter.lightTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-Lig.ttf");

            Typeface typeface = DateFormatter.lightTypeface;
            paint.setTypeface(typeface);
            setTypeface(typeface);

            ColorUtils.applyThemeColor(this, ThemeColor.MAIN_ACTIVE, false);
        }
    }

    public final void updateUnderline() {
        if(paint == null) return;
        // Horizontal centre of the content area. E.g. paddingLeft 10 and contentWidth 200 give x
        // 110, and a 60 px label then gives an underline from 80 to 140.
        int x = paddingLeft + contentWidth / 2;

        CharSequence text = this.getText();
        // Null or empty text gives zero bounds, so the underline shrinks to zero width.
        String label = (text != null) ? text.toString() : "";
        if(label.isEmpty())
            textBounds.set(0, 0, 0, 0);
        else
            paint.getTextBounds(label, 0, label.length(), textBounds);

        // The label is measured in full, so an ellipsized label gets an underline as wide as the
        // whole string.
        int halfText = textBounds.width() / 2;

        // The bar's bottom edge is the bottom of the content area, and the bar is underlineHeight
        // tall.
        underlineRect.set(x - halfText, paddingTop + contentHeight - underlineHeight, x + halfText, paddingTop + contentHeight);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn after super so it sits on top of the text.
        if(isSelected()) {
            paint.setColor(underlineColor);
            canvas.drawRect(underlineRect, paint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;
        updateUnderline();
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        contentWidth = getWidth() - paddingLeft - paddingRight;
        contentHeight = getHeight() - paddingTop - paddingBottom;

        updateUnderline();
    }
}
