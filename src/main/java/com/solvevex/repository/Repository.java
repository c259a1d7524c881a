package com.solvevex.repository;

import com.solvevex.CalleLio.RegisterUser;
import com.solvevex.gear.Preset;
import com.solvevex.teaboy.TeaboyException;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * Repository holds the base directory,
 * the active site and the image cache,
 * and forwards requests to the active site.
 */

public class Repository {

	/**
	 * Shared by all sites and keyed by site target and relative path; holds up to 20 images.
	 */
	private static ImageCache _imageCache =
			new ImageCache(20);

	static File s_baseDir = null;
	static Site s_activeSite = null;




	/**
	 * Create the containing directory for the application and its sites.
     * @param baseDir the location of the entire repository.
	 */
	public  static boolean init(File baseDir) {
		Log.println("baseDir = " + baseDir);
		// mkdir makes only the last directory level.
		if (!baseDir.exists()) baseDir.mkdir();
		if (!baseDir.isDirectory()) {
			Misc.alert("Repository [" + baseDir +"] is not a directory.");
			return false;
		}
		// The same base directory again keeps the active site; a new one drops it.
		if (s_baseDir!=null && baseDir.getPath().equals(s_baseDir.getPath())) {
			return true;
		}
		s_baseDir = baseDir;
		s_activeSite = null;
		return true;
	}






	/**
	 * Forms basename in repository for site
	 * @param name site name
	 */
	public static File getCacheDir(String name) {
		// Needs init first. The cache directory is created here, but the per-site directory is
		// not.
		File cacheDir = new File(s_baseDir,"cache");
	
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		return new File(cacheDir,name);
	}




	/**
	* Set current teabag site
	* using a username and password
	*
	* @param name logical name used to track site
	* @param target URL of default site to start with
	* @param username Username to use
	* @param password Password for username being used
	* @throws TeaboyException
	*
	* TODO: eliminate redundancy in two setSite methods
	*/
	public static boolean setSite(String name, String target, String username, String password) throws TeaboyException {
		
		Site site = null;
	
		/* get rid of current active site */
		if (s_activeSite != null) {
			// The old site is destroyed before the new one is tried, so on false or an exception
			// no site is active.
			s_activeSite.destroy();
		}
		s_activeSite = null;
	
		File dir = getCacheDir(name);
	
		if (!dir.exists()) dir.mkdir();
	
	
		if (s_activeSite==null) {
			site = addTeabagSite(name,dir,target, username, password);
		}
	
		if (site==null) {
			return false;
		}
	
		/* if we got one, make it active */
		if (s_activeSite!=null) {
			s_activeSite.destroy();
		}
		s_activeSite = site;
	
		return true;
	}



