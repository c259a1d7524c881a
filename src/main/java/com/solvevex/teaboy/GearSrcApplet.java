/*
 * Gear source that reads over the network relative to a base URL and loads images through a Swing
 * applet. getConfig opens the base plus Gear.xml and parses it as a TeaDoc, returning null on any
 * failure. getImage resolves a relative path against the base, waits on a MediaTracker until the
 * applet has loaded the image, then finishes the job. Saving, reverting and presets are not
 * supported and return false, null or nothing.
 */
package com.solvevex.teaboy;

import com.solvevex.facade.TeaDoc;
import com.solvevex.repository.GearSource;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JApplet;

import org.w3c.dom.Element;

public class GearSrcApplet implements GearSource
{
	String _target;
	JApplet _applet;

	public GearSrcApplet(JApplet applet, String urlStr)
	{
        _applet = applet;
		_target = urlStr;
	}

	public String getSourceName()
	{
		return "GearSrcApplet::"+_target;
	}

	public boolean save()
	{
		return false;
	}

	public boolean revert()
	{
		return false;
	}

	public TeaDoc getConfig()
	{
		try
		{
			// The base is joined by plain concatenation, so it must end with a slash for Gear.xml
			// to land inside it.
			String urlStr = _target+"Gear.xml";
			URL url = new URL(urlStr);
			InputStream in = url.openStream();
			return new TeaDoc(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void getImage(TeaboyJob job, String relPath)
    {
		if (relPath.equals(""))
		{
			// An empty path yields a blank, transparent 10x10 image instead of a fetch.
			job.setResult(new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB));
			job.finish();
			return;
		}
		Image image = null;
		try
		{
            String urlStr = _target+relPath;
            URL url = new URL(urlStr);
            image = _applet.getImage(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        // block until the applet has loaded the image
        MediaTracker mt = new MediaTracker(_applet);
        // The ID 42 only needs to match the waitForID call below.
        mt.addImage(image,42);
        try
        {
            mt.waitForID(42);
        }
        catch (InterruptedException e)
        {
            // An interrupted wait records an error and finishes the job without setting a result.
            job.setError("Interrupted!");
			job.finish();
            return;
        }
		job.setResult(image);
        // Progress goes to 100 before finish, so a parent job sees the end of this job's window.
        job.setProgress(100);
        job.finish();
	}

    public TeaDoc getPresetNames()
    {
        return null;
    }
    public Element getPreset(String presetName)
    {
        return null;
    }
    public void addPreset(String presetName, TeaDoc xmlData)
    {
    }

	public String getID()
	{
		return null;
	}

	public Element getPreset (String presetName, boolean isCustom)
	{
		return null;
	}
}
