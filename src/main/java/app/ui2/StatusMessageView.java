/*
 * Renders a chat status message as a bubble with its text, creation time, optional expiry
 * countdown and, for some message types, rows of tappable button spans plus a summary of who has
 * answered. setMessageData is the entry point: it stores the message, fills the text and time
 * views, schedules or posts expiry, registers with MessageBus according to the message type, then
 * calls updateButtons. updateButtons picks the join-call, verification, cancel or question layout;
 * the question case delegates to setQuestionAnswers and setQuestionOptions. Button text is built
 * once into cached CharSequence fields and reused, with null meaning "not built yet". Bus events
 * are re-posted onto the view's queue, and listeners are removed on detach only when the activity
 * is finishing.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.CallStatusMessage;
import com.rensator.android.library.messages.MessageStatusMessage;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadAnswer_;
import com.rensator.android.library.model.MessagePayloadOption;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.UserInfo;
import com.rensator.messenger.components.CustomTextView;
import com.rensator.messenger.components.ElapsingTimeView;
import com.rensator.messenger.components.MessageLayout;

import app.emoji.AccountFeatures;
import app.emoji.CallManager;
import app.emoji.MessageBus;
import app.media.MediaUtils;
import app.store.DatabaseManager;
import app.text.TextUtil;
import app.ui.ColorResources;
import app.ui.DimenIds;
import app.ui.IdRes;
import app.ui.LayoutIds;
import util.StringUtils;
import models.StyledRange;
import theme.ThemeColor;
import types.MessageType;
import types.PayloadType;
import errors.AccountException;
import colors.ColorUtils;

import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements both bus listener interfaces, but which events arrive depends on the registration
 * made in setMessageData for the bound message's type.
 */
public final class StatusMessageView extends RelativeLayout implements CallStatusMessage.CallStatusListener, MessageStatusMessage.MessageStatusListener {
    /**
     * Holds the Activity given to the constructor; onDetachedFromWindow relies on it being an
     * Activity to check isFinishing.
     */
    public final Context context;
    /**
     * Null until setMessageData runs; updateButtons treats null the same as a deleted message and
     * hides both button views.
     */
    public MessageData message;
    public CustomTextView textView;
    public CustomTextView buttonsTextView;
    public CustomTextView answersTextView;
    /**
     * Plain text built in setMessageData; setLatestSearchString always highlights from this copy,
     * so switching searches never stacks old highlights on new ones.
     */
    public CharSequence messageText;
    public ElapsingTimeView timeView;
    public ElapsingTimeView lifespanView;
    /**
     * Last search passed in; a repeat of the same non-null string returns early without touching
     * the text.
     */
    public String latestSearchString;
    /**
     * Created lazily as a single instance so removeCallbacks in setMessageData can cancel an
     * earlier scheduling of the same object.
     */
    public ExpiredMessageTask2 lifespanRunnable;
    /**
     * Cached button and summary sequences: each stays null until first built and is reused
     * afterwards, so a caller that needs them rebuilt must set them back to null first.
     */
    public CharSequence joinCallText;
    public CharSequence verificationText;
    public CharSequence cancelText;
    public CharSequence questionOptionsText;
    public CharSequence questionAnswersText;

    /**
     * Raw list of option names read by setQuestionOptions to draw a checked indicator on
     * multi-answer options before the user submits; null means nothing is checked.
     */
    public List selectedOptionNames;

