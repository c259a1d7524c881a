/*
 * Text field that serves as the editor of an editable combo box. getText and getItem both read the
 * whole text document; if that read throws, they fall back to the field's own text. Gaining focus
 * selects all the text, so typing replaces it.
 */
package com.solvevex.gear;

import com.solvevex.util.Log;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;
import javax.swing.text.Document;

//============================================================   KnobEditComboEditor
class KnobEditComboEditor extends JTextField implements ComboBoxEditor, FocusListener {
    public KnobEditComboEditor() {
    	addFocusListener(this);
    }
    
    public String getText() {
    	Document doc = getDocument();
    	String s = super.getText();
    	try {
    		s = doc.getText(0, doc.getLength());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return s;
    }
    public Object getItem() {    	
    	Document doc = getDocument();
    	String s = getText();
    	try {
    		s = doc.getText(0, doc.getLength());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return s;
    }
    /**
     * An item that is not a String fails the cast, and the exception is swallowed, so the current
     * text is left unchanged.
     */
    public void    setItem(Object obj) {
    	try {
    		setText((String)obj);
    	} catch (Exception e) {
    	}
    }
    
    public Component getEditorComponent() {
    	return this;
    }

	public void focusGained(FocusEvent fe) {
		Log.println("Got focus!");
		selectAll();
	}
	public void focusLost(FocusEvent fe) {
		
	}
    
}
