package com.solvevex.gear;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

/**
 * A port's values in the song: name, type and value are all attributes of its element.
 */
class PortValues extends ElementFacade {
    public static final String NAME	= "name";
    public static final String TYPE	= "type";
    public static final String VALUE	= "value";

    public PortValues(Element valElem, Element groupElem) {
        super(valElem, groupElem);
    }
}
