/*
 * One Runnable that does a different small UI job for each action code, with the target cast to
 * the type that action expects. Most cases reapply theme colours to a view and invalidate it;
 * others run animation steps, dismiss panels or dialogs, reload the chat list, or show toasts and
 * messages. The animation cases repost this runnable or the view's own runnable with a 15 or 16 ms
 * delay until they finish, so one instance drives a whole animation. Some targets are reached
 * through other task objects, such as a DispatchTask or an ActionHolder, so the action code and
 * the target object must be built to match.
 */
package app.ui2;

import android.graphics.Rect;

import app.tasks.AuthErrorRunnable;
import app.view.ChatViewBinder;
import app.callbacks.RedrawCallback;
import app.chat.ui.SearchTextWatcher;
import app.dialog.DialogUtils;
import app.storage.StorageProvider;
import colors.ColorUtils;
import app.task.ActionHolder;
import app.task.ErrorCallback;
import app.tasks.BackgroundTask;
import app.text.TextUtil;
import theme.ThemeColor;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Account;
import com.rensator.messenger.components.Avatar;
import com.rensator.messenger.components.AvatarImage;
import com.rensator.messenger.components.ChatView;
import com.rensator.messenger.components.ComposingView;
import com.rensator.messenger.components.CustomEditText;
import com.rensator.messenger.components.CustomMultiAutoCompleteTextView;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.LeftPaneButton;
import com.rensator.messenger.components.MainView;
import com.rensator.messenger.components.PinEntryView;
import com.rensator.messenger.components.RingLayout;

import java.util.List;

public final class ViewUpdateTask implements Runnable
{
    /**
     * Selects the case in run and, with it, the class the target is cast to; a mismatched pair
     * throws ClassCastException.
     */
    public final int action;
    public final Object target;
    
    public ViewUpdateTask(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }
    
