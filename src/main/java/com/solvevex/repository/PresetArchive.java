package com.solvevex.repository;

import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Preset;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * This class stores all the user's 
 * presets for a given site.
 * Per-site presets are grouped
 * into lists per piece of gear by gid.
 *
 * @see com.solvevex.repository.PresetList
 *
 */

public class PresetArchive {


	TeaDoc _xml;

	/**
	 * Representation is DOM document.
	 * @param archive a DOM document readable by <I>PresetList</I>
	 * @see com.solvevex.repository.PresetList
	 */
	public PresetArchive(TeaDoc archive) {
		_xml = archive;
	}

	/**
	 * Creates an empty archive.
	 */
	public PresetArchive() {
		// A new archive has a bare PresetArchive root and no lists.
		_xml = new TeaDoc("PresetArchive");
	}

	

	/**
	 * @return a list of presets, in XML
	 * for the given gear id
	 * @param gid string id for the piece of gear
	 */
	public PresetList findByGear(String gid) {
		// The first list whose gid equals the argument wins; gid must be non-null.
		ArrayList<Element> lists = TeaDoc.elementSpan(_xml.getRoot(),PresetList.PRESETLIST_TAG);
		for (Element elem : lists) {
			PresetList plist = new PresetList(elem);
			if (gid.equals(plist.getGID())) {
				return plist;
			}
		}
		return null;
	}


	/**
	 * write preset to list
	 * for the gid of the piece of gear it tweaks
	 * @return true
	 * @param preset preset encapsulating the XML of the preset
	 */
	public boolean addPreset(Preset preset) {
		String gid = preset.getGID();
		PresetList plist = findByGear(gid);
		// With no list yet for this gear, a new one is added under the root and tagged with the
		// gid.
		if (plist == null) {
			Element plistElem = _xml.addTopElement(PresetList.PRESETLIST_TAG);
			plist = new PresetList(plistElem);
			plist.setGID(gid);
		}
		plist.addPreset(preset);
		// Always true.
		return true;
	}


		/**
		 * Write the contents of the archive
		 * to a DOM file.
		 *
		 * @param file destination file
		 */
	public void write(File file) throws FileNotFoundException {
		_xml.write(file);
	}
}
