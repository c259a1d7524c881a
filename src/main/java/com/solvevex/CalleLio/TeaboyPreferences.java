/*
 * Reads and writes application settings through two stores. The repository directory and the last
 * user are kept in a java.util.prefs user node, and everything else goes through Profile. Boolean
 * settings are stored as "true" or "false" text and parsed back with Boolean, so any other text
 * reads as false. The tooltip and debug setters also apply the new state at once. The logo methods
 * move a PNG between the profile, the repository directory and the bundled default image.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Debug;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.swing.ToolTipManager;

public class TeaboyPreferences
{
	/**
	 * The node is created on first access if it does not exist. Only getPref and setPref touch it,
	 * and each of their reads and writes is logged with its key.
	 */
	private static java.util.prefs.Preferences _prefs = java.util.prefs.Preferences.userRoot().node("/net/grayacre/teaboy");
	private static final String ourNodeName = "/net/grayacre/teaboy";
    
	static
	{
		Log.println(_prefs.absolutePath());
	}
	
	//  These refer to actual user preferences on the workstation
    public static final String GEAR_CHOOSER_SORT = "gearChooserSort";
    /**
     * The stored key text is "sessionChooserSort", which differs from the constant's name, so
     * saved values live under that key.
     */
    public static final String SONG_CHOOSER_SORT = "sessionChooserSort";	
    public static final String UNITEDITOR_WIDTH = "unitEditorWidth";
    
	private static String getPref(String key, String defaultValue)
	{
		// Preferences.get returns defaultValue when the key is absent or the backing store cannot
		// be read.
		String s = _prefs.get(key, defaultValue);
		Log.println("(" + key + ") --> " + s);
		return s;
	}
	
	private static boolean setPref(String key, String value)
	{
		_prefs.put(key, value);
		Log.println("(" + key + ") <-- " + value);
		// This always reports true. A null key or value makes put throw a NullPointerException
		// instead.
		return true;
	}
	
	private static String getPrefString(String key)
	{
		return getPref(key, "");
	}
	
	private static boolean setPrefString(String key, String value)
	{
		return setPref(key, value);
	}
	
	public static File getRepositoryDir()
	{
		String home = System.getProperty("user.home");
		// When nothing is stored, the directory is ".teaboy" under the user's home; for example, a
		// home of /home/u gives /home/u/.teaboy.
		String dirName = getPref("repositoryDir", home+"/.teaboy");
		return new File(dirName);
	}

	public static boolean setRepositoryDir(File dir)
	{
		// The path is stored exactly as given, so a relative path is resolved again against the
		// working directory each time it is read.
		setPref("repositoryDir", dir.getPath());
		return true;
	}
	
	public static String getLastUser()
	{
		return getPref("lastUser", "");
	}
	
	public static boolean setLastUser(String username)
	{
		Log.println("setting last user to [" + username +"]");
		return setPref("lastUser", username);
	}
	
    public static boolean hasBoolean(String key)
    {
        boolean result;

        // This lets callers tell an unset key from a stored false, since getBoolean reads a
        // missing key as false.
        result = Profile.hasPref(key);
        
        return result;
    }
    
    public static boolean getBoolean(String key)
    {
        String status;
        Boolean b;

        //  find this pref (like showGearToolbar) in userpref file
        status = Profile.getPrefString(key, "false");
        // new Boolean(String) is true only for "true" in any letter case. For example, "yes" or
        // "1" gives false.
        b = new Boolean(status);
        return b.booleanValue();
    }
    
    public static void setBoolean(String key, boolean state)
    {
        Boolean b = new Boolean(state);
        String value = b.toString();
       
        Profile.setPref(key, value);
    }
    
    public static boolean getToolTipsEnabled()
    {
        String status;
        Boolean b;

        //  find this pref (like showGearToolbar) in userpref file
        status = Profile.getPrefString("toolTipsEnabled", "true");
        b = new Boolean(status);
        return b.booleanValue();
    }

    public static void setToolTipsEnabled(boolean state)
    {
        Boolean b = new Boolean(state);
        String value = b.toString();
       
        Profile.setPref("toolTipsEnabled", value);
        
        // Tooltips are switched on the shared ToolTipManager right away, so the whole application
        // follows the saved setting without a restart.
        ToolTipManager.sharedInstance().setEnabled(state);
    }
    
    public static boolean getMechPrintEnabled()
    {
        String status;
        Boolean b;

        //  find this pref (like showGearToolbar) in userpref file
        status = Profile.getPrefString("mechPrintEnabled", "true");
        b = new Boolean(status);
        return b.booleanValue();
    }
    
    public static void setMechPrintEnabled(boolean state)
    {
        Boolean b = new Boolean(state);
        String value = b.toString();
       
        Profile.setPref("mechPrintEnabled", value);
    }

    public static boolean getDisabledGearPrintingEnabled()
    {
        String status;
        Boolean b;

        //  find this pref (like showGearToolbar) in userpref file
        status = Profile.getPrefString("disabledGearPrintingEnabled", "false");
        b = new Boolean(status);
        return b.booleanValue();
    }

    public static void setDisabledGearPrintingEnabled(boolean state)
    {
        Boolean b = new Boolean(state);
        String value = b.toString();
       
        Profile.setPref("disabledGearPrintingEnabled", value);
    }

    public static boolean getDebugEnabled()
    {
        String status;
        Boolean b;

        //  find this pref (like showGearToolbar) in userpref file
        status = Profile.getPrefString("debugEnabled", "false");
        b = new Boolean(status);
        return b.booleanValue();
    }

    public static void setDebugEnabled(boolean state)
    {
        Boolean b = new Boolean(state);
        String value = b.toString();
       
        Profile.setPref("debugEnabled", value);
        
        // Debug output is switched at once, in step with the stored value.
        Debug.setEnabled(state);
    }
    
    public static Dimension getSavedSize()
    {
		Object obj = Profile.getPref("savedSize", new Dimension(1400, 600));
		Log.println("obj=" + obj);
		// The cast requires Profile to hand back a Dimension. Any other type throws a
		// ClassCastException here.
		return (Dimension)obj;
    }

    public static void setSavedSize(Dimension size)
    {
    	Profile.setPref("savedSize", size);
    }

    
    
    /**
     * This is the width of the left pane (rack panel) in Gears
     * @return the Integer size
     */
    public static Integer getSavedRackSize()
    {
    	Integer size;

    	// The width is kept as decimal text. For example, setSavedRackSize(250) stores "250", and
    	// a missing value reads as "200".
    	String s = Profile.getPrefString("savedRackSize", "200");
        size = Misc.str2Integer(s);
        
        return size;
    }
    
    public static void setSavedRackSize(int size)
    {
    	Profile.setPref("savedRackSize", ""+size);
    }
        
    public static String getDefaultSongSite()
    {
    	String siteName;
    	
    	// The stored key is "defaultSessionSite", and "local" is used when nothing is stored.
    	siteName = Profile.getPrefString("defaultSessionSite", "local");
    	
        return siteName;
    }
    
    public static boolean setDefaultSongSite(String siteName)
    {
    	return Profile.setPref("defaultSessionSite", siteName);
    }
    
    public static String getDefaultGearSite()
    {
    	String siteName;
    	
    	siteName = Profile.getPrefString("defaultGearSite", "local");
    	
        return siteName;
    }
    
    public static boolean setDefaultGearSite(String siteName)
    {
    	return Profile.setPref("defaultGearSite", siteName);
    }

    /**
     * Stores the width of the unit editor
     * @param width the width in pixels
     */
    public static boolean setUnitEditorWidth(int width)
    {
    	// Unlike the rack width, this value goes through Profile's integer accessors rather than
    	// as text.
    	return Profile.setPrefInteger(UNITEDITOR_WIDTH, width);
    }
    
    public static int getUnitEditorWidth()
    {
    	return Profile.getPrefInteger(UNITEDITOR_WIDTH);
    }

    public static File getLastDir()
    {
    	String dirName = Profile.getPrefString("lastDir", "");
		File lastDir = new File(dirName);

		Log.println("[" + dirName + "] " + lastDir);
		return lastDir;
    }
    
    public static boolean setLastDir(File lastDir)
    {
    	// The path saved here is what getLastDir hands back on a later call.
    	Profile.setPref("lastDir", lastDir.getPath());
    	
    	Log.println("(" + lastDir.getPath() + ")");
    	return true;
    }
    
    public static File getLastPrintDir()
    {
    	String dirName = Profile.getPrefString("lastPrintDir", "");
		File lastDir = new File(dirName);

		Log.println("[" + dirName + "] " + lastDir);
		return lastDir;
    }

    
    public static boolean setLastPrintDir(File lastDir)
    {
    	// The path saved here is what getLastPrintDir hands back on a later call.
    	Profile.setPref("lastPrintDir", lastDir.getPath());
    	
    	Log.println("(" + lastDir.getPath() + ")");
    	return true;
    }
    
    /**
     * This is the logo to put on the login screen
     * @return the Image object
     */
    public static BufferedImage getDefaultLogo()
    {
    	//  Look for the logo file in the user's profile
    	File imageFile = Profile.getFile("logo.png");

    	//  if the file doesn't exist,
    	//  use our default image (not related to user's session)
		if (imageFile.exists() == false)
			imageFile = new File(getRepositoryDir(), "logo.png");
		
		// A logo in the profile wins over the repository copy that Teaboy.init seeds from the
		// bundled image.
		BufferedImage bi = null;
		Log.println("default logo is " + imageFile + "  exists? " + imageFile.exists());
		
		try
		{
			// ImageIO.read returns null for a format it cannot decode. An unreadable file throws
			// IIOException, and both paths return null to the caller.
			bi = ImageIO.read(imageFile);
        } catch (IIOException e)
        {
        	//defaults to null, no biggie
        	Log.println("Failed to read in default logo");
        } catch (Exception e)
        {
        	Misc.reportException(e, "Reading in default logo.");
        }
        
        Log.println("But we still finished the routine!");
        return bi;
    }
    
    public static void setDefaultLogo(BufferedImage bi)
    {
    	//  Save the logo into the user's profile, or delete it if bi is null
    	File imageFile = Profile.getFile("logo.png");
        
        // Deleting the profile copy makes getDefaultLogo fall back to the repository logo.
        if (bi == null)
        {
        	imageFile.delete();
        } else
		{
        	try
        	{
        		ImageIO.write(bi, "png", imageFile);
        	} catch (Exception e)
        	{
        		// A write failure is only printed, so the caller cannot tell whether the logo was
        		// saved.
        		e.printStackTrace();
        	}
		}
    }
    
    /*
     * Replaces the logo in the profile with the built-in default logo
     */
    public static void resetDefaultLogo()
    {
		URL path = Teaboy.class.getResource("/images/defaultLogo.png");
		Log.println("URL=" + path);
		BufferedImage bi = null;
		try
		{
			// A missing or unreadable bundled image stops here with a RuntimeException. If read
			// returns null instead, setDefaultLogo deletes the profile logo rather than writing
			// one.
			bi = ImageIO.read(path);
        } catch (Exception e)
        {
        	RuntimeException e2 = new RuntimeException("Oh poop!  Can't load \"" + path + "\"", e);
        	throw e2;
        }
    	
    	setDefaultLogo(bi);
    }
}
