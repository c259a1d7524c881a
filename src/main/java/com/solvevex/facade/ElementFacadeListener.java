package com.solvevex.facade;

import java.util.EventListener;

/**
 * Called only when set writes a value that differs from the previous one.
 */
interface ElementFacadeListener extends EventListener {	
	
	/** notification that an element param changed
	 */
	
	public void elementChanged(ElementFacadeEvent te);
}
