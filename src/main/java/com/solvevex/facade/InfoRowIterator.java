/*
 * Walks an InfoBag's rows by asking it for the row after the current one, keeping one row of
 * look-ahead in _next.
 */
package com.solvevex.facade;

import com.solvevex.util.Log;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

public class InfoRowIterator implements Iterator<InfoRow> {

	InfoBag _bag;
	Element _current = null;
	Element _next = null;
	Element _prev = null;
	
	public InfoRowIterator(InfoBag bag) {
		_bag = bag;
		_next = _bag.getNext(_current);
		Log.println("" + _next);
	}

	public boolean hasNext() {
		if (_next != null) return true;
		else return false;
	}

	public InfoRow next() throws NoSuchElementException {
		if (_next == null) { throw new NoSuchElementException(); }
		_prev = _current;
		_current = _next;
		// The following row is fetched before returning, so a remove() of _current leaves _next
		// valid and the walk can continue.
		_next = _bag.getNext(_current);
		return new InfoRow(_current);
	}

	public void remove() throws IllegalStateException {
		if (_current == null) { throw new IllegalStateException(); };
		_bag.removeRow(_current);
		// A second remove before the next call finds no current row and throws.
		_current = null;
		_prev = null;
	}
	
}
