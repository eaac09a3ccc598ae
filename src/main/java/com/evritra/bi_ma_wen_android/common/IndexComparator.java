/*
 * Orders IStringIndex entries by their first character, and compares the whole strings when those
 * characters are equal.
 */
package com.evritra.bi_ma_wen_android.common;

import com.evritra.bi_ma_wen_android.listener.IStringIndex;

import java.util.Comparator;

public class IndexComparator implements Comparator<Object> {
	@Override
	public int compare(Object lhsObj, Object rhsObj) {
		final int bigger = 1;

		IStringIndex lhs = (IStringIndex) lhsObj;
		IStringIndex rhs = (IStringIndex) rhsObj;

		boolean isLhsLetter = (lhs.getFirstChar() >= 'A' && lhs.getFirstChar() <= 'Z') ? true
				: false;
		boolean isRhsLetter = (rhs.getFirstChar() >= 'A' && rhs.getFirstChar() <= 'Z') ? true
				: false;

		// Entries not starting with a letter sort before letter entries
		if (!isLhsLetter || isRhsLetter) {
			// Entries in the same category: '#' vs '#' compares the full strings, and 'A' vs 'C'
			// gives 'A'-'C' = -2. A non-letter on the left against a letter on the right gives -1.
			return isLhsLetter || !isRhsLetter ? (lhs.getFirstChar() == rhs
					.getFirstChar() ? lhs.getString().compareTo(rhs.getString())
					: lhs.getFirstChar() - rhs.getFirstChar()) : -bigger;
		}

		return bigger;
	}
}
