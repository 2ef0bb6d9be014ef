/*
 * Performs one of several UI updates, chosen by kind, on the object passed as target, once earlier
 * work has finished; flag picks between two outcomes of that work. Each branch casts target to the
 * type it expects, so a task built with the wrong pairing throws ClassCastException when run.
 * Several branches first dismiss or release a dialog or panel held by the target, then show a
 * success or failure message. Branch 5 instead makes SAML login calls itself on whatever thread
 * runs this task, then finishes the WebActivity with the result.
 */
package app.ui;

import t1.BaseActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import app.chat.ui.ProfileButtonListener;
import app.media.MediaUtils;
import app.popup.ProgressPanel;
import app.task.TaskRunner;
import app.tasks2.DispatchTask;
import app.ui2.ChatListItem;
import com.rensator.android.library.DrawableResourceIds;
import com.rensator.android.library.StringResourceIds;
import com.rensator.messenger.CallActivity;
import com.rensator.messenger.ChatSettingsActivity;
import com.rensator.messenger.IdpActivity;
import com.rensator.messenger.ProfileActivity;
import com.rensator.messenger.WebActivity;
import progress.ProgressHolder;
import app.config.AppConfig;
import errors.ApiException;
import strings.TextBuilder;
import util.StringUtils;
import app.dialog.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Pattern;

public final class UiActionTask2 implements Runnable {
    /**
     * Values 0 to 8 have their own branches in run, and every other value takes the default
     * branch.
     */
    public final int kind;
    /**
     * Its runtime type must match what the branch chosen by kind casts it to.
     */
    public final Object target;
    /**
     * Its meaning depends on the branch: recording on or off in branch 1, composing on or off in
     * branch 8, success or failure in most others.
     */
    public final boolean flag;

