/*
 * A knob view that shows and edits its value as one line of text, filling the panel with a
 * borderless, transparent text field. Every edit to the field's document goes through
 * LCDKnobChange into updateKnob, and the _locked flag keeps a value written in by setValueView
 * from being pushed straight back. The font size follows the panel height and is reapplied on each
 * layout. setParamXML_async reads the alignment, color and font parameters, then finishes its job
 * at once.
 */
package com.solvevex.gear;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An LCD knob.
 */
public class GenLCD extends KnobViewPanel
{
	private JTextField _editor;
	/**
	 * While true, a write is in progress: document events skip updateKnob, and a nested
	 * setValueView is refused with an alert.
	 */
	private boolean _locked = false;
	/**
	 * Font family kept so resizeFont can rebuild the font at the current height; null until
	 * setFont is called.
	 */
	private String _fontName = null;

	public GenLCD(KnobDoc _newDoc)
	{
		super(_newDoc);
		
		setOpaque(false);
		setBorder(null);
		setLayout(new BorderLayout());
		
		_editor = new JTextField();
		_editor.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent de) {
				LCDKnobChange();
				
			}

			@Override
			public void insertUpdate(DocumentEvent de) {
				LCDKnobChange();
				
			}

			@Override
			public void removeUpdate(DocumentEvent de) {
				LCDKnobChange();
				
			}} );

		_editor.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent fe)
			{
				// If the caret sits at the start of non-empty text, it moves to the end so typing
				// appends; otherwise it stays where it is.
				int caret = _editor.getCaretPosition();
				int length = _editor.getDocument().getLength();
				if (caret == 0 && length > 0)
				{
					_editor.setCaretPosition(length);				
				}
				else
					_editor.setCaretPosition(caret);
				_editor.requestFocusInWindow();
			}
		});
		
		_editor.setBorder(null);
		_editor.setOpaque(false);
		// The height may still be zero here, so resizeFont only keeps the name, and doLayout
		// builds the real font later.
		setFont("Synchro LET");
		
		add(_editor);
	}
	
	public void LCDKnobChange()
	{
		updateKnob();
		
		_editor.requestFocusInWindow();
		int caret = _editor.getCaretPosition();
		String text = _editor.getText();
		Log.println("LCDKnob : " + caret + "-" + text);
	}
	
	public void LCDKnobRemove()
	{
		Log.println("GenLCD::LCDKnobRemove " + _editor.getText());
	}
	
	public String getDebugStatus()
	{
		return super.getDebugStatus() +
			" : GenLCD";
	}

	/**
	 * Sets values this object based on the XML file attributes.
	 */
	public void setParamXML_async(final TeaboyJob _parentJob)
	{
		super.setParamXML();

		String setting;
		
		setting = getParam("alignH");
		// Values other than LEFT, CENTER or RIGHT leave the alignment as it is.
		if (setting.equals("LEFT"))
			setHorizontalAlignment(SwingConstants.LEFT);
		if (setting.equals("CENTER"))
			setHorizontalAlignment(SwingConstants.CENTER);
		if (setting.equals("RIGHT"))
			setHorizontalAlignment(SwingConstants.RIGHT);
		
		setting = getParam("color");
		// An empty color parameter leaves the field's colors unchanged.
		if (! setting.equals(""))
		{
			Color color = Misc.str2Color(setting);
			setColor(color);
		}

		setting = getParam("font");
		if (! setting.equals(""))
		{
			setFont(setting);
		}

		// Since this is a 2d/text show we don't have to
		// do anything async.  Indicate completion.
		_parentJob.finish();
	}

	
	public String getValueView()
	{
		String text = _editor.getText();
		// Clears any selection, with the caret at the start; focusGained later moves it to the
		// end.
		_editor.select(0, 0);
		return text;
	}
	
	public boolean setValueView(String _value)
	{
		if (_locked)
		{
			Misc.alert("GenLCD locked!");
			return false;
		}
		_locked = true;
		_editor.setText(_value);	
		_locked = false;
		return true;
	}
	

	public void setHorizontalAlignment(int _alignment)
	{
		_editor.setHorizontalAlignment(_alignment);
	}

	public void setColor(Color c)
	{
		// Alpha is zero, so only the text and caret, in the given color, draw over the panel.
		Color bgColor = new Color(0,0,0,0);
		_editor.setBackground(bgColor);
		_editor.setForeground(c);
		_editor.setCaretColor(c);
		_editor.setOpaque(false);
	}
	
	private void resizeFont()
	{
		if (_fontName == null)
			return;
		int h = getHeight();
		if (h > 0)
		{
			 // The point size equals the panel height in pixels, so a 24-pixel-high panel gets a
			 // 24-point bold font.
			 Font font = new Font(_fontName, Font.BOLD, h);
			_editor.setFont(font);
			_editor.setOpaque(false);
		}
	}
	
	public void setFont(String fontName)
	{
		_fontName = fontName;
		
		resizeFont();
		
		_editor.setOpaque(false);
	}
	
	@Override
	public void doLayout()
	{
		super.doLayout();
		Dimension size = this.getSize();
		Log.println("GenLCD::doLayout " + size);
		_editor.setOpaque(false);
		resizeFont();
	}
	
	protected void updateKnob()
	{
		if (_locked)
			return;
		
		// If the inherited update rewrites the field, the document events it triggers return at
		// once instead of recursing.
		_locked = true;
		super.updateKnob();
		_locked = false;
	}
}
