package com.solvevex.teaboy;

import com.solvevex.facade.ElementFacade;

import org.w3c.dom.Element;

/**
 * Facade over a Gear element. It holds the tag and attribute names used in gear files.
 */
public class GearXML extends ElementFacade
{
	/**
	 * The _XML and _TAG constants are element names. The remaining constants are attribute names.
	 */
	public static final String ROOT_XML = "Gear";
	public static final String KNOB_XML = "Knob";
	public static final String KNOBGROUP_XML = "KnobGroup";
    public static final String KNOBTYPE_XML = "KnobType";
    public static final String KNOBDEF_XML = "KnobDef";
	public static final String PORT_XML = "Port";
    public static final String STYLE_XML = "Style";
    public static final String PRESETS_TAG = "Presets";
    
    /** used on version Gear element */
    public static final String NAME = "name";
    /** code for the gear */
    public static final String GEAR = "gear";
    /** rack size in U's */
    public static final String SIZE = "size";
    /** file name of icon for this gear */
    public static final String IMAGE = "image";
    /** name of the manufacturer */
    public static final String MANUFACTURER = "manufacturer";
    /** hardware model */
    public static final String MODEL = "model";
    /** html-supported description of the gear */
    public static final String DESCRIPTION = "description";
    /** filename for small icon */
    public static final String ICON = "icon";
    /** csv list of tags */
    public static final String TAGS = "tags";
	/** default file name */
	public static final String DEFAULT = "default";

    /** full url to the manufacturers site */
    public static final String MANUFACTURER_URL = "manufacturerURL";
    /** full url for info on the gear model */
    public static final String GEAR_URL = "gearURL";
    /** full url for the gear model manual */
    public static final String MANUAL_URL = "manualURL";

    /** version of this _gear */
    public static final String VERSION_ATTR = "version";
    /** software environment the XML was developed in */
    public static final String STAGE = "stage";
    /** teaboy-unique ID string */
    public static final String ID_ATTR = "id";
    /** teaboy group id. all versions should have the same gid */
    public static final String GID_ATTR = "gid";
    /** id number within gid */
    public static final String NUM_ID_ATTR = "num_id";
    
	public GearXML(Element gearElem, Element groupElem)
	{
		super(gearElem, groupElem);
	}

	/**
	 * use attribute values from the GearXML element.
	 */
	public String getName()
	{
		return get(NAME);
	}
	public String getImagePath()
	{
		return get(IMAGE);
	}
	public String getManufacturer()
	{
		return get(MANUFACTURER);
	}
	public String getModel()
	{
		return get(MODEL);
	}
	public String getDescription()
	{
		return get(DESCRIPTION);
	}
    public String getVersion()
    {
        return get(VERSION_ATTR);
    }
	public String getGID()
	{
		return get(GID_ATTR);
	}
	public String getNumID()
	{
		return get(NUM_ID_ATTR);
	}
	/**
	 * Tests the id attribute, while getID reads gid instead. Returns true only for a non-empty id.
	 */
	public boolean checkID()
	{
		String id = get(ID_ATTR);
		if (id == null || id.length() == 0)
			return false;
		return true;
	}
	/**
	 * Prefers gid. When gid is missing or empty it falls back to manufacturer and model joined by
	 * a dot, so "m" and "x" give "m.x". A null part shows as the text "null".
	 */
	public String getID()
	{
		String id = get(GID_ATTR);
		if (id == null || id.length() == 0)
		{
			id = getManufacturer()+"."+getModel();
			return id;
		}
		return id;
	}
	public String[] getTagList()
	{
		// The parts are not trimmed, so "a, b" gives "a" and " b". An empty attribute gives one
		// empty tag.
		return get(TAGS).split(",");
	}

}
