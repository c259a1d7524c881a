/*
 * Undoable record of a change in which unit is selected. It holds the previous and next unit
 * names, so undo reselects the previous unit and redo the next.
 */
package com.solvevex.song;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class SongEditUnitSelect extends SongEdit
{
    protected String _prevUnitName;
    protected String _nextUnitName;

    public SongEditUnitSelect(Song song, String prevUnitName, String nextUnitName)
    {
        super(song);
        _prevUnitName = prevUnitName;
        _nextUnitName = nextUnitName;
    }

    public String getPresentationName()
    {
        // By string concatenation, a null name appears as the text null here.
        return "change selected unit from "+_prevUnitName+" to "+_nextUnitName;
    }

    public void undo() throws CannotUndoException
    {
        super.undo();
        _song.selectUnitInternal(_prevUnitName, false);
    }

    public void redo() throws CannotRedoException
    {
        super.redo();
        _song.selectUnitInternal(_nextUnitName, false);
    }
}
