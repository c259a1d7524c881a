package com.solvevex.facade;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds URL-decoded string fields, typically taken from the attributes
 * of an XML element.  An "id" field is derived from manufacturer and
 * model when none is given.
 **/
public class DataDescription {
	/**
	 * Hashtable refuses null values, so a field that failed to decode is absent rather than null.
	 */
	Hashtable<String, String> _data;
	
	public DataDescription() {
		_data = new Hashtable<String, String>();
	}

	/**
	 * Stash the attributes of an XML element into the data structure
	 */
	protected void addAttrs(Element elem) {
		String mfg = null,
				model = null,
				id = null,
				stage = null;
		NamedNodeMap attrs = elem.getAttributes();
		// extract all the data
		for(int i = 0; i < attrs.getLength(); ++i) {
			Node node = attrs.item(i);
			String nodeName = node.getNodeName();
			String nodeValue = null;
            try {
            	nodeValue = URLDecoder.decode(node.getNodeValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            } catch (DOMException | IllegalArgumentException e) {
            	e.printStackTrace();
            }
			// The value is decoded once, above; a value that cannot be decoded is simply not
			// stored.
			if (nodeValue != null) _data.put(nodeName, nodeValue);
			// remember a few familiar ones
			if("manufacturer".equals(nodeName))
				{mfg = nodeValue;}
			if("model".equals(nodeName))
				{model = nodeValue;}
			if("id".equals(nodeName))
				{id = nodeValue;}
			if("stage".equals(nodeName))
				{stage = nodeValue;}
		}
		// The id is derived only when none was given: manufacturer "ab" and model "12" give id
		// "ab.12".
		if((id == null) && (mfg != null) && (model != null)) {
			id = mfg + "." + model;
			_data.put("id", id);
		}
	}
	
	/**
	 * Stash a single attribute of an XML element into the data structure
	 */
	protected void addData(String key, Element elem) {
		try {
            String value = URLDecoder.decode(elem.getAttribute(key), "UTF-8");
            _data.put(key, value);
        } catch (Exception e) {
        }
	}
	
	/**
	 * Stash a single string into the data structure
	 */
	protected void addData(String key, String str) {
		try {
            _data.put(key, URLDecoder.decode(str, "UTF-8"));
        } catch (Exception e) {
        }		
	}
	
	/**
	 * Extract a stashed string from the data structure
	 */
	public String getField(String key) {
		// Returns null when the field was never stored.
		return _data.get(key);
	}	
}
