package com.solvevex.CalleLio;

import com.solvevex.repository.GearDescription;

/**
 * GearChooser calls addUnit on Add or double-click and ignores its result.
 */
interface GearCreator {

	/**
	 * Create a new block of gear based on the given gear
	 * description.
	 */
	public boolean addUnit(GearDescription desc);
	
}
