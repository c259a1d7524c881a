/*
 * Gear source that reads straight from a base URL without an applet. Gear.xml is parsed into a
 * TeaDoc, and images are decoded with ImageIO from the base plus a relative path. Writes and
 * presets are not supported, and getID names the source type rather than its target.
 */
package com.solvevex.teaboy;

import com.solvevex.facade.TeaDoc;
import com.solvevex.repository.GearSource;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

public class GearSrcWeb implements GearSource
{
	String _target;

	public GearSrcWeb(String urlStr)
	{
		_target = urlStr;
	}

	public String getSourceName()
	{
		return "GearSrcWeb::"+_target;
	}

	public String getID()
	{
		return "GearSrcWeb";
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
			// An empty path gets a blank, transparent 10x10 image and finishes at once without
			// progress.
			job.setResult(new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB));
			job.finish();
			return;
		}
		try
		{
            String urlStr = _target+relPath;
            URL url = new URL(urlStr);
			InputStream in = url.openStream();
			Image image = ImageIO.read(in);
			job.setResult(image);
		}
		catch (Exception e)
		{
			// A failed read is only printed, and the job still finishes below with a null result,
			// so callers see no error message.
			e.printStackTrace();
		}
        // Progress and finish run on both success and failure.
        job.setProgress(100);
        job.finish();
	}

    public TeaDoc getPresetNames()
    {
        return null;
    }
    public Element getPreset(String presetName, boolean isCustom)
    {
        return null;
    }
    public TeaDoc getPresetNamesCustom()
    {
        return null;
    }
    public Element getPresetCustom(String presetName)
    {
        return null;
    }
    public void addPreset(String presetName, TeaDoc xmlData)
    {
    }
}
