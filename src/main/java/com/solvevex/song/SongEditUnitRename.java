/*
 * Undoable record of renaming a unit. It keeps both names so that undo renames from the new name
 * back to the old one, and redo repeats the rename.
 */
package com.solvevex.song;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class SongEditUnitRename extends SongEdit
{
    protected String _oldName;
    protected String _newName;
    
    public SongEditUnitRename(Song song, String oldName, String newName)
    {
        super(song);
        _oldName = oldName;
        _newName = newName;
    }
    
    public String getPresentationName()
    {
        return "rename unit "+_oldName+" to "+_newName;
    }

    public void undo() throws CannotUndoException
    {
        super.undo();
        // The arguments swap between undo and redo, so undo expects a unit named _newName to
        // exist.
        _song.renameUnitInternal(_newName, _oldName, false);
    }

    public void redo() throws CannotRedoException
    {
        super.redo();
        _song.renameUnitInternal(_oldName, _newName, false);
    }
}
