/*
 * Puts an AttrEditor for the root of a gear's XML document, wrapped in a scroll pane, into this
 * TeaboyInfo panel.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.AttrEditor;
import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Gear;

import javax.swing.JScrollPane;

public class GearInfo extends TeaboyInfo
{
    public GearInfo(Gear gear) {
        TeaDoc tdoc = gear.getXML();
        AttrEditor edit = new AttrEditor( tdoc.getRoot() );
        add( new JScrollPane(edit) );
    }
}
