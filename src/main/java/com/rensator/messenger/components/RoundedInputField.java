/*
 * Relative layout that wraps an inflated text field in a filled, outlined box with rounded
 * corners. Its shared state is the four corner rectangles. onSizeChanged and setPadding refresh
 * the padded content size and call updateCornerRects, and onDraw builds both the fill and the
 * outline from those rectangles. The remaining methods pass hints, input options, text and
 * listeners to the inner edit text and read its text back.
 */
package com.rensator.messenger.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;

import app.text.TextUtil;

public class RoundedInputField extends RelativeLayout {

    public Paint paint;

    public int contentWidth;
    public int contentHeight;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public int roundEdge;
    public int backgroundColor;
    public int outlineColor;

    public float dividerSize;

    public RectF topLeftRect;
    public RectF topRightRect;
    public RectF bottomLeftRect;
    public RectF bottomRightRect;

    public CustomEditText editText;

    public RoundedInputField(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(paint == null) {
            // This is required for the custom box to be painted in onDraw.
            setWillNotDraw(false);

            contentWidth = 0;
            contentHeight = 0;
            paddingLeft = getPaddingLeft();
            paddingTop = getPaddingTop();
            paddingRight = getPaddingRight();
            paddingBottom = getPaddingBottom();

            Resources resources = context.getResources();

            roundEdge = resources.getDimensionPixelSize(DimenIds.rounded_input_field_round_edge);

            dividerSize = context.getResources().getDimension(DimenIds.divider_size);

            backgroundColor = TextUtil.getColorCompat(resources, ColorResources.rounded_input_field_background);
            outlineColor = TextUtil.getColorCompat(resources, ColorResources.rounded_input_field_border);

            topLeftRect = new RectF();
            topRightRect = new RectF();
            bottomLeftRect = new RectF();
            bottomRightRect = new RectF();

            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            // The outline stroke is one divider wide, which is why updateCornerRects insets the
            // box by half of it.
            paint.setStrokeWidth(dividerSize);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                inflater.inflate(LayoutIds.rounded_input_field, this);
                editText = (CustomEditText) findViewById(IdRes.rounded_input_field_edit);
            }
        }
    }

    /**
     * The new colour is used on the next draw, and this setter requests no redraw itself.
     */
    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public final void updateCornerRects() {
        if(paint == null) return;

        // Each corner rectangle is a square whose side is the corner's diameter. The side is the
        // smaller content side rounded down to an even number and capped at roundEdge.
        int targetRoundEdge = Math.min(contentWidth, contentHeight);
        if((targetRoundEdge % 2) != 0) targetRoundEdge--;
        if(targetRoundEdge > roundEdge) targetRoundEdge = roundEdge;

        // Insetting by half the stroke keeps the outline inside the content area. Example: no
        // padding, content 200x50, divider 2 and roundEdge 16 give moveBy 1 and a box from 1 to
        // 199 by 1 to 49. The side is 16, so topLeftRect is (1,1,17,17).
        int dividerInt = (int) dividerSize;
        int moveBy = dividerInt/2;

        int left = paddingLeft + moveBy;
        int right = left + contentWidth - dividerInt;
        int top = paddingTop + moveBy;
        int bottom = top + contentHeight - dividerInt;

        topLeftRect.set(left, top,
                left + targetRoundEdge, top+ targetRoundEdge);

        topRightRect.set(right - targetRoundEdge, top,
                right, top + targetRoundEdge);

        bottomLeftRect.set(left, bottom - targetRoundEdge,
                left + targetRoundEdge, bottom);

        bottomRightRect.set(right - targetRoundEdge, bottom - targetRoundEdge,
                right, bottom);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This skips drawing while any corner rectangle is missing.
        if(topLeftRect == null || topRightRect == null
                || bottomLeftRect == null || bottomRightRect == null) return;

        //Background
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);

        //Draw rounded corners
        canvas.drawArc(topLeftRect, 180, 90, true, paint);
        canvas.drawArc(topRightRect, 270, 90, true, paint);
        canvas.drawArc(bottomLeftRect, 90, 90, true, paint);
        canvas.drawArc(bottomRightRect, 0, 90, true, paint);

        //Draw center rectangles
        canvas.drawRect(topLeftRect.centerX(), topLeftRect.top,
                topRightRect.centerX(), topRightRect.bottom, paint);
        canvas.drawRect(bottomLeftRect.centerX(), bottomLeftRect.top,
                bottomRightRect.centerX(), bottomRightRect.bottom, paint);
        canvas.drawRect(topLeftRect.left, topLeftRect.centerY(),
                bottomRightRect.right, bottomRightRect.centerY(), paint);

        //Outline
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.STROKE);

        //Draw rounded corners
        canvas.drawArc(topLeftRect, 180, 90, false, paint);
        canvas.drawArc(topRightRect, 270, 90, false, paint);
        canvas.drawArc(bottomLeftRect, 90, 90, false, paint);
        canvas.drawArc(bottomRightRect, 0, 90, false, paint);

        //Draw edges
        canvas.drawLine(topLeftRect.left, topLeftRect.centerY(),
                bottomLeftRect.left, bottomLeftRect.centerY(), paint);
        canvas.drawLine(topLeftRect.centerX(), topLeftRect.top,
                topRightRect.centerX(), topRightRect.top, paint);
        canvas.drawLine(topRightRect.right, topRightRect.centerY(),
                bottomRightRect.right, bottomRightRect.centerY(), paint);
        canvas.drawLine(bottomLeftRect.centerX(), bottomLeftRect.bottom,
                bottomRightRect.centerX(), bottomRightRect.bottom, paint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentWidth = w - paddingLeft - paddingRight;
        contentHeight = h - paddingTop - paddingBottom;
        updateCornerRects();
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

        updateCornerRects();
    }

    public void setHint(int stringResourceId) {
        editText.setHint(stringResourceId);
    }

    public void setImeOptions(int imeOption) {
        editText.setImeOptions(imeOption);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * The validator is given the inner edit text, and this layout keeps no reference to the
     * validator.
     */
    public void setValidator(EditTextValidator validator) {
        validator.setEditText(editText);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setText(int stringResourceId) {
        editText.setText(stringResourceId);
    }

    /**
     * This returns an empty string instead of null when the edit text has no text.
     */
    public String getStringText() {
        Editable editable = editText.getText();
        return (editable != null) ? editable.toString() : "";
    }

    public Editable getText() {
        return editText.getText();
    }
}
