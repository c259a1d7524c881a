/*
 * Element facade over a port element, with constants for its "name" and "type" keys.
 */
package com.solvevex.gear;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

class PortParams extends ElementFacade {
	public static final String NAME = "name";
	public static final String TYPE = "type";

	public PortParams(Element portElem, Element valGroup) {
		super(portElem, valGroup);
  }
}
