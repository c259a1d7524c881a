/*
 * Undoable record of removing a rack unit from a song. The unit's values are kept in _valueDoc by
 * the shared add/remove base, so undo can rebuild the unit and redo can remove it again by name.
 * Both calls pass false to the song's internal methods.
 */
package com.solvevex.song;

import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitValues;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class SongEditUnitRemove extends SongEditUnitAddRemove
{
    public SongEditUnitRemove(Song song, UnitDoc unit)
    {
        super(song, unit);
    }

    public String getPresentationName()
    {
        UnitValues uvals = new UnitValues(_valueDoc.getRoot());
        return "remove unit "+uvals.getName();
    }

    public void undo() throws CannotUndoException
    {
        super.undo();
        // create this unit again with the desired values.
        UnitValues uvals = new UnitValues(_valueDoc.getRoot());
        // Undo re-adds the saved unit, after the base undo has run first.
        _song.addUnitInternal(uvals, false);
    }

    public void redo() throws CannotRedoException
    {
        super.redo();
        // remove this unit again.
        UnitValues uvals = new UnitValues(_valueDoc.getRoot());
        // The unit is looked up by the name stored in its saved values, so it must still carry
        // that name when redo runs.
        _song.removeUnitInternal(uvals.getName(), false);
    }
}
