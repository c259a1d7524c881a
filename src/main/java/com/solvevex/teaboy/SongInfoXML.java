/*
 * Element facade over a song's info element, with string constants naming the info fields. getName
 * reads the field named by NAME through the facade's get.
 */
package com.solvevex.teaboy;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

public class SongInfoXML extends ElementFacade
{
	public static final String NAME = "Name";
	/**
	 * TITLE maps to the key Song, which TitleBlock uses for its Title field.
	 */
	public static final String TITLE = "Song";
	public static final String ARTIST = "Artist";
	public static final String CLIENT = "Client";
	public static final String LABEL = "Label";
	public static final String ENGINEER = "Engineer";
	public static final String ENGINEER2 = "Engineer2";
	public static final String PRODUCER = "Producer";
	public static final String TEMPO = "Tempo";
	public static final String CONSOLE = "Console";
	public static final String TAPEMACHINE = "Tape_Machine";
	/**
	 * TitleBlock binds its Studio field to this key, while CLIENT remains a separate key.
	 */
	public static final String STUDIO = "Studio";
	public static final String DATE = "Date";
	public static final String PROJECT = "Project";
	public static final String TIMECODE = "TimeCode";
	public static final String CONTACT = "Contact";
	public static final String CAL = "Cal";
	public static final String TAGS = "Tags";
	public static final String COMMENT = "Comment";
	public static final String VERSION = "Version";
	public static final String SONGID = "SongID";
	public static final String SETTINGS = "Settings";
	public static final String MIXDOWN = "Mixdown_Machine";

	public SongInfoXML(Element infoElem)
	{
		// Passing null as the second element matches the single-element use in SongXML, whereas
		// GearXML passes a group element there.
		super(infoElem, null);
	}

	public String getName()
	{
		return get(NAME);
	}
}
