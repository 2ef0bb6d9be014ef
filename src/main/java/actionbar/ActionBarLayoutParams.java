package actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import c.R;

/**
 * Layout parameters that carry the gravity of a child inside an action bar layout.
 */
public abstract class ActionBarLayoutParams extends ViewGroup.MarginLayoutParams {

    /**
     * Gravity of the child, read from the ActionBarLayout layout_gravity attribute.
     */
    public int gravity = 0x0;

    /**
     * A child without layout_gravity keeps 0. The array is recycled after reading and must not be
     * used afterwards.
     */
    public ActionBarLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ActionBarLayout);

        gravity = array.getInt(R.styleable.ActionBarLayout_android_layout_gravity, 0x0);

        array.recycle();
    }

    /**
     * Plain layout params carry no gravity, so gravity stays 0.
     */
    public ActionBarLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    /**
     * Default params wrap content, aligned to the start and centred vertically.
     */
    public ActionBarLayoutParams() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    }

    public ActionBarLayoutParams(ActionBarLayoutParams source) {
        super(source);

        this.gravity = source.gravity;
    }
}
