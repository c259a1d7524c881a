/*
 * Shows a grid of channel cells beside a column of row headers and under a row of channel headers,
 * placing the three parts with a SquareLayout. The row model supplies row labels, heights and
 * colours, and the data model supplies the channel columns, of which at most numChans starting at
 * startChan are shown. Row heights flow both ways: the row model sets them on both tables during
 * layout and on rowChanged events, and a drag in the row header is written back to the model
 * through rhrAction. Right-clicking a row header offers delete and colour actions, which update
 * both models so their rows stay aligned.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.EFTableModel;
import com.solvevex.facade.TableRowModel;
import com.solvevex.facade.TableRowModelEvent;
import com.solvevex.facade.TableRowModelListener;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.RowHeightResizer;
import com.solvevex.util.SquareLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
*
* Console grid: row headers on the left, channel headers on top,
* editable channel cells below them.
*
*/
@SuppressWarnings("serial")
class ConsoleView extends JPanel implements TableRowModelListener {
	/**
	 * Data model whose columns are shown in _table; the cell renderer also reads its per-row
	 * colours.
	 */
	EFTableModel _model;
	EFTableModel _rowModel;
	MyJTable _table;
	MyJTable _rowTable; // rowhead only display
	SquareLayout _layout;
	TableColumnModel _colModel;
	/**
	 * Holds the same object as _rowModel; this view registers on it to hear row height changes.
	 */
	TableRowModel _rowHeaderModel; //proxy for _rowModel
	/**
	 * Number of channels shown; doLayout divides the data table's width by it to size each column.
	 */
	int _numChans;

	public ConsoleView(final EFTableModel rowModel, 
			final EFTableModel model, int startChan, int numChans) {
	  	_model = model;
	  	_rowModel = rowModel;
	  	_numChans = numChans;
	    setLayout(_layout = new SquareLayout());
	    setOpaque(false);

	    _rowTable=new MyJTable(rowModel);    

	    _rowTable.setBackground(Color.lightGray);
	    _rowTable.setColumnSelectionAllowed(false);
	    _rowTable.setRowSelectionAllowed(false);
	    _rowTable.setCellSelectionEnabled(false);
	    _rowTable.setDefaultRenderer(String.class, new RowHeaderRenderer());
	    
	    JViewport rowView = new JViewport();
	    rowView.setView(_rowTable);

	    RowHeightResizer rhr = new RowHeightResizer(_rowTable,_table);
	    // Seed the header's row heights from the row model before any layout runs.
	    for (int row = 0; row < _rowModel.getRowCount(); row++) {
	    	_rowTable.setRowHeight(row, _rowModel.getRowHeight(row));
	    }
	    // After the user drags a row-header edge, rhrAction copies the new heights back into the
	    // row model.
	    rhr.addActionListener(new ActionListener() {
	    	public void actionPerformed(ActionEvent ae) {
	    		rhrAction();
	    	}
	    });

	    _rowTable.addMouseListener(new MouseAdapter() {
	    	public void mousePressed(MouseEvent me) {
	    		// Only a right click opens the row menu; other presses are ignored here.
	    		if (!Misc.isRightClick(me)) {
	    			return;
	    		}
	    		doRowMenu(me);
	    	}
	    });
	    
	    _rowHeaderModel = _rowModel;
	    _rowHeaderModel.addRowModelListener(this);

	    // Any change the row model reports invalidates and repaints the panel so header width and
	    // row heights are recomputed.
	    _rowModel.addTableModelListener(new TableModelListener() {
	    	public void tableChanged(TableModelEvent tme) {
	    	ConsoleView.this.invalidate();
	    	ConsoleView.this.repaint();
	    	}
	    });
	    
	    // A private column model lets this table show only a slice of the data model's columns.
	    _colModel = new DefaultTableColumnModel();
	    
	    Log.println("size is "+_model.getRowCount()+","+_model.getColumnCount());
	    _table = new MyJTable(_model,_colModel);
	    _table.setOpaque(true);
	    _table.setShowGrid(false);
	    _table.setGridColor(Color.black);
	    _table.setRowSelectionAllowed(false);
	    _table.setCellSelectionEnabled(true);
	    
	    _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    
	    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_table.setDefaultRenderer(String.class, new CellRenderer());
		_table.setDefaultEditor(String.class,  new CellEditor());
	    // Columns are taken from the data model starting at startChan; a null column ends the loop
	    // early, so fewer than numChans may be shown.
	    for (int i=0; i<numChans; i++) {
	    	int modelIndex = startChan + i;
	    	TableColumn tc = _model.getColumn(modelIndex);
	    	if (tc == null) {	    		
	    		break;
	    	}
	    	_table.addColumn(tc);
	    }
	    
	    // Reordering and resizing are off because doLayout fixes every column width itself.
	    JTableHeader jth = _table.getTableHeader();
	    jth.setReorderingAllowed(false);
	    jth.setResizingAllowed(false);
	    jth.setDefaultRenderer(new HeaderRenderer());

	    add(_table,"LowerRight");
	    add(_rowTable,"LowerLeft");
	    add(jth,"UpperRight");
	    
	    setBackground(Color.white);
	  }  

