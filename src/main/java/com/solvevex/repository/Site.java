/*
 * Keeps a local file cache of one repository site under a base directory, and leaves to subclasses
 * how resources move between that cache and the site: loadResourceFile and loadResourceFileAsync
 * fill a cache file, and saveResourceFile pushes one back. findCacheFile builds each cache path
 * from the base directory, then the entry path, then the resource's relative path. The gear list,
 * song list and preset archive are each loaded once on first access through a subclass hook, then
 * kept in memory and updated in place by the register methods. Login details and membership
 * privileges are plain fields that subclasses set and callers read.
 */
package com.solvevex.repository;

import com.solvevex.CalleLio.RegisterUser;
import com.solvevex.CalleLio.StatusFrame;
import com.solvevex.CalleLio.Teaboy;
import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Preset;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.Stopwatch;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

public abstract class Site {
	private String _name;
	private File _baseDir;
	private String _target;
	private String _username, _password;
	private String _motd = null;
	private boolean _privPrint = false;
	private boolean _privExport = false;
	private boolean _privRegistered = false;
	private String  _memberType;
	private String  _memberRegisterDate;
	private String  _memberExpireDate;
	/**
	 * Both limits start at -1 until a subclass sets them; this class only stores and returns them.
	 */
	private int _maxUnits = -1;
	private int _maxSongs = -1;

	/**
	 * Name of the XML file inside each gear entry's directory, read by getGearXML and openGear.
	 */
	static final String  XMLFILENAME = "Gear.xml";
	protected static String  GEAR_SUBDIR = "rack";

	// registry of known resources within this cache-site
	protected ArrayList<GearDescription> _entries = null;

	// discovered songs within us
	protected ArrayList<SongDescription> _songList = null;

	/**
	 * Cached preset archive; stays null until getPresetArchive first fetches it.
	 */
	private PresetArchive _presets = null;

	public Site(String name, File cacheDir, String target) {
		_name = name;
		_baseDir = cacheDir;
		_target = target;
		// Leaves _entries null so the first getGearList call runs refreshGearList; _songList
		// likewise starts null.
		clearGearList();
	}
	public void destroy() {
		clearGearList();
		// After this, getBaseDir returns null, so the cache path methods can no longer be used on
		// this site.
		_baseDir = null;
	}
	public String getName() {
		return _name;
	}
	protected final File getBaseDir() {
		return _baseDir;
	}
	public String getTarget() {
		return _target;
	}
	@Override
	public String toString() {
		return "[site: " + _name + " ---> " + getTarget() + "]";
	}

	public String getUsername() {
		return _username;
	}
	public void setUsername(String s) {
		_username = s;
	}

	public String getPassword() {
		return _password;
	}
	public void setPassword(String s) {
		_password = s;
	}

	protected void setMOTD(String motd) {
		_motd = motd;
	}
	public String getMOTD() {
		return _motd;
	}

	protected void setPrivPrint(boolean allow) {
		_privPrint = allow;
	}
	public boolean getPrivPrint() {
		return _privPrint;
	}

	protected void setPrivExport(boolean allow) {
		_privExport = allow;
	}
	public boolean getPrivExport() {
		return _privExport;
	}
	protected void setMemberType(String mt) {
		_memberType = mt;
	}
	public String getMemberType() {
		return _memberType;
	}
	protected void setMemberRegister(String dt) {
		_memberRegisterDate = dt;
	}
	public String getMemberRegister() {
		return _memberRegisterDate;
	}
	protected void setMemberExpire(String dt) {
		_memberExpireDate = dt;
	}
	public String getMemberExpire() {
		return _memberExpireDate;
	}
	protected void setMaxUnits(int limit) {
		_maxUnits = limit;
	}
	public int getMaxUnits() {
		return _maxUnits;
	}
	protected void setMaxSongs(int limit) {
		_maxSongs = limit;
	}
	public int getMaxSongs() {
		return _maxSongs;
	}
	protected void setRegUser(boolean reg) {
		_privRegistered = reg;
	}
	public boolean getRegUser() {
		return _privRegistered;
	}

	protected void clearCache() {
		// Deletes the base directory itself along with its contents, then recreates it empty;
		// mkdir creates only that last level, so its parent must still exist.
		deleteTree(_baseDir);
		_baseDir.mkdir();
	}