    public UiActionTask2(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // kind selects which deferred UI update to perform on the target
        switch (kind) {
            // flag false shows one message. flag true shows one of two further messages, chosen by
            // a boolean read from the target.
            case 0: {
                if (!flag) {
                    DialogUtils.showMessage((BaseActivity) ((androidx.lifecycle.c0_2) target).d, StringResourceIds.hash_6609dd239e143d00002123326c5e4aad);
                    return;
                }
                if (((androidx.lifecycle.c0_2) target).b) {
                    DialogUtils.showMessage((BaseActivity) ((androidx.lifecycle.c0_2) target).d, StringResourceIds.hash_a059967ccd865190e92e62b7ee0d4da0);
                    return;
                }
                DialogUtils.showMessage((BaseActivity) ((androidx.lifecycle.c0_2) target).d, StringResourceIds.hash_a79ef0109a6ce86c6978a47afad619b0);
                return;
            }
            case 1: {
                final CallActivity callActivity = (CallActivity) target;
                // The status view and the button icon are both set from the same flag, so they
                // always agree.
                callActivity.recordingStatusView.setRecording(flag);
                if (flag) {
                    callActivity.recordButton.setImageResource(DrawableResourceIds.emoji_1f534);
                } else {
                    callActivity.recordButton.setImageResource(DrawableResourceIds.emoji_26aa);
                }
                return;
            }
            case 2: {
                // The owner's dialog is released before any message, whichever the outcome.
                final TaskRunnable taskRunnable = (TaskRunnable) target;
                ((ChatSettingsActivity) taskRunnable.owner).releaseDialog();
                if (flag) {
                    // Singular or plural wording: the sizes of both lists are added, so a total of
                    // exactly one (for example 1 and 0) picks one text and any other total, 0
                    // included, picks the other.
                    if (((List) taskRunnable.first).size() + ((List) taskRunnable.second).size() == 1) {
                        String string = ((ChatSettingsActivity) taskRunnable.owner).getResources().getString(StringResourceIds.hash_cc1c413b9fc3ffb8162f53e15bb2f873);
                        // A positive navigationTarget is appended in parentheses, so 4 turns the
                        // text into "text (4)". Zero or negative values leave the text as it is.
                        if (((ChatSettingsActivity) taskRunnable.owner).navigationTarget > 0) {
                            string = StringUtils.concat(TextBuilder.concatBuilder(string, " ("), ((ChatSettingsActivity) taskRunnable.owner).navigationTarget, ")");
                        }
                        DialogUtils.showMessage((ChatSettingsActivity) taskRunnable.owner, string, false, true);
                        return;
                    }
                    String string = ((ChatSettingsActivity) taskRunnable.owner).getResources().getString(StringResourceIds.hash_a59d1923f243fc7634579a549ecdb399);
                    if (((ChatSettingsActivity) taskRunnable.owner).navigationTarget > 0) {
                        string = StringUtils.concat(TextBuilder.concatBuilder(string, " ("), ((ChatSettingsActivity) taskRunnable.owner).navigationTarget, ")");
                    }
                    DialogUtils.showMessage((ChatSettingsActivity) taskRunnable.owner, string, false, true);
                    return;
                } else {
                    // On failure the same total chooses between two fixed messages, and no count
                    // is appended.
                    if (((List) taskRunnable.first).size() + ((List) taskRunnable.second).size() == 1) {
                        DialogUtils.showMessage((ChatSettingsActivity) taskRunnable.owner, StringResourceIds.hash_7d2857e4232374661164c9517e41e786);
                        return;
                    }
                    DialogUtils.showMessage((ChatSettingsActivity) taskRunnable.owner, StringResourceIds.hash_5b925f42fc090bc037f2968d8fa7816b);
                    return;
                }
            }
            case 3: {
                // flag true sends the login to an outside browser, and flag false keeps it inside
                // WebActivity.
                if (flag) {
                    // The login code is URL-encoded and then Base64-encoded before it goes into the redirect URL
                    try {
                        ((IdpActivity) ((UiActionTask) target).obj).loginCode = URLEncoder.encode(((IdpActivity) ((UiActionTask) target).obj).loginCode, "UTF-8");
                        IdpActivity idpActivity = (IdpActivity) ((UiActionTask) target).obj;
                        // The code has just been URL-encoded as UTF-8. Its bytes are now
                        // Base64-encoded with NO_WRAP, so the result contains no line breaks.
                        byte[] bytes = ((IdpActivity) ((UiActionTask) target).obj).loginCode.getBytes();
                        final Pattern allTagPattern = MediaUtils.allTagPattern;
                        String loginCode = null;
                        // A code whose bytes are exactly one zero byte becomes null. Any other
                        // code is replaced by its encoded form.
                        if (bytes != null && (bytes.length != 1 || bytes[0] != 0)) {
                            loginCode = MediaUtils.bytesToUtf8String(Base64.encode(bytes, 2));
                        }
                        idpActivity.loginCode = loginCode;
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported
                    }
                    // Every "msrv/" is removed from the server URL. Then "saml/redirect/", the
                    // SAML login id, a slash and the encoded code are appended.
                    final String replace = AppConfig.getInstance().serverUrl.replace("msrv/", "");
                    final String string = replace + "saml/redirect/" + ((IdpActivity) ((UiActionTask) target).obj).samlLoginId + "/" + ((IdpActivity) ((UiActionTask) target).obj).loginCode;
                    final Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(string));
                    // If no installed app can handle the view intent, the user sees a message and
                    // the activity closes.
                    try {
                        ((IdpActivity) ((UiActionTask) target).obj).startActivity(intent);
                        return;
                    } catch (final ActivityNotFoundException unused) {
                        DialogUtils.showMessage((IdpActivity) ((UiActionTask) target).obj, StringResourceIds.hash_55b83a76eb9029dadfe640096e840c96);
                        ((IdpActivity) ((UiActionTask) target).obj).finish();
                    }
                } else {
                    // WebActivity is started for a result, with extras keyed by resource strings.
                    // loginCode goes in unencoded under the location key, and requestType is both
                    // an extra and the request code.
                    final Intent intent2 = new Intent((IdpActivity) ((UiActionTask) target).obj, WebActivity.class);
                    intent2.putExtra(((IdpActivity) ((UiActionTask) target).obj).getResources().getString(ResourceKeys.key_saml_identity_provider), ((IdpActivity) ((UiActionTask) target).obj).samlIdentityProvider);
                    intent2.putExtra(((IdpActivity) ((UiActionTask) target).obj).getResources().getString(ResourceKeys.key_saml_login_id), ((IdpActivity) ((UiActionTask) target).obj).samlLoginId);
                    intent2.putExtra(((IdpActivity) ((UiActionTask) target).obj).getResources().getString(ResourceKeys.key_saml_location), ((IdpActivity) ((UiActionTask) target).obj).loginCode);
                    intent2.putExtra(((IdpActivity) ((UiActionTask) target).obj).getResources().getString(ResourceKeys.key_request_type), ((IdpActivity) ((UiActionTask) target).obj).requestType);
                    ((IdpActivity) ((UiActionTask) target).obj).startActivityForResult(intent2, ((IdpActivity) ((UiActionTask) target).obj).requestType);
                }
                return;
            }
            case 4: {
                // The progress panel is dismissed first. flag then chooses the message shown on
                // the ProfileActivity reached through the handler.
                final TaskRunner taskRunner = (TaskRunner) target;
                ((ProgressPanel) taskRunner.third).dismiss();
                if (flag) {
                    DialogUtils.showMessage((ProfileActivity) ((DismissHandler) taskRunner.target).target, StringResourceIds.hash_a563efefb8239e9cff38ec4c647823d2);
                    return;
                }
                DialogUtils.showMessage((ProfileActivity) ((DismissHandler) taskRunner.target).target, StringResourceIds.hash_6e6f571bfda49f06b2dd6302e71f0f77);
                return;
            }
            case 5: {
                String s = null;
                // flag true logs in with the stored SAML response, flag false with the stored
                // artifact. Both use the same identity provider and login id.
                if (flag) {
                    final String location = ((WebActivity) target).samlResponse;
                    // When the needed value is null, no call is made, s stays null, and
                    // finishWithLoginCode gets null. After a call, an ApiException, a null answer
                    // or an empty answer all become "", so null means only that the input was
                    // missing.
                    if (location != null) {
                        try {
                            // The call is synchronous: this branch waits for the service answer
                            // before it finishes the activity.
                            s = ((WebActivity) target).libraryController.service.loginWithSamlLocation(((WebActivity) target).samlIdentityProvider, ((WebActivity) target).samlLoginId, location);
                        } catch (ApiException e) {
                            // a failed request is treated like an empty answer
                        }
                        if (s == null || s.isEmpty()) {
                            s = "";
                        }
                    }
                } else {
                    final String artifact = ((WebActivity) target).samlArtifact;
                    if (artifact != null) {
                        try {
                            s = ((WebActivity) target).libraryController.service.loginWithSamlArtifact(((WebActivity) target).samlIdentityProvider, ((WebActivity) target).samlLoginId, artifact);
                        } catch (ApiException e) {
                            // a failed request is treated like an empty answer
                        }
                        if (s == null || s.isEmpty()) {
                            s = "";
                        }
                    }
                }
                ((WebActivity) target).finishWithLoginCode(s);
                return;
            }
            case 6: {
                // The panel stored as payload is dismissed. Then one of two messages is shown on
                // the activity of the listener's owner.
                final app.dispatch.TaskRunnable profileProgressTask = (app.dispatch.TaskRunnable) target;
                ((ProgressPanel) profileProgressTask.payload).dismiss();
                if (flag) {
                    DialogUtils.showMessage(((ProfileButtonListener) profileProgressTask.target).owner.activity, StringResourceIds.hash_248336101b461380a4b2391a7625493d, false, true);
                    return;
                }
                DialogUtils.showMessage(((ProfileButtonListener) profileProgressTask.target).owner.activity, StringResourceIds.hash_0dcf77eaf38ec32a6d5f7b25de3025c2, false, true);
                return;
            }
            case 7: {
                final DispatchTask dispatchTask = (DispatchTask) target;
                ((ProgressPanel) dispatchTask.payload).dismiss();
                if (flag) {
                    StringBuilder builder = new StringBuilder();
                    // The text shown ends with the String stored in dispatchTask.target. It is
                    // appended to the builder after the helper call has worked on it with the
                    // resource and a space.
                    org.bouncycastle.asn1.a_2.v(((ProfileButtonListener) dispatchTask.holder).owner.activity.getResources(), StringResourceIds.hash_e539210b9694898a4f8760b46fc323d4, builder, " ");
                    String s = builder.append((String) dispatchTask.target).toString();
                    DialogUtils.showMessage(((ProfileButtonListener) dispatchTask.holder).owner.activity, s, true, true);
                    // After a success, the forgot button is disabled only when the owner has one,
                    // so a null button is skipped.
                    if (((ProfileButtonListener) dispatchTask.holder).owner.forgotButton != null) {
                        ((ProfileButtonListener) dispatchTask.holder).owner.forgotButton.setEnabled(false);
                        return;
                    }
                    return;
                }
                DialogUtils.showMessage(((ProfileButtonListener) dispatchTask.holder).owner.activity, StringResourceIds.hash_07366731bfe6dcc67ff79045ccd6cdde);
                return;
            }
            case 8: {
                // An item with no avatar ignores the update. Otherwise flag turns the avatar's
                // composing state on or off.
                if (((ChatListItem) target).avatar != null) {
                    ((ChatListItem) target).avatar.setComposing(flag);
                }
                return;
            }
            // Every kind not listed above comes here. A message is shown only on failure, and the
            // progress panel is dismissed in both outcomes, after the message.
            default: {
                if (!flag) {
                    DialogUtils.showMessage((Context) ((ProgressHolder) target).context, StringResourceIds.hash_29718200d68a854664b7d39fb58b4801, true, true);
                }
                ((ProgressPanel) ((ProgressHolder) target).progress).dismiss();
            }
        }
    }
}