    public StatusMessageView(final Activity activity) {
        super(activity);

        this.context = activity;

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor returns with every view field still null, and the
        // later methods dereference those fields without checks.
        if (inflater == null) {
            return;
        }

        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below search inside it.
        inflater.inflate(LayoutIds.status_message, this);

        MessageLayout messageLayout = findViewById(IdRes.status_message_message_layout);
        messageLayout.setMessageColor(TextUtil.getColorCompat(activity.getResources(), ColorResources.chat_status_message_background));
        messageLayout.setStyle(BubblePosition.NORMAL);

        textView = findViewById(IdRes.status_message_text);
        buttonsTextView = findViewById(IdRes.status_message_buttons_text);
        // LinkMovementMethod is what delivers taps to the ClickableSpans appended by
        // appendButtonSpan; without it the buttons would render but not respond.
        buttonsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        answersTextView = findViewById(IdRes.status_message_answers_text);
        timeView = findViewById(IdRes.status_message_time);
        // Both time views share one listener class, told apart by the second argument, 0 here and
        // 1 for the lifespan view.
        timeView.setOnClickListener(new ExpiryClickListener(this, 0));

        lifespanView = findViewById(IdRes.status_message_lifespan);
        // The bullet suffix separates the lifespan countdown from the creation time shown next to
        // it.
        lifespanView.setSuffix(" \u2022 ");
        lifespanView.setStyle(2);
        lifespanView.setOnClickListener(new ExpiryClickListener(this, 1));
    }

    // Gives other classes access to the private setQuestionOptions
    public static void applyQuestionOptions(final StatusMessageView view, final MessagePayload payload) {
        // The same caching rule applies, so this has no effect once questionOptionsText has been
        // built.
        view.setQuestionOptions(payload);
    }

    @Override
    public void onEvent(CallStatusMessage callStatusMessage) {
        final CallStatusMessage.EventType eventType = callStatusMessage.getEventType();
        // Only these three call lifecycle events refresh the view; every other call event is
        // ignored.
        if (eventType == CallStatusMessage.EventType.SETTING_UP_CALL
                || eventType == CallStatusMessage.EventType.CALL_STARTED
                || eventType == CallStatusMessage.EventType.CALL_ENDED) {
            // post queues the runnable on the view's UI-thread message queue instead of running it
            // inside the bus callback.
            post(new BackgroundTaskRunner(this, 1));
        }
    }

    @Override
    public void onEvent(MessageStatusMessage messageStatusMessage) {
        final MessageData data = messageStatusMessage.getMessageData();
        // Events without data, or for a different message by MessageData.equals, are dropped,
        // since one listener type is shared by all registered views.
        if (data == null) {
            return;
        }

        if (!data.equals(message)) {
            return;
        }

        final MessageStatusMessage.EventType eventType = messageStatusMessage.getEventType();

        // UPDATED and ANSWERED use the same runnable class with flag 0 or 1; EXPIRED, which
        // setMessageData itself posts, is ignored here.
        if (eventType == MessageStatusMessage.EventType.UPDATED) {
            post(new MessageDataUpdateRunnable(this, data, 0));
        } else if (eventType == MessageStatusMessage.EventType.ANSWERED) {
            post(new MessageDataUpdateRunnable(this, data, 1));
        }
    }

    public void setLatestSearchString(final String search) {
        // Covers the repeated-string case only; a null search after a null latest value still
        // proceeds.
        if (latestSearchString != null && latestSearchString.equals(search)) {
            return;
        }
        // Stored before the checks below, so a search set before any message is bound is recorded
        // but not drawn, and a later call with the same string returns early.
        latestSearchString = search;

        // messageText and message are set together in setMessageData, so a non-null messageText
        // means message is non-null; deleted messages keep their plain text.
        if (textView == null || messageText == null || message.isDeleted()) {
            return;
        }

        if (search != null && !search.isEmpty()) {
            final CharSequence text = TextUtil.highlightSearchTerms(context, messageText, search, 0, Integer.MAX_VALUE);
            textView.setText(text);
        } else {
            // An empty or null search restores the unhighlighted text.
            textView.setText(messageText);
        }

        // Linkify rescans whatever text the view now holds, so links appear in both the
        // highlighted and the plain branch; an exception leaves the text showing without links.
        try {// Add links if any are found, this will make the text a Spannable.
            Linkify.addLinks(textView, Linkify.ALL);
        } catch (Exception ignored) {
        }
    }

