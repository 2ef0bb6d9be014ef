/*
 * Array adapter that draws both the shown item and the drop-down rows in the Lato typeface, and
 * aligns the shown item by a gravity that can be changed.
 */
package app.chat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class TypefaceArrayAdapter extends ArrayAdapter {

    public Context context;
    /**
     * Applied only in getView, not to drop-down rows. It defaults to vertically centred and
     * right-aligned, and can be reassigned before views are built.
     */
    public int gravity;

    public TypefaceArrayAdapter(final Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
        // Drop-down rows get the typeface but keep the gravity of their own layout.
        if (tv != null) {
            tv.setTypeface(app.support.util.DateFormatter.getLatoTypeface(this.context));
        }
        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setTypeface(app.support.util.DateFormatter.getLatoTypeface(this.context));
        tv.setGravity(this.gravity);
        return tv;
    }
}
