/*
 * Defines the key strings under which a knob's settings are looked up, and wraps a knob element
 * with its definition element in ElementFacade so that getName and getDescription read two of
 * those keys through getParam.
 */
package com.solvevex.gear;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

class KnobParams extends ElementFacade {
    public static final String NAME			= "name";
    public static final String LABEL		= "label";
    /**
     * TYPE is also read by KnobViewEdit.createDocEditor, through KnobDoc.getParamReverse, to
     * choose the editor class.
     */
    public static final String TYPE		= "type";
    public static final String DEFINITION	= "definition";
    public static final String SIZE		= "size";
    public static final String LOCATION		= "location";
    public static final String DESCRIPTION	= "description";
    public static final String DEFAULT		= "default";
    public static final String ALERT		= "alert";
    public static final String OVERAGE		= "overage";
    public static final String IMAGE		= "image";
    public static final String RELCOORDS		= "relcoords";
    public static final String EDITOR_COLOR		= "editorColor";
    
    public KnobParams(Element knobElem, Element defElem) {
        super(knobElem, defElem);
    }
    
    String getName()		{ return getParam(NAME); }
    String getDescription()	{ return getParam(DESCRIPTION); }
}