	abstract boolean setSubscription(RegisterUser u);
	abstract void getSubscription(RegisterUser u);
	abstract void getSubscriptionLevels(RegisterUser u);

	public boolean save(RepEntry entry) {
		File base = getBaseDir();
		// Pushes every cached file and directory of the entry to the site; paths are taken
		// relative to the base directory, not the entry directory.
		File entryDir = new File(base, entry.getPath());
		return saveTree(entryDir, base);
	}
	private boolean saveTree(File target, File base) {
		Log.println("target=[" + target + "]");
		if (!target.exists())
			return true;
		boolean status = true;
		// Pre-order: a directory is handed to saveResourceFile before its children, and the
		// non-short-circuit &= keeps walking after a failure while the result still ends false.
		status &= saveResourceFile(computeRelPath(base, target), target);
		if (target.isDirectory()) {
			for(File file: target.listFiles()) {
				status &= saveTree(file, base);
			}
		}
		return status;
	}
	private static boolean copyTree(File src, File dest) {
		Log.println("src=[" + src + "] dest=[" + dest + "]");
		boolean status = true;
		// Directories are mirrored one level per recursion step; copyFile also creates parent
		// directories for each file.
		if (src.isDirectory()) {
			dest.mkdir();
			for (File file: src.listFiles()) {
				File destChild = new File(dest, file.getName());
				status &= copyTree(file, destChild);
			}
		} else {
			try {
				status &= copyFile(new FileInputStream(src), dest);
			} catch (Exception e) {
				// A file that can't be opened ends only this branch with false; sibling copies
				// still run.
				return false;
			}
		}
		Log.println("returning " + status);
		return status;
	}

	public boolean revert(RepEntry entry) {
		// Drops the local cached copy of the entry; deleteTree returns true when nothing was
		// cached.
		File base = getEntryDir(entry);
		return deleteTree(base);
	}

	public abstract void loadAll(RepEntry entry) throws Exception;

	public void addGear(GearDescription desc) {
		registerGear(desc);
	}

	public static void copyEntry(RepEntry entry, RepEntry newEntry) throws Exception {
		Site oldSite = entry.getSite();
		Site newSite = newEntry.getSite();
		// loadAll runs first so all of the entry's resources are in the old site's cache before
		// the directory tree is copied.
		oldSite.loadAll(entry);
		File srcDir = oldSite.getEntryDir(entry);
		// The destination path comes from the new site's base directory joined with the source
		// entry's path.
		File destDir = newSite.getEntryDir(entry);
		copyTree(srcDir, destDir);
	}

	// create a local version of the gear entry:
	//	- refresh all of its resources
	//     - insert the gear in the local site
	public static RepGear copyGearEntry(RepGear entry, Site newSite) throws Exception {
		// copy source XML and create a RepGear without copying the actual bits and pieces:
		RepGear newGear = new RepGear(entry.getXML(), newSite, entry.getPath());
		// The new gear is built from the source XML first; only then are the cached files copied,
		// and a description made from the new gear is registered in the new site.
		copyEntry(entry, newGear);
		GearDescription desc = new GearDescription(newGear.getXML().getRoot(), newSite, newGear.getPath());
		newSite.addGear(desc);
		return newGear;
	}

	public boolean writeXML(RepEntry entry, TeaDoc xml, String path) {
		// path is relative to the entry's cache directory; missing parent directories are created
		// before writing, and any failure is reported and returns false.
		File base = getEntryDir(entry);
		File target = new File(base, path);
		Log.println("file [" + target + "]");
		try {
			// make sure parent exists
			makeTree(target.getParentFile());
			xml.write(target);
			return true;
		} catch (Exception e) {
			Misc.reportException(e, "target="+target);
			return false;
		}
	}

	abstract void refreshGearList();

	protected void clearGearList() {
		// The next getGearList call rescans through refreshGearList.
		_entries = null;
	}
	public ArrayList<GearDescription> getGearList() {
		// refreshGearList must assign _entries; if it doesn't, an alert is raised and null is
		// returned.
		if (_entries == null) {
			refreshGearList();
		}
		if (_entries == null) {
			Misc.alert("refreshGearList did not allocate _entries!");
		}
		return _entries;
	}

