package com.solvevex.gear;

import com.solvevex.util.Misc;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//============================================================   KnobEditComment
class KnobEditComment extends KnobViewEdit implements DocumentListener {
	private JTextArea _editor;
	/**
	 * Set while this view writes text or pushes to the knob. Document events caused by our own
	 * setText then do not loop back into updateKnob.
	 */
	private boolean   _locked = false;

	public KnobEditComment(KnobDoc knob) {
		super(knob);
		setLayout(new BorderLayout());
		setWide(true);
		_editor = new JTextArea();
		_editor.getDocument().addDocumentListener(this);
		_editor.setLineWrap(true);
		add(new JScrollPane(_editor));
		updateUI(); // refresh the UI after adding the scroll pane.
	}
	
	protected String getValueView() {
		return _editor.getText();
	}
    
	public boolean setValueView(String s) {
		// A view update that arrives during a knob push is refused and reported.
		if (_locked) {
			Misc.alert("KnobEditComment locked!");
			return false;
		}
		_locked = true;
		_editor.setText(s);
		_locked = false;
		return true;
	}
	
	// DocumentListener support
	public void changedUpdate(DocumentEvent event) {
		updateKnob();
	}
	public void insertUpdate(DocumentEvent event) {
		updateKnob();
	}
	public void removeUpdate(DocumentEvent event) {
		updateKnob();
	}
	
	// Push the edited text to the knob.
	protected void updateKnob() {
		// Avoid recursion.
		if (_locked) return;
		
		// Lock out updates caused by our own change of the value.
		_locked = true;
		
		super.updateKnob();
		
		_locked = false;
	}
	
}
