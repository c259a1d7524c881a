/*
 * Common contract for where a gear's data comes from: its name and id, config and preset
 * documents, image loading through a job, and saving or reverting edits.
 */
package com.solvevex.repository;

import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;

import org.w3c.dom.Element;

public interface GearSource {
	public String getSourceName();
	public boolean save();
	public boolean revert();
	public TeaDoc getConfig();
	public void getImage(TeaboyJob job, String relPath);
	public String getID();
	public TeaDoc getPresetNames(); 
	public Element getPreset(String presetName, boolean isCustom);
}
