/*
 * A vertical, transparent stack of named ShrinkBox sections that can sit in a scroll pane. add
 * with a box name finds that section or creates and appends a new one, so sections appear in the
 * order their names are first used; components without a name go straight into the stack. _boxes
 * mirrors the sections and must be cleared along with the children, which removeAll does.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/* This is a vertical stack of ShrinkBox. */
class ShrinkStack extends JPanel implements Scrollable {

    /**
     * Sections in creation order; names are looked up here, not among all children.
     */
    ArrayList<ShrinkBox> _boxes = new ArrayList<ShrinkBox>();

    public ShrinkStack() {
        super();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setOpaque(false);
    }

    /* add a component into named box. 'boxname' null or empty adds it directly (not into a ShrinkBox). */
    public Component add(Component comp, String boxname) {
        if (boxname == null || boxname.equals("")) {
            add(comp);
            return comp;
        }

        ShrinkBox sbox = findBox(boxname);
        if (sbox == null) {
            sbox = new ShrinkBox(boxname);
            _boxes.add(sbox);
            add(sbox);
        }
        sbox.add(comp);
        return comp;
    }

    /* color the box - use a very light color. */
    public void setBoxColor(String boxname, Color color) {
        ShrinkBox sbox = findBox(boxname);
        if (sbox != null)
        	sbox.setColor(color);
    }
    
    /* find and return the named ShrinkBox */
    private ShrinkBox findBox(String boxname) {
        // Linear scan by exact name where the first match wins; a null name matches nothing.
        for (ShrinkBox sbox : _boxes) {
            if (sbox.getName().equals(boxname)) {
                return sbox;
            }
        }
        return null;
    }

    /**
     * Collapses every named section; components added directly are untouched.
     */
    public void closeAll() {
        for (ShrinkBox sbox : _boxes)
            sbox.setOpen(false);
    }

    public void removeAll() {
        Log.println("");
        super.removeAll();
        _boxes.clear();
    }

    @Override // Scrollable
    public Dimension getPreferredScrollableViewportSize() {
        return super.getPreferredSize();
    }

    @Override // Scrollable
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Steps of 25 pixels for both block and unit scrolling, while the width follows the
        // viewport.
        return 25;
    }

    @Override // Scrollable
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override // Scrollable
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override // Scrollable
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 25;
    }
}
