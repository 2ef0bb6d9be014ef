package app.ui2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Shows the part of an image given by frame (inclusive pixel coordinates), scaled to fit the view
 * and centred in it.
 */
public final class ImageFrameView extends View {
    public final Activity activity;
    public Bitmap image;
    public Rect frame;
    public final Matrix matrix;
    public final RectF bounds;
    public final Paint paint;

    public ImageFrameView(final Activity activity) {
        super(activity);
        this.activity = activity;
        this.matrix = new Matrix();
        this.bounds = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Maps the frame onto the view's content area, keeping the aspect ratio. Example: a 100 x 50
     * frame in a 200 x 200 view is scaled by 2 and moved down by 50.
     */
    public final void updateMatrix() {
        this.matrix.reset();
        if (this.frame == null) {
            return;
        }
        final RectF source = new RectF(this.frame.left, this.frame.top, this.frame.right + 1, this.frame.bottom + 1);
        final RectF target = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (target.width() <= 0 || target.height() <= 0) {
            return;
        }
        this.matrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
    }

    // The screen area the frame takes with the current matrix.
    public final void updateBounds() {
        if (this.frame == null) {
            this.bounds.setEmpty();
            return;
        }
        this.bounds.set(this.frame.left, this.frame.top, this.frame.right + 1, this.frame.bottom + 1);
        this.matrix.mapRect(this.bounds);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
        updateBounds();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.image == null || this.image.isRecycled() || this.frame == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(this.bounds);
        canvas.drawBitmap(this.image, this.matrix, this.paint);
        canvas.restore();
    }
}
