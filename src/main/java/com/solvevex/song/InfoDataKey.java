package com.solvevex.song;

import com.solvevex.util.DefaultDataKey;

import java.util.Observable;
import java.util.Observer;

/**
 * @see DefaultDataKey
 */
class InfoDataKey extends DefaultDataKey implements Observer
{
	// --------------------------------------------------------------------
	// instance variables and initialization
	private Song _song;
	private boolean _locked = false;
	
	/** DataKey subclass that observes Song for Info changes */
	public InfoDataKey(Song song, String key)
	{
		super(key);
		_song = song;
		// Seeds the value through super, so construction never writes back to the song.
		super.setValue(_song.getInfo(_key));
		// Observing the song lets outside changes to this key refresh the value.
		_song.addInfoObserver(this);
	}


	// --------------------------------------------------------------------
	// DataKey interface method overrides
	@Override
	public boolean setValue( String s )
	{
		String myKey = super.getKey();
		String oldVal = _song.getInfo(myKey);
		// An unchanged value returns early, so the song is not written to.
		if( s.equals(oldVal) ) return true;
		_song.setInfo(myKey,s);
		return super.setValue(s);
	}


	// --------------------------------------------------------------------
	// Observer interface

	/** Called when the observed song notifies observers.  arg is the Info
	 * key (not the name).
	 */
	public void update(Observable source, Object arg)
	{
		if( arg == null ) return;
		if( ! (arg instanceof String )) return;
		String key = (String)arg;
		if( key == null ) return;
		
		String myKey = super.getKey();
		
		// Only changes to this key's Info matter.
		if( ! key.equals(myKey) ) return;
		
		// update the value without writing it back to the song
		super.setValue(_song.getInfo(myKey));
	}

}
