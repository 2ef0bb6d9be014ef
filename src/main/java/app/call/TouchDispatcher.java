/*
 * Routes touches for three kinds of view, chosen by mode. Mode 0 drags a FloatingPanel, mode 1
 * turns a finger position on an AlphabetChooser into a letter, and any other mode turns a release
 * on a LocationThumbnailView into a click. target must have the type its mode casts it to. onTouch
 * returns true for every event, so the view receives the whole gesture.
 */
package app.call;

import android.view.MotionEvent;
import android.view.View;

import com.rensator.messenger.components.AlphabetChooser;

import listeners.AlphabetChooserListener;
import app.popup.AlphabetIndicatorPanel;
import app.ui2.LocationThumbnailView;

public final class TouchDispatcher implements View.OnTouchListener {

    public final int mode;
    public final View target;

    public TouchDispatcher(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    final FloatingPanel panel = (FloatingPanel) this.target;
                    // Acquire initial position, reset speed
                    panel.lastRawX = event.getRawX();
                    panel.lastRawY = event.getRawY();
                    panel.speed = 0.0;
                    panel.angle = 0.0;
                    panel.deltaX = 0.0f;
                    panel.deltaY = 0.0f;
                    // Stop inertia
                    if (panel.inertiaRunnable != null) {
                        v.removeCallbacks(panel.inertiaRunnable);
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    final FloatingPanel panel = (FloatingPanel) this.target;
                    // Reset initial position, calculate speed
                    panel.lastRawX = -1;
                    panel.lastRawY = -1;
                    // Speed comes from the last move's step alone, not the whole drag. The angle
                    // is in degrees with y pointing down, so a step of (3, 3) gives 45, down and
                    // to the right.
                    panel.speed = prefs.Preferences.distance(0, 0, panel.deltaX, panel.deltaY);
                    panel.angle = Math.atan2(panel.deltaY - 0, panel.deltaX - 0) * 180.0 / Math.PI;
                    // Start inertia
                    v.post(FloatingPanel.inertiaRunnableFor(panel));
                } else if (action == MotionEvent.ACTION_MOVE) {
                    final FloatingPanel panel = (FloatingPanel) this.target;
                    // Not yet moving
                    if (panel.lastRawX == -1 || panel.lastRawY == -1) {
                        break;
                    }
                    // Calculate delta
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    float deltaX = rawX - panel.lastRawX;
                    float deltaY = rawY - panel.lastRawY;
                    // Update initial position and delta
                    panel.lastRawX = rawX;
                    panel.lastRawY = rawY;
                    panel.deltaX = deltaX;
                    panel.deltaY = deltaY;
                    // Update position
                    panel.posX = panel.posX + deltaX;
                    panel.posY = panel.posY + deltaY;
                    panel.updatePosition();
                }
                break;
            case 1:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    AlphabetChooser alphabetChooser = (AlphabetChooser) this.target;
                    alphabetChooser.typeface.dismiss();
                    alphabetChooser.typeface = null;
                } else {
                    AlphabetChooser alphabetChooser = (AlphabetChooser) this.target;
                    // The last pointer's y picks one of 27 equal cells: cell 0 is '#' and cells 1
                    // to 26 map to 'A' through 'Z' via index + 64. For example, viewHeight 540
                    // gives cells 20 px tall, so y 45 is cell 2, which is 'B', or 'X' when
                    // reversed.
                    float y = event.getY(event.getPointerCount() - 1);
                    int cellHeight = alphabetChooser.viewHeight / 27;
                    int index = (int) (y / cellHeight);
                    if (alphabetChooser.reversed) {
                        index = 26 - index;
                    }
                    char indicatorChar = '#';
                    // Clamping after the reversal keeps drags above or below the view on the first
                    // or last entry, including leftover pixels that integer division leaves past
                    // cell 26.
                    if (index < 0) {
                        index = 0;
                    } else if (index > 26) {
                        index = 26;
                    }
                    if (index > 0) {
                        indicatorChar = (char) (index + 64);
                    }
                    String indicatorCharString = String.valueOf(indicatorChar);

                    // The indicator panel is created on the first touch and reused for the rest of
                    // the gesture. A release or cancel dismisses it and clears the field, so the
                    // next gesture creates a new one.
                    if (alphabetChooser.typeface == null) {
                        alphabetChooser.typeface = new AlphabetIndicatorPanel(alphabetChooser.context, alphabetChooser);
                    }
                    alphabetChooser.typeface.indicatorText.setText(indicatorCharString);
                    if (!alphabetChooser.typeface.isShowing()) {
                        alphabetChooser.typeface.show();
                    }
                    // The callback receives the letter on every event of the gesture, including
                    // repeats of the same letter.
                    AlphabetChooserListener listener = alphabetChooser.callback;
                    if (listener != null) {
                        listener.onLetterSelected(indicatorChar);
                    }
                }
                break;
            default:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((LocationThumbnailView) this.target).performClick();
                }
                break;
        }
        return true;
    }
}
