/*
 * Displays an XML element's attributes as a two-column key/value table under a label holding the
 * element's name. The table model reads and writes the element directly. The inner table subclass
 * sizes its columns from the rendered width of their widest cell, using the static measuring
 * helpers for both its preferred size and its layout.
 */
package com.solvevex.facade;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Element;

/**
 * A class to edit the attributes of a docbase element node.
 */
public class AttrEditor extends JPanel  {
	AttrTableModel _model;
	JTable _table;
	
	public AttrEditor(Element elem) {
		super();
		
		setLayout(new BorderLayout());
		JLabel title = new JLabel(elem.getNodeName());
		add(title, BorderLayout.PAGE_START);
		_model = new AttrTableModel(elem);
		_table = new DynamicTable(_model);
		
		// build the view
		_table.setShowGrid(true);
		_table.setGridColor(Color.blue);
		// The table is added straight to the panel rather than to a scroll pane, so it shows no
		// column header; the label above names the element.
		add(_table, BorderLayout.CENTER);
	}
	
	protected static Dimension computeTableSize(JTable table) {
		Dimension size = new Dimension(0,0);
		for(int col=0; col < table.getColumnCount(); col++) {
			Dimension colSize = computeColumnSize(table, col);
			size.height = Math.max(size.height, colSize.height);
			size.width += colSize.width;
		}
		return size;
	}
	
	/**
	 * Renders each cell of the column and takes the widest preferred width plus 5 pixels, with the
	 * heights summed; rows 40 and 60 wide and 16 high give 65 by 32.
	 */
	protected static Dimension computeColumnSize(JTable table, int col) {
		Dimension size = new Dimension(0,0);
		for(int row=0; row < table.getRowCount(); row++) {
			TableCellRenderer rend = table.getCellRenderer(row,col);
			Object value = table.getValueAt(row,col);
			Component comp = rend.getTableCellRendererComponent(table, value, false, false, row, col);
			if(comp != null) {
				// Add in a little padding for good measure.
				Dimension compSize = comp.getPreferredSize();
				size.width = Math.max(size.width, compSize.width+5);
				size.height = size.height + compSize.height;
			}
		}
		return size;
	}
	
	// We want to override all the sizing logic to do something reasonable
	class DynamicTable extends JTable {
		public DynamicTable(TableModel model) {
			super(model);
		}
		public Dimension getPreferredSize() {
			return computeTableSize(_table);
		}
		/**
		 * Preferred widths are set before super.doLayout so that JTable's own resizing starts from
		 * the measured widths.
		 */
		public void doLayout() {
			// allocate the columns widths we like
			TableColumnModel cm = getColumnModel();
			for(int col = 0; col < getColumnCount(); ++col) {
				Dimension colSize = computeColumnSize(this, col);
				TableColumn tc = cm.getColumn(col);
				tc.setPreferredWidth(colSize.width);
			}
			super.doLayout();
		}
		
	}
	
}
