/*
 * Abstract Swing component that shows and edits one knob of a KnobDoc, registering as its
 * KnobListener on construction and unregistering in destroy. Document changes arrive through
 * knobValue and are pushed into the control with setValueView. updateKnob reads the control with
 * getValueView and writes the text back as the document state. Both directions skip values that
 * already match, and helpers convert the state text to and from double and boolean.
 */
package com.solvevex.gear;

import com.solvevex.CalleLio.Teaboy;
import com.solvevex.util.Log;

import java.text.DecimalFormat;

import javax.swing.JComponent;

import org.w3c.dom.Element;

public abstract class KnobView extends JComponent implements KnobListener {
    private KnobDoc	_knobDoc;

    public KnobView(KnobDoc knobDoc)
        {
        _knobDoc        = knobDoc;
        _knobDoc.addKnobListener(this);
        }

    public void destroy ()
        {
        // After destroy getDoc returns null, so methods that go through it must not be called
        // again; a second destroy skips the removal.
        if (_knobDoc != null)
            {
            _knobDoc.removeKnobListener(this);
            }
        _knobDoc = null;
        }

    /**
     * KnobViewEdit.createDocEditor looks up a static createEditor(KnobDoc) by reflection on the
     * class named by a knob's type; this one gives the default editor.
     */
    public static KnobViewEdit createEditor(KnobDoc knobDoc) {
	    return new KnobEditDefault(knobDoc);
    }

    public KnobDoc	getDoc()	{ return _knobDoc; }

    public String	getKnobName()
                        {
                        return  getDoc().getKnobName();
                        }

    protected void modifiedGear(String msg)
        {
        // Reaches the owning Gear through the document's unit and passes the message on.
        Gear            gear    = getDoc().getUnit().getGear();
                          gear.modifiedGear(msg);
        }

    @Override
    public String       toString()
                        {
                        return      "[" + getClass().getName() + " "
                                            + getKnobName()
                                            + " of "
                                            + getDoc().getUnitName() + "]";
                        }

    String getParam(String key)
                        {
                        return  getDoc().getParam(key);
                        }
    
    boolean setParam(String key, String value)
                        {
                        return  getDoc().setParam(key, value);
                        }

    @Override public void knobValue(KnobEvent ke)
                        {
                        String      oldValue        = getValueView();
                        String      newValue        = ke.getNewValue();
                        // The view is set only when its text differs from the new value, and
                        // getValueView must not return null.
                        if      (!oldValue.equals(newValue))
                                {
                                setValueView(newValue);
                                }
                        }
    
    /**
     * Alert changes are ignored here; a subclass overrides this to react to them.
     */
    @Override public void knobAlerted(KnobEvent ke, boolean alerted)
                        {
                        }

    /** Copies the value shown in the view into the document. **/
    protected void updateKnob()
                        {
                        Log.println("value=[" + getValueView() + "]");
                        setValueDoc(getValueView());
                        }

    /** Refreshes the view from the value held in the document. **/
    protected void updateView()
                        {
                        setValueView(getValueDoc());
                        }
    
    String getValueDoc()
                        {
                        return  getDoc().getState();
                        }
    
    boolean setValueDoc(String s)
                        {
                        String  old     = getValueDoc();
                        // Matching text returns true without calling setState, so an unchanged
                        // value never reaches the document; s must not be null.
                        if      (s.equals(old)) return  true;
                        return  getDoc().setState(s);
                        }
    
    protected Element getValueElem()
                        {
                        return  getDoc().getValueElem();
                        }

    abstract String  getValueView();

                        /**
                            Return true if the atttempted setValue() was successful,
                            that the control read back its value equal to the
                            desired value, false if the udpate failed some other way.
                        **/
    abstract boolean setValueView(String state);

    public double getValueDocDouble()
                        {
                        // Throws NumberFormatException when the state is not numeric, unlike
                        // str2double below.
                        return  Double.parseDouble(getValueDoc());
                        }
    
    public void setValueDocDouble(double d)
                        {
                        // Stores at most seven fraction digits: 0.123456789 is saved as 0.1234568,
                        // and 3.0 is saved as 3.
                        String  s       = double2str(d);
                        setValueDoc(s);
                        }

    String double2str(double d)
                        {
                        DecimalFormat df = new DecimalFormat(
                                KnobMap._numFormat);
                        return df.format(d);
                        }

    Double str2double(String s)
                        {
                        Double      R   = null;
                                
                        try     {
                                R = Double.parseDouble(s);
                                }
                        catch   (Exception e)
                                {
                                // On bad text the user is alerted and null is returned, whereas
                                // KnobMap.str2double fails silently.
                                Teaboy.alert(
                                    "KnobView::str2double\n" + e);
                                }
                        return  R;
                        }

    public boolean getValueDocBoolean()
                        {
                        // True only for the text true in any letter case; any other state,
                        // including null, reads as false.
                        return  Boolean.valueOf(getValueDoc());
                        }

    public void setValueDocBoolean(boolean b)
                        {
                        Boolean val = new Boolean(b);
                        setValueDoc(val.toString());
                        }

    }
