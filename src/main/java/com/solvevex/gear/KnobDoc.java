package com.solvevex.gear;

import com.solvevex.facade.TeaDoc;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;

import org.w3c.dom.Element;

//============================================================   KnobDoc

/**
 * Document side of a knob. Implements the abstract idea of a knob, which has
 * <ul>
 *  <li>Abstract state which is a controllable value
 *  <li>A set of fixed properties that rarely change
 * </ul>
 * <p>
 * The class has the following characteristics:
 * <ul>
 * <li>Has setState and getState methods
 * <li>Has setParam and getParam
 * <li>Can create an editor for the knob
 * <li>Can send an event to the unit that its state has changed
 * <li>Recognizes a 'modified' state
 * <li>Contains a reference to its creating unit
 * <li>Contains a name
 * <li>Contains a group name
 * </ul>
 */
public class KnobDoc
{
/**
 * Reference to the unit containing this knob. Used for sending events to it.
 */
	private UnitDoc       _unit;

/**
 * Name of the group that a knob belongs to.
 */
	private String        _group = "";

/**
 * Stores the knob current values.
 */
	private KnobValues _values;

/**
 * Stores the knob parameters from the knob element and its definition element.
 */
	public KnobParams _params;
	
/**
 * Flag containing true if the knob has been marked modified.
 */
	boolean       _modified = false;
	
/**
 * Storage for all attached event listeners.
 */
	private EventListenerList _listeners = new EventListenerList();

/**
 * Remembers the knob state at the last setModified(false), used in order to know if a knob
 * has changed since then.
 */
	private String       _initialState = "";
	
/**
 * True if the last valueChanged notification was "alarmed", which means that the alertValue and value are matched.
 */
	private boolean _alerted = false;
	
/**
 * Stores the name of another knob to notify when this knob is pushed.
 */
	private String _tellTarget = null;
	
/**
 * Stores the name of another knob to notify when this value changes .
 */
	private String _changeTarget = null;
/**
 * Maps knob values to and from a range, when Map elements are given. null if there are none.
 */
	private KnobMapper _mapper = null;
	
//============================================================   CONSTRUCTION
/**
 * Create a basic knob. The knob is passed a reference to its unit.
 * 
 * Options for the knob are stored in a parameter map.
 * Parameters that are commonly used include:
 * <ul>
 * <li>name   Property that stores the name of the knob.
 * <li>default  Property that stores the initial value used when the knob has no value.
 * </ul>
 * @param unit the unit containing this knob, who handles events from it.
 * @param valElem the element holding the knob values
 * @param knobElem the element holding the knob parameters
 * @param knobDefElem the element holding the knob definition parameters
 */
	public KnobDoc( UnitDoc unit, Element valElem, Element knobElem, Element knobDefElem )
	{
		_unit          = unit;
		_values        = new KnobValues(valElem, null);
		_params        = new KnobParams(knobElem, knobDefElem);

		// On first initialize, copy the old state to the new storeage unit
		if (_values.get("value") != null) {
			String value = _values.get("value");
			_values.setValue(value);
			// Clearing the old attribute means this migration runs only once per value element.
			_values.set("value", null);
			Misc.fixme("Old value attribute in knob "+this+" in unit "+unit);
		}
		
		// A mapper exists only when the knob or its definition has Map elements. Without one,
		// setStateInternal stores values unmapped.
		for (Element mapElem : ElementSpan("Map")) {
			// Create a mapper if needed.
			if (_mapper == null) {
				_mapper = new KnobMapper();
			}
			_mapper.add(mapElem);
		}
		
		// Initialize with my default
		String value = _values.getValue();
		// An empty value counts as unset. The default goes through setState, so it is mapped and
		// the unit is notified.
		if (value == null || value.equals("")) {
			String knobDefault = getParam("default");
			if (knobDefault != null) {
				setState(knobDefault);
			}
		}

		// Done last, so a default applied above becomes the baseline and does not count as a
		// modification.
		setModified(false);
	}
	
	
//============================================================   ACCESS
/**
 * Destroy this knob from the live object world.
 */
	public void destroy() {
		// The knob must not be used after this, since its values, params, listeners and unit are
		// dropped.
		_values.destroy();
		_values = null;
		_params.destroy();
		_params = null;
		_listeners = null;
		_unit = null;
	}
	
	/**
	 * Return the current XML element
	 */
	public Element getValueElem() {
		return _values.getElem();
	}

/**
 * Get the current knob value. A null value is returned as an empty string.
 * @return a string with the knob value
 */
	public final String getState()
	{
		String state = _values.getValue();
		if (state == null) { state = "";}
		return(state);
	}

/**
 * Internal function to set knob value
 * @param val the new value, a proper XML-friendly string.
 * @param silent true if the unit should not be notified
 * @return false if the unit is disabled or the value could not be mapped
 */
	public final boolean setStateInternal( String val, boolean silent )
	{
		// A disabled unit rejects every change, silent ones included.
		if (_unit.isDisabled()) return false;

		Double range;
		// The value stored is the mapper's form of the input, not the raw input. An unmappable
		// value is rejected with nothing changed.
		if (_mapper != null) {
			range = _mapper.mapRange(val);
			if (range == null) 	return false; 
			val = _mapper.mapDomain(range);
			if (val == null) 	return false; 
		}
		
		String oldValue = _values.getValue();
		// Null-safe comparison, so an unchanged value fires no events. Listeners are fired even
		// when silent; silent skips only the unit report.
		if (oldValue == null ? val != null : !oldValue.equals(val)) {
			setModified(true);
			_values.setValue(val);
			
			if (!silent) {
				// Report the old and new knob value to the unit.
				KnobEvent ke = new KnobEvent(this, oldValue, val);
				getUnit().knobValue(ke);
			}
			
			// Fire off an event
			fireKnobValueEvent(oldValue, val);
		}

		// Set the flag compared to the alerted value
		if (getParam("alert") != null) {
			setAlerted(getParam("alert").equals(getState()));
		}
		
		return(true);
	}
/**
 * KnobDoc value setting. Sends the event to the unit.
 * @param val the new value
 * @return false if the unit is disabled or the value could not be mapped
 */
	public final boolean setState( String val ) {
		return setStateInternal(val, false);
	}

/**
 * Set a parameter value.
 */
	protected boolean setParam( String param, String value )
	{
		return( _params.set( param, value ) );
	}

/**
 * Get a parameter value.
 */
	protected String getParam( String param )
	{
		return( _params.get( param ) );
	}

/**
 * Get a parameter value through the parameters' reverse lookup.
 */
	protected String getParamReverse( String param )
	{
		return( _params.getReverse( param ) );
	}
/**
 * Return the unit this knob has been declared into. This is used for e.g. sending event notification
 * alerts.
 * @return a reference to the unit to whom this knob reports
 */
	public UnitDoc getUnit() { return( _unit ); }
	
