/*
 * Advances frame-based animations for a call answer control and for a striped progress bar, one
 * frame per run, reposting a runnable held by the view through postDelayed. The call control
 * reposts 16 ms later until its target is reached, and the stripes repost 15 ms later on every
 * run. The mode chosen at construction picks the branch: 0 slides the drag position back to baseY,
 * 1 resizes the center circle, 2 and 3 pulse the answer and decline rings, 4 fades the circle
 * color, and any other value moves the progress bar stripes. In the radius and drag branches, step
 * accumulates each frame, so motion accelerates, and it resets to 0 on arrival.
 */
package app.ui2;

import android.view.View;

import app.text.TextUtil;
import com.rensator.messenger.components.CallAnswerView;

public final class CallAnswerAnimator implements Runnable {
    /**
     * In the stripe branch this is the lower clamp for the slowdown term and part of the base
     * advance speed + step; the progress bar constructor sets it to 2.
     */
    public final float speed;
    /**
     * In the radius, drag and fade branches this is an accumulated per-frame increment, reset to 0
     * when a target is reached. In the stripe branch it never changes and is the upper clamp, 14
     * from the progress bar constructor.
     */
    public float step;
    /**
     * Branch selector for run: 0 slide-back, 1 center circle, 2 answer pulse, 3 decline pulse, 4
     * color fade, and any other value the progress bar stripes.
     */
    public final int mode;
    /**
     * The animated view, cast in run to CallAnswerView or ThemedProgressBar according to mode.
     */
    public final View view;

    /**
     * Mode 4 gets speed 0.1 and every other mode gets 1.5; step always starts at 0.
     */
    public CallAnswerAnimator(CallAnswerView callAnswerView, int offId) {
        int i = offId;
        this.mode = i;
        switch (i) {
            default: {
                this.view = callAnswerView;
                this.speed = 1.5f;
                step = 0.0F;
            } break;
            
            case 4: {
                this.view = callAnswerView;
                this.speed = 0.1F;
                this.step = 0;
            } break;
        }
    }

    /**
     * The third argument is not read; speed is fixed at 0.5 and step starts at 0.
     */
    public CallAnswerAnimator(CallAnswerView callAnswerView, int i, int unused) {
        this.mode = i;
        this.view = callAnswerView;
        this.speed = 0.5F;
        this.step = 0;
    }

    /**
     * Always takes the stripe branch (mode 5), with speed 2 and step 14 as the clamps, so each
     * stripe advances between 2 and 14 per frame.
     */
    public CallAnswerAnimator(ThemedProgressBar themedProgressBar) {
        this.mode = 5;
        this.view = themedProgressBar;
        this.speed = 2.0F;
        this.step = 14.0F;
    }

