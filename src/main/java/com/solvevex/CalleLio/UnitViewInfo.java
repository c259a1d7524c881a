/*
 * Shows the attributes of a unit view's document element in a scrolled, editable table; with no
 * element the panel stays empty.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.AttrEditor;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitView;

import javax.swing.JScrollPane;

import org.w3c.dom.Element;

public class UnitViewInfo extends TeaboyInfo {
	public UnitViewInfo(UnitView uv) {
		UnitDoc unit = uv.getDoc();
		Element elem = unit.getElem();
		if(elem != null) {
			AttrEditor edit = new AttrEditor(elem);
			add(new JScrollPane(edit));
		}
	}
}
