/*
 * Renders a text label into a bitmap and passes it to ImageSpan, so the label can sit inline in
 * text as one image. The two-argument constructor draws a plain rectangle behind the text. The
 * six-argument one draws a rounded shape whose look is chosen by h and t, and whose width can be
 * raised to w. Both builders read every size from dimension resources, measure the text with the
 * same typeface, size the bitmap to fit, and draw the background before the text so the text stays
 * on top.
 */
package app.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ImageSpan;

import app.support.util.DateFormatter;
import app.text.TextUtil;

public final class BadgeSpan extends ImageSpan {

    public BadgeSpan(Context context, String text) {
        super(context, createBadgeBitmap(context, text));
    }

    /**
     * bgColor is the fill when t is true, and the outline and text colour otherwise. w is a
     * minimum width in pixels, and h picks the tall height and corner size instead of the short
     * ones.
     */
    public BadgeSpan(Context context, String text, int bgColor, int w, boolean h, boolean t) {
        super(context, createOutlineBitmap(context, text, bgColor, w, h, t));
    }

    private static Bitmap createBadgeBitmap(Context context, String text) {
        int height = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.user_span_height);
        int padding = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.user_span_outer_padding);
        int innerPadding = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.user_span_inner_padding);
        float textSize = context.getResources().getDimension(com.rensator.android.library.R.dimen.user_span_text);
        
        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTypeface(DateFormatter.getLatoTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setAlpha(255);
        
        // Width is the measured text plus outer and inner padding on both sides. For example,
        // padding 2, inner padding 6 and text 40 px wide give 2*2 + 2*6 + 40 = 56.
        int width = (padding * 2) + (innerPadding * 2) + (int) paint.measureText(text);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        paint.setColor(TextUtil.getColorCompat(context.getResources(), com.rensator.android.library.R.color.user_span_background));
        canvas.drawRect((float) padding, (float) padding, (float) (width - padding), (float) (height - padding), paint);
        paint.setColor(TextUtil.getColorCompat(context.getResources(), com.rensator.android.library.R.color.user_span_text));
        // Centre alignment puts the middle of the text at width/2. The baseline sits a third of
        // the text size below the vertical centre so the glyphs look centred: height 24 and text
        // size 12 give a baseline of 12 + 4 = 16.
        canvas.drawText(text, (float) (width / 2), (float) ((height / 2) + (textSize / 3.0f)), paint);
        
        return bitmap;
    }

    private static Bitmap createOutlineBitmap(Context context, String text, int bgColor, int w, boolean h, boolean t) {
        float strokeWidth = context.getResources().getDimension(com.rensator.android.library.R.dimen.outline_span_stroke_width);
        int height;
        int roundEdge;
        
        if (h) {
            height = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.outline_span_height_tall);
            roundEdge = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.outline_span_round_edge_tall);
        } else {
            height = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.outline_span_height_short);
            roundEdge = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.outline_span_round_edge_short);
        }
        
        int padding = context.getResources().getDimensionPixelSize(com.rensator.android.library.R.dimen.outline_span_padding);
        float textSize = context.getResources().getDimension(com.rensator.android.library.R.dimen.outline_span_text);
        
        Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTypeface(DateFormatter.getLatoTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setAlpha(255);
        
        // The paint's default stroke width is kept so it can be restored for the text, which the
        // wider outline stroke would otherwise thicken.
        float strokeWidthSave = paint.getStrokeWidth();
        paint.setStrokeWidth(strokeWidth);
        
        // w only widens the bitmap; a w smaller than the corners plus the text is ignored.
        int width = (roundEdge * 2) + (int) paint.measureText(text);
        if (w > width) {
            width = w;
        }
        // The corner size is limited by the smaller side, rounded down to an even value
        int edgeLimit;
        if (width < height) {
            edgeLimit = width;
        } else {
            edgeLimit = height;
        }
        if (edgeLimit % 2 != 0) {
            edgeLimit--;
        }
        // For example, width 60 and height 25 give an edgeLimit of 24, so a roundEdge of 30
        // shrinks to 24 and no corner square exceeds the shorter side.
        if (edgeLimit <= roundEdge) {
            roundEdge = edgeLimit;
        }
        
        int contentWidth = width - (padding * 2);
        int contentHeight = height - (padding * 2);
        int intStrokeWidth = (int) strokeWidth;
        // The box is inset by padding and then by half the stroke, because a stroke is centred on
        // its path and would be clipped at the bitmap edge. Padding 2 and stroke 2 give startX 3,
        // and width 60 gives endX 3 + 56 - 2 = 57. Any fraction of the stroke width is dropped.
        int startX = padding + (intStrokeWidth / 2);
        int endX = startX + contentWidth - intStrokeWidth;
        int startY = startX;
        int endY = startY + contentHeight - intStrokeWidth;
        
        RectF rectTopLeft = new RectF(startX, startY, startX + roundEdge, startY + roundEdge);
        RectF rectTopRight = new RectF(endX - roundEdge, rectTopLeft.top, endX, rectTopLeft.bottom);
        RectF rectBottomLeft = new RectF(rectTopLeft.left, endY - roundEdge, rectTopLeft.right, endY);
        RectF rectBottomRight = new RectF(rectTopRight.left, rectBottomLeft.top, rectTopRight.right, rectBottomLeft.bottom);
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        int bgColorInt = TextUtil.getColorCompat(context.getResources(), com.rensator.android.library.R.color.outline_span_background);
        
        if (t) {
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setColor(bgColorInt);
            paint.setStyle(Paint.Style.FILL);
        }
        
        // Angles run clockwise from three o'clock, so 180 starts at the left and each 90-degree
        // sweep covers one corner. With useCenter true, each arc is a filled pie slice.
        canvas.drawArc(rectTopLeft, 180.0f, 90.0f, true, paint);
        canvas.drawArc(rectTopRight, 270.0f, 90.0f, true, paint);
        canvas.drawArc(rectBottomLeft, 90.0f, 90.0f, true, paint);
        canvas.drawArc(rectBottomRight, 0.0f, 90.0f, true, paint);
        // Three rectangles fill what the slices leave: a strip between the top corner centres, one
        // between the bottom corner centres, and a full-width band between the top and bottom
        // centre lines.
        canvas.drawRect(rectTopLeft.centerX(), rectTopLeft.top, rectTopRight.centerX(), rectTopRight.bottom, paint);
        canvas.drawRect(rectBottomLeft.centerX(), rectBottomLeft.top, rectBottomRight.centerX(), rectBottomRight.bottom, paint);
        canvas.drawRect(rectTopLeft.left, rectTopLeft.centerY(), rectBottomRight.right, rectBottomRight.centerY(), paint);
        
        // When t is true no outline is drawn, and only the text colour switches to the resource
        // background. Otherwise the outline is traced in bgColor with open arcs and four lines
        // joining the arc ends, which leaves bgColor as the text colour.
        if (t) {
            paint.setColor(bgColorInt);
        } else {
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(rectTopLeft, 180.0f, 90.0f, false, paint);
            canvas.drawArc(rectTopRight, 270.0f, 90.0f, false, paint);
            canvas.drawArc(rectBottomLeft, 90.0f, 90.0f, false, paint);
            canvas.drawArc(rectBottomRight, 0.0f, 90.0f, false, paint);
            canvas.drawLine(rectTopLeft.left, rectTopLeft.centerY(), rectBottomLeft.left, rectBottomLeft.centerY(), paint);
            canvas.drawLine(rectTopLeft.centerX(), rectTopLeft.top, rectTopRight.centerX(), rectTopRight.top, paint);
            canvas.drawLine(rectTopRight.right, rectTopRight.centerY(), rectBottomRight.right, rectBottomRight.centerY(), paint);
            canvas.drawLine(rectBottomLeft.centerX(), rectBottomLeft.bottom, rectBottomRight.centerX(), rectBottomRight.bottom, paint);
        }
        
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidthSave);
        canvas.drawText(text, (float) (width / 2), (float) ((height / 2) + (textSize / 3.0f)), paint);
        
        return bitmap;
    }
}
