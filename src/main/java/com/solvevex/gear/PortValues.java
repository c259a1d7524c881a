package com.solvevex.gear;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

/**
 * A port's values in the song: name, type and value are all attributes of its element.
 */
class PortValues extends ElementFacade {
    public PortValues(Element valElem, Element groupElem) {
        super(valElem, groupElem);
    }
}