    public void setMessageData(final MessageData data) {
        message = data;

        // Built once per bind; the two false flags are passed as they stand.
        messageText = TextUtil.createMessageText(context, data, false, false);
        textView.setText(messageText);

        final Date created = data.getCreated();
        timeView.updateTime(created, 1);

        // A lifespan makes the countdown visible and either schedules expiry or reports it at
        // once.
        if (message.hasLifespan()) {
            Date lifespan = message.getLifespan();
            lifespanView.setVisibility(View.VISIBLE);
            lifespanView.updateTime(lifespan, 2);
            // Worked example: a lifespan 30000 ms after now gives remainingTime 30000, and the
            // runnable fires after that delay; zero or less skips scheduling.
            long remainingTime = lifespan.getTime() - System.currentTimeMillis();
            if (remainingTime > 0) {
                lifespanView.updateTime(lifespan, 2);
                Runnable lifespanRunnable = getLifespanRunnable();
                // Removing first keeps a rebind with new data from leaving two pending runs of the
                // same runnable.
                removeCallbacks(lifespanRunnable);
                postDelayed(lifespanRunnable, remainingTime);
            } else {
                // An already elapsed lifespan is announced on the bus immediately as EXPIRED
                // rather than waiting for a callback.
                MessageBus.getInstance().post(new MessageStatusMessage(message, MessageStatusMessage.EventType.EXPIRED));
            }
        } else {
            // INVISIBLE, not GONE, so the countdown still takes its space in the layout.
            lifespanView.setVisibility(View.INVISIBLE);
        }

        final MessageType type = data.getType();
        // Conference messages listen for call events; verification and question requests listen
        // for message status only while not deleted; every other type registers nothing.
        if (type == MessageType.CONFERENCE_STARTED) {
            MessageBus.getInstance().addListener(this, CallStatusMessage.getType());
        } else if ((type == MessageType.REQUEST_VERIFICATION || type == MessageType.REQUEST_QUESTION) && !data.isDeleted()) {
            MessageBus.getInstance().addListener(this, MessageStatusMessage.getType());
        }

        // Runs last because it reads the message field set above.
        updateButtons();
    }

    public MessageData getMessageData() {
        return message;
    }

