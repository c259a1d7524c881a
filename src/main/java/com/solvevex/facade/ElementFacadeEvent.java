/*
 * Carries one attribute change (key, old value and new value), with the ElementFacade as its
 * source.
 */
package com.solvevex.facade;

import java.util.EventObject;

class ElementFacadeEvent extends EventObject {
	
	public String key, oldValue, newValue;
	
	public ElementFacadeEvent(ElementFacade lt, String key, String oldvalue, String newvalue) {
		super(lt);
		this.key = key;
		oldValue = oldvalue;
		newValue = newvalue;
	}
}
