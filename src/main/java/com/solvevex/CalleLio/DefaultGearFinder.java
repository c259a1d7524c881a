package com.solvevex.CalleLio;

import com.solvevex.gear.Gear;
import com.solvevex.repository.GearDescription;
import com.solvevex.repository.GearSource;
import com.solvevex.repository.RepGearDummy;
import com.solvevex.repository.Repository;
import com.solvevex.teaboy.GearFinder;
import com.solvevex.util.Misc;

/**
 * Standard gear getter.
 *  Looks up the id to see if it is one we know about, 
 *  if not, may treat it as makeshift
 */
 
public class DefaultGearFinder implements GearFinder {
	public DefaultGearFinder() {} // do nothings
	
	/**
	 * Tries numeric id, then id, then name; the first match wins.
	 */
	public Object findGear(String gid) {
		GearDescription desc = Repository.findGearDescByNumID(gid);
		if (desc == null) {
			desc = Repository.findGearDescByID(gid);
		}
		if (desc == null) {
			desc = Repository.findGearDescByName(gid);
		}
		Gear gear = null;
		try {
			GearSource gearSrc;
			// Unknown ids get a dummy gear source instead of failing.
			if (desc==null) {
				gearSrc = RepGearDummy.createDummy();
			} else {
				gearSrc = desc.openGear(desc);
			}
			gear = new Gear(gearSrc);
		} catch (Exception e) {
			Misc.reportException(e,"loading "+gid);
			Teaboy.alert("Error while reading info\n"+e+"\n"+e.getCause());
		}
		return gear;
	}
}
