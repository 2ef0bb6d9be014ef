package app.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import model.EmojiUsage;
import util.StringUtils;

public final class EmojiCatalog extends SQLiteOpenHelper {

    /**
     * cursorToRecord reads by position, so this order (id, emoji, count) must match the projection
     * used in queries. Reordering it breaks the mapping silently.
     */
    public static final String[] COLUMNS = {"id", "emoji", "count"};

    /**
     * Assigned on the first getInstance call and returned unchanged afterwards.
     */
    public static EmojiCatalog instance;

    /**
     * Shared by all instances and rewritten on each construction.
     */
    public static Resources resources;
    public static String packageName;
    public static SQLiteDatabase database;

    public final int columnCount;
    public final int recentLimit;
    public HashMap categories;
    public HashMap recentUsage;
    public HashMap emojiMap;
    /**
     * Built once in the constructor and never reassigned.
     */
    public final ArrayList categories2;
    /**
     * Null until initVariants runs for the first time.
     */
    public HashMap variantMap;
    /**
     * Pixel size read once in the constructor; it does not follow later resource changes.
     */
    public final int emojiSize;

    /**
     * Every construction overwrites the static resources and packageName, so the statics reflect
     * the most recently constructed helper. Constructing does not open the database:
     * SQLiteOpenHelper opens or creates the file only when a readable or writable database is
     * requested.
     */
    public EmojiCatalog(final Context context) {
        // Raising version 1 makes SQLiteOpenHelper call onUpgrade for devices that already have
        // "emoji_use.db".
        super(context, "emoji_use.db", null, 1);
        resources = context.getResources();
        packageName = context.getPackageName();
        // Converted to whole pixels for the current display density.
        emojiSize = resources.getDimensionPixelSize(com.rensator.android.library.Dimensions.emoji_size);
        columnCount = 4;
        recentLimit = 41;
        categories2 = new ArrayList();
        // The eight category names keep the order they are added in here, so a category's index in
        // categories2 follows this sequence.
        StringUtils.addFour(categories2, "people", "nature", "food", "objects");
        StringUtils.addFour(categories2, "activity", "travel", "symbols", "flags");
    }

