/*
 * Adapts a DOM element to a Swing table model: each row is one attribute, with its name in column
 * 0 and its value in column 1. Attribute names are captured once in the constructor, while values
 * are read from and written to the element on every access, so edits go straight into the
 * document.
 */
package com.solvevex.facade;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Adapt a Element to a tabular display 
 */
public class AttrTableModel implements TableModel {
	Element _elem;
	ArrayList<String> _keys = new ArrayList<String>();
	private EventListenerList _tmListeners = new EventListenerList();
	
	/**
	 * Attributes added or removed after construction are not reflected in the rows; row order
	 * follows the element's attribute map.
	 */
	public AttrTableModel(Element elem) {
		_elem = elem;
		// get the names of all the attributes
		NamedNodeMap attrs = elem.getAttributes();
		for(int i = 0; i< attrs.getLength(); ++i) {
			Attr attr = (Attr) attrs.item(i);
			String attrName = attr.getNodeName();
			_keys.add(attrName);
		}
	}
	
	//////////////////////////////////////////////////////////////
	// TableModel interface
	//////////////////////////////////////////////////////////////
	
	public Object getValueAt(int r, int c) {
		if(c < 0 || c > 1)
			return null;
		if(r < 0 || r >= _keys.size())
			return null;
		String attrName = _keys.get(r);
		if(c == 0)
			return attrName;
		// Values are fetched live, so a change made to the element elsewhere shows on the next
		// read.
		return _elem.getAttribute(attrName);
	}

	public void setValueAt(Object val, int r, int c) {
		if(c != 1)
			return;
		if(r < 0 || r >= _keys.size()) 
			return;
		String attrName = _keys.get(r);
		// Non-string values are silently ignored, and column 0 is never written, matching
		// isCellEditable.
		if(!(val instanceof String))
			return;
		String value = (String) val;
		_elem.setAttribute(attrName, value);		
	}

	public boolean isCellEditable(int r, int c) {
		if(c == 1)
			return true;
		return false;
	}

	public Class getColumnClass(int c) {
		return String.class;
	}

	public String getColumnName(int c) {
		if(c==0)
			return "key";
		if(c==1)
			return "value";
		return null;
	}


	public int getColumnCount() {
		return 2;
	}
	public int getRowCount() {
		return _keys.size();
	}

	public void addTableModelListener(TableModelListener l) {
		_tmListeners.add(TableModelListener.class, l);
	}

	public void removeTableModelListener(TableModelListener l) {
		_tmListeners.remove(TableModelListener.class, l);
	}

	/**
	 * The listener list holds class/listener pairs, so the loop steps by two from the end and
	 * calls only table model listeners.
	 */
	private void fireTableModelEvent(TableModelEvent tme) {
		// Guaranteed to return a non-null array
        Object[] list = _tmListeners.getListenerList();
	   	// Process the listeners last to first, notifying
	    // those that are interested in this event
	    for (int i = list.length-2; i>=0; i-=2) {
	    	if (list[i]==TableModelListener.class) {
	        	((TableModelListener)list[i+1]).tableChanged(tme);
	        }
	    }	        
	}

}
