/*
 * Observable implementation of DataKey that stores one key and one value. On each accepted set it
 * notifies observers, passing the key name as the argument.
 */
package com.solvevex.util;

import java.util.Observable;

public class DefaultDataKey extends Observable
													implements DataKey
{
	protected String _key = "";
	protected String _value = "";
	private boolean _locked = false;

	public DefaultDataKey( String keyName)
	{
		_key = keyName;
	}

	public String getKey()
	{
		return _key;
	}

	public String getValue()
	{
		return _value;
	}

	public boolean setValue( String value)
	{
		// While observers are being notified, a nested setValue, such as one from an observer, is
		// refused with false, so a change cannot re-enter itself.
		if ( _locked)
		{
			return false;
		}
		
		_locked = true;
		_value = value;

		setChanged();
		notifyObservers( getKey());
		
		_locked = false;

		return true;
	}
	
	public String toString()
	{
		return "[DefaultDataKey: key=["+_key+"] value=["+_value+"]]";
	}
}
