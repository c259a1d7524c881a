/*
 * Abstract base for knob editors, which lay out their content with BorderLayout and carry a wide
 * flag for callers. createDocEditor picks the editor by reflection from the knob's type parameter,
 * fills it from the document and returns it.
 */
package com.solvevex.gear;

import com.solvevex.CalleLio.Teaboy;

import java.awt.BorderLayout;
import java.lang.reflect.Method;

public abstract class KnobViewEdit extends KnobView
    {
    private boolean _wideP = false;

    public KnobViewEdit(KnobDoc knobDoc)
        {
        super(knobDoc);
        setLayout(new BorderLayout());
        }

    @Override
    public void destroy()
        {
        super.destroy();
        }

    public boolean isWide()             { return _wideP; }
    public void setWide(boolean wideP)  { _wideP = wideP; }

    static KnobViewEdit createDocEditor(KnobDoc knobDoc)
        {
        String          knobType     = knobDoc.getParamReverse(KnobParams.TYPE);
        KnobViewEdit    knobEdit     = null;

        try
            {
            // The type must name a class in this package with a static createEditor(KnobDoc); the
            // null receiver invokes it as a static method.
            Class   cls     = Class.forName("com.solvevex.gear." + knobType);
            Method  meth    = cls.getMethod("createEditor", KnobDoc.class);
            knobEdit        = (KnobViewEdit)meth.invoke(null, knobDoc);
            if      (knobEdit != null)
                    {
                    // Brings the new editor's control in line with the document state before it is
                    // returned.
                    knobEdit.updateView();
                    }
            }
        catch   (Exception e)
                {
                // An unknown class, a missing method, a wrong return type or an error inside
                // createEditor all end here, leaving the result null.
                e.printStackTrace();
                Teaboy.alert("KnobViewEdit of unknown type!" 
                                 + "  gear=[" + knobDoc.getUnit().getGearName() + "]" 
                                 + " type=[" + knobType + "]" 
                                 + " name=[" + knobDoc.getKnobName() + "]");
                }

        return  knobEdit;
        }

    }
