/*
 * Presents a group of LEDs where at most one is selected, and keeps the knob's document value
 * equal to the selected LED's label. setParamXML_async builds the LEDs from LED elements, then
 * loads the first Selector element's image through a TeaboyJob and finishes setup in
 * setParamXML_asyncCoda. Clicking the selector or moving the mouse wheel calls turn, which writes
 * a neighbouring label with setValueDoc. Clicking an LED calls rescan, which writes the label of
 * whichever LED is selected. setValueView goes the other way, selecting the LED whose label
 * matches, and doLayout places every part from its RelativeCoords.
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
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;

/**
 * Many leds, of which one can be selected.
 * When the selector is clicked, advance selection one.
 * Selection works for wheel events also.
 */
public class GenLedGroup extends KnobViewPanel
	implements MouseWheelListener {
	private ArrayList<Item> _items = new ArrayList<Item>();
	/**
	 * Holds every LED, so Swing deselects the others when one is selected and at most one LED is
	 * ever selected.
	 */
	private ButtonGroup _group = new ButtonGroup();
	/**
	 * Stays null until a selector image loads; doLayout and setHighlighted check for null before
	 * using it.
	 */
	private Scalabel _selector = null;
	private RelativeCoords _selCoord;
	
	class Item {
		LED led = null;
		String label = null;
		RelativeCoords relCoord;
	}
	
	public GenLedGroup(KnobDoc knobDoc) {
		super(knobDoc);
		setOpaque(false);
		setBorder(null);

		//-- possibly needed to move around images in this comp    
		setLayout(null);
		
		addMouseWheelListener(this);
    }
	
    protected void setSelector(RelativeCoords rc, Image image) {
    	_selCoord = rc;
		_selector = new Scalabel(image);
		_selector.setClickable(true);
		_selector.setBorder(null);
		_selector.setOpaque(false);
		_selector.setToolTipText(getKnobName()+" select");
		_selector.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {
				// Each click advances one step, wrapping from the last LED back to the first.
				turn(1);
			}});
		add(_selector);
    }
    
	/**
	 * Add led when setting up.  Coordinates are absolute, in pixels of 
	 * this comp.
	 */
	protected void addLED(String label, int x, int y, Color c, boolean visible, 
			Dimension size) {
		Item item = new Item();

		LED led = new LED(c);
		led.setVisible(visible);
		led.setSize(size);
		led.setLocation(x, y);
		led.setToolTipText(label);
		led.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent ae) {
				// Re-reads which LED the group has selected rather than using this LED, so the
				// document value follows the group's state.
				rescan();
			}});

		item.led = led;
		item.label = label;
		item.relCoord = new RelativeCoords();
		// The absolute box is recorded together with the panel's size at this moment; doLayout
		// later passes the current size so the LED is placed for it.
		item.relCoord.setParentSize(getSize());
		item.relCoord.setAbs(x, y, x+size.width, y+size.height);
	
		_group.add(led);
		_items.add(item);
		add(led);
	}

	@Override
	public void doLayout() {
		super.doLayout();
		if (_selector != null) {
			_selCoord.doLayout(getSize(), _selector);
		}

		for (Item item : _items) {
			item.relCoord.doLayout(getSize(), item.led);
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
		for (Item item : _items) {
			setBorder(item.led, enable);
		}
	}


    public String getDebugStatus() {
    	return super.getDebugStatus() + " : GenLedGroup";
    }
	
	/**
	 * Use relative coords for images.
	 */
	public void setParamXML_async(TeaboyJob job) {
		super.setParamXML();

		//-- LED specs
		for (Element ledElem : getDoc().ElementSpan("LED")) {
			Point point = Misc.str2point(ledElem.getAttribute("location"));
			String label = ledElem.getAttribute("label");
			Color color = Misc.str2Color(ledElem.getAttribute("color"));
			Dimension size = Misc.str2dimension(ledElem.getAttribute("size"));
			// When str2dimension yields null the LED gets a 10 by 10 pixel size.
			if (size == null) {
				size = new Dimension(10,10);
			}
			
			boolean visible = true;
			String vis = ledElem.getAttribute("visible");
			// Only the exact string false hides an LED; an absent attribute reads as an empty
			// string and leaves it visible.
			if (vis.equals("false")) {
				visible = false;
			}
			addLED(label, point.x, point.y, color, visible, size);
		}

		Element selectorElem = null;
		ArrayList<Element> linkages = getDoc().ElementSpan("Selector");
		// Only the first Selector element is used; any others are ignored.
		for (Element link : linkages) {
			selectorElem = link;
			break;
		}
		if (selectorElem == null) {
			// With no selector no image load follows to finish the job, so it is finished here.
			job.finish();
			return;
		}
		// job2 carries the parent job and the selector element as context; its run() continues in
		// setParamXML_asyncCoda with the loaded image as the result.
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

			RelativeCoords rc = new RelativeCoords();
			rc.setParentSize(getSize());
			rc.setAbs(point.x, point.y, point.x+size.width, point.y+size.height);

			setSelector(rc, image);
			_selector.setSize(rc.getSize());
		}
		else {
			job.setError("Could not load selector image");
		}

		// The parent job is finished on both paths, after any error has been recorded.
		job.finish();
	}
	
    public String getValueView() {
    	Item item = findItemSelected();
    	if (item == null) { return ""; }
    	return item.label;
    }
    
    public boolean setValueView(String s) {
    	Log.println("s=["+s+"]");
    	if (s == null) { return false; }
    	
    	Item item = findItemByLabel(s);
    	// An unknown label leaves the selection unchanged and reports false.
    	if (item == null) { return false; }
    	
    	//-- selected one
    	item.led.setSelected(true);
    	return true;
    }
    
    private Item findItemSelected() {
    	for (Item itm : _items) {
    		if (itm.led.isSelected()) {
    			return itm;
    		}
    	}
    	return null;
    }

    private Item findItemByLabel(String s) {
    	for (Item item : _items) {
    		if (s.equals(item.label)) {
    			return item;
    		}
    	}
    	return null;
    }
    
    /**
     * Wrap.  Move selection.
     */
    protected void turn(int notches) {
		// The position comes from the document value, not from the LEDs, so it follows the last
		// value written.
		Item item = findItemByLabel(getValueDoc());
		try {
			int idx = 0;
			if (item != null) {
				idx = _items.indexOf(item) + notches;
			}
			// Overshoot resets instead of wrapping by modulo: with 4 LEDs at index 2, turn(3)
			// gives 5, which becomes 0, and turn(-3) gives -1, which becomes 3. An unknown or
			// empty current value starts from index 0.
			if (idx > _items.size()-1) {
				idx = 0;
			}
			if (idx < 0) {
				idx = _items.size()-1;
			}
			// With no LEDs, get(0) throws and the catch block shows an alert and returns without
			// writing a value.
			item = _items.get(idx);
			if (item == null) {
				return;
			}
		}
		catch (Exception e) {
			Misc.alert(""+e);
			e.printStackTrace();
			return;
		}
		
		setValueDoc(item.label);
    }

    /**
     * This whole comp is a selector of the leds inside.
     */
	public static KnobViewEdit createEditor(KnobDoc knobDoc) {
		// Offers the LED labels in document order, the same values getValueView can return.
		Vector data = new Vector();
		for (Element ledElem : knobDoc.ElementSpan("LED")) {
			data.add(ledElem.getAttribute("label"));
		}
		return new KnobEditCombo(knobDoc, data);
	}
	
    /**
     * Look at selected Led.  Set internal value to represent that.
     * Call this from comp.addActionListener().
     */
    private void rescan() {
    	Item item = findItemSelected();
    	if (item == null) {
    		setValueDoc("");
    	}
    	else {
    		setValueDoc(item.label);
    	}
    }

    
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		int notches = mwe.getWheelRotation();
		// Unit scrolls use getUnitsToScroll, which scales the rotation by the scroll amount; the
		// sign is flipped so rotating up moves forward. With rotation -1 and scroll amount 3 this
		// calls turn(3).
		if (mwe.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			notches = mwe.getUnitsToScroll();
		}
		turn(-notches);
	}
}//class
