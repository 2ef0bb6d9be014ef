/*
 * Shows disclaimer text in an inflated message bubble, under a bold heading that names the company
 * when there is one. initViews inflates the layout once and subscribes to disclaimer update
 * messages on the MessageBus. setDisclaimerData builds the styled text and makes its links
 * tappable. onEvent posts a DispatchTask when an update equals the disclaimer on screen, and
 * onDetachedFromWindow unsubscribes only when the hosting Activity is finishing. setDisclaimerData
 * needs initViews to have run first, because it reads textView and context.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.DisclaimerUpdateMessage;
import com.rensator.android.library.model.DisclaimerData;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.MessageLayout;

import app.emoji.MessageBus;
import util.StringUtils;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.IdRes;
import app.ui.LayoutIds;

public final class DisclaimerView extends RelativeLayout implements DisclaimerUpdateMessage.DisclaimerUpdateListener {

    /**
     * Null until initViews inflates the layout; it marks that setup has run and guards the text
     * building in setDisclaimerData.
     */
    public CustomTextView textView;

    /**
     * The disclaimer last passed to setDisclaimerData; onEvent compares incoming updates with it
     * using equals.
     */
    public DisclaimerData disclaimerData;

    /**
     * Kept for resource lookups in setDisclaimerData and for the finishing-Activity check on
     * detach.
     */
    public Context context;

    public DisclaimerView(Context context) {
        super(context);

        initViews(context);
    }

    /**
     * Unlike the one-argument constructor, this fills the text at once; initViews must run first
     * because setDisclaimerData only writes text when textView exists.
     */
    public DisclaimerView(Activity context, DisclaimerData disclaimerData) {
        super(context);

        initViews(context);
        setDisclaimerData(disclaimerData);
    }

    /**
     * A second call returns early once textView is set, so the layout is not inflated twice and
     * the listener is not added twice. If there is no inflater service, it returns with textView
     * still null, and setDisclaimerData then only stores the data.
     */
    public void initViews(Context context) {
        if(textView != null) {
            return;
        }

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null) {
            return;
        }

        inflater.inflate(LayoutIds.disclaimer_view, this);

        MessageLayout layout = (MessageLayout)findViewById(IdRes.disclaimer_view_message_layout);
        layout.setStyle(BubblePosition.NORMAL);
        layout.setMessageColor(TextUtil.getColorCompat(context.getResources(), ColorResources.white_button_background));

        textView = (CustomTextView)findViewById(IdRes.disclaimer_view_text);
        // LinkMovementMethod makes taps on the links added by Linkify open them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        MessageBus.getInstance().addListener(this, DisclaimerUpdateMessage.getType());
    }

    public DisclaimerData getDisclaimerData() {
        return disclaimerData;
    }

    /**
     * Stores the data even when the view was never inflated. disclaimerData and its company name
     * must be non-null, since both are dereferenced.
     */
    public void setDisclaimerData(DisclaimerData disclaimerData) {
        this.disclaimerData = disclaimerData;

        if(textView != null) {
            String companyName = disclaimerData.getCompanyName();
            String prefix;
            // An empty company name selects the plain heading; otherwise the heading is followed
            // by a space and the name, so heading H and company C give "H C:" plus two newlines.
            if(companyName.isEmpty()) {
                prefix = context.getResources().getString(StringResourceIds.hash_624a3ae801601c96e377be1ff9b7f7e8) + ":\n\n";
            } else {
                prefix = context.getResources().getString(StringResourceIds.hash_f1476ea65c4ad0eb4c3ab640fc4fa487) + " "
                        + companyName + ":\n\n";
            }

            String message = StringUtils.newBuilder(prefix).append(disclaimerData.getDisclaimer()).toString();

            final Spannable spannable = Spannable.Factory.getInstance().newSpannable(message);
            // Bold covers characters 0 to prefix.length(), so only the heading is bold and the
            // disclaimer body keeps normal weight.
            Spannable styledString = TextUtil.applyStyleSpan(Typeface.BOLD, 0, prefix.length(), spannable);
            textView.setText(styledString);

            try {
                // Runs after setText so that links are found in the final text shown by the view.
                Linkify.addLinks(textView, Linkify.ALL);
            } catch (Exception exception) {}
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching alone does not unsubscribe; the listener is removed only when the hosting
        // Activity is finishing.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            if(activity.isFinishing()) {
                MessageBus.getInstance().removeListener(this, DisclaimerUpdateMessage.getType());
            }
        }
    }

    /**
     * The UI change is posted to this view's queue rather than done here. Null payloads and
     * disclaimers that are not equal to the current one are ignored.
     */
    @Override
    public void onEvent(DisclaimerUpdateMessage message) {
        final DisclaimerData disclaimer = message.getDisclaimer();
        if(disclaimer == null) {
            return;
        }
        if(disclaimer.equals(disclaimerData)) {
            post(new DispatchTask(1, this, disclaimer));
        }
    }
}
