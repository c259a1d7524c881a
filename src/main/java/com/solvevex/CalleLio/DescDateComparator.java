/*
 * Orders DataDescriptions by a date field parsed with Teaboy.parseDate, falling back to
 * DescComparator's text order when neither value parses.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.DataDescription;

import java.util.Date;

class DescDateComparator extends DescComparator {
	public DescDateComparator(String field, boolean isAscending) {
		super(field, isAscending);
	}

	public final int compare(Object a, Object b) {
		// if dates, use date
		DataDescription descA = (DataDescription) a;
		DataDescription descB = (DataDescription) b;
		String strA = descA.getField(_field);
		String strB = descB.getField(_field);
		Date dateA = Teaboy.parseDate(strA);
		Date dateB = Teaboy.parseDate(strB);
		if (dateA == null) {
			if (dateB == null) {
				// as text, where a missing field compares equal
				return super.compare(a, b);
			} else {
				// Ascending, an entry without a date sorts before a dated one; descending reverses
				// this.
				return _ordering * (-1);
			}
		} else {
			if (dateB == null) {
				return _ordering * (+1);
			}
		}
		return _ordering * (dateA.compareTo(dateB)); // dates
	}
}
