package com.solvevex.song;

import java.util.EventObject;

/**
 * Event fired by a Song. It carries the unit name exactly as the caller passed it.
 */
public class SongEvent extends EventObject
{
    /** name of the rack unit at source of event */
    private String _unitName = null;

    public SongEvent( Song song, String unitName )
    {
        super(song);
        _unitName = unitName;
    }

    /**
     * Narrows the return type. The source is always the Song given to the constructor.
     */
    public Song getSource()
    {
        return (Song) super.getSource();
    }

    public String getUnitName()
    {
        return _unitName;
    }
}
