/*
 * Routes a click to one of two NumberPicker actions, picked by the type given at construction.
 */
package app.ui2;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener
{
    public final int type;
    public final NumberPicker picker;
    
    public ClickDispatcher(final NumberPicker picker, final int type) {
        this.type = type;
        this.picker = picker;
    }
    
    @Override
    public final void onClick(final View view) {
        // Type 0 steps back one item; every other type value, not only 1, falls to the default and
        // snaps to the closest item.
        switch (this.type) {
            default: {
                NumberPicker.snapToClosestItem(this.picker);
                return;
            }
            case 0: {
                NumberPicker.scrollToPreviousItem(this.picker);
                return;
            }
        }
    }
}
