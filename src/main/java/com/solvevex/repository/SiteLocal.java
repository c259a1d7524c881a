package com.solvevex.repository;

import com.solvevex.CalleLio.RegisterUser;
import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.io.File;
import java.util.ArrayList;

/** repository for a directory as found on the local system
 * 
 *
 */
public class SiteLocal
extends Site {
    /**
     * Used as a relative path below the base directory. java.io.File does not expand "~", so songs
     * land in <base>/~/.teaboy/songs.
     */
    static final String TEABOY_DIR = "~/.teaboy";
    static final String SESSION_SUBDIR = "songs";

    /**
     * Set in the constructor to <cacheDir>/rack.
     */
    String RACK_DIR;
    static final String SONG_DIR = TEABOY_DIR+"/songs";

    /**
     * username and password are accepted but not handed to Site here.
     */
    public SiteLocal(String name, File cacheDir, String username, String password) {
	super(name, cacheDir, "");
	String cachePath = cacheDir.toString();
	RACK_DIR = cachePath+"/rack";
    }

    public void loadAll(RepEntry entry)
    {}	// no-op; we're all read in here already

    private File getSongsDir() {
	File songsDir = new File(getBaseDir(), SONG_DIR);
	if (!(songsDir.exists())) {
	    songsDir.mkdirs();
	}
	return songsDir;
    }

    /* gear management */

    void refreshGearList() {
	clearGearList();
	_entries = new ArrayList<GearDescription>();
	scanGearTree("/rack");
    }
	
	/**
	 * Same first-Gear.xml stop rule as SiteFile. Here a Gear.xml that fails to parse throws
	 * SiteException out of the whole scan.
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
    protected PresetArchive fetchPresetArchive() { return null; }

    /** presets are not supported for this site */
    protected boolean storePresetArchive(PresetArchive parc) { return false; }

    /* session management */

    
	protected SongDescription scanSongDescription(String name) {
		File songDir = new File(getSongsDir(), name);
		try {
	    	return SongFS.scanSongDescription(this, songDir, name);
		} catch (Exception e) {
			// the song is left out of the list; the log keeps why
			Misc.reportException(e, "reading song " + songDir);
	    	return null;
		}
	}

	/** get the tree of all songs for which descriptions are available */
	protected void refreshSongList() {
	    clearSongList();
		_songList = new ArrayList<SongDescription>();
		File dir = getSongsDir();
		ArrayList<SongDescription> songList = SongFS.scanSongsDirectory(this, dir);
		for (SongDescription sdesc : songList) {
	    	super.registerSong(sdesc);
		}
	}
	
	/**
	 * sdesc supplies only the name; the registered list decides whether the song exists.
	 */
	protected SongSource openSong(SongDescription sdesc) throws Exception {
		String name = sdesc.getName();
		File songDir = new File(getSongsDir(), name);
		SongDescription sdesc2 = findSongDescByName(name);
		if (sdesc2 == null) {
	    	throw new SiteException("opening non-existent song ["+name+"]");
		}
		return new SongFS(this, name, songDir);
	}

	/**
	 * Registration must come before openSong, which looks the name up in the registered list.
	 */
	protected SongSource createSong(String name) throws Exception {
		File songsDir = getSongsDir();
		SongFS.createSong(songsDir, name);
		File songDir = new File(songsDir, name);
		SongDescription sdesc = SongFS.scanSongDescription(this, songDir, name);
		super.registerSong(sdesc);
		return openSong(sdesc);
	}

	/** delete the given song from the repository */
	protected void deleteSong(SongDescription sdesc) {
		String name = sdesc.getName();
		File songsDir = getSongsDir();
		SongFS.deleteSong(songsDir, name);
		unregisterSong(name);
	}

    /* --- service calls (not applicable locally) --- */

    /** request to see the Subscription field for this user/site; inform or error in ur */
    void getSubscription(RegisterUser ur) {}

    void getSubscriptionLevels(RegisterUser ur) {}

    boolean setSubscription(RegisterUser ur) { return false; }

    /** do the actual acquisition and deposition of a resource at site */
    protected void loadResourceFileAsync(TeaboyJob job,
			     String path, File cacheFile) {
	// Nothing is fetched; only the cache is checked. The job is always finished, either with an
	// error or with the cache file.
	if (!(cacheFile.exists())) {
	    job.setError("could not find ["+cacheFile+"]");
	} else {
	    job.setResult(cacheFile);
	}
	job.finish();
    }
    /**
     * Throws only when the cache file is missing; otherwise there is nothing to do.
     */
    protected void loadResourceFile(String rpath, File cacheFile) {
	if (!(cacheFile.exists())) {
	    throw new SiteException("could not find ["+cacheFile+"]");
	}
    }
    /**
     * Nothing is ever written back; the result is always false.
     */
    protected boolean saveResourceFile(String rpath, File cacheFile) { return false; }
}
