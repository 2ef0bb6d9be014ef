/*
 * Builds the styled chat text a messaging client shows, and bundles unrelated static helpers for
 * ids, colours, QR bitmaps, Base64 and an encoder's edge graph. createMessageText picks a template
 * by message state and type, fills placeholders through replaceAllMatches or replaceMentions, and
 * bolds the spots that replaceWithTracking records. Every span helper routes through toSpannable,
 * which hands back the caller's own object when it is already Spannable, and through
 * setSpanSafely, which clamps ranges. addTransitions adds candidate edges into a shared
 * EncoderEdge[][] table, via countEncodedSegments and addEdge. The abstract instance methods at
 * the end are left entirely to subclasses.
 */
package app.text;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.rensator.android.library.ApiClient;
import com.rensator.android.library.R;
import com.rensator.android.library.model.Account;
import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;
import com.rensator.android.library.model.IdentityProvider;
import com.rensator.android.library.model.MessageData;
import com.rensator.android.library.model.MessagePayload;
import com.rensator.android.library.model.MessagePayloadAnswer;
import com.rensator.android.library.model.MessagePayloadUser;
import com.rensator.android.library.model.UserInfo;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.call.BadgeSpan;
import app.emoji.AppPreferences;
import app.emoji.EmojiCatalog;
import app.media.FingerprintHelper;
import app.media.MediaUtils;
import app.ui.ResourceKeys;
import args.RequiredValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import buffers.BufferPool;
import cache.SpaceCache;
import checks.ColorUtils;
import encoder.EncoderEdge;
import encoder.EncoderInput;
import encoding.Preconditions;
import enums.EnumUtils;
import errors.AccountException;
import functions.ValueTransform;
import futures.FutureState;
import futures.ListenerNode;
import futures.WaiterNode;
import http.RequestUrl;
import com.google.zxing.common.BitMatrix;
import app.config.AppConfig;
import config.InviteUser;
import models.StyledRange;
import util.StringUtils;
import telemetry.TelemetryType;
import types.MessageType;
import types.PayloadType;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Everything a caller can use without a subclass is static; an instance exists only through a
 * subclass that implements the abstract methods at the end.
 */
public abstract class TextUtil {
    public static final int ZERO = 0;
    /**
     * Stored row by row, so component i of the product of this matrix with a three-element vector
     * v is dotProduct(XYZ_TO_RGB_MATRIX[i], v).
     */
    public static final double[][] XYZ_TO_RGB_MATRIX =
            new double[][]{
                    {3.240969941904521, -1.537383177570093, -0.498610760293},
                    {-0.96924363628087, 1.87596750150772, 0.041555057407175},
                    {0.055630079696993, -0.20397695888897, 1.056971514242878}
            };
    public static final TelemetryType CLIENT_TELEMETRY_TYPE = new TelemetryType("CLIENT_TELEMETRY", 1L);
    /**
     * Holds exactly one entry, the very CLIENT_TELEMETRY_TYPE instance above, so an identity
     * comparison against either finds the same object.
     */
    public static final TelemetryType[] TELEMETRY_TYPES = new TelemetryType[] {
            CLIENT_TELEMETRY_TYPE
    };
    /**
     * Created once when the class loads and shared through static fields by every caller in the
     * process.
     */
    public static final BufferPool BUFFER_POOL = new BufferPool(21);

    public static final int FLAG_NONE = 0;

    /**
     * Every ASCII symbol from '!' through '_' that is neither a digit nor a letter, 27 characters
     * in ascending code order; the space is not included.
     */
    public static final char[] PUNCTUATION_CHARS = new char[]{'!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '+',
            ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_'};

    public static final SpaceCache SPACE_CACHE = new SpaceCache(26, null);

    public TextUtil(int mode) {
    }

    /**
     * Returns null rather than an empty array for a null or empty list, so callers must
     * null-check; ids otherwise follow the list's iteration order.
     */
    public static long[] toChatIds(ArrayList<Chat> chats) {
        if(chats == null || chats.isEmpty()) return null;
        else {
            final long[] ids = new long[chats.size()];
            int i = 0;
            for(final Chat chat : chats) {
                ids[i] = chat.getId();
                i++;
            }
            return ids;
        }
    }

    /**
     * The chat must be non-null; a chat whose user was deleted shows the localized deleted-user
     * placeholder, and any other chat returns its subject as stored, null included.
     */
    public static String getChatTitle(final Context context, final Chat chat) {
        if(chat.isDeletedUser()) {
            return context.getResources().getString(R.string.defaults_username_deleted);
        } else return chat.getSubject();
    }

    /**
     * Tries the company name first, then the user's toString(); an AccountException from getUser()
     * is swallowed and, like a null user, yields "".
     */
    public static String getAccountName(Account account) {
        if(account == null) return "";
        final String displayName = account.getCompanyName();
        if(displayName != null && !displayName.isEmpty()) return displayName;
        UserInfo user = null;
        try {
            user = account.getUser();
        } catch (AccountException e) {
        }
        if(user == null) return "";
        return user.toString();
    }
    /**
     * Maps a MIME type to an integer category: 1 image, 2 video, 3 audio, 5 word-processing, 6
     * PDF, 7 spreadsheet, 8 text, and 4 as the catch-all; createMessageText reads 1, 2 and 3 to
     * choose attachment labels.
     */
    public static int getAttachmentType(final String mime) {
        if(mime == null) return 4;
        // Empty, generic binary and Android package types are forced to the catch-all before any
        // prefix test can classify them.
        if(mime.isEmpty() ||
                mime.equals("application/octet-stream") ||
                mime.equals("application/vnd.android.package-archive")) {
            return 4;
        }
        else if(mime.matches("image/.*photoshop.*")) {
            return 4;
        }
        else if(mime.startsWith("image/")) {
            return 1;
        }
        else if(mime.startsWith("video/")) {
            return 2;
        }
        else if(mime.startsWith("audio/")) {
            return 3;
        }
        else if(mime.startsWith("application/pdf")) {
            return 6;
        }
        else if(mime.matches("application/.*word.*")) {
            return 5;
        }
        else if(mime.matches("application/.*excel.*|application/.*spreadsheet.*")) {
            return 7;
        }
        else if(mime.startsWith("text/")) {
            return 8;
        }
        else if(mime.equals("text/x-vcard") ||
                mime.equals("text/vcard")) {
            return 9;
        }
        else {
            return 4;
        }
    }

    /**
     * Scales the HSV value by 0.7 (0.5 becomes 0.35) and keeps hue and saturation. The
     * single-argument HSVToColor returns an opaque colour, so any alpha in the input is lost.
     */
    public static int darkenColor(final int color) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float v = hsv[2] * 0.7f;
        if(v < 0.0f) v = 0.0f;
        else if(v > 1.0f) v = 1.0f;
        hsv[2] = v;
        return Color.HSVToColor(hsv);
    }

    /**
     * Null or empty input returns null, not an empty array. Each element is unboxed, so a null
     * element throws NullPointerException.
     */
    public static long[] toPrimitiveLongs(final ArrayList<Long> values) {
        if(values != null && !values.isEmpty()) {
            final long[] array = new long[values.size()];
            int i = 0;
            for(final long value : values) {
                array[i] = value;
                i++;
            }
            return array;
        }
        return null;
    }

    /**
     * Mirrors toPrimitiveLongs: a null or zero-length array gives null; otherwise every value is
     * boxed in order into a new list.
     */
    public static ArrayList<Long> toLongList(final long[] array) {
        if(array == null || array.length == 0) return null;
        final ArrayList<Long> list = new ArrayList<Long>();
        for(final long value : array) {
            list.add(value);
        }
        return list;
    }