	/**
	* Set current teabag site without a username and password.
	*
	* @param name logical name used to track site
	* @param target URL of default site to start with
	* @throws TeaboyException
	*/
	public static boolean setSite(String name, String target) throws TeaboyException {
	
		// The old site is destroyed, like the other setSite does. On false or an exception no
		// site is active.
		Site site = null;
	
		/* get rid of current active site */
		if (s_activeSite != null)
			s_activeSite.destroy();
		s_activeSite = null;
	
		File dir = getCacheDir(name);
	
		if (!dir.exists()) dir.mkdir();
	
	
		if (s_activeSite==null) {
			site = addTeabagSite(name,dir,target,null,null);
		}
	
		if (site==null) {
			return false;
		}
	
		/* if we got one, make it active */
		if (s_activeSite!=null) {
			s_activeSite.destroy();
		}
		s_activeSite = site;
	
		return true;
	}


	
	/**
	* Make sure that the site corresponding to the target settings
	* is being used
	*
	* @param name logical name used to track site
	* @param target URI to site
	* @throws SiteException if the target can't be interpreted
	*/
	private static Site addTeabagSite(String name, File dir, String target, String username, String password) {
	
		Log.println("addTeabagSite "+name+" at "+target);
	
		/* check for no protocol */
		if (target.indexOf(':')<0) {
			// A target with no colon is taken as a local path, e.g. "/data/sites" becomes
			// "file:/data/sites".
			target  = "file:" + target;
		}
	
	
		if (target.startsWith("teaboy:")) {
			Log.println("teaboy: trying ["+target+"]");
			// Credentials go to SiteHttp only when a username is given.
			if (username == null) {
				return new SiteHttp(name,dir,target);
			}
			else {
				return new SiteHttp(name,dir,target,username,password);
			}
		}
	
		URL url;
	
		try {
			url = new URL(target);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.println("addTeabagSite: URL not valid! " + ex);
			SiteException e = new SiteException("URL [" + target + "] is malformed or invalid.",ex);
			throw e;
		}
	
	
	
		// Only an existing directory becomes a SiteFile; anything else falls through to the
		// exception below.
		if (url.getProtocol().equals("file") || url.getProtocol().equals("")) {
		
			String path = url.getPath();
		
			/* kludge: get rid of initial "file:" if it is there */
			if (path.startsWith("file:")) {
				// Drops the five characters of "file:".
				path = path.substring(5,path.length());
			}
		
			Log.println("file: trying [" + path + "]");
			File tdir = new File(path);
			if (tdir.exists() && tdir.isDirectory()) {
				return new SiteFile(name, dir, tdir, username, password);
			}
		}
	
	
		/* if we got here, nothing worked */
		throw new SiteException("site "+ name + ": couldn't interpret \"" +target+"\"");
	}


		/**
		 * These forwarders need a site set by setSite; without one they throw
		 * NullPointerException.
		 */
		public static boolean sendSubscription(RegisterUser ur) {
			return s_activeSite.setSubscription(ur);
		}

		public static boolean getSubscription(RegisterUser ur) {
			s_activeSite.getSubscription(ur);
			// Always true.
			return true;
		}

		public static void getSubscriptionLevels(RegisterUser ur) {
			s_activeSite.getSubscriptionLevels(ur);
		}

		public static String getMOTD() {
			return s_activeSite.getMOTD();
		}
	
		/**
		 * Member type
		 * TODO: Handle more elegantly (wait to be notified before starting app)
		 */
		
		public static boolean getPrivPrint() {
			return s_activeSite.getPrivPrint();
		}
	
		public static boolean getPrivExport() {
			return s_activeSite.getPrivExport();
		}

		public static boolean getRegUser() {
			return s_activeSite.getRegUser();
		}

		public static String getMemberType() {
			return s_activeSite.getMemberType();
		}

		public static String getMemberRegister() {
			return s_activeSite.getMemberRegister();
		}

		public static String getMemberExpire() {
			return s_activeSite.getMemberExpire();
		}

		public static int getMaxUnits() {
			return s_activeSite.getMaxUnits();
		}

	public static int getMaxSongs() {
			return s_activeSite.getMaxSongs();
		}

	/**
	* Gets a list of songs on current site.
	* This is the canonical interface to submit
	* remote commands to a specific site.
	*/
	public static ArrayList<SongDescription> getSongList() {
		return s_activeSite.getSongList();
	}

	public static void clearSongList() {
		s_activeSite.clearSongList();
	}



	/**
	* Opens a song on the current site.
	* This is the canonical interface to submit
	* remote commands to a specific site.
	* Returns null if the song can't be opened.
	*/
	public static SongSource openSong(SongDescription sdesc) throws SiteException {
		Log.println("opening " + sdesc.getName());
		try {
			return s_activeSite.openSong(sdesc);
		} catch (Exception e) {
			// Any failure gives null.
			return null;
		}
	}

		/**
		* Creates an empty song on the current site.
		* This is the canonical interface to submit
		* remote commands to a specific site.
		*/
		public static SongSource createSong(String songName) {
			try {
				return s_activeSite.createSong(songName);
			}
			catch (SiteException e) {
				// A SiteException is logged and rethrown; other failures are reported and give
				// null.
				Log.println("While saving song " + songName + " to " + s_activeSite.getName() + ": " + e);
				throw e;
			}
			catch (Exception e) {
				Misc.reportException(e,"song name=" + songName + " site="+s_activeSite);
				return null;
			}
		}

