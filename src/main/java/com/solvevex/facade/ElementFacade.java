package com.solvevex.facade;

import com.solvevex.util.Misc;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;

/**
 * This class is a wrapper for an xml Element (including the group info for the element)
 * which presents a simple interface to a common task. 
 */

public class ElementFacade  {

	// the element we are wrapping, and the element that groups it
	private Element _elem, _elemGroup;
	
	private EventListenerList _listeners = new EventListenerList();
	
	public ElementFacade(Element e, Element g) { _elem = e; _elemGroup = g; }
	
	/**
	 * After this, any call that touches the element, the group or the listeners throws
	 * NullPointerException.
	 */
	public void destroy() {
		_elem = _elemGroup = null;
		_listeners = null;
	}
	
	public Element getElem() { return _elem; }
	public Element getElemGroup() { return _elemGroup; }
	
	/**
	 * test whether a attribute is present
	 * @param key
	 * @return
	 */
	public boolean has(String key) {
		// The element is checked first; the group is optional and may be null.
		if (_elem.hasAttribute(key)) return true;
		if (_elemGroup != null && _elemGroup.hasAttribute(key)) return true;
		return false;
	}
	
	/**
	 * add a attribute to an xml element
	 * this may only work if the dom implementation of the element supports setting this value
	 * @param key # param name
	 * @param value # param value
	 * @return success
	 */
	public boolean set(String key, String value) {
		// A null value removes the attribute from the element only and fires no event, so a group
		// attribute of the same name still shows through get.
		if (value == null) {
			_elem.removeAttribute(key);
			return true;
		} else {
			// Compared against the effective value, which may come from the group, so setting the
			// value the group already supplies writes nothing and fires no event.
			String oldValue = getParam(key);
			if (!value.equals(oldValue)) {
				_elem.setAttribute(key, value);
				fireElementFacadeEvent(key, oldValue, value);
			}
			return true;
		}
	}
	
	/**
	 * get an attribute value from an xml element
	 * @param key # attribute name
	 * @return value
	 */
	public String get(String key) {
		return TeaDoc.elementAttrSearch(key, _elem, _elemGroup);
	}
	
	/**
	 * get an attribute value, searching the group element before the element itself
	 * @param key # attribute name
	 * @return value
	 */
	public String getReverse(String key) {
		// Same search as get with the two elements passed in swapped order.
		return TeaDoc.elementAttrSearch(key, _elemGroup, _elem);
	}
	
	public boolean setParam(String key, String value) { return set(key, value); }
	public String getParam(String key) { return get(key); }
	
	// direct accessors (ok these aren't *that* convenient)
	public String getBody() { return _elem.getTextContent(); }
	public boolean setBody(String value) {  _elem.setTextContent(value); return true; }
	
	public String getCargoString() {
		Object o = TeaDoc.getCargo(_elem);
		// Missing cargo gives an empty string, never null; other cargo types go through toString.
		if (o == null) return "";
		if (!(o instanceof String)) return o.toString();
		return (String)o;		
	}
	public boolean setCargoString(String str) { TeaDoc.setCargo(_elem, str); return true; } 
		
	// get/set an Integer value via some attribute, returning null if theres a problem
	Integer getInteger(String attr) {
		String s = get(attr);
		if (s == null) return null;
		return Misc.str2Integer(s);
	}
	
	/**
	 * Stored as decimal text, e.g. 42 becomes "42".
	 */
	boolean setInteger(String attr, int i) { return set(attr, ""+i); }
	
	public void addElementFacadeListener(ElementFacadeListener l) {
		_listeners.add(ElementFacadeListener.class, l);
	}		
	public void removeElementFacadeListener(ElementFacadeListener l) {
		_listeners.remove(ElementFacadeListener.class, l);
	}
	
	private void fireElementFacadeEvent(String key, String oldValue, String newValue) {				
		ElementFacadeEvent pe = new ElementFacadeEvent(this, key, oldValue, newValue);
		// Notify everyone that have registered interest for ElementFacadeEvents				
		Object[] list = _listeners.getListenerList();
		// EventListenerList keeps flat (class, listener) pairs, so step by two from the end; the
		// newest listener hears first.
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ElementFacadeListener.class) {
					((ElementFacadeListener)list[i + 1]).elementChanged(pe);					    
			}
		}
	}
	
}
