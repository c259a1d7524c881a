/*
 * Swing panel for choosing a song from the repository, shown in a modal option-pane dialog whose
 * title, buttons and contents depend on the Style given to the constructor. The constructor builds
 * the Title, Artist and Date fields. For styles other than SAVE it also builds filter combos and a
 * table over a SongTableModel, then calls reload, which loads the model, refills the combos and
 * applies their text through rescan. Clicking a row copies that song's fields into the info
 * fields, and a double click confirms the dialog. showDialog returns true only for the confirm
 * button; callers then read the fields through the getters.
 */
package com.solvevex.CalleLio;

import com.solvevex.repository.Repository;
import com.solvevex.repository.SongDescription;
import com.solvevex.util.DefaultDataKey;
import com.solvevex.util.FieldEdit;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.SwingWorker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.Box;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Document;

/**
 * Registers itself as a listener on its own table model so that each data change puts the table
 * back into the scroll pane in place of the loading label.
 */
public class SongChooser extends JPanel implements TableModelListener
{
/**
 * Style sets the dialog title, the label of the confirm button and the heading of the list
 * section; SAVE also drops the Delete button, the filters and the table.
 */
public static enum Style
   {
   NEW, OPEN, SAVE
   };

protected SongTableModel	_dataModel;

protected FieldEdit _infoTitle;

protected FieldEdit _infoArtist;

protected FieldEdit _infoDate;

protected JScrollPane _jsp;

protected JTable _table = null;

/**
 * Re-entry guard for rescan: setting filters or rescanning can fire combo and document events that
 * call rescan again, and while this is true those calls return at once.
 */
private boolean _locked = false;

/*
** option pane stuff for the dialog
*/
private JOptionPane _pane = null;

/**
 * Null until showDialog runs; setViewport and tableClicked test it before use.
 */
private JDialog     _dialog = null;

private ChooserCriterium	_nameCrit;

private ChooserCriterium	_titleCrit;

private ChooserCriterium	_artistCrit;

private ChooserCriterium	_dateCrit;

/**
 * Producer, label and tags act only as filters, while artist is both a filter and a table column.
 */
private ChooserCriterium	_producerCrit;

private ChooserCriterium	_labelCrit;

private ChooserCriterium	_tagsCrit;

private ChooserCriterium	_versionCrit;

private Style _style = Style.OPEN;

/**
 * Button labels are kept in fields because the pane's chosen value is compared against these same
 * strings, and tableClicked sets _optOkay as the value on a double click.
 */
private String		_optOkay;

private String		_optCancel;

private String		_optDel;

public boolean showDialog(Container parent)
   {
   _optDel = Teaboy.getUiLanguage("Delete");
   _optCancel = Teaboy.getUiLanguage("Cancel");
   _optOkay = Teaboy.getUiLanguage("Okay");
   String title = "Song Chooser";
   switch (_style)
      {
      case NEW:
         title = "New Song";
         _optOkay = Teaboy.getUiLanguage("Create");
         break;
      case OPEN:
         title = "Open Song";
         _optOkay = Teaboy.getUiLanguage("Open");
         break;
      case SAVE:
         title = "Save Song";
         _optOkay = Teaboy.getUiLanguage("Save");
         break;
      }
   String[] options = new String[]
   { _optOkay, _optCancel, _optDel };
   if (_style == Style.SAVE)
      {
      options = new String[]
      { _optOkay, _optCancel };
      }
   _pane = new JOptionPane(this, JOptionPane.QUESTION_MESSAGE,
         JOptionPane.OK_CANCEL_OPTION, null, options, _optOkay);
   // Pre-sets a value that is not a String; any non-String value fails the cast below, leaves
   // resultStr empty and makes the method return false.
   _pane.setValue(new Integer(0));
   _dialog = _pane.createDialog(parent, title);
   _dialog.pack();
   _dialog.setResizable(true);
   SwingUtilities.invokeLater(new Runnable()
      {
      public void run()
         {
         _pane.repaint();
         }
      }
            );
   // Stamps the date again when the dialog opens, because the stamp set in the constructor may be
   // older.
   if (_style == Style.NEW)
      {
      Date now = new Date();
      _infoDate.setText(Teaboy.formatDate(now));
      }
   String resultStr = "";
   for (; ; ) // repeat until user doesn't click del
      {
      // The dialog made by createDialog is modal, so this blocks until a button is pressed, the
      // window is closed, or tableClicked disposes it on a double click.
      _dialog.setVisible(true);
      Object obj = _pane.getValue();
      Log.println("obj class = " + (obj == null ? null : obj.getClass()) + " is [" + obj + "]");
      resultStr = "";
      try
         {
         resultStr = (String)obj;
         }
      catch (Exception e)
         {
         // ignore
         }
      // closing the dialog window leaves no value
      if (resultStr == null)
         {
         resultStr = "";
         }
      // Delete removes the selected songs and loops to show the dialog again; only the other
      // outcomes leave the loop.
      if (resultStr.equals(_optDel))
         {
         doDelete();
         continue;
         }
      break;
      }
   Log.println("returned " + resultStr);
   // Cancel, closing the window, or a non-String value all give false.
   if (resultStr.equals(_optOkay))
      {
      return true;
      }
   return false;
   }

public SongChooser(Style style)
   {
   _style = style;
   this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
   JComponent section = addSection(this, "Info:");
   section.setLayout(new BoxLayout(section, BoxLayout.Y_AXIS));
   _infoTitle = addTextField(section, "Title");
   section.add(Box.createVerticalStrut(2));
   _infoArtist = addTextField(section, "Artist");
   section.add(Box.createVerticalStrut(2));
   _infoDate = addTextField(section, "Date");
   if (_style == Style.NEW)
      {
      Date now = new Date();
      _infoDate.setText(Teaboy.formatDate(now));
      }
   // Caps the section height so the vertical BoxLayout does not stretch the info fields; in SAVE
   // style the vertical glue added below takes the spare space.
   section.setMaximumSize(new Dimension(3000, 40));
   // first: if SAVE, info section is all; else, add contents
   if (_style != Style.SAVE)
      {
      _dataModel = new SongTableModel();
      // filter criteria
      _titleCrit = new ChooserCriterium("Song", "Song");
      _artistCrit = new ChooserCriterium("Artist", "Artist");
      _dateCrit = new ChooserCriterium("Date", "Date", false, true);
      _producerCrit = new ChooserCriterium("Producer", "Producer");
      _labelCrit = new ChooserCriterium("Label", "Label");
      _tagsCrit = new ChooserCriterium("Tags", "Tags", true, false);
      _versionCrit = new ChooserCriterium("Version", "Version", true, false);
      // Columns are added in this order: Song, Artist, Date, Version.
      _dataModel.addColumn(_titleCrit);
      _dataModel.addColumn(_artistCrit);
      _dataModel.addColumn(_dateCrit);
      _dataModel.addColumn(_versionCrit);
      section = addSection(this, "Filters:");
      // buildCombo also registers each criterion as a filter on the model.
      section.add(buildCombo(_artistCrit));
      section.add(buildCombo(_producerCrit));
      section.add(buildCombo(_labelCrit));
      section.add(buildCombo(_tagsCrit));
      section.setMaximumSize(new Dimension(3000, 40));
      switch (_style)
         {
         case NEW:
            section = addSection(this, "Templates:");
            break;
         case OPEN:
            section = addSection(this, "Existing Songs:");
            break;
         case SAVE:
            section = addSection(this, "Songs:");
            break;
         default:
            section = addSection(this, "<unknown style!!!>:");
            break;
         }
      // The table is not yet placed in the scroll pane; reload shows a loading label there first,
      // and tableChanged swaps the table in.
      _table = new JTable(_dataModel);
      _table.addMouseListener(new MouseAdapter()
         {
         public void mouseClicked(MouseEvent me)
            {
            tableClicked(me);
            }
         });
      JTableHeader header = _table.getTableHeader();
      header.setUpdateTableInRealTime(true);
      header.addMouseListener(new ColumnListener());
      _jsp = new JScrollPane();
      _jsp.setPreferredSize(new Dimension(300, 200));
      section.add(_jsp);
      // Registered before reload so that the fireTableDataChanged at the end of the load reaches
      // tableChanged.
      _dataModel.addTableModelListener(this);
      reload();
      }
   else
      {
      this.add(Box.createVerticalGlue());
      }
   this.setVisible(true);
   }

public String getTitle()
   {
   return _infoTitle.getText();
   }

public void setTitle(String s)
   {
   _infoTitle.setText(s);
   }

public String getArtist()
   {
   return _infoArtist.getText();
   }

public void setArtist(String s)
   {
   _infoArtist.setText(s);
   }

public String getDate()
   {
   return _infoDate.getText();
   }

public void setDate(String s)
   {
   _infoDate.setText(s);
   }

private FieldEdit addTextField(Container cont, String name)
   {
   // The field's data key uses the same name as its label.
   DefaultDataKey dataKey = new DefaultDataKey(name);
   FieldEdit fe = new FieldEdit(name, dataKey);
   fe.setPreferredSize(new Dimension(400, 30));
   fe.setMinimumSize(new Dimension(400, 30));
   fe.setKeyWidth(100);
   fe.setValueColor(Color.blue);
   cont.add(fe);
   return fe;
   }

private JComponent addSection(Container cont, String title)
   {
   JPanel panel = new JPanel();
   panel.setBorder(new TitledBorder(title));
   panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
   cont.add(panel);
   return panel;
   }

/**
 * Both a combo selection and every edit of the combo's text call rescan, so the table is filtered
 * as the user types.
 */
private JComponent buildCombo(final ChooserCriterium crit)
   {
   _dataModel.addFilter(crit);
   final JComboBox cb = crit.getCombo();
   cb.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent ae)
         {
         rescan();
         }
      }
         );
   // The custom editor's getItem returns the document's current text, which rescan reads as the
   // filter.
   MyComboBoxEditor editor = new MyComboBoxEditor();
   cb.setEditor(editor);
   cb.setEditable(true);
   editor.getDocument().addDocumentListener(new DocumentListener()
      {
      public void changedUpdate(DocumentEvent de)
         {
         rescan();
         }

      public void insertUpdate(DocumentEvent de)
         {
         rescan();
         }

      public void removeUpdate(DocumentEvent de)
         {
         rescan();
         }
      }
          );
   JPanel panel = new JPanel();
   panel.setBorder(new TitledBorder(crit.getHeader()));
   panel.add(cb);
   return panel;
   }

