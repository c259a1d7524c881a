/*
 * Base undoable edit that holds the Song its undo and redo act on.
 */
package com.solvevex.song;

import javax.swing.undo.AbstractUndoableEdit;

class SongEdit extends AbstractUndoableEdit {

  // == song reference from constructor
  protected Song _song;

  public SongEdit ( Song song ) {
    _song = song;
  }
}
