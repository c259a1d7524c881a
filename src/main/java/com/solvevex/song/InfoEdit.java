/*
 * Field editor whose value is bound to one Info entry of a song through an InfoDataKey.
 */
package com.solvevex.song;

import com.solvevex.util.FieldEdit;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class InfoEdit extends FieldEdit {
	
	public InfoEdit( Song song, String title, String key ) {
		super( title, new InfoDataKey( song, key ));
	}
	
	public void paint(Graphics g) {

		 Graphics2D g2 = (Graphics2D) g;
		 super.paint(g2);
	}
}
