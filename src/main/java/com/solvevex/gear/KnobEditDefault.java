/*
 * Single-line text editor for a knob. Pressing Enter fires the action, and losing focus also calls
 * updateKnob, so either one commits the text. Gaining focus selects all the text. destroy detaches
 * both listeners before the base class tears down.
 */
package com.solvevex.gear;

import com.solvevex.util.Log;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

//============================================================   KnobEditDefault
class KnobEditDefault extends KnobViewEdit implements FocusListener {
	private JTextField _editor = null;
	private ActionListener _actionListen;

	public KnobEditDefault(KnobDoc knob) {
		super(knob);
		_editor = new JTextField() {
			public void paint(Graphics g) {
				String s = getText();
				FontMetrics fm = g.getFontMetrics(getFont());
				int w1 = getWidth();
				// Target width is the text width plus 20 pixels. For example, a 60-pixel string
				// gives 80. The size is reset and revalidated only when this differs from the
				// current width, so repainting unchanged text triggers no further layout.
				int w2 = fm.stringWidth(s) + 20;
				if (w2 != w1) {
					Dimension size = new Dimension(w2, getHeight());
					setSize(size);
					setPreferredSize(size);
					setMinimumSize(size);
					revalidate();
				}
				super.paint(g);
			}
		};
		_editor.addActionListener(_actionListen = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				editActionPerformed(ae);
			}
		});
		_editor.addFocusListener(this);
		add(_editor);
	}
	
	/**
	 * Removes the focus and action listeners that the constructor added, then drops the field
	 * before the base class cleanup runs.
	 */
	public void destroy() {
		_editor.removeFocusListener(this);
		_editor.removeActionListener(_actionListen); _actionListen = null;
		_editor = null;
		super.destroy();
	}
	
	protected String getValueView() {
		return _editor.getText();
	}
    
	protected boolean setValueView(String s) {
		_editor.setText(s);
		return true;
	}

	public void editActionPerformed(ActionEvent ae) {
		Log.println("knob editor action: "+ae.getActionCommand());
		updateKnob();
	}


	public void focusGained(FocusEvent fe) {
		Log.println("Got focus!");
		_editor.selectAll();
	}
	/**
	 * Committing on focus loss means edits take effect even without pressing Enter.
	 */
	public void focusLost(FocusEvent fe) {
		Log.println("Lost focus!");
		updateKnob();
	}
}
