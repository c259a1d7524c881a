/*
 * Transparent component with an empty paint, so even its red border is never drawn; GearEditorOld
 * lays it over the unit to catch mouse events.
 */
package com.solvevex.CalleLio;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

class Glass extends JComponent
{
    public Glass() {
        setBorder(null);
        setOpaque(false);
        setBorder(new LineBorder(Color.red,1));
    }
    public void paint(Graphics g) {
    }
}
