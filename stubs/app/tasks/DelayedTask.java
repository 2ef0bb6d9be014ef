// Stands in for appcompat's DrawableContainer (shrunk to app.tasks.DelayedTask): a drawable that
// fades from one child to the next, update(..) taking one step of the fade. The app makes none of
// its own; BackgroundTask kind 0 only steps one that it is handed.
package app.tasks;

import android.graphics.drawable.Drawable;

public abstract class DelayedTask extends Drawable {
    public abstract void update(boolean schedule);
}
