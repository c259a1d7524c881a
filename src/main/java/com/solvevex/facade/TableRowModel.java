/*
 * Declares height and color accessors for table rows, keyed by row index, plus listener
 * registration for row changes.
 */
package com.solvevex.facade;

import java.awt.Color;

public interface TableRowModel {

	public int getRowHeight(int row);
	public void setRowHeight(int row, int height);
	
	public Color getRowColor(int row);
	public void setRowColor(int row, Color color);

	public void addRowModelListener(TableRowModelListener l);
	public void removeRowModelListener(TableRowModelListener l);
}
