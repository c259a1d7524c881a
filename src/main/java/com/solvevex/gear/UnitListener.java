/*
 * Callbacks that UnitDoc fires: unitModified and unitSaved come from setModified(true) and
 * setModified(false), and unitValue passes on a knob's name with its old and new values.
 */
package com.solvevex.gear;

import java.util.EventListener;

public interface UnitListener extends EventListener {
	public void unitEnabled(UnitEvent ue, boolean isEnabled);
	public void unitAlerted(UnitEvent ue, boolean isAlerted);
	public void unitModified(UnitEvent ue);
	public void unitSaved(UnitEvent ue);
	public void unitValue(UnitEvent ue, String knobName, String oldVal, String newVal);
}
