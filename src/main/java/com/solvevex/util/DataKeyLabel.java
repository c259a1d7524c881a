/*
 * Label that mirrors a DataKey's value. It registers as an observer when built and refreshes its
 * text on each notification from that key. destroy detaches it and nulls the key, so setValue must
 * not be called afterwards.
 */
package com.solvevex.util;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;

public class DataKeyLabel extends JLabel
												implements Observer
{
	private DataKey _data;

	public DataKeyLabel( DataKey data)
	{
		super();
		_data = data;

		setHorizontalAlignment( JLabel.LEFT);
		setText( _data.getValue());
	
		_data.addObserver( this);
	}
	
	public void destroy()
	{
		_data.deleteObserver( this);
		_data = null;
	}

	public void setValue( String s)
	{
		_data.setValue( s);
	}

	public void update( Observable source, Object arg)
	{
		// Notifications from any other Observable are ignored.
		if ( source != _data)
		{
			return;
		}
		setText( _data.getValue());
	}
}
