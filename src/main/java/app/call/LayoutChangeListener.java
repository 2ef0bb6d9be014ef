package app.call;

import android.view.View;

/**
 * Keeps a FloatingPanel docked inside its bounding layout: each layout change of that layout
 * recomputes the panel's bounds, which move the panel only when the layout's rect changed.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final FloatingPanel panel;

    public LayoutChangeListener(FloatingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.panel.updateBounds(false);
    }
}