    // Returns the number of codewords needed for the characters from startPos in the given mode;
    // segments[0] receives how many characters were consumed (0 when no fit is found).
    public static int countEncodedSegments(final EncoderInput input,
                                           int startPos, boolean c40Mode, final int[] segments) {
        // size adds up per-character costs in units. A run stops at the first character where the
        // units form whole groups of three, and the method returns ceil(size / 3) with the
        // consumed character count in segments[0].
        int size = 0;
        int segment = startPos;
        while(segment < input.codes.length) {
            // A special position reached before any fit aborts the whole run with 0 in both the
            // result and segments[0], so addTransitions adds no edge for this mode.
            if(input.isSpecialAt(segment)) {
                segments[0] = 0;
                return 0;
            }
            final char c = input.charAt(segment);
            // A character in the mode's own set costs 1 unit: a text character when c40Mode is
            // true, a basic character when it is false.
            if ( (c40Mode && Preconditions.isTextCharacter(c))
                    || (!c40Mode && Preconditions.isBasicCharacter(c))) {
                size += 1;
            }
            else {
                // A character outside 128..255, or one equal to input.sentinel, costs 2 units.
                if (!isLatin1Char(c, input.sentinel)) {
                    size += 2;
                }
                else {
                    // For a character in 128..255, its value minus 128 decides the cost: 3 units
                    // when that lower value is in the mode's set, 4 units otherwise.
                    final int encodedC = c & 0xFF;
                    if (encodedC >= 128) {
                        if(!c40Mode || !Preconditions.isTextCharacter((char) (encodedC - 128))) {
                            if(c40Mode) size += 4;
                            else {
                                if(!Preconditions.isBasicCharacter((char) (encodedC - 128))) {
                                    size += 4;
                                }
                                else {
                                    size += 3;
                                }
                            }
                        }
                        else {
                            size += 3;
                        }
                    }
                    else {
                        size += 4;
                    }
                }
            }
            // Example: three 1-unit characters give size 1, 2, 3; at the third, 3 % 3 == 0, so
            // segments[0] = 3 and the result is 1. Two 1-unit characters that end the input stop
            // at size 2 through the second test, giving segments[0] = 2 and ceil(2 / 3.0) = 1.
            if (size % 3 == 0 || ((size - 2) % 3 == 0 && segment + 1 == input.codes.length)) {
                segments[0] = segment - startPos + 1;
                return (int) Math.ceil(size / 3.0);
            }
            segment = segment + 1;
        }
        // Running out of input with no fit, for example a final total of 1 or 4 units, reports no
        // run at all.
        segments[0] = 0;
        return 0;
    }

    /**
     * Null or empty input gives null. Each InviteUser reference is stored as it is, so the array
     * holds the same objects as the list.
     */
    public static Parcelable[] toParcelableArray(final List<InviteUser> inviteUsers) {
        if (inviteUsers != null && !inviteUsers.isEmpty()) {
            Parcelable[] parcelable = new Parcelable[inviteUsers.size()];
            int i = 0;
            for (final InviteUser inviteUser : inviteUsers) {
                parcelable[i] = inviteUser;
                i++;
            }
            return parcelable;
        }
        return null;
    }

