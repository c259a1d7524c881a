/*
 * Wraps a knob value element, with its group element, in ElementFacade: the name is kept under the
 * name key, while the value is the element's body text.
 */
package com.solvevex.gear;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

class KnobValues extends ElementFacade {
    public static final String NAME	= "name";
    public static final String VALUE	= "value";
    
    public KnobValues(Element valElem, Element groupElem) {
        super(valElem, groupElem);
    }
    
    String getName()			{ return getParam(NAME); }
    boolean setName(String name)	{ return setParam(NAME, name); }
    
    String getValue()			{ return getBody(); }
    boolean setValue(String value)	{ return setBody(value); }
}