	/**
	 * Reads from the knob element. The definition element is used only when the knob element has
	 * no such children, so results are never merged.
	 */
	ArrayList<Element> ElementSpan(String tagName) {
		Element knobElem = _params.getElem();
		Element knobDefElem = _params.getElemGroup();
		ArrayList<Element> results = TeaDoc.elementSpan(knobElem, tagName);
		if (results.size() == 0 && knobDefElem != null) {
			results = TeaDoc.elementSpan(knobDefElem, tagName);
		}
		return results;
	}

	public Element getParamElement() {
		return _params.getElem();
	}
	public Element getParamDefElement() {
		return _params.getElemGroup();
	}
	
// Simple getters and setters
	public void setKnobName( String s ) { setParam( "name", s ); }
	public String getKnobName() { return( getParam( "name" ) ); }
	public void setKnobLabel( String s ) { setParam( "label", s ); }
	/**
	 * Falls back to the knob name when no label is set.
	 */
	public String getKnobLabel() { 
		String s = getParam( "label" );
		if (s == null) {
			s = getKnobName();
		}
		return s;
	}
	public String getUnitName() { return _unit.getUnitName(); }
	
	// Get the color which should display our editors. null to inherit.
	public Color getEditorColor() {		
		return Misc.str2Color(getParam( "editorColor" ));
	}

	
	void setAlertValue(String s) { setParam("alert", s); }
	String getAlertValue()  { return getParam("alert"); }
	
	// Set the knob alerted or non alerted state.
	void setAlerted(boolean alert) {
	    Log.println("Alerted"+alert);
		_alerted = alert;
		
		// Issue the alert notify
		KnobEvent ke = new KnobEvent(this);
		getUnit().knobAlerted(ke, isAlerted());
		
		fireKnobAlertedEvent();
	}

	// Get the last fired alerted or non alerted state.
	boolean isAlerted()
	{
		return( _alerted );
	}
	
/**
 * Set the name of the group that a knob is part of.
 * @param s the name of the group
 */
	public void setKnobGroup( String s ) { _group = s; }
	
	/**
	 * Return the name of the group that a knob is part of.
	 * @return the name of the group
	 */
	public String getKnobGroup() { return( _group ); }
	
	/**
	 * Marks the knob as modified, or resets that modification.
	 * @param wasChanged true if the knob state should be marked modified
	 */
	void setModified( boolean wasChanged )
	{
		// isModified does not read this flag. It compares the state with the baseline saved here
		// on setModified(false).
		_modified = wasChanged;
		if (!wasChanged) {
		    _initialState = getState();
		}
	}

	/**
	 * Return true if the knob has been modified since the modification flag was last reset.
	 * @return true if the knob has been modified since the last call to setModified(false)
	 */
	public boolean isModified()
	{
		// A value changed and then set back to the baseline counts as unmodified.
		return( !getState().equals(_initialState) );
	}

	
	// Create an editor object.
	public KnobViewEdit createEditor() {
		return KnobViewEdit.createDocEditor(this);
	}
	
//============================================================   GUI
	
// Public interface for adding and removing listeners.
	/**
	 * Adds the specified event listener, which gets informed each time the value or alert state
	 * changes for the knob.
	 * @param l the listener to add
	 */
	public void addKnobListener(KnobListener l) {
		_listeners.add(KnobListener.class, l);
	}
	
	/**
	 * Remove the specified listener, so that it is no longer informed of changes to the knob.
	 * @param l the listener to remove
	 */
	public void removeKnobListener(KnobListener l) {
		_listeners.remove(KnobListener.class, l);
	}
	
	/**
	 * Report that the alert state for a knob has changed. This involves issuing a KnobEvent
	 * to all registered listeners, together with the new alert state.
	 */
	private void fireKnobAlertedEvent() {
		// Guaranteed to return a non-null array
		// Issue an alert state notify
		KnobEvent ke = new KnobEvent(this);
		Object[] listeners = _listeners.getListenerList();
		// Process the listeners last to first
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==KnobListener.class) {
				((KnobListener)listeners[i+1]).knobAlerted(ke, isAlerted());
			}
		}
	}
	/**
	 * Notify the listeners that the value of the knob has changed to a new state.
	 */
	private void fireKnobValueEvent(String oldValue, String newValue) {
		// Guaranteed to return a non-null array
		KnobEvent ke = new KnobEvent(this, oldValue, newValue);
		Object[] listeners = _listeners.getListenerList();
		// Process the listeners last to first
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==KnobListener.class) {
				((KnobListener)listeners[i+1]).knobValue(ke);
			}
		}
	}

		
	
}
