/*
 * Stands in for gear that can't be loaded. It is a gear document holding fixed placeholder name,
 * manufacturer, model and description, with no site or path. Its preset lookups return null, and
 * adding a preset or asking for an image by path throws SiteException.
 */
package com.solvevex.repository;

import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.GearXML;

import java.awt.image.BufferedImage;

import org.w3c.dom.Element;

/**
 * Creates dummy gear if original is not available
 *
 */


public class RepGearDummy extends RepGear implements GearSource {

	/**
	 * Sets the placeholder fields on a fresh Gear root, then wraps that document.
	 */
	public static RepGearDummy createDummy() {
		TeaDoc xmlDoc = new TeaDoc("Gear");
		GearXML params = new GearXML(xmlDoc.getRoot(),null);
		params.set("name","Generic-Gear");
		params.set("manufacturer","Teaboy!");
		params.set("model","none");
		params.set("description","Original gear unavailable.");
		return new RepGearDummy(xmlDoc);
	}

	public RepGearDummy(TeaDoc xmlDoc) {
		super(xmlDoc,null,null);
	}

	
	/**
	 * Overloads rather than overrides the inherited job-based getImage, which still forwards to
	 * Repository.
	 */
	public BufferedImage getImage(String relPath) {
		throw new SiteException("dummy gear has no image! ["+relPath+"]");
	}

	/**
	 * Dummy gear has no presets.
	 */
	@Override
	public TeaDoc getPresetNames() {
		return null;
	}

    @Override
	public Element getPreset(String presetName, boolean isCustom) {
		return null;
	}

	public TeaDoc getPresetNamesCustom() {
		return null;
	}

    public Element getPresetCustom(String presetName) {	
		return null;	//don't care (no custom presets for generic gear)
	}

	public void addPreset(String presetName, TeaDoc xmlData) {
		throw new SiteException("adding preset to dummy gear!");
	}


}
