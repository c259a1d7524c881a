package com.solvevex.repository;

import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.GearXML;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import org.w3c.dom.Element;

public class RepGear extends RepEntry implements GearSource {

	private TeaDoc _tdoc;

	public RepGear(TeaDoc xmlDoc, Site site, String path) {
		super(site, path);
		_tdoc =xmlDoc;
	}

	public TeaDoc getXML() {
        return _tdoc;
    }

	@Override
	public TeaDoc getConfig() {
		return getXML();
	}

    
    public String getName() {
        return _tdoc.getAttribute("name");
    }


	public String getID() {
		// Wraps the document root on each call and takes the id from that wrapper.
		GearXML gxml = new GearXML(_tdoc.getRoot(),null);
		return gxml.getID();
	}



	public void getImage(TeaboyJob job, String relPath) {
		Repository.getImage(job, this, relPath);
	}



	public boolean save() {
		// The gear XML edited in memory is written into the cache first, so the upload of the
		// cached files carries the edits.
		getSite().writeXML(this, _tdoc, Site.XMLFILENAME);
		return super.save();
	}

	public boolean revert() {
		boolean reverted = super.revert();
		// The stored definition, fetched again, replaces the one edited in memory.
		try {
			_tdoc = getSite().getGearXML(this);
		} catch (Exception e) {
			Misc.reportException(e, "reverting " + getPath());
			return false;
		}
		return reverted;
	}





	/**
	* Returns the preset names for this gear
	* from its site.
	*/
	@Override
	public TeaDoc getPresetNames() {
		TeaDoc presetsDoc = null;
		try {
			// On any failure the user is alerted and null is returned.
			presetsDoc = getSite().getPresetNames(this);
		} catch (Exception e) {
			Misc.alert("Error getting presets for "+getName()+" at site "+getSite().getName()+"\n"+e);
		}
		return presetsDoc;
	}

	
	/**
	* Gets a preset from the site,
	* either a custom one or a regular one.
	*/
	@Override
	public Element getPreset(String presetName,boolean isCustom)  {
		try {
			// Custom presets and regular presets are fetched through different site calls.
			if (isCustom) {
				Log.println("here");
				return getSite().getPresetCustom(this,presetName);
			}
			else {
				return getSite().getPreset(this, presetName);
			}
		} catch (Exception e) {
			// Failures are alerted and answered with null.
			Misc.alert("Error getting preset [" + presetName + "] at site " + getSite().getName()+"\n"+e);
			return null;
		}
	}
	
}
