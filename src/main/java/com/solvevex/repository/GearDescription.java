/*
 * Describes one piece of gear by the fields taken from its XML element, together with the site and
 * relative path it was found under. Each getter reads one named field through getField, and
 * openGear hands a description to the stored site to load the gear itself.
 */
package com.solvevex.repository;

import com.solvevex.facade.DataDescription;

import org.w3c.dom.Element;

/**
 * holds the XML defining a piece of gear
 * and the site used to find it
 */

public class GearDescription extends DataDescription {

	private Site _site= null;
	private String _path= null;
	
	public GearDescription(Element xml, Site site, String relPath) {
		_site = site;
		_path = relPath;
		addAttrs(xml);
	}


	/**
	 * Opens the description passed in, which need not be this one, through this description's own
	 * site.
	 */
	public RepGear openGear(GearDescription desc) throws Exception {
		return _site.openGear(desc);
	}


	public String getPath() { return _path; }

	public Site getSite() {
		return _site;
	}

	public String getName() {
		return getField("name");
	}

	public String getSiteName() {
		return getSite().getName();
	}

	public String getModel() {
		return getField("model");
	}

    public String getManufacturer() {
        return getField("manufacturer");
    }

	public String getDescription() {
        return getField("description");	
    }

	public String getID() {
		return getField("id");
	}
	
	public String getGID() {
	    return getField("gid");
	}
	
	public String getStage() {
	    return getField("stage");
	}
    

	public String getNumID() {
        return getField("num_id");
    }
    
	/**
	 * Returns false when the id field is missing or empty, and true for any other value.
	 */
	public boolean checkID() {
		String id = getField("id");
		if (id == null || id.length() == 0) {
			return false;
		}
		else {
			return true;
		}
	}

    

    
}
