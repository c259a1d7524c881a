/*
 * Song-editor page with one info sheet. Each time it becomes visible it discards its children and
 * builds a fresh landscape Sheet holding an InfoPagePane for the current song. Becoming invisible
 * removes the children again, so nothing is kept while hidden. It is printed only when the print
 * preferences ask for info.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Log;

public class InfoPage extends SongEditPage
{
    private InfoPagePane _infoPane = null;

    public InfoPage(SongEdit songEdit) {
        super(songEdit,  Teaboy.getUiLanguage("Info"), true);
    }

    public void destroy() {
    }

    public void becameVisible() {
        Log.println("Here I come to save the day!!!!");
        removeAll(); // Kill old stuff
        Sheet sheet = makeSheet(0);
        setSheet(sheet);
    }

    public void becameInvisible() {
        // Memory cleanup
        Log.println("Sleep at last!!!!");
        removeAll(); // Kill old stuff
    }

    // Sheet stuff
    public int getSheetCount() { return 1;  }
    public String getSheetName(int sheetNum) { return "Info "; }
    /**
     * sheetNum is only passed on to the Sheet; every call builds the same single info sheet.
     */
    public Sheet makeSheet(int sheetNum) {
        // Sheet
        Sheet sheet = new Sheet(
                                super.getSong(),
                                Teaboy.getUiLanguage("infoPageTitle"),
                                sheetNum);

        // Contents
        _infoPane = new  InfoPagePane(super.getSong());
        sheet.setContent(_infoPane);
        
        // Sheet formatting
        sheet.setLandscape(true);

        return sheet;
    }

    public boolean isPrintable(PrintPrefs prefs) { return prefs.printInfo(); }
}
