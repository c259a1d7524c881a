/*
 * Table model for the chooser. It keeps every loaded DataDescription in a master list, plus a
 * filtered and sorted list whose entries are the table rows. The expected order is reload, then
 * reloadEach for each entry, then rescan to build the visible rows. reloadEach also collects each
 * filter's distinct values. The chosen sort field is kept in preferences under _prefsSavedSortKey,
 * with a "-" prefix marking descending, and rescan restores it.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.DataDescription;
import com.solvevex.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ChooserTableModel extends AbstractTableModel {

	/**
	 * Every loaded entry, whether or not it passes the filters.
	 */
	protected ArrayList<DataDescription> _masterList = new ArrayList<DataDescription>();
	/**
	 * The entries that pass all filters, in sort order; row indexes refer to this list.
	 */
	protected ArrayList<DataDescription> _list = new ArrayList<DataDescription>();

	protected ArrayList<ChooserCriterium> _filters = new ArrayList<ChooserCriterium>();
	/**
	 * Order of addColumn calls gives the model column index.
	 */
	protected ArrayList<ChooserCriterium> _columns = new ArrayList<ChooserCriterium>();
	protected Comparator _sortComparator = null;
	protected String _prefsSavedSortKey = null;

	public ChooserTableModel() {
	}

	public void addColumn(ChooserCriterium crit) {
		_columns.add(crit);
	}

	public void addFilter(ChooserCriterium crit) {
		_filters.add(crit);
	}

	public ArrayList<ChooserCriterium> getFilters() {
		return _filters;
	}

	/**
	 * Columns are searched first, so a field used both as a column and as a filter resolves to the
	 * column's criterium; a null field throws.
	 */
	private ChooserCriterium findCriteriumByField(String field) {
		// columns are searched before filters
		for (ChooserCriterium crit : _columns) {
			if (field.equals(crit.getField())) {
				return crit;
			}
		}

		for (ChooserCriterium crit : _filters) {
			if (field.equals(crit.getField())) {
				return crit;
			}
		}

		return null;
	}

	public int getColumnCount() {
		return _columns.size();
	}

	public String getColumnName(int column) {
		return _columns.get(column).getHeader();
	}

	public String getColumnField(int column) {
		return _columns.get(column).getField();
	}

	public int getRowCount() {
		return _list.size();
	}

	public Object getValueAt(int row, int col) {
		// A row outside the visible list yields null instead of throwing.
		if (row < 0 || row >= _list.size()) {
			return null;
		}

		DataDescription desc = _list.get(row);
		String field = getColumnField(col);
		if (field != null) {
			ChooserCriterium crit = findCriteriumByField(field);
			if (crit != null) {
				// The criterium formats the value for display, for example turning a date field
				// into formatted date text.
				return crit.display(desc.getField(field));
			}

			return desc.getField(field);
		}

		return null;
	}

	public DataDescription getEntry(int row) {
		// Unlike getValueAt, this does no range check and throws for a row outside the visible
		// list.
		return _list.get(row);
	}

	public void reload() {
		// The visible list is left alone here and keeps its old rows until rescan runs.
		_masterList.clear();
		for (ChooserCriterium crit : _filters) {
			crit.clearValues();
		}
	}

	public void reloadEach(DataDescription desc) {
		_masterList.add(desc);
		for (ChooserCriterium crit : getFilters()) {
			crit.addValue(desc.getField(crit.getField()));
		}
	}

	public void removeEntry(DataDescription desc) {
		_masterList.remove(desc);
		_list.remove(desc);
	}

	public void rescan() {
		_list.clear();

		// An entry is kept only if every filter accepts its value, so a null field value under any
		// filter drops it.
		for (DataDescription desc : _masterList) {
			boolean useIt = true;
			for (ChooserCriterium crit : _filters) {
				if (!crit.filter(desc.getField(crit.getField()))) {
					useIt = false;
				}
			}
			if (useIt) {
				_list.add(desc);
			}
		}

		// When no comparator has been built yet, the saved sort field is used, if any; doSort
		// builds the comparator and sorts.
		if (_sortComparator == null) {
			// may not have been initialized by anyone
			if (_prefsSavedSortKey != null) {
				String sortField = Profile.getPrefString(_prefsSavedSortKey, "");
				if (!sortField.equals("")) {
					doSort(sortField);
				}
			}
		} else {
			Collections.sort(_list, _sortComparator);
		}

		fireTableDataChanged();
	}

	/**
	 * Choosing the saved column again reverses it: with "title" saved, a click sorts by "-title"
	 * (descending), and the next click, seeing "-title" saved, sorts by "title" again.
	 */
	public void doSort(int colModelIndex) {
		String field = getColumnField(colModelIndex);

		String oldField = Profile.getPrefString(_prefsSavedSortKey, "");
		if (field.equals(oldField)) {
			field = "-" + field;
		}

		doSort(field);
	}

	public void doSort(String field) {
		if (field == null) {
			return;
		}

		boolean isAscending = true;

		String sortField = field;
		if (sortField.startsWith("-")) {
			isAscending = false;
			sortField = field.substring(1);
		}

		ChooserCriterium crit = findCriteriumByField(sortField);
		if (crit != null) {
			_sortComparator = crit.buildComparator(sortField, isAscending);
		} else {
			_sortComparator = new DescComparator(sortField, isAscending);
		}
		// The field is saved with its "-" prefix, so the direction survives into later rescans.
		Profile.setPref(_prefsSavedSortKey, field);
		Collections.sort(_list, _sortComparator);
		fireTableDataChanged();
	}

	public void applyRenderers(JTable table) {
		TableColumnModel cm = table.getColumnModel();
		for (int c = 0; c < cm.getColumnCount(); c++) {
			TableColumn tc = cm.getColumn(c);
			// View column c is paired with the c-th added column, so this relies on the table's
			// column order matching the order of addColumn calls.
			ChooserCriterium crit = _columns.get(c);

			TableCellRenderer renderer = crit.getRenderer();
			if (renderer != null) {
				Log.println("$$$$$$$$$$$$$$$$$$ renderer for "+crit.getHeader());
				tc.setCellRenderer(renderer);
			}
		}
	}
}
