/*
 * Serves a local directory tree as an external repository. Resources are copied from that tree
 * into the cache when the cache lacks them or holds an older copy, and they are copied back on
 * save. loadAll walks an entry recursively and creates each directory in the cache before copying
 * its children. Gear is found by scanning GEAR_SUBDIR for Gear.xml files. Songs live under
 * songs/<username> and are handled through SongFS, with the base Site's lists kept in step.
 */
package com.solvevex.repository;

import com.solvevex.CalleLio.RegisterUser;
import com.solvevex.CalleLio.StatusFrame;
import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/** A local file tree as a repository
 * 
 *
 */
public class SiteFile extends Site {
    /**
     * Root of the external tree; every target path in this class is resolved against it.
     */
    private File _targetDir;
    static final String SESSION_SUBDIR = "songs";

	/** build an external repository for files; use the given credentials */
	public SiteFile(String name, File cache,
					File targetDir, String username, String password) {
	    super(name, cache, targetDir.getPath());
	    setUsername(username);
	    setPassword(password);
	    _targetDir = targetDir;
	}


    private File getTargetDir() {
		return _targetDir;
    }
    protected File getSongsDir() {
		File targetDir = getTargetDir();
		// Songs are kept per user, so user "ann" gives <target>/songs/ann; the directory is
		// created on first use so that scans and song creation can find it.
		File sessionDir = new File(targetDir, SESSION_SUBDIR+"/"+getUsername());
		if (!(sessionDir.exists())) {
	    	sessionDir.mkdirs();
		}
		return sessionDir;
    }

    /**
     * Loads the item at innerPath, then, if that item is a directory, recurses into each child
     * with "/name" appended; the parent is loaded first so its cache directory exists before
     * children are copied into it.
     */
    private void loadAllBelow(RepEntry entry, String innerPath)
    throws Exception {
	Log.println("entry="+entry+"  innerPath="+innerPath);
	File next = getTargetFile(entry, innerPath);
	File cacheFile = findCacheFile(entry, innerPath);
	// For entry path "gear/amp" and innerPath "/a.wav" this gives "gear/amp/a.wav", the place
	// getTargetFile(entry, innerPath) points to; the top call passes "" and so loads the entry
	// itself.
	String relativePath = entry.getPath()+innerPath;
	loadResourceFile(relativePath, cacheFile);

	    // dig any subdirectories
	if (!(next.isDirectory())) {
	    return;
	}
	for (File file : next.listFiles()) {
	    String name = file.getName();
	    String newPath = innerPath+"/"+name;
	    loadAllBelow(entry, newPath);
	}
    }
    public void loadAll(RepEntry entry) throws Exception {
	loadAllBelow(entry, "");
    }

    /* file management */

    protected void loadResourceFileAsync(TeaboyJob job, String path, File cacheFile) {
	// Every outcome ends the job, either here or, for a copied file, inside copyFileAsync, which
	// receives the job and the file length.
	boolean doCopy = false;
	Log.println("checking "+path);
	File rsrcFile = getTargetFile(path);
	if (!(rsrcFile.exists())) {
	    job.finish("external file does not exist! ["+rsrcFile+"]");
	    return;
	}

	if (!(cacheFile.exists())) {
	    doCopy = true;
	} else {
	    // A copy is made only when the external file is newer: modified at 2000 ms against a cache
	    // at 1500 ms copies, while equal times do not.
	    if (rsrcFile.lastModified() > cacheFile.lastModified()) {
		doCopy = true;
	    }
	}
	if (doCopy) {
	    Log.println("############################ "+path+"################################");
	    if (!(rsrcFile.isDirectory())) {
		long length = rsrcFile.length();
		InputStream in = null;
		try {
		    in = new FileInputStream(rsrcFile);
		} catch (Exception e) {
		    Misc.reportException(e, "FileInputStream:"+rsrcFile);
		    job.finish("error opening in-file "+rsrcFile+": "+e);
		    return;
		}
		// Returns without finishing the job, which is left to copyFileAsync.
		copyFileAsync(job, in, cacheFile, length);
		return;
	    } else {
		// A directory is mirrored only by creating it in the cache; its contents come from
		// separate calls.
		cacheFile.mkdir();
	    }
	}

	job.setResult(cacheFile);
	job.finish();
    }
    protected void loadResourceFile(String path, File cacheFile)
    throws Exception {
	boolean doCopy = false;
	Log.println("checking "+path);
	File rsrcFile = getTargetFile(path);
	if (!(rsrcFile.exists())) {
	    throw new SiteException("external file does not exist! ["+rsrcFile+"]");
	}

	if (!(cacheFile.exists())) {
	    doCopy = true;
	} else {
	    if (rsrcFile.lastModified() > cacheFile.lastModified()) {
		doCopy = true;
	    }
	}
	if (doCopy) {
	    // The LED is lit only while copying, and the finally block turns it off even if opening or
	    // copying throws.
	    StatusFrame.flashLED(true, "loadResource"+path);
	    try {

	    Log.println("############################ "+path+"################################");
	    if (!(rsrcFile.isDirectory())) {
		InputStream in = new FileInputStream(rsrcFile);
		copyFile(in, cacheFile);
	    } else {
		cacheFile.mkdir();
	    }
	    } finally {
	    StatusFrame.flashLED(false);
	    }
	}
    }

