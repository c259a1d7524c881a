package com.solvevex.gear;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Misc;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//GenComment is a knob view for a string-valued comment knob.  The text
//is edited in an editor pane, and every change is propagated to the
//knob.  An external comment editor is provided by createEditor().

public class GenComment extends KnobViewPanel implements DocumentListener {
    //instance data
    private JEditorPane _editor;
    private JScrollPane _scroller;
    /**
     * _locked stops feedback between the editor and the knob: setText() fires document events, and
     * updateKnob() may set the view again.
     */
    private boolean     _locked = false;

    //Constructor
    public GenComment(KnobDoc knobDoc) {
        super(knobDoc);
        
        setLayout(new BorderLayout());
        _editor = new JEditorPane();
        _editor.getDocument().addDocumentListener(this);
        _scroller = new JScrollPane(_editor);
        this.add(_scroller);
    }//end constructor

    // The parent asynchronous method completes when all asynchronous
    // children have completed.  Therefore call job.finish() to generate
    // the parent job completion method for the unit.
    public void setParamXML_async(TeaboyJob job) {
        // The title label goes NORTH; the scroller was added with no constraint, so it holds the
        // center.
        super.setParamXML();
        String title = this.getDoc().getParam("title");
        if(title != null)
            this.add(new JLabel(title), BorderLayout.NORTH);
        // The job is finished whether or not a title exists, so the parent unit job can complete.
        job.finish();
    }//end setParamXML_async()

    public String getDebugStatus() {
        return super.getDebugStatus() + " : GenComment";
    }
    
    /////////////////////// Content Translation //////////////////////////

    // Return the editor text.
    public String getValueView() {
        return _editor.getText();
    }

    // Attempt to set the control value and return true if it worked,
    // otherwise return false.
    public boolean setValueView(String s) {
        // A set arriving while an update is in progress is refused and reported instead of
        // rewriting the text.
        if(_locked) {
            Misc.alert("GenComment locked!");
            return false;
        }
        _locked = true;
        _editor.setText(s);
        _locked = false;
        return true;
    }//end setValueView()

    //////////////////// Document Listening /////////////////
    public void changedUpdate(DocumentEvent de) {
    }
    
    /**
     * Every insert or remove pushes the whole text to the knob, so each typed character causes one
     * update.
     */
    public void insertUpdate(DocumentEvent de) {
        updateKnob();
    }
    
    public void removeUpdate(DocumentEvent de) {
        updateKnob();
    }
    //end Document Listening

    //Propagate control changes up to our associated knob in the unit.
    //Override this to change the behavior of the view.
    protected void updateKnob() {
        // Skipped while setValueView() writes the text; setText() may fire both a remove and an
        // insert, and neither should echo back to the knob.
        if(_locked)
            return;
        _locked = true;
        super.updateKnob();
        _locked = false;
    }//end updateKnob()

    //Create an external editor.  An external editor is a separate
    //component used to edit the knob outside of this view.
    public static KnobViewEdit createEditor(KnobDoc knobDoc) {
        return new KnobEditComment(knobDoc);
    }//end createEditor()
}//end GenComment class
