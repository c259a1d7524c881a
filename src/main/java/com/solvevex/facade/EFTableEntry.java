/*
 * Wraps a table Entry element, holding its row index as an integer attribute and its cell value as
 * cargo handled by TeaDoc.
 */
package com.solvevex.facade;

import org.w3c.dom.Element;

class EFTableEntry extends ElementFacade {
	public EFTableEntry(Element entryElem) {
		super(entryElem, null);
	}
	public static final String INDEX_ATTR = "index";
	Integer getIndex() {
		return getInteger(INDEX_ATTR);
	}
	
	void setIndex(int i) {
		setInteger(INDEX_ATTR, i);
	}
	
	Object getCargo() {
		return TeaDoc.getCargo(getElem());
	}
	
	void setCargo(Object val) {
		 TeaDoc.setCargo(getElem(), val);
	}
}
