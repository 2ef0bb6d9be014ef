/*
 * Static helpers that share lazily created state across the app: alert dialogs are built, shown
 * and added to a shared pending list; permission requests are registered in a pending list, asked
 * for one permission at a time, and their outcome is posted on the MessageBus; dates and durations
 * become display strings. Other helpers do integer rounding arithmetic, scan a QR matrix for long
 * runs, read whole streams, name split APKs, build TLS contexts and wrap work specs for constraint
 * tracking. Helpers for older platform levels look up hidden members by reflection once and cache
 * the result in static fields.
 */
package app.support.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.lifecycle.v_2;
import androidx.work.impl.background.gcm.GcmScheduler;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.rensator.android.library.messages.PermissionMessage;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.StringResourceIds;

import app.attachments.DialogDismissListener;
import app.attachments.NotificationToggleListener;
import app.attachments.ProviderActionClickListener;
import app.messaging.ComponentFactory;
import app.messaging.WorkSpec2;
import work.WorkConstraints;
import work.WorkData;
import app.backend.CallbackAdapter;
import app.media.MediaUtils;
import app.emoji.MessageBus;
import app.ui.DialogClickListener2;

import stream.InputStreamReader;

import transport.MessageSink;

import storage.WakeLock;
import storage.SqlQuery;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import registry.EventRegistry;

import specs.Spec;
import factories.SpecFactory;
import qrcode.QrMatrix;

import components.ComponentSupport;

import events.EventEnvelope;

import types.PermissionRequestType;
import requests.PermissionRequest;

import providers.ContextFactory;
import providers.GreetingProvider;

import util.StringUtils;
import checks.ColorUtils;
import strings.TextBuilder;

import drawable.TintDrawableWrapper;
import drawable.TintableDrawable;

import scheduling.WorkScheduler;

/**
 * Abstract and made only of static members, so it is used through the class and never
 * instantiated.
 */
public abstract class DateFormatter {
    /**
     * Uppercase hexadecimal digits indexed by a nibble value from 0 to 15, so index 10 gives 'A'.
     */
    public static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Set by getLayoutDirection below API 23; the flag below records that the lookup ran, so a
     * missing method is not searched for again, and a failed invoke resets this to null for good.
     */
    public static Method layoutDirectionMethod = null;
    public static boolean layoutDirectionLookedUp = false;

    public static Method setTintMethod = null;
    public static boolean setTintLookedUp = false;

    public static Method setTintModeMethod = null;
    public static boolean setTintModeLookedUp = false;

    /**
     * Cached by setOverlapAnchor on levels below 23, with the flag below stopping repeated lookups
     * when the field does not exist.
     */
    public static Field overlapAnchorField = null;
    public static boolean overlapAnchorLookedUp = false;

    /**
     * Created on first use by showAndTrackDialog, which adds each dialog before showing it and
     * takes it out again when show fails.
     */
    public static ArrayList<AlertDialog> pendingDialogs = null;

    /**
     * Filled by getLatoTypeface on its first call and then reused for the rest of the process.
     */
    public static Typeface latoTypeface = null;
    public static Typeface lightTypeface = null;
    public static Typeface italicTypeface = null;

    /**
     * Requests in flight, created on first use by requestPermission(Activity,
     * PermissionRequestType); onPermissionResult finds entries by type and removes them when a
     * chain finishes or a permission is denied.
     */
    public static ArrayList<PermissionRequest> pendingPermissionRequests = null;

    public static final Spec PRIMARY_SPEC = new Spec(18, null);
    public static final Spec SECONDARY_SPEC = new Spec(25, null);
    public static final SpecFactory SPEC_FACTORY = new SpecFactory(26);

    /**
     * Builds and shows a dialog from plain strings, leaving out a null title or message. Both
     * button texts must be non-null to get positive and negative buttons; otherwise both listeners
     * are ignored. Returns whatever showAndTrackDialog returns, so the result is null when the
     * window could not take the dialog.
     */
    public static Dialog buildAlertDialog(Context context, String title, String message,
                                           CharSequence positiveText,
                                           DialogInterface.OnClickListener positiveListener,
                                           CharSequence negativeText,
                                           DialogInterface.OnClickListener negativeListener,
                                           boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if(title != null) {
            builder.setTitle(title);
        }

        if(message != null) {
            builder.setMessage(message);
        }

        // With positiveText "OK" and negativeText null this test fails, so the dialog gets only
        // the neutral button below and positiveListener is never attached.
        if(positiveText != null && negativeText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
            builder.setNegativeButton(negativeText, negativeListener);
        } else {
            // A null listener still closes the dialog, because AlertDialog buttons dismiss it
            // after a click.
            builder.setNeutralButton(StringResourceIds.hash_533d33b04e4b9c4bcb01fd095fc402e1, null);
        }

        builder.setCancelable(cancelable);

        AlertDialog dialog = builder.create();

        // Callers get back a dialog that is already on screen and tracked, and never have to call
        // show themselves.
        return showAndTrackDialog(dialog);
    }

