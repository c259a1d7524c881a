/*
 * Reads and writes one song kept in a local directory: the song document is the file named after
 * the song with a ".tboy" extension, and images are files at paths relative to that directory.
 * Each config write tells the owning site that the song changed. The static helpers work on a
 * parent directory that holds one folder per song: they scan those folders into SongDescriptions,
 * create a folder holding an empty "Song" document, or delete a song's whole folder.
 */
package com.solvevex.repository;

import com.solvevex.facade.TeaDoc;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Song resource on a local FileSystem.  Stream access for a local song is different
 * than for a remote song, for example, SongHttp.
 */
public class SongFS implements SongSource
{
	/**
	 * Site told through songChanged after each config write.
	 */
	Site _site;
	String _name;
	File _dir;
	
	public SongFS(Site site, String name, File dir)
	{
		_site = site;
		_name = name;
		_dir = dir;
	}

	// --------------------------------------------------------------------
	// SongSource interface
	
	public InputStream getConfigStream() throws Exception
	{
		File songFile = new File(_dir, _name+".tboy");
		return new FileInputStream(songFile);
	}
	
	public String writeConfig( TeaDoc xml, String songid ) throws FileNotFoundException
	{
		File songFile = new File(_dir, _name+".tboy");
		xml.write(songFile);
		// Reached only if the write did not throw, so the site never hears of a failed save.
		_site.songChanged(_name);
		// Local saves make no new song id, so the result is always null.
		return null;
	}

	public Image getImage(String relPath) throws Exception {
		File imageFile = new File( _dir, relPath );
		return ImageIO.read( imageFile );
	}

	public void writeImage(String relPath, Image image) throws Exception {
		// ImageIO can only encode a BufferedImage, so other Image kinds are rejected here.
		if( ! (image instanceof BufferedImage) )
			throw new SiteException( "writing to "+relPath+", not a BufferedImage" );
		BufferedImage bi = (BufferedImage)image;
		File imageFile = new File( _dir, relPath );
		// Always encoded as PNG whatever the extension of relPath; false means no writer was
		// found.
		if( ! ImageIO.write( bi, "png", imageFile ))
			throw new SiteException( "ImageIO.write returned false: "+relPath );
	}

	public void close() {} // nothing to release



	// --------------------------------------------------------------------
	// construction and static accessors
	
	protected static ArrayList<SongDescription> scanSongsDirectory(Site site, File dir)
	{
		Log.println( "checking ["+dir+"]" );
		ArrayList<SongDescription> songList = new ArrayList<SongDescription>();
		// A missing path or plain file gives an empty list, not an error.
		if( ! dir.isDirectory() ) return songList;
		File[] files = dir.listFiles();

		for (File file : files)
		{
			// Only subfolders can hold songs; loose files in dir are skipped.
			if( ! file.isDirectory()) continue;
			String name = file.getName();
			Log.println( "\tchecking folder ["+name+"]" );
			SongDescription sdesc = null;
			try
			{
				sdesc = scanSongDescription( site, dir, name );
			}
			catch( Exception e )
			{
				// One bad folder is reported and left out, and scanning of the rest goes on.
				Misc.reportException( e, "while scanning for songs ["+name+"] at "+file );
			}
			if( sdesc != null )
			{
				Log.println( "adding "+name );
				songList.add(sdesc);
			}
		}
		return songList;
	}
	
	
	public static SongDescription scanSongDescription( Site site, File dir, String name ) throws Exception
	{
		File songDir = new File(dir, name);
		if( ! songDir.exists() )
			throw new SiteException("songDir "+songDir+" does not exist.");
		// For dir "songs" and name "Blue" this is songs/Blue/Blue.tboy.
		File songFile = new File(songDir, name+".tboy");
		TeaDoc xmlDoc = new TeaDoc( songFile );
		return new SongDescription(xmlDoc.getRoot(),site,name);
	}
	
	public static void createSong( File dir, String name ) throws FileNotFoundException
	{
		Log.println( name );
		File songDir = new File(dir, name);
		// An existing folder is reused, and any document in it is overwritten with an empty one.
		if( ! songDir.exists() && ! songDir.mkdir() )
			throw new SiteException("Can't mkdir ["+songDir+"]");
		File songFile = new File(songDir, name+".tboy");
		TeaDoc xmlDoc = new TeaDoc( "Song" );
		xmlDoc.write( songFile );
	}
	
	public static void deleteSong( File dir, String name )
	{
		File songDir = new File(dir, name);
		Log.println( "deleting "+songDir );
		// Removes the whole folder, images included.
		Site.deleteTree(songDir);
	}
}
