/*
 * JTable subclass that makes the two table constructors available to the package; its row-height
 * methods pass straight through to JTable.
 */
package com.solvevex.CalleLio;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class MyJTable extends JTable {
	MyJTable(TableModel dm) { super(dm); }

	MyJTable(TableModel dm, TableColumnModel cm) { super(dm, cm); }

	public int getRowHeight(int r) {
		return super.getRowHeight(r);
	}

	public void setRowHeight(int r, int h) {
		super.setRowHeight(r, h);
	}
}
