package com.rensator.messenger;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import app.emoji.AppPreferences;
import app.ui.AboutClickListener;
import app.ui.FinishClickListener;
import app.ui.LayoutIds;
import colors.ColorUtils;
import io.zaurus.messenger.R;
import t1.BaseActivity;
import theme.ThemeColor;

/**
 * The help and legal links the server sends with its configuration (ApiClient.syncConfig stores
 * them per language as .faq_link_&lt;lang&gt; and so on). Links for the device language are
 * shown, or the English ones when the server sent none for it. Pages open in WebActivity, manuals
 * in whatever app handles them.
 */
public class AboutActivity extends BaseActivity {

    private static final String[] LINK_KEYS = {".faq_link_", ".privacy_link_", ".terms_link_", ".info_link_",
            ".request_link_", ".report_link_", ".video_link_", ".manuals_link_"};
    private static final int[] LINK_LABELS = {R.string.about_faq, R.string.about_privacy, R.string.about_terms,
            R.string.about_contact, R.string.about_feature_request, R.string.about_bug_report, R.string.about_test_video,
            R.string.about_manuals};

    public LinearLayout linksLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_about);

        ScrollView scrollView = new ScrollView(this);
        linksLayout = new LinearLayout(this);
        linksLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linksLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) findViewById(android.R.id.content)).addView(scrollView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView backButton = addRow(getString(R.string.about_back));
        backButton.setBackgroundColor(ColorUtils.getColor(ThemeColor.MAIN));
        backButton.setTextColor(Color.WHITE);
        backButton.setOnClickListener(new FinishClickListener(this, 0));

        showLinks();
    }

    /**
     * One row per link the server gave; a screen without any says so.
     */
    public final void showLinks() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        String language = Locale.getDefault().getLanguage();
        if (preferences.getStringSetting(".faq_link_" + language, "").isEmpty()
                && preferences.getStringSetting(".privacy_link_" + language, "").isEmpty()) {
            language = "en";
        }
        boolean any = false;
        for (int i = 0; i < LINK_KEYS.length; i++) {
            String url = preferences.getStringSetting(LINK_KEYS[i] + language, "");
            if (url.isEmpty()) {
                continue;
            }
            boolean openInApp = !LINK_KEYS[i].equals(".manuals_link_");
            addRow(getString(LINK_LABELS[i])).setOnClickListener(new AboutClickListener(this, openInApp, url));
            any = true;
        }
        if (!any) {
            addRow(getString(R.string.about_no_links));
        }
    }

    private TextView addRow(String text) {
        TextView row = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setText(text);
        linksLayout.addView(row, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getColor(ThemeColor.MAIN);
    }
}
