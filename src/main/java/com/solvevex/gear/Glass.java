/*
 * Component whose paint method draws nothing at all.
 */
package com.solvevex.gear;

import java.awt.Graphics;

import javax.swing.JComponent;

class Glass extends JComponent {
	public void Glass() {
		setBorder(null);
		setOpaque(false);
	}
	
	public void paint(Graphics g) {
	}

}
