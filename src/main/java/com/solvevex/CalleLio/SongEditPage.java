package com.solvevex.CalleLio;

import com.solvevex.song.Song;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A page belongs to one SongEdit and forwards refresh, help, frame and rack requests to it. Its
 * content is the Sheet last passed to setSheet.
 */
public abstract class SongEditPage extends JPanel {

	// Keep internal link
	private String _name;
	private SongEdit _songEdit;
	private Sheet _sheet;
	private int _sheetNum;
	private boolean _isScrollable;

	/**
	  * Specify whether sheet will be scrollable.
	  * @param scrollable is true if sheet will automatically be placed inside a
	  * scroll pane?  False if Sheet object is written directly to screen without.
	  */
	public SongEditPage(SongEdit songEdit, String name, boolean scrollable) {
		super();
		_sheetNum = 0;
		_isScrollable = false;
		_songEdit = songEdit;
		_name = name;
		_isScrollable = scrollable;
		setLayout(new BorderLayout());
	}

	// Abstractions specific to the page
	
	/**
	  * Write out any resources before deleting.
	  */
	public abstract void destroy();

	/**
	  * Called when the edit page is brought into the foreground
	  */
	public abstract void becameVisible();

	/**
	  * Called when the edit page is removed from the foreground
	  */
	public abstract void becameInvisible();

	/**
	  * Create a new sheet to view or print, according to selected option below.
	  */
	public abstract Sheet makeSheet(int sheetNum);
	
	/**
	  * The number of different sheets that can be switch between within this tab.
	  */
	public abstract int getSheetCount();

	/**
	  * Get the name of this sheet as a string.
	  */
	public abstract String getSheetName(int index);

	/**
	  * Return true if this page should be printed out, false if not.
	  */
	public abstract boolean isPrintable(PrintPrefs prefs);
	
	//_________________________________________________________
	// Requests to the song edit
	
	/**
	  * Ask song edit to update this particular edit page.
	  */
	public void refresh() { _songEdit.refresh(this); }

	/**
	  * Ask song edit to obliterate its special help section.
	  */
	public void clearSpecialHelp() { _songEdit.clearSpecialHelp();}
	
	/**
	  * Add a special help web page to the existing help menu.
	  */
	public void addSpecialHelp(String title, String url) {_songEdit.addSpecialHelp(title,url);}
	

	// _______________________________________________________
	// Asynchronous control

	/**
	  * Process a valid request.
	  */
	public void makeSheetAsync(int sheetNum, TeaboyJob job) {
		// Despite the name, the sheet is built on the calling thread and the job is finished
		// before this returns. A null sheet is passed on as the result.
		Sheet sheet = makeSheet(sheetNum);
		job.setResult(sheet);
		job.finish();
	}
	
	
	//_______________________________________________________
	// Access to sheet num

	/**
	  * Return the active sheet num.
	 */
	public int getSheetNum() { return _sheetNum; }

	/**
	  * Set the sheet num.
	 */
	public void setSheetNum(int index) {
		// A negative index is logged with a stack trace but still stored.
		Log.println("#=="+index); if (index<0) Thread.dumpStack();
		_sheetNum = index;
	}

	/**
	  * Return the song being modeled.
	  */
	protected Song getSong() { return _songEdit.getSong(); }

	/**
	  * Called by song edit layer to get name to label tab.
	 */
	public String getPageName() { return _name; }

	/**
	  * Called by subclass to cause sheet to appear on screen.
	  */
	protected void setSheet(Sheet sheet) {
		_sheet = sheet;
		// Old content is removed first, so passing null leaves the page empty.
		removeAll();
		if (sheet == null) return;

		if (_isScrollable) {
			// Scrollable sheets get a 500x500 minimum size inside a new scroll pane; others are
			// added directly.
			sheet.setMinimumSize(new Dimension(500,500));
			add(new JScrollPane(sheet));
		}
		else add(sheet);
	}

	/**
	  * Get access to the sheet.
	  */
	protected Sheet getSheet() { return _sheet; }

	/**
	  * Get access to the parent's frame
	  */
	protected JFrame getFrame() { return _songEdit.getFrame(); }

	/**
	  * Get a pointer to the songedit unit chooser
	  */
	protected UnitChooser getRack() { return _songEdit.getRack(); }

}
