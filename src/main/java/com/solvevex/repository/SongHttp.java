package com.solvevex.repository;

import com.solvevex.CalleLio.StatusFrame;
import com.solvevex.facade.TeaDoc;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Song resource from a remote site.  Stream and File access for a remote
 * song is different than for a local song, for example, see SongFS.
 */
public class SongHttp implements SongSource
{
	SiteHttp _site;
	String _name;
	String _songId;
	SongDescription _sdesc;
	
	/**
	 * Building this source also shows the song's saved date in the status frame.
	 */
	public SongHttp(SiteHttp site, SongDescription sd)
	{
		_site = site;
		_name = sd.getName();
		_sdesc = sd;
		_songId = sd.getSongId();
		// set msg 2 with save Date
		String date = " Last saved "+_name+" on: "+sd.getField("Date");
		StatusFrame.setMsg2(date);
	}

	public InputStream getConfigStream() throws Exception
	{
		return _site.cmdSongFetch( _name,
				_name+".tboy", _songId );
	}
	
	/**
	 * A convenience overload: errors are printed and swallowed, not passed to the caller.
	 */
	public void writeConfig( TeaDoc xml )
	{
		try {
			writeConfig( xml, "" );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** Uploads the document; the song id of this song's description is used, not the argument. */
	public String writeConfig( TeaDoc xml, String Songid ) throws FileNotFoundException, IOException
	{
		// The upload name comes from the document being written, not from _name.
		SongDescription sd = new SongDescription(xml.getRoot());
		String name = sd.getName();
		
		// The upload takes a file, so the document is written to a temp file first.
		File tmpFile = File.createTempFile("teaboy", ".tmp");
		String newsongid;
		try {
			xml.write(tmpFile);
			newsongid = _site.cmdSongUpload( name,
				name+".tboy", tmpFile, _sdesc.getSongId() );
		} finally {
			tmpFile.delete();
		}
		_site.songChanged(name);
		_name = name;
		return newsongid;
	}

	public Image getImage(String relPath) throws Exception
	{
		InputStream iStream = _site.cmdSongFetch( _name,
				relPath, "" );
		try {
			return ImageIO.read(iStream);
		} finally {
			iStream.close();
		}
	}

	public void writeImage(String relPath, Image image) throws Exception
	{
		if( ! (image instanceof BufferedImage ) )
			throw new SiteException( "writing to "+relPath+", not a BufferedImage" );
		BufferedImage bi = (BufferedImage)image;
		// Always encoded as PNG, whatever extension relPath has.
		File tmpFile = File.createTempFile("teaboy", ".tmp");
		try {
			if( ! ImageIO.write( bi, "png", tmpFile ))
				throw new SiteException( "ImageIO.write returned false: "+relPath );
			_site.cmdSongUpload( _name, relPath, tmpFile, "" );
		} finally {
			tmpFile.delete();
		}
	}
	
	public void close() {} // nothing to release

}
