/*
 * Single callback that is handed a SongEditPage to refresh from.
 */
package com.solvevex.CalleLio;

public interface SheetChooser {
	public void refresh(SongEditPage songEdit);
}
