/*
 * Shows a single LED whose on or off state is the knob's value, written to the document as a
 * boolean, plus an optional selector image that flips it. setParamXML_async configures the LED
 * from LED elements and then, if a Selector element exists, loads its image through a TeaboyJob
 * and finishes in setParamXML_asyncCoda, which places the selector. Clicking the selector writes
 * the opposite of the LED's state, while clicking the LED writes the state it reports.
 * setValueView parses the incoming string to switch the LED.
 */
package com.solvevex.gear;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.Scalabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;

public class GenLedToggle extends KnobViewPanel {
    /**
     * Created up front, so it is never null; setLED only colours, positions and adds it.
     */
    private LED _led = new LED();
    private RelativeCoords _ledCoord;
	private Scalabel _selector;
	private RelativeCoords _selCoord;
	
	public GenLedToggle(KnobDoc knobDoc) {
		super(knobDoc);
		setOpaque(false);
		setBorder(null);
    
		//-- possibly needed to move around images in this comp    
		setLayout(null);
    }
	
	public void setSelector(int x, int y, Image image, final Dimension size) {
		_selector = new Scalabel(image);
    	_selector.setClickable(true);
		_selector.setBorder(null);
		_selector.setOpaque(false);

		_selCoord = new RelativeCoords();
		_selCoord.setParentSize(getSize());
		// The box is recorded against the panel's size at the time of the call; doLayout passes
		// the current size to place the selector.
		_selCoord.setAbs(x, y, x+size.width, y+size.height);

		_selector.setToolTipText(getKnobName()+" select");
    	_selector.addActionListener(new ActionListener() { 
    		public void actionPerformed(ActionEvent ae) {
    			selectorPressed();
    		}});
    	add(_selector);
	}
	
	/**
	 * Coordinates are absolute, in pixels of this comp.
	 */
	public void setLED(String label, int x, int y, Color c, final Dimension size) {
		_led.setColor(c);

		_ledCoord = new RelativeCoords();
		_ledCoord.setParentSize(getSize());
		_ledCoord.setAbs(x, y, x+size.width, y+size.height);

		_led.setToolTipText(label);
		_led.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {
				ledPressed();
			}});

		add(_led);
	}

	public void doLayout() {
		super.doLayout();
		
		if (_selector != null) {
			_selCoord.doLayout(getSize(), _selector);
		}

		// _ledCoord stays null until setLED runs, so layout skips the LED before then.
		if (_ledCoord != null) {
			_ledCoord.doLayout(getSize(), _led);
		}
	}

	private void setBorder(JComponent comp, boolean enable) {
		if (enable) {
			comp.setBorder(new LineBorder(Color.green, 1));
		}
		else {
			comp.setBorder(null);
		}
	}
	
	public void setHighlighted(boolean enable) {
		super.setHighlighted(enable);
		
		if (_selector != null) {
			setBorder(_selector, enable);
		}

		if (_led != null) {
			setBorder(_led, enable);
		}
	}

    public String getDebugStatus() {
    	return super.getDebugStatus() + " : GenLedToggle";
    }
	
	/**
	 * Use relative coords for images.
	 */
	public void setParamXML_async(TeaboyJob job) {
		Log.println("");
		super.setParamXML();

		//-- LED spec
		for (Element ledImage : getDoc().ElementSpan("LED")) {
			String lc = ledImage.getAttribute("location");
			Point pt = Misc.str2point(lc);
			String label = ledImage.getAttribute("label");
			Color color = Misc.str2Color(ledImage.getAttribute("color"));
			Dimension size = Misc.str2dimension(ledImage.getAttribute("size"));
			if (size == null) {
				size = new Dimension(10,10);
			}
			setLED(label, pt.x, pt.y, color, size);
			// offColor is applied only when the attribute is present; otherwise the LED keeps its
			// existing off colour.
			if (ledImage.hasAttribute("offColor")) {
				_led.setOffColor(Misc.str2Color(ledImage.getAttribute("offColor")));
			}
		}

		Element selectorElem = null;
		ArrayList<Element> linkages = getDoc().ElementSpan("Selector");
		for (Element link : linkages) {
			selectorElem = link;
			break;
		}
		if (selectorElem == null) {
			// With no selector no image load follows, so the job is finished here.
			job.finish();
			return;
		}
		TeaboyJob job2 = new TeaboyJob(job, selectorElem) {
			public void run() {
				setParamXML_asyncCoda(this, 
						(Element)getContext());
			}
		};
		getImage(job2, selectorElem.getAttribute("image"));		
	}

	private void setParamXML_asyncCoda(TeaboyJob job2, 
			Element selectorElem) {
		Image image = (Image) job2.getResult();
		TeaboyJob job = job2.getParent();
		if (image != null) {
			Point point = Misc.str2point(selectorElem.getAttribute("location"));
			Dimension size = Misc.str2dimension(selectorElem.getAttribute("size"));
			if (size == null) {
				// Without a size the selector takes the image's own pixel size.
				size = new Dimension(image.getWidth(this), image.getHeight(this));
			}

			setSelector(point.x, point.y, image, size);
		}
		else {
			job.setError("Could not load selector image");
		}
		// Reached on success and on failure, so the parent job is finished either way.
		job.finish();
	}
	
	/**
	 * Return string "true" or "false"
	 */
    public String getValueView() {
    	Boolean b = _led.isSelected();
    	return b.toString();
    }
    
    public boolean setValueView(String s) {
    	//-- convert string to boolean
    	Boolean b = new Boolean(s);
    	_led.setSelected(b);
    	return true;
    }
    
	public void setBlink(boolean enable) {
		_led.setBlink(enable);
	}


	private void selectorPressed() {
		Log.println("selPressed");
		// Toggles: an LED that is on writes false, an LED that is off writes true.
		setValueDocBoolean(!_led.isSelected());
    }
	
	private void ledPressed() {
		Log.println("ledPressed");
		// Writes the LED's state as it stands when its action fires, without inverting it.
		setValueDocBoolean(_led.isSelected());
    }
	
    public static KnobViewEdit createEditor(KnobDoc knobDoc) {
		return new KnobEditToggle(knobDoc);
    }

}
