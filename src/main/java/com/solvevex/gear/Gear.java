package com.solvevex.gear;

import com.solvevex.facade.TeaDoc;
import com.solvevex.repository.GearSource;
import com.solvevex.teaboy.GearXML;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import org.w3c.dom.Element;

// class Gear encapsulates a plugin description xml file.
public class Gear {
    GearXML    _params;   // the properties of gear
    TeaDoc   _xml;       // the xml config file read from _src
    GearSource _src;     // the source of the xml config
    String     _modifications = null;   // report if the GUI was modified
    String     _numID = null;

    /**
     * The config is read from the source once, here; _params is built from its root element and
     * later setters on the source do not refresh it.
     */
    public Gear(GearSource gearSrc) {
        _src = gearSrc;
        _xml = gearSrc.getConfig();

        // ID is in root node of config.
        Element gearElem = _xml.getRoot();
        // Get the params from the root.
        _params = new GearXML(gearElem, null);

        // create a comment knob element if the comment tag is missing.
        Element commentElem = _xml.findElement("Knob", "type", "GenComment");
        if(commentElem == null) {
            commentElem = _xml.getDocument().createElement("Knob");
            commentElem.setAttribute("name", "comment");
            commentElem.setAttribute("type", "GenComment");
        }
    }

    // call the destructor when you are through with the object
    // to release all the references.
    public void destroy() {
        // After destroy(), every getter that reads _params or _xml throws NullPointerException,
        // while save(), revert() and getSourceName() still reach _src because it is kept.
        _params.destroy();
        _params = null;
        _xml = null;
    }
    
    public TeaDoc getXML() {
        return _xml;
    }

    //Return the document as a string
    public String getXmlString() {
        return _xml.writeString();
    }

    //Return an ArrayList of all KnobGroup elements.
    public ArrayList<Element> getKnobGroups() {
        return TeaDoc.elementSpan(_xml.getRoot(), "KnobGroup");
    }

    public String getGearName() {
        return _params.getName();
    }
    public String getModel() {
        return _params.getModel();
    }
    public String getManufacturer() {
        return _params.getManufacturer();
    }
    public String getID() {
        return _params.getID();
    }
    public String getGID() {
        return _params.getGID();
    }
    public String getNumID() {
        return _numID;
    }
    public String getVersion() {
        return _params.getVersion();
    }

    //Return the dimensions specified by the param element named "size",
    //or return null if not specified.
    public Dimension getParamSize() {
        // A missing "size" param gives null so callers can fall back to the unit's own size.
        String s = _params.get("size");
        if(s == null)
            return null;
        return Misc.str2dimension(s);
    }
    public String getManufacturerURL() {
        // The URL getters return "" instead of null when the param is absent, so the result can be
        // shown or concatenated without a null check.
        String s = _params.get("manufacturerURL");
        if(s == null)
            return "";
        return s;
    }
    public String getGearURL() {
        String s = _params.get("gearURL");
        if(s == null)
            return "";
        return s;
    }
    public String getManualURL() {
        String s = _params.get("manualURL");
        if(s == null)
            return "";
        return s;
    }

    // return the string that the source of the config was known by. For
    // example a file source might return the file path, a url source
    // might return the URL, etc.
    public String getSourceName() {
        return _src.getSourceName();
    }
    
    ///////////////// Writing the gear //////////////////
    
    public boolean save() {
        return _src.save();
    }

    public boolean revert() {
        boolean reverted = _src.revert();
        // The source's config is read again, as the constructor does.
        _xml = _src.getConfig();
        _params = new GearXML(_xml.getRoot(), null);
        return reverted;
    }

    // calling this method with a string message brands the gear
    // as "modified".
    public void modifiedGear(String msg) {
        // Created lazily so getModifications() stays null until the first message; each message
        // ends with a newline, e.g. "a" then "b" gives "a\nb\n".
        if(_modifications == null)
            _modifications = new String();
        _modifications += msg + "\n";
    }

