/*
 * Keeps a Swing TableColumn in step with a column element of the document. On construction the
 * element's attributes are read into the column; afterwards the overridden setters write each
 * change of index, width or header back to the element. Header values are stored as XMLEncoder
 * output and, when read back, are first checked to contain only simple values before XMLDecoder
 * runs. Row entries live as Entry child elements of the column element and are found by their
 * index attribute.
 */
package com.solvevex.facade;

import com.solvevex.util.Misc;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.TableColumn;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class EFTableColumn extends TableColumn {
	ElementFacade _colDoc;
	public EFTableColumn(Element colElem) {
		super();
		_colDoc = new ElementFacade(colElem, null);
		rescan();
	}
	/**
	 * Copying through the overridden setters also writes each copied property into the element, so
	 * the element reflects the source column.
	 */
	public EFTableColumn(Element colElem, TableColumn tc) {
		this(colElem);
		setCellEditor(tc.getCellEditor());
		setCellRenderer(tc.getCellRenderer());
		setHeaderRenderer(tc.getHeaderRenderer());
		setHeaderValue(tc.getHeaderValue());
		setIdentifier(tc.getIdentifier());
		setWidth(tc.getWidth());
		setPreferredWidth(tc.getPreferredWidth());
		setMaxWidth(tc.getMaxWidth());
		setMinWidth(tc.getMinWidth());
		setResizable(tc.getResizable());
		setWidth(tc.getWidth());
		setModelIndex(tc.getModelIndex());
	}
	/**
	 * Uses the super setters so that restoring values does not write them straight back into the
	 * element; absent attributes leave the TableColumn defaults.
	 */
	private void rescan() {
		// scan the facade for values to set into the underlying object
		Integer i;
		i = getInteger(INDEX_ATTR);
		if(i != null) {super.setModelIndex(i);}
		i = getInteger(WIDTH_ATTR);
		if(i != null) {super.setWidth(i);}
		i = getInteger(PREFWIDTH_ATTR);
		if(i != null) {super.setPreferredWidth(i);}
		i = getInteger(MINWIDTH_ATTR);
		if(i != null) {super.setMinWidth(i);}
		i = getInteger(MAXWIDTH_ATTR);
		if(i != null) {super.setMaxWidth(i);}
		Object obj = null;
		// If the stored header cannot be decoded or is rejected, the raw attribute string is used
		// instead; an absent attribute yields an empty header.
		try {
			obj = getObject(HEADER_VALUE_ATTR);
		} catch (Exception e) {
			obj = get(HEADER_VALUE_ATTR);
		}
		if(obj != null)
		    {super.setHeaderValue(obj);}
	}
	Element getElem() {
		return _colDoc.getElem();
	}

	String get(String key) {
		return _colDoc.get(key);
	}
	
	boolean set(String key, String val) {
		return _colDoc.set(key, val);
	}

	Integer getInteger(String key) {
		return _colDoc.getInteger(key);
	}
	
	boolean setInteger(String key, int val) {
		return _colDoc.setInteger(key, val);
	}
	
	/**
	 * Text beginning with an XML declaration is treated as encoder output and is decoded only
	 * after isPlainValue accepts it; anything else is URL-decoded and its first seven characters
	 * are dropped.
	 */
	Object getObject(String key) throws Exception {
		String s = _colDoc.get(key);
		if(s == null) {
			return "";
		}
		Object val = null;
		try {
			if(s.startsWith("<?xml")) {
				if(!isPlainValue(s)) {
					throw new IllegalArgumentException("unsupported header value");
				}
		        ByteArrayInputStream bytes = new ByteArrayInputStream(s.getBytes());
		        XMLDecoder decoder = new XMLDecoder(bytes);
		        val = decoder.readObject();
			} else {
				val = URLDecoder.decode(s, "UTF-8").substring(7);
			}
			return val;
		} catch (Exception e) {
			throw e;
		}
	}

	private static final Set<String> VALUE_TAGS = new HashSet<String>(Arrays.asList(
			"null", "boolean", "byte", "char", "short", "int", "long", "float", "double", "string"));

	/**
	 * Parses with external entities and external DTD loading switched off. It then accepts only a
	 * java root carrying at most version and class attributes, whose element children all pass
	 * isPlainElement. A java root holding one string element passes, while one holding an object
	 * element fails.
	 */
	private static boolean isPlainValue(String s) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		Element root = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(s.getBytes())).getDocumentElement();
		if(!"java".equals(root.getTagName()))
			return false;
		NamedNodeMap attrs = root.getAttributes();
		for(int i = 0; i < attrs.getLength(); ++i) {
			String name = attrs.item(i).getNodeName();
			if(!"version".equals(name) && !"class".equals(name))
				return false;
		}
		for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() == Node.ENTITY_REFERENCE_NODE)
				return false;
			if(n.getNodeType() == Node.ELEMENT_NODE && !isPlainElement((Element) n))
				return false;
		}
		return true;
	}

	/**
	 * Admits only the listed primitive, string and null tags, allows an attribute only as code on
	 * char, and lets only string contain char children, each checked recursively; entity
	 * references are rejected.
	 */
	private static boolean isPlainElement(Element e) {
		String tag = e.getTagName();
		if(!VALUE_TAGS.contains(tag))
			return false;
		NamedNodeMap attrs = e.getAttributes();
		for(int i = 0; i < attrs.getLength(); ++i) {
			if(!("char".equals(tag) && "code".equals(attrs.item(i).getNodeName())))
				return false;
		}
		for(Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() == Node.ENTITY_REFERENCE_NODE)
				return false;
			if(n.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element) n;
				if(!"string".equals(tag) || !"char".equals(child.getTagName()) || !isPlainElement(child))
					return false;
			}
		}
		return true;
	}

	/**
	 * A failure is reported through Misc and leaves the stored attribute unchanged.
	 */
	void setObject(String key, Object val) {
		  try {
		        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		        XMLEncoder e = new XMLEncoder(baoStream);
		        e.writeObject(val);
		        e.flush();
		        e.close();
		        String xml = baoStream.toString();
		        _colDoc.set(key, xml);
		   } catch (Exception e) {
			   Misc.reportException(e, "writing out a serial object");
		   }
	}
	
	String getName() {
		return get(NAME_ATTR);
	}
	
	void setName(String name) {
		set(NAME_ATTR, name);
	}

	public static final String ENTRY_TAG = "Entry";
	private static final String INDEX_ATTR = "index";
	private static final String NAME_ATTR = "name";
	private static final String WIDTH_ATTR = "width";
	private static final String MINWIDTH_ATTR = "minWidth";
	private static final String MAXWIDTH_ATTR = "maxWidth";
	private static final String PREFWIDTH_ATTR = "preferredWidth";
    private static final String HEADER_VALUE_ATTR = "headerObject";
    
    // override changes in the behavior of some key columnly traits
	public void setModelIndex(int i) {
		super.setModelIndex(i);
		setInteger(INDEX_ATTR, super.getModelIndex());
	}

	public void setWidth(int i) {
		super.setWidth(i);
		setInteger(WIDTH_ATTR, super.getWidth());
	}
	
	public void setPreferredWidth(int i) {
		super.setPreferredWidth(i);
		setInteger(PREFWIDTH_ATTR, super.getPreferredWidth());
	}
	
	public void setMinWidth(int i) {
		super.setMinWidth(i);
		setInteger(MINWIDTH_ATTR, super.getMinWidth());
	}
	
	public void setMaxWidth(int i) {
		super.setMaxWidth(i);
		setInteger(MAXWIDTH_ATTR, super.getMaxWidth());
	}
	
	public void setHeaderValue(Object val) {
		super.setHeaderValue(val);
		setObject(HEADER_VALUE_ATTR, val);
	}
	
	// ENTRY and CELL handlers
	EFTableEntry findRowEntry(int r) {
		for(Element entryElem : TeaDoc.elementSpan(getElem(), ENTRY_TAG)) {
			EFTableEntry entryDoc = new EFTableEntry(entryElem);
			if(entryDoc.getIndex().intValue() == r)
				return entryDoc;
		}
		return null;
	}
	
	EFTableEntry findRow(int r) {
		for(Element entryElem : TeaDoc.elementAll(getElem(), ENTRY_TAG)) {
			EFTableEntry entryDoc = new EFTableEntry(entryElem);
			if(entryDoc.getIndex().intValue() == r)
				return entryDoc;
		}
		return null;
	}

	/**
	 * The index is set before the entry is appended as the last child; no check is made for an
	 * existing entry with the same index.
	 */
	EFTableEntry addRowEntry(int r) {
		Element root = getElem();
		Element entryElem = root.getOwnerDocument().createElement(ENTRY_TAG);
		EFTableEntry entryDoc = new EFTableEntry(entryElem);
		entryDoc.setIndex(r);
		root.appendChild(entryElem);
		return entryDoc;
	}
	
	/**
	 * Removes only the first matching entry; a DOMException from removal is ignored, and a missing
	 * row does nothing.
	 */
	void removeRowEntry(int r) {
		for(Element entryElem : TeaDoc.elementSpan(getElem(), ENTRY_TAG)) {
			EFTableEntry entryDoc = new EFTableEntry(entryElem);
			if(entryDoc.getIndex().intValue() == r) {
				try {
					getElem().removeChild(entryElem);
				} catch (DOMException e) {}
				return;
			}
		}
		return;
	}
	
}