	public GearDescription findGearDescByID(String id) {
		// Two passes make a GID match win over an ID match anywhere in the list, e.g. for [A with
		// ID "x", B with GID "x"], findGearDescByID("x") returns B.
		for (GearDescription gidDesc: getGearList()) {
			if (id.equals(gidDesc.getGID())) {
				return gidDesc;
			}
		}
		// no GID match: fall back to the plain ID
		for (GearDescription idDesc: getGearList()) {
			if (id.equals(idDesc.getID())) {
				return idDesc;
			}
		}
		return null;
	}
	public GearDescription findGearDescByName(String name) {
		ArrayList<GearDescription> gdl = getGearList();
		for (GearDescription desc : gdl) {
			if (name.equals(desc.getName())) {
				return desc;
			}
		}
		return null;
	}
	public GearDescription findGearDescByNumID(String id) {
		for (GearDescription desc: getGearList()) {
			// The numeric ID is compared as a string, so "07" does not match "7".
			if (id.equals(desc.getNumID())) {
				return desc;
			}
		}
		return null;
	}
	/**
	 * A gear list not loaded yet is left alone: it lists the gear when it loads.
	 */
	protected GearDescription registerGear(GearDescription desc) {
		if (_entries != null)
			_entries.add(desc);
		// desc is returned whether or not it was added.
		return desc;
	}

	public TeaDoc getGearXML(RepGear gearSrc) throws Exception {
		// Goes through getResourceFile, so the subclass loads the cache file before it is parsed.
		return getResourceXML(gearSrc.getPath(), XMLFILENAME);
	}

	public RepGear openGear(GearDescription desc) throws Exception {
		StatusFrame.flashLED(true, "Load Gear XML");
		Log.println("Site is " + getName() + ", path is " + desc.getPath());
		TeaDoc xml = getResourceXML(desc.getPath(), XMLFILENAME);
		// The XML is read through this site's cache, but the new RepGear is bound to the site
		// recorded in desc.
		RepGear gearSrc = new RepGear(xml, desc.getSite(), desc.getPath());
		StatusFrame.flashLED(false);
		return gearSrc;
	}


	// scans storage for song file paths / "song entries"
	protected abstract void refreshSongList();

	protected abstract SongSource openSong(SongDescription sdesc) throws Exception;

	protected abstract SongSource createSong(String name) throws Exception;

	// return a SongDescription ..  or null if not found.
	protected abstract SongDescription scanSongDescription(String name);

	protected abstract void deleteSong(SongDescription sdesc);

	public SongDescription findSongDescByName(String name) {
		// Goes through getSongList, so the song list is loaded on first use; the first name match
		// wins.
		for (SongDescription sdesc : getSongList()) {
			if (name.equals(sdesc.getName())) {
				return sdesc;
			}
		}
		return null;
	}

	protected SongDescription registerSong(SongDescription sdesc) {
		Log.println(sdesc.getName());
		// unregisterSong looks the name up through getSongList, which loads the list before the
		// add below, and removing first keeps at most one description per name.
		unregisterSong(sdesc.getName());
		_songList.add(sdesc);
		return sdesc;
	}

	protected void unregisterSong(String name) {
		// Removes only the first match; registerSong keeps names unique, so there is at most one.
		SongDescription oldDesc = findSongDescByName(name);
		if (oldDesc != null) {
			_songList.remove(oldDesc);
		}
	}
	// song file added/changed/removed. Re-stat it, and update
	// a registered song. If newly added, add the SongEntry too.
	protected void songChanged(String name) {
		SongDescription sdesc;

		// list not initialized, nothing to do
		if (_songList == null)
			return;

		sdesc = findSongDescByName(name);
		if (sdesc != null) {
			// remove old songEntry. (Will create new one, if the file
			// still exists.)
			_songList.remove(sdesc);
		}
		// does the file still exist? if so, create new songEntry
		sdesc = scanSongDescription(name);
		if (sdesc != null) {
			_songList.add(sdesc);
		}
	}

