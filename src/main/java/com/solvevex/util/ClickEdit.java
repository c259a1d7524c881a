/*
 * Shows text as a label that becomes an in-place text field when pressed with the primary mouse
 * button. The field is added as a child over the label and listens itself for Enter and for focus
 * changes. Enter copies its text back into the label; losing focus copies it back and then removes
 * the field. Each copy-back fires an action event with command "update" to this component's own
 * listeners.
 */
package com.solvevex.util;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

public class ClickEdit extends JLabel
			implements ActionListener,
								FocusListener
{
	// List of objects listening for action events
	private EventListenerList _listeners = new EventListenerList();
	/**
	 * Non-null only while editing; startEditor checks it, so a second press or focus event does
	 * not add another field.
	 */
	private JTextField _editor = null; 

	public ClickEdit( String s)
	{
		super( s);
		setLayout( new BorderLayout());
		new Insets( 4, 4, 4, 4);
		setBorder( new EmptyBorder( 4, 4, 4, 4));

		addMouseListener( new MouseAdapter()
		{
			public void mousePressed( MouseEvent me)
			{
				// Other buttons are ignored, so only a primary-button press starts editing.
				if ( me.getButton() !=(MouseEvent.BUTTON1))
				{
					return;
				}
				startEditor();
			}
		});
	}

	private void startEditor()
	{
		Log.println( "*");
		
		if (_editor == null)
		{
			_editor = new JTextField( getText());
			add( _editor);

			// The field takes the label's current size so that it covers the displayed text.
			_editor.setSize( getSize());
			_editor.selectAll();
			_editor.grabFocus();
			
			_editor.addActionListener( this);
			_editor.addFocusListener( this);
			
			invalidate();
			repaint();
		}
	}

	private void stopEditor()
	{
		Log.println( "*");

		// updateData reads _editor, so it has to run before the field is removed and the reference
		// is nulled.
		updateData();
		removeAll();
		_editor = null;
		invalidate();
		repaint();
	}
	
	public void focusGained( FocusEvent fe)
	{
		Log.println( "*");
		Log.println( "Got focus!");
		startEditor();
	}

	public void focusLost( FocusEvent fe)
	{
		Log.println( "Lost focus!");
		stopEditor();
	}

	public void actionPerformed( ActionEvent ae)
	{
		Log.println( "*");
		updateData();
	}

	private void updateData()
	{
		String s = _editor.getText();
		setText( s);
		
		fireActionEvent( "update");
	}

	/* ************************************************************************
	 * Action events
	 **************************************************************************/
	public void addActionListener( ActionListener l)
	{
		_listeners.add( ActionListener.class, l);
	}

	public void removeActionListener( ActionListener l)
	{
		_listeners.remove( ActionListener.class, l);
	}

	private void fireActionEvent( String cmd)
	{
		ActionEvent ae = new ActionEvent( this, 0, cmd);
	
		Object list[] = _listeners.getListenerList();
		
		// EventListenerList keeps class and listener pairs in one flat array, so the walk steps by
		// two from the last pair and notifies listeners in reverse order of registration.
		for( int i = list.length - 2; i >= 0; i -= 2) {
			if ( list[ i] == ActionListener.class) {
				((ActionListener)list[ i+1]).actionPerformed( ae);
			}
		}
	}
}
