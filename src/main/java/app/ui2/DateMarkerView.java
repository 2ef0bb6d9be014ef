/*
 * Row view for a chat list that shows one centered line of text, either a relative date or the
 * fixed text for a SpecialType. Each constructor records its source, the date or the special type,
 * and then calls setMarkerText. That method builds a styled CustomTextView and adds it as a child.
 * The getters expose the source and the text, and getMessageData always returns null.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.MessageData;
import com.rensator.messenger.components.CustomTextView;

import java.util.Date;

import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.support.util.DateFormatter;

public final class DateMarkerView extends RelativeLayout {

    public final Context context;
    public Date date;
    public SpecialType specialType;
    public String markerText;

    public DateMarkerView(Activity context, Date date) {
        super(context);

        this.context = context;
        this.date = date;
        setMarkerText(DateFormatter.formatRelativeDate(context.getResources(), date));
    }

    /**
     * Only the three listed special types set text. Any other value, including null, adds no label
     * and leaves markerText null.
     */
    public DateMarkerView(Activity context, SpecialType specialType) {
        super(context);

        this.context = context;
        this.specialType = specialType;

        if (specialType == SpecialType.BEGINNING) {
            setMarkerText(context.getResources().getString(StringResourceIds.marker_beginning));
        } else if (specialType == SpecialType.UNREAD) {
            setMarkerText(context.getResources().getString(StringResourceIds.marker_unread));
        } else if (specialType == SpecialType.NO_RESULTS) {
            setMarkerText(context.getResources().getString(StringResourceIds.marker_no_results));
        }
    }

    /**
     * Null text returns before any label is added. Each non-null call adds a new label child, and
     * nothing here removes the labels added earlier.
     */
    public final void setMarkerText(String text) {
        if (text == null)
            return;

        // The stored markerText has each carriage return turned into a newline, so "a\rb" becomes
        // "a\nb", but the label below is given the unchanged text.
        markerText = text.replace('\r', '\n');

        float textSize = context.getResources().getDimension(DimenIds.description_text_size);
        int padding = context.getResources().getDimensionPixelSize(DimenIds.chat_marker_padding);

        CustomTextView label = new CustomTextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setStyle(2);
        label.setTextColor(TextUtil.getColorCompat(this.getResources(), ColorResources.label_description));
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setPadding(padding, padding, padding, padding);
        label.setId(View.generateViewId());
        addView(label);
        // addView has already given the label default RelativeLayout.LayoutParams, so this cast
        // works only after that call.
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        labelParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public SpecialType getSpecialType() { return this.specialType; }
    public String getMarkerText() { return this.markerText; }
    public Date getDate() { return this.date; }
    /**
     * Always null, because a marker row carries no message.
     */
    public MessageData getMessageData() { return null; }

    @Override
    public final String toString() {
        return DateMarkerView.class.getSimpleName() + ": " + this.markerText;
    }
}
