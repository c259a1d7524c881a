/*
 * Undoable record of one knob change on one unit, holding the knob value before and after as
 * strings. Undo writes the old value back through the song and redo writes the new one. The three
 * presentation names describe the edit, its undo and its redo.
 */
package com.solvevex.song;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class SongEditUnitValue extends SongEdit
{
    protected String _unitName;
    protected String _knobName;
    protected String _oldValue;
    protected String _newValue;

    public SongEditUnitValue(Song song, String unitName, String knobName, String oldValue, String newValue)
    {
        super(song);
        _unitName = unitName;
        _knobName = knobName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public String getPresentationName()
    {
        return "adjust unit "+_unitName+" knob ["+_knobName+"] from \""+_oldValue+"\" to \""+_newValue+"\".";
    }
    public String getUndoPresentationName()
    {
        // The undo text lists the values in reverse, new value first, since undo moves from the
        // new value back to the old one.
        return "unadjust unit "+_unitName+" knob ["+_knobName+"] from \""+_newValue+"\" back to \""+_oldValue+"\".";
    }
    public String getRedoPresentationName()
    {
        return "readjust unit "+_unitName+" knob ["+_knobName+"] from \""+_oldValue+"\" to \""+_newValue+"\".";
    }

    public void undo() throws CannotUndoException
    {
        super.undo();
        // Unlike the other edits, this goes through unitSetKnobValue rather than an internal
        // method taking a false flag.
        _song.unitSetKnobValue(_unitName, _knobName, _oldValue);
    }

    public void redo() throws CannotRedoException
    {
        super.redo();
        _song.unitSetKnobValue(_unitName, _knobName, _newValue);
    }
}
