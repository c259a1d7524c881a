/*
 * Keeps a TeaDoc built from the unit's XML so undo and redo can find or rebuild the unit later.
 */
package com.solvevex.song;

import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.UnitDoc;

class SongEditUnitAddRemove extends SongEdit {

  protected TeaDoc _valueDoc;

  public SongEditUnitAddRemove ( Song song, UnitDoc unit ) {
    super( song );
    _valueDoc = new TeaDoc( unit.getValueXML() );
  }
}
