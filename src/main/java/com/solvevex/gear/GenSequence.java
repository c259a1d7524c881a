/*
 * Shows one image at a time from a labelled list, the knob's value being the label of the shown
 * image. setParamXML_async queues the Image elements and loadImages fetches them one by one: each
 * load's TeaboyJob continues in loadImagesFinish, which adds the image and starts the next load,
 * and only the empty queue finishes the parent job. Clicks call turn(1), which writes the next
 * label with setValueDoc, and setValueView makes the matching item current so paintComponent draws
 * it.
 */
package com.solvevex.gear;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.Scalabel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Element;

/**
 * Show a single image, chosen from a list.<br>
 * Clicking advances to the next image.
 */
public class GenSequence extends KnobViewPanel {
	class Item {
		String label;
		JComponent imgComp;
		RelativeCoords relCoord;
	}

	/**
	 * This is null, or the image to show;
	 */
	private Item _current = null;
	
	private ArrayList<Item> _items = new ArrayList<Item>();

	
	
	public GenSequence(KnobDoc knobDoc) {
		super(knobDoc);

    	addMouseListener(new MouseInputAdapter() {
    		public void mouseClicked(MouseEvent e) {
    			Log.println("GS clicked");
    			turn(1);
    		}});
    }

    
    public String getDebugStatus() {
    	return super.getDebugStatus() + " : GenSequence";
    }
	
	public void addImage(String label, Image image) {
		// A null image is dropped without adding its label.
		if (image == null) { return; }
		Item item = new Item();
		item.label = label;
		
		//-- Scalabel can rescale image at layout time
		Scalabel scalabel = new Scalabel(image);
		item.imgComp = scalabel;

		item.relCoord = new RelativeCoords();
		item.relCoord.setParentSize(getSize());
		// Each image starts at the panel origin at its natural pixel size; doLayout hands relCoord
		// the current panel size to place the component.
		item.relCoord.setAbs(0, 0, image.getWidth(null), image.getHeight(null));

		_items.add(item);
	}
	
	
	public void setParamXML_async(TeaboyJob job) {
		super.setParamXML();

		//-- set up list of xml Elements.  Load images from Elements.
		LinkedList<Element> elemList = new LinkedList<Element>();
		ArrayList<Element> list = getDoc().ElementSpan("Image");
		for (Element el : list) {
			elemList.add(el);
		}
		loadImages(job, elemList);
	}

	/**
	 * Load next in queue
	 */
	private void loadImages(TeaboyJob job, LinkedList<Element> elemList) {
		if (elemList.isEmpty()) {
			job.finish();
			return;
		}

		// Elements are taken from the head, so items end up in document order.
		Element el = elemList.remove();
		TeaboyJob job2 = new TeaboyJob(job, elemList, el) {
			public void run() {
				loadImagesFinish(this, 
						(LinkedList<Element>)getContext(),
						(Element)getContext2());
			}
		};

		getImage(job2, el.getAttribute("image"));
	}

	/**
	 * Complete processing of element, and recurse.
	 */
	private void loadImagesFinish(TeaboyJob job2, 
			LinkedList<Element> elemList, Element el) {
		Image image = (Image) job2.getResult();
		if (image == null) {
			Log.println("!!!!!!!!!!!! image not found? !!!!!!!!!");
			// A missing image becomes a blank 10 by 10 transparent image, so the label still joins
			// the sequence and the chain goes on.
			image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		}

		//-- Save Image under its label, and process next Element.
		String label = el.getAttribute("label");
		addImage(label, image);

		// Continues with the parent job, not job2, so the final finish lands on the job passed to
		// setParamXML_async.
		loadImages(job2.getParent(), elemList);
	}

	
    public String getValueView() {
    	if (_current == null) { return ""; } 
    	return _current.label; 
    }
    
    public boolean setValueView(String s) {
    	// This repaint runs even when the label is null or unknown; the current item then stays as
    	// it was.
    	repaint();
    	if (s == null) { return false; }
    	Item item = findItemLabel(s); 
    	if (item == null) { return false; } 
    	_current = item;
    	repaint();
    	return true; 
    }

    public void doLayout() {
    	super.doLayout();
		for (Item item : _items) {
			item.relCoord.doLayout(getSize(), item.imgComp);
		}
    }

    public void paintComponent(Graphics g) {
    	if (_current != null) {
    		// Draws only the current item's component, straight into this panel's graphics.
    		_current.imgComp.paint(g);
    	}
    }
    
    
    /**
     * Wrap.  Move selection.
     */
    protected void turn(int notches) {
    	String val = getValueDoc();
		Item item = findItemLabel(val);
		try {
			int idx = 0;
			if (item != null) {
				idx = _items.indexOf(item) + notches;
			}
			// Steps past the end reset instead of wrapping by modulo: with 3 images at index 1,
			// turn(5) gives 6, which becomes 0. An unknown value starts at index 0, and with no
			// images get(0) throws and the catch shows an alert.
			if (idx > _items.size()-1) {
				idx = 0;
			}
			if (idx < 0) {
				idx = _items.size()-1;
			}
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
	
	public void mouseWheelMoved(MouseWheelEvent e) {
		int notches = e.getWheelRotation();
		// Passes the raw rotation with no scaling or sign change, so one notch down moves forward
		// one image.
		turn(notches);

	}


    private Item findItemLabel(String s) {
    	for (Item item : _items) {
    		if (s.equals(item.label)) {
    			return item;
    		}
    	}
    	return null;
    }

    
	public static KnobViewEdit createEditor(KnobDoc knobDoc) {
		Vector data = new Vector();
		// Lists the Image labels in document order, the same labels turn steps through.
		for (Element ledImage : knobDoc.ElementSpan("Image")) {
			String label = ledImage.getAttribute("label");
			data.add(label);
		}
		return new KnobEditCombo(knobDoc, data);
	}
}