/**
 * Repacks the dialog so it resizes between the loading label and the table.
 */
private void setViewport(JComponent comp)
   {
   _jsp.setViewportView(comp);
   if (_dialog != null)
      {
      _dialog.pack();
      }
   repaint();
   }

public void tableChanged(TableModelEvent e)
   {
   Log.println("table changed!");
   setViewport(_table);
   }

protected void reload()
   {
   // With no table, as in SAVE style, there is nothing to load.
   if (_table == null)
      {
      return;
      }
   Log.println("starting reload");
   JLabel warning = new JLabel("loading...");
   warning.setHorizontalAlignment(SwingConstants.CENTER);
   warning.setVerticalAlignment(SwingConstants.CENTER);
   warning.setPreferredSize(new Dimension(400, 200));
   setViewport(warning);
   // construct loads the model's data; finished then refills each filter combo from the loaded
   // values, reapplies the filters and fires the change that shows the table.
   final SwingWorker t = new SwingWorker()
      {

      public Object construct()
         {
         Log.println("starting reloadLater");
         _dataModel.reload();
         return null;
         }

      public void finished()
         {
         Log.println("starting reloadDone");
         for (ChooserCriterium crit : _dataModel.getFilters())
            {
            ArrayList<String> list = crit.getValues();
            String oldFilter = null;
            // The selection is saved before removeAllItems clears it, and it is restored after the
            // refill only if there was one.
            Object oldSelection = crit.getCombo().getSelectedItem();
            if (oldSelection != null)
               {
               oldFilter = (String)oldSelection;
               }
            crit.getCombo().removeAllItems();
            for (String s : list)
               {
               crit.getCombo().addItem(s);
               }
            if (oldFilter != null)
               {
               crit.getCombo().setSelectedItem(oldFilter);
               }
            }
         // Applies the restored filter text before the data-changed event triggers tableChanged,
         // which replaces the loading label with the table.
         rescan();
         _dataModel.fireTableDataChanged();
         }
      }
      ;
   t.start();
   }