    @Override
    public final void run() {
        CallAnswerView callAnswerView;
        CallAnswerView callAnswerView2;
        CallAnswerView callAnswerView3;
        CallAnswerView callAnswerView4;
        CallAnswerView callAnswerView5;
        int i2 = this.mode;
        View view = this.view;
        switch (i2) {
            // Center circle. step grows 0.5, 1.0, 1.5 and so on, so after four frames the radius
            // has moved 0.5 + 1 + 1.5 + 2 = 5.
            case 1:
                this.step += 0.5f;
                callAnswerView2 = (CallAnswerView) view;
                // With neither button pressed, the center shrinks toward neutralRadius; otherwise it
                // grows toward maxRadius.
                if (!callAnswerView2.acceptHighlighted) {
                    if (!callAnswerView2.declineHighlighted) {
                        float f = callAnswerView2.activeRadius - this.step;
                        callAnswerView = (CallAnswerView) this.view;
                        if (f > callAnswerView.neutralRadius) {
                            callAnswerView = (CallAnswerView) this.view;
                            callAnswerView.activeRadius = f;
                            callAnswerView.invalidate();
                            callAnswerView = (CallAnswerView) this.view;
                            // The next frame runs the view's circleAnimation runnable about 16 ms
                            // later, roughly 60 frames a second.
                            callAnswerView.postDelayed(callAnswerView.circleAnimation, 16);
                            return;
                        }
                        ((CallAnswerView) this.view).activeRadius = ((CallAnswerView) this.view).neutralRadius;
                        this.step = 0.0f;
                        ((CallAnswerView) this.view).invalidate();
                        return;
                    }
                }
                // Growing branch, taken while either button is highlighted.
                callAnswerView = (CallAnswerView) this.view;
                float f2 = callAnswerView.activeRadius + this.step;
                CallAnswerView callAnswerView6 = (CallAnswerView) this.view;
                if (f2 < callAnswerView6.maxRadius) {
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.activeRadius = f2;
                    callAnswerView.invalidate();
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.postDelayed(callAnswerView.circleAnimation, 16);
                    return;
                }
                // callAnswerView6 is the same view; the radius is clamped to maxRadius and the
                // loop stops.
                callAnswerView6.activeRadius = callAnswerView6.maxRadius;
                this.step = 0.0f;
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Answer pulse. It grows toward maxRadius while acceptHighlighted is set, and shrinks back
            // toward neutralRadius once it is released.
            case 2:
                this.step += 0.5f;
                
                callAnswerView3 = (CallAnswerView) this.view;
                if (callAnswerView3.acceptHighlighted) {
                    // The highlight flag is re-read every frame, so releasing the button
                    // mid-growth turns the next frame into shrinking without resetting step.
                    float f3 = callAnswerView3.acceptRadius + this.step;
                    callAnswerView = (CallAnswerView) this.view;
                    if (f3 < callAnswerView.maxRadius) {
                        callAnswerView = (CallAnswerView) this.view;
                        callAnswerView.acceptRadius = f3;
                        callAnswerView.invalidate();
                        callAnswerView = (CallAnswerView) this.view;
                        callAnswerView.postDelayed(callAnswerView.acceptAnimation, 16);
                        return;
                    }
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.acceptRadius = callAnswerView.maxRadius;
                    this.step = 0.0f;
                    ((CallAnswerView) this.view).invalidate();
                    return;
                }
                callAnswerView = (CallAnswerView) this.view;
                float f4 = callAnswerView.acceptRadius - this.step;
                callAnswerView5 = (CallAnswerView) this.view;
                if (f4 > callAnswerView5.neutralRadius) {
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.acceptRadius = f4;
                    callAnswerView.invalidate();
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.postDelayed(callAnswerView.acceptAnimation, 16);
                    return;
                }
                callAnswerView5.acceptRadius = callAnswerView5.neutralRadius;
                this.step = 0.0f;
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Slide-back. The drag position moves toward baseY from either side by an accelerating
            // 1.5 per frame. A position exactly at baseY takes the second branch and finishes
            // at once.
            case 0:
                this.step += 1.5f;
                callAnswerView3 = (CallAnswerView) this.view;
                if (callAnswerView3.dragY < callAnswerView3.baseY) {
                    float f7 = callAnswerView3.dragY + this.step;
                    callAnswerView4 = (CallAnswerView) this.view;
                    // For example, starting 10 below baseY the position is 8.5, 5.5 and then 1
                    // below after three frames; the fourth frame would pass baseY, so it finishes.
                    if (f7 < callAnswerView4.baseY) {
                        callAnswerView3 = (CallAnswerView) this.view;
                        callAnswerView3.dragY = f7;
                        callAnswerView3.updateDragState();
                        callAnswerView3 = (CallAnswerView) this.view;
                        callAnswerView3.invalidate();
                        callAnswerView3 = (CallAnswerView) this.view;
                        callAnswerView3.postDelayed(callAnswerView3.positionAnimation, 16);
                        return;
                    }
                    this.step = 0.0f;
                    callAnswerView = (CallAnswerView) this.view;
                    // On arrival, dragY becomes -1 rather than baseY, and updateDragState
                    // runs with that value.
                    callAnswerView.dragY = -1.0f;
                    callAnswerView.updateDragState();
                    ((CallAnswerView) this.view).invalidate();
                    return;
                }
                float f8 = callAnswerView3.dragY - this.step;
                callAnswerView2 = (CallAnswerView) this.view;
                // Same approach from above baseY, stepping downward; arrival also sets dragY to -1
                // and calls updateDragState.
                if (f8 > callAnswerView2.baseY) {
                    callAnswerView2.dragY = f8;
                    callAnswerView2.updateDragState();
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.invalidate();
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.postDelayed(callAnswerView2.positionAnimation, 16);
                    return;
                }
                callAnswerView2.dragY = -1.0f;
                this.step = 0.0f;
                ((CallAnswerView) this.view).updateDragState();
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Decline pulse, mirroring the answer pulse but driven by declineHighlighted and
            // declineRadius.
            case 3:
                this.step += 0.5;
                callAnswerView = (CallAnswerView) this.view;
                // As in the answer pulse, declineHighlighted is re-read each frame, and step
                // carries over when it flips.
                if (callAnswerView.declineHighlighted) {
                    float f9 = callAnswerView.declineRadius + this.step;
                    callAnswerView2 = (CallAnswerView) this.view;
                    if (f9 < callAnswerView2.maxRadius) {
                        callAnswerView2 = (CallAnswerView) this.view;
                        callAnswerView2.declineRadius = f9;
                        callAnswerView2.invalidate();
                        callAnswerView2 = (CallAnswerView) this.view;
                        callAnswerView2.postDelayed(callAnswerView2.declineAnimation, 16);
                        return;
                    }
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.declineRadius = callAnswerView2.maxRadius;
                    this.step = 0.0f;
                    ((CallAnswerView) this.view).invalidate();
                    return;
                }
                callAnswerView2 = (CallAnswerView) this.view;
                float f10 = callAnswerView2.declineRadius - this.step;
                callAnswerView5 = (CallAnswerView) this.view;
                if (f10 > callAnswerView5.neutralRadius) {
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.declineRadius = f10;
                    callAnswerView2.invalidate();
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.postDelayed(callAnswerView2.declineAnimation, 16);
                    return;
                }
                callAnswerView2 = (CallAnswerView) this.view;
                callAnswerView2.declineRadius = callAnswerView2.neutralRadius;
                this.step = 0.0f;
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Color fade. Step is the blend fraction passed to blendColors, rising by 0.1 per
            // frame and capped at 1, so a full fade takes about ten frames.
            case 4:
                callAnswerView2 = (CallAnswerView) this.view;
                float f12 = callAnswerView2.dragY;
                callAnswerView = (CallAnswerView) this.view;
                // Below baseY the color fades from declineColor toward acceptColor; the loop ends
                // only on a frame that finds circleColor exactly equal to acceptColor.
                if (f12 < callAnswerView.baseY) {
                    if (callAnswerView.circleColor == callAnswerView.acceptColor) {
                        this.step = 0.0f;
                        return;
                    }
                    this.step += 0.1f;
                    if (this.step > 1.0f) {
                        this.step = 1.0f;
                    }
                    ((CallAnswerView) this.view).circleColor = TextUtil.blendColors(this.step, ((CallAnswerView) this.view).declineColor, ((CallAnswerView) this.view).acceptColor);
                    ((CallAnswerView) this.view).invalidate();
                    ((CallAnswerView) this.view).postDelayed(((CallAnswerView) this.view).colorAnimation, 16);
                    return;
                } else if (f12 > ((CallAnswerView) this.view).baseY) {
                    if (((CallAnswerView) this.view).circleColor == ((CallAnswerView) this.view).declineColor) {
                        this.step = 0.0f;
                        return;
                    }
                    this.step += 0.1f;
                    if (this.step > 1.0f) {
                        this.step = 1.0f;
                    }
                    view = this.view;
                    CallAnswerView callAnswerView7 = (CallAnswerView) view;
                    callAnswerView7.circleColor = TextUtil.blendColors(this.step, callAnswerView7.acceptColor, ((CallAnswerView) view).declineColor);
                    ((CallAnswerView) this.view).invalidate();
                    ((CallAnswerView) this.view).postDelayed(((CallAnswerView) this.view).colorAnimation, 16);
                    return;
                } else {
                    // At exactly baseY nothing changes and step is left as it was.
                    return;
                }
                
            default:
                // Each entry of stripePositions is advanced independently, based on its own
                // distance from centerX.
                for (int i3 = 0; i3 < ((ThemedProgressBar) view).stripePositions.length; i3++) {
                    int i4 = ((ThemedProgressBar) view).stripePositions[i3];
                    float distance = Math.abs(i4 - ((ThemedProgressBar) view).centerX);
                    int width = ((ThemedProgressBar) view).contentWidth;
                    // Bars closer to the center move faster, clamped between speed and step
                    float scaled = distance / (width / 2) * 24.0F;
                    // For a contentWidth of 200: a stripe at the center gives pow 0, clamped up to
                    // speed 2; one 50 away gives scaled 12 and pow 4.5; one 100 away gives scaled
                    // 24 and pow 18, clamped down to step 14.
                    float pow = scaled * scaled / 32.0F;
                    float f16 = this.speed;
                    if (pow < f16) {
                        pow = f16;
                    } else {
                        float f17 = this.step;
                        if (pow > f17) {
                            pow = f17;
                        }
                    }
                    // The advance is speed + step - pow truncated to int; with speed 2 and step
                    // 14, the three stripes above move 14, 11 and 2.
                    int i5 = i4 + (int) (f16 + this.step - pow);
                    int start = ((ThemedProgressBar) view).paddingLeft;
                    // A stripe past the right content edge (contentWidth + paddingLeft) wraps to
                    // one stripeSpacing before paddingLeft, so it re-enters from the left.
                    if (i5 > width + start) {
                        i5 = start - ((ThemedProgressBar) view).stripeSpacing;
                    }
                    ((ThemedProgressBar) view).stripePositions[i3] = i5;
                }
                ((ThemedProgressBar) this.view).invalidate();
                ThemedProgressBar themedProgressBar = (ThemedProgressBar) this.view;
                // Unlike the call control branches, this one reposts animationTask every time,
                // with no end condition in this method.
                themedProgressBar.postDelayed(themedProgressBar.animationTask, 15);
                return;
        }
    }
}
