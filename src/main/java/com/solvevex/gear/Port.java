/*
 * Named data key for a unit's port, whose fields live in a PortValues built from the port's
 * element. Changing the value writes it back there and marks the owning unit modified. The
 * exception is the first change that passes the checks, which only loads the value.
 */
package com.solvevex.gear;

import com.solvevex.util.DefaultDataKey;

import org.w3c.dom.Element;

public class Port extends DefaultDataKey {
	UnitDoc _unit;
 	private PortValues _values;
  Boolean _init = true;

  public Port(UnitDoc unit, String portName, Element valElem) {
    super(portName);
		_unit = unit;
		_values = new PortValues(valElem, null);

		// Do this AFTER _values is valid...
		setValue(_values.get("value")); // initialize data
	}

	/**
	 * Null is rejected with false; an unchanged value returns true without touching the stored
	 * fields or the unit.
	 */
	public boolean setValue(String value) {
    if (value==null) return false;
    String oldValue = super.getValue();
    if (value.equals(oldValue)) return true;
		_values.set("value",value);
		super.setValue(value);
    // Once any change has gone through, every later change marks the unit modified.
    if (!_init) {
      _unit.setModified(true);
    }
    _init = false;
		return true;
	}
  
  public String getName() {
    return _values.get("name");
  }

  public String getType() {
    return _values.get("type");
  }

  public String toString() {
    return "[Port unit="+_unit.getUnitName()+
      " name="+getName()+
      " type="+getType()+
      " val="+getValue()+
      "]";
  }
}
