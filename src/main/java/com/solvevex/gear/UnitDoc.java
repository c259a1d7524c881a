/*
 * Binds one gear definition to the XML element holding one unit's values. For each Knob and Port
 * in the gear it builds a KnobDoc or a Port, creating a matching child in the unit element when
 * none exists. The constructor reads the knob groups, then the orphan value entries, then the
 * ports; the orphan pass needs the gear's knobs to be built already. As a KnobListener it
 * recomputes the unit's alerted and modified state from its knobs and passes the changes on to
 * UnitListeners. Loading XML or a preset checks the gear name before it pushes values into the
 * knobs and ports.
 */
package com.solvevex.gear;

import com.solvevex.CalleLio.StatusFrame;
import com.solvevex.CalleLio.Teaboy;
import com.solvevex.facade.TeaDoc;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * UnitDoc.java
 *
 * Holds the knobs and ports of one unit of gear, plus a doc element to hold the many Values.
 * Also includes the functions to manage the ports of units.
 *
 */
public class UnitDoc implements KnobListener {
	/**
	 * Set only by setModified; unlike _alerted, it is not compared before the event is fired.
	 */
	private boolean _modified = false;
	private EventListenerList _listeners = new EventListenerList();

	Gear _gear = null;				// Gear Info 
	UnitValues _values;

	/**
	 * Cached so that setAlerted fires an event only when the state actually changes.
	 */
	private boolean _alerted = false;

	protected ArrayList<KnobDoc> _knobs = new ArrayList<KnobDoc>();
	/**
	 * Ports are sorted into these three lists by type: "in", "out", and anything else.
	 */
	protected ArrayList<Port> _portsIn = new ArrayList<Port>();
	protected ArrayList<Port> _portsOther = new ArrayList<Port>();
	protected ArrayList<Port> _portsOut = new ArrayList<Port>();

	final static public String UNIT_TAG = "Unit";
	final static public String KNOB_TAG = "Knob";
	final static public String PORT_TAG = "Port";

	/**
	 * Order matters: the knobs from the gear must exist before parseKnobValues can tell which
	 * value entries are orphans.
	 */
	public UnitDoc(Gear gear, UnitValues values) {
		_gear = gear;
		_values = values;
		parseKnobGroups(gear);
		parseKnobValues();
		parsePorts(gear);
	}
	/**
	 * Leaves the knobs, listeners and values null, so any later call that uses them throws; do not
	 * use the unit after this.
	 */
	public void destroy() {
		for (KnobDoc knob : _knobs) {
			knob.destroy();
		}
		_knobs = null;
		_listeners = null;
		_values = null;
	}
	public Element getElem() { return _values.getElem(); }
	/**
	 * Knobs in the named groups come first, then the Knob elements under the gear root, which get
	 * an empty group name.
	 */
	private void parseKnobGroups(Gear gear) {
		TeaDoc gearXML = gear.getXML();
		for (Element groupElem : gear.getKnobGroups()) {
			String groupName = groupElem.getAttribute("name");
			parseKnobGroup(gear, groupElem, groupName);
		}
		parseKnobGroup(gear, gearXML.getRoot(), "");
	} 

	private void parseKnobGroup(Gear gear, Element groupElem, String groupName) {
		TeaDoc gearXML = gear.getXML();
	 	for (Element knobElem : TeaDoc.elementSpan(groupElem, KNOB_TAG) ) {
	 		String knobName = knobElem.getAttribute("name");
			Element knobDefElem = null;

			// Knob definition may be given by "definition" or, failing that, "type"
			String knobDefName = knobElem.getAttribute("definition");

			// DOM getAttribute returns "" for a missing attribute, so an empty string means no
			// definition was named.
			if (knobDefName.equals("")) {
				knobDefName = knobElem.getAttribute("type");
			}
			if (! knobDefName.equals(""))  {
				// A KnobDef with the given name wins over a KnobType; if neither exists, the knob
				// is built with a null definition.
				Element elem = gearXML.findElement("KnobDef", "name", knobDefName);
				if (elem == null) {
					elem = gearXML.findElement("KnobType", "name", knobDefName);
				}
				if (elem != null) {
					knobDefElem = elem; 
				}
			}

	 		addKnob(knobName, knobElem, knobDefElem, groupName);
	 	}
	}

	private void parseKnobValues() {
	 	// Value entries with no matching knob in the gear get a comment knob
		for (Element valueElem : TeaDoc.elementSpan(getElem(),KNOB_TAG) ) {
			String knobName = valueElem.getAttribute("name");

			KnobDoc knob = findKnobByName(knobName);
			if (knob != null)
				continue;
			Log.println("ORPHAN!!! " + knobName);

			TeaDoc gearXML = _gear.getXML();
			Element knobElem = gearXML.addTopElement(KNOB_TAG);
			knobElem.setAttribute("name", knobName);
			knobElem.setAttribute("type", "GenComment");
			addKnob(knobName, knobElem, knobElem, "");
		}
	}
	
