/*
 * Shows a verification as a rounded, bordered badge with a title line and an identity provider
 * view. The constructor inflates the layout and binds those views; setVerification then colors the
 * border and fill and picks the title by verification type, prefixing user verifications with
 * their formatted date, and finally passes the identity provider on. Only USER and COMPANY change
 * the colors and title; other types keep what was shown before.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import errors.AccountException;
import app.model.VerificationType;
import app.media.MediaUtils;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.model.Verification;
import com.rensator.messenger.components.BorderLayout;
import com.rensator.messenger.components.CustomTextView;

import java.util.Date;

public final class VerificationView extends RelativeLayout {
    public Context context;
    public BorderLayout borderLayout;
    public CustomTextView titleView;
    public IdentityProviderBaseView identityProviderView;

    public Verification verification;

    public VerificationView(final Context context) {
        super(context);

        if (this.context == null) {
            this.context = context;

            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                layoutInflater.inflate(LayoutIds.verification_view, this);

                // One radius is used for both corner axes.
                float round = context.getResources().getDimension(DimenIds.verification_view_border_round);

                this.borderLayout = this.findViewById(IdRes.verification_view_border);
                this.borderLayout.setRoundX(round);
                this.borderLayout.setRoundY(round);

                this.titleView = this.findViewById(IdRes.verification_view_text);

                this.identityProviderView = this.findViewById(IdRes.verification_identity_provider_view);
                // The provider's name is hidden once its image has loaded.
                this.identityProviderView.setHideNameWhenImageIsLoaded(true);
            }
        }
    }

    public final Verification getVerification() {
        return this.verification;
    }

    public final void setVerification(final Verification verification) {
        this.verification = verification;

        // A null verification is stored but leaves the displayed badge unchanged.
        if (verification == null) {
            return;
        }

        String title = null;
        VerificationType type = verification.getVerificationType();
        if (type == VerificationType.USER) {
            // borderLayout is used without a null check, so this needs the layout to have been
            // inflated.
            this.borderLayout.setBorderColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.verification_view_user_border));
            this.borderLayout.setInnerColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.verification_view_user_background));


            title = this.context.getResources().getString(StringResourceIds.hash_6a2a55a677ca0e40321b1323d53cfa50);
            Date verificationDate = verification.getVerificationDate();
            // Times at or before the epoch count as no date and leave the title unprefixed; a
            // later date gives "<formatted date> - <title>".
            if (verificationDate.getTime() > 0) {
                String date = this.context.getResources().getString(StringResourceIds.day_date_format);
                title = MediaUtils.formatDate(date, verificationDate) + " - " + title;
            }
        } else if (type == VerificationType.COMPANY) {
            this.borderLayout.setBorderColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.verification_view_company_border));
            this.borderLayout.setInnerColor(TextUtil.getColorCompat(this.context.getResources(), ColorResources.verification_view_company_background));

            title = this.context.getResources().getString(StringResourceIds.hash_140d27b32e53e8d0e0291dd410dbaa0f);
        }

        // title stays null for types other than USER and COMPANY, so the text is left as it was.
        if (this.titleView != null && title != null) {
            this.titleView.setText(title);
        }
        if (this.identityProviderView != null) {
            try {
                // An AccountException is ignored, so the colors and title set above remain.
                this.identityProviderView.setIdentityProvider(verification.getIdentityProvider());
            } catch (AccountException ignore) {
            }
        }
    }
}
