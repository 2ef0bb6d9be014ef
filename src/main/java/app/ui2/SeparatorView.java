/*
 * A list section header: a vertical layout with a title row of text on top and a full-width
 * divider line below it, both in the list's colours. getText returns the title the view was built
 * with.
 */
package app.ui2;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.rensator.messenger.components.CustomTextView;

import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;

public final class SeparatorView extends LinearLayout {

    public final CustomTextView titleView;

    public SeparatorView(Activity activity, String title) {
        super(activity);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.list_background));

        int padding = activity.getResources().getDimensionPixelSize(DimenIds.chat_separator_padding);
        // The title row is one pixel shorter than the configured separator height.
        int height = activity.getResources().getDimensionPixelSize(DimenIds.chat_separator_height) - 1;

        titleView = new CustomTextView(activity);
        titleView.setText(title);
        titleView.setTextColor(TextUtil.getColorCompat(getResources(), ColorResources.label_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenIds.notice_text_size));
        // The text is centred vertically in the fixed-height row, with the same padding on the
        // left and right.
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setId(View.generateViewId());
        addView(titleView);
        LinearLayout.LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = height;

        View separatorView = new View(activity);
        separatorView.setBackgroundColor(TextUtil.getColorCompat(getResources(), ColorResources.divider));
        separatorView.setId(View.generateViewId());
        addView(separatorView);
        params = (LayoutParams) separatorView.getLayoutParams();
        // The divider's thickness comes from divider_size, and it spans the full width under the
        // title.
        params.height = activity.getResources().getDimensionPixelSize(DimenIds.divider_size);
        params.width = LayoutParams.MATCH_PARENT;
    }

    public String getText() {
        return titleView.getText().toString();
    }
}
