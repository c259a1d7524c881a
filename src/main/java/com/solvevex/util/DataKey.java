/*
 * A named string value whose changes can be watched through java.util.Observer registration;
 * setValue returns a boolean result.
 */
package com.solvevex.util;

import java.util.Observer;

public interface DataKey
{
	public abstract String getKey();
	public abstract String getValue();
	public abstract boolean setValue( String value);

	public abstract void addObserver( Observer o);
	public abstract void deleteObserver( Observer o);
}
