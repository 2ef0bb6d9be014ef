package com.rensator.messenger.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose position the code sets, as the main view does with its add buttons. While
 * locked, a drag does not scroll it; with blockTouchOnLock off, touches still reach the children,
 * so their buttons stay clickable.
 */
public class LockableScrollView extends ScrollView {

    public boolean locked;
    public boolean blockTouchOnLock;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean flag) {
        locked = flag;
    }

    public void setBlockTouchOnLock(boolean flag) {
        blockTouchOnLock = flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A locked view never takes a gesture away from its children.
        if (locked) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Locked: no drag scrolls it, and the touch is left to the views below.
        if (locked) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Locked with blockTouchOnLock: the touch is swallowed, children included.
        if (locked && blockTouchOnLock) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
