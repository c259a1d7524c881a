/*
 * Pairs a fixed-width title label with a text field bound to a DataKey. Edits flow to the key when
 * the field fires Enter or loses focus, and changes to the key flow back into the field through
 * the Observer callback. doLayout places the two children side by side by hand. paint then picks
 * bold and plain font sizes that fit their widths, recomputing them only after the size changes.
 * destroy pushes pending text to the key and detaches its listeners.
 */
package com.solvevex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Key-value pair with an editable value field.
 */
public class FieldEdit extends JComponent
												implements ActionListener,
																	FocusListener,
																	Observer
{
	private DataKey _data;
	private JLabel _keyField = null;
	private JTextField _valueField = null;
	/**
	 * Pixel width of the title column; it is also the width the key font must fit and the offset
	 * where the text field starts.
	 */
	private int _labelWidth = 100;
	private int _labelHeight = 10;
	private final static int _margin = 4;
	/**
	 * Size seen at the last layout; doLayout compares against it so that positions and cached
	 * fonts are reset only on a real resize.
	 */
	private Dimension _lastSize = new Dimension();

	private Color keyColor = Color.black;
	private Color valueColor = Color.black;

	/**
	 * Null means the next paint must compute this font again.
	 */
	private Font _keyFont = null;
	private Font _valueFont = null;
	
	public FieldEdit( String title, DataKey data)
	{
		_data = data;
		
		setLayout( new BorderLayout( 2, 1));

		_keyField = new JLabel( title);
		_keyField.setHorizontalAlignment( JLabel.CENTER);
		_keyField.setOpaque( true);
		_keyField.setBackground( Color.lightGray);
		_keyField.setBorder( new SoftBevelBorder( SoftBevelBorder.RAISED, Color.gray, Color.darkGray));
		add( _keyField);

		_valueField = new JTextField( _data.getValue());

		_valueField.setBorder( BorderFactory.createCompoundBorder(
				new LineBorder( Color.gray, 1, true),
				BorderFactory.createEmptyBorder( 0, 4, 0, 4)));

		add( _valueField);

		_valueField.addActionListener( this);
		_valueField.addFocusListener( this);
		
		_data.addObserver( this);
	}

	public void destroy()
	{
		// Pushes any unsaved edit to the key before the key reference is dropped.
		updateData();
		_data.deleteObserver( this);
		_data = null;

		_keyField = null;
		_valueField.removeActionListener( this);
		_valueField.removeFocusListener( this);
		_valueField = null;
	}

	public String getText()
	{
		return _valueField.getText();
	}

	public void setText( String s)
	{
		_valueField.setText( s);
	}
	
	public DataKey getData()
	{
		return _data;
	}

	/**
	 * Takes effect at the next layout that sees a size change, because doLayout returns early
	 * while the size is unchanged.
	 */
	public void setKeyWidth( int w)
	{
		_labelWidth = w;
	}
	
	/**
	 * A read-only field is also made non-opaque, so the background behind it shows through.
	 */
	public void setEditable( boolean enable)
	{
		_valueField.setEditable( enable);
		_valueField.setOpaque( enable);
	}

	public void setFocusable( boolean enable)
	{
		_valueField.setFocusable( enable);
	}

	public void setKeyColor( Color c)
	{
		_keyField.setForeground( c);
	}
	
	public void setValueColor( Color c)
	{
		_valueField.setForeground( c);
	}

	/**
	 * Colors only the value field, leaving this component's own background and the title label
	 * unchanged.
	 */
	public void setBackground( Color c)
	{
		_valueField.setBackground( c);
	}

	public void update( Observable source, Object arg)
	{
		if ( source != _data)
		{
			return;
		}
		setText( _data.getValue());
	}
	
	public void paint( Graphics g)
	{
		// Fonts are sized lazily here so they fit the current component size
		
		if ( _keyFont == null)
		{
			// Starts at half the height and shrinks in proportion until the title fits
			// _labelWidth, with a floor of 8 points. For example, height 40 gives 20; a title
			// measuring 150 px against 100 gives (int)(20 * 100 / 150 - 2) = 11 for the next try.
			int fontSize= getHeight() / 2;
			for(;;)
			{
				if ( fontSize < 8)
					fontSize = 8;
				
				_keyFont = new Font( "Arial", Font.BOLD, fontSize);
				// At size 8 the loop stops without measuring, so a title that is still too wide is
				// drawn at 8 points.
				if ( fontSize > 8)
				{
					FontMetrics fm = g.getFontMetrics( _keyFont);
					int availWidth = _labelWidth;
					int vWidth = fm.stringWidth( _keyField.getText());
	
					if ( vWidth > availWidth)
					{
						fontSize = (int) ((double) fontSize * (((double) availWidth / (double) vWidth)) - 2);
					}
					else
					{
						break;
					}
				}
				else
					break;
			}
		}
		
		_keyField.setFont( _keyFont);
		
		if ( _valueFont == null)
		{
			int fontSize= getHeight() / 2;
			for(;;)
			{
				if ( fontSize < 8)
					fontSize = 8;
				
				_valueFont = new Font( "Arial", Font.PLAIN, fontSize);
				if ( fontSize > 8)
				{
					FontMetrics fm = g.getFontMetrics( _valueFont);
					// Space left for the value is the component width minus the title column and a
					// 5 px allowance.
					int availWidth = getWidth() - _labelWidth - 5;
					int vWidth = fm.stringWidth( _valueField.getText());

					if ( vWidth > availWidth)
					{
						fontSize = (int) ((double) fontSize * (((double) availWidth / (double) vWidth)) - 2);
					}
					else
					{
						break;
					}
				}
				else
					break;
			}
			// Applied inside the branch, so the value font is set only when a new one was
			// computed.
			_valueField.setFont( _valueFont);
		}

		super.paint( g);
	}
	
	public void doLayout()
	{
		// Same size as at the last layout: keep the positions and the cached fonts.
		if ( _lastSize.equals( getSize()) == true)
		{
			return;
		}

		_lastSize = getSize();
		
		// Clearing both fonts makes the next paint size them again for the new dimensions.
		_keyFont = null;
		_valueFont = null;

		int w, h;
		
		w = getWidth();
		h = getHeight();

		// A zero-height pass records the size but places nothing, so the children keep their old
		// bounds.
		if ( h == 0)
		{
			return;
		}

		_keyField.setSize( _labelWidth, h);
		
		// The text field starts one pixel past the title column and fills the rest; for example,
		// width 300 with a 100 px title gives a field at x=101 that is 199 wide.
		_valueField.setLocation( _labelWidth + 1, 0);
		_valueField.setSize( w - _labelWidth - 1, h);
	}

	private void updateData()
	{
		String s = _valueField.getText();
		Log.println( "updateData "+s);
		// With DefaultDataKey this notifies observers, including this component, whose update
		// writes the same text back into the field.
		_data.setValue( s);
	}

	public void actionPerformed( ActionEvent ae)
	{
		updateData();
	}

	public void focusGained( FocusEvent fe)
	{
		// Selecting everything on focus means typing replaces the old value.
		_valueField.selectAll();
	}

	public void focusLost( FocusEvent fe)
	{
		updateData();
	}
}
