package com.solvevex.CalleLio;

import com.solvevex.facade.TeaDoc;
import com.solvevex.repository.SiteException;
import com.solvevex.repository.SongSource;
import com.solvevex.song.Song;
import com.solvevex.song.SongAdapter;
import com.solvevex.song.SongEvent;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.Pair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
  * Coordinates the song editing pages into a unified interface.
  * Each page is controlled by editor.
  */
public class SongEdit extends JComponent implements ChangeListener {

	// The song we are editing
	private Song _song = null;

	// The id assigned by the repository system during creation or load.
	private String _songId = null;

	// Keep a link to frame
	private JFrame _frame;

	// Sidebar - contains the chooser stack
	private JPanel _sidebar;
	
	// Display for the actual pages
	private JTabbedPane _tabs;

	// Stack holds card choosers
	private ShrinkStack _stack;

	// The rack of all gear
	private UnitChooser _unitChooser;

	// Keep a link to last edit page that we visited
	private SongEditPage _previousPage = null;
	
	// Stores a duo composed of each edit page and it's sheet chooser
	private ArrayList<EditPageDuo> _pageList;
	
	// Folder actions
	private Action _actionFolderAdd;
	private Action _actionFolderDel;

	// special help menu
	private JMenu _helpMenu;
	private ArrayList<Pair<String,String>> _specialHelp;
	
	// Splitter
	private JSplitPane _splitH;

	// The Undo Manager for managing editing.
	private UndoManager _undoMgr;
	
	// Current page visited during a print run.
	private PrintPrefs _piterPrefs;
	/**
	 * _piterPhase indexes _pageList and _piterSheet indexes sheets within that page; resetSheets
	 * zeroes both and getNextSheet advances them.
	 */
	private int _piterPhase;
	private int _piterSheet;
	
