/*
 * Stacks an attribute editor for the knob's parameter element and one for its parameter
 * definition, each in a scroll pane and skipped when absent, then the knob's own editor.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.AttrEditor;
import com.solvevex.gear.KnobDoc;
import com.solvevex.gear.KnobView;

import javax.swing.JScrollPane;

import org.w3c.dom.Element;

public class KnobInfo extends TeaboyInfo {
	public KnobInfo(KnobDoc knob) {
		Element elem = knob.getParamElement();

		if(elem != null) {
			AttrEditor edit = new AttrEditor(elem);
			add(new JScrollPane(edit));
		}

		elem = knob.getParamDefElement();

		if(elem != null) {
			AttrEditor edit = new AttrEditor(elem);
			add(new JScrollPane(edit));
		}
		
		KnobView editor = knob.createEditor();
		add(editor);
	}
}