	private void parsePorts(Gear gear) {
		TeaDoc gearXML = gear.getXML();
		// For each gear port, the loop below keeps the last value Port whose name and type both
		// match; if none matches, a new one is appended.
		for(Element elem : gearXML.getElementsByTagName(PORT_TAG)) {
			String portName = elem.getAttribute("name");
			String portType = elem.getAttribute("type");

			Element valElem = null;
			for (Element portElem : TeaDoc.elementAll(getElem(), PORT_TAG)) {
				if (! portElem.getAttribute("name").equals(portName)) {
					continue;
				}
				if (! portElem.getAttribute("type").equals(portType)) {
					continue;
				}
				valElem = portElem;
			} 
			if (valElem == null) {
				Document doc = getElem().getOwnerDocument();
				valElem = doc.createElement(PORT_TAG);
				valElem.setAttribute("name", portName);
				valElem.setAttribute("type", portType);
				getElem().appendChild(valElem);
			}
		
			Port port = new Port(this, portName, valElem);
			// The list is chosen by the type the Port reports, not by the gear attribute read
			// above.
			if (port.getType().equals("in")) {
				addPortIn(port);
			}
			else if (port.getType().equals("out")) {
				addPortOut(port);
			}
			else {
				addPortOther(port);
			}
		}
	}
	
	/**
	 * Never returns null. For example, asking for Knob with name="Gain" returns the existing
	 * child, or appends <Knob name="Gain"/> to root and returns that.
	 */
	Element findValueElement(Element root, String xmlTag, String xmlAttr, String xmlName) {
		Element valElem = TeaDoc.findElementBelow(root, xmlTag, xmlAttr, xmlName);

		if (valElem == null) {
			Document doc = root.getOwnerDocument();
			valElem = doc.createElement(xmlTag);
			valElem.setAttribute(xmlAttr, xmlName);
			root.appendChild(valElem);
		}
		return valElem;
	}

	public Element getValueXML() {
		// A deep copy, so edits made by the caller do not touch the live unit element.
		return (Element) getElem().cloneNode(true);
	}

	/**
	 * Stops with false on a gear mismatch or a knob failure; ports are set only after the knobs.
	 * getElementsByTagName matches Port elements at any depth, and a port the unit lacks is
	 * skipped without notice.
	 */
	private boolean setValueXML( Element unitElem) {
		
		String gearName = unitElem.getAttribute("gear");
		if (! gearName.equals(_gear.getGearName())) {
			Teaboy.alert("GenGear::setValueXML gear mismatch!  [" + gearName + "] != [" + _gear.getGearName() + "]");
			return false;
		}

		if (! setValueXML_knobs(unitElem))
			return false;

		// Load up all the ports
		NodeList ports =  unitElem.getElementsByTagName(PORT_TAG);
		for (int j = 0; j < ports.getLength(); j++) {
			Element portElem = (Element) ports.item(j);
			String portName= portElem.getAttribute("name");
			String portType= portElem.getAttribute("type");
			String portValue= portElem.getAttribute("value");		
			Log.println("\t\tPort " + portType + " " + portName  + " = [" +  portValue + "]");
			setPortValue(portType,portName,portValue);
		}
		return true;
	}

	/**
	 * Returns true even when some knobs are missing; each missing knob raises its own alert, and
	 * the other knobs are still set.
	 */
	public boolean setValueXML_knobs( Element unitElem) {
		
		String gearName = unitElem.getAttribute("gear");
		if (! gearName.equals(_gear.getGearName())) {
			Teaboy.alert("GenGear::setValueXML gear mismatch!  [" +  gearName + "] != [" + _gear.getGearName() + "]");
			return false;
		}

		// Load up the knobs
		ArrayList<Element> elemList = TeaDoc.elementSpan(unitElem, KNOB_TAG);
		for (Element elem : elemList) {
			String knobName = elem.getAttribute("name");		
			// A knob's state is the element's text content, not an attribute.
			String knobValue = elem.getTextContent();
			KnobDoc knob = findKnobByName(knobName);
			if (knob != null) {
				knob.setState(knobValue);
			}
			else {
				Teaboy.alert("GenGear::setValueXML can't find knob \"" + knobName +"\" in unit " + getUnitName());
			}
		}
		return true;
	}