    /**
     * A dialog with a title, a message and one button that runs listener. It cannot be cancelled,
     * so the button is the only way out; onDismiss (may be null) is told when it closes.
     */
    public static Dialog showDialog(Context context, int text_title, int text_message,
                                    DialogInterface.OnClickListener listener, int text_button,
                                    DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(text_title);
        builder.setMessage(text_message);
        builder.setPositiveButton(text_button, listener);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        Dialog shown = showAndTrackDialog(dialog);
        if (onDismiss != null) {
            // showAndTrackDialog set its own dismiss listener, so the caller's is told after it
            final DialogDismissListener tracking = new DialogDismissListener(dialog);
            dialog.setOnDismissListener(closed -> {
                tracking.onDismiss(closed);
                onDismiss.onDismiss(closed);
            });
        }
        return shown;
    }

    /**
     * Untitled and cancelable; passing -1 for a resource id leaves that text out, and -1 for
     * either button text collapses the buttons into the single neutral one.
     */
    public static Dialog showOptionDialog(Context context,
                                 int text_message,
                                 int text_CTA1,
                                 DialogInterface.OnClickListener listener1,
                                 int text_CTA2,
                                 DialogInterface.OnClickListener listener2) {

        return buildDialogFromResources(context, text_message, text_CTA1, listener1, text_CTA2, listener2, true);
    }

    /**
     * Turns resource ids into strings, treating -1 as no text, and always passes a null title. Any
     * other id goes through Resources.getString, which throws Resources.NotFoundException for an
     * id that does not exist.
     */
    public static Dialog buildDialogFromResources(Context context,
                                                   int text_message,
                                                   int text_CTA1,
                                                   DialogInterface.OnClickListener listener1,
                                                   int text_CTA2,
                                                   DialogInterface.OnClickListener listener2,
                                                   boolean cancelable) {

        Resources resources = context.getResources();
        String title = null;
        String message = null;
        String cta1 = null;
        String cta2 = null;

        // For example, text_CTA2 = -1 leaves cta2 null, and buildAlertDialog then shows only its
        // neutral button.
        if(text_message != -1) {
            message = resources.getString(text_message);
        }
        if(text_CTA1 != -1) {
            cta1 = resources.getString(text_CTA1);
        }
        if(text_CTA2 != -1) {
            cta2 = resources.getString(text_CTA2);
        }

        return buildAlertDialog(context, title, message, cta1, listener1, cta2, listener2, cancelable);

    }

    /**
     * Message-only dialog with the fixed neutral button; it can be cancelled, and the shown
     * dialog, or null, is not returned.
     */
    public static void showMessageDialog(Context context, int text_message) {
        Resources resources = context.getResources();
        String message = null;

        if (text_message != -1) {
            message = resources.getString(text_message);
        }

        buildAlertDialog(context, null, message, null, null, null, null, true);
    }

    /**
     * Shows at most two buttons, positive and negative, since it goes through buildAlertDialog.
     * The DialogClickListener2 arguments are passed where DialogInterface.OnClickListener is
     * expected, so that type has to implement it. A -1 id leaves the matching text out.
     */
    public static void showThreeButtonDialog(Context context,
                                               int text_title,
                                               int text_message,
                                               int text_CTA1,
                                               DialogClickListener2 listener,
                                               int text_CTA2,
                                               DialogClickListener2 listener2) {

        Resources resources = context.getResources();
        String title = null;
        String message = null;
        String cta1 = null;
        String cta2 = null;

        if(text_title != -1) {
            title = resources.getString(text_title);
        }
        if(text_message != -1) {
            message = resources.getString(text_message);
        }
        if(text_CTA1 != -1) {
            cta1 = resources.getString(text_CTA1);
        }
        if(text_CTA2 != -1) {
            cta2 = resources.getString(text_CTA2);
        }

        // Not cancelable, unlike showOptionDialog.
        buildAlertDialog(context, title, message, cta1, listener, cta2, listener2, false);
    }

    /**
     * Every dialog shown by this class goes through here. The dialog is added to pendingDialogs
     * before show() and gets a DialogDismissListener; callers that set their own dismiss listener
     * afterwards replace that one, which is why showDialog calls it itself.
     */
    public static Dialog showAndTrackDialog(final AlertDialog dialog) {
        if(pendingDialogs == null) {
            pendingDialogs = new ArrayList<>();
        }
        // Added before show() so the dialog is already tracked if it is dismissed at once.
        pendingDialogs.add(dialog);

        // Remove from pending dialogs when dismissed
        dialog.setOnDismissListener(new DialogDismissListener(dialog));

        // show() throws WindowManager.BadTokenException when the activity's window is gone; the
        // dialog is then untracked and null returned, so callers must allow for null.
        try {
            dialog.show();
            return dialog;
        } catch (WindowManager.BadTokenException e) {
            // view not attached to window manager
            pendingDialogs.remove(dialog);
            return null;
        }
    }

    /**
     * Adds a penalty for each run of five or more equal cells along every row, or along every
     * column when isHorizontal is false. Rows are the first index of the byte[][] array, so
     * matrix.array must be a byte[][] arranged as [row][column]. Each finished run is added into
     * points through StringUtils.sum with its length, the offset -5 and 3.
     */
    @SuppressWarnings("ConstantConditions")
    public static int computeRunPenalty(QrMatrix matrix, boolean isHorizontal) {
        // Horizontal scans walk height rows of width cells each; vertical scans swap the two
        // limits and the array indices.
        int iLimit = isHorizontal ? matrix.height : matrix.width;
        int jLimit = isHorizontal ? matrix.width : matrix.height;
        byte[][] array = (byte[][]) matrix.array;

        int points = 0;

        for (int i = 0; i < iLimit; i++) {
            // prev starts at -1, so the first cell of each line always opens a new run and
            // counting restarts on every line.
            byte prev = -1;
            int c = 0;
            for (int j = 0; j < jLimit; j++) {
                byte val = isHorizontal ? array[i][j] : array[j][i];
                if (val == prev) {
                    c++;
                } else {
                    // Runs of five or more equal cells are penalised
                    if (c >= 5) {
                        points = StringUtils.sum(c, -5, 3, points);
                    }
                    prev = val;
                    c = 1;
                }
            }
            // A run that reaches the end of the line is never closed by a change of value, so it
            // is scored here. For example, in the row 0,0,0,0,0,0,1 the run of six zeros is scored
            // when the 1 arrives, and the final run of one is below five and adds nothing.
            if (c >= 5) {
                points = StringUtils.sum(c, -5, 3, points);
            }
        }
        return points;
    }

