/*
 * Renders one knob as a bordered row holding a checkbox, the knob's label and its editor. Wide
 * editors get a vertical panel wrapped in a horizontal box; others get a horizontal row capped at
 * 25 pixels high. The panel listens to its knob and repaints on value changes, and paint turns the
 * label red while the knob reports itself modified. destroy detaches the listener and the editor.
 */
package com.solvevex.CalleLio;

import com.solvevex.gear.KnobDoc;
import com.solvevex.gear.KnobEvent;
import com.solvevex.gear.KnobListener;
import com.solvevex.gear.KnobViewEdit;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

class KnobRender extends JPanel implements KnobListener {
	static int liveCount = 0;
	static int nextSerial = 0;
	/**
	 * _serial is a per-instance sequence number. liveCount counts live instances and drops in
	 * finalize.
	 */
	int _serial = nextSerial++;
	KnobDoc _knob;
	JLabel _label;
	KnobViewEdit _editor;

	public KnobRender(KnobDoc knob) {
		liveCount++;

		setLayout(new GridLayout(1, 1));
		setBorder(new LineBorder(Color.DARK_GRAY, 1, true));

		_knob = knob;
		_label = new JLabel(_knob.getKnobLabel() + ": ");

		_editor = _knob.createEditor();
		// A null editor fails here, at construction, rather than later during layout.
		if(_editor == null)
			throw new RuntimeException("null editor!");

		JComponent box = null;
		if(_editor.isWide()) {
			box = new JPanel()
				{
					public float getAlignmentY() { return 0.0f; }
				};
			box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
			box.setPreferredSize(new Dimension(100, 100));
		} else {
			box = new JPanel()
				{
					// Always reports 100 by 25, whatever the children need.
					public Dimension getPreferredSize() {
						Dimension size = super.getPreferredSize();
						size.height = 25;
						size = new Dimension(100, 25);
						return size;

					}
					// Caps the height at 25 so a BoxLayout parent cannot stretch the row
					// vertically.
					public Dimension getMaximumSize() {
						Dimension size = super.getMaximumSize();
						size.height = 25;
						return size;

					}
					public float getAlignmentY() { return 0.0f; }
				};
			box.setLayout(new BoxLayout(box, BoxLayout.X_AXIS));
		}

		JCheckBox cb = new JCheckBox();
		cb.setFocusable(false);
		box.add(cb);
		box.add(_label);
		box.add(_editor);

		Color color = knob.getEditorColor();
		if(color != null) {
			box.setBackground(color);
		}

		// Wrapping in a horizontal box lets the glue added next sit beside the vertical stack and
		// push it to the left.
		if(_editor.isWide()) {
			Container innerBox = box;
			box = Box.createHorizontalBox();
			box.add(innerBox);
			box.setPreferredSize(new Dimension(100, 100));
		}

		// Takes up any extra width, keeping checkbox, label and editor left-aligned.
		box.add(Box.createHorizontalGlue());

		add(box);

		setBackground(Color.red);


		// destroy removes this registration.
		_knob.addKnobListener(this);
	}
	
	public void destroy() {
		_knob.removeKnobListener(this);
		_editor.destroy();
		_editor = null;
		_knob = null;
	}

	// for debugging - just to keep track of the number of instances
	public void finalize() {
		liveCount--;
	}

	/**
	 * The repaint runs paint, which rechecks isModified and recolors the label.
	 */
	public void knobValue(KnobEvent ke) {
		repaint();
	}

	public void knobAlerted(KnobEvent ke, boolean isAlerted) {
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		// modified knobs get a red label
		if(_knob.isModified())
			 _label.setForeground(Color.red);
		else
			 _label.setForeground(Color.black);

		super.paint(g2);
	}

	/**
	 * Top alignment lines this row up with its neighbors in a BoxLayout.
	 */
	public float getAlignmentY() { return 0.0f; }
}
