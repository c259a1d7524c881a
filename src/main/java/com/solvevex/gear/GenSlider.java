package com.solvevex.gear;

import com.solvevex.CalleLio.Teaboy;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.Scalabel;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * A slider view of a knob. The knob image moves along the panel's width, or along its height when
 * the "vertical" parameter is "true". Its position is kept as a fraction from 0.0 to 1.0.
 */
public class GenSlider extends KnobViewPanel implements MouseWheelListener {
	private Scalabel                 _sliderKnob = null;
	private RelativeCoords           _sliderCoord = new RelativeCoords();
	private boolean                  isVert = false;     // True if slider displayed vertically
	private KnobMapper               _mapper = new KnobMapper();
	
	
	// Slider value as a percentage _percent, from 0.0 to 1.0. _percent equals _mapper.mapRange(value) and _mapper.mapDomain(_percent)
	double           _percent     = 0.0;
	
	public GenSlider(KnobDoc knob) {
		super(knob);
		addMouseListener(new MouseAdapter() { 
			public void mousePressed(MouseEvent me) {
				 sliderMouseClicked(me);
			}
		} );
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent me) {
				sliderMouseDragged(me);
			}
		});
		addMouseWheelListener(this);
	}

	/**
	 * Wraps the loaded image as the knob component, placed at the top-left and sized to the image;
	 * layout and value updates move it later. Events on the knob arrive in the knob's own
	 * coordinates, so they get their own handlers.
	 */
	public void setImage(Image image) {
		_sliderKnob = new Scalabel(image);
		_sliderCoord.setParentSize(getSize());
		// Absolute positioning for the knob.
		_sliderCoord.setAbs(0, 0, image.getWidth(null), image.getHeight(null));
		add(_sliderKnob);
	    
	    _sliderKnob.addMouseListener(new MouseAdapter() {
	    	public void mousePressed(MouseEvent me) {
	    		knobMouseClicked(me);
	    	}
	    } );
	    
	    _sliderKnob.addMouseMotionListener(new MouseMotionAdapter() {
	    	public void mouseDragged(MouseEvent me) {
	    		knobMouseDragged(me);
	    	}
	    });
	}

	public String getDebugStatus() {
		return super.getDebugStatus() + " : GenSlider d=" + _percent;
	}

	/**
	 * Reads orientation and mapping parameters, then loads the image asynchronously. The slider
	 * has no knob component until the image job runs.
	 */
	public void setParamXML_async(final TeaboyJob job) {
		super.setParamXML();
		
		// Check the vertical value.
		String s = getDoc().getParam("vertical");
		if (s != null && s.equals("true")) isVert = true;
		
		// Retrofit a linear mapper from the old style.
		Double dMin  = 0.0;
		Double dStep = 0.01;
		Double dMax  = 1.0;
		Double rMin = Misc.str2Double(getDoc().getParam("minVal" ));
		Double rStep = Misc.str2Double(getDoc().getParam("stepVal"));
		Double rMax = Misc.str2Double(getDoc().getParam("maxVal" ));
		
		if (rMin != null && rStep != null && rMax != null) {
			KnobMap map = KnobMapLinSeq.retrofit(dMin, dStep, dMax, rMin, rStep, rMax);
			_mapper.add(map);
		}
		
		// Add the Map elements of the knob definition.
		ArrayList<Element> elemList = getDoc().ElementSpan("Map");
		for (Element mapElem : elemList) {
			// A Map element that fails is reported and skipped, so the remaining maps still load.
			try {
				_mapper.add(mapElem);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The load image will call us back when it's done.
		TeaboyJob job2 = new TeaboyJob(job, null) {
			@Override
			public void run() {
				// Unpack successful result here. Without an image the slider has no knob to move,
				// and the unit still finishes loading.
				if (getResult() != null) setImage((Image)getResult());
				getParent().finish(this);
			}
		};
		
		getImage(job2, getDoc().getParam("image"));
	}

	/**
	 * Falls back to the stored document value when the mapper cannot map the current fraction.
	 */
	public String getValueView() {
		double d = _percent;
		String s = _mapper.mapDomain(d);
		if (s == null) s = getValueDoc();
		return s;
	}

	/**
	 * A stored "percent" attribute, left by the last click, stands in for a null string if it
	 * parses and maps. The result is mapped back to a fraction. Returns true even when mapping
	 * fails and only an alert is shown.
	 */
	public boolean setValueView(String s) {
		Element valElem = getValueElem();
		if (s == null && valElem.hasAttribute("percent")) {
			String dStr = valElem.getAttribute("percent");
			Double perc = Misc.str2Double(dStr);
			Log.println("Perc="+perc);
			if (perc != null) {
				String rStr = _mapper.mapDomain(perc);
				Log.println("rStr=["+rStr+"]");
				if (rStr != null) {
					s = rStr;
				}
			}
		}
		
		Double d = _mapper.mapRange(s);
		if (d != null) {
			setValueViewPercent(d);
		} else {
			Teaboy.alert("Knob "+getKnobName()+" mapRange failed!");
		}
		return true;
	}

	/**
	 * Writes both the raw fraction and its mapped value into the document. Each is skipped if it
	 * cannot be converted.
	 */
	private void setValueDocPercent(double percent) {
		Element valElem = getValueElem();
		
		String dStr = Misc.double2str(percent);
		if (dStr != null)
			valElem.setAttribute("percent", dStr);
		
		String domain = _mapper.mapDomain(percent);
		if (domain != null)
			setValueDoc(domain);
	}
	
	// Step a given number of steps.
	private void turn(int notches) {
		Log.println("notches="+notches);
		
		// A null step result leaves the value unchanged.
		String r2 = _mapper.stepDomain(_percent, notches);
		if (r2 == null) return;
		
		Double d2 = _mapper.mapRange(r2);
		Log.println("R2=["+r2+"] D2=["+d2+"]");
		setValueDocPercent(d2);
	}
	
	// Given value from 0.0 to 1.0
	private void setValueViewPercent(double percent) {
		Log.println("------------------------ Slider: "+percent);
		// Out-of-range values are clamped, not rejected.
		if (percent < 0.0) percent = 0.0;
		if (percent > 1.0) percent = 1.0;
		_percent = percent;
		// Before the image has made the knob, only the fraction is kept.
		if (_sliderKnob == null) return;
		
		// Normal position for X or Y is unchanged
		int newX = _sliderKnob.getX();
		int newY = _sliderKnob.getY();
		
		// A vertical slider gets a new Y coordinate, flipped since 0.0 is the bottom of the slider
		// but y = 0 is the top in pixel coordinates; a horizontal slider gets a new X coordinate.
		if (isVert) {
			// Move to a new Y coordinate
			newY = (int)((1.0 - percent) * (getHeight() - _sliderKnob.getHeight()));
		} else {
			// Move to a new X coordinate
			newX = (int)(percent * (getWidth() - _sliderKnob.getWidth()));
		}
		// Example: a 100 px high panel with a 20 px knob at 0.25 puts the knob top at (1 - 0.25) *
		// 80 = 60. A 200 px wide panel with a 40 px knob at 0.5 puts it at x = 80.
		_sliderKnob.setLocation(newX, newY);
	}
	
	//================================ GUI

	public void doLayout() {
		super.doLayout();
		// Nothing to place until the image has made the knob.
		if (_sliderKnob == null) return;
		// The knob's size and place are laid out first. The stored value is then re-applied, so
		// the knob position follows the new panel size.
		_sliderCoord.doLayout(getSize(), _sliderKnob);
		String s = getValueDoc();
		if (s != null) 
			setValueView(s);
	}
	
	//======== MOUSE

	public void sliderMouseClicked(MouseEvent e) {
		int y = e.getY();
		int x = e.getX();
		Log.println("-slider mouse clicked ("+x+","+y+")");
		moveKnob(x, y);
	}
	public void sliderMouseDragged(MouseEvent e) {
		int y = e.getY();
		int x = e.getX();
		Log.println("-slider mouse dragged ("+x+","+y+")");
		moveKnob(x, y);
	}
	
	public void knobMouseClicked(MouseEvent e) {
		Point pIn = e.getPoint();
		Point pOut = SwingUtilities.convertPoint(_sliderKnob, pIn, this);
		int y = (int)pOut.getY();
		int x = (int)pOut.getX();
		Log.println("-knob mouse clicked ("+x+","+y+")");
	}
	/**
	 * Converts to panel coordinates, so moveKnob sees the same frame as presses on the panel
	 * itself.
	 */
	public void knobMouseDragged(MouseEvent e) {
		Point pIn = e.getPoint();
		Point pOut = SwingUtilities.convertPoint(_sliderKnob, pIn, this);
		int y = (int)pOut.getY();
		int x = (int)pOut.getX();
		Log.println("-knob mouse dragged ("+x+","+y+")");
		moveKnob(x, y);
	}
	
	/**
	 * Wheel-up gives a negative rotation and should raise the value, hence the sign flip. Unit
	 * scrolls use the units-to-scroll count as the number of steps.
	 */
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		int notches = mwe.getWheelRotation();
		if (mwe.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			notches = mwe.getUnitsToScroll();
		}
		turn(-notches);
	}
	
	// Set a given new slider pixel position X or Y.
	// So - very simple computation: we get an absolute pixel offset and
	// convert it to a percent offset, from zero to one.
	private void moveKnob(int newX, int newY) {

        // The pointer is taken as the knob centre, and the travel is the panel span minus the knob
        // span. Example: width 200, knob 40, x = 120 gives (120 - 20) / 160 = 0.625. Vertical
        // offsets are measured from the bottom.
        int knobSpan = _sliderKnob.getWidth();
        int span = getWidth();
        double offset = newX - knobSpan/2;
        if (isVert) {
            knobSpan = _sliderKnob.getHeight();
            span = getHeight();
            offset = span - newY - knobSpan/2;
        }
        double percent = offset / (span - knobSpan);
        if (percent > 1.0) percent = 1.0;
        if (percent < 0.0) percent = 0.0;
        // Only the document value is written here; the knob component is not moved directly.
        setValueDocPercent(percent);
	}
}
