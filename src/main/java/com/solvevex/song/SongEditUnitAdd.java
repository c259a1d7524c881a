/*
 * Records adding a unit to a song: undo removes that unit by the name kept in the saved XML, and
 * redo adds it back from that XML.
 */
package com.solvevex.song;

import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitValues;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class SongEditUnitAdd extends SongEditUnitAddRemove {

  public SongEditUnitAdd( Song song, UnitDoc unit ) {
    super( song, unit );
  }

  @Override
  public String getPresentationName() {
    UnitValues uvals = new UnitValues( _valueDoc.getRoot() );
    return new StringBuilder( "add unit "
        ).append( uvals.getName()
        ).append( ", gearname=" ).append( uvals.getGear() ).toString();
  }

  @Override
  public void undo() throws CannotUndoException {
    // The base call runs first and throws CannotUndoException if this edit cannot be undone now.
    super.undo();
    // remove incoming unit from song
    UnitValues uvals = new UnitValues( _valueDoc.getRoot() );
    _song.removeUnitInternal( uvals.getName(), false );
  }

  @Override
  public void redo() throws CannotRedoException {
    super.redo();
    // add the unit again
    UnitValues uvals = new UnitValues( _valueDoc.getRoot() );
    // Passing false keeps redo from recording a new add edit on the undo history.
    _song.addUnitInternal( uvals, false );  // false -> not normal add
  }
}