    public final void updateButtons() {
        // Each branch below that shows something returns early; every unmet condition falls
        // through to the final lines, which hide both views.
        if (message == null || message.isDeleted()) {
            buttonsTextView.setVisibility(View.GONE);
            answersTextView.setVisibility(View.GONE);
            return;
        }

        final MessageType type = message.getType();
        if (type == MessageType.CONFERENCE_STARTED) {
            answersTextView.setVisibility(View.GONE);

            Chat chat = null;

            // An AccountException leaves chat null, and that null is still passed to
            // isConferenceAllowed.
            try {
                chat = message.getChat();
            } catch (AccountException ignored) {
            }

            // The join button needs all three: the viewer is not the owner, conferences are
            // allowed for the chat, and isUnsupportedDevice returns true.
            if (!message.isOwner()
                    && AccountFeatures.getInstance(context).isConferenceAllowed(chat)
                    && MediaUtils.isUnsupportedDevice(context)) {
                final CallManager callManager = CallManager.instance;
                // The join button is skipped when a CallManager instance already has a chat, and
                // control then reaches the hiding at the end.
                if (!((callManager != null) && callManager.hasChat())) {
                    buttonsTextView.setVisibility(View.VISIBLE);
                    buttonsTextView.setText(getJoinCallSequence());
                    return;
                }
            }
        } else {
            if (type == MessageType.REQUEST_VERIFICATION) {
                answersTextView.setVisibility(View.GONE);

                final MessagePayload payload = message.getMessagePayload(PayloadType.REQUEST);
                // Buttons appear only while no answer is recorded; once answered, control falls
                // through and both views are hidden.
                if (payload != null && payload.getMessagePayloadAnswers().isEmpty()) {
                    // The owner gets only the cancel button, never accept or reject.
                    if (message.isOwner()) {
                        buttonsTextView.setVisibility(View.VISIBLE);
                        buttonsTextView.setText(getCancelSequence());
                        return;
                    }

                    Chat chat = null;
                    try {
                        chat = message.getChat();
                    } catch (AccountException ignored) {
                    }

                    Account account = null;

                    if (chat != null) {
                        try {
                            account = chat.getAccount();
                        } catch (AccountException ignored) {
                        }
                    }

                    // Accept and reject appear only for the account the request targets; payload
                    // is known non-null here from the check above.
                    if ((account != null) && payload.isTargetedByRequest(account.getJid())) {
                        if (verificationText == null) {
                            // Starting from an empty string gives appendButtonSpan a base to
                            // concatenate onto; accept comes first, then reject.
                            verificationText = "";
                            final String accept_label = context.getResources().getString(StringResourceIds.hash_c4408d335012a56ff58937d78050efad);
                            final String reject_label = context.getResources().getString(StringResourceIds.hash_d98ac12774fca5c3cbaffe276840c55f);
                            final int acceptTextColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_green);
                            final int rejectTextColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_red);

                            final AcceptSpan acceptSpan = new AcceptSpan(this);
                            final RejectSpan rejectSpan = new RejectSpan(this);

                            verificationText = appendButtonSpan(verificationText, accept_label, acceptTextColor, -1, false, acceptSpan);
                            verificationText = appendButtonSpan(verificationText, reject_label, rejectTextColor, -1, false, rejectSpan);
                        }

                        buttonsTextView.setVisibility(View.VISIBLE);
                        buttonsTextView.setText(verificationText);
                        return;
                    }
                }
            } else if (type == MessageType.REQUEST_QUESTION) {
                final MessagePayload payload = message.getMessagePayload(PayloadType.REQUEST);
                if (payload != null) {
                    // Answers are built before options; the method returns here whatever they
                    // draw, so each helper sets its own view's visibility, and if a helper exits
                    // early its view keeps its previous visibility.
                    setQuestionAnswers(payload);
                    setQuestionOptions(payload);
                    return;
                }
            }
        }

        buttonsTextView.setVisibility(View.GONE);
        answersTextView.setVisibility(View.GONE);
    }

    private void setQuestionOptions(final MessagePayload payload) {
        if (questionOptionsText != null) {
            return;
        }
        Chat chat = null;

        try {
            chat = message.getChat();
        } catch (AccountException ignored) {
        }

        // Returning before questionOptionsText is assigned leaves it null, so a later call retries
        // once chat and account are available.
        if (chat == null) {
            return;
        }

        Account account = null;

        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }

        if (account == null) {
            return;
        }

        // From this point the options count as built; with no options the text stays empty, the
        // buttons are hidden and later calls do not retry.
        questionOptionsText = "";

        final List<MessagePayloadOption> options = payload.getMessagePayloadOptions();

        if (options == null || options.isEmpty()) {
            buttonsTextView.setVisibility(View.GONE);
            return;
        }

        List<MessagePayloadAnswer> answers = payload.getMessagePayloadAnswers();

        if (answers.isEmpty()) {// If the answers are not attached, go get them
            final DatabaseManager databaseManager = DatabaseManager.getInstance();
            final long payloadId = payload.getId();
            try {
                // Queries the answer box for rows whose payloadDataId equals this payload's id; on
                // DbException the list comes from StringUtils.emptyListOnError.
                QueryBuilder<MessagePayloadAnswer> builder = databaseManager.getMessagePayloadAnswerBox().j();
                builder.d(MessagePayloadAnswer_.payloadDataId, payloadId);
                answers = builder.b().y();
            } catch (DbException e) {
                answers = StringUtils.emptyListOnError(databaseManager, e);
            }
        }

        if (!payload.isTargetedByRequest(account.getJid())) {// We have no check buttons, just simple text

            // Non-targeted viewers see a read-only bulleted list; for example, options labelled
            // Yes and No give "• Yes" and "• No" on separate lines.
            for (final MessagePayloadOption option : options) {
                if (questionOptionsText.length() > 0) {
                    questionOptionsText = TextUtils.concat(questionOptionsText, "\n");
                }
                questionOptionsText = TextUtils.concat(questionOptionsText, "\u2022 " + option.getLabel());
            }

            // The owner may cancel only while nobody has answered, here and again in the targeted
            // branch below.
            if (message.isOwner() && answers.isEmpty()) {
                questionOptionsText = TextUtils.concat(questionOptionsText, "\n\n", getCancelSequence());
            }

            buttonsTextView.setVisibility(View.VISIBLE);
            buttonsTextView.setText(questionOptionsText);
            return;
        }

        // This flag becomes true at the first answer from this account and stays true for every
        // later option, so it records "answered at all", not "answered this option".
        boolean userAnswered = false;
        final boolean userMultiAnswered = payload.isMultiAnswer();

        // "vertical" puts each button on its own line and uses the vertical minimum width; any
        // other style keeps the buttons on one run.
        final boolean isVertical = payload.getQuestionStyle().equals("vertical");

        final Resources res = context.getResources();
        final int minWidth = isVertical ? res.getDimensionPixelSize(DimenIds.chat_message_button_min_vertical_width) : res.getDimensionPixelSize(DimenIds.chat_message_button_min_width);

        for (MessagePayloadOption option : options) {
            // Worked example: options A and B, and the user answered B. For A the user's answer
            // sets userAnswered but does not match, so setIndicator stays 0 and A is gray; for B
            // it matches, setIndicator is 1, and B keeps its style color.
            int setIndicator = 0;
            for (final MessagePayloadAnswer answer : answers) {

                if (!answer.getUserJid().equals(account.getJid())) {
                    continue;
                }

                userAnswered = true;

                if (option.getName().equals(answer.getAnswer())) {
                    setIndicator = 1;
                    break;
                }
            }

            final int optionColor;

            // Gray marks options the user did not pick after answering; with a single option, gray
            // is used once answered whether or not it matched.
            if (userAnswered && (setIndicator == 0 || (options.size() == 1))) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_gray);
            } else if (option.getStyle().equals("green")) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_green);
            } else if (option.getStyle().equals("red")) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_red);
            } else if (option.getStyle().equals("orange")) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_orange);
            } else if (option.getStyle().equals("yellow")) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_yellow);
            } else if (option.getStyle().equals("purple")) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_purple);
            } else if (option.getStyle().equals("blue")) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_blue);
            } else if (option.getStyle().equals("black")) {
                optionColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_black);
            } else {
                // Unknown style names fall back to the theme button color.
                optionColor = ColorUtils.getColor(ThemeColor.BUTTON);
            }

            // Each span receives the answered and multi-answer flags, the option name and the
            // payload, so the tap handler gets the state as it was when the text was built.
            final OptionSpan span = new OptionSpan(this, userAnswered, userMultiAnswered, option.getName(), payload);
            // A check mark is drawn only before submitting, only in multi-answer mode, and only
            // for names in selectedOptionNames.
            final boolean isChecked = !userAnswered && payload.isMultiAnswer() && selectedOptionNames != null && selectedOptionNames.contains(option.getName());

            if (questionOptionsText.length() > 0 && isVertical) {
                questionOptionsText = TextUtils.concat(questionOptionsText, "\n");
            }

            questionOptionsText = appendButtonSpan(questionOptionsText, option.getLabel(), optionColor, minWidth, isChecked, span);
        }

        // Multi-answer questions that are not yet answered get a separate submit button after a
        // blank line.
        if (!userAnswered && userMultiAnswered) {
            questionOptionsText = TextUtils.concat(questionOptionsText, "\n\n");

            final AnswerRequestSpan answerSpan = new AnswerRequestSpan(this);

            final String answer_label = context.getResources().getString(StringResourceIds.hash_1bb248fbed34dacd39864b15c4cd87f9);
            final int optionColor = ColorUtils.getColor(ThemeColor.BUTTON);

            questionOptionsText = appendButtonSpan(questionOptionsText, answer_label, optionColor, -1, false, answerSpan);
        }

        if (message.isOwner() && answers.isEmpty()) {
            questionOptionsText = TextUtils.concat(questionOptionsText, "\n\n", getCancelSequence());
        }

        buttonsTextView.setVisibility(View.VISIBLE);
        buttonsTextView.setText(questionOptionsText);
    }

    private void setQuestionAnswers(final MessagePayload payload) {
        if (questionAnswersText != null) {
            return;
        }

        // The same null-chat and null-account exits as setQuestionOptions leave the cache null so
        // a later call retries.
        Chat chat = null;

        try {
            chat = message.getChat();
        } catch (AccountException ignored) {
        }

        if (chat == null) {
            return;
        }

        Account account = null;

        try {
            account = chat.getAccount();
        } catch (AccountException ignored) {
        }

        if (account == null) {
            return;
        }

        questionAnswersText = "";

        final ApiClient apiClient = ApiClient.getInstance(context);

        List<MessagePayloadUser> messagePayloadUsers = payload.getMessagePayloadUsers();

        final List<String> userNotAnsweredJids = new ArrayList<>();
        final List<String> userAnsweredJids = new ArrayList<>();

        // Without an explicit user list for the payload, every chat member is sorted by whether
        // hasAnswerForJid reports an answer.
        if (messagePayloadUsers.isEmpty()) {
            for (UserInfo userInfo : ApiClient.getChatMembers(chat)) {
                final String userJid = userInfo.getJid();
                if (payload.hasAnswerForJid(userJid)) {
                    userAnsweredJids.add(userJid);
                } else {
                    userNotAnsweredJids.add(userJid);
                }
            }
        } else {
            for (MessagePayloadUser user : messagePayloadUsers) {
                final String userJid = user.getUserJid();
                if (payload.hasAnswerForJid(userJid)) {
                    userAnsweredJids.add(userJid);
                } else {
                    userNotAnsweredJids.add(userJid);
                }
            }
        }

        // The total is used only to hide the viewer's own entry when they are the sole user; for
        // example, a request sent only to this account shows no summary and the view is hidden.
        int amountOfUsers = userNotAnsweredJids.size() + userAnsweredJids.size();
        int loops = 0;

        final ArrayList<StyledRange> styles = new ArrayList<>();

        for (String userJid : userNotAnsweredJids) {
            if (account.getJid().equals(userJid) && amountOfUsers == 1) {
                continue;
            }

            // The first pending name is preceded by a label and a space; later names are joined
            // with commas.
            if (loops == 0) {
                final String to_label = context.getResources().getString(StringResourceIds.hash_6ae19be3136ce4c65bc94dddaa6f3d1d);
                questionAnswersText = TextUtils.concat(questionAnswersText, to_label, " ");
            } else {
                questionAnswersText = TextUtils.concat(questionAnswersText, ", ");
            }

            final UserInfo userInfo = apiClient.getUserInfo(account, userJid);
            final String displayName = TextUtil.getUserDisplayName(context, userInfo);

            // Offsets are taken before appending, so the bold range covers exactly the name; for
            // example, with 10 characters so far and the name Ann, the range is 10 to 13.
            int start = questionAnswersText.length();
            int end = questionAnswersText.length() + displayName.length();

            styles.add(new StyledRange(Typeface.BOLD, start, end));

            questionAnswersText = TextUtils.concat(questionAnswersText, displayName);

            loops++;
        }

        int answeredLoops = 0;

        for (String userJid : userAnsweredJids) {
            if (account.getJid().equals(userJid) && amountOfUsers == 1) {
                continue;
            }

            final List<MessagePayloadAnswer> answers = payload.getAnswersForJid(userJid);
            // Users reported as answered but with no stored answers are skipped entirely.
            if (answers == null || answers.isEmpty()) {
                continue;
            }

            // A blank line separates the answered block from the pending names only before the
            // first answered user; later users get one newline, and none is added when the text is
            // still empty.
            if (answeredLoops == 0 && loops > 0) {
                questionAnswersText = TextUtils.concat(questionAnswersText, "\n\n");
            } else if (questionAnswersText.length() > 0) {
                questionAnswersText = TextUtils.concat(questionAnswersText, "\n");
            }

            final UserInfo userInfo = apiClient.getUserInfo(account, userJid);
            final String displayName = TextUtil.getUserDisplayName(context, userInfo);
            // The bold range includes the colon and space after the name.
            final String name = StringUtils.concat(displayName, ": ");

            int start = questionAnswersText.length();
            int end = questionAnswersText.length() + name.length();

            styles.add(new StyledRange(Typeface.BOLD, start, end));

            questionAnswersText = TextUtils.concat(questionAnswersText, name);

            int answeredAnswers = 0;

            for (MessagePayloadAnswer answer : answers) {
                if (answeredAnswers > 0) {
                    questionAnswersText = TextUtils.concat(questionAnswersText, ", ");
                }

                String value = null;

                // The option's label is preferred, with the raw answer value as the fallback; for
                // example, an answer matching an option labelled Tuesday shows Tuesday, while an
                // unmatched value is shown as it is.
                final MessagePayloadOption option = payload.getOptionForAnswer(answer.getAnswer());
                if (option != null) {
                    value = option.getLabel();
                }

                if (value == null || value.isEmpty()) {
                    value = answer.getAnswer();
                }

                questionAnswersText = TextUtils.concat(questionAnswersText, value);

                answeredAnswers++;
            }

            answeredLoops++;
        }

        final int length = questionAnswersText.length();

        // Styles are applied only to non-empty text; otherwise the answers view is hidden.
        if (length > 0) {
            questionAnswersText = TextUtil.applySpanStyles(styles, questionAnswersText);
            answersTextView.setVisibility(View.VISIBLE);
            answersTextView.setText(questionAnswersText);
        } else {
            answersTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one button from the label, attaches the click span across the whole label, and pads
     * it with hair spaces on both sides; callers pass -1 for minWidth on every button except
     * question options. TextUtils.concat returns a new sequence, so the input is left unchanged.
     */
    public final CharSequence appendButtonSpan(final CharSequence sequence, final String label, final int buttonColor, final int minWidth, final boolean indicate, final ClickableSpan span) {
        final Spannable spannable = TextUtil.createCustomSpannable(context, label, label, buttonColor, minWidth, true, indicate, label.length());

        TextUtil.setSpanSafely(spannable, span, 0, label.length());

        return TextUtils.concat(sequence, "\u200A", spannable, "\u200A");
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Listeners are removed only when the activity is finishing, so a detach while the
        // activity continues keeps both registrations; both types are removed whichever one was
        // added.
        if (context instanceof Activity
                && ((Activity) context).isFinishing()) {
            MessageBus.getInstance().removeListener(this, CallStatusMessage.getType());
            MessageBus.getInstance().removeListener(this, MessageStatusMessage.getType());
        }
    }

    private CharSequence getJoinCallSequence() {
        // Built once and reused, so the StartCallSpan instance is shared by every display of the
        // join button.
        if (joinCallText == null) {
            joinCallText = "";
            final String join_label = context.getResources().getString(StringResourceIds.hash_7e7efc3406b4e867cbc1d135cc54def0);
            final int joinTextColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_green);
            final StartCallSpan startCallSpan = new StartCallSpan();
            joinCallText = appendButtonSpan(joinCallText, join_label, joinTextColor, -1, false, startCallSpan);
        }
        return joinCallText;
    }

    private CharSequence getCancelSequence() {
        // One cached cancel button is shared by the verification and question layouts, so both use
        // the same CancelRequestSpan.
        if (cancelText == null) {
            cancelText = "";
            final String cancel_label = context.getResources().getString(StringResourceIds.hash_ea4788705e6873b424c65e91c2846b19);
            final int textColor = TextUtil.getColorCompat(context.getResources(), ColorResources.outline_button_foreground_orange);
            final CancelRequestSpan span = new CancelRequestSpan(this);
            cancelText = appendButtonSpan(cancelText, cancel_label, textColor, -1, false, span);
        }
        return cancelText;
    }

    private Runnable getLifespanRunnable() {
        // A single instance lets removeCallbacks in setMessageData match the object posted
        // earlier.
        if (lifespanRunnable == null) {
            lifespanRunnable = new ExpiredMessageTask2(this);
        }
        return lifespanRunnable;
    }

}