protected void rescan()
   {
   Log.println("rescan start " + _locked + " +++++++");
   if (_locked)
      {
      return;
      }
   _locked = true;
   for (ChooserCriterium crit : _dataModel.getFilters())
      {
      // Reads the editor's live text rather than the selected item, so typed text that matches no
      // entry still filters; null becomes an empty filter.
      String filter = (String)crit.getCombo().getEditor().getItem();
      if (filter == null)
         {
         filter = "";
         }
      crit.setFilter(filter);
      }
   // Model errors are reported rather than thrown, so the lock below is still released.
   try
      {
      _dataModel.rescan();
      }
   catch (Exception e)
      {
      Misc.reportException(e, "Error loading gear list.");
      }
   Log.println("rescan end -------");
   _locked = false;
   repaint();
   }

/**
 * Text field used as a combo editor; both getText and getItem read the whole document and fall
 * back to the field's text if that read fails.
 */
class MyComboBoxEditor extends JTextField implements ComboBoxEditor
   {
   public String getText()
      {
      Document doc = this.getDocument();
      String s = super.getText();
      try
         {
         s = doc.getText(0, doc.getLength());
         }
      catch (Exception e)
         {
         e.printStackTrace();
         }
      return s;
      }

   public Object getItem()
      {
      Document doc = this.getDocument();
      String s = this.getText();
      try
         {
         s = doc.getText(0, doc.getLength());
         }
      catch (Exception e)
         {
         e.printStackTrace();
         }
      return s;
      }

   /**
    * A value that is not a String fails the cast, and the editor then keeps its current text.
    */
   public void setItem(Object obj)
      {
      try
         {
         setText((String)obj);
         }
      catch (Exception e)
         {
         }
      }

   public Component getEditorComponent()
      {
      return this;
      }
   }

