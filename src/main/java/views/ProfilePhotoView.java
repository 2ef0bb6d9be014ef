package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo on the edit-photo screen with a square crop frame on it. The bitmap is drawn fitted
 * and centred into imageRect, scale is drawn size over bitmap size, and cropRect (cropSize on
 * each side, in view pixels) is the part that gets saved. The frame starts centred, as large as
 * the image allows, and is moved by dragging it; it never leaves the image.
 */
public final class ProfilePhotoView extends View {

    public final Context context;
    public Bitmap bitmap;
    // The file the shown bitmap was decoded from; null until a picked photo has been shown.
    public String imagePath;

    public final Rect imageRect = new Rect();
    public final Rect cropRect = new Rect();
    public float scale;
    public int cropSize;

    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint shadePaint = new Paint();
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float lastTouchX, lastTouchY;

    public ProfilePhotoView(Context context) {
        super(context);
        this.context = context;
        this.shadePaint.setColor(Color.argb(128, 0, 0, 0));
        this.framePaint.setColor(Color.WHITE);
        this.framePaint.setStyle(Paint.Style.STROKE);
        this.framePaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    /**
     * Fits the bitmap into the view and centres the largest square frame on it. For example, a
     * 2000x1000 bitmap in a 1000x1000 view is drawn 1000x500 at scale 0.5 with a 500 px frame.
     */
    public final void layoutImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (this.bitmap == null || width <= 0 || height <= 0) {
            this.imageRect.setEmpty();
            this.cropRect.setEmpty();
            this.cropSize = 0;
            return;
        }
        this.scale = Math.min((float) width / this.bitmap.getWidth(), (float) height / this.bitmap.getHeight());
        int drawnWidth = Math.round(this.bitmap.getWidth() * this.scale);
        int drawnHeight = Math.round(this.bitmap.getHeight() * this.scale);
        int left = getPaddingLeft() + (width - drawnWidth) / 2;
        int top = getPaddingTop() + (height - drawnHeight) / 2;
        this.imageRect.set(left, top, left + drawnWidth, top + drawnHeight);

        this.cropSize = Math.min(drawnWidth, drawnHeight);
        int cropLeft = this.imageRect.centerX() - this.cropSize / 2;
        int cropTop = this.imageRect.centerY() - this.cropSize / 2;
        this.cropRect.set(cropLeft, cropTop, cropLeft + this.cropSize, cropTop + this.cropSize);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null || this.imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(this.bitmap, null, this.imageRect, this.bitmapPaint);
        // The image outside the frame is shaded.
        canvas.drawRect(this.imageRect.left, this.imageRect.top, this.imageRect.right, this.cropRect.top, this.shadePaint);
        canvas.drawRect(this.imageRect.left, this.cropRect.bottom, this.imageRect.right, this.imageRect.bottom, this.shadePaint);
        canvas.drawRect(this.imageRect.left, this.cropRect.top, this.cropRect.left, this.cropRect.bottom, this.shadePaint);
        canvas.drawRect(this.cropRect.right, this.cropRect.top, this.imageRect.right, this.cropRect.bottom, this.shadePaint);
        canvas.drawRect(this.cropRect, this.framePaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.bitmap == null || this.cropRect.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = Math.round(event.getX() - this.lastTouchX);
                int dy = Math.round(event.getY() - this.lastTouchY);
                // The frame stops at the image's edges.
                dx = Math.max(this.imageRect.left - this.cropRect.left, Math.min(this.imageRect.right - this.cropRect.right, dx));
                dy = Math.max(this.imageRect.top - this.cropRect.top, Math.min(this.imageRect.bottom - this.cropRect.bottom, dy));
                this.cropRect.offset(dx, dy);
                this.lastTouchX += dx;
                this.lastTouchY += dy;
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }
}