	/** 
	  * Constructor accepts a song and the frame it is
	  * displayed in.
	  */
	public SongEdit(Song song, JFrame frame) {
		super();
		_pageList = new ArrayList<EditPageDuo>();
		_specialHelp = new ArrayList<Pair<String,String>>();
		_piterPhase = 0;
		_piterSheet = 0;
		_song=song;
		_songId = song.getSongId();
		_frame = frame;
		setOpaque(false);
		setLayout(new BorderLayout());
		JPanel sidebar = new JPanel();
		sidebar.setLayout(new BorderLayout());
		sidebar.setBorder(null);
		sidebar.setMinimumSize(new Dimension(100,100));
		sidebar.setOpaque(false);
		add(ToolBar.getToolBar(),"First");
		_stack = new ShrinkStack();
		JScrollPane jsp = new JScrollPane(_stack);
		jsp.setOpaque(false);
		jsp.getViewport().setOpaque(false);
		sidebar.add(jsp);
		_tabs = new JTabbedPane();
		_tabs.addChangeListener(this);

		// Misc
		doMisc();

		_splitH = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,sidebar,_tabs);
		_splitH.setBorder(null);
		_splitH.setContinuousLayout(true);
		// With no saved size, the divider stays at the split pane's default position.
		Integer savedSize = TeaboyPreferences.getSavedRackSize();
		if (savedSize!=null) {
			_splitH.setDividerLocation(savedSize);
		}
		add(_splitH,"Center");
		SongEditPage page;
		DefaultSheetChooser stackPage;
		// Info Page
		page = new InfoPage(this);
		stackPage = new DefaultSheetChooser(page);
		// The order pages enter _pageList sets both the tab order in activate() and the print
		// order in getNextSheet(): Info, Patch, Console, then Rack.
		_pageList.add(new EditPageDuo(page,stackPage));
		_stack.add(stackPage,"Info");
		stackPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				chooserChose(ae);
			}
		});
		
		// Patch Page
		page = new PatchPage(this);
		stackPage = new DefaultSheetChooser(page);
		_pageList.add(new EditPageDuo(page,stackPage));
		_stack.add(stackPage,"Patch");
		stackPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				chooserChose(ae);
			}
		});
		
		// Console Page
		page = new ConsolePage(this);
		stackPage = new DefaultSheetChooser(page);
		_pageList.add(new EditPageDuo(page,stackPage));
		_stack.add(stackPage,"Console");
		stackPage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				chooserChose(ae);
			}
		});
		
		// Rack page (special)
		_unitChooser = new UnitChooser(_song);
		// The rack chooser gets no action listener here; noticeUnit() brings its tab forward when
		// the song reports a unit added or selected.
		_pageList.add(new EditPageDuo(new GearPage(this), _unitChooser));
		_stack.add(_unitChooser,"Rack");

		// Setup so that all keyboard events are intercepted.
		// Put them all in one place for easier access and management.
		setupKeyboardActions();
		
		// Undo manager for editing
		_undoMgr = new UndoManager();
		
		// Every song edit passes through processEdit, so the undo manager must already exist when
		// this listener is registered.
		_song.addSongListener(new SongAdapter() {
			public void songEdited(UndoableEdit sed) {
				processEdit(sed);
			}
			public void unitAdded(SongEvent se) {
				noticeUnit();
			}
			public void unitSelected(SongEvent se) {
				noticeUnit();
			}
		});

		rebuildHelpMenu();
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				repaint();
			}
		});
		_song.setSongEdit(this);
	}

	/**
	  * FIXME: Must call this to destroy song edit object.
	  */
	public void destroy() {
		// After destroy the song and undo manager are null, so any later call that reaches them,
		// such as isModified() or doUndo(), throws NullPointerException.
		Log.println("SongEdit::destroy");
		for (EditPageDuo duo : _pageList) {
			duo.page.destroy();
		}
		_pageList.clear();
		_unitChooser = null;
		_undoMgr.discardAllEdits();
		_undoMgr = null;
		_song.destroy();
		_song = null;
		_tabs.removeAll(); // handles page cleanup
		_tabs.removeChangeListener(this);

	}

	/**
	  * Called when song is brought to the front.
	  */
	public void activate() {
		for (EditPageDuo duo : _pageList) {
			SongEditPage page = duo.page;
			// Adding the first tab to an empty pane selects it, so stateChanged calls
			// becameVisible on that page before this loop calls becameInvisible on it.
			_tabs.addTab(page.getPageName(), page);
			page.becameInvisible();
		}
		// Selecting the first rack unit lets the song's unitSelected event, if raised, bring the
		// rack tab forward through noticeUnit().
		String unitName = _song.rackFirst();
		_song.selectUnit(unitName);
	}

	/**
	  * Called when page chooser chooses an action.
	  */
	public void chooserChose(ActionEvent ae) {
		Log.println("");
		
		// Find the page this chooser is associated with
		SheetChooser src = null;
		// A source that is not a SheetChooser fails the cast, and the event is dropped.
		try {src = (SheetChooser)ae.getSource();}
		catch (Exception e) {Log.println("Unknown chooser type");return;}
		SongEditPage page = findPageByChooser(src);
		if (page == null) {Log.println("Unknown page");return;}
		
		// Figure out which sheet chosen
		String cmd = ae.getActionCommand();
		Log.println("cmd = "+cmd);
		// The command must give an index of 0 or more, so "2" selects sheet 2, while a null or
		// negative result leaves the page unchanged. No upper bound is checked here.
		Integer index = Misc.str2Integer(cmd);
		if (index == null || index.intValue() < 0) {Log.println("Unknown sheetnum"); return;}
		page.setSheetNum(index);
		activateTab(page);
	}
	
	/**
	  * Process a note that a unit has been added.
	  */
	public void noticeUnit() {
		SongEditPage page = findPageByChooser(_unitChooser);
		if (page == null) {Log.println("Unknown page");return;}
		activateTab(page);
	}

	/**
	  * Ask a song edit page to update itself.
	  */
	public void refresh(SongEditPage page) {
		SheetChooser chooser = findChooserByPage(page);
		if (chooser == null) {Log.println("Unknown chooser!");return;}
		chooser.refresh(page); // chooser calls page which does a setSheet()
		activateTab(page);
	}

	/**
	  * Bring the specified page to the front.
	  */
	private void activateTab(SongEditPage page) {
		int tabNo = _tabs.indexOfComponent(page);
		if (tabNo < 0) {Log.println("Unknown tab"); return;}
		// Deselecting first forces a change event even when this page is already selected, so
		// stateChanged runs becameVisible again. The intermediate -1 selection also runs
		// stateChanged with no selected component, so the previous page gets becameInvisible
		// twice.
		_tabs.setSelectedIndex(-1);
		_tabs.setSelectedIndex(tabNo);		
	}

	/**
	  * Return the page that goes on the tab that is selected
	  * by the specified chooser.
	  */
    private SongEditPage findPageByChooser(SheetChooser chooser) {
    	SongEditPage page = null;
    	for (EditPageDuo duo : _pageList) {
			// Choosers are matched by identity, and null is returned when none matches.
			if (duo.chooser == chooser) {page=duo.page;break;}
		}
		return page;
	}

	/**
	  * Given a page, return the page chooser associated with it.
	  */
	private SheetChooser findChooserByPage(SongEditPage page) {
		SheetChooser chooser = null;
		for (EditPageDuo duo : _pageList) {
			if (duo.page == page) {chooser=duo.chooser;break;}
		}
		return chooser;
	}

	/**
	  * Ask the rack to update itself.
	  */
	public void refreshUnits() {
		SongEditPage sep = findPageByChooser(_unitChooser);
		// If the rack page is not found, refresh(null) only logs and returns.
		refresh(sep);
	}

	/**
	  * For all dialog boxes and alerts
	  */
	public JFrame getFrame() { return _frame; }

	/**
	  * Give access to rack since it is its not just a folder.
	  */
	public UnitChooser getRack() { return _unitChooser; }

	/** 
	  * Provide access to the song model.
	  */
	public Song getSong() { return _song; }

	/**
	  * Called when a new tab has been selected.
	  */
	public void stateChanged(ChangeEvent ce) {
		Log.println("tab changed");
		// Remove special help (FIXME:move to InfoPage)
		if (_previousPage != null ) {_previousPage.becameInvisible();}
		clearSpecialHelp();

		// Cause focus to be gained
		Component comp = _tabs.getSelectedComponent();
		// While no tab is selected the selected component is null, which takes the else branch.
		if (comp instanceof SongEditPage) {
			SongEditPage sep = (SongEditPage)comp;
			Log.println("Calling becameVisible() on "+comp);
			sep.becameVisible();
			_previousPage = sep;
		}
		else {
			Log.println("Not a Song Edit Page!  "+comp);
		}
	}

	/**
	  * Ask song to undo one edit.
	  */
	public void doUndo() {
		if (_undoMgr.canUndo()) {
			_undoMgr.undo();
			// After undo the manager reports the name of the next edit that can be undone, not the
			// one just reversed.
			StatusFrame.setStatus(_undoMgr.getUndoPresentationName());
		}
		else {
			Teaboy.alert("Can not undo any further.");
		}
	}
	
	/**
	  * Ask song to redo one edit.
	  */
	public void doRedo() {
		if (_undoMgr.canRedo()) {
			_undoMgr.redo();
			StatusFrame.setStatus(_undoMgr.getRedoPresentationName());
		}
		else {
			Teaboy.alert("Can not redo any further.");
		}
	}
	
	/**
	  * Reset to iterate.
	  */
	public void resetSheets(PrintPrefs pprefs) {
		// Must be called before getNextSheet; the null check keeps isPrintable from receiving null
		// prefs.
		if (pprefs==null) {throw new RuntimeException("null PrintPrefs");}
		_piterPrefs = pprefs;
		_piterPhase=0;
		_piterSheet=0;
	}

	/**
	  * Change state to next phase or finish.
	  */
	private void nextPhase() {
		_piterPhase++;
		_piterSheet=0;
	}
	
	/**
	  * Queues up the next sheet that needs to be printed.
	  */
	public boolean getNextSheet(TeaboyJob job) {
		// Each call queues at most one sheet and returns true, or returns false once every page is
		// used. Example: if Patch is not printable and Info, Console and Rack have 1, 2 and 0
		// sheets, successive calls yield Info 0, Console 0, Console 1, then false.
		Log.println("");
		SongEditPage page = null;
		while (true) {
			try{
				// Running past the last page throws here, and that is the only way the loop ends
				// with false.
				EditPageDuo duo = _pageList.get(_piterPhase);
				page = duo.page;
			}
			catch (Exception e) {
				Log.println("no more pages");
				return false;
			}

			// is printable?
			if (!page.isPrintable(_piterPrefs)) {
				nextPhase();
				continue;
			}
		
			// is at the end?
			int max = page.getSheetCount();
			Log.println("ps="+_piterSheet+" max="+max+" pp="+_piterPhase);
			if (_piterSheet < max) {
				Log.println("going well");
				// The job's result is set before this returns, because makeSheetAsync works on the
				// calling thread.
				page.makeSheetAsync(_piterSheet, job);
				_piterSheet++;
				return true;
			}

			// must be at the end of this phase.
			nextPhase();
		}
	}

	/**
	  * Process an edit.
	  */
	public void processEdit(UndoableEdit sed) {
		// Adding an edit discards any redo history beyond the current point.
		_undoMgr.addEdit(sed);
		StatusFrame.setStatus(sed.getPresentationName());
	}

	/**
	  * Spill out debug information.
	  */
	public void doDebug() {
		_song.doDebug();
	}

	/**
	  * Toggle the rack visibility state; currently does nothing.
	  */
	public void doToggleRack() {
	}

	// Callback functions.

	/**
	  * Save a copy of the song file.
	  * @param ostream Write the song xml file to this stream
	  */
	public void doExport(OutputStream ostream) {
		TeaDoc xml = _song.getValueXML();
		xml.write(ostream);
	}

	/**
	  * Saves the song to the given source. 
	  * @throws Exception 
	  */
	public void doSave(SongSource src) throws Exception {

		// Actual Save.
		TeaDoc xml = _song.getValueXML();
		// writeConfig receives the current id, null for a song not yet saved, and its return
		// value replaces it. A failure propagates to the caller before the logo is written, and
		// the song stays modified.
		_songId = src.writeConfig(xml, _songId);
		Image logo = _song.getLogo();
		if (logo!=null) {
			// The logo is written only after the config write succeeded.
			src.writeImage("logo.png", logo);
		}
		setModified(false);
		_unitChooser.refresh2();
	}

	/**
	  * Sets the file modified state.
	  */
	public void setModified(boolean state) {
		// Report the save time if the song was modified
		if (isModified()) {
			// This check runs before the song's flag changes, so it reflects the state before this
			// call.
			String title = _song.getInfo("Song");
			Date dt = new Date();
			DateFormat df = DateFormat.getDateTimeInstance();
			String cd = df.format(dt); // creation date
			// Example: a song titled "Blues" shows "Blues saved:  " followed by the formatted date
			// and time.
			String date = title+" saved: "+" "+cd;
			StatusFrame.setMsg2(date);
			validate();
		}
		_song.setModified(state);
	}

	/**
	  * Return the file modified state.
	  */
	public boolean isModified() { return _song.isModified();}

	/**
	  * Load and print song as PDF.
	  * @param printFile File to put PDF output in.
	  * @return true if printing successful, false otherwise.
	  */
	public boolean doPrint(String printFile, PrintPrefs pprefs) {

		SongPrinter printer;
		FileOutputStream of = null;
		
		// Try print everything
		try {
			of = new FileOutputStream(printFile);
			printer = new SongPrinter(this, of);
		}
		catch(FileNotFoundException e) {
			String err = "Error opening file ["+printFile+"]\n"+e;
			Teaboy.alert(err);
			return false;
		}
		/**
			Handle errors raised when the printing library is not available.
		  */
		catch(Error e) {
			e.printStackTrace();
			String err="Printing module not available.  Is PDF library jar file in system classpath?\n"+e;
			Teaboy.alert(err);
			try { if (of != null) of.close(); } catch (Exception ce) {}
			return false;
		}

		// Call the actual printing routines.
		printer.doPrint(_song, pprefs);
		return true;
	}

	/**
	  * Miscellaneous stuff to perform during constructor.
	  */
	private void doMisc() {
		AbstractAction moveLeftAction = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				int i = _tabs.getSelectedIndex();
				// Movement stops at the first and last tab and does not wrap.
				if (i > 0) {
					_tabs.setSelectedIndex(i-1);
				}
				Log.println("############### moveLeft! #############");
			}
		};
		getActionMap().put("moveLeft", moveLeftAction);
		// WHEN_IN_FOCUSED_WINDOW makes Alt+Left work while any component in the window has focus.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK), "moveLeft");
		
		AbstractAction moveRightAction = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				int i = _tabs.getSelectedIndex();
				if (i < _tabs.getTabCount()-1) {
					_tabs.setSelectedIndex(i+1);
				}
				Log.println("############### moveRight! #############");
			}
		};
		getActionMap().put("moveRight", moveRightAction);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK), "moveRight");

	}
	

	/** 
	  * Display the song information dialog.
	  */
	public void showInfo() {
		SongInfo.showDialog(_song, this);
	}
	
	/**
	  * A quick method to setup a key accelerator.
	  */
	private void buildKeyAction(String name, int key, int mask, AbstractAction action) {
		getActionMap().put(name, action);
		// Reusing a name replaces the earlier action in the action map.
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, mask), name);
	}

	/**
	  * Set up keyboard accelerators for moving through the unit chooser.
	  * FIXME: STYLE- add keyAction methods to SheetChooser and call on pages.
	  */
	private void setupKeyboardActions() {
		// Unit Chooser
		
		// Up
		buildKeyAction("moveUp", KeyEvent.VK_UP, KeyEvent.ALT_MASK, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				// The keys do nothing while the rack chooser is hidden.
				if (_unitChooser.isVisible()) {
					_unitChooser.grabFocus(); // FIXME: Shouldn't need this, but UnitChooser looses focus otherwise....
					_unitChooser.moveUp();
				}
			}
		});

		// Down
		buildKeyAction("moveDown", KeyEvent.VK_DOWN, KeyEvent.ALT_MASK, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				if (_unitChooser.isVisible()) {
					_unitChooser.grabFocus(); // FIXME: Shouldn't need this, but UnitChooser looses focus otherwise....
					_unitChooser.moveDown();
				}
			}
		});
	}

	//_______________________________________________________________________
	// Help File Menu

	abstract class SpecialAction extends AbstractAction {
		/**
		 * Holds the URL so each anonymous subclass in rebuildHelpMenu opens its own address.
		 */
		protected String _urlString;
		public SpecialAction(String name , String urlString) {
			super(name);
			_urlString = urlString;
		}
	}
	
	/**
	  * (re-)build the help menu according to current articles.
	  */
	private void rebuildHelpMenu() {
		// A fresh menu is built on every call and handed to Menus.addHelp, so each change to
		// special help rebuilds the whole menu.
		_helpMenu = new JMenu(Teaboy.getActionLanguage("helpMenu"));
		Action action;
		action = new TeaboyAction("helpGeneral") {
			public void actionPerformed(ActionEvent ae) {
				Teaboy.launchBrowser2("helpGeneralURL");
			}
		};
		_helpMenu.add(action);
		action = new TeaboyAction("helpForum") {
			public void actionPerformed(ActionEvent ae) {
				Teaboy.launchBrowser2("helpForumURL");
			}
		};
		_helpMenu.add(action);
		action = new TeaboyAction("helpBugs") {
			public void actionPerformed(ActionEvent ae) {
				Teaboy.launchBrowser2("helpBugsURL");
			}
		};
		_helpMenu.add(action);
		action = new TeaboyAction("helpRequest") {
			public void actionPerformed(ActionEvent ae) {
				Teaboy.launchBrowser2("helpRequestURL");
			}
		};
		_helpMenu.add(action);
		action = new TeaboyAction("helpSubscribe") {
			public void actionPerformed(ActionEvent ae) {
				Teaboy.launchBrowser2("helpSubscribeURL");
			}
		};
		_helpMenu.add(action);
		action = new TeaboyAction("helpAbout") {
			public void actionPerformed(ActionEvent ae) {
				Teaboy.doAbout();
			}
		};
		_helpMenu.add(action);
		// The separator and the special entries appear only when special help is present, in the
		// order it was added.
		if (_specialHelp.size()>0) {
			_helpMenu.addSeparator();
			for (Pair<String,String> pair : _specialHelp) {
				action = new SpecialAction(pair.first,pair.second) {
					public void actionPerformed(ActionEvent ae) {
						Teaboy.launchBrowser(_urlString);
					}
				};
				_helpMenu.add(action);
			}
		}
		Menus.addHelp(_helpMenu);
	}
	
	/**
	  * Clear out anything that may have been put into the special help section.
	  */
	public void clearSpecialHelp() {
		_specialHelp.clear();
		rebuildHelpMenu();
	}

	/**
	  * Add the specified URL to the special help menu section.
	  */
	public void addSpecialHelp(String title, String url) {
		// Duplicates are kept, and each call rebuilds the menu.
		_specialHelp.add(new Pair<String, String>(title,url));
		rebuildHelpMenu();
	}
	
}
