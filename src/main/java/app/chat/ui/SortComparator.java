/*
 * A single Comparator whose ordering is chosen by kind, with extra supplying what that ordering
 * needs: a company id string, a byte source, or a reference Calendar. Each case casts both
 * arguments to the type it expects, so each instance works only on elements of that type.
 */
package app.chat.ui;

import com.rensator.android.library.model.DisclaimerData;
import stats.EmojiUsage;
import ranking.EmojiSortable;
import bytes.ByteCursor;
import bytes.ByteSource;
import buffers.ByteBuffer2;

import java.util.Calendar;
import java.util.Comparator;

public final class SortComparator implements Comparator<Object> {

	public int kind;
	public final Object extra;

	public SortComparator(EmojiAdapter parent) {
		this((Object) parent, 0);
		kind = 0;
	}

	public SortComparator(Object extra, int kind) {
		this.kind = kind;
		this.extra = extra;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		switch (kind) {
		case 0: {
			final EmojiUsage lhsItem = (EmojiUsage) lhs;
			final EmojiUsage rhsItem = (EmojiUsage) rhs;
			// Ascending by count: a record with count 2 sorts before one with count 5.
			return lhsItem.count < rhsItem.count ? -1 : (lhsItem.count == rhsItem.count ? 0 : 1);
		}
		case 1: {
			final DisclaimerData data1 = (DisclaimerData) lhs;
			final DisclaimerData data2 = (DisclaimerData) rhs;
			final String companyId = (String) extra;
			// Entries whose company id equals extra sort after all others. With extra "a", an
			// entry "a" against "b" returns 1, and two non-matching entries compare equal.
			if(companyId.equals(data1.getCompanyId())) {
				return companyId.equals(data2.getCompanyId()) ? 0 : 1;
			} else if(companyId.equals(data2.getCompanyId())) {
				return -1;
			}
			return 0;
		}
		case 2: {
			final EmojiSortable sort1 = (EmojiSortable) lhs;
			final EmojiSortable sort2 = (EmojiSortable) rhs;
			return sort1.position - sort2.position;
		}
		case 3: {
			final ByteCursor lhsCursor = (ByteCursor) lhs;
			final ByteCursor rhsCursor = (ByteCursor) rhs;
			final ByteSource src = (ByteSource) extra;
			// Compares zero-terminated byte sequences starting at each cursor's offset
			for(int x = lhsCursor.offset, y = rhsCursor.offset;; x++, y++) {
				final byte lhsByte = ((ByteBuffer2) src.buffer).bytes[x];
				final byte rhsByte = ((ByteBuffer2) src.buffer).bytes[y];
				if(lhsByte == 0 || lhsByte != rhsByte) return lhsByte - rhsByte;
			}
		}
		default: {
			final Calendar date1 = (Calendar) lhs;
			final Calendar date2 = (Calendar) rhs;
			final Calendar now = (Calendar) extra;
			// Compares the time elapsed since now, so more recent dates sort first: with now 1000,
			// dates 900 and 500 give 100 and 500, so the 900 date comes first.
			return Long.valueOf(now.getTimeInMillis() - date1.getTimeInMillis())
					.compareTo(Long.valueOf(now.getTimeInMillis() - date2.getTimeInMillis()));
		}
		}
	}
}