	/**
	 * Does nothing until the panel has a width and a model. Sizes the row header to fit its widest
	 * label, gives both tables the same row heights, lets SquareLayout place the parts, then
	 * splits the data table's width evenly among channels.
	 */
	public void doLayout() {
		if (getWidth()==0) {
			return;
		}
		if (_model==null) {
			return;
		}
		// Reserve 20 pixels above the grid for the channel header.
		_layout.setTopMargin(20);

		// Setup row head -----------------------
		TableColumnModel columnModel = _rowTable.getColumnModel();
		int col=0;
		int rhWidth=0;
	    for (int row = 0; row < _rowTable.getRowCount(); row++) {
	    	// Heights below 20 are raised to 20 and applied to both tables so header rows and data
	    	// rows line up.
	    	int rowHeight = _rowModel.getRowHeight(row);
	    	rowHeight=Math.max(20, rowHeight);
	    	_table.setRowHeight(row, rowHeight);
	    	_rowTable.setRowHeight(row, rowHeight);

	    	TableCellRenderer rend = _rowTable.getCellRenderer(row,col);
	    	Object value = _rowTable.getValueAt(row,col);
	    	Component comp = rend.getTableCellRendererComponent(_rowTable,value, false, false, row, col);
	    	if (comp!=null) {
	    	// Header width is the widest label's preferred width plus 20 pixels of padding; labels
	    	// of 40 and 65 give 85.
	    	rhWidth= Math.max(comp.getPreferredSize().width+20, rhWidth);
	    	}

	    }
	    // A header with no rows still gets 20 pixels.
	    rhWidth=Math.max(rhWidth,20);
	    _layout.setLeftMargin(rhWidth);
	    columnModel.getColumn(col);
	    setAllColumnWidths(_rowTable,rhWidth);
	    // The header is resized and repainted only when its width changed, not on every layout
	    // pass.
	    if (_rowTable.getWidth() != rhWidth) {
	    	_rowTable.setSize(new Dimension(rhWidth,_rowTable.getHeight()));
	    	_rowTable.setPreferredSize(new Dimension(rhWidth,_rowTable.getHeight()));
	    	repaint();
	    }
	    // The superclass layout must run first, since SquareLayout sets the data table's width
	    // read just below.
	    super.doLayout();

	 // Setup data col --------------------
	    int tableWidth = _table.getWidth();
	    // Integer division: 800 pixels over 6 channels gives 133 each, leaving 2 pixels unused.
	    int colWidth = tableWidth / _numChans;
	    setAllColumnWidths(_table,colWidth);
	    
	    _table.revalidate();
	}
	