    /**
     * The cursor must already be positioned on a row. Its columns must be in COLUMNS order: index
     * 0 is read as id, 1 as emoji and 2 as count.
     */
    public static EmojiUsage cursorToRecord(final Cursor cursor) {
        EmojiUsage usage = new EmojiUsage();
        usage.id = cursor.getLong(0);
        usage.emoji = cursor.getString(1);
        usage.count = cursor.getLong(2);
        return usage;
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static EmojiCatalog getInstance(final Context context) {
        if (instance == null) {
            instance = new EmojiCatalog(context);
        }
        return instance;
    }

    /**
     * Relies on the static resources and packageName set by a constructor; calling this before any
     * EmojiCatalog exists throws NullPointerException. The resource name is "emoji_" plus the
     * code, so "1f44d" looks up the drawable "emoji_1f44d". getIdentifier returns 0 when no such
     * drawable exists, so callers must check for 0 before using the id.
     */
    public static int getDrawableId(final String code) {
        return resources.getIdentifier(StringUtils.concat("emoji_", code), "drawable", packageName);
    }

    // Turns a code such as "1f468_1f3fb" into the characters of its hex code points.
    public static String codeToEmoji(final String code) {
        // String.split drops trailing empty parts, so "1f44d_" yields one part. An empty middle
        // part, as in "1f44d__1f3fb", is still produced. It then fails parseInt and is skipped.
        String[] parts = code.split("_");
        String result = "";
        for (String part : parts) {
            try {
                // Uppercase hex digits also parse. A value beyond int range throws
                // NumberFormatException and is skipped, as are non-hex parts. An empty code
                // therefore returns "", and "zz_1f44d" returns only the second character.
                int codePoint = Integer.parseInt(part, 16);
                // A leading '-' parses to a negative number, which this check rejects. Values
                // above 0xFFFF become a surrogate pair, so "1f468_1f3fb" yields a string of length
                // 4.
                if (Character.isValidCodePoint(codePoint)) {
                    result = result + new String(Character.toChars(codePoint));
                }
            } catch (NumberFormatException e) {}
        }
        return result;
    }

    // Maps each base emoji code to the codes of its skin tone variants.
    public final void initVariants() {
        System.currentTimeMillis();
        // A new map is built on every call, so lists put into the previous map by other code are
        // dropped. Code that kept a reference to the old map still sees the old map. Every key
        // must be unique: HashMap.put with a repeated key would silently replace the list stored
        // earlier. Keys carry no tone part. In values, the tone code follows the first part, so
        // "1f64b_2642" holds "1f64b_1f3fb_2642" through "1f64b_1f3ff_2642". All codes use the
        // underscore-separated hex form that codeToEmoji parses.
        variantMap = new HashMap();

        // The first list is filled by hand because there is no earlier putAndNewList call to start
        // it.
        ArrayList variants = new ArrayList();
        variants.add("1f9da_1f3fb_2640");
        variants.add("1f9da_1f3fc_2640");
        variants.add("1f9da_1f3fd_2640");
        variants.add("1f9da_1f3fe_2640");
        variants.add("1f9da_1f3ff_2640");
        // The chain starts here, and each putAndNewList call stores the list built on the lines
        // above it under its key. The two codes it receives start the next list, not this key's
        // list. For example, "26f9_1f3fb_2642" and "26f9_1f3fc_2642" on this line, plus the three
        // added on the next line, end up under "26f9_2642" on the call after that. When inserting
        // a base, put its codes on the lines before the call that names its key.
        ArrayList emojiSubList = StringUtils.putAndNewList(variantMap, "1f9da_2640", variants, "26f9_1f3fb_2642", "26f9_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "26f9_1f3fd_2642", "26f9_1f3fe_2642", "26f9_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "26f9_2642", emojiSubList, "26f9_1f3fb_2640", "26f9_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "26f9_1f3fd_2640", "26f9_1f3fe_2640", "26f9_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "26f9_2640", emojiSubList, "1f64b_1f3fb", "1f64b_1f3fc");
        StringUtils.addThree(emojiSubList, "1f64b_1f3fd", "1f64b_1f3fe", "1f64b_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64b", emojiSubList, "1f468_1f3fb_1f393", "1f468_1f3fc_1f393");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f393", "1f468_1f3fe_1f393", "1f468_1f3ff_1f393");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f393", emojiSubList, "1f469_1f3fb_1f3ed", "1f469_1f3fc_1f3ed");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f3ed", "1f469_1f3fe_1f3ed", "1f469_1f3ff_1f3ed");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f3ed", emojiSubList, "1f64d_1f3fb", "1f64d_1f3fc");
        StringUtils.addThree(emojiSubList, "1f64d_1f3fd", "1f64d_1f3fe", "1f64d_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64d", emojiSubList, "1f64c_1f3fb", "1f64c_1f3fc");
        StringUtils.addThree(emojiSubList, "1f64c_1f3fd", "1f64c_1f3fe", "1f64c_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64c", emojiSubList, "1f64f_1f3fb", "1f64f_1f3fc");
        StringUtils.addThree(emojiSubList, "1f64f_1f3fd", "1f64f_1f3fe", "1f64f_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64f", emojiSubList, "1f64e_1f3fb", "1f64e_1f3fc");
        StringUtils.addThree(emojiSubList, "1f64e_1f3fd", "1f64e_1f3fe", "1f64e_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64e", emojiSubList, "1f939_1f3fb_2642", "1f939_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f939_1f3fd_2642", "1f939_1f3fe_2642", "1f939_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f939_2642", emojiSubList, "1f939_1f3fb_2640", "1f939_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f939_1f3fd_2640", "1f939_1f3fe_2640", "1f939_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f939_2640", emojiSubList, "1f646_1f3fb", "1f646_1f3fc");
        StringUtils.addThree(emojiSubList, "1f646_1f3fd", "1f646_1f3fe", "1f646_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f646", emojiSubList, "1f469_1f3fb_1f33e", "1f469_1f3fc_1f33e");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f33e", "1f469_1f3fe_1f33e", "1f469_1f3ff_1f33e");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f33e", emojiSubList, "1f645_1f3fb", "1f645_1f3fc");
        StringUtils.addThree(emojiSubList, "1f645_1f3fd", "1f645_1f3fe", "1f645_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f645", emojiSubList, "1f6a3_1f3fb_2640", "1f6a3_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f6a3_1f3fd_2640", "1f6a3_1f3fe_2640", "1f6a3_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6a3_2640", emojiSubList, "1f469_1f3fb_1f9b0", "1f469_1f3fc_1f9b0");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f9b0", "1f469_1f3fe_1f9b0", "1f469_1f3ff_1f9b0");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f9b0", emojiSubList, "1f647_1f3fb", "1f647_1f3fc");
        StringUtils.addThree(emojiSubList, "1f647_1f3fd", "1f647_1f3fe", "1f647_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f647", emojiSubList, "1f6a3_1f3fb_2642", "1f6a3_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f6a3_1f3fd_2642", "1f6a3_1f3fe_2642", "1f6a3_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6a3_2642", emojiSubList, "1f469_1f3fb_1f9b1", "1f469_1f3fc_1f9b1");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f9b1", "1f469_1f3fe_1f9b1", "1f469_1f3ff_1f9b1");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f9b1", emojiSubList, "1f469_1f3fb_1f9b2", "1f469_1f3fc_1f9b2");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f9b2", "1f469_1f3fe_1f9b2", "1f469_1f3ff_1f9b2");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f9b2", emojiSubList, "1f469_1f3fb_1f9b3", "1f469_1f3fc_1f9b3");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f9b3", "1f469_1f3fe_1f9b3", "1f469_1f3ff_1f9b3");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f9b3", emojiSubList, "1f575_1f3fb_2642", "1f575_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f575_1f3fd_2642", "1f575_1f3fe_2642", "1f575_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f575_2642", emojiSubList, "1f575_1f3fb_2640", "1f575_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f575_1f3fd_2640", "1f575_1f3fe_2640", "1f575_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f575_2640", emojiSubList, "1f469_1f3fb_1f3eb", "1f469_1f3fc_1f3eb");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f3eb", "1f469_1f3fe_1f3eb", "1f469_1f3ff_1f3eb");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f3eb", emojiSubList, "1f937_1f3fb_2640", "1f937_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f937_1f3fd_2640", "1f937_1f3fe_2640", "1f937_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f937_2640", emojiSubList, "1f937_1f3fb_2642", "1f937_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f937_1f3fd_2642", "1f937_1f3fe_2642", "1f937_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f937_2642", emojiSubList, "1f9b8_1f3fb_2642", "1f9b8_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9b8_1f3fd_2642", "1f9b8_1f3fe_2642", "1f9b8_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b8_2642", emojiSubList, "1f4aa_1f3fb", "1f4aa_1f3fc");
        StringUtils.addThree(emojiSubList, "1f4aa_1f3fd", "1f4aa_1f3fe", "1f4aa_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f4aa", emojiSubList, "1f9b8_1f3fb_2640", "1f9b8_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9b8_1f3fd_2640", "1f9b8_1f3fe_2640", "1f9b8_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b8_2640", emojiSubList, "1f6cc_1f3fb", "1f6cc_1f3fc");
        StringUtils.addThree(emojiSubList, "1f6cc_1f3fd", "1f6cc_1f3fe", "1f6cc_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6cc", emojiSubList, "1f645_1f3fb_2640", "1f645_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f645_1f3fd_2640", "1f645_1f3fe_2640", "1f645_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f645_2640", emojiSubList, "1f645_1f3fb_2642", "1f645_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f645_1f3fd_2642", "1f645_1f3fe_2642", "1f645_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f645_2642", emojiSubList, "1f468_1f3fb_1f373", "1f468_1f3fc_1f373");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f373", "1f468_1f3fe_1f373", "1f468_1f3ff_1f373");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f373", emojiSubList, "1f469_1f3fb_1f373", "1f469_1f3fc_1f373");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f373", "1f469_1f3fe_1f373", "1f469_1f3ff_1f373");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f373", emojiSubList, "1f6b5_1f3fb_2640", "1f6b5_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f6b5_1f3fd_2640", "1f6b5_1f3fe_2640", "1f6b5_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b5_2640", emojiSubList, "1f6b5_1f3fb_2642", "1f6b5_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f6b5_1f3fd_2642", "1f6b5_1f3fe_2642", "1f6b5_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b5_2642", emojiSubList, "1f3cc_1f3fb_2640", "1f3cc_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f3cc_1f3fd_2640", "1f3cc_1f3fe_2640", "1f3cc_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3cc_2640", emojiSubList, "1f3cc_1f3fb_2642", "1f3cc_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f3cc_1f3fd_2642", "1f3cc_1f3fe_2642", "1f3cc_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3cc_2642", emojiSubList, "1f9da_1f3fb_2642", "1f9da_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9da_1f3fd_2642", "1f9da_1f3fe_2642", "1f9da_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9da_2642", emojiSubList, "1f9d8_1f3fb_2640", "1f9d8_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9d8_1f3fd_2640", "1f9d8_1f3fe_2640", "1f9d8_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d8_2640", emojiSubList, "1f469_1f3fb_1f680", "1f469_1f3fc_1f680");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f680", "1f469_1f3fe_1f680", "1f469_1f3ff_1f680");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f680", emojiSubList, "1f9d8_1f3fb_2642", "1f9d8_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9d8_1f3fd_2642", "1f9d8_1f3fe_2642", "1f9d8_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d8_2642", emojiSubList, "1f6c0_1f3fb", "1f6c0_1f3fc");
        StringUtils.addThree(emojiSubList, "1f6c0_1f3fd", "1f6c0_1f3fe", "1f6c0_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6c0", emojiSubList, "1f9d9_1f3fb_2642", "1f9d9_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9d9_1f3fd_2642", "1f9d9_1f3fe_2642", "1f9d9_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d9_2642", emojiSubList, "1f3c4_1f3fb_2642", "1f3c4_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f3c4_1f3fd_2642", "1f3c4_1f3fe_2642", "1f3c4_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c4_2642", emojiSubList, "1f468_1f3fb_1f3ed", "1f468_1f3fc_1f3ed");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f3ed", "1f468_1f3fe_1f3ed", "1f468_1f3ff_1f3ed");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f3ed", emojiSubList, "1f3c4_1f3fb_2640", "1f3c4_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f3c4_1f3fd_2640", "1f3c4_1f3fe_2640", "1f3c4_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c4_2640", emojiSubList, "1f482_1f3fb_2640", "1f482_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f482_1f3fd_2640", "1f482_1f3fe_2640", "1f482_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f482_2640", emojiSubList, "1f468_1f3fb_1f3eb", "1f468_1f3fc_1f3eb");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f3eb", "1f468_1f3fe_1f3eb", "1f468_1f3ff_1f3eb");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f3eb", emojiSubList, "1f468_1f3fb_1f33e", "1f468_1f3fc_1f33e");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f33e", "1f468_1f3fe_1f33e", "1f468_1f3ff_1f33e");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f33e", emojiSubList, "1f647_1f3fb_2640", "1f647_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f647_1f3fd_2640", "1f647_1f3fe_2640", "1f647_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f647_2640", emojiSubList, "1f482_1f3fb_2642", "1f482_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f482_1f3fd_2642", "1f482_1f3fe_2642", "1f482_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f482_2642", emojiSubList, "1f468_1f3fb_1f9b2", "1f468_1f3fc_1f9b2");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f9b2", "1f468_1f3fe_1f9b2", "1f468_1f3ff_1f9b2");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f9b2", emojiSubList, "1f468_1f3fb_1f9b3", "1f468_1f3fc_1f9b3");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f9b3", "1f468_1f3fe_1f9b3", "1f468_1f3ff_1f9b3");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f9b3", emojiSubList, "1f9d9_1f3fb_2640", "1f9d9_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9d9_1f3fd_2640", "1f9d9_1f3fe_2640", "1f9d9_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d9_2640", emojiSubList, "1f468_1f3fb_1f9b0", "1f468_1f3fd_1f9b0");
        emojiSubList.add("1f468_1f3fe_1f9b0");
        emojiSubList.add("1f468_1f3ff_1f9b0");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f9b0", emojiSubList, "1f647_1f3fb_2642", "1f647_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f647_1f3fd_2642", "1f647_1f3fe_2642", "1f647_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f647_2642", emojiSubList, "1f468_1f3fb_1f9b1", "1f468_1f3fc_1f9b1");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f9b1", "1f468_1f3fe_1f9b1", "1f468_1f3ff_1f9b1");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f9b1", emojiSubList, "1f3c3_1f3fb_2640", "1f3c3_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f3c3_1f3fd_2640", "1f3c3_1f3fe_2640", "1f3c3_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c3_2640", emojiSubList, "1f3c3_1f3fb_2642", "1f3c3_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f3c3_1f3fd_2642", "1f3c3_1f3fe_2642", "1f3c3_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c3_2642", emojiSubList, "1f646_1f3fb_2642", "1f646_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f646_1f3fd_2642", "1f646_1f3fe_2642", "1f646_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f646_2642", emojiSubList, "1f6b4_1f3fb", "1f6b4_1f3fc");
        StringUtils.addThree(emojiSubList, "1f6b4_1f3fd", "1f6b4_1f3fe", "1f6b4_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b4", emojiSubList, "1f469_1f3fb_1f4bb", "1f469_1f3fc_1f4bb");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f4bb", "1f469_1f3fe_1f4bb", "1f469_1f3ff_1f4bb");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f4bb", emojiSubList, "1f646_1f3fb_2640", "1f646_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f646_1f3fd_2640", "1f646_1f3fe_2640", "1f646_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f646_2640", emojiSubList, "1f469_1f3fb_1f4bc", "1f469_1f3fc_1f4bc");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f4bc", "1f469_1f3fe_1f4bc", "1f469_1f3ff_1f4bc");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f4bc", emojiSubList, "1f6b6_1f3fb", "1f6b6_1f3fc");
        StringUtils.addThree(emojiSubList, "1f6b6_1f3fd", "1f6b6_1f3fe", "1f6b6_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b6", emojiSubList, "1f6b5_1f3fb", "1f6b5_1f3fc");
        StringUtils.addThree(emojiSubList, "1f6b5_1f3fd", "1f6b5_1f3fe", "1f6b5_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b5", emojiSubList, "1f9d7_1f3fb_2640", "1f9d7_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9d7_1f3fd_2640", "1f9d7_1f3fe_2640", "1f9d7_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d7_2640", emojiSubList, "1f9d7_1f3fb_2642", "1f9d7_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9d7_1f3fd_2642", "1f9d7_1f3fe_2642", "1f9d7_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d7_2642", emojiSubList, "1f469_1f3fb_2696", "1f469_1f3fc_2696");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_2696", "1f469_1f3fe_2696", "1f469_1f3ff_2696");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_2696", emojiSubList, "1f9b9_1f3fb_2642", "1f9b9_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9b9_1f3fd_2642", "1f9b9_1f3fe_2642", "1f9b9_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b9_2642", emojiSubList, "1f469_1f3fb_2695", "1f469_1f3fc_2695");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_2695", "1f469_1f3fe_2695", "1f469_1f3ff_2695");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_2695", emojiSubList, "1f9b9_1f3fb_2640", "1f9b9_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9b9_1f3fd_2640", "1f9b9_1f3fe_2640", "1f9b9_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b9_2640", emojiSubList, "1f6a3_1f3fb", "1f6a3_1f3fc");
        StringUtils.addThree(emojiSubList, "1f6a3_1f3fd", "1f6a3_1f3fe", "1f6a3_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6a3", emojiSubList, "1f468_1f3fb_1f692", "1f468_1f3fc_1f692");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f692", "1f468_1f3fe_1f692", "1f468_1f3ff_1f692");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f692", emojiSubList, "1f9dc_1f3fb_2642", "1f9dc_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9dc_1f3fd_2642", "1f9dc_1f3fe_2642", "1f9dc_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9dc_2642", emojiSubList, "1f9dc_1f3fb_2640", "1f9dc_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9dc_1f3fd_2640", "1f9dc_1f3fe_2640", "1f9dc_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9dc_2640", emojiSubList, "1f468_1f3fb_2695", "1f468_1f3fc_2695");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_2695", "1f468_1f3fe_2695", "1f468_1f3ff_2695");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_2695", emojiSubList, "1f468_1f3fb_2696", "1f468_1f3fc_2696");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_2696", "1f468_1f3fe_2696", "1f468_1f3ff_2696");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_2696", emojiSubList, "1f9da_1f3fb", "1f9da_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9da_1f3fd", "1f9da_1f3fe", "1f9da_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9da", emojiSubList, "1f9dc_1f3fb", "1f9dc_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9dc_1f3fd", "1f9dc_1f3fe", "1f9dc_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9dc", emojiSubList, "1f9db_1f3fb", "1f9db_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9db_1f3fd", "1f9db_1f3fe", "1f9db_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9db", emojiSubList, "1f9dd_1f3fb", "1f9dd_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9dd_1f3fd", "1f9dd_1f3fe", "1f9dd_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9dd", emojiSubList, "1f469_1f3fb_1f692", "1f469_1f3fc_1f692");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f692", "1f469_1f3fe_1f692", "1f469_1f3ff_1f692");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f692", emojiSubList, "1f93d_1f3fb", "1f93d_1f3fc");
        StringUtils.addThree(emojiSubList, "1f93d_1f3fd", "1f93d_1f3fe", "1f93d_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f93d", emojiSubList, "1f93e_1f3fb", "1f93e_1f3fc");
        StringUtils.addThree(emojiSubList, "1f93e_1f3fd", "1f93e_1f3fe", "1f93e_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f93e", emojiSubList, "1f46e_1f3fb_2640", "1f46e_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f46e_1f3fd_2640", "1f46e_1f3fe_2640", "1f46e_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f46e_2640", emojiSubList, "1f46e_1f3fb_2642", "1f46e_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f46e_1f3fd_2642", "1f46e_1f3fe_2642", "1f46e_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f46e_2642", emojiSubList, "1f930_1f3fb", "1f930_1f3fc");
        StringUtils.addThree(emojiSubList, "1f930_1f3fd", "1f930_1f3fe", "1f930_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f930", emojiSubList, "1f6b6_1f3fb_2642", "1f6b6_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f6b6_1f3fd_2642", "1f6b6_1f3fe_2642", "1f6b6_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b6_2642", emojiSubList, "1f932_1f3fb", "1f932_1f3fc");
        StringUtils.addThree(emojiSubList, "1f932_1f3fd", "1f932_1f3fe", "1f932_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f932", emojiSubList, "1f931_1f3fb", "1f931_1f3fc");
        StringUtils.addThree(emojiSubList, "1f931_1f3fd", "1f931_1f3fe", "1f931_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f931", emojiSubList, "1f473_1f3fb_2640", "1f473_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f473_1f3fd_2640", "1f473_1f3fe_2640", "1f473_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f473_2640", emojiSubList, "1f934_1f3fb", "1f934_1f3fc");
        StringUtils.addThree(emojiSubList, "1f934_1f3fd", "1f934_1f3fe", "1f934_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f934", emojiSubList, "1f933_1f3fb", "1f933_1f3fc");
        StringUtils.addThree(emojiSubList, "1f933_1f3fd", "1f933_1f3fe", "1f933_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f933", emojiSubList, "1f473_1f3fb_2642", "1f473_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f473_1f3fd_2642", "1f473_1f3fe_2642", "1f473_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f473_2642", emojiSubList, "1f936_1f3fb", "1f936_1f3fc");
        StringUtils.addThree(emojiSubList, "1f936_1f3fd", "1f936_1f3fe", "1f936_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f936", emojiSubList, "1f6b6_1f3fb_2640", "1f6b6_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f6b6_1f3fd_2640", "1f6b6_1f3fe_2640", "1f6b6_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b6_2640", emojiSubList, "1f935_1f3fb", "1f935_1f3fc");
        StringUtils.addThree(emojiSubList, "1f935_1f3fd", "1f935_1f3fe", "1f935_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f935", emojiSubList, "1f938_1f3fb", "1f938_1f3fc");
        StringUtils.addThree(emojiSubList, "1f938_1f3fd", "1f938_1f3fe", "1f938_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f938", emojiSubList, "1f468_1f3fb_1f4bc", "1f468_1f3fc_1f4bc");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f4bc", "1f468_1f3fe_1f4bc", "1f468_1f3ff_1f4bc");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f4bc", emojiSubList, "1f937_1f3fb", "1f937_1f3fc");
        StringUtils.addThree(emojiSubList, "1f937_1f3fd", "1f937_1f3fe", "1f937_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f937", emojiSubList, "1f939_1f3fb", "1f939_1f3fc");
        StringUtils.addThree(emojiSubList, "1f939_1f3fd", "1f939_1f3fe", "1f939_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f939", emojiSubList, "1f468_1f3fb_1f4bb", "1f468_1f3fc_1f4bb");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f4bb", "1f468_1f3fe_1f4bb", "1f468_1f3ff_1f4bb");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f4bb", emojiSubList, "1f385_1f3fb", "1f385_1f3fc");
        StringUtils.addThree(emojiSubList, "1f385_1f3fd", "1f385_1f3fe", "1f385_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f385", emojiSubList, "270b_1f3fb", "270b_1f3fc");
        StringUtils.addThree(emojiSubList, "270b_1f3fd", "270b_1f3fe", "270b_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "270b", emojiSubList, "270a_1f3fb", "270a_1f3fc");
        StringUtils.addThree(emojiSubList, "270a_1f3fd", "270a_1f3fe", "270a_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "270a", emojiSubList, "1f926_1f3fb", "1f926_1f3fc");
        StringUtils.addThree(emojiSubList, "1f926_1f3fd", "1f926_1f3fe", "1f926_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f926", emojiSubList, "1f47c_1f3fb", "1f47c_1f3fc");
        StringUtils.addThree(emojiSubList, "1f47c_1f3fd", "1f47c_1f3fe", "1f47c_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f47c", emojiSubList, "1f6b4_1f3fb_2642", "1f6b4_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f6b4_1f3fd_2642", "1f6b4_1f3fe_2642", "1f6b4_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b4_2642", emojiSubList, "1f9db_1f3fb_2642", "1f9db_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9db_1f3fd_2642", "1f9db_1f3fe_2642", "1f9db_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9db_2642", emojiSubList, "270d_1f3fb", "270d_1f3fc");
        StringUtils.addThree(emojiSubList, "270d_1f3fd", "270d_1f3fe", "270d_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "270d", emojiSubList, "1f6b4_1f3fb_2640", "1f6b4_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f6b4_1f3fd_2640", "1f6b4_1f3fe_2640", "1f6b4_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f6b4_2640", emojiSubList, "270c_1f3fb", "270c_1f3fc");
        StringUtils.addThree(emojiSubList, "270c_1f3fd", "270c_1f3fe", "270c_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "270c", emojiSubList, "1f9db_1f3fb_2640", "1f9db_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9db_1f3fd_2640", "1f9db_1f3fe_2640", "1f9db_1f3ff_2640");
        // "1f9d1" gets ten codes: its own five tones plus the five "1f471" tones, which are stored
        // again under "1f471" further down.
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9db_2640", emojiSubList, "1f9d1_1f3fb", "1f9d1_1f3fc");
        StringUtils.addFour(emojiSubList, "1f9d1_1f3fd", "1f9d1_1f3fe", "1f9d1_1f3ff", "1f471_1f3fb");
        StringUtils.addFour(emojiSubList, "1f471_1f3fc", "1f471_1f3fd", "1f471_1f3fe", "1f471_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d1", emojiSubList, "1f468_1f3fb_1f680", "1f468_1f3fc_1f680");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f680", "1f468_1f3fe_1f680", "1f468_1f3ff_1f680");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f680", emojiSubList, "1f64b_1f3fb_2642", "1f64b_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f64b_1f3fd_2642", "1f64b_1f3fe_2642", "1f64b_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64b_2642", emojiSubList, "1f9d3_1f3fb", "1f9d3_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d3_1f3fd", "1f9d3_1f3fe", "1f9d3_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d3", emojiSubList, "1f926_1f3fb_2640", "1f926_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f926_1f3fd_2640", "1f926_1f3fe_2640", "1f926_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f926_2640", emojiSubList, "1f9d2_1f3fb", "1f9d2_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d2_1f3fd", "1f9d2_1f3fe", "1f9d2_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d2", emojiSubList, "1f64b_1f3fb_2640", "1f64b_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f64b_1f3fd_2640", "1f64b_1f3fe_2640", "1f64b_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64b_2640", emojiSubList, "1f91b_1f3fb", "1f91b_1f3fc");
        StringUtils.addThree(emojiSubList, "1f91b_1f3fd", "1f91b_1f3fe", "1f91b_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f91b", emojiSubList, "1f9d5_1f3fb", "1f9d5_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d5_1f3fd", "1f9d5_1f3fe", "1f9d5_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d5", emojiSubList, "1f91a_1f3fb", "1f91a_1f3fc");
        StringUtils.addThree(emojiSubList, "1f91a_1f3fd", "1f91a_1f3fe", "1f91a_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f91a", emojiSubList, "1f9d4_1f3fb", "1f9d4_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d4_1f3fd", "1f9d4_1f3fe", "1f9d4_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d4", emojiSubList, "1f9d7_1f3fb", "1f9d7_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d7_1f3fd", "1f9d7_1f3fe", "1f9d7_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d7", emojiSubList, "1f91c_1f3fb", "1f91c_1f3fc");
        StringUtils.addThree(emojiSubList, "1f91c_1f3fd", "1f91c_1f3fe", "1f91c_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f91c", emojiSubList, "1f9d6_1f3fb", "1f9d6_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d6_1f3fd", "1f9d6_1f3fe", "1f9d6_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d6", emojiSubList, "1f91f_1f3fb", "1f91f_1f3fc");
        StringUtils.addThree(emojiSubList, "1f91f_1f3fd", "1f91f_1f3fe", "1f91f_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f91f", emojiSubList, "1f9d9_1f3fb", "1f9d9_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d9_1f3fd", "1f9d9_1f3fe", "1f9d9_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d9", emojiSubList, "1f487_1f3fb_2640", "1f487_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f487_1f3fd_2640", "1f487_1f3fe_2640", "1f487_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f487_2640", emojiSubList, "1f9d8_1f3fb", "1f9d8_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9d8_1f3fd", "1f9d8_1f3fe", "1f9d8_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d8", emojiSubList, "1f91e_1f3fb", "1f91e_1f3fc");
        StringUtils.addThree(emojiSubList, "1f91e_1f3fd", "1f91e_1f3fe", "1f91e_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f91e", emojiSubList, "1f487_1f3fb_2642", "1f487_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f487_1f3fd_2642", "1f487_1f3fe_2642", "1f487_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f487_2642", emojiSubList, "1f926_1f3fb_2642", "1f926_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f926_1f3fd_2642", "1f926_1f3fe_2642", "1f926_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f926_2642", emojiSubList, "1f9dd_1f3fb_2640", "1f9dd_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9dd_1f3fd_2640", "1f9dd_1f3fe_2640", "1f9dd_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9dd_2640", emojiSubList, "1f478_1f3fb", "1f478_1f3fc");
        StringUtils.addThree(emojiSubList, "1f478_1f3fd", "1f478_1f3fe", "1f478_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f478", emojiSubList, "1f469_1f3fb_1f3a4", "1f469_1f3fc_1f3a4");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f3a4", "1f469_1f3fe_1f3a4", "1f469_1f3ff_1f3a4");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f3a4", emojiSubList, "1f469_1f3fb_1f52c", "1f469_1f3fc_1f52c");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f52c", "1f469_1f3fe_1f52c", "1f469_1f3ff_1f52c");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f52c", emojiSubList, "1f9dd_1f3fb_2642", "1f9dd_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9dd_1f3fd_2642", "1f9dd_1f3fe_2642", "1f9dd_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9dd_2642", emojiSubList, "1f469_1f3fb_1f3a8", "1f469_1f3fc_1f3a8");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f3a8", "1f469_1f3fe_1f3a8", "1f469_1f3ff_1f3a8");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f3a8", emojiSubList, "1f918_1f3fb", "1f918_1f3fc");
        StringUtils.addThree(emojiSubList, "1f918_1f3fd", "1f918_1f3fe", "1f918_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f918", emojiSubList, "1f919_1f3fb", "1f919_1f3fc");
        StringUtils.addThree(emojiSubList, "1f919_1f3fd", "1f919_1f3fe", "1f919_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f919", emojiSubList, "1f468_1f3fb_1f527", "1f468_1f3fc_1f527");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f527", "1f468_1f3fe_1f527", "1f468_1f3ff_1f527");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f527", emojiSubList, "1f46e_1f3fb", "1f46e_1f3fc");
        StringUtils.addThree(emojiSubList, "1f46e_1f3fd", "1f46e_1f3fe", "1f46e_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f46e", emojiSubList, "1f9d6_1f3fb_2640", "1f9d6_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f9d6_1f3fd_2640", "1f9d6_1f3fe_2640", "1f9d6_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d6_2640", emojiSubList, "1f9d6_1f3fb_2642", "1f9d6_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f9d6_1f3fd_2642", "1f9d6_1f3fe_2642", "1f9d6_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9d6_2642", emojiSubList, "1f482_1f3fb", "1f482_1f3fc");
        StringUtils.addThree(emojiSubList, "1f482_1f3fd", "1f482_1f3fe", "1f482_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f482", emojiSubList, "1f481_1f3fb", "1f481_1f3fc");
        StringUtils.addThree(emojiSubList, "1f481_1f3fd", "1f481_1f3fe", "1f481_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f481", emojiSubList, "1f483_1f3fb", "1f483_1f3fc");
        StringUtils.addThree(emojiSubList, "1f483_1f3fd", "1f483_1f3fe", "1f483_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f483", emojiSubList, "1f486_1f3fb", "1f486_1f3fc");
        StringUtils.addThree(emojiSubList, "1f486_1f3fd", "1f486_1f3fe", "1f486_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f486", emojiSubList, "1f485_1f3fb", "1f485_1f3fc");
        StringUtils.addThree(emojiSubList, "1f485_1f3fd", "1f485_1f3fe", "1f485_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f485", emojiSubList, "1f487_1f3fb", "1f487_1f3fc");
        StringUtils.addThree(emojiSubList, "1f487_1f3fd", "1f487_1f3fe", "1f487_1f3ff");
        // Lists do not all hold five codes. "1f468" gets 35: its own five tones, the
        // "1f471_..._2642" tones, twenty hair variants and the "1f9d4" tones. Several of these
        // also sit under their own keys; "1f468_1f3fb_1f9b0" is also under "1f468_1f9b0". A
        // variant code can therefore belong to more than one key, so the map cannot be inverted to
        // a single base without choosing one.
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f487", emojiSubList, "1f468_1f3fb", "1f468_1f3fc");
        StringUtils.addFour(emojiSubList, "1f468_1f3fd", "1f468_1f3fe", "1f468_1f3ff", "1f471_1f3fb_2642");
        StringUtils.addFour(emojiSubList, "1f471_1f3fc_2642", "1f471_1f3fd_2642", "1f471_1f3fe_2642", "1f471_1f3ff_2642");
        StringUtils.addFour(emojiSubList, "1f468_1f3fb_1f9b0", "1f468_1f3fc_1f9b0", "1f468_1f3fd_1f9b0", "1f468_1f3fe_1f9b0");
        StringUtils.addFour(emojiSubList, "1f468_1f3ff_1f9b0", "1f468_1f3fb_1f9b1", "1f468_1f3fc_1f9b1", "1f468_1f3fd_1f9b1");
        StringUtils.addFour(emojiSubList, "1f468_1f3fe_1f9b1", "1f468_1f3ff_1f9b1", "1f468_1f3fb_1f9b3", "1f468_1f3fc_1f9b3");
        StringUtils.addFour(emojiSubList, "1f468_1f3fd_1f9b3", "1f468_1f3fe_1f9b3", "1f468_1f3ff_1f9b3", "1f468_1f3fb_1f9b2");
        StringUtils.addFour(emojiSubList, "1f468_1f3fc_1f9b2", "1f468_1f3fd_1f9b2", "1f468_1f3fe_1f9b2", "1f468_1f3ff_1f9b2");
        StringUtils.addFour(emojiSubList, "1f9d4_1f3fb", "1f9d4_1f3fc", "1f9d4_1f3fd", "1f9d4_1f3fe");
        emojiSubList.add("1f9d4_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468", emojiSubList, "1f467_1f3fb", "1f467_1f3fc");
        StringUtils.addThree(emojiSubList, "1f467_1f3fd", "1f467_1f3fe", "1f467_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f467", emojiSubList, "1f938_1f3fb_2640", "1f938_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f938_1f3fd_2640", "1f938_1f3fe_2640", "1f938_1f3ff_2640");
        // "1f469" gets 30 codes: its own five tones, the "1f471_..._2640" tones and twenty hair
        // variants. Codes such as "1f471_1f3fb_2640" are also stored under "1f471_2640".
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f938_2640", emojiSubList, "1f469_1f3fb", "1f469_1f3fc");
        StringUtils.addFour(emojiSubList, "1f469_1f3fd", "1f469_1f3fe", "1f469_1f3ff", "1f471_1f3fb_2640");
        StringUtils.addFour(emojiSubList, "1f471_1f3fc_2640", "1f471_1f3fd_2640", "1f471_1f3fe_2640", "1f471_1f3ff_2640");
        StringUtils.addFour(emojiSubList, "1f469_1f3fb_1f9b0", "1f469_1f3fc_1f9b0", "1f469_1f3fd_1f9b0", "1f469_1f3fe_1f9b0");
        StringUtils.addFour(emojiSubList, "1f469_1f3ff_1f9b0", "1f469_1f3fb_1f9b1", "1f469_1f3fc_1f9b1", "1f469_1f3fd_1f9b1");
        StringUtils.addFour(emojiSubList, "1f469_1f3fe_1f9b1", "1f469_1f3ff_1f9b1", "1f469_1f3fb_1f9b3", "1f469_1f3fc_1f9b3");
        StringUtils.addFour(emojiSubList, "1f469_1f3fd_1f9b3", "1f469_1f3fe_1f9b3", "1f469_1f3ff_1f9b3", "1f469_1f3fb_1f9b2");
        StringUtils.addFour(emojiSubList, "1f469_1f3fc_1f9b2", "1f469_1f3fd_1f9b2", "1f469_1f3fe_1f9b2", "1f469_1f3ff_1f9b2");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469", emojiSubList, "1f57a_1f3fb", "1f57a_1f3fc");
        StringUtils.addThree(emojiSubList, "1f57a_1f3fd", "1f57a_1f3fe", "1f57a_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f57a", emojiSubList, "1f938_1f3fb_2642", "1f938_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f938_1f3fd_2642", "1f938_1f3fe_2642", "1f938_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f938_2642", emojiSubList, "1f590_1f3fb", "1f590_1f3fc");
        StringUtils.addThree(emojiSubList, "1f590_1f3fd", "1f590_1f3fe", "1f590_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f590", emojiSubList, "1f9b5_1f3fb", "1f9b5_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9b5_1f3fd", "1f9b5_1f3fe", "1f9b5_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b5", emojiSubList, "1f471_1f3fb", "1f471_1f3fc");
        StringUtils.addThree(emojiSubList, "1f471_1f3fd", "1f471_1f3fe", "1f471_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f471", emojiSubList, "1f469_1f3fb_1f527", "1f469_1f3fc_1f527");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f527", "1f469_1f3fe_1f527", "1f469_1f3ff_1f527");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f527", emojiSubList, "1f9b6_1f3fb", "1f9b6_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9b6_1f3fd", "1f9b6_1f3fe", "1f9b6_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b6", emojiSubList, "1f468_1f3fb_1f3a4", "1f468_1f3fc_1f3a4");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f3a4", "1f468_1f3fe_1f3a4", "1f468_1f3ff_1f3a4");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f3a4", emojiSubList, "1f468_1f3fb_1f52c", "1f468_1f3fc_1f52c");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f52c", "1f468_1f3fe_1f52c", "1f468_1f3ff_1f52c");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f52c", emojiSubList, "1f470_1f3fb", "1f470_1f3fc");
        StringUtils.addThree(emojiSubList, "1f470_1f3fd", "1f470_1f3fe", "1f470_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f470", emojiSubList, "1f473_1f3fb", "1f473_1f3fc");
        StringUtils.addThree(emojiSubList, "1f473_1f3fd", "1f473_1f3fe", "1f473_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f473", emojiSubList, "1f9b9_1f3fb", "1f9b9_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9b9_1f3fd", "1f9b9_1f3fe", "1f9b9_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b9", emojiSubList, "1f472_1f3fb", "1f472_1f3fc");
        StringUtils.addThree(emojiSubList, "1f472_1f3fd", "1f472_1f3fe", "1f472_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f472", emojiSubList, "1f9b8_1f3fb", "1f9b8_1f3fc");
        StringUtils.addThree(emojiSubList, "1f9b8_1f3fd", "1f9b8_1f3fe", "1f9b8_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f9b8", emojiSubList, "1f596_1f3fb", "1f596_1f3fc");
        StringUtils.addThree(emojiSubList, "1f596_1f3fd", "1f596_1f3fe", "1f596_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f596", emojiSubList, "1f475_1f3fb", "1f475_1f3fc");
        StringUtils.addThree(emojiSubList, "1f475_1f3fd", "1f475_1f3fe", "1f475_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f475", emojiSubList, "1f595_1f3fb", "1f595_1f3fc");
        StringUtils.addThree(emojiSubList, "1f595_1f3fd", "1f595_1f3fe", "1f595_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f595", emojiSubList, "1f474_1f3fb", "1f474_1f3fc");
        StringUtils.addThree(emojiSubList, "1f474_1f3fd", "1f474_1f3fe", "1f474_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f474", emojiSubList, "1f468_1f3fb_1f3a8", "1f468_1f3fc_1f3a8");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_1f3a8", "1f468_1f3fe_1f3a8", "1f468_1f3ff_1f3a8");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_1f3a8", emojiSubList, "1f477_1f3fb", "1f477_1f3fc");
        StringUtils.addThree(emojiSubList, "1f477_1f3fd", "1f477_1f3fe", "1f477_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f477", emojiSubList, "1f476_1f3fb", "1f476_1f3fc");
        StringUtils.addThree(emojiSubList, "1f476_1f3fd", "1f476_1f3fe", "1f476_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f476", emojiSubList, "261d_1f3fb", "261d_1f3fc");
        StringUtils.addThree(emojiSubList, "261d_1f3fd", "261d_1f3fe", "261d_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "261d", emojiSubList, "1f468_1f3fb_2708", "1f468_1f3fc_2708");
        StringUtils.addThree(emojiSubList, "1f468_1f3fd_2708", "1f468_1f3fe_2708", "1f468_1f3ff_2708");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f468_2708", emojiSubList, "1f44b_1f3fb", "1f44b_1f3fc");
        StringUtils.addThree(emojiSubList, "1f44b_1f3fd", "1f44b_1f3fe", "1f44b_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f44b", emojiSubList, "1f44a_1f3fb", "1f44a_1f3fc");
        StringUtils.addThree(emojiSubList, "1f44a_1f3fd", "1f44a_1f3fe", "1f44a_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f44a", emojiSubList, "1f44d_1f3fb", "1f44d_1f3fc");
        StringUtils.addThree(emojiSubList, "1f44d_1f3fd", "1f44d_1f3fe", "1f44d_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f44d", emojiSubList, "1f44c_1f3fb", "1f44c_1f3fc");
        StringUtils.addThree(emojiSubList, "1f44c_1f3fd", "1f44c_1f3fe", "1f44c_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f44c", emojiSubList, "1f44f_1f3fb", "1f44f_1f3fc");
        StringUtils.addThree(emojiSubList, "1f44f_1f3fd", "1f44f_1f3fe", "1f44f_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f44f", emojiSubList, "1f44e_1f3fb", "1f44e_1f3fc");
        StringUtils.addThree(emojiSubList, "1f44e_1f3fd", "1f44e_1f3fe", "1f44e_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f44e", emojiSubList, "1f469_1f3fb_2708", "1f469_1f3fc_2708");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_2708", "1f469_1f3fe_2708", "1f469_1f3ff_2708");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_2708", emojiSubList, "1f466_1f3fb", "1f466_1f3fc");
        StringUtils.addThree(emojiSubList, "1f466_1f3fd", "1f466_1f3fe", "1f466_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f466", emojiSubList, "1f3cb_1f3fb_2642", "1f3cb_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f3cb_1f3fd_2642", "1f3cb_1f3fe_2642", "1f3cb_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3cb_2642", emojiSubList, "1f446_1f3fb", "1f446_1f3fc");
        StringUtils.addThree(emojiSubList, "1f446_1f3fd", "1f446_1f3fe", "1f446_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f446", emojiSubList, "1f448_1f3fb", "1f448_1f3fc");
        StringUtils.addThree(emojiSubList, "1f448_1f3fd", "1f448_1f3fe", "1f448_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f448", emojiSubList, "1f447_1f3fb", "1f447_1f3fc");
        StringUtils.addThree(emojiSubList, "1f447_1f3fd", "1f447_1f3fe", "1f447_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f447", emojiSubList, "1f449_1f3fb", "1f449_1f3fc");
        StringUtils.addThree(emojiSubList, "1f449_1f3fd", "1f449_1f3fe", "1f449_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f449", emojiSubList, "1f3cb_1f3fb_2640", "1f3cb_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f3cb_1f3fd_2640", "1f3cb_1f3fe_2640", "1f3cb_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3cb_2640", emojiSubList, "1f469_1f3fb_1f393", "1f469_1f3fc_1f393");
        StringUtils.addThree(emojiSubList, "1f469_1f3fd_1f393", "1f469_1f3fe_1f393", "1f469_1f3ff_1f393");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f469_1f393", emojiSubList, "1f64e_1f3fb_2642", "1f64e_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f64e_1f3fd_2642", "1f64e_1f3fe_2642", "1f64e_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64e_2642", emojiSubList, "1f64e_1f3fb_2640", "1f64e_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f64e_1f3fd_2640", "1f64e_1f3fe_2640", "1f64e_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64e_2640", emojiSubList, "1f93e_1f3fb_2642", "1f93e_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f93e_1f3fd_2642", "1f93e_1f3fe_2642", "1f93e_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f93e_2642", emojiSubList, "1f481_1f3fb_2642", "1f481_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f481_1f3fd_2642", "1f481_1f3fe_2642", "1f481_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f481_2642", emojiSubList, "1f93e_1f3fb_2640", "1f93e_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f93e_1f3fd_2640", "1f93e_1f3fe_2640", "1f93e_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f93e_2640", emojiSubList, "1f450_1f3fb", "1f450_1f3fc");
        StringUtils.addThree(emojiSubList, "1f450_1f3fd", "1f450_1f3fe", "1f450_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f450", emojiSubList, "1f481_1f3fb_2640", "1f481_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f481_1f3fd_2640", "1f481_1f3fe_2640", "1f481_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f481_2640", emojiSubList, "1f3cb_1f3fb", "1f3cb_1f3fc");
        StringUtils.addThree(emojiSubList, "1f3cb_1f3fd", "1f3cb_1f3fe", "1f3cb_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3cb", emojiSubList, "1f574_1f3fb", "1f574_1f3fc");
        StringUtils.addThree(emojiSubList, "1f574_1f3fd", "1f574_1f3fe", "1f574_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f574", emojiSubList, "1f3ca_1f3fb", "1f3ca_1f3fc");
        StringUtils.addThree(emojiSubList, "1f3ca_1f3fd", "1f3ca_1f3fe", "1f3ca_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3ca", emojiSubList, "1f3cc_1f3fb", "1f3cc_1f3fc");
        StringUtils.addThree(emojiSubList, "1f3cc_1f3fd", "1f3cc_1f3fe", "1f3cc_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3cc", emojiSubList, "1f575_1f3fb", "1f575_1f3fc");
        StringUtils.addThree(emojiSubList, "1f575_1f3fd", "1f575_1f3fe", "1f575_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f575", emojiSubList, "26f9_1f3fb", "26f9_1f3fc");
        StringUtils.addThree(emojiSubList, "26f9_1f3fd", "26f9_1f3fe", "26f9_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "26f9", emojiSubList, "1f64d_1f3fb_2640", "1f64d_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f64d_1f3fd_2640", "1f64d_1f3fe_2640", "1f64d_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64d_2640", emojiSubList, "1f3c2_1f3fb", "1f3c2_1f3fc");
        StringUtils.addThree(emojiSubList, "1f3c2_1f3fd", "1f3c2_1f3fe", "1f3c2_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c2", emojiSubList, "1f3c4_1f3fb", "1f3c4_1f3fc");
        StringUtils.addThree(emojiSubList, "1f3c4_1f3fd", "1f3c4_1f3fe", "1f3c4_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c4", emojiSubList, "1f3c3_1f3fb", "1f3c3_1f3fc");
        StringUtils.addThree(emojiSubList, "1f3c3_1f3fd", "1f3c3_1f3fe", "1f3c3_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c3", emojiSubList, "1f471_1f3fb_2640", "1f471_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f471_1f3fd_2640", "1f471_1f3fe_2640", "1f471_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f471_2640", emojiSubList, "1f477_1f3fb_2642", "1f477_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f477_1f3fd_2642", "1f477_1f3fe_2642", "1f477_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f477_2642", emojiSubList, "1f3c7_1f3fb", "1f3c7_1f3fc");
        StringUtils.addThree(emojiSubList, "1f3c7_1f3fd", "1f3c7_1f3fe", "1f3c7_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3c7", emojiSubList, "1f3ca_1f3fb_2640", "1f3ca_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f3ca_1f3fd_2640", "1f3ca_1f3fe_2640", "1f3ca_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3ca_2640", emojiSubList, "1f477_1f3fb_2640", "1f477_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f477_1f3fd_2640", "1f477_1f3fe_2640", "1f477_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f477_2640", emojiSubList, "1f3ca_1f3fb_2642", "1f3ca_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f3ca_1f3fd_2642", "1f3ca_1f3fe_2642", "1f3ca_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f3ca_2642", emojiSubList, "1f442_1f3fb", "1f442_1f3fc");
        StringUtils.addThree(emojiSubList, "1f442_1f3fd", "1f442_1f3fe", "1f442_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f442", emojiSubList, "1f64d_1f3fb_2642", "1f64d_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f64d_1f3fd_2642", "1f64d_1f3fe_2642", "1f64d_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f64d_2642", emojiSubList, "1f471_1f3fb_2642", "1f471_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f471_1f3fd_2642", "1f471_1f3fe_2642", "1f471_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f471_2642", emojiSubList, "1f443_1f3fb", "1f443_1f3fc");
        StringUtils.addThree(emojiSubList, "1f443_1f3fd", "1f443_1f3fe", "1f443_1f3ff");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f443", emojiSubList, "1f93d_1f3fb_2640", "1f93d_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f93d_1f3fd_2640", "1f93d_1f3fe_2640", "1f93d_1f3ff_2640");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f93d_2640", emojiSubList, "1f486_1f3fb_2642", "1f486_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f486_1f3fd_2642", "1f486_1f3fe_2642", "1f486_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f486_2642", emojiSubList, "1f93d_1f3fb_2642", "1f93d_1f3fc_2642");
        StringUtils.addThree(emojiSubList, "1f93d_1f3fd_2642", "1f93d_1f3fe_2642", "1f93d_1f3ff_2642");
        emojiSubList = StringUtils.putAndNewList(variantMap, "1f93d_2642", emojiSubList, "1f486_1f3fb_2640", "1f486_1f3fc_2640");
        StringUtils.addThree(emojiSubList, "1f486_1f3fd_2640", "1f486_1f3fe_2640", "1f486_1f3ff_2640");
        // The last list has no putAndNewList after it, so it is stored directly here. A base
        // appended to the end of the chain must go before this line, and this put must then name
        // that new key.
        variantMap.put("1f486_2640", emojiSubList);

        System.currentTimeMillis();
    }
}
