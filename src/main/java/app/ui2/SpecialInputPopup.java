/*
 * Builds the attachment input popup: a divider along the top, a page indicator along the bottom,
 * and a ViewPager between them fed by AttachPagerAdapter for the given chat view. Views, adapter
 * and selected page are held in static fields, so a new popup replaces those of the previous one.
 * Page selection keeps the indicator and selectedPage in step. Theme updates from the message bus
 * are handled by posting a task to the indicator, and every show notifies the adapter.
 */
package app.ui2;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import app.chat.ui.AttachPagerAdapter;
import app.text.TextUtil;
import app.ui.ChatBaseActivity;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.emoji.MessageBus;
import com.rensator.android.library.messages.ThemeUpdateMessage;
import com.rensator.messenger.components.ChatView;
import theme.ThemeColor;
import colors.ColorUtils;
import app.pager.PageSelectionListener;

public final class SpecialInputPopup extends PopupWindow implements PageSelectionListener, ThemeUpdateMessage.ThemeUpdateListener {
    public static AttachPagerAdapter pagerAdapter;
    public static ViewPager pager;
    public static RelativeLayout rootLayout;
    public static int selectedPage;
    public static PageIndicatorView tabs;

    public SpecialInputPopup(final ChatBaseActivity chatBaseActivity, int i, int i2, final ChatView chatView) {
        // The caller supplies width and height; false keeps the popup unfocusable.
        super(new RelativeLayout(chatBaseActivity), i, i2, false);
        // The layout handed to the popup is the root that gets filled below
        RelativeLayout relativeLayout = (RelativeLayout) getContentView();
        rootLayout = relativeLayout;
        relativeLayout.setBackgroundColor(TextUtil.getColorCompat(chatBaseActivity.getResources(), ColorResources.panel_background));
        View view = new View(chatBaseActivity);
        view.setBackgroundColor(TextUtil.getColorCompat(chatBaseActivity.getResources(), ColorResources.divider));
        view.setId(View.generateViewId());
        rootLayout.addView(view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.addRule(10);
        layoutParams.height = chatBaseActivity.getResources().getDimensionPixelSize(DimenIds.divider_size);
        layoutParams.width = -1;
        int dimensionPixelSize = chatBaseActivity.getResources().getDimensionPixelSize(DimenIds.special_input_tab_height);
        PageIndicatorView pageIndicatorView = new PageIndicatorView(chatBaseActivity);
        tabs = pageIndicatorView;
        pageIndicatorView.setBackgroundColor(TextUtil.getColorCompat(chatBaseActivity.getResources(), ColorResources.panel_background));
        tabs.setTabOnColor(ColorUtils.getThemeColor(ThemeColor.MAIN));
        tabs.setTabOffColor(TextUtil.getColorCompat(chatBaseActivity.getResources(), ColorResources.special_input_panel_tab_off));
        tabs.setId(View.generateViewId());
        rootLayout.addView(tabs);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tabs.getLayoutParams();
        layoutParams2.addRule(12);
        layoutParams2.width = -1;
        layoutParams2.height = dimensionPixelSize;
        ViewPager viewPager = new ViewPager(chatBaseActivity);
        pager = viewPager;
        viewPager.setId(View.generateViewId());
        rootLayout.addView(pager);
        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        // These rules place the pager below the divider and above the tabs, so it takes the height
        // left between them.
        layoutParams3.addRule(3, view.getId());
        layoutParams3.addRule(2, tabs.getId());
        layoutParams3.width = -1;
        layoutParams3.height = -1;
        selectedPage = 0;
        // Animation style 0 turns off the popup's show and hide animations.
        setAnimationStyle(0);
        // Registers this popup with the message bus for ThemeUpdateMessage, which is delivered to
        // onEvent.
        MessageBus.getInstance().addListener(this, ThemeUpdateMessage.getType());
        pager.b(this);
        AttachPagerAdapter attachPagerAdapter = new AttachPagerAdapter(chatBaseActivity, chatView);
        pagerAdapter = attachPagerAdapter;
        pager.setAdapter(attachPagerAdapter);
        PageIndicatorView pageIndicatorView2 = tabs;
        pagerAdapter.getClass();
        // The indicator is given a fixed count of two pages rather than a count read from the
        // adapter.
        pageIndicatorView2.setPagesCount(2);
    }

    @Override
    public final void onEvent(ThemeUpdateMessage themeUpdateMessage) {
        PageIndicatorView pageIndicatorView = tabs;
        if (pageIndicatorView != null) {
            // Posting runs the update on the UI thread through the indicator's queue. Without an
            // indicator there is nothing to update.
            pageIndicatorView.post(new BackgroundTaskRunner(this, 0));
        }
    }

    @Override
    public final void onPageSelected(int i) {
        PageIndicatorView pageIndicatorView = tabs;
        if (pageIndicatorView != null) {
            pageIndicatorView.setSelectedPage(i);
        }
        // selectedPage is recorded even when no indicator exists.
        selectedPage = i;
    }

    @Override
    public final void onPageScrollEnded() {
    }

    @Override
    public final void onPageScrollStarted() {
    }

    @Override
    public final void showAtLocation(View view, int i, int i2, int i3) {
        super.showAtLocation(view, i, i2, i3);
        // The adapter is notified after each show, so the pager queries it again every time the
        // popup appears.
        pagerAdapter.notifyDataSetChanged();
    }
}
