/*
 * Wraps one Row element, reading its double and color attributes and finding its Label, Label2,
 * Field and FieldL children by tag through TeaDoc.
 */
package com.solvevex.facade;

import com.solvevex.util.Misc;

import java.awt.Color;

import org.w3c.dom.Element;

public class InfoRow {
	
	Element _elem;
	
	public InfoRow(Element row) {
		_elem = row;
	}
	
	public boolean isDouble() {
		return _elem.hasAttribute(InfoBag.DOUBLE_ATTR);
	}

	public void setColor(Color color) {
		_elem.setAttribute(InfoBag.COLOR_ATTR, Misc.color2str(color));
	}
	

	/**
	 * Falls back to white when the color attribute is absent or Misc.str2Color returns null for
	 * it.
	 */
	public Color getColor() {
		Color color = null;
		if (_elem.hasAttribute(InfoBag.COLOR_ATTR)) {
			String cstr = _elem.getAttribute(InfoBag.COLOR_ATTR);
			color = Misc.str2Color(cstr);
		}
		if (color == null) color = Color.white;
		return color;
	}

	/**
	 * Uses only the first child with this tag. Returns null when there is none; otherwise casts
	 * that child's cargo to String.
	 */
	public String getText(String tag) {
		Element elem = TeaDoc.elementFirst(_elem, tag);
		if (elem == null) return null;
		return (String)TeaDoc.getCargo(elem);
	}
	
	public Element getElem(String tag) {
		return TeaDoc.elementFirst(_elem, tag);
	}

	public Element getLabelElem() { return getElem(InfoBag.LABEL_TAG); }
	public String getLabelText() { return getText(InfoBag.LABEL_TAG); }

	public Element getLabel2Elem() { return getElem(InfoBag.LABEL2_TAG); }
	public String getLabel2Text() { return getText(InfoBag.LABEL2_TAG); }

	public Element getFieldElem() { return getElem(InfoBag.FIELD_TAG); }
	public Element getFieldLeftElem() { return getElem(InfoBag.FIELD_LEFT_TAG); }

}
