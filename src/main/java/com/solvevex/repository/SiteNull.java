/*
 * Acts as a site with no external source: every resource is expected to be in the base directory
 * already. The load methods only check that the cache file exists, and saving reports false. Gear
 * is scanned for Gear.xml from GEAR_SUBDIR, and songs live under songs/<username> and go through
 * SongFS, much as in SiteFile.
 */
package com.solvevex.repository;

import com.solvevex.CalleLio.RegisterUser;
import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.io.File;
import java.util.ArrayList;

public class SiteNull extends Site {
    static final String SESSION_SUBDIR = "songs";

    public SiteNull(String name, File cacheDir, String username, String password) {
	super(name, cacheDir, "");
	// The username chooses the songs directory in getSongsDir.
	setUsername(username);
	setPassword(password);
    }
    /**
     * Nothing is fetched here, so a missing resource first shows up in loadResourceFile or
     * loadResourceFileAsync.
     */
    public void loadAll(RepEntry entry) {}	// no-op; assume cached items are up-to-date

    private File getSongsDir() {
	// For user "ann" this is <base>/songs/ann, created when it is missing.
	File songsDir = new File(getBaseDir(), SESSION_SUBDIR+"/"+getUsername());
	if (!(songsDir.exists())) {
	    songsDir.mkdirs();
	}
	return songsDir;
	}

    /* gear management */

    void refreshGearList() {
	clearGearList();
	_entries = new ArrayList<GearDescription>();
	// Rebuilds the gear list from scratch, so stale entries vanish.
	scanGearTree(GEAR_SUBDIR);
    }

    /**
     * A directory with Gear.xml is one gear, and the loop stops there; a missing directory yields
     * nothing.
     */
    public void scanGearTree(String innerPath) {
	Log.println("RepositoryTeabag::scanDirTree ["+getBaseDir()+"]["+innerPath+"]");
	File dir = new File(getBaseDir(), innerPath);
	if (!(dir.isDirectory())) {
	    return;
	}
	for (File file : dir.listFiles()) {
	    String name = file.getName();
	    boolean dirP = file.isDirectory();
	    if (dirP) {
		String newPath = innerPath+"/"+name;
		scanGearTree(newPath);
	    } else if (name.equals("Gear.xml")) {
		// Unlike SiteFile, a read error here is not caught, so one bad Gear.xml aborts the whole
		// refresh.
		registerGear(innerPath, name);
		return;
	    }
	}
    }

    private
    GearDescription registerGear(String innerPath, String name) {
	File targetDir = getBaseDir();
	File gearDir = new File(targetDir, innerPath);
	if (gearDir == null) {
	    throw new SiteException("directory not found ["+innerPath+"] in ["+targetDir+"]");
	}

	File xmlFile = new File(gearDir, name);
	if (xmlFile == null) {
	    throw new SiteException("directory not found ["+innerPath+"] in ["+targetDir+"]");
	}

	TeaDoc xmlDoc = null;
	try {
	    xmlDoc = new TeaDoc(xmlFile);
	} catch (Exception e) {
	    throw new SiteException("Could not read XML for "+name, e);
	}
	GearDescription desc = new GearDescription(xmlDoc.getRoot(), this, innerPath);
	super.registerGear(desc);
	return desc;
    }


    // --- presets ---------------------------------------------------------

    /** presets are not supported for this site */
    protected PresetArchive fetchPresetArchive() {
	// Presets are unsupported; the user is alerted and null comes back.
	Misc.alert("savePreset() not implemented for SiteFile.");
	return null;
	}

    /** presets are not supported for this site */
    protected boolean storePresetArchive(PresetArchive parc) {
	Misc.alert("savePreset() not implemented for SiteFile.");
	return false;
	}
		

    /* session management */

    protected SongDescription scanSongDescription(String name) {
	File songDir = new File(getSongsDir(), name);
	try {
	    return SongFS.scanSongDescription(this, songDir, name);
	} catch (Exception e) {
	    // Any read failure means no description, so callers must accept null.
	    return null;
	}
    }
	
	/** get the tree of all songs for which descriptions are available */
    protected void refreshSongList() {
	clearSongList();
	File dir = getSongsDir();
	_songList = new ArrayList<SongDescription>();
	ArrayList<SongDescription> songList = SongFS.scanSongsDirectory(this, dir);
	for (SongDescription sdesc : songList) {
	    super.registerSong(sdesc);
	}
    }
	
    protected SongSource openSong(SongDescription sdesc) throws Exception {
	String name = sdesc.getName();
	File songDir = new File(getSongsDir(), name);
	// The song must already be registered, so refreshSongList or createSong has to come first.
	SongDescription sdesc2 = findSongDescByName(name);
	if (sdesc2 == null) {
	    throw new SiteException("opening non-existent song ["+name+"]");
	}
	return new SongFS(this, name, songDir);
    }

    protected SongSource createSong(String name) throws Exception {
	File songsDir = getSongsDir();
	SongFS.createSong(songsDir, name);
	File songDir = new File(songsDir, name);
	SongDescription sdesc = SongFS.scanSongDescription(this, songDir, name);
	super.registerSong(sdesc);
	// openSong succeeds here only because the song was registered on the line before.
	return openSong(sdesc);
    }
	
    protected void deleteSong(SongDescription sdesc) {
	String name = sdesc.getName();
	File songsDir = getSongsDir();
	SongFS.deleteSong(songsDir, name);
	unregisterSong(name);
    }

    protected void loadResourceFileAsync(TeaboyJob job,
					 String rpath, File cacheFile) {
	// The job always finishes, either with the cache file as its result or with an error.
	if (!(cacheFile.exists())) {
	    job.setError("could not find ["+cacheFile+"]");
	} else {
	    job.setResult(cacheFile);
	}
	job.finish();
    }
    /**
     * Returns normally when the cached file exists and throws SiteException when it is missing.
     */
    protected void loadResourceFile(String rpath, File cacheFile) {
	if (!(cacheFile.exists())) {
	    throw new SiteException("could not find ["+cacheFile+"]");
	}
    }
    /**
     * Nothing is written anywhere, so a save always reports false.
     */
    protected boolean saveResourceFile(String rpath, File cacheFile) { return false; }

    /** request to see the Subscription field for this user/site; inform or error in ur */
    void getSubscription(RegisterUser ur) {}
    void getSubscriptionLevels(RegisterUser ur) {}
    /**
     * Subscriptions do not apply, so the setter reports false.
     */
    boolean setSubscription(RegisterUser ur) { return false; }
}
