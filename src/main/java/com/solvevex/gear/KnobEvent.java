package com.solvevex.gear;

import java.util.EventObject;

/**
 * A top level knob event 
 *
 */
public class KnobEvent extends EventObject
{
	private KnobDoc _knob;
	private String  _oldValue=null;
	private String  _newValue=null;
	
/**
 * Create a knob event created by a given knob
 * @param knob the knob originating the event
 */
	public KnobEvent(KnobDoc knob) {
		super(knob);
		_knob = knob;
	}

/**
 * Create a knob value notification event created by a given knob
 * @param knob the knob originating the event
 * @param oldValue the old knob value (a level) that the knob had
 * @param newValue the new knob value (a level) that the knob has
 */
	public KnobEvent(KnobDoc knob, String oldValue, String newValue) {
		// oldValue is null when the knob had no value before.
		this(knob);
		_oldValue = oldValue;
		_newValue = newValue;
	}
	
	/**
	 * Return the knob that created the event
	 * @return the knob that created the event
	 */
	public KnobDoc getSource() { return (KnobDoc)super.getSource(); }
	
	/**
	 * Return the official knob name as a convenience to event listeners.
	 * @return the knob name
	 */
	public String getKnobName() { return( getSource().getKnobName() ); }
	
	/**
	 * Return the old knob value. Used only in certain KnobEvents.
	 * @return a String representing the old knob value
	 */
	public String getOldValue() { return(_oldValue); }
	/**
	 * Return the new knob value. Used only in certain KnobEvents.
	 * @return a String representing the new knob value
	 */
	public String getNewValue() { return(_newValue); }
}