public void doDelete()
   {
   // Returns with no confirmation prompt when no rows are selected.
   int[] indices = _table.getSelectedRows();
   if (indices.length < 1)
      {
      return;
      }
   boolean checkDel = Teaboy.confirm(this, "DeleteSongConfirm");
   // else go ahead and delete:
   if (!checkDel)
      {
      return;
      }
   // Descriptions are collected for all selected rows before any removal, so every row index read
   // from the table is used against the same model state.
   ArrayList<SongDescription> sdescs = new ArrayList<SongDescription>();
   for (int row : indices)
      {
      sdescs.add(_dataModel.getSongDescription(row));
      }
   for (SongDescription sdesc : sdescs)
      {
      // Rows with no description are skipped.
      if (sdesc == null)
         {
         continue;
         }
      Log.println("deleting " + sdesc.getName());
      // Removed from the repository first, then from the model; the rescan afterwards refreshes
      // the view.
      Repository.deleteSong(sdesc);
      _dataModel.removeEntry(sdesc);
      }
   rescan();
   }

/**
 * Any click on a selected row fills the info fields; in NEW style the date keeps today's stamp. A
 * double click sets the confirm label as the pane value and disposes the dialog, so the blocked
 * setVisible in showDialog returns and yields true.
 */
public void tableClicked(MouseEvent me)
   {
   int clickCount = me.getClickCount();
   Log.println("Table clicks! " + clickCount);
   SongDescription sdesc = getSongDescription();
   if (sdesc == null)
      {
      return; // nothing selected
      }
   Log.println("name is " + sdesc.getName());
   _infoTitle.setText(sdesc.getField("Song"));
   _infoArtist.setText(sdesc.getField("Artist"));
   if (_style != Style.NEW)
      {
      _infoDate.setText(sdesc.getField("Date"));
      }
   if (clickCount == 2 && _dialog != null)
      {
      _pane.setValue(_optOkay);
      _dialog.dispose();
      }
   }

public SongDescription getSongDescription()
   {
   // getSelectedRow gives the lowest selected row, or -1 when nothing is selected, which returns
   // null.
   int selected = _table.getSelectedRow();
   if (selected < 0)
      {
      return null;
      }
   return _dataModel.getSongDescription(selected);
   }

/**
 * Header click handler: it maps the clicked x position to a view column and then to its model
 * index, so sorting follows the right column even after columns are reordered.
 */
class ColumnListener extends MouseAdapter
   {

   public void mouseClicked(MouseEvent e)
      {
      TableColumnModel colModel = _table.getColumnModel();
      int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
      int modelIndex = colModel.getColumn(columnModelIndex).getModelIndex();
      if (modelIndex < 0)
         {
         return;
         }
      _dataModel.doSort(modelIndex);
      _table.repaint();
      }
   }
}
