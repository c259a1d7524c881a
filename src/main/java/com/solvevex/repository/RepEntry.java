/*
 * Ties an entry to its site and its path within that site, and passes save and revert on to the
 * site.
 */
package com.solvevex.repository;

public class RepEntry {

    private Site _site;
    private String _path = "";

    public RepEntry(Site site, String path) {
        _path=path;
        _site=site;
    }

    public Site getSite() {
        return _site;
    }

    public boolean save() {
		return _site.save(this);
    }
   
    /**
     * The active site's cache and the image cache are flushed before this site reverts the entry.
     */
    public boolean revert() {
		Repository.flushCache();
        return _site.revert(this);
    }

    public String getPath() {
        return _path;
    }


	public String getSourceName() {
		return getSite().getName();
	}


   
}
