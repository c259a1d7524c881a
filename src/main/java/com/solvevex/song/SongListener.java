/*
 * Callback contract for observers of a song. Four calls carry a SongEvent naming the affected
 * unit, one receives each undoable edit, and one signals that the song was saved.
 */
package com.solvevex.song;

import java.util.EventListener;

import javax.swing.undo.UndoableEdit;

public interface SongListener extends EventListener
{
	public void unitAdded( SongEvent e );
	public void unitDeleted( SongEvent e );
	public void unitSelected( SongEvent e );
	public void unitChanged( SongEvent e );

    public void songEdited( UndoableEdit edit );
    public void songSaved();
}
