/*
 * Describes one data field of the chooser table, which can serve as a column, a filter or both. It
 * holds the header and field name, a lowercase filter text and a sorted set of the distinct values
 * seen. It also decides how the field is sorted and displayed. Tag fields treat a value as a
 * comma-separated list, and date fields get a date comparator and reformatted display text.
 */
package com.solvevex.CalleLio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.table.TableCellRenderer;

class ChooserCriterium {
	String _header;
	String _field;
	/**
	 * Stored in lowercase; the empty default lets every non-null value pass, since any string
	 * starts with "".
	 */
	String _filter = "";
	/**
	 * The TreeSet keeps values unique and in ascending order, which is the order getValues returns
	 * them in.
	 */
	TreeSet<String> _values = new TreeSet<String>();
	TreeSet<String> _valids = new TreeSet<String>();
	JComboBox _comboBox = new JComboBox();
	boolean _isTags = false;
	boolean _isDate = false;
	boolean _useValids = false;
	TableCellRenderer _renderer = null;

	ChooserCriterium(String header, String field) {
		_field = field;
		_header = header;
	}

	ChooserCriterium(String header, String field, boolean isTags, boolean isDate) {
		this(header, field);
		_isTags = isTags;
		_isDate = isDate;
	}

	public String getHeader() {
		return _header;
	}

	public String getField() {
		return _field;
	}

	public String getFilter() {
		return _filter;
	}

	public void setFilter(String v) {
		// A null argument throws a NullPointerException.
		_filter = v.toLowerCase();
	}

	public TableCellRenderer getRenderer() {
		return _renderer;
	}

	public void setRenderer(TableCellRenderer r) {
		_renderer = r;
	}

	public void clearValues() {
		// The empty string is put back after clearing, so the value list always starts with a
		// blank choice.
		_values.clear();
		_values.add("");
	}

	public void addValue(String v) {
		if (v == null) {
			return;
		}

		if (_isTags) {
			// "Pop,Rock" adds "Pop" and "Rock"; nothing is trimmed, so "Pop, Rock" adds " Rock"
			// with its leading space.
			String[] tagList = v.split(",");
			for (String tag : tagList) {
				_values.add(tag);
			}
		} else {
			_values.add(v);
		}
	}

	public void addValid(String v) {
		if (v == null) {
			return;
		}

		_useValids = true;
		_valids.add(v);
	}

	public ArrayList<String> getValues() {
		ArrayList<String> list = new ArrayList<String>();

		for (String v : _values) {
			list.add(v);
		}

		return list;
	}

	public JComboBox getCombo() {
		return _comboBox;
	}

	public boolean filter(String s) {
		// s may be null
		if (s == null) {
			// A missing value is always rejected, even when the filter is empty.
			return false;
		}

		// Tag fields need one whole tag to equal the filter, ignoring case: "rock" matches
		// "Pop,Rock" but not "Rocky". Other fields match by prefix, so "ro" matches "Rocky".
		if (_isTags) {
			boolean useIt = true;

			if (!getFilter().equals("")) {
				useIt = false;
				String[] tagList = s.split(",");
				for (String tag : tagList) {
					if (tag.toLowerCase().equals(getFilter())) {
						useIt = true;
					}
				}
			}

			return useIt;
		}

		return s.toLowerCase().startsWith(getFilter());
	}

	public Comparator buildComparator(String field, boolean isAscending) {
		if (_isDate) {
			// Date fields get a date-aware comparator and all others get the plain one, each built
			// for the given direction.
			return new DescDateComparator(field, isAscending);
		}

		return new DescComparator(field, isAscending);
	}

	public String display(String s) {
		if (_isDate) {
			// The stored text is parsed and then formatted again for display.
			Date d = Teaboy.parseDate(s);
			return Teaboy.formatDate(d);
		}

		return s;
	}
}