    /**
     * Offers a choice whose first button hands data and activity to a ProviderActionClickListener;
     * the second button has no listener and only closes the dialog.
     */
    public static void handleMessageAction(Activity activity, final MessageData data) {
        int title = StringResourceIds.hash_b437db8f93e6566f957086e47ce03cd8;
        int text_CTA1 = StringResourceIds.hash_0809740c3dae22fd94fb5a4ce192d088;
        int text_CTA2 = StringResourceIds.hash_0238864729430361a6877dd0edfb2df2;

        ProviderActionClickListener listener =
                new ProviderActionClickListener(data, activity, 0);

        // showOptionDialog has no title slot, so the title resource is shown as the dialog's
        // message.
        showOptionDialog(activity, title, text_CTA1, listener, text_CTA2, null);
    }

    /**
     * Maps a split APK file name to its config split name and throws IllegalArgumentException for
     * anything not ending in ".apk".
     */
    public static String getSplitConfigName(File apkFile) {

        if (!apkFile.getName().endsWith(".apk")) {
            throw new IllegalArgumentException("Non-apk found in splits directory.");
        }

        // Strips ".apk" together with an optional underscore and digits before it, so
        // "base-master_2.apk" becomes "base-master".
        String specifier = apkFile.getName().replaceFirst("(_\\d+)?\\.apk", "");

        // The base master split maps to the empty string, and other base splits map to "config."
        // plus the rest, as "base-xxhdpi" becomes "config.xxhdpi".
        if (specifier.equals("base-master") || specifier.equals("base-main")) {
            return "";
        } else if (specifier.startsWith("base-")) {
            return specifier.replace("base-", "config.");
        }

        // Every hyphen becomes ".config.", and a trailing master or main part is dropped:
        // "feature-xxhdpi" gives "feature.config.xxhdpi", and "feature-master" gives "feature".
        return specifier.replace("-", ".config.").replace(".config.master", "").replace(".config.main", "");
    }