	/**
	 * Checks run in order: the preset exists, its root is <Preset>, the stored name matches, it
	 * has a Unit element, and the class matches the gear. The first failure alerts and returns
	 * false.
	 */
	public boolean loadPreset(String presetName, boolean isCustom) { 

		Element presetElem =_gear.getPreset(presetName, isCustom);
		if (presetElem == null) {
			return false;
		}
		String s = presetElem.getTagName();
		Log.println(s);
		if ( ! s.equals("Preset")) {
			return reportError("Corrupt preset entry.  Root is <" + s + ">.");
		}
	
		s = presetElem.getAttribute("name");	// Verify that the name checks out
		if ( ! presetName.equals(s)) {
			return reportError("preset name [" + presetName + "] is inconsistent with stored value [" + s + "]"); 
		}
	
		Element valueElem = TeaDoc.elementFirst(presetElem, UNIT_TAG);
		if (valueElem == null) {
			return reportError("no units found in preset");
		}

		String gearName = _values.getGear();
		s = valueElem.getAttribute("class");
		// When "class" does not match, the "gear" attribute is tried, so the error message reports
		// the "gear" value.
		if ((s == null) || ( ! s.equals(gearName))) {
			// Fall back to the "gear" attribute
			s = valueElem.getAttribute("gear");
		}
		if ( (s == null) || ( ! s.equals(gearName))) {
			return reportError("This preset is only valid for gear of class=\"" + s + "\"");
		}
		return setValueXML(valueElem); 
	}
	
	/**
	 * Copies only the direct Knob children of the unit element; ports and the comment are left
	 * out.
	 */
	public Preset buildPreset(String presetName) {
		Gear gear = getGear();
		Preset preset = Preset.createPreset(presetName, gear.getID(), getGearName());
		NodeList nlist = getElem().getChildNodes();
		for (int i = 0 ; i < nlist.getLength(); i++) {
			Node node = nlist.item(i);
			if (node instanceof Element) {
				Element elem = (Element) node;
				if (elem.getTagName().equals(KNOB_TAG)) {
					preset.addKnob(elem);
				}
			}
		}
		return preset;
	}

	/**
	 * Returns false so that callers can write return reportError(...).
	 */
	private boolean reportError(String msg) {
		Teaboy.alert("[" + getUnitName() + "] " + msg );
		return false;
	}
	
	public String getGearName () { return _values.getGear(); }
	public Gear getGear() {	return _gear; }
	public String getValueAttr(String key) { return _values.get(key); }
	public boolean setValueAttr(String key, String value) { return _values.set(key, value); }
	public boolean setUnitName(String name)	{ return setValueAttr("name",name); }
	public String getUnitName() { return getValueAttr("name"); }
	public String toString() {	return getUnitName(); }

	// Comments
	public Element getCommentElem() { return _values.getComment(); }
	public Element createCommentElem() { return _values.createComment(); }
	public Element deleteCommentElem() { return _values.deleteComment(); }

	// Enable
	public boolean isDisabled() {
		// A null attribute counts as enabled.
		String s = getValueAttr("disabled");
		if (s == null) return false;
		Boolean disabled = Misc.str2boolean(s);
		return disabled;
	}

	/**
	 * The modified flag is raised only on a real change, but the value is always written and the
	 * enabled event always fires, with the state read back.
	 */
	public boolean setDisabled(boolean isDisabled) {
		Log.println("isDisabled="+isDisabled);
		if (isDisabled != isDisabled()) {
			setModified(true);
		}
		boolean status = setValueAttr("disabled", isDisabled + "");
		fireUnitEnabledEvent( ! isDisabled());
		return status;
	}

	/**
	 * true fires unitModified and posts the status message; false clears the modified flag of
	 * every knob and then fires unitSaved.
	 */
	public void setModified(boolean state) {
		_modified = state;
		if (_modified) {
			fireUnitModifiedEvent();
			StatusFrame.setMsg2Alert(new String("Song is modified!"));
		}
		else {
			// Mark just unit knobs unmodified
			for ( KnobDoc knob : _knobs) {
				knob.setModified(false);
			}
			fireUnitSavedEvent();
		}
	} 

	public boolean isModified() { return _modified; }

	public void setAlerted(boolean enable) {
		// Only turning the alert on is logged.
		if (enable == true)
			Log.println("GenGear::setAlerted " + enable );
		if (_alerted != enable) {
			_alerted = enable;
			fireUnitAlertedEvent(_alerted);
		}
	} 

	public boolean isAlerted() {	return _alerted; }

	public void addPortIn(Port port) {
		_portsIn.add(port);
	}

	public void addPortOther(Port port) {
		_portsOther.add(port);
	}
	public void addPortOut(Port port) {
		_portsOut.add(port);
	}

	public ArrayList<Port> getPortsIn() { return _portsIn; }
	public ArrayList<Port> getPortsOther() { return _portsOther; }
	public ArrayList<Port> getPortsOut() { return _portsOut; }

