/*
 * Gives each song event handler an empty body, so a listener can extend this and override only the
 * events it needs.
 */
package com.solvevex.song;

import javax.swing.undo.UndoableEdit;

/**
 * empty implementation of SongListener
 */
public class SongAdapter implements SongListener {

  @Override
  public void unitAdded( SongEvent se ) {}

  @Override
  public void unitDeleted( SongEvent se ) {}

  @Override
  public void unitSelected( SongEvent se ) {}

  @Override
  public void unitChanged( SongEvent se ) {}

  @Override
  public void songEdited( UndoableEdit sed ) {}

  @Override
  public void songSaved() {}
};
