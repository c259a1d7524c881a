/*
 * Orders DataDescriptions by one named text field, ignoring case; _ordering is 1 for ascending and
 * -1 to reverse.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.DataDescription;

import java.util.Comparator;

class DescComparator implements Comparator {
	protected String _field;
	int _ordering=1;
	
	DescComparator(String field, boolean isAscending) {
		_field = field;
		if (!isAscending) {
			_ordering = -1;
		}
	}
	public int compare(Object a, Object b) {
		DataDescription descA = (DataDescription)a;
		DataDescription descB = (DataDescription)b;
		String strA = descA.getField(_field);
		String strB = descB.getField(_field);
		// A missing field on either side counts as equal: null against "b" gives 0.
		if (strA==null) {
			return 0;
		}
		if (strB==null) {
			return 0;
		}
		return _ordering * strA.compareToIgnoreCase(strB);
	}
}