	/**
	 * A type other than "in" or "out" searches the other-ports list. The first port with that name
	 * wins, and null is returned when none matches.
	 */
	public Port findPortByName(String name, String type) {
		Port result = null;
		ArrayList<Port> ports = _portsOther;	// safety net
		if (type.equals("in"))
			ports = _portsIn;
		if (type.equals("out"))
			ports = _portsOut;
		for (Port port : ports) {
			if (name.equals(port.getName())) {
				result = port;
				break;
			}
		}
		return result;
	}

	/**
	 * An unknown name and type pair is ignored, with no alert.
	 */
	final public void setPortValue(String type, String name, String value) {
		Port port = findPortByName(name, type);
		if (port == null) {
			return;
		}
		port.setValue(value);
		
	}

	/**
	 * The value element is found or created under the unit before the KnobDoc is built. An
	 * exception during construction raises an alert and leaves the knob out of _knobs.
	 */
	protected void addKnob(String name, Element knobElem, Element knobDefElem, String groupName) {
		try {
			Element valElem = findValueElement(getElem(), KNOB_TAG, "name", name);
			KnobDoc knob = new KnobDoc(this, valElem, knobElem , knobDefElem);
			if (knob == null) {
			 	Log.println("Knob not created!!!!!!!!!!! " + name + " in " + getUnitName());
				return;
			}
			knob.setKnobName(name);
			knob.setKnobGroup(groupName);
			_knobs.add(knob);
		} catch (Exception e) { 
			Teaboy.alert("Knob not created!!!!!!!!!!! knob " + name + " in unit " + getUnitName() + "\n" + e);
		}
	}	
	
	public ArrayList<KnobDoc> getKnobs() { return _knobs; }
	private KnobDoc findKnobByName(String name) {
		KnobDoc result = null;
		for (KnobDoc knob : _knobs) {
			if (name.equals(knob.getKnobName())) {
				result = knob;
				break;
			}
		}
		return result;
	}
	/**
	 * Returns false for an unknown knob; otherwise returns whatever setStateInternal reports.
	 */
	public boolean setKnobValue(String knobName, String value) {
		KnobDoc knob = findKnobByName(knobName);
		if (knob == null) {
			return false;
		}
		return knob.setStateInternal(value, true);
	}
	
	/**
	 * The isAlerted argument is ignored: the unit is alerted while any of its knobs is alerted.
	 */
	public void knobAlerted(KnobEvent ke, boolean isAlerted) {
		ke.getSource();
		boolean alerted = false;
		for (KnobDoc eachKnob: _knobs) {
			if (eachKnob.isAlerted())
				alerted = true;
		}
		setAlerted(alerted);
	}
	/**
	 * Only ever raises the unit's modified flag and never clears it. The value event is forwarded
	 * on every call.
	 */
	public void knobValue(KnobEvent ke) {
		ke.getSource();
		String oldValue = ke.getOldValue();
		String newValue = ke.getNewValue();
		boolean modified = false; 
		for (KnobDoc eachKnob: _knobs) {
			if (eachKnob.isModified())
				modified = true;
		}
		if (modified)
			setModified(true);
		fireUnitValueEvent(ke.getKnobName(), oldValue, newValue);
	}

    public void addUnitListener(UnitListener l) {
       _listeners.add(UnitListener.class, l);
    }

    public void removeUnitListener(UnitListener l) {
       _listeners.remove(UnitListener.class, l);
    }

    /**
     * The listener array holds (class, listener) pairs, so the loop steps by two from the end and
     * calls the most recently added listener first. The other fire methods work the same way.
     */
    private void fireUnitEnabledEvent(boolean isEnabled) {
        UnitEvent ue = new UnitEvent(this);
        Object[] list = _listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == UnitListener.class) {
                ((UnitListener)list[i + 1]).unitEnabled(ue, isEnabled);
                }
             }
    }

    private void fireUnitModifiedEvent() {
        UnitEvent ue = new UnitEvent(this);
        Object[] list = _listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == UnitListener.class) {
                ((UnitListener)list[i + 1]).unitModified(ue);
                }
             }
    }

    private void fireUnitSavedEvent() {
        UnitEvent ue = new UnitEvent(this);
        Object[] list = _listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == UnitListener.class) {
                ((UnitListener)list[i + 1]).unitSaved(ue);
                }
             }
    }

    private void fireUnitAlertedEvent(boolean isAlerted) {
        UnitEvent ue = new UnitEvent(this);
        Object[] list = _listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == UnitListener.class) {
                ((UnitListener)list[i + 1]).unitAlerted(ue, isAlerted);
                }
             }
    }

    private void fireUnitValueEvent(String knobName, String oldVal, String newVal) {
        UnitEvent ue = new UnitEvent(this);
        Object[] list = _listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == UnitListener.class) {
                ((UnitListener)list[i + 1]).unitValue(ue, knobName, oldVal, newVal);
                }
             }
    }
}