    @Override
    public final void run() {
        ThemeColor themeColor = ThemeColor.MAIN;
        final ThemeColor link = ThemeColor.LINK;
        final ThemeColor main_ACTIVE = ThemeColor.MAIN_ACTIVE;
        // Any action with no case of its own, such as 5 or 29, falls to the default and treats the
        // target as a SpecialInputButton.
        switch (this.action) {
            default: {
                final SpecialInputButton specialInputButton = (SpecialInputButton)this.target;
                if (specialInputButton.iconView != null) {
                    specialInputButton.iconView.setMaskColor(ColorUtils.getColor(themeColor));
                }
                return;
            }
            case 28: {
                final RingLayout ringLayout = (RingLayout)this.target;
                // Both colours are read again from the view's own theme slots, so a theme change
                // shows after the next draw.
                ringLayout.color = ColorUtils.getColor(ringLayout.themeColor);
                ringLayout.activeColor = ColorUtils.getColor(ringLayout.activeThemeColor);
                ringLayout.invalidate();
                return;
            }
            case 27: {
                // damped shake animation, repeated until the amplitude has died out
                final PinEntryView pinEntryView = (PinEntryView)this.target;
                final float amplitude = pinEntryView.shakeScale;
                // The dots swing around the centre with a cosine, scaled by the offset and by an
                // amplitude that keeps shrinking.
                pinEntryView.dotsOffsetX = (float)Math.cos(pinEntryView.shakeAngle) * pinEntryView.shakeOffset * amplitude;
                final double d = amplitude;
                // The angle step is scaled by the amplitude, so the swings also slow down as they
                // shrink.
                pinEntryView.shakeAngle = (float)(pinEntryView.shakeAngle + 1.0471975511965976 * d);
                // Each frame keeps 92.5% of the amplitude. From 1 it reaches 0.925^30 ≈ 0.096 on
                // the 30th frame, so the shake stops after about 30 frames and everything resets
                // to rest.
                if ((pinEntryView.shakeScale = (float)(d * 0.925)) <= 0.1) {
                    pinEntryView.dotsOffsetX = 0.0f;
                    pinEntryView.shakeAngle = 0.0f;
                    pinEntryView.shakeScale = 0.0f;
                }
                else {
                    // Reposts this same task, so a single instance drives the whole shake.
                    pinEntryView.postDelayed(this, 15L);
                }
                pinEntryView.invalidate();
                return;
            }
            case 26: {
                final DispatchTask dispatchTask = (DispatchTask)this.target;
                final ImageFrameView imageFrameView = (ImageFrameView)dispatchTask.target;
                if (imageFrameView.image != null) {
                    // The frame uses inclusive right and bottom edges: a 640 by 480 image gives
                    // Rect(0, 0, 639, 479).
                    imageFrameView.frame = new Rect(0, 0, imageFrameView.image.getWidth() - 1, imageFrameView.image.getHeight() - 1);
                    imageFrameView.updateMatrix();
                    imageFrameView.updateBounds();
                    imageFrameView.invalidate();
                }
                else {
                    // Case 25 reaches the view through this task's DispatchTask, so it works only
                    // when built here with this task as its target.
                    imageFrameView.post(new ViewUpdateTask(this, 25));
                }
                return;
            }
            case 25: {
                DialogUtils.showToast(((ImageFrameView)((DispatchTask)((ViewUpdateTask)this.target).target).target).activity, StringResourceIds.imageNotLoaded);
                return;
            }
            case 24: {
                MainView.loadChatList((MainView)((SearchTextWatcher)this.target).target, true);
                return;
            }
            case 23: {
                // The target is a DispatchTask whose target is an ActionHolder owned by a
                // MainViewMenu.
                final MainViewMenu mainViewMenu = (MainViewMenu)((ActionHolder)((DispatchTask)this.target).target).owner;
                if (mainViewMenu.mainView.activityContext != null) {
                    // The toast is skipped when there is no activity context.
                    DialogUtils.showToast(mainViewMenu.mainView.activityContext, StringResourceIds.menuActionMessage);
                }
                return;
            }
            case 22: {
                final MainViewTask mainViewTask = (MainViewTask)this.target;
                final int default_VALUE = MainView.DEFAULT_VALUE;
                // The placeholder is hidden before the message is shown.
                mainViewTask.mainView.showPlaceholder(false);
                if (mainViewTask.mainView.activityContext != null) {
                    DialogUtils.showMessage(mainViewTask.mainView.activityContext, StringResourceIds.chatListShown, false, true);
                }
                return;
            }
            case 21: {
                final MainViewTask mainViewTask2 = (MainViewTask)this.target;
                final MainView mainView = mainViewTask2.mainView;
                if (mainView.chatListAdapter != null) {
                    // The list is cleared first, then refilled with the first page, offset 0 and
                    // 20 chats, of the current account.
                    mainView.chatListAdapter.clearChats();
                    if (mainView.sessionManager != null) {
                        final Account account = mainView.sessionManager.getCurrentAccount();
                        if (account != null) {
                            final List chats = mainView.sessionManager.getChatsPage(account, 0, 20);
                            if (chats != null) {
                                mainView.chatListAdapter.addChats(chats);
                            }
                        }
                    }
                    // The placeholder is updated only when the adapter is not empty, and is shown
                    // then if it holds no chats.
                    if (!mainView.chatListAdapter.isEmpty()) {
                        mainView.showPlaceholder(!mainView.chatListAdapter.hasChats());
                    }
                    mainView.chatListAdapter.hideLoadingIndicator();
                }
                if (mainView.activityContext != null) {
                    // The refresh message is shown even when there is no adapter and nothing was
                    // reloaded.
                    DialogUtils.showMessage(mainView.activityContext, StringResourceIds.chatListRefreshed, false, false);
                }
                return;
            }
            case 20: {
                // Paints the button's inner layout with the active main colour.
                ColorUtils.applyThemeColor(((LeftPaneButton)this.target).innerLayout, main_ACTIVE, false);
                return;
            }
            case 19: {
                final int default_MODE = IdentityProviderBaseView.DEFAULT_STYLE;
                ((IdentityProviderBaseView)this.target).updateVisibility();
                return;
            }
            case 18: {
                ((FingerprintAuthCallback)((AuthErrorRunnable)this.target).session).dialog.dismiss();
                return;
            }
            case 17: {
                ((CustomTextView)this.target).setHighlightColor(ColorUtils.getColor(main_ACTIVE));
                ((CustomTextView)this.target).setLinkTextColor(ColorUtils.getColor(link));
                ((CustomTextView)this.target).invalidate();
                return;
            }
            case 16: {
                ((ThemedProgressBar)this.target).barColor = ColorUtils.getColor(themeColor);
                ((ThemedProgressBar)this.target).invalidate();
                return;
            }
            case 15: {
                final NumberPicker numberPicker = (NumberPicker)this.target;
                // Snaps only once scrolling has stopped: if the offset is unchanged since the last
                // check, for example 120 then 120, the closest item is chosen; otherwise the new
                // offset is recorded and another check is scheduled.
                if (numberPicker.scrollOffset == numberPicker.pendingOffset) {
                    NumberPicker.selectClosestItem(numberPicker);
                }
                else {
                    numberPicker.pendingOffset = numberPicker.scrollOffset;
                    numberPicker.scheduleSnap();
                }
                return;
            }
            case 14: {
                ((CustomMultiAutoCompleteTextView)this.target).setHighlightColor(ColorUtils.getColor(main_ACTIVE));
                ((CustomMultiAutoCompleteTextView)this.target).setLinkTextColor(ColorUtils.getColor(link));
                ((CustomMultiAutoCompleteTextView)this.target).invalidate();
                return;
            }
            case 13: {
                ((CustomEditText)this.target).setHighlightColor(ColorUtils.getColor(main_ACTIVE));
                ((CustomEditText)this.target).setLinkTextColor(ColorUtils.getColor(link));
                ((CustomEditText)this.target).invalidate();
                return;
            }
            case 12: {
                final DatePickerView datePickerView = (DatePickerView)this.target;
                // All three callbacks are built with this task, so they hold a reference to it
                // and, through it, to the date picker.
                datePickerView.dayPicker.setCallback(new RedrawCallback(this, 6));
                datePickerView.monthPicker.setCallback(new ChatViewBinder(this));
                datePickerView.yearPicker.setCallback(new ErrorCallback(this, 3));
                return;
            }
            case 11: {
                // each dot moves between -amplitude and +amplitude and turns around at the ends
                final ComposingView composingView = (ComposingView)this.target;
                final float amplitude = composingView.dotRadius;
                // Each frame moves a dot one thirtieth of the amplitude, so a full sweep from
                // -amplitude to +amplitude takes 60 frames, about 900 ms at 15 ms a frame.
                final float n = amplitude / 30.0f;
                if (composingView.firstDotStarted) {
                    // Each dot has its own direction flag, so the three dots keep whatever phase
                    // difference they started with.
                    final float next = composingView.firstDotRadius + n;
                    if (next < amplitude) {
                        composingView.firstDotRadius = next;
                    }
                    else {
                        composingView.firstDotRadius = amplitude;
                        composingView.firstDotStarted = false;
                    }
                }
                else {
                    final float next = composingView.firstDotRadius - n;
                    if (next > -amplitude) {
                        composingView.firstDotRadius = next;
                    }
                    else {
                        composingView.firstDotRadius = -amplitude;
                        composingView.firstDotStarted = true;
                    }
                }
                if (composingView.secondDotStarted) {
                    final float next = composingView.secondDotRadius + n;
                    if (next < amplitude) {
                        composingView.secondDotRadius = next;
                    }
                    else {
                        composingView.secondDotRadius = amplitude;
                        composingView.secondDotStarted = false;
                    }
                }
                else {
                    final float next = composingView.secondDotRadius - n;
                    if (next > -amplitude) {
                        composingView.secondDotRadius = next;
                    }
                    else {
                        composingView.secondDotRadius = -amplitude;
                        composingView.secondDotStarted = true;
                    }
                }
                if (composingView.thirdDotStarted) {
                    final float next = composingView.thirdDotRadius + n;
                    if (next < amplitude) {
                        composingView.thirdDotRadius = next;
                    }
                    else {
                        composingView.thirdDotRadius = amplitude;
                        composingView.thirdDotStarted = false;
                    }
                }
                else {
                    final float next = composingView.thirdDotRadius - n;
                    if (next > -amplitude) {
                        composingView.thirdDotRadius = next;
                    }
                    else {
                        composingView.thirdDotRadius = -amplitude;
                        composingView.thirdDotStarted = true;
                    }
                }
                composingView.invalidate();
                // Reposts the view's animation runnable with no stop condition here, so the loop
                // runs until something outside this case removes it.
                composingView.postDelayed(composingView.animationRunnable, 15L);
                return;
            }
            case 10: {
                final StorageProvider storageProvider = (StorageProvider)this.target;
                final ChatView chatView = (ChatView)storageProvider.owner;
                // The progress panel is closed only if present and showing, and always before the
                // send.
                if (chatView.progressPanel != null && chatView.progressPanel.isShowing()) {
                    chatView.progressPanel.dismiss();
                }
                ((ChatView)((StorageProvider)this.target).owner).sendMessage();
                return;
            }
            case 9: {
                final ChatView chatView = ((ChatViewTaskRunnable)this.target).chatView;
                if (chatView.connection != null) {
                    // the delayed update is posted only for an unseen chat on screen: report it read,
                    // first on the client's handler, so that the refresh posted after it reads the chat
                    // as read (a refresh that read it before would store it unread again)
                    chatView.connection.postChatUpdate(chatView.chat);
                    chatView.connection.refreshChat(chatView.chat);
                }
                return;
            }
            case 8: {
                ((ChatViewTaskRunnable)this.target).chatView.specialInputPanel.dismiss();
                return;
            }
            case 7: {
                ((ChatViewTaskRunnable)this.target).chatView.emojiInputPanel.dismiss();
                return;
            }
            case 6: {
                // Skipped when the message view has no text view.
                if (((ChatMessageView)this.target).messageTextView != null) {
                    ((ChatMessageView)this.target).messageTextView.setHighlightColor(ColorUtils.getColor(main_ACTIVE));
                    ((ChatMessageView)this.target).messageTextView.setLinkTextColor(ColorUtils.getColor(link));
                    ((ChatMessageView)this.target).messageTextView.invalidate();
                }
                return;
            }
            case 4: {
                // Case 5 has no entry; only this balloon icon is recoloured here.
                if (((ChatListItem)this.target).balloonIcon != null) {
                    ((ChatListItem)this.target).balloonIcon.setMaskColor(ColorUtils.getColor(themeColor));
                }
                return;
            }
            case 3: {
                ((ChatFlagTask)this.target).chatItem.flagIcon.setEnabled(true);
                return;
            }
            case 2: {
                final long currentTimeMillis = System.currentTimeMillis();
                final AvatarImage avatarImage = (AvatarImage)this.target;
                final long n2 = currentTimeMillis - avatarImage.lastChangeTime;
                // Blends from the previous to the target status colour over 500 ms: 250 ms elapsed
                // gives a fraction of 0.5. It repeats every 16 ms and then sets the target colour
                // exactly.
                if (n2 < 500L) {
                    avatarImage.statusColor = TextUtil.blendColors((float)n2 / 500L, avatarImage.previousStatusColor, avatarImage.targetStatusColor);
                    avatarImage.postDelayed(avatarImage.animationRunnable, 16L);
                }
                else {
                    avatarImage.statusColor = avatarImage.targetStatusColor;
                }
                avatarImage.invalidate();
                return;
            }
            case 1: {
                final Avatar avatar = (Avatar)this.target;
                // With no background type set, the current background colour is kept.
                if (avatar.backgroundType != null) {
                    avatar.avatarImage.setBackgroundColor(ColorUtils.getColor(avatar.backgroundType));
                }
                return;
            }
            case 0: {
                try {
                    // Pauses the running thread 100 ms. An interrupt only cuts the pause short and
                    // the post still happens.
                    Thread.sleep(100L);
                }
                catch (InterruptedException ex) {}
                ((LockableScrollView)this.target).post(new BackgroundTask(this, 29));
                return;
            }
        }
    }
}
