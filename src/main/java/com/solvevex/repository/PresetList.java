package com.solvevex.repository;

import com.solvevex.facade.ElementFacade;
import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Preset;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This class encapsulates an XML list of presets
 * from a single piece of gear.
 * Preset lists never cross gear lines.
 * 
 * @see com.solvevex.gear.Preset
 *
 */


public class PresetList extends ElementFacade {



	/**
	 * container for a list of
	 * presets for a given piece of gear.
	 * 
	 */
	public static final String PRESETLIST_TAG = "PresetList";
	public static final String GID_ATTR = "gid";

	public PresetList(Element elem) {
		super(elem,null);
	}

	/**
	 * Add a new preset to the list.
	 */
	public void addPreset(Preset preset) {
		Element elem = preset.getElem();
		Element root = this.getElem();
		// A deep copy is added, so the preset's own element stays where it is. Adopting the copy
		// into this list's document lets appendChild accept it.
		Element elem2 = (Element)elem.cloneNode(true);
		root.getOwnerDocument().adoptNode(elem2);
		root.appendChild(elem2);
	}

	
	public boolean isEmpty() {
			// True when elementSpan finds no element of any tag.
			if (TeaDoc.elementSpan(this.getElem(),"*").size()==0) return true;
			return false;
	}



	/**
	 * Returns named preset.
     * Returns null if named preset
     * is not found
	 */
	public Preset findByName(String name) {
		// Only Preset elements are searched; the first with an equal name wins, and name must be
		// non-null.
		ArrayList<Element> units = TeaDoc.elementSpan(getElem(), Preset.PRESET_TAG);
		for (Element elem : units) {
			Preset preset = new Preset(elem);
			if (name.equals(preset.getName())) {
				return preset;
			}
		}
		return null;
	}



	/**
	 * Return gid for this list of presets.
	 */
	public String getGID() {
		return get(GID_ATTR);
	}

	/**
	 * @param gid gid for this list of presets.
	 */
	public boolean setGID(String gid) {
		return set(GID_ATTR,gid);
	}
}
