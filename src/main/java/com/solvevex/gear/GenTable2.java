/*
 * Shows a knob as a grid of editable cells. A row-header table and a data table share one
 * DataModel: model column 0 holds row names, and the other columns hold DataCell objects, each a
 * Param (name, title, description, Format) plus a text value. setParamXML_async reads the row and
 * column counts and names, and an optional initSchema, from the knob document, then builds both
 * tables inside a SquareLayout holder. Schemas assign Params to cells and may build on a template
 * schema. getValueView writes row names and cell values as a Value XML string, and setValueView
 * reads one back, loading any named schema first.
 */
package com.solvevex.gear;

import com.solvevex.facade.TeaDoc;
import com.solvevex.facade.TeaDocString;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.SquareLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GenTable2 extends KnobViewPanel {

	private JLabel _name;

    /**
     * One grid cell; a new cell starts with an empty Param, whose name is "", and an empty value.
     */
    class DataCell {
        Param param;
        String value;
        DataCell() {
            param = new Param();
            value = "";
        }

        /**
         * Builds "name:value", using "*" as the name when param is null; the format is only
         * checked for a diagnostic print and is never applied to the text.
         */
        public String toString() {
            String s = "";
            Format format;
            if(param != null) {
                s += param.name;
                format = param.format;
            }
            else {
                s += "*";
                format = new Format();
            }
            s += ":";
            if(format == null) System.err.println("!!!!!!!!!!! bad format, param is " + s);
            s += value;
            return s;
        }

        /**
         * The value string is copied but the Param object is shared, so changing copy.param.title
         * also changes the source cell's Param.
         */
        public DataCell clone() {
            DataCell copy = new DataCell();
            copy.param = param;
            copy.value = new String(value);
            return copy;
        }
    }

	private JTable _table = null;
	/**
	 * Counts the row-header column too, so it is the "columns" param plus one.
	 */
	private int _columns = 1;
	private int _rows = 1;
	private DataModel _model = null;
	private JTable _rowTable;

	/**
	 * Name of the last schema loaded; while it is empty, getValueView writes no schema attribute
	 * and unpositioned values are stored without prefix or postfix.
	 */
	private String _schema = "";

	private JPanel _holder;
	
	private SquareLayout _layout;
	
	/**
	 * Only the title label and an empty holder are built here; the tables and model come from
	 * setParamXML_async, and doLayout and setValueView dereference them, so they rely on that call
	 * having run.
	 */
	public GenTable2(KnobDoc knobDoc) {
		super(knobDoc);
		// create view
		setLayout(new BorderLayout());
		setOpaque(false);
		_name = new JLabel("");
		_name.setHorizontalAlignment(JLabel.CENTER);
		add(_name, BorderLayout.NORTH);

		_holder = new JPanel();
		_holder.setLayout(_layout=new SquareLayout());
		add(_holder);
	}

	public void setParamXML_async(final TeaboyJob job) {

		Log.println(" setting " + this);
		super.setParamXML();
		String knobName = getParam("name");

		_name.setText(knobName);
		final HeaderRenderer headRend = new HeaderRenderer();
		// When the rows param yields no integer the grid gets one row.
		Integer rows = Misc.str2Integer(getParam("rows"));
		if(rows == null) rows = 1;
		_rows = rows;
		String [] rowHeaders = new String[_rows];
		int i=0;
		// Row elements fill the headers in document order; extras past _rows are dropped, and if
		// there are fewer, the remaining headers stay null.
		ArrayList<Element> rList = getDoc().ElementSpan("Row");
		for(Element elem : rList) {
			if(i >= _rows) break;
			rowHeaders[i++] = elem.getAttribute("name");
		}
		// row header table only keeps its first column
		final TableColumnModel rowHeaderModel = new DefaultTableColumnModel() {
			boolean first = true;
			@Override
			public void addColumn(TableColumn tc) {
				// createDefaultColumnsFromModel adds columns in model order, so the one column
				// kept is model column 0, the row names.
				if(first) {
					tc.setHeaderRenderer(headRend);
					super.addColumn(tc);
					first = false;
				}
			}
		};

		Integer columns = Misc.str2Integer(getParam("columns"));
		if(columns == null) columns = 1;
		// Example: columns=3 gives _columns=4 and headers ["", first, second, third Column name].
		_columns = columns + 1;
		String [] columnHeaders = new String[_columns];
		i=0;
		ArrayList<Element> cList = getDoc().ElementSpan("Column");
		columnHeaders[i++] = "";
		for(Element elem : cList) {
			if(i >= _columns) break;
			columnHeaders[i++] = elem.getAttribute("name");
		}
		// data table skips the row header column
		final TableColumnModel cm = new DefaultTableColumnModel() {
			boolean first = true;
			@Override
			public void addColumn(TableColumn tc) {
				Log.println("cm::addColumn");
				// Dropping the first added column hides model column 0, so this table shows only
				// DataCell columns.
				if(first) {
					first = false;
				}
				else {
					tc.setHeaderRenderer(headRend);
					super.addColumn(tc);
				}
			}
		};
		// The model keeps these arrays, so setValueAt on column 0 writes straight into rowHeaders.
		_model = new DataModel(_rows, _columns, rowHeaders, columnHeaders);
		_table = new JTable(_model, cm);
		_rowTable = new JTable(_model, rowHeaderModel);
		_rowTable.setDefaultRenderer(String.class, headRend);

		// Both tables were given an explicit column model, and JTable only builds columns on its
		// own when none is supplied, so they are built here.
		_table.createDefaultColumnsFromModel();
		_rowTable.createDefaultColumnsFromModel();

		// With one shared selection model, a row chosen in either table is highlighted in both.
		_table.setSelectionModel(_rowTable.getSelectionModel());

		_rowTable.setBackground(Color.lightGray);
		_rowTable.setColumnSelectionAllowed(false);
		_rowTable.setCellSelectionEnabled(false);
		
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		_table.setRowSelectionAllowed(false);
		_table.setCellSelectionEnabled(true);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// These apply to model columns 1 and up, because getColumnClass reports DataCell.class for
		// them.
		_table.setDefaultRenderer(DataCell.class, new CellRenderer());
		_table.setDefaultEditor(DataCell.class, new CellEditor());

		JTableHeader jth = _table.getTableHeader();
		jth.setReorderingAllowed(false);
		jth.setResizingAllowed(true);

		// loadSchema writes into _model, so this must come after the model is built; on failure an
		// alert is shown but setup goes on.
		if(getParam("initSchema") != null) {
			String schemaName = getParam("initSchema");
			if(!loadSchema(schemaName))Misc.alert("Failed to load initSchema=\"" + schemaName + "\" for knob " + knobName);
		}

		// The header is placed by hand rather than through a scroll pane: a blank corner, the
		// header above the data table, and the row table to its left.
		_holder.add(new JLabel(""), "UpperLeft");
		_holder.add(jth, "UpperRight");
		_holder.add(_rowTable, "LowerLeft");
		_holder.add(_table, "LowerRight");

		job.finish();
	}
	
	/**
	 * Sizes the row-header column to its widest label and divides the data table's height evenly
	 * among the rows.
	 */
	public void doLayout() {
		super.doLayout();
		Log.println("#################################################### size " + getSize());
		Log.println("name height = " + _name.getHeight());
		// Gives the title label a 16 px height when it has not been laid out yet.
		if(_name.getHeight() == 0)_name.setSize(new Dimension(getWidth(), 16));
	
		TableColumnModel columnModel = _rowTable.getColumnModel();
		int col = 0;
		int rhWidth = 0;
		for(int row=0; row<_rowTable.getRowCount(); ++row) {
			TableCellRenderer rend = _rowTable.getCellRenderer(row, col);
			Object value = _rowTable.getValueAt(row, col);
			// HeaderRenderer returns null for a non-String value such as a null header, so those
			// rows add no width; 5 px of padding is added to each measured label.
			Component comp = rend.getTableCellRendererComponent(_rowTable, value, false, false, row, col);
			if(comp != null) rhWidth = Math.max(comp.getPreferredSize().width + 5, rhWidth);
		}
		columnModel.getColumn(col);
		setAllColumnWidths(_rowTable, rhWidth);
		_layout.setLeftMargin(rhWidth);
		_layout.setTopMargin(20);
		Log.println("++++++++++++++++++++++");
		// The holder is laid out first so _table has its new height before the row height is
		// worked out from it.
		_holder.doLayout();
		Log.println("======================");

		Log.println("_table height = " + _table.getHeight());
		// Example: a 200 px table with 4 rows gives 50, then 49 after the decrement; any result
		// under 1 becomes 1.
		int rHeight = _table.getHeight() / _rows;
		if(--rHeight < 1) rHeight = 1;
		Log.println("rHeight = " + rHeight);
		_table.setRowHeight(rHeight);
		_table.doLayout();
		// Both tables get the same row height so row headers stay level with their data rows.
		_rowTable.setRowHeight(rHeight);
		_rowTable.doLayout();
		Log.println("----------------------");

	}



	/**
	 * Setting the minimum, maximum and preferred width to one value pins each column so it cannot
	 * be resized.
	 */
	private static void setAllColumnWidths(JTable table, int width) {
		TableColumnModel cm = table.getColumnModel();
		for(int c = 0; c<cm.getColumnCount(); ++c) {
			TableColumn tc = cm.getColumn(c);
			tc.setPreferredWidth(width);
			tc.setMinWidth(width);
			tc.setMaxWidth(width);
		}
	}

	/**
	 * Renders header text and row names with a single shared label, ignoring selection and focus,
	 * and returns null for anything that is not a String.
	 */
	private class HeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

		private JLabel _label = new JLabel();

		HeaderRenderer() {
			_label.setBackground(Color.lightGray);
			_label.setOpaque(true);
			_label.setHorizontalAlignment(JLabel.CENTER);
			_label.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, Color.gray, Color.darkGray));
		}
		@Override
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {

			if(!(object instanceof String)) return null;
			String s = (String) object;
			_label.setText(s);
			return _label;
		}
	}

	/**
	 * DataModel.setValueAt calls this after each change outside bulk mode, so every edit is
	 * followed by a relayout.
	 */
	protected void updateKnob() {
		Log.println("doLayout");
		super.updateKnob();
		doLayout();
	}

	/**
	 * Emits one RowName element per row, with its value and r, and one ParamVal per data cell that
	 * has a param name or value, with its param title, value, r and c, where c is the model column
	 * (1 and up).
	 */
	public String getValueView() {

		TeaDoc val = new TeaDoc("Value");
		if(!_schema.equals("")) val.setAttribute("schema", _schema);
		Document doc = val.getDocument();
		Element root = doc.getDocumentElement();

		// Before setup the model is null and the result holds only the root element.
		if(_model != null) {
			
			for (int r=0; r<_model.getRowCount(); ++r) {
				for( int c=0; c<_model.getColumnCount(); ++c) {
					if(c == 0) {
						String rowName = (String)_model.getValueAt(r, c);
						Element pValElem = doc.createElement("RowName");
						pValElem.setAttribute("value", rowName);
						pValElem.setAttribute("r", r + "");
						root.appendChild(pValElem);
					}
					else {
						DataCell cell = (DataCell) _model.getValueAt(r, c);
						// Cells with no param name take their title as the name here, which
						// changes the model's Param, not just the output.
						if(cell.param.name.equals("")) cell.param.name = cell.param.title;
						if(!cell.param.name.equals("") || !cell.value.equals("")) {
							Element pValElem = doc.createElement("ParamVal");
							pValElem.setAttribute("param", cell.param.title);
							pValElem.setAttribute("value", cell.value);
							pValElem.setAttribute("r", r + "");
							pValElem.setAttribute("c", c + "");
							root.appendChild(pValElem);
						}
					}
				}
			}
		}

		return val.writeString();
	}

	/**
	 * A null, empty or unparsable string is treated as an empty Value, so no cell changes; returns
	 * false only when a named schema fails to load, before the model is touched.
	 */
	protected boolean setValueView(String s) {

		Log.println("++++++++++++++++++++");
		Log.println("input=\n[" + s + "]");

		TeaDoc val = null;
		if(s == null) Misc.alert("sent null string to setValueView!");
		if(s != null && !s.equals("")) {
			try {
				val = new TeaDocString(s);
			}
			catch(Throwable e) {
				val = null;
			}
		}
		if(val == null) {
			val = new TeaDoc("Value");
		}
		Document doc = val.getDocument();
		Element root = doc.getDocumentElement();

		if(root.hasAttribute("schema")) {
			String schema = root.getAttribute("schema");
			if(schema != null && !schema.equals("")) {
				boolean b = loadSchema(schema);
				if(!b) {
					Misc.debug("Failed to load schema" + schema);
					return false;
				}
			}
		}

		Log.println("setValueXML: schema=[" + _schema + "]");
		// Bulk mode suppresses the relayout after each setValueAt; endBulkMode then refreshes and
		// lays out once.
		_model.startBulkMode();
		for(Element pElem : TeaDoc.elementSpan(root, "RowName")) {
			if(pElem.hasAttribute("r")) {
				String value = pElem.getAttribute("value");
				Integer row = Misc.str2Integer(pElem.getAttribute("r"));
				_model.setValueAt(value, row , 0);
			}
		}
		for(Element pElem : TeaDoc.elementSpan(root, "ParamVal")) {
			String param = pElem.getAttribute("param");
			String value = pElem.getAttribute("value");
			Log.println("setValueXML: param=[" + param + "] value=[" + value + "]");

			// A positioned ParamVal replaces the whole cell with a new one whose Param has name
			// and title set to the param text but a default Format and empty description.
			if(pElem.hasAttribute("r") && pElem.hasAttribute("c")) {
				Integer row = Misc.str2Integer(pElem.getAttribute("r"));
				Integer column = Misc.str2Integer(pElem.getAttribute("c"));

				DataCell cell = new DataCell();
				Param cellParam = cell.param;
				cell.param.title = param;
				cellParam.name = param;
				cell.value = value;

				_model.setValueAt(cell, row, column);
			}
			else {
				// Unpositioned values are matched by param name; with a schema loaded, its prefix
				// and postfix are added, for example prefix "$" and value "5" give "$5".
				if(_schema.equals("")) _model.setCellValue(param, value, false);
				else _model.setCellValue(param, value, true);
			}
		}
		_model.endBulkMode();
		Log.println("-----------------------");
		return true;
	}
	
	/**
	 * Returns the first Format element whose name matches; when none match, the defaults are type
	 * "Text" and empty prefix and postfix.
	 */
	private Format loadFormat(String formatName) {

		Format result = new Format();
		for(Element elem  : getDoc().ElementSpan("Format")) {
		
			String name = elem.getAttribute("name");
			if(name.equals(formatName)) {
				result.type = elem.getAttribute("type");
				result.prefix = elem.getAttribute("prefix");
				result.postfix = elem.getAttribute("postfix");
				return result;
			}
		}
		return result;
	}

	/**
	 * Finds the Schema element with this name and applies it, returning false when none exists.
	 */
	private boolean loadSchema(String schemaName) {

		for(Element schemaElem : getDoc().ElementSpan("Schema")) {
			String name = schemaElem.getAttribute("name");
			if(name.equals(schemaName)) {

				String templateName = schemaElem.getAttribute("template");
				// Without a template the grid is cleared first; with one, the template is applied
				// first and this schema's params are laid over it. The recursive result is not
				// checked, so an unknown template leaves the current cells in place.
				if(templateName.equals("")) {
					_model.clear();
				}
				else {
					loadSchema(templateName);
				}

				ArrayList<Element> pList = TeaDoc.elementSpan(schemaElem, "Param");
				for(Element paramElem : pList) {
					
					String row = paramElem.getAttribute("r");
					String column = paramElem.getAttribute("c");
					String paramName = paramElem.getAttribute("param");
					Log.println("loadSchema: r=[" + row + "] c=[" + column + "]  name=[" + paramName + "]");

					// The indices come from matching header names, and c is a model column index.
					int c = _model.getColumnIndex(column);
					int r = _model.getRowIndex(row);

					// Params naming an unknown row or column are logged and skipped.
					// Model column 0 holds the row headers, so a param needs a column above it.
					if(c > 0 && r >= 0) {
						Param param = new Param();
						param.name = paramName;
						param.format = loadFormat(paramElem.getAttribute("format"));
						
						param.title = paramElem.getAttribute("title");
						if(param.title.equals("")) param.title = param.name;
						param.desc = paramElem.getAttribute("desc");
						_model.setCellParam(r, c, param);
						// Defaults go through setCellValue, which finds a cell by param name and
						// takes the first match in row-major order, so a name used twice gets its
						// default only in the first cell.
						if(paramElem.hasAttribute("default")) _model.setCellValue(paramName, paramElem.getAttribute("default"), true);
					}
					else {
						Misc.debug("loadSchema " + schemaName + " no row/column " + r + "/" + c);
					}
				}

				
				// After a template chain, this records the outermost schema's name, not the
				// template's.
				_schema = name;
				return true;
			}
		}
		return false;
	}

	public String getDebugStatus() {
		String s = super.getDebugStatus();
		// The column count includes the row-header column.
		s += " table(" + _model.getRowCount() + "x" + _model.getColumnCount() + ")";
		return s;
	}

	public static KnobViewEdit createEditor(KnobDoc knobDoc) {
		return null;
	}
	
	/**
	 * Model column 0 reads and writes _rowHeaders; a model column c of 1 or more maps to
	 * _data[r][c-1].
	 */
	private class DataModel extends AbstractTableModel {

		int _rows = 1;
		int _columns = 1;
		DataCell [][] _data;
		String [] _rowHeaders;
		String [] _columnHeaders;
		boolean _bulkMode = false;

		DataModel(int rows, int columns, String [] rowHeaders, String [] columnHeaders) {
			_rows = rows;
			_columns = columns;
			_rowHeaders = rowHeaders;
			_columnHeaders = columnHeaders;
			_data = new DataCell[_rows][_columns];
			clear();
		}

		void clear() {
			for(int r = 0; r < _rows; ++r) {
				for(int c = 0; c < _columns; ++c) {
					_data[r][c] = new DataCell();
				}
			}
		}

		/**
		 * Every cell reports editable; in the data table, editing also needs
		 * CellEditor.isCellEditable to allow it.
		 */
		public boolean isCellEditable(int r, int c) {
			Log.println("DM::is?");
			return true;
		}

		public Class getColumnClass(int index) {
			if(index == 0) return String.class;
			else return DataCell.class;
		}
		public int getColumnCount() {
			return _columns;
		}
		@Override
		public String getColumnName(int index) {
			return _columnHeaders[index];
		}
		public int getRowCount() {
			return _rows;
		}
		/**
		 * Example: getValueAt(2, 3) returns _data[2][2], and any index outside the model's bounds
		 * returns null.
		 */
		public Object getValueAt(int r, int c) {

			if(!checkRange(r,c)) {
				Misc.debug("GenTable2::getValueAt out of range (" + r + "," + c + ")");
				return null;
			}

			if(c == 0) return _rowHeaders[r];
			else --c;
			return _data[r][c];
		}	
		@Override
		public void setValueAt(Object obj, int r, int c) {

			if(!checkRange(r,c)) {
				Misc.debug("GenTable2::setValueAt out of range (" + r + "," + c + ")");
				return;
			}

			// Column 0 expects a String and every other column a DataCell.
			if(c == 0) {
				_rowHeaders[r] = (String)obj;
				if(!_bulkMode) updateKnob();
				return;
			}
			else --c;

			DataCell cell = (DataCell) obj;
			Log.println("TM:: (" + r + "," + c + ") --> [" + cell.value + "]");
			_data[r][c] = cell;

			if(!_bulkMode) updateKnob();
		}

		public void startBulkMode() {
			_bulkMode = true;
		}
		public void endBulkMode() {
			_bulkMode = false;
			// The cells set in bulk mode are shown now, with one relayout.
			fireTableDataChanged();
			doLayout();
		}

		/**
		 * Checks model indices, where the column count includes the header column.
		 */
		private boolean checkRange(int r, int c) {
			if(r < 0 || r >= getRowCount()) return false;
			if(c < 0 || c >= getColumnCount()) return false;
			return true;
		}

		/**
		 * Returns the first row whose header equals name exactly, or -1; null header entries are
		 * never matched.
		 */
		public int getRowIndex(String name) {
			for(int i=0; i<_rowHeaders.length; ++i) {
				if(name.equals(_rowHeaders[i])) return i;
			}
			return -1;
		}
		/**
		 * An empty name matches the "" header at index 0, which loadSchema rejects through its c >
		 * 0 check.
		 */
		public int getColumnIndex(String name) {
			for(int i=0; i< _columnHeaders.length; ++i) {
				if(name.equals(_columnHeaders[i])) return i;
			}
			return -1;
		}

		/**
		 * Searches row-major for the first cell whose Param name equals param; since new cells
		 * have the name "", an empty name finds the first unassigned cell.
		 */
		public DataCell findParam(String param) {
			for(int r=0; r<_rows; ++r) {
				for(int c=0; c<_columns; ++c) {
					if(_data[r][c].param != null&& _data[r][c].param.name.equals(param) ) return _data[r][c];
				}
			}
			return null;
		}
		
		/**
		 * Takes a model column index and stores into _data[r][c-1], so callers pass c of 1 or
		 * more, as loadSchema does.
		 */
		public void setCellParam(int r, int c, Param param) {
			if(!checkRange(r,c)) {
				Misc.debug("GenTable3::setCellParam out of range (" + r + "," + c + ")");
				return;
			}

			DataCell cell = _data[r][c-1];
			cell.param = param;
			fireTableDataChanged();

		}
		
		/**
		 * Does nothing when no cell has this param name; otherwise it replaces the value, adding
		 * the prefix and postfix when doFormatValue is set.
		 */
		public void setCellValue(String param, String value, boolean doFormatValue) {
			DataCell cell = findParam(param);
			if(cell == null) return;
			String s = value;
			if(doFormatValue) s = cell.param.format.prefix + s + cell.param.format.postfix;
			cell.value = s;
			Log.println("TM:: (" + cell + ") --> [" + value + "]");
			fireTableDataChanged();
		}
	}

	/**
	 * The name is the key findParam matches on; the title is the text shown in a cell's top field.
	 */
	private class Param {
		String name = "";
		Format format;
		String title;
		String desc;

		private Param() {
			format = new Format();
			this.title = "";
			desc = "";
		}
	}
	
	private class Format {
		String type = "Text";
		String prefix = "";
		String postfix = "";
	}

	/**
	 * One CellWidget is reused to stamp every DataCell, with a green border when selected; other
	 * values fall back to the default label renderer.
	 */
	private class CellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {

		private CellWidget _cellWidget;

		private CellRenderer() {
			_cellWidget = new CellWidget();
		}
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {

			if(!(object instanceof DataCell)) {

				return super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);
			}

			DataCell cell = (DataCell) object;
			_cellWidget.setValue(cell);
			if(isSelected) _cellWidget.setBorder(Color.green);
			else _cellWidget.setBorder(Color.black);
			return _cellWidget;
		}
	}

	/**
	 * Pressing Enter in either field, or moving focus out of it, stops editing; JTable then takes
	 * getCellEditorValue, a fresh DataCell, and passes it to DataModel.setValueAt.
	 */
	class CellEditor extends CellWidget implements TableCellEditor {
		private EventListenerList _listeners = new EventListenerList();

		DataCell _originalValue;

		public CellEditor() {
			super();
			_value.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					stopCellEditing();
				}
			});
			_param.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					stopCellEditing();
				}
			});  


			_value.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent fe) {
					Log.println("lost focus");
					stopCellEditing();
				}
			});
			_param.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent fe) {
					stopCellEditing();
				}
			});
		}

		/**
		 * Prints a stack trace of the calling path, then restores the cell saved when editing
		 * began and tells listeners the edit was cancelled.
		 */
		public void cancelCellEditing() {
			
			try {
				throw new Exception("why cancel?");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.println("cancel!");
			
			fireEditingCanceled();
		}
		
		public boolean stopCellEditing() {
			Log.println("stop!");
			
			fireEditingStopped();
			return true;
		}

		public Object getCellEditorValue() {
			Log.println("CE::getCellEditorValue[" + getValue() + "]");

			return getValue();
		}

		public boolean isCellEditable(EventObject eo) {
			Log.println("is editable?" + eo);
			
			// Only a mouse click of count two or more starts editing; keyboard and other events
			// never do.
			if(!(eo instanceof MouseEvent)) return false;
			MouseEvent me = (MouseEvent) eo;
			Log.println("IS? " + me.getClickCount());
			if(me.getClickCount() < 2) return false;
				
			return true;
		}

		public boolean shouldSelectCell(EventObject eo) {
			Log.println("should select?" + eo);
			
			return true;
		}

		public void addCellEditorListener(CellEditorListener l) {
			_listeners.add(CellEditorListener.class, l);
		}
		public void removeCellEditorListener(CellEditorListener l) {
			_listeners.remove(CellEditorListener.class, l);
		}

		private void fireEditingCanceled() {
			
			this.setValue(_originalValue);
			
			ChangeEvent ce = new ChangeEvent(this);
			Object [] list = _listeners.getListenerList();
			// getListenerList holds class and listener pairs, so the loop steps by two and reaches
			// the most recently added listener first.
			for(int i=list.length-2; i>=0; i-=2) {
				if(list[i] == CellEditorListener.class) ((CellEditorListener)list[i+1]).editingCanceled(ce);
			}
		}
		
		private void fireEditingStopped() {
			ChangeEvent ce = new ChangeEvent(this);
			Object [] list = _listeners.getListenerList();
			for(int i=list.length-2; i>=0; i-=2) {
				if(list[i] == CellEditorListener.class) ((CellEditorListener)list[i+1]).editingStopped(ce);
			}
		}


		/**
		 * A null value returns the editor unchanged; otherwise it loads the cell and saves a copy
		 * for cancelCellEditing to restore.
		 */
		public Component getTableCellEditorComponent(JTable table, Object object, boolean isSelected, int row, int column) {

			Log.println("Get comp");

			if(object == null) return this;
			DataCell cell = (DataCell) object;
			Log.println("Get comp: val=" + cell.value);
			this.setValue(cell);
			_originalValue = getValue();
			if(isSelected) this.setBorder(Color.red);
			else this.setBorder(Color.orange);
			return this;
		}
	}

	/**
	 * Shows a cell as two stacked text fields, param title above value; GridLayout with two rows
	 * fixed keeps two components in one column.
	 */
	private class CellWidget extends JPanel implements ActionListener {

		protected JTextField _param;
		protected JTextField _value;

		private DataCell _cell;

		public CellWidget() {
			super();
 			_cell = new DataCell();
			setLayout(new GridLayout(2, 2));

			_param = new JTextField();
			_param.setBorder(new LineBorder(Color.black, 1));
			_param.setOpaque(true);
			_param.setHorizontalAlignment(JLabel.CENTER);
			_param.setBackground(Color.decode("#EFF3FE"));
			_param.setForeground(Color.black);
			_param.addActionListener(this);
			add(_param);

			_value = new JTextField();
			_value.setBorder(new LineBorder(Color.black, 1));
			_value.setOpaque(true);
			_value.setHorizontalAlignment(JLabel.CENTER);
			_value.setBackground(Color.white);
			_value.setForeground(Color.black);
			_value.addActionListener(this);
			add(_value);


			setMinimumSize(new Dimension(50,50));
		}
		
		public void paint(Graphics g) {
			
			// Requests layout again on every paint so doLayout rescales the fonts to the size the
			// widget is painted at.
			this.revalidate();
			super.paint(g);
		}

		/**
		 * Holds a clone of the cell, but the Param is still the model's own; selecting all makes
		 * typing replace the old value.
		 */
		void setValue(DataCell cell2) {
			_cell = cell2.clone();
			_param.setText(_cell.param.title);
			setToolTipText(_cell.param.desc);
			_value.setText(_cell.value);
			
			_value.selectAll();
		}

		DataCell getValue() {
			// The title text is written into that shared Param, so the model's title changes even
			// before the edit is committed.
			_cell.value = _value.getText();
			_cell.param.title = _param.getText();
			return _cell.clone();
		}
		
		/**
		 * On Enter, copies both fields into the held cell.
		 */
		public void actionPerformed(ActionEvent ae) {
			_cell.value = _value.getText();
			_cell.param.title = _param.getText();
		}

		void setBorder(Color c) {
			_param.setBorder(new LineBorder(c, 1));
			_value.setBorder(new LineBorder(c, 1));
		}

		public void doLayout() {
			// scale the font to the cell height
			int height = (int) (0.4 * this.getHeight());
			Font font = _value.getFont();
			int fsize = font.getSize();
			if(fsize != height) {
				_param.setFont(new Font("Ariel", Font.PLAIN, height));
				_value.setFont(new Font("Ariel", Font.PLAIN, height));
			}

			super.doLayout();
		}
	}
}
