package app.ui2;

import android.view.View;

import app.text.TextUtil;
import com.rensator.messenger.components.CallAnswerView;

/**
 * Drives one animation frame per run() for a CallAnswerView or a ThemedProgressBar, picked by
 * mode. Each frame changes the view's state, redraws, and re-posts the view's own runnable for
 * that effect. A frame that reaches its limit snaps to the limit, resets step to 0 and does not
 * re-post, which ends the animation.
 */
public final class CallAnswerAnimator implements Runnable {
    public final float speed;
    public float step;
    public final int mode;
    public final View view;

    /**
     * Any mode other than 0 to 4 reaches the progress-bar branch of run(), which casts view to
     * ThemedProgressBar. So the CallAnswerView constructors must only be given modes 0 to 4.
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
     * The third argument is not read; speed is always 0.5 on this path.
     */
    public CallAnswerAnimator(CallAnswerView callAnswerView, int i, int unused) {
        this.mode = i;
        this.view = callAnswerView;
        this.speed = 0.5F;
        this.step = 0;
    }

    /**
     * For the progress bar, speed and step are the lower and upper bounds of the per-frame
     * slowdown. They are not increments, and step starts at 14 rather than 0.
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
            // Center pulse. Step grows by 0.5 each frame, so the motion accelerates: after four
            // frames the radius has moved 0.5 + 1 + 1.5 + 2 = 5.
            case 1:
                this.step += 0.5f;
                callAnswerView2 = (CallAnswerView) view;
                // With neither button pressed, the center shrinks toward minRadius; otherwise it
                // grows toward maxRadius.
                if (!callAnswerView2.answerPressed) {
                    if (!callAnswerView2.declinePressed) {
                        float f = callAnswerView2.centerRadius - this.step;
                        callAnswerView = (CallAnswerView) this.view;
                        if (f > callAnswerView.minRadius) {
                            callAnswerView = (CallAnswerView) this.view;
                            callAnswerView.centerRadius = f;
                            callAnswerView.invalidate();
                            callAnswerView = (CallAnswerView) this.view;
                            // The 16 ms delay gives roughly 60 frames per second.
                            callAnswerView.postDelayed(callAnswerView.centerPulseRunnable, 16);
                            return;
                        }
                        ((CallAnswerView) this.view).centerRadius = ((CallAnswerView) this.view).minRadius;
                        this.step = 0.0f;
                        ((CallAnswerView) this.view).invalidate();
                        return;
                    }
                }
                callAnswerView = (CallAnswerView) this.view;
                float f2 = callAnswerView.centerRadius + this.step;
                CallAnswerView callAnswerView6 = (CallAnswerView) this.view;
                if (f2 < callAnswerView6.maxRadius) {
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.centerRadius = f2;
                    callAnswerView.invalidate();
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.postDelayed(callAnswerView.centerPulseRunnable, 16);
                    return;
                }
                callAnswerView6.centerRadius = callAnswerView6.maxRadius;
                this.step = 0.0f;
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Answer pulse. It grows toward maxRadius while answerPressed is set, and shrinks back
            // toward minRadius once it is released.
            case 2:
                this.step += 0.5f;
                
                callAnswerView3 = (CallAnswerView) this.view;
                if (callAnswerView3.answerPressed) {
                    float f3 = callAnswerView3.answerRadius + this.step;
                    callAnswerView = (CallAnswerView) this.view;
                    if (f3 < callAnswerView.maxRadius) {
                        callAnswerView = (CallAnswerView) this.view;
                        callAnswerView.answerRadius = f3;
                        callAnswerView.invalidate();
                        callAnswerView = (CallAnswerView) this.view;
                        callAnswerView.postDelayed(callAnswerView.answerPulseRunnable, 16);
                        return;
                    }
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.answerRadius = callAnswerView.maxRadius;
                    this.step = 0.0f;
                    ((CallAnswerView) this.view).invalidate();
                    return;
                }
                callAnswerView = (CallAnswerView) this.view;
                float f4 = callAnswerView.answerRadius - this.step;
                callAnswerView5 = (CallAnswerView) this.view;
                if (f4 > callAnswerView5.minRadius) {
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.answerRadius = f4;
                    callAnswerView.invalidate();
                    callAnswerView = (CallAnswerView) this.view;
                    callAnswerView.postDelayed(callAnswerView.answerPulseRunnable, 16);
                    return;
                }
                callAnswerView5.answerRadius = callAnswerView5.minRadius;
                this.step = 0.0f;
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Slide-back. The offset moves toward slideCenter from either side by an accelerating
            // 1.5 per frame. An offset exactly at slideCenter takes the second branch and finishes
            // at once.
            case 0:
                this.step += 1.5f;
                callAnswerView3 = (CallAnswerView) this.view;
                if (callAnswerView3.slideOffset < callAnswerView3.slideCenter) {
                    float f7 = callAnswerView3.slideOffset + this.step;
                    callAnswerView4 = (CallAnswerView) this.view;
                    if (f7 < callAnswerView4.slideCenter) {
                        callAnswerView3 = (CallAnswerView) this.view;
                        callAnswerView3.slideOffset = f7;
                        callAnswerView3.updateSlide();
                        callAnswerView3 = (CallAnswerView) this.view;
                        callAnswerView3.invalidate();
                        callAnswerView3 = (CallAnswerView) this.view;
                        callAnswerView3.postDelayed(callAnswerView3.slideBackRunnable, 16);
                        return;
                    }
                    this.step = 0.0f;
                    callAnswerView = (CallAnswerView) this.view;
                    // On arrival, slideOffset becomes -1 rather than slideCenter, and updateSlide
                    // runs with that value.
                    callAnswerView.slideOffset = -1.0f;
                    callAnswerView.updateSlide();
                    ((CallAnswerView) this.view).invalidate();
                    return;
                }
                float f8 = callAnswerView3.slideOffset - this.step;
                callAnswerView2 = (CallAnswerView) this.view;
                if (f8 > callAnswerView2.slideCenter) {
                    callAnswerView2.slideOffset = f8;
                    callAnswerView2.updateSlide();
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.invalidate();
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.postDelayed(callAnswerView2.slideBackRunnable, 16);
                    return;
                }
                callAnswerView2.slideOffset = -1.0f;
                this.step = 0.0f;
                ((CallAnswerView) this.view).updateSlide();
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Decline pulse, mirroring the answer pulse but driven by declinePressed and
            // declineRadius.
            case 3:
                this.step += 0.5;
                callAnswerView = (CallAnswerView) this.view;
                if (callAnswerView.declinePressed) {
                    float f9 = callAnswerView.declineRadius + this.step;
                    callAnswerView2 = (CallAnswerView) this.view;
                    if (f9 < callAnswerView2.maxRadius) {
                        callAnswerView2 = (CallAnswerView) this.view;
                        callAnswerView2.declineRadius = f9;
                        callAnswerView2.invalidate();
                        callAnswerView2 = (CallAnswerView) this.view;
                        callAnswerView2.postDelayed(callAnswerView2.declinePulseRunnable, 16);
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
                if (f10 > callAnswerView5.minRadius) {
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.declineRadius = f10;
                    callAnswerView2.invalidate();
                    callAnswerView2 = (CallAnswerView) this.view;
                    callAnswerView2.postDelayed(callAnswerView2.declinePulseRunnable, 16);
                    return;
                }
                callAnswerView2 = (CallAnswerView) this.view;
                callAnswerView2.declineRadius = callAnswerView2.minRadius;
                this.step = 0.0f;
                ((CallAnswerView) this.view).invalidate();
                return;
                
            // Color fade. Step is the blend fraction passed to compositeColors, rising by 0.1 per
            // frame and capped at 1, so a full fade takes about ten frames.
            case 4:
                callAnswerView2 = (CallAnswerView) this.view;
                float f12 = callAnswerView2.slideOffset;
                callAnswerView = (CallAnswerView) this.view;
                if (f12 < callAnswerView.slideCenter) {
                    // Reaching the target color ends the fade. Step goes back to 0 so the next
                    // fade starts from the other color.
                    if (callAnswerView.currentColor == callAnswerView.leftColor) {
                        this.step = 0.0f;
                        return;
                    }
                    this.step += 0.1f;
                    if (this.step > 1.0f) {
                        this.step = 1.0f;
                    }
                    ((CallAnswerView) this.view).currentColor = TextUtil.compositeColors(this.step, ((CallAnswerView) this.view).rightColor, ((CallAnswerView) this.view).leftColor);
                    ((CallAnswerView) this.view).invalidate();
                    ((CallAnswerView) this.view).postDelayed(((CallAnswerView) this.view).colorFadeRunnable, 16);
                    return;
                } else if (f12 > ((CallAnswerView) this.view).slideCenter) {
                    if (((CallAnswerView) this.view).currentColor == ((CallAnswerView) this.view).rightColor) {
                        this.step = 0.0f;
                        return;
                    }
                    this.step += 0.1f;
                    if (this.step > 1.0f) {
                        this.step = 1.0f;
                    }
                    view = this.view;
                    CallAnswerView callAnswerView7 = (CallAnswerView) view;
                    callAnswerView7.currentColor = TextUtil.compositeColors(this.step, callAnswerView7.leftColor, ((CallAnswerView) view).rightColor);
                    ((CallAnswerView) this.view).invalidate();
                    ((CallAnswerView) this.view).postDelayed(((CallAnswerView) this.view).colorFadeRunnable, 16);
                    return;
                } else {
                    // At exactly slideCenter nothing changes and step is left as it was.
                    return;
                }
                
            // Progress bar. Each bar advances by speed + step - pow, which is 16 - pow with pow
            // kept in [2, 14], so every bar moves 2 to 14 px per frame.
            default:
                for (int i3 = 0; i3 < ((ThemedProgressBar) view).barPositions.length; i3++) {
                    int i4 = ((ThemedProgressBar) view).barPositions[i3];
                    float distance = Math.abs(i4 - ((ThemedProgressBar) view).centerX);
                    int width = ((ThemedProgressBar) view).trackWidth;
                    // Bars closer to the center move faster, clamped between speed and step
                    float scaled = distance / (width / 2) * 24.0F;
                    // Worked example: a bar at the center has distance 0, so pow is 0, clamped to
                    // 2, and it moves 14. A bar at distance width/2 gets scaled 24, pow 576/32 =
                    // 18, clamped to 14, and it moves 2. Note that width / 2 is integer division.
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
                    int i5 = i4 + (int) (f16 + this.step - pow);
                    int start = ((ThemedProgressBar) view).trackStart;
                    // A bar past the right end of the track restarts fully left of the track
                    // start, so it slides back in from outside.
                    if (i5 > width + start) {
                        i5 = start - ((ThemedProgressBar) view).barLength;
                    }
                    ((ThemedProgressBar) view).barPositions[i3] = i5;
                }
                ((ThemedProgressBar) this.view).invalidate();
                ThemedProgressBar themedProgressBar = (ThemedProgressBar) this.view;
                // This branch re-posts every 15 ms and has no end condition; it runs until the
                // posted runnable is removed.
                themedProgressBar.postDelayed(themedProgressBar.animationRunnable, 15);
                return;
        }
    }
}
