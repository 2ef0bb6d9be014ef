/*
 * Handles the two buttons of ReportingConsentActivity by passing a choice to saveConsentAndFinish:
 * 0 for the listener of type 0 and 1 for every other type.
 */
package app.ui;

import android.view.View;

import com.rensator.messenger.ReportingConsentActivity;

public final class ReportingConsentClickListener implements View.OnClickListener {
    public final int type;
    public final ReportingConsentActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int clickType = this.type;
        ReportingConsentActivity reportingConsentActivity = this.activity;
        switch (clickType) {
            case 0:
                ReportingConsentActivity.saveConsentAndFinish(reportingConsentActivity, 0);
                return;
            default:
                ReportingConsentActivity.saveConsentAndFinish(reportingConsentActivity, 1);
                return;
        }
    }

    /**
     * The type selects the value passed on, and only 0 is treated specially.
     */
    public ReportingConsentClickListener(ReportingConsentActivity reportingConsentActivity, int type) {
        this.type = type;
        this.activity = reportingConsentActivity;
    }
}
