/*
 * Song edit page for patch lists. Lists are added to the song in pairs, one numbered 1 to 24 and
 * one numbered 25 to 48, and each sheet shows two lists. A new page adds a first pair if the song
 * has none. A Patches menu stays registered until destroy, but it and the toolbar actions are only
 * active while the page is visible. Add and remove sheet change the song, adjust the selected
 * sheet and refresh.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.InfoBag;
import com.solvevex.song.Song;
import com.solvevex.util.Log;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenu;

import org.w3c.dom.Element;

public class  PatchPage extends SongEditPage {
	private JMenu _menu = null;

	Action _actionAddSheet;
	Action _actionRemoveSheet;
	PatchPagePane _editPane = null;

	private static final String PATCH_MENU_NAME = "Patches";
	public PatchPage(SongEdit songEdit) {
		super(songEdit, Teaboy.getUiLanguage("Patches"), true);

		// Make sure a PATCH element is present in the XML -- if it
		// isn't, then add one.

		if(!super.getSong().hasPatches())
			doAddSheet();
		else
			Log.println("Already have patches!");

		initActions();
		// Called once here so a new page starts as a hidden one: menu disabled, no toolbar
		// section, no edit pane.
		becameInvisible();	// remove all the visual aides
	}

	public void destroy() {
		Menus.removeByName(PATCH_MENU_NAME);
		removeAll();
		if(_editPane != null)
			_editPane.destroy();
		_editPane = null;
	}

	private void initActions() {
		_menu = new JMenu(Teaboy.getActionLanguage("patchesMenu"));

		_actionAddSheet = new TeaboyAction("patchesAddSheet") {
				public void actionPerformed(ActionEvent ae) {
					doAddSheet();
				}
			};
		_menu.add(_actionAddSheet);

		_actionRemoveSheet = new TeaboyAction("patchesRemoveSheet") {
				public void actionPerformed(ActionEvent ae) {
					doRemoveSheet();
				}
			};
		_menu.add(_actionRemoveSheet);

		Menus.add(_menu, PATCH_MENU_NAME);
	}

	public void becameVisible() {
		removeAll();
		Sheet sheet = makeSheet(getSheetNum());
		setSheet(sheet);

		Log.println("Patch Visible");
		_menu.setEnabled(true);
		ToolBar.add(getPageName(), _actionAddSheet);
		ToolBar.add(getPageName(), _actionRemoveSheet);
	}

	public void becameInvisible() {
		Log.println("Patch Invisible");
		_menu.setEnabled(false);
		ToolBar.removeSection(getPageName());
		removeAll();
		if(_editPane != null)
			_editPane.destroy();
		_editPane = null;


		setSheet(null);
	}

	// get the number of sheets that this pane contains
	public int getSheetCount() {
		// Examples: 4 lists give (4+1)/2 = 2 sheets, 3 lists also give 2, and 0 lists give 0.
		int listCount = getSong().patchesCount();

		// two patch lists per sheet - rounded up
		return (listCount + 1)/2;
	}

	// get the name of the given sheet
	public String getSheetName(int sheetNum) {
		return "Patch " + (sheetNum + 1);
	}

	// create the sheet of the given number
	public Sheet makeSheet(int sheetNum) {
		// Out-of-range numbers return null, so a song with no patch lists yields no sheet.
		if(sheetNum >= getSheetCount())
				return null;

		Sheet sheet = new Sheet(super.getSong(), Teaboy.getUiLanguage("patchPageTitle") + " " + (sheetNum + 1), sheetNum);
		// Each call replaces _editPane, and becameInvisible and destroy act on the one made last.
		_editPane = new PatchPagePane(super.getSong(), sheetNum);
		_editPane.reset();

		_editPane.setBackground(Color.white);

		sheet.setContent(_editPane);
		 sheet.setLandscape(false);
		return sheet;
	}

	public boolean isPrintable(PrintPrefs prefs) {
		return prefs.printPatches();
	}

	private void doAddSheet() {
		Song song = getSong();

		Element elem = song.patchesAdd();
		InfoBag bag = new InfoBag(elem);
		// Rows are keyed "1" to "24" here and "25" to "48" below, with single-space values.
		for(int i = 1; i <= 24; i++)
			bag.addSingleRow(i + "", " ", " ");

		elem = song.patchesAdd();
		bag = new InfoBag(elem);
		for(int i = 25; i <= 48; i++)
			bag.addSingleRow(i + "", " ", " ");

		// Selects the new last sheet: after the first pair, 2 lists give 1 sheet, so sheet 0 is
		// selected.
		setSheetNum(getSheetCount() - 1);
		super.refresh();
	}

	private void doRemoveSheet() {
		Song song = getSong();

		// Sheet n's lists start at index 2n, e.g. sheet 1 starts at 2. Only if the first removal
		// succeeds is the same index removed again and the selection moved back one, never below
		// 0.
		int index = 2*getSheetNum();

		if(song.patchesRemove(index)) {
			song.patchesRemove(index);

			int sheetNum = getSheetNum() - 1;
			if(sheetNum < 0)
				sheetNum = 0;
			setSheetNum(sheetNum);

		super.refresh();
		}
	}
}
