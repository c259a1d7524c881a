/*
 * Knob editor backed by a combo box of the given labels. Picking an item fires an action that
 * calls updateKnob, which pushes the selection into the knob. setValueView selects the matching
 * item.
 */
package com.solvevex.gear;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;

//============================================================   KnobEditCombo
class KnobEditCombo extends KnobViewEdit {
	JComboBox _editor = null;

	public KnobEditCombo(KnobDoc knob, Vector labels, boolean showEditor) {
		super(knob);
		_editor = new JComboBox(labels);
		_editor.setMaximumRowCount(12);
		
		_editor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				editActionPerformed(ae);
			}
		});
		// With showEditor set, the box becomes editable through a two-column KnobEditComboEditor,
		// so a value outside the label list can be typed in.
		if (showEditor) {
			KnobEditComboEditor tedit = new KnobEditComboEditor();
			tedit.setColumns(2);
			_editor.setEditor(tedit);
			_editor.setEditable(true);
		}
		add(_editor);
	}
	
	public KnobEditCombo(KnobDoc knob, Vector labels) {
		this(knob, labels, false);
	}
	
	protected String getValueView() {
		return (String)_editor.getSelectedItem();
	}
	
	protected boolean setValueView(String value) {
		_editor.setSelectedItem(value);
		return true;
	}

	public void editActionPerformed(ActionEvent e) {
		updateKnob();
	}

}