    // return a string summarizing all the changes to gear. null is
    // returned if the gear was not modified.
    public String getModifications() {
        return _modifications;
    }

    /////////////////////// KnobGroup Stuff ///////////////////////
    
    //Get the color associated with a KnobGroup.
    public Color getKnobGroupColor(String groupName) {
        TeaDoc doc = this.getXML();
        Element groupElem =
            doc.findElement("KnobGroup", "name", groupName);
        if(groupElem == null)
            return null;
        // Checked first because DOM getAttribute returns "" for a missing attribute; an absent
        // color yields null rather than a parse of "".
        if(!groupElem.hasAttribute("color"))
            return null;
        String s = groupElem.getAttribute("color");
        return Misc.str2Color(s);
    }

    /////////////////////// Image Retrieval /////////////////////

    
    //Get a panel image.  See getImage().
    public void getPanelImage(TeaboyJob job, String styleName) {
        String panelPath = _params.get("image");
        // A missing or empty image path still finishes the job, with an error set, so whoever
        // waits on its completion is released.
        if(panelPath == null || panelPath.equals("")) {
            job.setError("there is no panel!");
            Log.println(job.getError());
            job.finish();
            return;
        }
        getImage(job, panelPath, styleName);
    }

    /*
     * Get an image, asynchronously.  See TeaboyJob for the idea behind
     * asynchronous calls.  The styled image is tried first; if it can't
     * be loaded, the unstyled image is loaded instead.
     */
        public void getImage(TeaboyJob job, String relPath, String styleName) {
        //Create the asynchronous child job that will produce the image.
        //When this child job sees its own run method called, it will
        //call getImage2 on its parent.
        TeaboyJob childJob = new TeaboyJob(job, relPath) {
                // The child job carries relPath as its context; getImage2 reads it back to load
                // the unstyled image.
                public void run() {
                    getImage2(this);
                }
            };
        // styleName must not be null. With an empty style the child finishes with no result, which
        // sends getImage2 straight to the unstyled load.
        if(! styleName.equals("")) {
            // Styled images sit in a folder named after the style, e.g. style "dark" and
            // "panel.png" give "dark/panel.png".
            String path = styleName + "/" + relPath;
            _src.getImage(childJob, path);
        }
        else {  //no style
            childJob.finish();
        }
    }
    
    //Asynchronously called by getImage().
    public void getImage2(TeaboyJob childJob) {
        TeaboyJob job = childJob.getParent();
        Object result = childJob.getResult();
        // A non-null result means the styled image loaded; the parent completes with the child's
        // outcome.
        if(result != null) {    //success!
            job.finish(childJob);
            return;
        }
        //here we failed to load the styled image.  Go ahead and load the
        //unstyled image.
        String relPath = (String)childJob.getContext();
        // The parent job is reused for the unstyled load, so the error left by the failed styled
        // attempt is cleared first.
        job.setError(null);    //clear the error on the parent.
        job.setNote("loading " + relPath);
        _src.getImage(job, relPath);
    }

    //Return an array of the names of all available styles.
    //This does not query the source, so you better make sure that
    //the gear has been completely loaded before calling.
    public String[] getStyles() {
        ArrayList<Element> styleNodes;
        styleNodes = TeaDoc.elementSpan(_xml.getRoot(), "Style");
        // Names come in document order; a Style with no name attribute contributes "".
        String[] styleNames = new String[styleNodes.size()];
        int i = 0;
        for(Element style : styleNodes) {
            String styleName = style.getAttribute("name");
            styleNames[i++] = styleName;
            Log.println(styleName);
        }
        return styleNames;
    }
    /////////////////////// Preset Retrieval ///////////////////
    
    public TeaDoc getPresetNames() {
        return _src.getPresetNames();
    }
    
    //Returns a single preset xml chunk.
    public Element getPreset(String presetName, boolean isCustom) {
        return _src.getPreset(presetName, isCustom);
    }
    
}