	/**
	 * Copies a cache file back to the target tree and returns copyFile's result, while a cache
	 * directory gets its target path made by makeTree; because no checked exception is declared,
	 * SiteException is unchecked here.
	 */
	protected boolean saveResourceFile(String path, File cacheFile) {
	Log.println("path=["+path+"]  cacheFile=["+cacheFile+"]");
	File rsrcFile = getTargetFile(path);
	if (!(cacheFile.isDirectory())) {
			InputStream in = null;
			try {
				Log.println("copy ["+cacheFile+"] to ["+rsrcFile+"]");
				in = new FileInputStream(cacheFile);
				return copyFile(in, rsrcFile);
			} catch (Exception e) {
				throw new SiteException("bad copy ["+e+"]");
			}
	} else {
		makeTree(rsrcFile);
		return true;
	}
	}

    	protected File getTargetFile(String path) {
		File targetTree = getTargetDir();
		return new File(targetTree, path);
	}

    protected File getTargetFile(RepEntry entry, String relPath) {
	File targetTree = getTargetDir();
	File entryDir = new File(targetTree, entry.getPath());
	return new File(entryDir, relPath);
    }
		


	
	/* gear management */

	void refreshGearList() {
		// The list is emptied and _entries replaced before scanning, so gear that was removed from
		// disk drops out of the list.
		clearGearList();
		_entries = new ArrayList<GearDescription>();

		scanGearTree(GEAR_SUBDIR);
	}

	/**
	 * Depth first; a directory holding Gear.xml counts as one gear and the loop leaves that
	 * directory once the file is met, so entries listed after it are not visited.
	 */
	public void scanGearTree(String innerPath) {
		File dir = new File(getTargetDir(), innerPath);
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
				try {
		    		registerGear(innerPath, name);
		    		return;
				} catch (Exception e) {
					// Unreadable gear is reported and skipped, and the rest of the scan goes on.
					Misc.reportException(e,
						"gear at "+innerPath+" unloadable! [site="+getName()+"]");
					return;
				}
	    	}
		}
	}
	
	/**
	 * Parses <innerPath>/Gear.xml into a TeaDoc, wraps read errors in SiteException, and registers
	 * a GearDescription that keeps innerPath.
	 */
	private
	GearDescription registerGear(String innerPath, String name) {
		File targetDir = getTargetDir();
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
	
    /** open an existing song at this site identified by list entry
	 * @param sdesc repository description of some song at this site
	 * @return an instantiated and open song object
	 * @throws Exception can't instantiate, e.g., song list is out of sync with site
	 */
	protected SongSource openSong(SongDescription sdesc) throws Exception {
		String name = sdesc.getName();
		File songDir = new File(getSongsDir(), name);
		// Only registered songs open; a song that is present on disk but not yet registered is
		// rejected.
		SongDescription sdesc2 = findSongDescByName(name);
		if (sdesc2 == null) {
	    	throw new SiteException("opening non-existent song ["+name+"]");
		}
		return new SongFS(this, name, songDir);
	}

    /** create a new song at this site
	 * @param name word to identify the song again
	 * @return handle to an open and instantiated but empty song object
	 */
	protected SongSource createSong(String name) throws Exception {
		// The song is registered before openSong is called, because openSong throws for any name
		// that is not yet in the list.
		SongFS.createSong(getSongsDir(), name);
		File songDir = new File(getSongsDir(), name);
		SongDescription sdesc = SongFS.scanSongDescription(this, songDir, name);
		super.registerSong(sdesc);
		return openSong(sdesc);
	}

    /** delete the given song from the repository */
	protected void deleteSong(SongDescription sdesc) {
		// Removes the directory first, then the registered entry.
		String name = sdesc.getName();
		SongFS.deleteSong(getSongsDir(), name);
		unregisterSong(name);
	}

    /** request to see the Subscription field for this user/site; inform or error in ur */
	void getSubscription(RegisterUser ur) {
	    // do nothing by default
	}
	void getSubscriptionLevels(RegisterUser ur) {
	    // do nothing by default
	}
	boolean setSubscription(RegisterUser ur) {
	    // do nothing by default
	    return false;
	}
}