	public void clearSongList() {
		// The next getSongList call rescans through refreshSongList.
		_songList = null;
	}
	public ArrayList<SongDescription> getSongList() {
		if (_songList == null) {
			// refreshSongList must assign _songList; otherwise an alert is raised and null is
			// returned.
			refreshSongList();
		}
		if (_songList == null) {
			Teaboy.alert("refreshSongList() did not allocate entries!");
		}
		return _songList;
	}

	/**
	 * Unlike findSongDescByName, this never triggers a load and returns null while the list is
	 * unloaded.
	 */
	private SongDescription findSongDesc(String name) {
		if (_songList != null) {
			for (SongDescription sdesc : _songList) {
				if (sdesc.getName().equals(name)) {
					return sdesc;
				}
			}
		}
		return null;
	}
	private void addSongDesc(SongDescription sdesc) {
		// A song list that is not loaded yet is left alone.
		if (_songList == null)
			return;

		// just in case, check for and remove the old one
		SongDescription oldDesc = findSongDesc(sdesc.getName());
		if (oldDesc != null) {
			_songList.remove(oldDesc);
		}
		_songList.add(sdesc);
	}



	// returns null if not present
	protected abstract PresetArchive fetchPresetArchive();
	protected abstract boolean storePresetArchive(PresetArchive presets);

	// never returns null
	protected PresetArchive getPresetArchive() {

		if (_presets == null) {
			// Fetched only while _presets is null, so one fetch per site unless it returns null.
			_presets = fetchPresetArchive();
		}
		if (_presets == null) {
			// The empty archive is kept in _presets, so fetchPresetArchive is not called again for
			// this site.
			_presets = new PresetArchive();
		}
		return _presets;
	}

	protected boolean savePreset(Preset preset) {
		// getPresetArchive always leaves _presets non-null, so the calls below need no check; the
		// whole archive is stored after each added preset.
		if (_presets == null) {
			getPresetArchive();
		}
		_presets.addPreset(preset);
		storePresetArchive(_presets);
		return true;
	}
	public PresetList getPresetNamesCustom(String gid) {
		if (_presets == null) {
			getPresetArchive();
		}
		// May be null when the gear has no presets; getPresetCustom treats null as an error.
		return _presets.findByGear(gid);
	}
	public Element getPresetCustom(GearSource src, String presetName) {
		Log.println("here");
		String gid = src.getID();
		if (_presets == null) {
			getPresetArchive();
		}
		PresetList plist = _presets.findByGear(gid);
		if (plist == null) {
			// Both failures throw an unchecked SiteException naming only the gear ID.
			throw new SiteException("No presets [" + gid + "]");
		}
		Preset preset = plist.findByName(presetName);
		if (preset == null) {
			throw new SiteException("No preset [" + gid + "]");
		}
		return preset.getElem();
	}

	public TeaDoc getPresetNames(RepGear entry) {
		// Never null: a missing or unreadable presets file yields an empty "Presets" document.
		return getPresetsDoc(entry);
	}
	public Element getPreset(RepGear entry, String presetName) {
		TeaDoc presetsDoc = getPresetsDoc(entry);
		if (presetsDoc == null) {
			throw new SiteException("No preset [" + entry + "]");
		}

		// Returns the Preset element whose name attribute equals presetName, as findElement
		// reports it.
		return presetsDoc.findElement("Preset", "name", presetName);
	}

	private TeaDoc getPresetsDoc(RepGear entry) {
		File presetsFile = getPresetsFile(entry);
		TeaDoc presetsDoc = null;
		if (presetsFile != null) {
			try {
				presetsDoc = new TeaDoc(presetsFile);
			} catch (Exception e) {
				// A parse failure is reported, not thrown, and the empty document below is used
				// instead.
				Misc.reportException(e, "loading XML for " + presetsFile);
			}
		}
		// at least something
		if (presetsDoc == null) {
			presetsDoc = new TeaDoc("Presets");
		}
		return presetsDoc;
	}
	private File getPresetsFile(RepGear entry) {
		File presetsFile;
		try {
			// getResourceFile has the subclass load the presets file first; any exception there is
			// turned into null.
			presetsFile = getResourceFile(entry, "Presets.teaset");
		} catch (Exception e) {
			return null;
		}
		Log.println("presetsFile [" + presetsFile + "]");
		return presetsFile;
	}

