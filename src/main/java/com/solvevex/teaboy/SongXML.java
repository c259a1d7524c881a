/*
 * Element facade over a song's root element that adds no behaviour beyond the base, only names.
 * Constants ending in _ATTR name attributes, and those ending in _TAG name child elements such as
 * info, racks, units, consoles and patches.
 */
package com.solvevex.teaboy;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

public class SongXML extends ElementFacade
{
    public static final String NAME_ATTR = "name";
    public static final String VERSION_ATTR = "version";
    public static final String RACK_STYLE_ATTR = "style";
    public static final String RACK_PRINTSTYLE_ATTR = "printStyle";
    /**
     * SONG_TAG has the same text, Song, as SongInfoXML.TITLE, but one names an element and the
     * other an info field.
     */
    public static final String SONG_TAG = "Song";
    public static final String INFO_TAG = "Info";
	public static final String UNIT_TAG = "Unit";
    public static final String RACK_TAG = "Rack";
    public static final String FOLDER_TAG = "Folder";
    public static final String RACKUNIT_TAG = "RackUnit";
    public static final String CONSOLE_TAG = "Console";
    public static final String CONSOLEROWS_TAG = "ConsoleRows";
    public static final String PATCHGROUP_TAG = "PatchGroup";
    public static final String PATCHES_TAG = "Patches";

    public SongXML(Element songElem)
	{
		super(songElem, null);
	}

}