		/**
		* Deletes a song on the current site.
		* This is the canonical interface to submit
		* remote commands to a specific site.
		*/
		public static void deleteSong(SongDescription sdesc) {
			s_activeSite.deleteSong(sdesc);
		}

		/**
    	 * Finds a song description on the current site by name.
    	 */
	public static SongDescription findSong(String name) {
		return s_activeSite.findSongDescByName(name);
	}

	/**
	 * Saves a preset to the current site.
	 */
	public static boolean savePreset(Preset preset) {
		return s_activeSite.savePreset(preset);
	}







	/**
	* Returns the custom presets on the current site
	* for the given gear id.
	*
	* @param gid gear id
	*/
	public static PresetList getPresetNamesCustom(String gid) {
		return s_activeSite.getPresetNamesCustom(gid);
	}




	/**
	* Gets a listing of all gear available on current site.
	* This is the canonical interface to submit
	* remote commands to a specific site.
	* On failure the site's gear list is cleared.
	*/
	public static ArrayList<GearDescription> getGearList() {
		try {
			return s_activeSite.getGearList();
		}
		catch (SiteException e) {
			// The site's gear list is cleared before the exception is passed on.
			Misc.alert("While getting gear list from "+s_activeSite.getName()+": "+e);
			s_activeSite.clearGearList();
			throw e;
		}
	}

	/**
	* Looks for a given GearDescription in the current site Repository.
	* Returns GearDescription if found, null otherwise.
	*/
	public static GearDescription findGearDescByName(String name) {
		return s_activeSite.findGearDescByName(name);
	}



    public static GearDescription findGearDescByID(String id) {
        return s_activeSite.findGearDescByID(id);
    }

    public static GearDescription findGearDescByNumID(String id) {
        return s_activeSite.findGearDescByNumID(id);
    }
    
	
	/**
	* Cleans all cached data from a site.
	* This is the canonical method used
	* to implement a <I>revert</I> command.
	*/
	public static void flushCache() {
		Log.println("!!!!!!!!!!!! flush cache !!!!!!!!!!!!");
		s_activeSite.clearCache();
		// Clears the images of every site, not only the active one.
		_imageCache.flush();
	}

    /**
     * notify job with image
     */
    public static void getImage(TeaboyJob job, RepEntry entry, String relPath) {
        // An empty path gets a blank, transparent 10 by 10 image, with no site call and no
        // caching.
        if (relPath.equals("")) {
            job.setResult(new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB));
            job.finish();
            return;
        }
        Site site = entry.getSite();
        // Cached under the gear's path as well, since two gear may use the same file name.
        String key = entry.getPath() + "/" + relPath;
        // A cache hit finishes the job at once.
        Image image = _imageCache.match(site.getTarget(), key);
        if (image!=null) {
            job.setResult(image);
            job.finish();
            return;
        }
        // The child job carries target and path, so getImageFinished can cache the result under
        // the same key.
        TeaboyJob job2 = new TeaboyJob(job,site.getTarget(),key) {
            @Override
            public void run() {
                getImageFinished(this);
            }
        };
        try {
            site.getImage(job2,entry,relPath);
        }
        catch (Exception e) {
            // The child is finished without a result, so the parent finishes and nothing is
            // cached.
            job2.finish();
        }
    }

    private static void getImageFinished(TeaboyJob job2) {
        TeaboyJob job = job2.getParent();
        String target = (String)job2.getContext();
        String relPath = (String)job2.getContext2();
        Image image = (Image)job2.getResult();

        // Only non-null images are cached.
        if (image!=null)
        {
            _imageCache.add(image,target,relPath);
        }
        job.finish(job2);
    }


 
}