	// fetch an image asynchronously; the child job reports back to the given job
	public void getImage(TeaboyJob job, RepEntry entry, String relPath) {
		Log.println("entry " + entry + ", path " + entry.getPath() + ", relPath " + relPath);
		// The child job is handed to the async loader; its run passes control to getImageCoda,
		// which reads the child's result as the cached image File.
		TeaboyJob child = new TeaboyJob(job, null) {
			@Override
			public void run() {
				getImageCoda(this);
			}
		};
		getResourceFileAsync(child, entry, relPath);
	}
	/**
	 * Cancel and error finish the parent with the child passed in, with no result. On success the
	 * decoded Image becomes the parent's result, and a read failure becomes the parent's error.
	 */
	private void getImageCoda(TeaboyJob child) {
		TeaboyJob job = child.getParent();
		// did we cancel/error?
		if (child.isCancelled()) {
			child.setNote("canceled!");
			child.setError("canceled!");
			child.setResult(null);
			job.finish(child);
			return;
		}
		if (child.getError() != null) {
			child.setNote("Error!");
			job.finish(child);
			return;
		}
		// The async loader must set the cache File as the child's result for this cast to hold.
		File imageFile = (File)child.getResult();
		try {
			// ImageIO.read returns null for a format with no registered reader, and that null then
			// becomes the job's result with no error.
			Image image = ImageIO.read(imageFile);
			job.setResult(image);
		} catch (Exception e) {
			job.setError("ImageIO.read(" + imageFile + ") failed: " + e);
		}
		// Unlike the two early exits, the parent is finished without the child here.
		job.finish();
	}

	public void writeImage(RepEntry entry, String relPath, Image image) throws IOException, SiteException {
		if (!(image instanceof BufferedImage)) {
			throw new SiteException("writing to " + relPath + ", not a BufferedImage");
		}
		BufferedImage bi = (BufferedImage)image;
		Log.println("entry " + entry + ", path " + entry.getPath() + ", relPath " + relPath);
		// Writes only the local cache file, always as PNG whatever relPath's extension; save is
		// what pushes it to the site.
		File imageFile = findCacheFile(entry, relPath);
		makeTree(imageFile.getParentFile());
		// ImageIO.write returns false when no PNG writer accepts the image.
		if (!ImageIO.write(bi, "png", imageFile)) {
			throw new SiteException("ImageIO.write returned false: " + relPath);
		}
	}

	protected static String stripExtension(String s) {
		// Cuts at the last dot, e.g. "a.b.png" becomes "a.b"; "song" has no dot and is returned
		// unchanged.
		int i = s.lastIndexOf('.');
		if (i < 0)
			return s;
		return s.substring(0, i);
	}


	// returns the working cache directory of the entry
	private File getEntryDir(RepEntry entry) {
		File base = getBaseDir();
		// Same layout as findCacheFile: base directory joined with the entry path.
		File dir = new File(base, entry.getPath());
		if (dir == null) {
			throw new SiteException("directory not found [" + entry.getPath() + "] in [" + base + "]");
		}
		return dir;
	}

	/**
	 * The relPath handed over depends on the caller: getResourceFile passes "entry/rel", while
	 * getResourceFileAsync and saveTree pass the cache file's path with the base directory cut
	 * off, which keeps a leading separator, e.g. "/entry/rel".
	 */
	protected abstract void loadResourceFileAsync(TeaboyJob job, String relPath, File cacheFile);
	protected abstract void loadResourceFile(String relPath, File cacheFile) throws Exception;
	protected abstract boolean saveResourceFile(String relPath, File cacheFile);

