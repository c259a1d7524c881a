/*
 * Wraps a UnitChooserTree built from the given Song in a rounded, see-through bordered panel and
 * serves the SheetChooser calls by forwarding selection reads, writes and row moves to that tree.
 */
package com.solvevex.CalleLio;

import com.solvevex.song.Song;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class UnitChooser extends JPanel implements SheetChooser {
	UnitChooserTree _tree;
	
	public UnitChooser(Song song) {
		setBorder( new LineBorder(Color.darkGray,1,true));
		setLayout(new BorderLayout());
		_tree = new UnitChooserTree(song);
		_tree.setBackground(Color.WHITE);
		add(_tree,BorderLayout.CENTER);
		setOpaque(false);
	}
	
	public void setSelectedUnit(String unitName) { _tree.setSelectedUnit(unitName); }
	public String getSelectedUnit() { return _tree.getSelectedUnit(); }
	/**
	 * Up and down step one visible row through moveSelection, which ignores a step above the first
	 * row.
	 */
	public void moveUp() { _tree.moveSelection( -1 ); }
	public void moveDown() { _tree.moveSelection( 1 ); }
	public void refresh(SongEditPage sep) {
		repaint();
	}
	public void refresh2() {
		repaint();
	}
	

}
