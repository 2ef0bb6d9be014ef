/*
 * Orders values in one of several ways chosen by mode, and each mode expects its own argument
 * type: byte arrays, chat settings wrappers, ordered entries, views by their layout params,
 * natural Comparable order, or strings. compare dispatches on mode. The string modes go through
 * compareStrings, which skips the first four characters for mode 5 and uses String.compareTo for
 * any other mode.
 */
package app.tasks2;

import android.view.View;

import recycler.ChatSettingsWrapper;

import panels.OrderedEntry;
import panels.PanelLayoutParams;

import java.util.Comparator;

public final class SortComparator implements Comparator {

    public final int mode;

    public SortComparator(int mode)
    {
        this.mode = mode;
    }

    public final int compareStrings(String o1, String o2)
    {
        switch (mode)
        {
            case 5:
            {
                // Characters before index 4 are not compared
                int length1 = o1.length();
                int length2 = o2.length();
                int minLength = Math.min(length1, length2);

                // For example, "abcdX" against "wxyzA" first differs at index 4, where 'X' is
                // greater than 'A', giving 1. When either string has four or fewer characters the
                // loop does nothing and length alone decides: "ab" against "cd" gives 0, and "ab"
                // against "abcdef" gives -1.
                for (int i = 4; i < minLength; i++)
                {
                    char c1 = o1.charAt(i);
                    char c2 = o2.charAt(i);

                    if (c1 != c2)
                    {
                        if (c1 < c2)
                        {
                            return -1;
                        }
                        else
                        {
                            return 1;
                        }
                    }
                }

                // With all compared characters equal, the shorter string sorts first.
                if (length2 == length1)
                {
                    return 0;
                }
                else if (length1 < length2)
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }
            default:
            {
                int length1;
                length1 = o1.compareTo(o2);
                return length1;
            }
        }
    }
    @Override
    public final int compare(Object o1, Object o2)
    {
        switch (mode)
        {
            case 0:
            {
                int result = 0;
                byte[] o1Bytes =  (byte[]) o1;
                byte[] o2Bytes =  (byte[])  o2;

                // Shorter arrays sort first regardless of content. Arrays of equal length compare
                // by their first differing byte as a signed value, so a byte of -128 sorts before
                // 1, and identical arrays give 0.
                if (o1Bytes.length != o2Bytes.length)
                {
                    return o1Bytes.length - o2Bytes.length;
                }
                for (int index = 0; index < o1Bytes.length; index++)
                {
                    byte o1Byte = o1Bytes[index];
                    byte o2Byte = o2Bytes[index];

                    if (o1Byte != o2Byte)
                    {
                        result = o1Byte - o2Byte;
                        break;
                    }
                }
                return result;
            }

            case 1:
            {
                int result;
                ChatSettingsWrapper left = (ChatSettingsWrapper) o1;
                ChatSettingsWrapper right = (ChatSettingsWrapper) o2;

                // Wrappers with a non-null recyclerView come first. Among wrappers alike in that,
                // immediate ones come first, then higher weight, then smaller distance; for
                // example, weights 5 and 3 put the weight-5 wrapper first.
                if ((left.recyclerView == null ? 1 : 0) != (right.recyclerView == null ? 1 : 0))
                {
                    result = left.recyclerView != null ? -1 : 1;
                }
                else if (left.immediate == right.immediate)
                {

                    result = right.weight - left.weight;
                    if (result == 0)
                    {
                        result = left.distance - right.distance;
                    }
                }
                else
                {

                    result = left.immediate ? -1 : 1;
                }
                return result;
            }

            case 2:
            {
                int result;
                OrderedEntry left = (OrderedEntry) o1;
                OrderedEntry right = (OrderedEntry) o2;

                // Ascending by order.
                result = left.order - right.order;
                return result;
            }

            case 3:
            {

                View leftView = (View) o1;
                View rightView = (View) o2;

                PanelLayoutParams leftParams = (PanelLayoutParams) leftView.getLayoutParams();
                PanelLayoutParams rightParams = (PanelLayoutParams) rightView.getLayoutParams();

                // Unpinned views sort before pinned ones, and within each group the lower position
                // comes first.
                if (leftParams.pinned != rightParams.pinned)
                {
                    return leftParams.pinned ? 1 : -1;
                }
                else
                {
                    return leftParams.position - rightParams.position;
                }
            }

            case 4:
            {
                Comparable left = (Comparable) o1;
                Comparable right = (Comparable) o2;
                // Uses natural order, so both arguments must be Comparable with each other.
                return left.compareTo(right);
            }

            case 5:
            {
                String left = (String) o1;
                String right = (String) o2;
                return compareStrings(left, right);
            }

            default:
            {
                // Any mode other than 0 to 5 compares whole strings with String.compareTo through
                // compareStrings.
                String left = (String) o1;
                String right = (String) o2;

                return compareStrings(left, right);
            }
        }
    }
}
