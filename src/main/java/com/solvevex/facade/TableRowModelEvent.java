/*
 * Reports one row-level change, carrying the source TableRowModel and the index of the affected
 * row.
 */
package com.solvevex.facade;

import java.util.EventObject;

public class TableRowModelEvent extends EventObject {
	
	int _row;
	
	public TableRowModelEvent(TableRowModel trm, int row) {
		super(trm);
		_row = row;
		
	}
	
	public TableRowModel getSource() { return (TableRowModel)super.getSource(); }
	
	public int getRowNumber() { return _row; }
	
}
