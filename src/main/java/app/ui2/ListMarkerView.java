/*
 * Builds a single-line text label with horizontal padding, the description colour, style 1 and an
 * ellipsis at the end. Its vertical alignment depends on the view mode.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.ViewMode;
import com.rensator.messenger.components.CustomTextView;

public final class ListMarkerView extends CustomTextView {

    public ListMarkerView(Context context, String text, ViewMode viewMode) {
        super(context);
        int s = context.getResources().getDimensionPixelSize(DimenIds.list_marker_padding);
        setPadding(s, 0, s, 0);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        float ts = context.getResources().getDimension(DimenIds.list_marker_text_size);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
        setStyle(1);
        setTextColor(TextUtil.getColorCompat(context.getResources(), ColorResources.label_description));
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        // In grid mode the text sits at the bottom; in every other mode it is centred vertically.
        if (viewMode == ViewMode.GRID) {
            setGravity(Gravity.BOTTOM);
        } else {
            setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