    /**
     * Leaves an already enabled component alone and explicitly enables a disabled one. For any
     * other state it first checks the manifest, enabling only when the component is not enabled
     * there or cannot be found.
     */
    public static void ensureComponentEnabled(PackageManager packageManager, ComponentName componentName) {
        int state = packageManager.getComponentEnabledSetting(componentName);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return;
        }
        // Only states other than enabled or disabled, such as the default state, reach the
        // manifest lookup.
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            // Default state: keep it when the manifest already enables the component.
            String packageName = componentName.getPackageName();
            String className = componentName.getClassName();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 516);
                // Activities, services and providers are searched in that order, a null group is
                // skipped, and the first component whose class name matches ends the search.
                ComponentInfo[][] groups = {packageInfo.activities, packageInfo.services, packageInfo.providers};
                ComponentInfo match = null;
                search:
                for (ComponentInfo[] group : groups) {
                    if (group == null) {
                        continue;
                    }
                    for (ComponentInfo info : group) {
                        if (info.name.equals(className)) {
                            match = info;
                            break search;
                        }
                    }
                }
                // ComponentInfo.isEnabled also requires the application itself to be enabled, so a
                // component inside a disabled application still gets the explicit setting.
                if (match != null && match.isEnabled()) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Explicitly set the component to enabled, guaranteeing its state.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Counts whole days since the epoch for now and for the date and uses their difference. From 0
     * to 6 days back it returns a fixed string or a day-name form; future dates and dates 7 or
     * more days back get a full date, with the year only when it differs from the current one.
     */
    public static String formatRelativeDate(final Resources resources, final Date date) {
        long currentMillis = System.currentTimeMillis();

        // Integer division by 86,400,000 ms puts day boundaries at UTC midnight, not at the
        // device's midnight: at 00:30 UTC on one day, 23:50 UTC on the previous day gives
        // relativeDays 1.
        final long unixDays = currentMillis / (1000 * 60 * 60 * 24);
        final long unixDaysDate = date.getTime() / (1000 * 60 * 60 * 24);
        final long relativeDays = unixDays - unixDaysDate;
        // A negative difference is a future date and also takes the full-date branch.
        if(relativeDays < 0 || relativeDays > 6) {
            final Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            currentCalendar.setTimeInMillis(currentMillis);
            final Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            dateCalendar.setTimeInMillis(date.getTime());

            if(currentCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
                return MediaUtils.formatDate(resources.getString(StringResourceIds.month_to_day_date_format), date);
            } else {
                return MediaUtils.formatDate(resources.getString(StringResourceIds.year_to_day_date_format), date);
            }
        } else {
            if(relativeDays == 0) {
                return resources.getString(StringResourceIds.hash_6961211f1f61fa8f9ab52ee67f260aeb);
            } else if(relativeDays == 1) {
                return resources.getString(StringResourceIds.hash_58b81c177758ac505ef32633a029905b);
            } else {
                StringBuilder builder = new StringBuilder();
                // a_2.v is given the resources, a string id, the builder and a space separator;
                // the formatted day is appended after whatever it wrote.
                org.bouncycastle.asn1.a_2.v(resources, StringResourceIds.hash_e35e2e3c221b8f91db96a02c9f16361e, builder, " ");
                return builder.append(MediaUtils.formatDate(resources.getString(StringResourceIds.day_format), date)).toString();
            }
        }
    }

    /**
     * Same day buckets as formatRelativeDate, with the time added to each form. Day 0 gives only
     * the time, day 1 a fixed string, ", " and the time, days 2 to 6 a string, a space and the day
     * with the time, and other dates the date down to minutes, with the year only when it differs.
     */
    public static String formatRelativeDateTime(final Resources resources, final Date date) {
        long currentMillis = System.currentTimeMillis();

        final long unixDays = currentMillis / (1000 * 60 * 60 * 24);
        final long unixDaysDate = date.getTime() / (1000 * 60 * 60 * 24);
        final long relativeDays = unixDays - unixDaysDate;
        if(relativeDays < 0 || relativeDays > 6) {
            final Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            currentCalendar.setTimeInMillis(currentMillis);
            final Calendar dateCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            dateCalendar.setTimeInMillis(date.getTime());

            if(currentCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
                return MediaUtils.formatDate(resources.getString(StringResourceIds.month_to_minutes_date_format), date);
            } else {
                return MediaUtils.formatDate(resources.getString(StringResourceIds.year_to_minutes_date_format), date);
            }
        } else {
            // For example, with relativeDays 3 the third branch runs, using the day_to_minutes
            // format after the separator.
            if(relativeDays == 0) {
                return MediaUtils.formatDate(resources.getString(StringResourceIds.hour_to_minutes_date_format), date);
            } else if(relativeDays == 1) {
                StringBuilder builder = new StringBuilder();
                org.bouncycastle.asn1.a_2.v(resources, StringResourceIds.hash_58b81c177758ac505ef32633a029905b, builder, ", ");
                return builder.append(MediaUtils.formatDate(resources.getString(StringResourceIds.hour_to_minutes_date_format), date)).toString();
            } else {
                StringBuilder builder = new StringBuilder();
                org.bouncycastle.asn1.a_2.v(resources, StringResourceIds.hash_e35e2e3c221b8f91db96a02c9f16361e, builder, " ");
                return builder.append(MediaUtils.formatDate(resources.getString(StringResourceIds.day_to_minutes_date_format), date)).toString();
            }
        }
    }

    /**
     * Builds a p4.b_2 that provides ComponentSupport.of(GreetingProvider.class), depends on
     * Context, and is produced by a ContextFactory holding the package and componentFactory.
     * Defensive copies of the provided and dependency sets are passed; the event set stays empty.
     */
    public static p4.b_2 createContextComponent(final String applicationPackage,
                                                   final ComponentFactory componentFactory) {
        final Class<?>[] interfaces = new Class[0];
        HashSet providedInterfaces = new HashSet<>();
        HashSet dependencies = new HashSet<>();
        HashSet publishedEvents = new HashSet<>();
        providedInterfaces.add(ComponentSupport.of(GreetingProvider.class));
        for (Class<?> anInterface : interfaces) {
            if (anInterface == null) {
                throw new NullPointerException("Null interface");
            }
            providedInterfaces.add(ComponentSupport.of(anInterface));
        }
        // The dependency is checked against the provided set first, so a component cannot be
        // declared as depending on something it provides; that case throws
        // IllegalArgumentException.
        p4.k_2 contextDependency = p4.k_2.a(Context.class);
        if (providedInterfaces.contains(contextDependency.a)) {
            throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
        }
        dependencies.add(contextDependency);
        final ContextFactory componentSupportFactory =
                new ContextFactory(applicationPackage, componentFactory, 0);
        return new p4.b_2(null, new HashSet<>(providedInterfaces), new HashSet<>(dependencies), 0, 1,
                componentSupportFactory, publishedEvents);
    }

    /**
     * Same shape as createContextComponent but with no dependencies; a GreetingProvider is built
     * right away from the package and name and wrapped in a CallbackAdapter, so each call creates
     * one provider.
     */
    public static p4.b_2 createNamedComponent(final String applicationPackage,
                                                  final String name) {
        GreetingProvider provider = new GreetingProvider(applicationPackage, name);
        HashSet providedInterfaces = new HashSet<>();
        HashSet dependencies = new HashSet<>();
        HashSet publishedEvents = new HashSet<>();
        providedInterfaces.add(ComponentSupport.of(GreetingProvider.class));
        CallbackAdapter factory = new CallbackAdapter(provider, 0);
        return new p4.b_2(null, new HashSet<>(providedInterfaces), new HashSet<>(dependencies), 0, 1,
                factory, publishedEvents);
    }

    /**
     * Builds a "TLS" SSLContext with one trust manager per given URL, in argument order, each from
     * GallaLio.getTrustManager. A missing algorithm or a failed init is rethrown as
     * RuntimeException.
     */
    public static SSLContext createSslContext(String ... urls) {

        final SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        try {
            // GallaLio.instance is checked inside the loop, so the IllegalStateException can only
            // occur when at least one URL is given.
            TrustManager[] trustManagers = new TrustManager[urls.length];
            for(int i = 0; i < urls.length; i++) {
                if (gallalio.GallaLio.instance == null) {
                    throw new IllegalStateException("GallaLio has not been initialized");
                }
                trustManagers[i] = gallalio.GallaLio.getTrustManager(urls[i]);
            }
            // Null key managers and a null SecureRandom make SSLContext use its defaults for those
            // parts.
            sslContext.init(null, trustManagers, null);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        }

        return sslContext;
    }

    /**
     * The SSL context of the backend client (TlsSocketFactory): the given protocol, trusting what
     * GallaLio's trust manager for the configured server's host trusts.
     */
    public static SSLContext getSslContext(String protocol) {
        // Throws IllegalStateException when GallaLio is not set up; an unknown protocol, a failed
        // init or a malformed server URL is rethrown as RuntimeException.
        final SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance(protocol);
            if (gallalio.GallaLio.instance == null) {
                throw new IllegalStateException("GallaLio has not been initialized");
            }
            // Only the host part of the configured server URL is used, so scheme, port and path do
            // not affect which trust manager is chosen.
            final String host = new java.net.URL(app.config.AppConfig.getInstance().serverUrl).getHost();
            sslContext.init(null, new TrustManager[] {gallalio.GallaLio.getTrustManager(host)}, null);
        } catch (NoSuchAlgorithmException | KeyManagementException | java.net.MalformedURLException e) {
            throw new RuntimeException(e);
        }
        return sslContext;
    }

    /**
     * The context is used only on the first call; later calls return the cached typeface whatever
     * context they pass.
     */
    public static Typeface getLatoTypeface(Context context) {
        if(latoTypeface == null) {
            latoTypeface = Typeface.createFromAsset(context.getAssets(), "Lato-Reg.ttf");
        }
        return latoTypeface;
    }


    /**
     * Blocks until the {@code Future} completes and returns its result, ignoring interrupts
     * while waiting and restoring the interrupt flag afterwards.
     */
    public static <V> V getUninterruptibly(Future<V> future)
            throws ExecutionException {
        // The loop keeps calling get after every interrupt, so only completion, ExecutionException
        // or a CancellationException from a cancelled future ends it.
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            // Runs on every way out, so the thread's interrupt flag is set again even when get
            // throws.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Joins chunks from the given deque into a single array.
     *
     * @param bufs chunks to join; the chunks used are removed from the deque
     * @param totalLen expected size of total output
     * @return new or recycled buffer with totalLen elements
     */
    public static byte[] joinChunks(ArrayDeque<byte[]> bufs, int totalLen) {
        // An empty deque yields an empty array whatever totalLen says. Otherwise the deque must
        // hold at least totalLen bytes in order, or remove throws NoSuchElementException; chunks
        // after the ones used stay in the deque.
        byte[] result;
        if (bufs.isEmpty()) {
            result = new byte[0];
        } else {
            result = bufs.remove();
            // A first chunk of exactly totalLen is returned as is. Otherwise it is copied into a
            // totalLen array and later chunks fill the rest: with chunks of 128, 512 and 2048 and
            // totalLen 700, all 128 and 512 bytes are copied, then 60 from the third.
            if (result.length != totalLen) {
                int remaining = totalLen - result.length;
                result = Arrays.copyOf(result, totalLen);
                // Copy remaining chunks into buffer.
                while (remaining > 0) {
                    byte[] buf = bufs.remove();
                    int count = Math.min(remaining, buf.length);
                    System.arraycopy(buf, 0, result, totalLen - remaining, count);
                    remaining -= count;
                }
            }
        }
        return result;
    }

    /*
     * The largest array length that can be allocated.
     */
    private static final int MAX_BUFFER_SIZE = Integer.MAX_VALUE - 8;

    /*
     * Upper bound for the size of the first chunk.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;


    /**
     * Reads to end of stream into growing chunks and joins them with joinChunks. Each chunk is
     * filled completely before the next is made, so only the last chunk can be partly filled,
     * which joinChunks relies on.
     */
    public static byte[] readAllBytes(InputStreamReader in) throws IOException {
        ArrayDeque<byte[]> bufs = new ArrayDeque<>(20);
        // highestOneBit(0) is 0, so the first chunk is always 128 bytes; later sizes run 128, 512,
        // 2048, 8192, 16384 and double from there.
        int bufSize = Math.min(DEFAULT_BUFFER_SIZE, Math.max(128, Integer.highestOneBit(0) * 2));
        int total = 0;
        while (total < MAX_BUFFER_SIZE) {
            // Caps each chunk so the running total can never pass MAX_BUFFER_SIZE; for example, a
            // 700-byte stream fills 128 and 512 bytes, then reads 60 into a 2048 chunk before read
            // returns -1.
            int chunkSize = Math.min(bufSize, MAX_BUFFER_SIZE - total);
            byte[] buf = new byte[chunkSize];
            bufs.add(buf);
            int nread = 0;
            while (nread < chunkSize) {
                int n = in.read(buf, nread, chunkSize - nread);
                if (n == -1) {
                    return joinChunks(bufs, total);
                }
                nread += n;
                total += n;
            }
            // Grow the chunks, faster while they are still small
            long nextSize = (long) bufSize * (bufSize < 4096 ? 4 : 2);
            if (nextSize > Integer.MAX_VALUE) {
                bufSize = Integer.MAX_VALUE;
            } else if (nextSize < Integer.MIN_VALUE) {
                bufSize = Integer.MIN_VALUE;
            } else {
                bufSize = (int) nextSize;
            }
        }
        // With MAX_BUFFER_SIZE bytes already held, one more byte means the input cannot fit in one
        // array, which is reported as OutOfMemoryError.
        if (in.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinChunks(bufs, MAX_BUFFER_SIZE);
    }

    /**
     * When the spec's worker is not already ConstraintTrackingWorker and it needs battery-not-low
     * or storage-not-low, returns a copy that runs ConstraintTrackingWorker instead. The original
     * class name is stored in the input data under the key used here; otherwise the spec comes
     * back unchanged.
     */
    public static final WorkSpec2 wrapWithConstraintTracking(WorkSpec2 spec) {
        String workerClassName = ConstraintTrackingWorker.class.getName();
        String delegateClassName = spec.workerClassName;
        if (!ColorUtils.areEqual(delegateClassName, workerClassName)) {
            WorkConstraints constraints = spec.constraints;
            // The other constraints do not trigger the wrapping, so a spec without these two keeps
            // its own worker.
            if (constraints.requiresBatteryNotLow || constraints.requiresStorageNotLow) {
                v_2 builder = new v_2();
                // The existing input values go into the builder's map before the class-name key is
                // added, so the delegate still receives its original arguments.
                builder.a(spec.input.values);
                HashMap values = builder.a;
                values.put("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", delegateClassName);
                WorkData data = new WorkData(values);
                WorkData.toByteArray(data);
                spec = WorkSpec2.copy(spec, null, null, ConstraintTrackingWorker.class.getName(), data, 0, 0L, 0, 1048555);
            }
        }

        return spec;
    }

    /**
     * Below API 23, drawables that do not implement TintableDrawable are wrapped in
     * TintDrawableWrapper; callers must use the returned drawable, which is the same object on 23
     * and later.
     */
    public static Drawable wrapForTinting(Drawable drawable) {
        if (Build.VERSION.SDK_INT < 23 && !(drawable instanceof TintableDrawable)) {
            drawable = new TintDrawableWrapper(drawable);
        }
        return drawable;
    }

    /**
     * Chooses by API level: 23 to 25 always go through wrapWithConstraintTracking, 22 and below
     * only when one of the schedulers is a GcmScheduler or a subclass of it, and 26 and above
     * return the spec unchanged. wrapWithConstraintTracking still applies its own constraint
     * checks.
     */
    public static final WorkSpec2 applyConstraintTracking(List<? extends WorkScheduler> schedulers, WorkSpec2 spec) {
        ColorUtils.checkNotNullParameter(schedulers, "schedulers");
        boolean block = Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 26;
        if (block) {
            spec = wrapWithConstraintTracking(spec);
        } else if (Build.VERSION.SDK_INT <= 22) {
            boolean found = false;

            try {
                // The unreachable throw keeps the catch of the checked ClassNotFoundException
                // legal under Java's rules.
                if (false) {
                    throw new ClassNotFoundException();
                }
                // Touching the GCM scheduler checks that it is bundled with the app
                int GCM_SCHEDULER_CLASS = GcmScheduler.c;
                Iterable<? extends WorkScheduler> iterable = schedulers;
                boolean hasGcmScheduler = false;
                // An empty collection is answered without creating an iterator; otherwise the
                // first GcmScheduler found stops the scan.
                if ((iterable instanceof Collection) && ((Collection<?>) iterable).isEmpty()) {
                    hasGcmScheduler = false;
                } else {
                    Iterator<? extends WorkScheduler> iterator = iterable.iterator();

                    while (iterator.hasNext()) {
                        WorkScheduler scheduler = iterator.next();
                        if (GcmScheduler.class.isAssignableFrom(scheduler.getClass())) {
                            hasGcmScheduler = true;
                            break;
                        }
                    }
                }

                found = hasGcmScheduler;
            } catch (ClassNotFoundException e) {
            }

            if (found) {
                spec = wrapWithConstraintTracking(spec);
            }
        }

        return spec;
    }

    /**
     * Passes the envelope and sink to EventRegistry.INSTANCE.write, and any IOException reaches
     * the caller.
     */
    public static void sendMessage(MessageSink protocol, EventEnvelope message) throws IOException {
        EventRegistry.INSTANCE.write(message, protocol);
    }

    /**
     * Uses the level-23 permission APIs, so callers must run on API 23 or later, as
     * requestPermission(Activity, PermissionRequestType) checks. The request code is
     * type.ordinal(), letting the result be mapped back to its type.
     */
    public static void requestPermission(Activity activity, String permission, PermissionRequestType type) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // The rationale answer is discarded; the system dialog is requested either way.
            activity.shouldShowRequestPermissionRationale(permission);
            activity.requestPermissions(new String[]{permission}, type.ordinal());
        } else {
            // An already granted permission is reported at once and synchronously, which can start
            // asking for the next permission of the same request.
            onPermissionResult(activity, permission, type, true);
        }
    }

    /**
     * Divides with the given rounding mode and throws ArithmeticException for a zero divisor.
     * Java's / truncates toward zero, so each mode only decides whether the quotient moves one
     * step further from zero in the direction given by sign.
     */
    public static int divide(int dividend, int divisor, RoundingMode mode) {
        Objects.requireNonNull(mode);
        if (divisor == 0) {
            throw new ArithmeticException("/ by zero");
        }
        // Exact divisions return here, so the switch below only ever sees a nonzero remainder and
        // UNNECESSARY always throws.
        int quotient = dividend / divisor;
        int remainder = dividend - divisor * quotient;
        if (remainder == 0) {
            return quotient;
        }
        // 1 when both operands have the same sign, -1 otherwise
        int sign = (dividend ^ divisor) >> 31 | 1;
        boolean roundAway;
        switch (mode) {
            case UNNECESSARY:
                if (remainder != 0) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                roundAway = false;
                break;
            case DOWN:
                roundAway = false;
                break;
            case FLOOR:
                // Truncation already floors positive results, so only negative ones move: -7/2
                // gives quotient -3, sign -1, and roundAway yields -4.
                roundAway = sign < 0;
                break;
            case UP:
                roundAway = true;
                break;
            case CEILING:
                roundAway = sign > 0;
                break;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN: {
                int absRemainder = Math.abs(remainder);
                // Compares the remainder with the rest of the divisor instead of doubling it, so
                // it cannot overflow; zero means an exact half, and a positive value means past
                // half.
                int halfComparison = absRemainder - (Math.abs(divisor) - absRemainder);
                if (halfComparison == 0) {
                    // On a tie HALF_UP moves away, HALF_DOWN stays, and HALF_EVEN moves only from
                    // an odd quotient: 7/2 gives 3 and becomes 4, while 5/2 stays at 2.
                    roundAway = mode == RoundingMode.HALF_UP
                            || (mode == RoundingMode.HALF_EVEN & (quotient & 1) != 0);
                } else {
                    roundAway = halfComparison > 0;
                }
                break;
            }
            default:
                throw new AssertionError();
        }
        return roundAway ? quotient + sign : quotient;
    }

    /**
     * Same rule as objectsEqual: both null or equal by equals.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }

    /**
     * Uses the public method from API 23; before that it calls the hidden method by reflection. It
     * returns 0, the left-to-right direction, when the method is missing or a call fails.
     */
    public static int getLayoutDirection(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 23) {
            return drawable.getLayoutDirection();
        }
        // The flag is set even when the lookup fails, so reflection is attempted once per process.
        if (!layoutDirectionLookedUp) {
            try {
                layoutDirectionMethod = Drawable.class.getDeclaredMethod("getLayoutDirection");
                layoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
            }
            layoutDirectionLookedUp = true;
        }
        Method method = layoutDirectionMethod;
        if (method != null) {
            try {
                return (Integer) method.invoke(drawable);
            } catch (Exception e) {
                // After one failed invoke the method is cleared and later calls return 0 without
                // trying again.
                layoutDirectionMethod = null;
                return 0;
            }
        }
        return 0;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /**
     * Base-2 logarithm of a positive int with the given rounding; zero or a negative value throws
     * IllegalArgumentException.
     */
    public static int log2(int value, RoundingMode mode) {
        if (value <= 0) {
            throw new IllegalArgumentException(TextBuilder.concat("x (", value, ") must be > 0"));
        }
        switch (mode) {
            case UNNECESSARY:
                // UNNECESSARY accepts only exact powers of two: value & (value - 1) is 0 only when
                // one bit is set.
                if (!(value > 0 & (value - 1 & value) == 0)) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                break;
            case DOWN:
            case FLOOR:
                break;
            case UP:
            case CEILING:
                // Ceiling via the bit length of value - 1: 5 gives numberOfLeadingZeros(4) = 29,
                // so 3; 4 gives 30, so 2; 1 gives 32, so 0.
                return 32 - Integer.numberOfLeadingZeros(value - 1);
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN: {
                // Rounds up when value is above sqrt(2) times the power of two below it. For 6,
                // leadingZeros is 29, the shifted constant is 5, and 5 - 6 is negative, so the top
                // bit adds 1 to give 3; for 5 the difference is 0 and the result stays 2.
                int leadingZeros = Integer.numberOfLeadingZeros(value);
                // -1257966797 is 0xB504F333, sqrt(2) scaled by 2^31
                return 31 - leadingZeros + (~~((-1257966797 >>> leadingZeros) - value) >>> 31);
            }
            default:
                throw new AssertionError();
        }
        // DOWN, FLOOR and a valid UNNECESSARY all end here with the index of the highest set bit,
        // as 6 gives 2.
        return 31 - Integer.numberOfLeadingZeros(value);
    }

    /**
     * Returns a count and a unit string for the largest unit whose count is above 1, from years
     * through minutes, falling back to seconds. A count of exactly 1 drops to the next smaller
     * unit.
     */
    public static String formatDuration(Resources resources, long millis) {
        // A year here is 31,449,600,000 ms, which is 364 days; for example 36 hours gives a day
        // count of 1, so the result is "36" plus the hour string.
        int years = (int) (millis / 31449600000L);
        if (years > 1) {
            return years + " " + resources.getString(StringResourceIds.hash_2bf9b988baddeb1a82e2a6b0af867c32);
        }
        int weeks = (int) (millis / 604800000L);
        if (weeks > 1) {
            return weeks + " " + resources.getString(StringResourceIds.hash_1cee1196d5f5aa3b8557b524fd204569);
        }
        int days = (int) (millis / 86400000L);
        if (days > 1) {
            return days + " " + resources.getString(StringResourceIds.hash_fd33f987f3ba99001d3ed1fa98a3e729);
        }
        int hours = (int) (millis / 3600000L);
        if (hours > 1) {
            return hours + " " + resources.getString(StringResourceIds.hash_86b007574ca2780dfb88611d72d28e2f);
        }
        int minutes = (int) (millis / 60000L);
        if (minutes > 1) {
            return minutes + " " + resources.getString(StringResourceIds.hash_85c90d39583c9f0b32552951b3386535);
        }
        int seconds = (int) (millis / 1000L);
        // At the seconds level exactly one second uses its own string id; every other count, such
        // as 90 for one and a half minutes or 0 and negatives, uses the last string.
        if (seconds == 1) {
            return seconds + " " + resources.getString(StringResourceIds.hash_1753eda1a9af61e8c29673ba7aa6a9da);
        }
        return seconds + " " + resources.getString(StringResourceIds.hash_885643b3a12734372967529a288530c3);
    }

    /**
     * Finds the first pending request with the same type. If none exists it only posts a
     * PermissionMessage. A denial removes the request and posts the denied permission, so its
     * remaining permissions are never asked. A grant removes that permission from the request's
     * own list and either asks for the next one or finishes the request.
     */
    public static void onPermissionResult(Activity activity, String permission, PermissionRequestType type, boolean granted) {
        PermissionRequest request = null;
        if (pendingPermissionRequests != null) {
            for (PermissionRequest candidate : pendingPermissionRequests) {
                if (candidate.type == type) {
                    request = candidate;
                    break;
                }
            }
        }
        // Results for types with no registered request are still posted, carrying the permission,
        // and leave the pending list untouched.
        if (request == null) {
            MessageBus.getInstance().post(new PermissionMessage(type, permission));
            return;
        }
        if (granted) {
            if (permission == null || permission.isEmpty()) {
                if (pendingPermissionRequests != null) {
                    pendingPermissionRequests.remove(request);
                }
                MessageBus.getInstance().post(new PermissionMessage(type, permission));
                return;
            }
            // Mutates the request's own list, so the request keeps only permissions not yet
            // granted: [A, B] becomes [B] after A is granted.
            ArrayList remaining = request.permissions;
            remaining.remove(permission);
            String next = null;
            if (!remaining.isEmpty()) {
                next = (String) remaining.get(0);
            }
            if (next != null && !next.isEmpty()) {
                // Ask for the next permission of the same request
                requestPermission(activity, next, type);
            } else {
                if (pendingPermissionRequests != null) {
                    pendingPermissionRequests.remove(request);
                }
                MessageBus.getInstance().post(new PermissionMessage(type));
            }
        } else {
            // Any denial ends the whole chain for this type.
            if (pendingPermissionRequests != null) {
                pendingPermissionRequests.remove(request);
            }
            MessageBus.getInstance().post(new PermissionMessage(type, permission));
        }
    }

    /**
     * Rejects a null database through ColorUtils.checkNotNullParameter, then runs the query with
     * null as the second argument.
     */
    public static final Cursor query(WakeLock db, SqlQuery query) {
        ColorUtils.checkNotNullParameter(db, "db");
        return db.query(query, null);
    }

    /**
     * Below API 23 it posts PermissionMessage(type) at once without asking. From 23 it registers a
     * new PermissionRequest and asks for its first permission; an empty list or an empty first
     * entry posts PermissionMessage(type) at once.
     */
    public static void requestPermission(Activity activity, PermissionRequestType type) {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionRequest request = new PermissionRequest(type);
            ArrayList permissions = request.permissions;
            String first;
            if (!permissions.isEmpty()) {
                first = (String) permissions.get(0);
            } else {
                first = null;
            }
            if (first != null && !first.isEmpty()) {
                if (pendingPermissionRequests == null) {
                    pendingPermissionRequests = new ArrayList<>();
                }
                // A request the pending list already holds, by equals, is not asked again, so
                // repeated calls while one is in flight do nothing.
                if (pendingPermissionRequests.contains(request)) {
                    return;
                }
                // Registered before asking because an already granted permission makes
                // requestPermission call onPermissionResult synchronously, and that looks the
                // request up in this list.
                pendingPermissionRequests.add(request);
                requestPermission(activity, first, type);
                return;
            }
            MessageBus.getInstance().post(new PermissionMessage(type));
            return;
        }
        MessageBus.getInstance().post(new PermissionMessage(type));
    }

    /**
     * Below API 23 it sets the hidden field through reflection, looked up once; a missing field or
     * an access failure leaves the window unchanged without error.
     */
    public static void setOverlapAnchor(PopupWindow window, boolean overlapAnchor) {
        if (Build.VERSION.SDK_INT >= 23) {
            window.setOverlapAnchor(overlapAnchor);
        } else {
            if (!overlapAnchorLookedUp) {
                try {
                    overlapAnchorField = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                    overlapAnchorField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                }
                overlapAnchorLookedUp = true;
            }
            Field field = overlapAnchorField;
            if (field != null) {
                try {
                    field.set(window, overlapAnchor);
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    /**
     * Calls Drawable.setTint directly, as do setTintList and setTintMode below; these Drawable
     * methods exist from API 21.
     */
    public static void setTint(Drawable drawable, int tint) {
        drawable.setTint(tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        drawable.setTintMode(mode);
    }
}
