/*
 * Holds the descriptive fields of a song read from an XML Info element, plus the site and
 * directory name it came from.
 */
package com.solvevex.repository;

import com.solvevex.facade.DataDescription;
import com.solvevex.facade.TeaDoc;

import org.w3c.dom.Element;

public class SongDescription
extends DataDescription {
    private Site _site;
    private String _name;

	/** load repository description from XML tag */
	public SongDescription(Element xml, Site site, String name) {
		// Fields are copied only when an Info child exists; otherwise only the site and name are
		// kept.
		this(site, name);
		Element info = TeaDoc.elementFirst(xml, "Info");
		if (info != null) {
	    	        addData("Song", info);
	    	        addData("Artist", info);
	    	        addData("Label", info);
	    	        addData("Studio", info);
	    	        addData("Producer", info);
			addData("Comment", info);
			addData("Date", info);
	    	        addData("Tags", info);
			addData("Version", info);
			addData("SongID", info);
		}
	}
	
	/** load repository description from XML tag */
	public SongDescription(Element xml) {
		// Without site or name, getSite returns null, and so does getName when Info has no Song.
		Element info = TeaDoc.elementFirst(xml, "Info");
		if (info != null) {
			addData("Song", info);
			addData("Artist", info);
			addData("Label", info);
			addData("Studio", info);
			addData("Producer", info);
			addData("Comment", info);
			addData("Date", info);
			addData("Tags", info);
			addData("Version", info);
			addData("SongID", info);
		}
	}
	private SongDescription(Site site, String name) {
		_site = site;
		_name = name;
	}
	
	public String getName() {
		// Prefers the Song field, so Info naming "Blue" in a directory "b1" gives "Blue".
		String sname = getField("Song");
		if (sname == null) sname = _name;
		return sname;
	}
	public Site getSite() {
		return _site;
	}
	public String getSongId() {
		return getField("SongID");
	}
	public String toString() {
		// Shows both getName and the raw Song field, which prints "null" when it is absent.
		return "sdesc: ["+getName()+"] ["+getField("Song")+"]";
	}
}