	/**
	 * Height is the channel header height, or 20 before the header is laid out, plus every row's
	 * height from the row model; 20 plus three rows of 25 gives 95. Width stays whatever the panel
	 * currently has.
	 */
	public Dimension getPreferredSize() {
		int height = _table.getTableHeader().getHeight();
		if (height==0) height=20;
		for(int row=0; row<_rowTable.getRowCount(); row++) {
			height += _rowModel.getRowHeight(row);
		}
		
		return new Dimension(getWidth(),height);
	}
	
	/**
	 * Equal to the preferred size, so a parent layout that honours minimum size cannot squeeze the
	 * rows.
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	/**
	 * Runs after a row-header drag: reads each header row's new height, floors it at 20, stores it
	 * in the row model, then lays out again so the data table follows.
	 */
	void rhrAction() {
	    for (int row = 0; row < _rowTable.getRowCount(); row++) {
	    	int rowHeight = _rowTable.getRowHeight(row);
	    	rowHeight=Math.max(20, rowHeight);
	      _rowModel.setRowHeight(row,rowHeight);
	    }

	    doLayout();
	}
	
	/**
	 * Builds a popup with Delete and Color items for the row under the pointer; a press below the
	 * last row finds no row and shows nothing.
	 */
	void doRowMenu(MouseEvent me) {
		Point p = me.getPoint();
		int row = _rowTable.rowAtPoint(p);
		if (row==-1) {
			return;
		}
		// The label falls back to the row number when the first cell cannot be read as a String.
		String label = ""+row;
		try {
		label = (String)_rowTable.getValueAt(row,0);
		} catch (Exception ex) {}
		JPopupMenu popup = new JPopupMenu("");
		JMenuItem menuItem;
		
		popup.add(menuItem=new JMenuItem("Delete \""+label+"\""));
		// The row index travels on the menu item so the action handler knows which row to act on.
		menuItem.putClientProperty("row",new Integer(row));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JMenuItem jmi = (JMenuItem)ae.getSource();
				doDeleteRow((Integer)jmi.getClientProperty("row"));
			}
		});

		popup.add(menuItem=new JMenuItem("Color \""+label+"\""));
		menuItem.putClientProperty("row",new Integer(row));
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JMenuItem jmi = (JMenuItem)ae.getSource();
				doColorRow((Integer)jmi.getClientProperty("row"));
			}
		});

		
		popup.show(this, (int)p.getX(),(int)p.getY());
	}

	/**
	 * Asks for confirmation, then removes the row from the row model and shifts the data model's
	 * rows up at the same index so both stay aligned.
	 */
	private void doDeleteRow(int row) {
		if (!Teaboy.confirm(this,"DeleteRowConfirm")) {
			return;
		}
		_rowModel.rowDelete(row);
		_model.rowShiftUp(row);
	}

	/**
	 * Opens a colour chooser seeded with the row's colour, or white if it has none; cancelling
	 * returns null and changes nothing, otherwise both models receive the new colour.
	 */
	private void doColorRow(int row) {
		Color color = _rowModel.getRowColor(row);
		if (color==null) {
			color=Color.white;
		}
		color=JColorChooser.showDialog(_rowTable, "Pick color",color);
		if (color!=null) {
			_rowModel.setRowColor(row, color);
			_model.setRowColor(row, color);
		}
	}

	
	@Override
	public void rowAdded(TableRowModelEvent trme) {
	}
	
	@Override
	public void rowChanged(TableRowModelEvent trme) {
	    // Copies one row's height from the event source to both tables so they stay level.
	    int row = trme.getRowNumber();
	    TableRowModel src = trme.getSource();
	    int rowHeight = src.getRowHeight(row);
	    _rowTable.setRowHeight(row, rowHeight);
	    _table.setRowHeight(row, rowHeight);
	    repaint();
	}
	
	@Override
	public void rowDeleted(TableRowModelEvent trme) {
	}

	/**
	 * Setting preferred, minimum and maximum to one value pins each column at that width so the
	 * table cannot resize it.
	 */
	private static void setAllColumnWidths(JTable table, int width) {
		TableColumnModel cm = table.getColumnModel();
		for(int c=0; c<cm.getColumnCount(); c++) {
			TableColumn tc = cm.getColumn(c);
			tc.setPreferredWidth(width);
	    	tc.setMinWidth(width);
	    	tc.setMaxWidth(width);
		}
	}
	
	 /**
	  * Draws every channel header with one shared raised label; a non-String header value is shown
	  * as CH plus the column's view index, so the first shown column reads CH0.
	  */
	 private class HeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
		 private JLabel _label = new JLabel();
		 HeaderRenderer() {
			 	_label.setBackground(Color.lightGray);
			    _label.setOpaque(true);
			    _label.setHorizontalAlignment(JLabel.CENTER);
			    _label.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED,
			      Color.gray, Color.darkGray));
		 }
		 public Component getTableCellRendererComponent(JTable table, Object object,
				 boolean isSelected, boolean hasFocus, int row, int column) {
			 if (!(object instanceof String)) {
				 _label.setText("CH"+column);
				 return _label;
			 }
			 String s = (String) object;
		     _label.setText(s);
		     
		     return _label;
		}	  
	  }
	
	 /**
	  * Background order: the row's own colour from the row model, else a tint on odd rows, else
	  * white. The colour is set on the renderer and copied to the label, which is what gets drawn.
	  */
	 private class RowHeaderRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
		 private JLabel _label = new JLabel();
		 RowHeaderRenderer() {
			 	_label.setBackground(Color.lightGray);
			    _label.setOpaque(true);
			    _label.setHorizontalAlignment(JLabel.CENTER);
			    _label.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED,
			      Color.gray, Color.darkGray));
		 }
		 public Component getTableCellRendererComponent(JTable table, Object object,
				 boolean isSelected, boolean hasFocus, int row, int column) {
			 String s = (String) object;
			 Color bg = _rowModel.getRowColor(row);
			 if (bg!=null) {
				 setBackground(bg);
			 } else if (row % 2 == 1) {
				 setBackground(Misc.str2Color("#EFF3FE"));
			 } else {
				 setBackground(Color.white);
			 }
			 _label.setBackground(getBackground());
		     _label.setText(s);
		     
		     return _label;
		}	  
	  }

	/**
	 * One text pane is reused for every data cell. A non-String value only has its text set and
	 * keeps the border and background left by the previous cell drawn.
	 */
	private class CellRenderer extends JTextPane implements TableCellRenderer {
		CellRenderer() {
		      setOpaque(true);
		      SimpleAttributeSet sas = new SimpleAttributeSet();
		      StyleConstants.setAlignment(sas, StyleConstants.ALIGN_CENTER);
		      setParagraphAttributes(sas, false);
		}
		public String getValue() {
			return getText();
		}
		public void setValue(String s) {
			setText(s);
		}
		public Component getTableCellRendererComponent(JTable table, Object object,
				   boolean isSelected, boolean hasFocus, int row, int column) {
			  if (!(object instanceof String)) {
				  setValue(object.toString());
				  return this;
			  }
			  String s = (String) object;
			  // The selected cell gets a thicker, darker border.
			  if (isSelected) {
				  setBorder(new LineBorder(Color.darkGray,2));
			  } else {
				  setBorder(new LineBorder(Color.gray,1));
			  }
			  // Cell colour is the data model's row colour, lightened; rows without one alternate
			  // two fixed tints.
			  Color bg = _model.getRowColor(row);
			  if (bg==null) {
				  if (row % 2 == 1) {
					  setBackground(Misc.str2Color("#EFF3FE"));
				  } else {
					  setBackground(Misc.str2Color("#F0F0F0"));
				  }
			  } else {
				  setBackground(lighten(bg));
			  }
			  setValue(s);
			  return this;
	   	}
	  /**
	   * Moves each channel 99% of the way to 255, truncating: red 100 becomes 100 + (int)(155 *
	   * 0.99) = 253 and 0 becomes 252, so row colours show only as a faint tint.
	   */
	  private Color lighten(Color c) {
		  int red = c.getRed() + (int)((255 - c.getRed())*0.99);
		  int green = c.getGreen() + (int)((255 - c.getGreen())*0.99);
		  int blue = c.getBlue() + (int)((255 - c.getBlue())*0.99);
		  return new Color(red, green, blue);
	  }
	}	  
	
	/**
	 * Edits a cell as a centred text pane and tells the table through CellEditorListeners when
	 * editing ends. Losing focus commits the edit, and the pane's text is the value handed back to
	 * the table.
	 */
	class CellEditor extends JTextPane implements TableCellEditor, DocumentListener {
		private EventListenerList _listeners = new EventListenerList();
		public CellEditor() {
			addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent fe) {
					Log.println("lost focus");
					stopCellEditing();
				}
			});
			getDocument().addDocumentListener(this);
		      SimpleAttributeSet sas = new SimpleAttributeSet();
		      StyleConstants.setAlignment(sas, StyleConstants.ALIGN_CENTER);
		      setParagraphAttributes(sas, false);
		}
		String _originalValue;
		public String getValue() {
			return getText();
		}
		public void setValue(String s) {
			setText(s);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, 
				Object object, boolean isSelected, int row, int column) {
			  Log.println("Get comp");
			  // The border colour reflects whether the cell being edited is selected.
			  if (isSelected) {
				  setBorder(new LineBorder(Color.red,2));
			  } else {
				  setBorder(new LineBorder(Color.orange,2));
			  }
			  if (object instanceof String) {
				  setValue((String)object);
			  } else {
				  setValue(""+object);
			  }
			  return this;
		}
		public void changedUpdate(DocumentEvent de) {
			Log.println("changedUpdate");
		}
		public void insertUpdate(DocumentEvent de) {
			Log.println("insertUpdate");
		}
		public void removeUpdate(DocumentEvent de) {
			Log.println("removeUpdate");
		}
		
		public void cancelCellEditing() {
			Misc.showStack();
		    Log.println("cancel!");
		    fireEditingCanceled();
		}
		/**
		 * Always reports success, so the table accepts the typed text as the new value.
		 */
		public boolean stopCellEditing() {
		    Log.println("stop!");
			fireEditingStopped();
		    return true;
		}
		public Object getCellEditorValue() {
			Log.println("CE::getCellEditorValue["+getValue()+"]");
			return getValue();
		}
		/**
		 * Editing starts only from a mouse event with two or more clicks; key presses and single
		 * clicks never start it.
		 */
		public boolean isCellEditable(EventObject eo) {
		    Log.println("is editable?"+eo);
		    if (!(eo instanceof MouseEvent)) {
		    	return false;
		    }
		    MouseEvent me = (MouseEvent)eo;
		    Log.println("IS? "+me.getClickCount());
		    if (me.getClickCount()<2) {
		    	return false;
		    }
		    return true;
		}
		public boolean shouldSelectCell(EventObject eo) {
		    Log.println("should select?"+eo);
			return true;
		}
		public void addCellEditorListener(CellEditorListener l) {
			_listeners.add(CellEditorListener.class, l);
		}
		public void removeCellEditorListener(CellEditorListener l) {
			_listeners.remove(CellEditorListener.class, l);
		}
		
		private void fireEditingCanceled() {
			setValue(_originalValue); // user abandoned... nuke it
			        ChangeEvent ce = new ChangeEvent(this);
			    	Object[] list = _listeners.getListenerList();
			        // EventListenerList stores class and listener pairs; walking from the end
			        // notifies the most recently added listener first.
			        for (int i = list.length - 2; i >= 0; i -= 2) {
			          if (list[i] == CellEditorListener.class) {
			        	  ((CellEditorListener) list[i + 1]).editingCanceled(ce);
			          }
			        }
			      }
		private void fireEditingStopped() {
	        ChangeEvent ce = new ChangeEvent(this);
	    	Object[] list = _listeners.getListenerList();
	        for (int i = list.length - 2; i >= 0; i -= 2) {
	          if (list[i] == CellEditorListener.class) {
	            ((CellEditorListener) list[i + 1]).editingStopped(ce);
	          }
	        }
	      }
	}
}
