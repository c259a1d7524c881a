package com.solvevex.repository;

import com.solvevex.facade.TeaDoc;

import java.awt.Image;
import java.io.InputStream;

/** Interface for access to song images and the song document.
 * Implemented by SongHttp and SongFS.  */
public interface SongSource
{
	// config stream
	public InputStream getConfigStream() throws Exception;
	/**
	 * Returns the song id after the write, or null where a source has none; SongFS always returns
	 * null.
	 */
	public String writeConfig( TeaDoc xml, String songid ) throws Exception;

	// image access
	public Image getImage(String relativePath) throws Exception;
	/**
	 * Implementations accept only a BufferedImage and write it as PNG.
	 */
	public void writeImage(String relativePath, Image image) throws Exception;
	
	// close resources
	// note - not all implementations have resources to release
	public void close();

}
