/*
 * Drives the song's console page: it wraps the song's console rows and channel data in two table
 * models, seeds them with 24 channels and a fixed set of named rows the first time, and builds
 * ConsoleEditor views over them. Channels are split into sheets of channels-per-line times
 * lines-per-page, and makeSheet builds the editor for one sheet from its first channel. Menu and
 * toolbar actions add rows or channels, remove channels or set channels per line, and most then
 * rebuild the editor through resetEditor. becameVisible and becameInvisible register and withdraw
 * the menu and toolbar entries.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.EFTableModel;
import com.solvevex.song.Song;
import com.solvevex.teaboy.TeaboyException;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.Action;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.text.NumberFormatter;

import org.w3c.dom.Element;

//
//	user interface for filling in console page
//
class ConsolePage extends SongEditPage {
    
    //------------------------------------------------------------------------
    //	private data
    //------------------------------------------------------------------------

    private boolean _modified = false;

	/**
	 * Serves both as the key the menu is registered under and as the prefix of sheet names.
	 */
	private final static String CONSOLE_MENU_NAME = "Console";

	/**
	 * With these defaults each sheet holds 8 × 2 = 16 channels.
	 */
	private int	_chansPerLine = 8;
	private int	_linesPerPage = 2;
	
	//	components
	
	private ConsoleEditor	_editor;
	
    //	toolbar stuff
	
	private JMenu _menu = null;
	
    //	table model
	EFTableModel		_rowModel;
	EFTableModel		_model;
	
	//	actions
	Action          _actionAddRow;
	Action			_actionAddChannels;
	Action			_actionRemoveChannels;


    //------------------------------------------------------------------------
    //	constructor
    //------------------------------------------------------------------------
	
	public	ConsolePage(SongEdit songEdit) {
		super(songEdit, Teaboy.getUiLanguage(CONSOLE_MENU_NAME), true);
		
		Song	song = getSong();
		// Read before the models are built, to know whether the song already had console data.
		boolean		needInit = !song.hasConsole();
		
		Element rowsElem = song.getConsoleRows();
		_rowModel = new EFTableModel(rowsElem);
		
		Element consoleElem = song.getConsole();
		_model = new EFTableModel(consoleElem);
						
		int	colCount = _rowModel.getColumnCount();
		// The row model holds a single column of row names; it is created when the model has none.
		if(colCount == 0) {	// first time through only
			_rowModel.addColumn(new TableColumn());
		}
		
		int	rowCount = _rowModel.getRowCount();
		// Example: on a fresh song this adds CH 1 to CH 24 and ten rows; heights below 20, such as
		// the zeros, become 20, while Insert keeps 60.
		if(needInit || rowCount == 0) {
			
    		for(int i = 0; i < 24; ++i) doAddChannel();
    		
    		addRow("Mic Lines", 0);
    		addRow("Mic Input", 0);
    		addRow("SF Label", 40);
    		addRow("Line In", 0);
    		addRow("Insert", 60);
    		addRow("Group Out", 0);
    		addRow("MT Input", 0);
    		addRow("MT Return", 0);
    		addRow("Tape Mon", 20);
    		addRow("LF Label", 40);
    		needInit = true;
		}
		
		if(needInit)
			while(_rowModel.getRowCount() < 6) doAddRow();
		
		colCount = _model.getColumnCount();
		Log.println("colCount="+colCount);
		
		setBorder(null);
		
		initActions();
        // Starts in the hidden state: menu disabled, no toolbar section, no editor or sheet, until
        // becameVisible runs.
        becameInvisible();
		
	}

    //------------------------------------------------------------------------
    //	methods
    //------------------------------------------------------------------------
    public void destroy() {
        // Withdraws the menu that initActions registered under this name.
        Menus.removeByName(CONSOLE_MENU_NAME);
    	removeAll();
    	_editor = null;
    	}
    
    /**
     * Creates the console menu and its four actions; becameVisible also puts the three editing
     * actions on the toolbar. Each editing action rebuilds the editor afterwards so the view
     * reflects the changed models.
     */
    private void initActions() {
		_menu = new JMenu(Teaboy.getActionLanguage("consoleMenu"));
		Menus.add(_menu, CONSOLE_MENU_NAME);
		
		_actionAddRow =
			new TeaboyAction("consoleAddRow") {
					public void actionPerformed(ActionEvent ae) {
						doAddRow(); resetEditor();
					}
				};
		_menu.add(_actionAddRow);
			
		_actionAddChannels =
			new TeaboyAction("consoleAddChannel") {
					public void actionPerformed(ActionEvent ae) {
						doAddChannels(); resetEditor();
					}
				};
		_menu.add(_actionAddChannels);

		_actionRemoveChannels =
			new TeaboyAction("consoleRemoveChannel") {
					public void actionPerformed(ActionEvent ae) {
						_editor.doRemoveChannels(); resetEditor();
					}
				};
		_menu.add(_actionRemoveChannels);
		
		Action	actionGetInfo =
			new TeaboyAction("consoleInfo") {
					public void actionPerformed(ActionEvent ae) {
						doGetInfo();
					}
				};
		_menu.add(actionGetInfo);
		}
	
	//	append a row with the given name and height; unnamed rows get "row N"
	int	addRow(String name, int rowht) {
		// Both models grow by one row together so row names and channel cells stay aligned; the
		// new row is the last index.
		int			rowCount = _rowModel.getRowCount();
		++rowCount;
		_rowModel.setRowCount(rowCount);
		_model.setRowCount(rowCount);
		int	row = rowCount - 1;
		_rowModel.setValueAt(name, row, 0);
		int	rowHeight = Math.max(20, rowht);
		_rowModel.setRowHeight(row, rowHeight);
		
		// Every null or blank name, including the new one when name is null, is replaced by its
		// zero-based index, so the third unnamed row becomes "row 2".
		for(int r = 0; r < _rowModel.getRowCount(); ++r) {
			Object	val = _rowModel.getValueAt(r, 0);
			if(val == null || val.equals(""))
				_rowModel.setValueAt("row " + r, r, 0);
			}
		
		repaint();
		return row;
		}
	
	boolean	doAddRow() {
		int	row = addRow(null, 0);
		if(row >= 0) return true;
		return false;
	}
	
	boolean	doAddChannel() {
		TableColumn	tc = new TableColumn();
		// The header is one-based from the current count: with 24 columns the new one is CH 25.
		tc.setHeaderValue("CH " + (_model.getColumnCount() + 1));
		_model.addColumn(tc);
		return true;
	}
	public void doAddChannels() {
		String s = JOptionPane.showInputDialog(this, "how many new channels?");
		if(s == null || s.equals("")) return;
		Integer count = Misc.str2Integer(s);
		if(count == null) return;
		
		for(int i = 0; i < count.intValue(); ++i) doAddChannel();
	}
	public void setChansPerLine(int cpl) { _chansPerLine = cpl; }
	public void setLinesPerPage(int lpp) { _linesPerPage = lpp; }
	
	public void resetEditor() {
		Log.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		// Rebuilds from channel 0 with the current layout settings; on failure the exception is
		// reported and the old editor stays in place.
		ConsoleEditor	newEditor = null;
		try {
			newEditor =
				new ConsoleEditor(_rowModel, _model, 0, _chansPerLine, _linesPerPage);
		} catch(TeaboyException te) {
			Misc.reportException(te, "Updating editor");
			return;
		}
		if(_editor != null) remove(_editor);
		_editor = newEditor;
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The minimum size is half the screen in each dimension.
		Dimension	editSizeMin = new Dimension(screenSize.width / 2, screenSize.height / 2);
		
		_editor.setMinimumSize(editSizeMin);
		_editor.revalidate();
		repaint();
		super.refresh();

		Log.println("-----------------------------------------------------------");
	}

    public void		becameVisible() {
        removeAll();
        // Rebuilds the sheet for the current sheet number, then enables the menu and adds the
        // editing actions to a toolbar section named after the page.
        Sheet sheet = makeSheet(getSheetNum());
        setSheet(sheet);
        Log.println("Here I come to save the day!!!!");
        _menu.setEnabled(true);
        ToolBar.add(getPageName(), _actionAddRow);
		ToolBar.add(getPageName(), _actionAddChannels);
		ToolBar.add(getPageName(), _actionRemoveChannels);
		}

    public void		becameInvisible() {
        Log.println("Sleep at last!!!!");
        _menu.setEnabled(false);
		ToolBar.removeSection(getPageName());
		removeAll();
		_editor = null;
		setSheet(null);
		}

    public int  getSheetCount() {
	    // Ceiling division: 24 channels at 16 per sheet gives (24 + 15) / 16 = 2 sheets.
	    int	chansPerPage = _chansPerLine * _linesPerPage;
	    int	columnCount = _model.getColumnCount();
	    return (columnCount + chansPerPage - 1) / chansPerPage;
        }
        
    public String   getSheetName(int sheetNum) {
        return CONSOLE_MENU_NAME + " " + (sheetNum + 1);
        }
    
    public Sheet    makeSheet(int sheetNum) {
        
        Log.println("#"+sheetNum);
        Sheet	sheet = new Sheet(getSong(), getPageName(), sheetNum);

        // First channel of the sheet: sheet 1 with 8 per line and 2 lines starts at 16, where
        // sheet 0's editor stopped.
        int	startChan = sheetNum * _chansPerLine * _linesPerPage;
        ConsoleEditor	newEditor = null;
        try {
            newEditor =
                new ConsoleEditor(_rowModel, _model, startChan, _chansPerLine, _linesPerPage);
        } catch(TeaboyException te) {
            Misc.reportException(te, "Updating editor");
            return null;
        }
        if(_editor != null) remove(_editor);
        _editor = newEditor;
        
        sheet.setContent(_editor);
        sheet.setLandscape(true);
        
        return sheet;
    }

    public boolean  isPrintable(PrintPrefs prefs) {
        return prefs.printConsole();
    }

    private void    doGetInfo() {
        ConsoleInfo       cinfo = new ConsoleInfo();
        cinfo.showDialog(SwingUtilities.getWindowAncestor(this),
                "Console Info: ", true);
        Log.println("done!");

        // Reads the field once showDialog has returned.
        cinfo.doCPL();
    }
    
    class ConsoleInfo extends TeaboyInfo {
        
        JFormattedTextField _chanPerLine;
        
        public ConsoleInfo() {
            DecimalFormat decimalFormat = new DecimalFormat("0");
            NumberFormatter       textFormatter = new NumberFormatter(decimalFormat);
            // With the integer pattern and invalid edits refused, the field only accepts text that
            // parses as a whole number; overwrite mode replaces characters instead of inserting
            // them.
            textFormatter.setOverwriteMode(true);
            textFormatter.setAllowsInvalid(false);
            _chanPerLine = new JFormattedTextField(textFormatter);
            _chanPerLine.setColumns(6);
            JPanel      tbox = new JPanel();
            tbox.setBorder(new TitledBorder("channels per line"));
            tbox.add(_chanPerLine);
            tbox.setToolTipText("Number of channels on each line of the page");
            
            add(tbox);
            
        }
        
        public void     doCPL() {
            String  text = _chanPerLine.getText();
            Integer cpl = Misc.str2Integer(text);
            Log.println("[" + text + "]" + cpl);
            // Empty, unreadable or non-positive text leaves the setting unchanged. A valid value
            // rebuilds the editor from channel 0.
            if(cpl != null && cpl > 0) {
                setChansPerLine(cpl);
                resetEditor();
            }
        }
        
    };  // ConsoleInfo

};  // ConsolePage
