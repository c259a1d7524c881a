/*
 * Gives named access to the attributes of a unit's XML element through the get and set inherited
 * from ElementFacade, and manages that element's Comment child. UnitDoc reads the unit name, the
 * gear name and the disabled flag through it, and uses the comment methods for its own comment
 * calls. The gear attribute is what UnitDoc compares against a preset's class or gear attribute.
 */
package com.solvevex.gear;

import com.solvevex.facade.ElementFacade;
import com.solvevex.facade.TeaDoc;
import com.solvevex.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UnitValues extends ElementFacade {

	public static final String NAME_ATTR = "name";
	public static final String GEAR_ATTR = "gear";
	public static final String GID_ATTR = "gid";
	public static final String CLASS_ATTR = "class";
	public static final String STYLE_ATTR = "style";
	public static final String SITE_ATTR = "site";
	public static final String VERSION_ATTR = "version";
	public static final String NUM_ID_ATTR = "num_id";
	
	private static final String COMMENT_TAG = "Comment";

	public final static String DISABLED = "disabled";
	public final static String PRINTSTYLE = "mechanical";

	public UnitValues(Element root) { super(root, null); }

	public String getName() { return get(NAME_ATTR); }
	public boolean setName(String s) { return set(NAME_ATTR, s); }

	public String getGear() { return get(GEAR_ATTR); }
	public boolean setGear(String s) { return set(GEAR_ATTR, s); }

	public String getGID() 		{ return get(GID_ATTR); }
	public boolean setGID(String s)  { return set(GID_ATTR, s); }

	public String getNumID() 		{ return get(NUM_ID_ATTR); }
	public boolean setNumID(String s)  { return set(NUM_ID_ATTR, s); }

	public String getVersion() { return get(VERSION_ATTR); }
	public boolean setVersion(String s) { return set(VERSION_ATTR, s); }

	public String getSite() { return get(SITE_ATTR); }
	public boolean setSite(String s) { return set(SITE_ATTR, s); }

	/**
	 * Returns the first Comment child, or null when there is none.
	 */
	public Element getComment()  {
		Element root = getElem();
		return TeaDoc.elementFirst(root, COMMENT_TAG);
	}

	/**
	 * Idempotent: an existing comment is returned as is; otherwise a new Comment is created in the
	 * same document and appended last.
	 */
	public Element createComment() {
		Element comment = getComment();
		if (comment != null)
			return comment;

		Element root = getElem();
		Document doc = getElem().getOwnerDocument();
		comment = doc.createElement(COMMENT_TAG);
		root.appendChild(comment);

		return comment;
	}

	/**
	 * Returns the comment found before removal, or null when there was none. The loop keeps
	 * calling TeaDoc.removeElement until it reports false, so no single call is relied on to
	 * remove every match.
	 */
	public Element deleteComment() {
		Element comment = getComment();
		if (comment == null)
			return comment;

		Element root = getElem();
		while (TeaDoc.removeElement(root, COMMENT_TAG,"locX","*")) {
			Log.println("removing comment");
		}

		return comment;
	}
}
