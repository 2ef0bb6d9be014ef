package app.emoji;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Spannable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import app.text.TextUtil;
import util.StringUtils;

public final class EmojiCatalog extends SQLiteOpenHelper {
    public static Resources resources;
    public static final String[] COLUMNS = {"id", "emoji", "count"};
    public HashMap recentUsage;
    public HashMap sequenceStarts;
    public final int emojiSize;
    public final int columnCount;

    public final Spannable spanEmojis(CharSequence charSequence)
    {
        Spannable spannableString;
        // A Spannable input is changed in place and returned; other input is copied.
        if(charSequence instanceof Spannable)
            spannableString = (Spannable)charSequence;
        else
            spannableString = Spannable.Factory.getInstance().newSpannable(charSequence);
        int i = 0;
        String text = spannableString.toString();
        int j = text.length();
        while(i < j) {
            int k = text.codePointAt(i);
            int l = Character.charCount(k);
            String code0;
            // Left-pad the hex code with zeros to columnCount digits, e.g. 0xa9 with width 4 gives
            // "00a9".
            for(code0 = Integer.toHexString(k); code0.length() < columnCount; code0 = (new StringBuilder()).append("0").append(code0).toString()) { }
            String emojiCode = code0;
            int emojiLen = l;
            if(i + l < j)
            {
                if(sequenceStarts == null)
                    buildVariantMap();
                List list = (List)sequenceStarts.get(emojiCode);
                if(list != null && !list.isEmpty())
                {
                    list.size();
                    for(Iterator iterator = list.iterator(); iterator.hasNext(); iterator.next());
                    int i2 = l;
                    int j2 = i + l;
                    String s = emojiCode;
                    // Extend the code with following code points while some known sequence still starts with it,
                    // remembering the longest exact match.
                    while(j2 < j)
                    {
                        int k2 = text.codePointAt(j2);
                        int l2 = Character.charCount(k2);
                        for(code0 = Integer.toHexString(k2); code0.length() < columnCount; code0 = (new StringBuilder()).append("0").append(code0).toString()) { }
                        i2 += l2;
                        j2 += l2;
                        String s2 = StringUtils.join(emojiCode, "_", code0);
                        boolean flag = false;
                        for(Iterator iterator1 = list.iterator(); iterator1.hasNext();)
                        {
                            String candidate = (String)iterator1.next();
                            if(candidate.equals(s2))
                            {
                                s = s2;
                                // Lengths are in UTF-16 chars, not code points, so surrogate pairs
                                // count as two.
                                emojiLen = i2;
                            } else
                            if(candidate.startsWith(s2))
                                flag = true;
                        }
                        // The key keeps growing past the last exact match so the prefix test
                        // covers the whole run read so far.
                        emojiCode = s2;
                        if(!flag)
                            break;
                    }
                    // Fall back to the longest exact match, or the single code point if no
                    // sequence matched.
                    emojiCode = s;
                }
            }
            if(recentUsage == null)
                populateIndex();
            if(recentUsage.get(emojiCode) != null)
            {
                int i1 = getDrawableId(emojiCode);
                // An id of 0 means no drawable, so no span is added.
                if(i1 != 0)
                {
                    int j1 = emojiSize - 1;
                    TextUtil.setDrawableSpan(resources, spannableString, i1, i, i + emojiLen, j1, j1);
                }
            }
            // Skip the whole matched sequence so its parts are not spanned again; this always
            // advances at least one char.
            i += emojiLen;
        }
        return spannableString;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase)
    {
        sqlitedatabase.execSQL("create table uses(id integer primary key autoincrement, emoji text not null, count integer );");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int j, int k)
    {
        // Upgrading drops the table, so stored usage counts are lost.
        sqlitedatabase.execSQL("DROP TABLE IF EXISTS uses");
        sqlitedatabase.execSQL("create table uses(id integer primary key autoincrement, emoji text not null, count integer );");
    }

}
