/*
 * Wraps one Row element of a table, keeping its index, height and colour as attributes;
 * EFTableModel finds rows by this index and creates them only when a height or colour is set.
 */
package com.solvevex.facade;

import com.solvevex.util.Misc;

import java.awt.Color;

import org.w3c.dom.Element;

class EFTableRow  extends ElementFacade {
	public static final String INDEX_ATTR = "index";
    public static final String HEIGHT_ATTR = "height";
    public static final String COLOR_ATTR = "color";

    public EFTableRow(Element rowElem)
	{
		super(rowElem, null);
	}
	
	Integer getIndex()
	{
		return getInteger(INDEX_ATTR);
	}
	
	void setIndex(int i)
    {
	    setInteger(INDEX_ATTR, i);
    }

    Integer getHeight()
    {
        Integer height = getInteger(HEIGHT_ATTR);
        // A Row element with no height attribute reads as 20.
        if (height == null)
            height = new Integer(20);
        return height;
    }

    void setHeight(int height)
    {
        setInteger(HEIGHT_ATTR, height);
    }

    Color getColor()
    {
        String s = get(COLOR_ATTR);
        return Misc.str2Color(s);
    }

    void setColor(Color color)
    {
        set(COLOR_ATTR, Misc.color2str(color));
    }

}
