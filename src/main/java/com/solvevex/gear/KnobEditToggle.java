/*
 * Radio-button editor for a boolean knob. The view reads back as the string "true" or "false", and
 * clicking the button calls updateKnob to push that string into the knob.
 */
package com.solvevex.gear;

import com.solvevex.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class KnobEditToggle extends KnobViewEdit {
	JRadioButton _editor = null;
	
	public KnobEditToggle(KnobDoc knob) {
		super(knob);
		
		_editor = new JRadioButton("");
		_editor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				editActionPerformed(ae);
			}
		});
		add(_editor);
	}
	
	protected String getValueView() {
		return ""+_editor.isSelected();
	}
    
	protected boolean setValueView(String value) {
		_editor.setSelected(toBoolean(value));
		return true;
	}


	/**
	 * Boolean.valueOf gives true only for "true", ignoring case. Null, an empty string or any
	 * other text gives false, so the button ends up unselected.
	 */
	private static boolean toBoolean(String s) {
		return Boolean.valueOf(s).booleanValue();
	}
	
	public void actionPerformed(ActionEvent ae) {
		Log.println("KnobEditToggle::knob action: "+ae.getActionCommand());
		updateView();
	}

	public void editActionPerformed(ActionEvent ae) {
		Log.println("knob editor action: "+ae.getActionCommand());
		updateKnob();
	}

}
