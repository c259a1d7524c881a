/*
 * Event whose source is the UnitDoc that fired it; getSource narrows the type, and getUnitName
 * reads that unit's current name.
 */
package com.solvevex.gear;

import java.util.EventObject;

public class UnitEvent extends EventObject {
    public UnitEvent(UnitDoc unit) {
        super(unit);
    }
    public UnitDoc getSource() {
        return (UnitDoc)super.getSource();
    }
	public String getUnitName() { 
		return getSource().getUnitName();
	}
}
