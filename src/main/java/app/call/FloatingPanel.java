/*
 * A draggable panel meant to be added straight to the WindowManager, placed by x and y offsets
 * from the top-left corner. A TouchDispatcher in mode 0 handles dragging: it moves posX and posY
 * and calls updatePosition, and on release it posts a lazily created BackgroundTask. That task is
 * reused, so the next touch down can cancel it. updateBounds takes the bounds from boundingLayout,
 * sizes the panel from size and aspect, and places it in the bottom-right corner less margin. The
 * setters that change these inputs run it again.
 */
package app.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.tasks.BackgroundTask;

public final class FloatingPanel extends RelativeLayout {

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public boolean shown;
    /**
     * lastRawX and lastRawY hold -1 while no drag is in progress. deltaX and deltaY keep the last
     * move's step, and speed and angle (in degrees) are derived from it on release.
     */
    public float posX, posY, lastRawX, lastRawY, deltaX, deltaY;
    public double speed, angle;
    public Rect bounds;
    public float aspect;
    public int size, margin;
    public ViewGroup boundingLayout;
    public BackgroundTask inertiaRunnable;
    public KeyDispatchListener keyListener;
    public TouchDispatcher touchListener;

    public FloatingPanel(Context context) {
        super(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION, 32);
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        
        this.shown = false;
        this.posX = 0.0f;
        this.posY = 0.0f;
        this.lastRawX = -1;
        this.lastRawY = -1;
        this.deltaX = 0.0f;
        this.deltaY = 0.0f;
        this.speed = 0.0;
        this.angle = 0.0;
        this.aspect = 1.0f;
        this.size = 0;
        this.margin = 0;
        
        setOnTouchListener(getTouchListener());
    }

    // Lets the touch handler reach the lazily created inertia runnable
    public static Runnable inertiaRunnableFor(FloatingPanel panel) {
        return panel.getInertiaRunnable();
    }

    private Runnable getInertiaRunnable() {
        if (this.inertiaRunnable == null) {
            this.inertiaRunnable = new BackgroundTask(this, 12);
        }
        return this.inertiaRunnable;
    }

    private View.OnTouchListener getTouchListener() {
        if (this.touchListener == null) {
            this.touchListener = new TouchDispatcher(this, 0);
        }
        return this.touchListener;
    }

    /**
     * Does nothing until shown is true.
     */
    public final void updatePosition() {
        if (!this.shown) {
            return;
        }

        int currentX = (int) this.posX;
        int currentY = (int) this.posY;

        // Right and bottom are clamped before left and top, so a panel larger than its bounds
        // lines up with the left or top edge. For example, bounds 0..100, width 150 and posX 30
        // give 30, then -50, then 0. posX itself keeps the unclamped value.
        if (this.bounds != null) {
            if (currentX + this.layoutParams.width > this.bounds.right) {
                currentX = this.bounds.right - this.layoutParams.width;
            }
            if (currentX < this.bounds.left) {
                currentX = this.bounds.left;
            }

            if (currentY + this.layoutParams.height > this.bounds.bottom) {
                currentY = this.bounds.bottom - this.layoutParams.height;
            }
            if (currentY < this.bounds.top) {
                currentY = this.bounds.top;
            }
        }
        
        this.layoutParams.x = currentX;
        this.layoutParams.y = currentY;
        
        // The window is updated only while the panel is attached, because updateViewLayout throws
        // for a view that was never added.
        if (this.windowManager != null && getParent() != null) {
            this.windowManager.updateViewLayout(this, this.layoutParams);
        }
    }

    /**
     * Needs boundingLayout and a non-zero size. When b is false and the bounding layout's position
     * and size match the stored bounds, nothing changes; when b is true, the recalculation always
     * runs.
     */
    public final void updateBounds(boolean b) {
        if (this.boundingLayout == null || this.size == 0) {
            return;
        }

        if (this.bounds == null) {
            this.bounds = new Rect();
        }

        int currentX = (int) this.boundingLayout.getX();
        int currentY = (int) this.boundingLayout.getY();
        int currentWidth = this.boundingLayout.getWidth();
        int currentHeight = this.boundingLayout.getHeight();

        if (!b) {
            if (this.bounds.left == currentX && this.bounds.top == currentY && this.bounds.width() == currentWidth 
                    && this.bounds.height() == currentHeight) {
                return;
            }
        }

        this.bounds.set(currentX, currentY, currentX + currentWidth, currentY + currentHeight);
        
        int adjustedWidth, adjustedHeight;
        // The longer side gets size, with aspect as width over height: size 300 gives 300x200 at
        // aspect 1.5 and 150x300 at aspect 0.5. The cast truncates the shorter side.
        if (this.aspect > 1.0f) {
            adjustedWidth = this.size;
            adjustedHeight = (int) (adjustedWidth / this.aspect);
        } else {
            adjustedHeight = this.size;
            adjustedWidth = (int) (adjustedHeight * this.aspect);
        }

        // For example, a bounds right of 1080, width 300 and margin 16 give x = 764.
        int finalX = this.bounds.right - adjustedWidth - this.margin;
        int finalY = this.bounds.bottom - adjustedHeight - this.margin;

        // While the panel is hidden, only the bounds are updated. Once it is shown, position and
        // size are applied, and the panel is added to the window if it is not attached yet.
        if (this.shown) {
            this.posX = (float) finalX;
            this.posY = (float) finalY;
            this.layoutParams.width = adjustedWidth;
            this.layoutParams.height = adjustedHeight;
            this.shown = true;
            
            updatePosition();
            
            if (this.windowManager != null && getParent() == null) {
                this.windowManager.addView(this, this.layoutParams);
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // The key listener only observes; the event still goes through normal dispatch, and that
        // result is returned.
        KeyDispatchListener listener = this.keyListener;
        if (listener != null) {
            listener.onKey(this, keyEvent.getKeyCode(), keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public void setAspect(float aspect) {
        if (this.aspect == aspect) {
            return;
        }
        this.aspect = aspect;
        updateBounds(false);
    }

    public void setBoundingLayout(ViewGroup boundingLayout) {
        this.boundingLayout = boundingLayout;
        this.boundingLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
        updateBounds(false);
    }

    public void setBounds(Rect bounds) {
        if (this.bounds == null) {
            this.bounds = new Rect();
        }
        // Bounds set here are replaced the next time updateBounds finds that the bounding layout
        // has changed.
        this.bounds.set(bounds);
        if (getParent() != null) {
            updatePosition();
        }
    }

    public void setFullscreen(boolean fullscreen) {
        setSystemUiVisibility(fullscreen ? 4102 : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public void setKeyListener(Activity activity) {
        this.keyListener = new KeyDispatchListener(activity);
    }

    public void setMargin(int margin) {
        if (this.margin == margin) {
            return;
        }
        this.margin = margin;
        updateBounds(false);
    }

    public void setSize(int size) {
        if (this.size == size) {
            return;
        }
        this.size = size;
        updateBounds(false);
    }
}
