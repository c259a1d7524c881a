/*
 * Wraps a Folder element and exposes its name and its open and disabled flags as attributes.
 * createFolder and addFolder build a new child Folder through TeaDoc, while the constructor
 * rejects any other tag.
 */
package com.solvevex.facade;

import org.w3c.dom.Element;

public class EFFolder extends ElementFacade {
	public static EFFolder createFolder(Element parent, String name) {
		Element childElem = TeaDoc.createNewElementFirst(parent, "Folder");
		childElem.setAttribute(NAME_ATTR, name);
		return new EFFolder(childElem);
	}

	public EFFolder(Element elem) {
		super(elem, null);
		if (!elem.getTagName().equals("Folder")) {
			throw new RuntimeException("Bad EFFolder tag");
		}
	}
	

	public static final String NAME_ATTR = "name";
	public String getName() {
		return get(NAME_ATTR);
	}
	public boolean setName(String s) {
		return set(NAME_ATTR, s);
	}

	public static final String OPEN_ATTR = "open";
	public boolean isOpen() {
		return has(OPEN_ATTR);
	}
	/**
	 * A flag is held by the attribute's presence: true stores an empty value, and false passes
	 * null to set.
	 */
	public void setOpen(boolean open) {
		set(OPEN_ATTR, open?"":null);
	}
	
	public static final String DISABLED_ATTR = "disabled";
	public boolean isDisabled() {
		return has(DISABLED_ATTR);
	}
	public void setDisabled(boolean disabled) {
		set(DISABLED_ATTR, disabled?"":null);
	}

	public EFFolder addFolder(String name) {
		return createFolder(getElem(), name);
	}
}
