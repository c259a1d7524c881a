/*
 * Holds a SongEditPage and a SheetChooser together as one value.
 */
package com.solvevex.CalleLio;

class EditPageDuo {
	public SongEditPage page;
	public SheetChooser chooser;

	EditPageDuo(SongEditPage page, SheetChooser chooser) {
		this.page = page;
		this.chooser = chooser;
	}
}