	protected File getResourceFile(String entryPath, String relPath) throws Exception {
		File cacheFile = findCacheFile(entryPath, relPath);
		if (cacheFile == null) {
			throw new SiteException("bad path [" + entryPath + "][" + relPath + "]");
		}
		String path = entryPath + "/" + relPath;
		Log.println("ep=[" + entryPath +"]");
		// loadResourceFile is called on every request, even when the cache file already exists;
		// whether it refetches is up to the subclass.
		loadResourceFile(path, cacheFile);
		return cacheFile;
	}
	protected File getResourceFile(RepEntry entry, String relPath) throws Exception {
		return getResourceFile(entry.getPath(), relPath);
	}
	protected void getResourceFileAsync(TeaboyJob job, String entryPath, String relPath) {
		File cacheFile = findCacheFile(entryPath, relPath);
		if (cacheFile == null) {
			job.setError("bad path [" + entryPath + "][" + relPath + "]");
			job.finish();
		}
		String path = computeRelPath(this.getBaseDir(), cacheFile);
		loadResourceFileAsync(job, path, cacheFile);
	}
	protected void getResourceFileAsync(TeaboyJob job, RepEntry entry, String relPath) {
		getResourceFileAsync(job, entry.getPath(), relPath);
	}
	private InputStream getResourceStream(String entryPath, String relPath) throws Exception {
		File cacheFile = getResourceFile(entryPath, relPath);
		try {
			// Returns null when the just-loaded cache file can't be opened.
			return new FileInputStream(cacheFile);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private TeaDoc getResourceXML(String entryPath, String relPath) throws Exception {
		Log.println("entryPath=[" + entryPath + "]");
		InputStream iStream = getResourceStream(entryPath, relPath);
		return new TeaDoc(iStream);
	}

	private void setResourceXML(File rsrcFile, TeaDoc xmlData) {
		// overwrite whatever
		try {
			// Any write failure surfaces as an unchecked SiteException naming the file.
			xmlData.write(rsrcFile);
		} catch (Exception e) {
			throw new SiteException("file [" + rsrcFile + "] not writeable.");
		}
	}

	protected String computeRelPath(File baseDir, File entryDir) {
		String relPath = entryDir.toString();
		String bs = baseDir.toString();
		// Example: base "/c/site" and entry "/c/site/gear/x" give "/gear/x"; a path outside the
		// base is returned whole.
		if (relPath.startsWith(bs)) {
			relPath = relPath.substring(bs.length());
		}
		return relPath;
	}


	protected static void copyFileAsync(TeaboyJob job, InputStream in, File outFile, long fileSize) {
		// The copy runs on its own CopierTask, two steps below normal thread priority, and this
		// method returns at once.
		CopierTask copier = new CopierTask(job, in, outFile, fileSize);
		copier.setPriority(Thread.NORM_PRIORITY-2);
		copier.start();
	}

	protected static boolean copyFile(InputStream in, File outFile) throws IOException {
		Stopwatch timer = new Stopwatch();
		OutputStream out = null;
		try {
			// Missing parent directories of outFile are created first; an output file that can't
			// be opened returns false.
			makeTree(new File(outFile.getParent()));
			Log.println("in=" + in);
			Log.println("outFile=" + outFile);
			try {
				out = new FileOutputStream(outFile);
			} catch (Exception e) {
				Misc.reportException(e, "outFile is " + outFile);
				return false;
			}
			Log.println("out=" + out);
			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024*4];
			int len;
			// Copies in 4 KB chunks until read returns -1 at end of stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// closed on the failure paths too; closing them again after the copy does nothing
			try { in.close(); } catch (Exception e) {}
			try { if (out != null) out.close(); } catch (Exception e) {}
		}
		Log.println("========================" + timer.getMS() + "MS  " + outFile);
		return true;
	}

	
	public static boolean makeTree(File tree) {
		// Any existing path counts as success, whether it is a directory or a plain file.
		if (tree.exists()) {
			return true;
		}
		return tree.mkdirs();
	}

	protected static boolean deleteTree(File base) {
		if (!base.exists())
			return true;
		// Depth-first: children are deleted before their directory, their results are ignored, and
		// the returned value is only whether base itself was deleted.
		if (base.isDirectory()) {
			for(File file: base.listFiles()) {
				deleteTree(file);
			}
		}
		return base.delete();
	}

	// this is the actual cache filename
	File findCacheFile(String entryPath, String innerPath) {
		File baseDir = getBaseDir();
		File entryBase = new File(baseDir, entryPath);
		// Example: base "/c", entry "gear/x" and inner "Gear.xml" give "/c/gear/x/Gear.xml"; the
		// path is only built, not checked for existence.
		return new File(entryBase, innerPath);
	}
	File findCacheFile(RepEntry entry, String innerPath) {
		return findCacheFile(entry.getPath(), innerPath);
	}


}	// end of class Site
