/*
 * Shows a filterable, sortable gear table and passes the chosen row's description to a
 * GearCreator. The constructor builds the filter combo boxes and the table, then starts a
 * background load. When loading ends, reloadDone runs on the event thread: it refills the combos
 * and calls rescan, which copies each combo's edited text into its criterion and has the model
 * refilter. showDialog wraps the panel in a dialog with Done and Add buttons, and Add or a
 * double-click hands the selected row to the creator.
 */
package com.solvevex.CalleLio;

import com.solvevex.repository.GearDescription;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

@SuppressWarnings("serial")
public class GearChooser extends JPanel implements TableModelListener {

	protected GearTableModel _dataModel;
	protected JScrollPane _jsp;
	protected JTable _table;
	protected JDialog _dialog = null;
	/**
	 * True while rescan is running; a nested call made during that time returns at once without
	 * refiltering.
	 */
	private boolean _locked = false;
	private GearCreator _gearCreator;


	public GearChooser (GearCreator gearCreator) {
		super();
		_gearCreator = gearCreator;
		JPanel f = this;
		f.setLayout(new BoxLayout(f, BoxLayout.Y_AXIS));
		_dataModel = new GearTableModel();


		// Each criterion pairs a header label with the gear field name it reads.
		ChooserCriterium modelCrit = new ChooserCriterium("Model", "model");
		ChooserCriterium manufacturerCrit = new ChooserCriterium("Manufacturer", "manufacturer");
		ChooserCriterium descCrit = new ChooserCriterium("Description", "description");
		ChooserCriterium tagsCrit = new ChooserCriterium("Tags", "tags", true, false);
		ChooserCriterium stageCrit = new ChooserCriterium("Stage", "stage");
		stageCrit.setRenderer(new StageRenderer());
		ChooserCriterium versionCrit = new ChooserCriterium("Version", "version");

		// Only model, manufacturer and description become table columns; stage and tags act only
		// as filters, through buildCombo.
		_dataModel.addColumn(modelCrit);
		_dataModel.addColumn(manufacturerCrit);
		_dataModel.addColumn(descCrit);

		Container topControls = addSection(this, "Filters:");
		topControls.add(buildCombo(modelCrit));
		topControls.add(buildCombo(manufacturerCrit));
		topControls.add(buildCombo(stageCrit));
		topControls.add(buildCombo(tagsCrit));
		topControls.setMaximumSize(new Dimension(3000, 40));

		Container controls = addSection(this, "Gear:");

		_table = new JTable(_dataModel);
		{
			// Binds Enter to "none" in all three input maps, so pressing Enter in the table does
			// not move the row selection.
			_table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
			_table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
			_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
		}

		_table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				tableClicked(me);
			}
		});

		// Per-column renderers, such as StageRenderer, are applied here; the Object renderer below
		// covers every other cell.
		_dataModel.applyRenderers(_table);

		_table.setDefaultRenderer(Object.class, new CellRenderer());
		JTableHeader header = _table.getTableHeader();
		header.setUpdateTableInRealTime(true);
		header.addMouseListener(new ColumnListener());

		// The scroll pane starts empty; setViewport fills it, first with the loading label and
		// later with the table.
		_jsp = new JScrollPane();
		_jsp.setPreferredSize(new Dimension(300, 200));
		controls.add(_jsp);
		f.setVisible(true);

		// Removes the Enter entries added above from the focused and window maps, leaving only the
		// ancestor-of-focused entry in this table's maps.
		_table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		_table.getInputMap(JComponent.WHEN_FOCUSED).remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

		// Registered before reload, so the fireTableDataChanged at the end of reloadDone reaches
		// tableChanged, which swaps the table in for the loading label.
		_dataModel.addTableModelListener(this);
		reload();
		
		this.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				_dialog.getRootPane().repaint();
			};
			
		});
	}
	
	
	/**
	 * Always returns true. Done is listed first and is the default button.
	 */
	public boolean showDialog (Container parent) {

		JOptionPane pane = null;
		{
			String optAdd = "Add";
			String optDone = "Done";
			String[] options = new String[]{optDone, optAdd};
			pane =
					new JOptionPane (this, JOptionPane.QUESTION_MESSAGE,
									 JOptionPane.OK_CANCEL_OPTION, null,
									 options, optDone);
		}

		_dialog = pane.createDialog(parent, "Gear Chooser");
		_dialog.setResizable(true);
		_dialog.setMinimumSize(new Dimension(100, 100 ));

		// setVisible blocks until the dialog closes. Add runs doCreate and reopens the dialog.
		// Done ends the loop, and so does any null or non-string value, because it throws inside
		// the try.
		for (;;) {
			_dialog.setVisible(true);
			Object obj = pane.getValue();
			try {
				Log.println("obj class = "+obj.getClass()+" is ["+obj+"]");
				String resultStr = (String)obj;
				if (resultStr.equals("Add")) {
					doCreate();
					_dialog.toFront();
					grabFocus();
					continue;
				}
			} catch (Exception e) {
			}
			break;
		}


		
		return true;
	}


	/**
	 * Does nothing when no row is selected; the result of addUnit is ignored.
	 */
	protected void doCreate() {
		GearDescription desc = getGear();
		if (desc == null) {
			return;
		}
		String gearName = desc.getName();
		System.err.println("Dialog worked! ["+gearName+"]");

		_gearCreator.addUnit(desc);
	}


	private JComponent addSection(Container cont, String str) {
		JPanel jp = new JPanel();
		jp.setBorder(new TitledBorder(str));
		jp.setLayout(new BoxLayout(jp, BoxLayout.X_AXIS));
		cont.add(jp);
		return jp;
	}


	/**
	 * Registers the criterion as a filter and makes its combo editable. Both a selection change
	 * and every edit of the editor text rerun rescan, so the table refilters as the user types.
	 */
	private JComponent buildCombo(final ChooserCriterium crit) {
		_dataModel.addFilter(crit);
		final JComboBox cb = crit.getCombo();
		cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rescan();
			}
		});
		final MyComboBoxEditor editor = new MyComboBoxEditor();
		cb.setEditor(editor);
		cb.setEditable(true);
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent de) {
				rescan();
			}

			public void insertUpdate(DocumentEvent de) {
				rescan();
			}

			public void removeUpdate(DocumentEvent de) {
				rescan();
			}
		});


		JPanel jp = new JPanel();
		jp.setBorder(new TitledBorder(crit.getHeader()));
		jp.add(cb);

		return jp;
	}


	/**
	 * Sorts the model by the clicked header. The view column is mapped to its model index, so
	 * sorting still hits the right field after columns are dragged.
	 */
	class ColumnListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			TableColumnModel colModel = _table.getColumnModel();
			int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
			int modelIndex       = colModel.getColumn(columnModelIndex).getModelIndex();
			if (modelIndex < 0)
				return;
			_dataModel.doSort(modelIndex);
			_table.repaint();
		}
	}


	/**
	 * Once the dialog exists, packing resizes it to fit the new viewport content.
	 */
	private void setViewport(JComponent comp) {
		_jsp.setViewportView(comp);
		if (_dialog != null) {
			_dialog.pack();
		}
		repaint();
	}


	/**
	 * Any model change puts the table back in the viewport, which replaces the loading label after
	 * a reload.
	 */
	public void tableChanged(TableModelEvent e) {
		Log.println("table changed!");
		setViewport(_table);
	}


	/**
	 * 
	 * @category Loading methods
	 * 
	 */
	protected void reload() {
		// Shows a loading label and loads on a new thread, so the event thread is not blocked
		// while the model reloads.
		Log.println("starting reload");

		JLabel warning = new JLabel("loading...");
		warning.setHorizontalAlignment(SwingConstants.CENTER);
		warning.setVerticalAlignment(SwingConstants.CENTER);
		setViewport(warning);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				reloadLater();
			}
		});
		thread.start();
	}
	
	
	/**
	 * Runs on the background thread; reloadDone is queued to the event thread because it changes
	 * Swing components.
	 */
	protected void reloadLater() {
		Log.println("starting reloadLater");
		_dataModel.reload();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reloadDone();
			}
		});
	}


	protected void reloadDone() {
		Log.println("starting reloadDone");
		// Refill the filter menus, keeping each previous selection.
		for (ChooserCriterium crit : _dataModel.getFilters()) {
			ArrayList<String> list = crit.getValues();
			// The old selection is read before removeAllItems, since clearing the items also
			// clears the selection.
			String oldFilter = null;
			Object oldSelection = crit.getCombo().getSelectedItem();
			if (oldSelection != null) {
				oldFilter = (String) oldSelection;
			}

			crit.getCombo().removeAllItems();
			for (String s : list) {
				crit.getCombo().addItem(s);
			}
			if (oldFilter != null) {
				crit.getCombo().setSelectedItem(oldFilter);
			}
		}

		// Filters are applied before the change event so the table first appears already filtered.
		rescan();

		_dataModel.fireTableDataChanged();
	}


	/**
	 * Reads each editor's text rather than the selected item, so partly typed text filters too; a
	 * null becomes an empty filter. A failure in the model's rescan is reported, and the lock is
	 * still released afterwards.
	 */
	protected void rescan() {
		Log.println("rescan start "+_locked+" +++++++");
		if (_locked) {
			return;
		}
		_locked = true;
		for (ChooserCriterium crit : _dataModel.getFilters()) {
			String filter = (String)crit.getCombo().getEditor().getItem();
			if (filter == null) {
				filter = "";
			}
			crit.setFilter(filter);
		}
		try {
			_dataModel.rescan();
		} catch (Exception e) {
			Misc.reportException(e, "Error loading gear list.");
		}
		Log.println("rescan end -------");
		_locked = false;
		repaint();
	}
	

	/**
	 * Only a click count of exactly two adds the selected gear; single clicks just select.
	 */
	public void tableClicked(MouseEvent me) {
		int clickCount = me.getClickCount();
		Log.println("Table clicks! "+clickCount);
		if (clickCount == 2) {
			doCreate();
		}
	}
	
	
	/**
	 * The view row is used directly as the model row; no row sorter is installed, and sorting
	 * reorders the model itself.
	 */
	public GearDescription getGear() {
		int selected = _table.getSelectedRow();
		if (selected < 0) {
			return null;
		}
		return _dataModel.getGearEntry(selected);
	}


	/**
	 * 
	 * Editable text box for combo boxes. 
	 */
	class MyComboBoxEditor extends JTextField implements ComboBoxEditor {

		public MyComboBoxEditor () {
			super();
		}

		
		public String getText() {
			Document doc = getDocument();
			String s = super.getText();
			try {
				s = doc.getText(0, doc.getLength());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}


		@Override
		public Object getItem() {
			Document doc = getDocument();
			String s = getText();
			try {
				s = doc.getText(0, doc.getLength());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}


		@Override
		public void setItem(Object obj) {
			try {
				String s = (String)obj;
				setText(s);
			} catch (Exception e) {
			}
		}


		@Override
		public Component getEditorComponent() {
			return this;
		}
	}


	/**
	 * Colors stage text red for Alpha, orange for Beta and black otherwise. It is not opaque, so
	 * the table background shows through, and it returns null for non-string values.
	 */
	private class StageRenderer extends JLabel implements TableCellRenderer {

		StageRenderer() {
			setOpaque(false);
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object object, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (! (object instanceof String)) {
				return null;
			}
			String s = (String) object;
			setText(s);
			setForeground(Color.black);
			if (s.equals("Alpha")) {
				setForeground(Color.red);
			}
			if (s.equals("Beta")) {
				setForeground(Color.orange);
			}
			return this;
		}
	}


	/**
	 * Sets the text color from the row's stage field: Final, Beta and Alpha get their own colors,
	 * and any other stage gets the unknown color. It is opaque so that the selected or white
	 * background is painted.
	 */
	private class CellRenderer extends JLabel implements TableCellRenderer {

		CellRenderer() {
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object object, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (! (object instanceof String)) {
				return null;
			}
			GearDescription gdesc = _dataModel.getGearEntry(row);
			String stage = gdesc.getField("stage");

			String s = (String) object;
			setText(s);
			setForeground(Teaboy.STAGE_COLOR_UNKNOWN);
			if (stage.equals("Final")) {
				setForeground(Teaboy.STAGE_COLOR_FINAL);
			}
			if (stage.equals("Beta")) {
				setForeground(Teaboy.STAGE_COLOR_BETA);
			}
			if (stage.equals("Alpha")) {
				setForeground(Teaboy.STAGE_COLOR_ALPHA);
			}
			if (isSelected) {
				setBackground(Teaboy.AQUAMAC);
			} else {
				setBackground(Color.white);
			}

			return this;
		}
	}
}
