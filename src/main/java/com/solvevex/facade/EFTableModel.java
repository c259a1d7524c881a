/*
 * Presents one DOM element as a Swing table model, column model and row model at once, keeping all
 * state in the document. Column child elements hold each column's entries, Row child elements hold
 * per-row height and colour, and attributes on the table element hold the column count, row count
 * and margin. Columns are cached in _efCols by rescan and found by model index with a linear scan,
 * while Row elements and entries are found by their stored index on each call. Table, column and
 * row listeners sit in three separate lists, each with its own fire methods.
 */
package com.solvevex.facade;

import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public  class EFTableModel extends ElementFacade
	implements TableModel, TableColumnModel, TableRowModel
{
	/**
	 * Walks the live _efCols list by position, so columns added or removed mid-walk change what it
	 * yields; past the end, nextElement throws the ArrayList's IndexOutOfBoundsException.
	 */
	class TCEnum implements Enumeration <TableColumn> {
	    ArrayList <EFTableColumn> _efCols;
	    int _i = 0;
	    
	    public TCEnum(ArrayList <EFTableColumn> efCols)
	    {
	        _efCols = efCols;
	    }

        public boolean hasMoreElements() {
            if (_i < _efCols.size())
                return true;
            return false;
        }

        public TableColumn nextElement() {
            return  _efCols.get(_i++);
        }
	}
    
    /**
     * The element given to the constructor; the nCols and nRows attributes are read and written on
     * it, and new Column elements are appended to it.
     */
    Element _root;
    ListSelectionModel _lsm = new DefaultListSelectionModel();
	/**
	 * Column facades in document order, not model-index order; rescan builds it and addColumn and
	 * removeColumn keep it in step, so Column elements changed in the DOM by other code are seen
	 * only after another rescan.
	 */
	ArrayList <EFTableColumn> _efCols;
	
	private EventListenerList _tmListeners = new EventListenerList();
	private EventListenerList _tcmListeners = new EventListenerList();
	private EventListenerList _trmListeners = new EventListenerList();
	
	/**
	 * Tag names of the child elements scanned here and attribute names on the table element; Row
	 * elements and entries are matched by their stored index, not by their position in the
	 * document.
	 */
	protected static final String COLUMN_TAG = "Column";
    protected static final String ROW_TAG = "Row";
    protected static final String ENTRY_TAG = "Entry";
    protected static final String COLUMN_COUNT_ATTR = "nCols";
    protected static final String ROW_COUNT_ATTR = "nRows";
    protected static final String MARGIN_ATTR = "margin";

	public EFTableModel(Element root)
	{
		super(root, null);
		_root = root;
		// The column cache must be filled before any lookup, because findColumn and getColumns
		// read only _efCols.
		rescan();
	}

	void rescan()
	{
		// Starts from an empty list each time, so calling rescan again does not duplicate columns.
		_efCols = new ArrayList();
		for (Element colElem : TeaDoc.elementSpan(getElem(), COLUMN_TAG)) {
			EFTableColumn colDoc = new EFTableColumn(colElem);
			_efCols.add(colDoc);
        }
	}
	
	
	
	/**
	 * Removes the Row element at targetRow, then drops each column's entry at that row and moves
	 * lower entries up by one, then shrinks the row count by one. A row with no Row element (no
	 * height or colour set) is deleted all the same; only a row past the count returns false.
	 */
	public boolean rowDelete(int targetRow)
	{
	    // deleteRow runs first either way, so Row elements above targetRow are already renumbered
	    // by the time this check fails.
	    if (!deleteRow(targetRow) && targetRow >= getRowCount())
	        return false;
	    
	    Enumeration <TableColumn>tce = getColumns();
	    while (tce.hasMoreElements())  {
	        EFTableColumn tc = (EFTableColumn) tce.nextElement();
	        // Ascending order keeps indices unique: with targetRow 1 and three rows, the entry at
	        // 1 is removed first and only then does the entry at 2 take index 1, so findRowEntry
	        // never meets two entries with the same index.
	        for (int r = 0; r < getRowCount(); r++) {
                EFTableEntry entry = tc.findRowEntry(r);
                if (r >= targetRow) {
                    if (r > targetRow) {
                        // empty cells have no entry to renumber
                        if (entry != null)
                            entry.setIndex(r - 1);
                    } else {
                        tc.removeRowEntry(r);
                    }
                }
            }
        }
        // Lowering the count also fires the whole-table TableModelEvent that makes views re-read
        // the rows.
        setRowCount(getRowCount() - 1);
	    
	    return true;
	}
	
	public int getRowHeight(int row)
    {
        EFTableRow rowDoc = findRow(row);
        if (rowDoc == null) 
            return 20;
        return rowDoc.getHeight();
    }

    public void setRowHeight(int row, int height)
    {
        EFTableRow rowDoc = findRow(row);
        // Row elements are made only when a height or colour is first set; addRow sends rowAdded
        // before the height is written, and rowChanged follows.
        if (rowDoc == null) 
            rowDoc = addRow(row);
        rowDoc.setHeight(height);
        fireRowModelEvent(row);
    }

    public Color getRowColor(int row)
    {
        EFTableRow rowDoc = findRow(row);
        if (rowDoc == null) 
            return null;
        return rowDoc.getColor();
    }

    public void setRowColor(int row, Color color)
    {
        Log.println("color=" + color);
        EFTableRow rowDoc = findRow(row);
        if (rowDoc == null) 
            rowDoc = addRow(row);
        rowDoc.setColor(color);
        fireRowModelEvent(row);
    }

    private EFTableRow findRow(int r)
    {
        
        // Scans every Row element on each call and wraps each in a new facade; the first one whose
        // index matches wins.
        for (Element rowElem : TeaDoc.elementSpan(getElem(), ROW_TAG)) {
            EFTableRow rowDoc = new EFTableRow(rowElem);
            if (rowDoc.getIndex() == r)
                return rowDoc;
        }
        return null;
    }

    private EFTableRow addRow(int r)
    {
        Element root = getElem();
        Element rowElem = root.getOwnerDocument().createElement(ROW_TAG);
        EFTableRow rowDoc = new EFTableRow(rowElem);
        // The index is set before the element is appended, so the new row can already be found by
        // findRow when listeners hear rowAdded.
        rowDoc.setIndex(r);
        root.appendChild(rowElem);
        fireRowModelAddEvent(r);
        return rowDoc;
    }

    private boolean deleteRow(int r)
    {
        boolean success = false;
        Element parent = getElem();

        // elementSpan returns an ArrayList, so removing a Row element from the DOM inside the loop
        // does not change the list being walked; the loop runs past the match to renumber each
        // higher row, e.g. deleting 2 turns rows 3 and 4 into 2 and 3.
        for (Element rowElem : TeaDoc.elementSpan(parent, ROW_TAG)) {
            EFTableRow rowDoc = new EFTableRow(rowElem);
            int i = rowDoc.getIndex();
            if (i < r)
                continue;
            if (i > r) {
                rowDoc.setIndex(i - 1);
                continue;
            }
            try {
                parent.removeChild(rowElem);
                success = true;
            } catch (DOMException e) {
            }
            // A matching index counts as success even when removeChild throws and the DOMException
            // is ignored.
            success = true;
            
        }
        return success;
    }

    public Object getValueAt(int r, int c)
	{
		EFTableColumn colDoc = findColumn(c);
		// A missing column and an empty cell both read as an empty string, so a view shows a blank
		// cell.
		if (colDoc == null) return "";
		
		EFTableEntry entryDoc = colDoc.findRowEntry(r);
		if (entryDoc == null) return "";
		
		return entryDoc.getCargo();
	}

	public void setValueAt(Object val, int r, int c)
	{
		EFTableColumn colDoc = findColumn(c);
        if (colDoc == null) return;

        EFTableEntry entryDoc = colDoc.findRowEntry(r);
        // An empty cell gets its entry on first write; if addRowEntry cannot make one, the value
        // is dropped and no event fires.
        if (entryDoc == null) 
            entryDoc = colDoc.addRowEntry(r);
        if (entryDoc == null) return;
        
        entryDoc.setCargo(val);
     
        // A TableModelEvent built from the source alone tells listeners all rows may have changed,
        // so a view re-reads the whole table after each cell edit.
        fireTableModelEvent(new TableModelEvent(this));
	}

	public int getColumnCount()
	{
	    // The count lives in the nCols attribute, not in _efCols.size(); it reads as 0 when the
	    // attribute is null or str2Integer gives null.
	    String s = _root.getAttribute(COLUMN_COUNT_ATTR);
	    if (s == null) return 0;
	    Integer value = Misc.str2Integer(s);
	    if (value == null) return 0;
	    return value;
	}
	
	private void setColumnCount(int n)
	{
	    // Negative counts are stored as 0; unlike setRowCount this sends no event, so addColumn
	    // and removeColumn fire their own column events.
	    if (n < 0) n = 0;
	    _root.setAttribute(COLUMN_COUNT_ATTR, "" + n);
	}

	
	public int getRowCount()
	{
	    String s = _root.getAttribute(ROW_COUNT_ATTR);
        if (s == null) return 0;
        Integer value = Misc.str2Integer(s);
        if (value == null) return 0;
	    return value;
	}

	public void setRowCount(int n)
	{
	    // No lower bound is applied here, and each call fires a whole-table change.
	    _root.setAttribute(ROW_COUNT_ATTR, "" + n);
	    fireTableModelEvent(new TableModelEvent(this));
	}

	public boolean isCellEditable(int r, int c)
	{
		return true;
	}

	public Class getColumnClass(int c)
	{
		// The type comes from the value in row 0; because missing cells read as an empty string,
		// an empty first cell makes the class String.
		Object val = getValueAt(0, c);
		if (val == null)
			return Object.class;
		return val.getClass();
	}

	public String getColumnName(int c)
	{
	    EFTableColumn colDoc = findColumn(c);
	    if (colDoc == null) {
	        Log.println("!!!!!!!!!!!!!!!!!!!!! no colDoc @ " + c);
	        return null;
	    }
	    String name = colDoc.getName();
	    Log.println("coldDoc name is [" + name + "]");

		return name;
	}
	
	/**
	 * Drops each column's entry at row and moves later entries up by one, does the same for Row
	 * elements and lowers the row count. Unlike rowDelete, it goes on whatever the row, and it
	 * always reports success.
	 */
	public boolean rowShiftUp(int row)
	{
		deleteRow(row);

		Enumeration <TableColumn>tce = getColumns();
	    while (tce.hasMoreElements())  {
	    	EFTableColumn tc = (EFTableColumn) tce.nextElement();
	        for (int r = 0; r < getRowCount(); r++) {
	        	// Here cells are looked up with findRow, and a shifted entry's new index comes
	        	// from its own stored index.
	        	EFTableEntry entry = tc.findRow(r);
	            if (entry == null)
	                continue;
	            if (r >= row) {
	                if (r > row) {
	                    entry.setIndex(entry.getIndex() - 1);
	                } else {
	                    tc.removeRowEntry(r);
	                }
	            }
	        }
	    }
        setRowCount(getRowCount() - 1);
        
		return true;


	}

	public int getTotalColumnWidth()
    {
	    // Sums the widths of the cached columns; the margin is not added.
	    int width = 0;
	    for (EFTableColumn colDoc : _efCols) {
            width += colDoc.getWidth();
        }
        return width;
    }

    public int getColumnIndexAtX(int x)
    {
        // Walks model indices in order and subtracts each width from x, and an x equal to a width
        // lands in that column: with widths 50 and 80, x 50 gives 0, x 51 gives 1 and x 131 gives
        // -1. An index with no column is skipped and adds no width.
        for (int i = 0; i < getColumnCount(); i++) {
            EFTableColumn colDoc = findColumn(i);
            if (colDoc == null) 
                continue;
            
            int width = colDoc.getWidth();
            if (x <= width)
                return i;
            x -= width;
        }
        return -1;
    }

    public int getColumnMargin()
    {
        // Kept in the margin attribute through ElementFacade's integer helpers; with no value the
        // margin is 0.
        Integer value = getInteger(MARGIN_ATTR);
        if (value == null)
            return 0;
        return value;
    }

    public void setColumnMargin(int x)
    {
        setInteger(MARGIN_ATTR, x);
    }

    public TableColumn getColumn(int index)
    {
       // Lookup is by model index; a missing index is logged and returns null.
       return findColumn(index);
    }

    /**
     * Matches the columns' identifiers with equals and returns the model index, which is the
     * position that getColumn takes.
     */
    public int getColumnIndex(Object columnIdentifier)
    {
        if (columnIdentifier == null)
            throw new IllegalArgumentException("columnIdentifier is null");
        
        for (EFTableColumn colDoc : _efCols) {
            if (columnIdentifier.equals(colDoc.getIdentifier())) 
                return colDoc.getModelIndex();
        }
        throw new IllegalArgumentException("column not found");
    }

    public Enumeration<TableColumn> getColumns()
    {
        return new TCEnum(_efCols);
    }

    public void addColumn(TableColumn tc)
    {
        Element colElem = _root.getOwnerDocument().createElement(COLUMN_TAG);
        EFTableColumn colDoc = new EFTableColumn(colElem, tc);
        colDoc.setName("placeholder");
        _root.appendChild(colElem);
        _efCols.add(colDoc);
        // The new column takes the old count as its model index, keeping indices dense: with two
        // columns it gets index 2 and nCols becomes 3.
        int index = getColumnCount();  
        colDoc.setModelIndex(index);
        setColumnCount(++index);
        
        fireTableColumnAddedEvent(index);
    }

    public void moveColumn(int from, int to)
    {
        // Closes the gap at from, opens one at to, then drops the target in. With A,B,C,D at 0 to
        // 3, moving 3 to 1: nothing lies above 3, B, C and D shift to 2, 3 and 4, then D is set to
        // 1, giving A,D,B,C.
        EFTableColumn target = findColumn(from);
        if (target == null)
            return;
        for (EFTableColumn colDoc : _efCols) {
            int index = colDoc.getModelIndex();
            if (index > from) {
                colDoc.setModelIndex(index - 1);
            }
        }
        // When nothing sits at to once the gap is closed, no room is opened: moving 1 to 3 drops C
        // and D to 1 and 2, and B lands at 3.
        if (findColumn(to) != null) {
        for (EFTableColumn colDoc : _efCols) {
            int index = colDoc.getModelIndex();
            if (index >= to) {
                colDoc.setModelIndex(index + 1);
            }
          
        }
        }
        target.setModelIndex(to);
        fireTableColumnMovedEvent(from, to);
    }

    /**
     * Looks the column up by model index, not identity; the columns above it move down one index,
     * so the indices stay 0 to count-1. The element leaves both the cache and the document before
     * listeners hear of it.
     */
    public void removeColumn(TableColumn tc)
    {
        if (tc == null) return;
        int index = tc.getModelIndex();
       
        Log.println("Removing " + index + " -- " + tc);
        EFTableColumn target = findColumn(index);
        if (target == null) 
            return;
        Log.println("Found1 " + index + " -- " + tc);
        Log.println("Found2 " + index + " -- " + tc);
        
        _efCols.remove(target);
        // Removing index 1 of four columns turns 2 and 3 into 1 and 2, and nCols becomes 3.
        for (EFTableColumn colDoc : _efCols) {
            if (colDoc.getModelIndex() > index)
                colDoc.setModelIndex(colDoc.getModelIndex() - 1);
        }
        setColumnCount(getColumnCount()  - 1);
        Element elem = target.getElem();
        _root.removeChild(elem);
        fireTableColumnRemovedEvent(index);


    }

    public ListSelectionModel getSelectionModel()
    {
        return _lsm;
    }

    public void setSelectionModel(ListSelectionModel lsm)
    {
       // The new model is used from then on; no listener is told of the swap.
       _lsm = lsm;
    }

    public int getSelectedColumnCount()
    {
        return 0;
    }

    public int[] getSelectedColumns()
    {
        return new int[0];
    }

    public boolean getColumnSelectionAllowed()
    {
        return false;
    }

    public void setColumnSelectionAllowed(boolean enable)
    {

    }


	private EFTableColumn findColumn(int c)
	{
	    // Linear scan in document order; the first column whose model index is c wins, and a miss
	    // is logged before null is returned.
	    for (EFTableColumn colDoc : _efCols) {
	        Integer index = colDoc.getModelIndex();
	        if (index == c) return colDoc;
        }
	    Log.println("column " + c + " not found");
	    return null;
	}

	public void addTableModelListener(TableModelListener l)
	{
		_tmListeners.add(TableModelListener.class, l);
	}

	public void removeTableModelListener(TableModelListener l)
	{
		_tmListeners.remove(TableModelListener.class, l);
	}

	private void fireTableModelEvent(TableModelEvent tme)
    {
		Object [] list = _tmListeners.getListenerList();
		// getListenerList holds class and listener pairs, so the loop steps by two from the last
		// pair and listeners hear in reverse order of registration; the row and column fire
		// methods below walk their lists the same way.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == TableModelListener.class) {
				((TableModelListener)list[i + 1]).tableChanged(tme);
			}
		}
	}

	public void addRowModelListener(TableRowModelListener l)
    {
        _trmListeners.add(TableRowModelListener.class, l);
    }

    public void removeRowModelListener(TableRowModelListener l)
    {
        _trmListeners.remove(TableRowModelListener.class, l);
    }

    private void fireRowModelEvent(int row)
    {
      TableRowModelEvent trme = new TableRowModelEvent(this, row);
      Object [] list = _trmListeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TableRowModelListener.class) {
                ((TableRowModelListener)list[i + 1]).rowChanged(trme);
            }
        }
    }

    private void fireRowModelAddEvent(int row)
    {
      TableRowModelEvent trme = new TableRowModelEvent(this, row);
        Object  [] list = _trmListeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TableRowModelListener.class) {
                ((TableRowModelListener)list[i + 1]).rowAdded(trme);
            }
        }

    }

    private void fireRowModelDeleteEvent(int row)
    {
      TableRowModelEvent trme = new TableRowModelEvent(this, row);
        Object  [] list = _trmListeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TableRowModelListener.class) {
                ((TableRowModelListener)list[i + 1]).rowDeleted(trme);
            }
        }
    }

    public void addColumnModelListener(TableColumnModelListener l)
    {
      _tcmListeners.add(TableColumnModelListener.class, l);
    }

    public void removeColumnModelListener(TableColumnModelListener l)
    {
      _tcmListeners.remove(TableColumnModelListener.class, l);
    }

    private void fireTableColumnAddedEvent(int to)
    {
        // Column events follow TableColumnModelEvent's from/to form: an addition has from -1, a
        // removal has to -1, and a move carries both indices.
        TableColumnModelEvent tcme = new TableColumnModelEvent(this, -1, to);
        Object  [] list = _tcmListeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TableColumnModelListener.class) {
                ((TableColumnModelListener)list[i + 1]).columnAdded(tcme);
            }
        }
    }


    private void fireTableColumnMovedEvent(int from, int to)
    {
        TableColumnModelEvent tcme = new TableColumnModelEvent(this, from, to);
        Object  [] list = _tcmListeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TableColumnModelListener.class) {
                ((TableColumnModelListener)list[i + 1]).columnMoved(tcme);
            }
        }
    }
    
    private void fireTableColumnRemovedEvent(int from)
    {
        TableColumnModelEvent tcme = new TableColumnModelEvent(this, from, -1);
        Object  [] list = _tcmListeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TableColumnModelListener.class) {
                ((TableColumnModelListener)list[i + 1]).columnRemoved(tcme);
            }
        }
    }

}
