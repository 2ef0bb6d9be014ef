/*
 * Asks the user for consent to usage reporting and stores the choice. onCreate loads preferences,
 * records whether consent was asked before, themes the screen and gives the two buttons
 * ReportingConsentClickListener instances with levels 0 and 1. saveConsentAndFinish writes the
 * level to preferences and to CrashReporter.instance, marks consent as asked and returns
 * RESULT_OK. The back key closes the screen only once consent has been asked.
 */
package com.rensator.messenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.rensator.messenger.components.ActionButton;
import com.rensator.messenger.components.CustomButton;
import com.rensator.messenger.components.CustomTextView;

import app.emoji.AppPreferences;
import app.emoji.CrashReporter;

import t1.BaseActivity;
import app.ui.DrawableIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import app.ui.ReportingConsentClickListener;

import theme.ThemeColor;

import colors.ColorUtils;

public class ReportingConsentActivity extends BaseActivity {

    /**
     * Read once in onCreate from .report_asked_consent; decides whether the back key may close the
     * screen.
     */
    public boolean consentAsked;

    public AppPreferences preferences;

    /**
     * Stores the level under .report_consent twice, in this activity's preferences and in the
     * instance obtained for the reporter's application, and also sets it directly on the reporter.
     * The asked flag is set before finishing, so later launches let back close the screen.
     * SettingsActivity re-reads .report_consent when request code 34 returns RESULT_OK.
     */
    public static void saveConsentAndFinish(final ReportingConsentActivity activity, final int level) {
        activity.preferences.putIntSetting(level, ".report_consent");
        activity.preferences.putBooleanSetting(".report_asked_consent", true);

        final CrashReporter reporter = CrashReporter.instance;
        reporter.reportLevel = level;

        final AppPreferences prefs = AppPreferences.getInstance(reporter.application);
        prefs.putIntSetting(level, ".report_consent");

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public final int getThemeColorIndex() {
        return ColorUtils.getThemeColor(ThemeColor.MAIN);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_reporting_consent);

        getSavedExtras();

        this.preferences = AppPreferences.getInstance(this);
        // Defaults to false, so on a first run the back key cannot dismiss the screen.
        consentAsked = preferences.getBooleanSetting(".report_asked_consent", false);

        final CustomTextView topLabel = (CustomTextView) findViewById(IdRes.reporting_consent_top_label);
        topLabel.setBackgroundColor(ColorUtils.getThemeColor(ThemeColor.MAIN));

        final CustomButton noConsentButton = (CustomButton) findViewById(IdRes.reporting_no_consent_button);
        noConsentButton.setBackgroundResource(DrawableIds.white_button);
        noConsentButton.setTextColor(ColorUtils.getThemeColor(ThemeColor.BUTTON));
        noConsentButton.setOnClickListener(new ReportingConsentClickListener(this, 0));

        final ActionButton giveConsentButton = (ActionButton) findViewById(IdRes.reporting_give_consent_button);
        giveConsentButton.setTheme(ThemeColor.BUTTON, ThemeColor.BUTTON_ACTIVE);
        giveConsentButton.setOnClickListener(new ReportingConsentClickListener(this, 1));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(consentAsked) {
                // Consent was asked before, just close
                finish();
            } else {
                // Without prior consent, back sends the whole task to the background instead of
                // finishing, so this screen stays on top until a button is pressed; a
                // NullPointerException from that call is swallowed.
                try {
                    moveTaskToBack(true);
                } catch (NullPointerException np) {
                    // ignored
                }
            }
            // Back is consumed in both branches, so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
