package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that chooses its column count from a preferred column width when it is measured. With
 * preferMinimumColumns the count rounds down, so columns are at least that wide; otherwise it
 * rounds up, so they are at most that wide. There is always at least one column.
 */
public class CustomGridView extends GridView {

    public int preferredColumnWidth;
    public boolean preferMinimumColumns;

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setPreferredColumnWidth(int width) {
        preferredColumnWidth = width;
        requestLayout();
    }

    public void setPreferMinimumColumns(boolean flag) {
        preferMinimumColumns = flag;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (preferredColumnWidth > 0 && width > 0) {
            int columns = preferMinimumColumns ? width / preferredColumnWidth
                    : (width + preferredColumnWidth - 1) / preferredColumnWidth;
            setNumColumns(Math.max(1, columns));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