    /**
     * From API 23 the colour comes through FingerprintHelper.getColor; older releases use the
     * single-argument Resources.getColor, which those releases provide.
     */
    public static int getColorCompat(Resources r, int res) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return FingerprintHelper.getColor(r, res);
        }
        else {
            return r.getColor(res);
        }
    }

    /**
     * Reads the setting stored under key plus the default locale's language code, e.g. key
     * "title_" in a French locale reads "title_fr".
     */
    public static String getLocalizedString(final Context context, final String key) {
        final AppPreferences appPreferences = AppPreferences.getInstance(context);
        String name = appPreferences.getStringSetting(
                StringUtils.newBuilder(key).append(Locale.getDefault().getLanguage()).toString(), null);
        // Fall back to the English value
        if(name == null || name.isEmpty()) {
            // Falls back to key + "en" only when the localized value is null or empty; when that
            // is also missing the method returns "" instead of null.
            name = appPreferences.getStringSetting(key.concat("en"), null);
        }
        if(name == null) name = "";
        return name;
    }

    /**
     * Returns null when the context, the intent or its data URI is null; otherwise returns the URI
     * with any known redirect prefix removed, URL-decoded as UTF-8.
     */
    public static String getRedirectPath(final Context context, final Intent intent) {
        if(context == null) return null;
        if(intent == null) return null;
        Uri data = intent.getData();
        if(data == null) return null;
        String path = data.toString();
        // Strip the redirect scheme and host so only the path remains
        String pathIdentifier = context.getResources().getString(ResourceKeys.app_redirect_scheme)+"://";
        String pathUrl = context.getResources().getString(ResourceKeys.app_redirect_url)+"/";
        if(path.startsWith("http://")) {
            path = path.replace("http://"+pathUrl, "");
        }
        else if(path.startsWith("https://")) {
            path = path.replace("https://"+pathUrl, "");
        }
        else if(path.startsWith(pathIdentifier)) {
            path = path.replace(pathIdentifier+""+pathUrl, "");
        }
        String decodedPath = null;
        try {
            // URLDecoder turns "%XX" escapes into characters and '+' into a space; malformed
            // escapes throw, and the catch maps that failure to a null result.
            decodedPath = URLDecoder.decode(path, "UTF-8");
        } catch(Exception ignored) {
        }
        if(decodedPath == null) {
            return null;
        }
        else {
            return decodedPath;
        }
    }

    /**
     * Same contract as toChatIds: null for null or empty input; otherwise ids in list order.
     */
    public static long[] getUserIds(final ArrayList<UserInfo> userInfos) {
        if(userInfos == null || userInfos.isEmpty()) return null;
        final long[] ids = new long[userInfos.size()];
        int i = 0;
        for(final UserInfo userInfo : userInfos) {
            ids[i] = userInfo.getId();
            i++;
        }
        return ids;
    }

    /**
     * A null user gives "" and a deleted user gives the localized placeholder; every other user is
     * shown through its toString().
     */
    public static String getUserDisplayName(final Context context, final UserInfo user) {
        if(user == null) return "";
        else if(user.isDeleted()) {
            return context.getResources().getString(R.string.defaults_username_deleted);
        } else return user.toString();
    }

    /**
     * Adds a background-colour span for each space-separated term wherever it occurs,
     * case-insensitively, with matches starting in [fromIndex, toIndex). When the sequence is
     * already Spannable, the spans land on the caller's own object.
     */
    public static Spannable highlightSearchTerms(final Context context,
                                                 CharSequence sequence,
                                                 final String searchTerms,
                                                 int fromIndex,
                                                 int toIndex) {
        Spannable spannable = toSpannable(sequence);
        if(searchTerms == null) return spannable;
        if(searchTerms.isEmpty()) return spannable;
        // The text and the terms are lowercased with the same locale so that indexes found in
        // search can be used on spannable.
        final String search = spannable.toString().toLowerCase(Locale.FRENCH);
        // Splitting on a single space turns double spaces into empty terms; such a term yields
        // zero-length ranges, which setSpanSafely skips, so no span is added.
        final String[] terms = searchTerms.toLowerCase(Locale.FRENCH).split(" ");
        for(int i = 0 ; i < terms.length ; i++) {
            final String term = terms[i];
            if(!search.contains(term)) {
                continue;
            }
            int color;
            // The colour depends on the term's position in the query, not on how many terms
            // matched: terms 0 and 5 share highlight 1, terms 1 and 6 share highlight 2.
            final int t = i % 5;
            // Cycle through five highlight colors
            if(t == 0) color = TextUtil.getColorCompat(context.getResources(),
                    R.color.text_highlight_1);
            else if(t == 1) color = TextUtil.getColorCompat(context.getResources(),
                    R.color.text_highlight_2);
            else if(t == 2) color = TextUtil.getColorCompat(context.getResources(),
                    R.color.text_highlight_3);
            else if(t == 3) color = TextUtil.getColorCompat(context.getResources(),
                    R.color.text_highlight_4);
            else color = TextUtil.getColorCompat(context.getResources(),
                    R.color.text_highlight_5);
            // Only a match's start must lie before toIndex; its end may run past toIndex and is
            // clamped only to the text length by setSpanSafely.
            int startPos = search.indexOf(term, fromIndex);
            while (startPos != -1 && startPos < toIndex) {
                int endPos = startPos + term.length();
                setSpanSafely(spannable, new BackgroundColorSpan(color),
                        startPos, endPos);
                // Searching again from startPos + 1 finds overlapping matches: "aa" in "aaa" is
                // highlighted at 0 and at 1.
                startPos = search.indexOf(term, startPos + 1);
            }
        }
        return spannable;
    }

    /**
     * True only for characters 128..255 other than sentinel; plain ASCII such as 'A' (65) is
     * always false, and 'é' (233) is true unless sentinel is 233.
     */
    public static boolean isLatin1Char(final char c, final int sentinel) {
        return c != sentinel && (c >= 128 && c <= 255);
    }

    /**
     * The list must be non-null. Each range becomes a StyleSpan on the same Spannable instance,
     * with out-of-range ends clamped by setSpanSafely.
     */
    public static Spannable applySpanStyles(final ArrayList<StyledRange> styledRanges, final CharSequence sequence) {
        Spannable spannable = toSpannable(sequence);
        for(final StyledRange styledRange : styledRanges) {
            spannable = applyStyleSpan(styledRange.style, styledRange.start, styledRange.end, spannable);
        }
        return spannable;
    }

    /**
     * Returns null for null or empty content and whenever ZXing rejects the input; otherwise
     * returns an opaque black-on-white bitmap of the code.
     */
    public static Bitmap createQrBitmap(final int size, final String content) {
        if(content == null) return null;
        if(content.isEmpty()) return null;
        final EnumMap<EncodeHintType,Object> qrParams = new EnumMap<EncodeHintType,Object>(EncodeHintType.class);
        // A zero margin leaves no quiet zone around the modules, so any white border has to come
        // from the layout showing the bitmap.
        qrParams.put(EncodeHintType.MARGIN, 0);
        // Only request UTF-8 when the content has characters outside Latin-1
        String characterSet = null;
        // The UTF-8 hint is added only when some character is above 255; otherwise ZXing uses its
        // default single-byte encoding.
        for(int i = 0 ; i < content.length() ; i++) {
            if(content.charAt(i) > 255) {
                characterSet = "UTF8";
                break;
            }
        }
        if(characterSet != null) {
            qrParams.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        BitMatrix matrixResult;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            // QRCodeWriter renders at least size by size pixels but can return a larger matrix
            // when the code needs more modules, so the bitmap takes its dimensions from the
            // matrix.
            matrixResult = writer.encode(content, BarcodeFormat.QR_CODE, size, size, qrParams);
        }
        catch(IllegalArgumentException e) {
            return null;
        }
        catch (WriterException e) {
            return null;
        }
        int w = matrixResult.getWidth();
        int h = matrixResult.getHeight();
        final int[] pixels = new int[w * h];
        // Pixels are filled row by row, so setPixels below uses the width as the stride.
        for(int y = 0; y < h; y++) {
            final int offset = y * w;
            for(int x = 0; x < w; x++) {
                pixels[offset + x] = matrixResult.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // Bitmap.createBitmap rejects a zero or negative width or height, so both are raised to at
        // least 1.
        if(w < 1) w = 1;
        if(h < 1) h = 1;
        // RGB_565 has no alpha channel and halves the memory of ARGB_8888, which is enough for
        // pure black and white.
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Always makes a fresh Spannable from content and bolds [start, end), clamped by
     * setSpanSafely.
     */
    public static Spannable createStyledSpannable(final String content, final int start, final int end) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);
        return applyStyleSpan(Typeface.BOLD, start, end, spannable);
    }

    /**
     * toSpannable returns the new Spannable unchanged, so the colour span is set on the object
     * created one line earlier.
     */
    public static Spannable createColoredSpannable(final String content, final int color, final int start, final int end) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);
        spannable = toSpannable(spannable);
        setSpanSafely(spannable, new ForegroundColorSpan(color), start, end);
        return spannable;
    }

    /**
     * No copy is made: a Spannable argument comes back as the same object with the span added,
     * which lets callers nest calls as createMessageText does for subject changes.
     */
    public static Spannable applyStyleSpan(final int style, final int start, final int end, final Spannable spannable) {
        final Spannable output = toSpannable(spannable);
        setSpanSafely(output, new StyleSpan(style), start, end);
        return output;
    }

    /**
     * Only real Spannable objects keep their spans. A Spanned that is not Spannable, such as a
     * SpannedString, goes through toString() and loses its styling; a null sequence throws
     * NullPointerException.
     */
    public static Spannable toSpannable(final CharSequence sequence) {
        if(sequence instanceof Spannable) return (Spannable) sequence;
        else return Spannable.Factory.getInstance().newSpannable(sequence.toString());
    }

    public static void setSpanSafely(final Spannable spannable, final Object span, int start, int end) {
        // Clamp the range to the text before applying the span
        end = end > spannable.length() ? spannable.length() : end;
        // Clamps the range: end is cut to the text length, a start past end moves to end - 1, and
        // a negative start becomes 0. With length 10, (12, 15) becomes (9, 10) and (-3, 4) becomes
        // (0, 4).
        start = start > end ? end - 1 : start;
        start = start < 0 ? 0 : start;
        // An empty range is skipped, so a zero-length match or a missing placeholder never creates
        // a span.
        if(start == end) return;
        // A negative end can still reach setSpan; the IndexOutOfBoundsException it throws is
        // swallowed and no span is set. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
        // outside the span.
        try {
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch(IndexOutOfBoundsException e) {
        }
    }

    /**
     * The badge covers [0, start). When badge is null or empty, or start is 0, the plain text
     * comes back without a span.
     */
    public static Spannable createCustomSpannable(final Context context, final String content, final String badge, final int paddingTop, final int paddingBottom, final boolean bold, final boolean underline, final int start) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(content);
        spannable = toSpannable(spannable);
        if(badge != null && !badge.isEmpty()) {
            setSpanSafely(spannable, new BadgeSpan(context, badge, paddingTop, paddingBottom, bold, underline), 0, start);
        }
        return spannable;
    }

    /**
     * Uses the two-argument getDrawable from API 22 with a null theme and the single-argument form
     * before that; a null drawable adds nothing.
     */
    public static void setDrawableSpan(final Resources resources, final Spannable sequence, final int resourceId, final int start, final int end, final int width, final int height) {
        Drawable drawable = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawable = resources.getDrawable(resourceId, null);
        }
        else {
            drawable = resources.getDrawable(resourceId);
        }
        if(drawable == null) return;
        // ImageSpan draws the drawable at its bounds, so without setBounds the image would have
        // zero size.
        drawable.setBounds(0, 0, width, height);
        setSpanSafely(sequence, new ImageSpan(drawable), start, end);
    }

    /**
     * Sets array[fromIndex..toIndex-1] to null; the array must be non-null, nothing happens when
     * fromIndex >= toIndex, and an index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static final void clearArray(Object[] array, int fromIndex, int toIndex) {
        ColorUtils.checkNotNullParameter(array, "<this>");
        for(int i = fromIndex; i < toIndex; ++i) {
            array[i] = null;
        }
    }

    // Keeps the cheapest edge per end position and mode
    public static void addEdge(final EncoderEdge[][] edges, final EncoderEdge edge) {
        // The row is the position the edge reaches (position + length) and the column comes from
        // its mode, so edges needs at least position + length + 1 rows.
        final int vertexIndex = edge.position + edge.length;
        // The stored edge is replaced only by a strictly cheaper one, so on equal cost the first
        // edge added wins.
        if (edges[vertexIndex][EnumUtils.ordinal(edge.mode())] == null
                || edges[vertexIndex][EnumUtils.ordinal(edge.mode())].cost > edge.cost) {
            edges[vertexIndex][EnumUtils.ordinal(edge.mode())] = edge;
        }
    }

    // Adds the candidate edges for encoding from pos in every mode
    public static void addTransitions(EncoderInput input, EncoderEdge[][] edges, int pos, EncoderEdge previous) {
        // At a special position only a single-character mode-1 edge is possible, and no other
        // candidate is added.
        if (input.isSpecialAt(pos)) {
            addEdge(edges, new EncoderEdge(input, 1, pos, 1, previous));
            return;
        }
        final char ch = input.charAt(pos);
        // When the previous edge is in mode 5, only mode-5 edges are added from this vertex below;
        // otherwise every other mode gets its candidates first.
        if (previous == null || previous.mode() != 5) {
            // Two consecutive digits become one mode-1 edge of length 2; e.g. "12A" at position 0
            // adds an edge ending at vertex 2.
            if (Preconditions.isDigit(ch) && input.hasRemaining(pos, 2)
                    && Preconditions.isDigit(input.charAt(pos + 1))) {
                addEdge(edges, new EncoderEdge(input, 1, pos, 2, previous));
            } else {
                addEdge(edges, new EncoderEdge(input, 1, pos, 1, previous));
            }
            // Mode 2 calls countEncodedSegments with c40Mode true and mode 3 with it false; a zero
            // result means no fitting run and no edge for that mode.
            for(final int mode : new int[]{2, 3}) {
                final int[] charCounts = new int[1];
                int segmentCount = countEncodedSegments(input, pos, mode == 2, charCounts);
                if (segmentCount > 0) {
                    addEdge(edges, new EncoderEdge(input, mode, pos, charCounts[0], previous));
                }
            }
            // A mode-4 edge needs three remaining characters that all pass isSpecialCharacter, and
            // it always spans exactly three.
            if (input.hasRemaining(pos, 3)
                    && Preconditions.isSpecialCharacter(input.charAt(pos))
                    && Preconditions.isSpecialCharacter(input.charAt(pos + 1))
                    && Preconditions.isSpecialCharacter(input.charAt(pos + 2))) {
                addEdge(edges, new EncoderEdge(input, 4, pos, 3, previous));
            }
            // A single-character mode-6 edge is always offered here, so every vertex reached
            // outside mode 5 has at least one outgoing path.
            addEdge(edges, new EncoderEdge(input, 6, pos, 1, previous));
        }
        int i;
        // Adds mode-5 edges of length 1, 2 and 3 while the characters stay within ' '..'^'; the
        // first character outside that range stops the run.
        for (i = 0; i < 3; ++i) {
            if (!input.hasRemaining(pos + i, 1)) {
                break;
            }
            final char endCh = input.charAt(pos + i);
            if (!((endCh >= ' ' && endCh <= '^'))) {
                break;
            }
            addEdge(edges, new EncoderEdge(input, 5, pos, i + 1, previous));
        }
        // A fourth mode-5 character is tried only when all three before it qualified, which is
        // what i == 3 records.
        if (i == 3 && input.hasRemaining(pos, 4)) {
            final char endCh = input.charAt(pos + 3);
            if (endCh >= ' ' && endCh <= '^') {
                addEdge(edges, new EncoderEdge(input, 5, pos, 4, previous));
            }
        }
    }

    /**
     * Resolves mention tags through replaceMentions and bolds each substituted name; the result is
     * a new Spannable built from the rewritten text.
     */
    public static Spannable createMessageSpannable(final Context context, String string, final Account account) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(string);
        final ArrayList<int[]> locations = new ArrayList<int[]>();
        // spannable.toString() keeps only the characters, so any spans on the input are gone from
        // here on.
        string = replaceMentions(context, spannable.toString(), account, locations);
        spannable = Spannable.Factory.getInstance().newSpannable(string);
        // Make the replaced mentions bold
        for (final int[] location : locations) {
            // replaceWithTracking always records two-element ranges; the length check only guards
            // the applyStyleSpan call.
            if (location.length != 2) continue;
            spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
        }
        return spannable;
    }

    /**
     * Joins base and query with '?'; with base B and query Q the result is "B?Q". A null query
     * returns the base unchanged, while an empty query still leaves a trailing '?'.
     */
    public static String getEndpointUrl(RequestUrl servlet) {
        String urlString = servlet.getBase();
        final String query = servlet.getQuery();
        return query != null ? urlString + "?" + query : urlString;
    }

    /**
     * Throws IllegalArgumentException naming the parameter, e.g. "Argument 'token' must not be
     * null" for name "token".
     */
    public static void checkNotNull(RequiredValue value, String name) {
        if(value == null) {
            throw new IllegalArgumentException(StringUtils.concat("Argument '", name, "' must not be null"));
        }
    }

    /**
     * Applies the sRGB transfer curve to one linear component: linear below 0.0031308 (0.001 gives
     * 0.01292), a 1/2.4 power above (1.0 gives 1.055 - 0.055 = 1.0).
     */
    public static double applyGammaCorrection(double color) {
        if (color <= 0.0031308) {
            return 12.92 * color;
        } else {
            return 1.055 * Math.pow(color, 0.4166666666666667) - 0.055;
        }
    }

    /**
     * The length of u sets the loop, so v must be at least as long; {1,2,3}·{4,5,6} = 4 + 10 + 18
     * = 32, and empty arrays give 0.0.
     */
    public static double dotProduct(double[] u, double[] v) {
        double result = 0.0;
        for (int i = 0; i < u.length; i++) {
            result += u[i] * v[i];
        }
        return result;
    }

    /**
     * Total length is summed before any copying. Every element must be non-null, and an element's
     * length loop throws NullPointerException otherwise.
     */
    public static byte[] concatBytes(byte[][] bytesList) {
        int length = 0;
        for (byte[] bytes : bytesList) {
            length += bytes.length;
        }
        final byte[] result;
        final int totalLength = length;
        // No parts give a new empty array; a single part is returned as the same array, not a
        // copy, so later writes to it show up in the result.
        if (bytesList.length == 0) {
            result = new byte[0];
        } else if (bytesList.length == 1) {
            result = bytesList[0];
        } else {
            final ByteBuffer byteBuffer = ByteBuffer.allocate(totalLength);
            byte[][] parts = bytesList;
            int partCount = parts.length;
            for (int index = 0; index < partCount; index = index + 1) {
                byteBuffer.put(parts[index]);
            }
            result = byteBuffer.array();
        }
        return result;
    }

    /**
     * Encodes with the standard alphabet and '=' padding; empty input gives "".
     */
    public static String encodeBase64(byte[] data) {
        // Pads to a multiple of three with zero bytes: 1 byte gets 2 pad bytes, 2 get 1, 3 get 0.
        final int paddingZeros = (3 - (data.length % 3)) % 3;
        final byte[] paddedData = new byte[data.length + paddingZeros];
        System.arraycopy(data, 0, paddedData, 0, data.length);
        final StringBuilder base64 = new StringBuilder();
        final String charArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        // Each group of three bytes becomes a 24-bit number split into four 6-bit alphabet
        // indexes; padding makes reads at i + 1 and i + 2 valid on the last group.
        for (int i = 0; i < data.length; i += 3) {
            int byteData = ((paddedData[i] & 0xFF) << 16) +
                    ((paddedData[i + 1] & 0xFF) << 8) +
                    (paddedData[i + 2] & 0xFF);
            // Example "M" (0x4D): 0x4D0000 splits into 19, 16, 0, 0, giving "TQAA"; the final step
            // trims two characters and appends "==", giving "TQ==". "Ma" gives "TWEA", trimmed to
            // "TWE=".
            base64.append(charArray.charAt((byteData >> 18) & 63));
            base64.append(charArray.charAt((byteData >> 12) & 63));
            base64.append(charArray.charAt((byteData >> 6) & 63));
            base64.append(charArray.charAt(byteData & 63));
        }
        // Replace the characters produced by the zero padding with '='
        return base64.substring(0, base64.length() - paddingZeros) + "==".substring(0, paddingZeros);
    }

    /**
     * A link the server sent with its configuration, stored per language as key + language (for
     * example ".video_link_de"). The device language is tried first, then English; "" when
     * neither is stored.
     */
    public static String lookupString(Context context, String key) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // Builds the key with string concatenation and uses "" as the default, so no null check is
        // needed before isEmpty().
        String value = preferences.getStringSetting(key + Locale.getDefault().getLanguage(), "");
        // A stored empty string counts as missing, so an empty device-language value falls through
        // to English.
        if (value.isEmpty()) {
            value = preferences.getStringSetting(key + "en", "");
        }
        return value;
    }

    /**
     * Returns "" for null, otherwise the message without known emoji and line feeds, cut to at
     * most 1024 characters.
     */
    public static String stripUnsupportedChars(Context _context, String _message) {
        if(_message == null) return "";
        EmojiCatalog emojiCatalog = EmojiCatalog.getInstance(_context);
        // The emoji index is filled on first use; recentUsage stays null until populateIndex runs.
        if(emojiCatalog.recentUsage == null) {
            emojiCatalog.populateIndex();
        }
        // Removes every occurrence of each emoji whose code is a key in recentUsage, converted by
        // codeToEmoji.
        for (String code : (Set<String>) emojiCatalog.recentUsage.keySet()) {
            String uni = EmojiCatalog.codeToEmoji(code);
            _message = _message.replace(uni, "");
        }
        // Only '\n' is removed; a '\r' stays in the text.
        _message = _message.replace("\n","");
        // Truncation runs after the removals, so the 1024-character limit applies to the cleaned
        // text.
        if(_message.length() > 1024) {
            _message = _message.substring(0, 1024);
        }
        return _message;
    }

    /**
     * Turns a message into display text by picking a template from its deleted state or type,
     * substituting user names, and bolding them. With toEditText, emoji spanning is skipped and
     * plain messages gain labelled lines. Any lookup failing with AccountException falls back to
     * the raw message text.
     */
    public static CharSequence createMessageText(
            final Context context,
            final MessageData message,
            boolean appendUser,
            boolean toEditText) {
        UserInfo user;
        try {
            // Without the sender nothing can be named, so the raw message is returned unstyled.
            user = message.getUser();
        } catch (AccountException e) {
            return Spannable.Factory.getInstance().newSpannable(message.getMessage());
        }
        CharSequence sequence = null;
        final String userName = getUserDisplayName(context, user);
        // Deleted: "<deleted label> <name>", with only the trailing name bolded, starting at
        // deleted.length() - userName.length().
        if(message.isDeleted()) {
            String deleted = StringUtils.concat(context.getResources().getString(
                    R.string.chat_item_message_deleted), " ", userName);
            sequence = createStyledSpannable(deleted, deleted.length() - userName.length(), deleted.length());
        }
        else if(message.getType() == MessageType.CHANGED_MEMBERS) {
            boolean leftChat = false;
            // Either payload may be missing; missing lists stay empty, and when both are empty
            // sequence stays null, so the raw message is used at the end.
            final MessagePayload usersAddedToChat = message.getMessagePayload(PayloadType.USERS_ADDED_TO_CHAT),
                    usersRemovedFromChat = message.getMessagePayload(PayloadType.USERS_REMOVED_FROM_CHAT);
            final ArrayList<MessagePayloadUser> addedUsers = new ArrayList<MessagePayloadUser>();
            if(usersAddedToChat != null) {
                addedUsers.addAll(usersAddedToChat.getMessagePayloadUsers());
            }
            final ArrayList<MessagePayloadUser> removedUsers = new ArrayList<MessagePayloadUser>();
            if(usersRemovedFromChat != null) {
                removedUsers.addAll(usersRemovedFromChat.getMessagePayloadUsers());
            }
            // A single removed user who is the sender means the sender left the chat
            if(removedUsers.size() == 1) {
                // The sender counts as having left only when exactly one user was removed and that
                // user's id equals the sender's; an AccountException leaves leftChat false.
                try {
                    MessagePayloadUser user2 = removedUsers.get(0);
                    if (user2.getUser().getId() == user.getId()) {
                        leftChat = true;
                    }
                } catch(AccountException e) {
                }
            }
            if(leftChat) {
                String left = StringUtils.concat(userName, " ",
                        context.getResources().getString(AppConfig.getInstance().leftChatLabel));
                sequence = createStyledSpannable(left, 0, userName.length());
            }
            else {
                // Builds "<added names> <added label> <removed names> <removed label> <sender>",
                // tracking position in step with messageLine so each bold range lines up with its
                // name.
                if(addedUsers.size() > 0 || removedUsers.size() > 0) {
                    final ArrayList<StyledRange> styledRanges = new ArrayList<StyledRange>();
                    String messageLine = "";
                    int position = 0;
                    if(!addedUsers.isEmpty()) {
                        boolean first = true;
                        for(final MessagePayloadUser addedUser : addedUsers) {
                            UserInfo addedUserInfo = null;
                            try {
                                addedUserInfo = addedUser.getUser();
                            } catch (AccountException e) {
                            }
                            final String addedUserName = getUserDisplayName(context, addedUserInfo);
                            final int addedUserNameLength = addedUserName.length();
                            if(first) {
                                styledRanges.add(new StyledRange(android.graphics.Typeface.BOLD, position, position + addedUserNameLength));
                                messageLine += addedUserName;
                                position += addedUserNameLength;
                                first = false;
                            }
                            else {
                                // Later names follow ", ", hence the +2. With "Ann" and "Bo":
                                // "Ann" is bolded at [0, 3), position becomes 3, "Bo" at [5, 7),
                                // and position ends at 7.
                                styledRanges.add(new StyledRange(android.graphics.Typeface.BOLD, position + 2, position + 2 + addedUserNameLength));
                                messageLine += ", " + addedUserName;
                                position += (addedUserNameLength + 2);
                            }
                        }
                        // The label is padded with spaces on both sides and position advances past
                        // it, so the next name's range starts right after the label.
                        String addedByLabel = " " + context.getResources().getString(AppConfig.getInstance().addedConjunction) + " ";
                        messageLine = StringUtils.concat(messageLine, addedByLabel);
                        position += addedByLabel.length();
                    }
                    if(!removedUsers.isEmpty()) {
                        boolean first = true;
                        for(final MessagePayloadUser removedUser : removedUsers) {
                            UserInfo removedUserInfo = null;
                            try {
                                removedUserInfo = removedUser.getUser();
                            } catch (AccountException e) {
                            }
                            final String removedUserName = getUserDisplayName(context, removedUserInfo);
                            final int removedUserNameLength = removedUserName.length();
                            if(first) {
                                styledRanges.add(new StyledRange(android.graphics.Typeface.BOLD, position, position + removedUserNameLength));
                                messageLine += removedUserName;
                                position += removedUserNameLength;
                                first = false;
                            }
                            else {
                                styledRanges.add(new StyledRange(android.graphics.Typeface.BOLD, position + 2, position + 2 + removedUserNameLength));
                                messageLine += ", " + removedUserName;
                                position += (removedUserNameLength + 2);
                            }
                        }
                        String removedByLabel = " " + context.getResources().getString(AppConfig.getInstance().removedConjunction) + " ";
                        messageLine = StringUtils.concat(messageLine, removedByLabel);
                        position += removedByLabel.length();
                    }
                    // The sender's name closes the line and gets its own bold range.
                    String byUser = getUserDisplayName(context, user);
                    styledRanges.add(new StyledRange(android.graphics.Typeface.BOLD, position, position + byUser.length()));
                    messageLine += byUser;
                    Spannable spannable = Spannable.Factory.getInstance().newSpannable(messageLine);
                    sequence = applySpanStyles(styledRanges, spannable);
                }
            }
        }
        else if(message.getType() == MessageType.CHANGED_SUBJECT) {
            // Text: name, label, for-label, quoted old subject, to-label, quoted new subject,
            // separated as built below.
            final String changedThreadNameLabel = context.getResources().getString(AppConfig.getInstance().changedSubjectLabel);
            final String forLabel = context.getResources().getString(R.string.chat_from_thread);
            final String toLabel = context.getResources().getString(R.string.chat_to_thread);
            String oldSubject = "";
            String newSubject;
            final MessagePayload messagePayload = message.getMessagePayload(PayloadType.THREAD_SUBJECT_CHANGED);
            if(messagePayload != null) {
                oldSubject = messagePayload.getOldSubject();
                newSubject = messagePayload.getNewSubject();
            }
            else {
                newSubject = "";
            }
            String chatMessage = userName+" "
                    +changedThreadNameLabel+" "
                    +forLabel+" '"
                    +oldSubject+"' "
                    +toLabel+" '"
                    +newSubject+"'";
            // Bold the user name, the old subject and the new subject
            int position = userName.length() + changedThreadNameLabel.length();
            // Skips the spaces and the opening quote. Name "Al", label "changed", for "from", old
            // "X", to "to", new "Y" gives "Al changed from 'X' to 'Y'": position 9, old subject at
            // 17..18, new subject at 2 + 18 + 4 = 24.
            final int oldSubjectStart = forLabel.length() + position + 4;
            final int oldSubjectEnd = oldSubject.length() + oldSubjectStart;
            final int newSubjectStart = toLabel.length() + oldSubjectEnd + 4;
            // The nested calls bold the name, the old subject and the new subject on one Spannable
            // instance; a missing payload leaves both subjects "", whose empty ranges are skipped.
            sequence = applyStyleSpan(Typeface.BOLD, newSubjectStart, newSubject.length() + newSubjectStart,
                    applyStyleSpan(Typeface.BOLD, oldSubjectStart, oldSubjectEnd,
                            createStyledSpannable(chatMessage, 0, userName.length())));
        }
        else if(message.getType() == MessageType.CLOSED_CHAT) {
            // Closed chat puts the name after the label; settings and group-code changes below put
            // it first.
            String closed = StringUtils.concat(context.getResources().getString(
                    AppConfig.getInstance().closedChatLabel), " ", userName);
            sequence = createStyledSpannable(closed, closed.length() - userName.length(), closed.length());
        }
        else if(message.getType() == MessageType.CHANGED_SETTINGS) {
            String changedSettings = StringUtils.concat(userName, " ", context.getResources().getString(
                    R.string.report_has_changed_their_settings));
            sequence = createStyledSpannable(changedSettings, 0, userName.length());
        }
        else if(message.getType() == MessageType.CHANGED_GROUP_CHAT_CODE) {
            String changedCode = StringUtils.concat(userName, " ", context.getResources().getString(
                    AppConfig.getInstance().changedGroupCodeLabel));
            sequence = createStyledSpannable(changedCode, 0, userName.length());
        }
        else if(message.getType() == MessageType.CONFERENCE_STARTED) {
            // The start text depends on the device: the unsupported-device string is checked
            // first, then the arc-device string, else the normal one.
            String text = "";
            if(MediaUtils.isUnsupportedDevice(context)) {
                text = context.getResources().getString(R.string.chat_conference_started_unsupported);
            }
            else if(MediaUtils.isArcDevice(context)) {
                text = context.getResources().getString(R.string.chat_conference_started_arc_incompatible);
            }
            else {
                text = context.getResources().getString(R.string.chat_conference_started);
            }
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%username%%";
            // Only the edit-text form gets a leading symbol, which is added before the placeholder
            // is replaced.
            if(toEditText) text = StringUtils.concat("\ud83d\udcf9 ", text);
            // Every "%%username%%" occurrence becomes the sender's name and is recorded in
            // locations for bolding.
            text = replaceAllMatches(text, key, userName, locations);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            return spannable;
        }
        else if(message.getType() == MessageType.CONFERENCE_ENDED) {
            // The other conference events follow the same pattern with their own string and no
            // device check, each returning right away without emoji spanning.
            String text = context.getResources().getString(R.string.chat_conference_ended);
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%username%%";
            text = replaceAllMatches(text, key, userName, locations);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            return spannable;
        }
        else if(message.getType() == MessageType.CONFERENCE_JOINED) {
            String text = context.getResources().getString(R.string.chat_conference_joined);
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%username%%";
            text = replaceAllMatches(text, key, userName, locations);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            return spannable;
        }
        else if(message.getType() == MessageType.CONFERENCE_LEFT) {
            String text = context.getResources().getString(R.string.chat_conference_left);
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%username%%";
            text = replaceAllMatches(text, key, userName, locations);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            return spannable;
        }
        else if(message.getType() == MessageType.CONFERENCE_REJECTED) {
            String text = context.getResources().getString(R.string.chat_conference_rejected);
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%username%%";
            text = replaceAllMatches(text, key, userName, locations);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            return spannable;
        }
        else if(message.getType() == MessageType.CONFERENCE_RECORDING_STARTED) {
            String text = context.getResources().getString(R.string.chat_conference_recording_started);
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%username%%";
            text = replaceAllMatches(text, key, userName, locations);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            return spannable;
        }
        else if(message.getType() == MessageType.CONFERENCE_RECORDING_STOPPED) {
            String text = context.getResources().getString(R.string.chat_conference_recording_stopped);
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%username%%";
            text = replaceAllMatches(text, key, userName, locations);
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            return spannable;
        }
        else if(message.getType() == MessageType.REQUEST_VERIFICATION ||
                message.getType() == MessageType.REQUEST_QUESTION) {
            // Request messages need the chat, its account and the REQUEST payload; if any is
            // unavailable the raw message is returned unstyled.
            Chat chat = null;
            try {
                chat = message.getChat();
            } catch (AccountException e) {
                return Spannable.Factory.getInstance().newSpannable(message.getMessage());
            }
            Account account = null;
            try {
                account = chat.getAccount();
            } catch (AccountException e) {
                return Spannable.Factory.getInstance().newSpannable(message.getMessage());
            }
            MessagePayload requestPayload = message.getMessagePayload(PayloadType.REQUEST);
            if(requestPayload == null) {
                return Spannable.Factory.getInstance().newSpannable(message.getMessage());
            }
            final List<MessagePayloadUser> toUsers = requestPayload.getMessagePayloadUsers();
            // targeted tells whether this account's jid is among the request's recipients, which
            // selects the target-specific labels.
            final boolean targeted = requestPayload.isTargetedByRequest(account.getJid());
            String requestLabel = "";
            // Verification labels come from three groups: owner, targeted recipient, everyone
            // else. Within a group, a missing answer gives the request label, and the first answer
            // picks one of two variants by whether it equals "accepted".
            if(message.getType() == MessageType.REQUEST_VERIFICATION) {
                final List<MessagePayloadAnswer> answers = requestPayload.getMessagePayloadAnswers();
                MessagePayloadAnswer answer = null;
                if (!answers.isEmpty()) answer = answers.get(0);
                if(message.isOwner()) {
                    if(answer == null) {
                        requestLabel = context.getResources().getString(R.string.chat_verification_request);
                    }
                    else {
                        if(answer.getAnswer().equals("accepted")) {
                            requestLabel = context.getResources().getString(R.string.chat_verification_request_rejected_self);
                        }
                        else {
                            requestLabel = context.getResources().getString(R.string.chat_verification_request_accepted_self);
                        }
                    }
                }
                else if(targeted) {
                    if(answer == null) {
                        requestLabel = context.getResources().getString(R.string.chat_verification_request_target);
                    }
                    else {
                        if(answer.getAnswer().equals("accepted")) {
                            requestLabel = context.getResources().getString(R.string.chat_verification_request_rejected);
                        }
                        else {
                            requestLabel = context.getResources().getString(R.string.chat_verification_request_accepted);
                        }
                    }
                }
                else {
                    if(answer == null) {
                        requestLabel = context.getResources().getString(R.string.chat_verification_request_group);
                    }
                    else {
                        if(answer.getAnswer().equals("accepted")) {
                            requestLabel = context.getResources().getString(R.string.chat_verification_request_rejected_group);
                        }
                        else {
                            requestLabel = context.getResources().getString(R.string.chat_verification_request_accepted_group);
                        }
                    }
                }
            }
            else if(message.getType() == MessageType.REQUEST_QUESTION) {
                // The owner sees "you" and other non-targets see the user label, both followed by
                // a blank line; a targeted single recipient sees "%%fromUsername%%: ".
                if(message.isOwner()) {
                    requestLabel = context.getResources().getString(R.string.chat_question_you)+":\n\n";
                }
                else if (targeted && toUsers.size() == 1) {
                    requestLabel = "%%fromUsername%%: ";
                }
                else {
                    requestLabel = context.getResources().getString(R.string.chat_question_user)+":\n\n";
                }
            }
            // Placeholders are filled in a fixed order: sender, recipients, identity-provider
            // title. Each substitution shifts the ranges recorded before it that lie later in the
            // text.
            final ArrayList<int[]> locations = new ArrayList<int[]>();
            String key = "%%fromUsername%%";
            if(requestLabel.contains(key)) {
                UserInfo fromUser = null;
                try {
                    fromUser = message.getUser();
                } catch (AccountException e) {
                }
                String fromUsername = getUserDisplayName(context, fromUser);
                requestLabel = replaceAllMatches(requestLabel, key, fromUsername, locations);
            }
            key = "%%toUsername%%";
            if(requestLabel.contains(key)) {
                String toUserName = "";
                final ArrayList<String> list = new ArrayList<String>();
                for(final MessagePayloadUser toUser : toUsers) {
                    UserInfo toUserInfo = null;
                    try {
                        toUserInfo = toUser.getUser();
                    } catch (AccountException e) {
                    }
                    list.add(getUserDisplayName(context, toUserInfo));
                }
                // No recipients gives the "undefined" label for questions and null for
                // verifications, and null then becomes the "unknown" label below.
                if(list.isEmpty()) {
                    if(message.getType() == MessageType.REQUEST_QUESTION) {
                        toUserName = context.getResources().getString(R.string.chat_question_to_undefined);
                    }
                    else {
                        toUserName = null;
                    }
                }
                else if(list.size() == 1) {
                    toUserName = list.get(0);
                }
                else {
                    // Several recipients are joined with ", ", e.g. "Ann, Bo, Cy".
                    for(final String name : list) {
                        if(!toUserName.isEmpty()) {
                            toUserName = toUserName.concat(", ");
                        }
                        toUserName = StringUtils.concat(toUserName, name);
                    }
                }
                if(toUserName == null || toUserName.isEmpty()) {
                    toUserName = context.getResources().getString(R.string.chat_question_to_unknown);
                }
                requestLabel = replaceAllMatches(requestLabel, key, toUserName, locations);
            }
            // The title comes from the identity provider object if available, then the payload's
            // own title, and finally the default provider name.
            key = "%%idpTitle%%";
            if(requestLabel.contains(key)) {
                IdentityProvider identityProvider = null;
                try {
                    identityProvider = requestPayload.getIdentityProvider();
                } catch (AccountException e) {
                }
                String title = null;
                if(identityProvider != null) {
                    title = identityProvider.getTitle();
                }
                else {
                    title = requestPayload.getIdpTitle();
                }
                if(title == null || title.isEmpty()) {
                    title = context.getResources().getString(R.string.chat_verification_default_idp_name);
                }
                requestLabel = replaceAllMatches(requestLabel, key, title, locations);
            }
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(requestLabel);
            for (final int[] location : locations) {
                if (location.length != 2) continue;
                spannable = applyStyleSpan(Typeface.BOLD, location[0], location[1], spannable);
            }
            sequence = spannable;
            // The body goes through createMessageSpannable, so mentions in it are resolved and
            // bolded before being appended after the request label.
            final String messageString = message.getMessage();
            if(!messageString.isEmpty()) {
                sequence = TextUtils.concat(sequence, createMessageSpannable(context, messageString, account));
            }
            if(!toEditText) {
                sequence = EmojiCatalog.getInstance(context).spanEmojis(sequence);
            }
        }
        else {
            // Ordinary messages also need the chat's account, which replaceMentions uses to
            // resolve tagged users.
            Chat chat = null;
            try {
                chat = message.getChat();
            } catch (AccountException e) {
                return Spannable.Factory.getInstance().newSpannable(message.getMessage());
            }
            Account account = null;
            try {
                account = chat.getAccount();
            } catch (AccountException e) {
                return Spannable.Factory.getInstance().newSpannable(message.getMessage());
            }
            String chatMessage = message.getMessage();
            // Carriage returns become line feeds. An empty message without appendUser gives an
            // empty Spannable, which the edit-text lines below may still extend.
            if(chatMessage.length() > 0 || appendUser) {
                chatMessage = chatMessage.replace('\r', '\n');
                if(appendUser) {
                    // The "name: " prefix is bolded after mention replacement; replacements happen
                    // after the prefix unless the name itself contains a tag, so the range [0,
                    // prefix length) stays valid.
                    String userNameMessage = StringUtils.concat(userName, ": ");
                    sequence = createMessageSpannable(context, userNameMessage+chatMessage, account);
                    sequence = applyStyleSpan(Typeface.BOLD, 0, userNameMessage.length(), (Spannable)sequence);
                }
                else {
                    sequence = createMessageSpannable(context, chatMessage, account);
                }
                if(!toEditText) {
                    sequence = EmojiCatalog.getInstance(context).spanEmojis(sequence);
                }
            }
            else {
                sequence = Spannable.Factory.getInstance().newSpannable("");
            }
            // Each label is appended at the end of chatMessage, so its italic range is always
            // chatMessage.length() - label.length() to chatMessage.length().
            if(toEditText) {
                // Append labels for the lifespan, location and attachments
                final ArrayList<StyledRange> styledRanges = new ArrayList<StyledRange>();
                chatMessage = "";
                if(message.hasLifespan()) {
                    String lifetimeLabel = context.getResources().getString(R.string.chat_lifetime);
                    chatMessage = StringUtils.concat("\n\u23f3 ", lifetimeLabel);
                    styledRanges.add(new StyledRange(Typeface.ITALIC, chatMessage.length() - lifetimeLabel.length(), chatMessage.length()));
                }
                // NEGATIVE_INFINITY in either coordinate means no location, so no location line is
                // added.
                if(message.getLatitude() != Double.NEGATIVE_INFINITY &&
                        message.getLongitude() != Double.NEGATIVE_INFINITY) {
                    String locationLabel = context.getResources().getString(R.string.chat_location);
                    chatMessage = StringUtils.concat(chatMessage, "\n\ud83c\udf0d ", locationLabel);
                    styledRanges.add(new StyledRange(Typeface.ITALIC, chatMessage.length() - locationLabel.length(), chatMessage.length()));
                }
                // Image, video and audio (types 1 to 3) get their own labels; every other type,
                // the catch-all 4 included, gets the generic file label.
                for(final Attachment attachment : message.getAttachments()) {
                    final int attachmentType = getAttachmentType(attachment.getMime());
                    if(attachmentType == 1) {
                        String attachmentLabel = context.getResources().getString(R.string.chat_image_attachment);
                        chatMessage = StringUtils.concat(chatMessage, "\n\ud83d\udcf7 ", attachmentLabel);
                        styledRanges.add(new StyledRange(Typeface.ITALIC, chatMessage.length() - attachmentLabel.length(), chatMessage.length()));
                    }
                    else if(attachmentType == 2) {
                        String attachmentLabel = context.getResources().getString(R.string.chat_video_attachment);
                        chatMessage = StringUtils.concat(chatMessage, "\n\ud83c\udfa5 ", attachmentLabel);
                        styledRanges.add(new StyledRange(Typeface.ITALIC, chatMessage.length() - attachmentLabel.length(), chatMessage.length()));
                    }
                    else if(attachmentType == 3) {
                        String attachmentLabel = context.getResources().getString(R.string.chat_audio_attachment);
                        chatMessage = StringUtils.concat(chatMessage, "\n\ud83c\udfb5 ", attachmentLabel);
                        styledRanges.add(new StyledRange(Typeface.ITALIC, chatMessage.length() - attachmentLabel.length(), chatMessage.length()));
                    }
                    else {
                        String attachmentLabel = context.getResources().getString(R.string.chat_file);
                        chatMessage = StringUtils.concat(chatMessage, "\n\ud83d\udcc4 ", attachmentLabel);
                        styledRanges.add(new StyledRange(Typeface.ITALIC, chatMessage.length() - attachmentLabel.length(), chatMessage.length()));
                    }
                }
                Spannable spanAttachments = Spannable.Factory.getInstance().newSpannable(chatMessage);
                spanAttachments = applySpanStyles(styledRanges, spanAttachments);
                // The edit-text form returns here without emoji spanning, joining the message and
                // the labels, each keeping its spans.
                return TextUtils.concat(sequence, spanAttachments);
            }
        }
        // Reached by any branch that built nothing, such as a member change with no users listed.
        if(sequence == null) {
            sequence = Spannable.Factory.getInstance().newSpannable(message.getMessage());
        }
        return sequence;
    }

    /**
     * Company name first, then getAccountEmail's chain of email and user; "" when the account is
     * null.
     */
    public static String getAccountDisplayName(final Account account) {
        if(account == null) return "";
        final String displayName = account.getCompanyName();
        if(displayName != null && !displayName.isEmpty()) return displayName;
        return getAccountEmail(account);
    }

    /**
     * Email first, then the user's toString(); an AccountException or null user gives "".
     */
    public static String getAccountEmail(final Account account) {
        if(account == null) return "";
        final String email = account.getEmail();
        if(email != null && !email.isEmpty()) return email;
        UserInfo user = null;
        try {
            user = account.getUser();
        } catch (AccountException e) {
        }
        if(user == null) return "";
        return user.toString();
    }

    /**
     * Null for null or empty input, otherwise the attachment ids in list order.
     */
    public static long[] getAttachmentIds(final List<Attachment> attachments) {
        if(attachments == null || attachments.isEmpty()) return null;
        else {
            final long[] ids = new long[attachments.size()];
            int i = 0;
            for(final Attachment attachment : attachments) {
                ids[i] = attachment.getId();
                i++;
            }
            return ids;
        }
    }

    /**
     * The key is compiled as a regular expression; "%%username%%" and the other placeholders
     * contain no metacharacters. Each match is replaced through replaceWithTracking, which adds
     * its new range to the list.
     */
    public static String replaceAllMatches(String content, final String regex, final String s2, final ArrayList<int[]> intArrayList) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while(m.find()) {
            int start = m.start();
            int end = m.end();
            String checkString = content.substring(start, end);
            content = replaceWithTracking(content, start, end, s2, intArrayList);
        }

        return content;
    }

    /**
     * First swaps every everyone-tag for the localized everyone word, then every "[tag=ID]" for
     * "@" plus that user's display name. Each inserted text's range is added to ranges.
     */
    public static String replaceMentions(final Context context, String content, final Account account, final ArrayList<int[]> ranges) {
        final Pattern userIdRegex = MediaUtils.mailTagPattern,
                allRegex = MediaUtils.allTagPattern;
        String key = context.getResources().getString(R.string.profile_edit_mention_everyone);
        Matcher m = allRegex.matcher(content);
        while(m.find()) {
            int start = m.start();
            int end = m.end();
            String checkString = content.substring(start, end);
            content = replaceWithTracking(content, start, end, key, ranges);
            // The matcher is rebuilt after each replacement and scans from the beginning again,
            // since the old one still points into the previous string.
            m = allRegex.matcher(content);
        }
        // The text changes after each replacement, so the matcher is recreated
        Matcher m2 = userIdRegex.matcher(content);
        while(m2.find()) {
            int start = m2.start();
            int end = m2.end();
            String userIdTag = content.substring(start, end);
            String tagMessage = "";
            // The id is the tag with its "[tag=" prefix and "]" removed, e.g. "[tag=42]" gives
            // "42".
            String userId = userIdTag.replace("[tag=", "").replace("]", "");
            ApiClient apiClient = ApiClient.getInstance(context);
            if(account != null) {
                // A null account or an unknown id leaves tagMessage empty, and the localized
                // unknown-tag text is used instead.
                UserInfo userInfo = apiClient.getUserInfo(account, userId);
                if(userInfo != null) {
                    tagMessage = "@"+TextUtil.getUserDisplayName(context, userInfo);
                }
            }
            if(tagMessage.isEmpty()) {
                tagMessage = context.getResources().getString(R.string.chat_tag_unknown);
            }
            content = replaceWithTracking(content, start, end, tagMessage, ranges);
            m2 = userIdRegex.matcher(content);
        }

        return content;
    }

    /**
     * Replaces content[start, end) with newMiddle and returns the new string. When a list is
     * given, it shifts tracked ranges and appends the new range.
     */
    public static String replaceWithTracking(String content, int start, int end, String newMiddle, final ArrayList<int[]> trackingList) {
        String endString = content.substring(0, start);
        String startString = content.substring(end);

        int originalLength = content.length();
        String newName = StringUtils.concat(endString, newMiddle, startString);
        // Shift earlier tracked ranges that lie behind the replacement
        int lengthDifference = originalLength - newName.length();
        if(trackingList != null) {
            if (lengthDifference != 0) {
                for (final int[] tracking : trackingList) {
                    // Ranges starting at or after start move by the change in length. Replacing
                    // the 5-character "%%a%%" at [0, 5) with "Bob" moves a range [8, 11) to [6,
                    // 9); ranges before start stay put.
                    if (tracking[0] >= start) {
                        tracking[0] = tracking[0] - lengthDifference;
                        tracking[1] = tracking[1] - lengthDifference;
                    }
                }
            }
            // The new range is added after the shift loop, so it is never shifted by its own
            // replacement.
            trackingList.add(new int[]{start, start + newMiddle.length()});
        }

        return newName;
    }

    /**
     * The transform, when given, decides the text. Without one, a null value goes through
     * append(CharSequence), which writes "null"; a Character is appended as a single char and
     * anything else through String.valueOf.
     */
    public static final void appendValue(StringBuilder builder, Object value, ValueTransform transform) throws IOException {
        if (transform != null) {
            builder.append(transform.format(value));
        } else if (value == null || value instanceof CharSequence) {
            builder.append((CharSequence)value);
        } else if (value instanceof Character) {
            builder.append(((Character)value).charValue());
        } else {
            builder.append(String.valueOf(value));
        }
    }

    /**
     * Zero gives an empty array; a negative size throws IllegalArgumentException instead of
     * NegativeArraySizeException.
     */
    public static final Object[] createObjectArray(int size) {
        if (!(size >= 0)) {
            throw new IllegalArgumentException("capacity must be non-negative.".toString());
        } else {
            return new Object[size];
        }
    }

    /**
     * Linear interpolation per channel, alpha included: fraction 0 gives fromColor and 1 gives
     * toColor. Halfway from opaque black to opaque white gives alpha 255 and 127.5 per channel,
     * truncated to 0xFF7F7F7F.
     */
    public static int blendColors(float fraction, int fromColor, int toColor) {
        float inverseFraction = 1.0F - fraction;
        float a = (float)Color.alpha(toColor) * fraction + inverseFraction * (float)Color.alpha(fromColor);
        float r = (float)Color.red(toColor) * fraction + inverseFraction * (float)Color.red(fromColor);
        float g = (float)Color.green(toColor) * fraction + inverseFraction * (float)Color.green(fromColor);
        float b = fraction * (float)Color.blue(toColor) + inverseFraction * (float)Color.blue(fromColor);
        // Color.argb does not clamp, so fraction must stay within 0..1 to keep each channel in
        // 0..255.
        return Color.argb((int)a, (int)r, (int)g, (int)b);
    }

    /**
     * These seven abstract members carry no behaviour in this class; every concrete subclass
     * supplies them, and none of the static helpers above calls them.
     */
    public abstract void link(WaiterNode node, WaiterNode next);

    public abstract void setOwnerThread(WaiterNode node, Thread thread);

    public abstract boolean canMerge(FutureState future, ListenerNode expect, ListenerNode update);

    public abstract boolean valuesEqual(FutureState future, Object expect, Object update);

    public abstract boolean isSameNode(FutureState future, WaiterNode expect, WaiterNode update);

    public abstract ListenerNode getListeners(FutureState future);

    public abstract WaiterNode getWaiters(FutureState future);
}
