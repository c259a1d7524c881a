package com.solvevex.gear;

import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;

/**
 * A dial knob with a 2D generated rendering.
 */
public class GenDial extends KnobViewPanel
	implements MouseWheelListener, KeyListener
{
	/** Current displayed rotation in degrees. */
	private double _displayRot = 0.0;
	/** Target rotation in degrees. */
	private double _rotation = 0.0;
	/** Rotation limits in degrees. */
	private double _minRot = -360.0, _maxRot = 360.0;
	/** If true, animate rotation changes. */
	private boolean _animate = false;
	/** Distance between resized image and original. */
	private int _outsetX = 0;
	private int _outsetY = 0;
	/** Widget size relative to the knob image. */
	private double _overage = 1.0;
	/** Read out of the dial's current value. */
	private JLabel _readout = null;
	/** Rel. coordinates for LCD readout. */
	private RelativeCoords _roCoord;
	/** Contains knob label to value associations. */
	private KnobMapper _mapper = new KnobMapper();

	/** Base image, centered in the widget area. */
	private BufferedImage _sourceBI;
	/** Scaled and rotated image; rebuilt when null. */
	private BufferedImage _destBI = null;

	/**
	 * Constructor.
	 */
	public GenDial(KnobDoc _newDoc)
	{
		super(_newDoc);

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent me) {
				pointAt(me);
			}
		}); 
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if (me.getButton() != MouseEvent.BUTTON1)
					return;
				pointAt(me);
			}
		}); 
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getButton() != MouseEvent.BUTTON1)
					return;
				pointAt(me);
			}
		}); 
		
		addMouseWheelListener(this);
	}

	/**
	 * Reads the knob parameters and map elements, then loads the knob image through a child job.
	 * The caller's job is finished later by setImage, not by this method.
	 */
	public void setParamXML_async(final TeaboyJob _parentJob)
	{
		super.setParamXML();
		
		setAnimate(false);

		Double dVal;
		dVal = Misc.str2Double(getParam("overage"));
		if (dVal != null)
			_overage = dVal.doubleValue();

		// Simple linear rotation mapping from parameters.
		Double dStep = 1.0;
		Double dMin = Misc.str2Double(getParam("minRot"));
		Double dMax = Misc.str2Double(getParam("maxRot"));
		Double rMin = Misc.str2Double(getParam("minVal"));
		Double rStep = Misc.str2Double(getParam("stepVal"));
		Double rMax = Misc.str2Double(getParam("maxVal"));
		getParam("minRot");
		
		// A linear map is added only when minVal, stepVal and maxVal all parse. minRot and maxRot
		// may still be null here.
		if (rMin != null && rStep != null && rMax != null)
		{
			KnobMap map = KnobMapLinSeq.retrofit(dMin, dStep, dMax, rMin, rStep, rMax);
			_mapper.add(map);			
		}

		// Mapping XML elements
		final ArrayList<Element> elemList = getDoc().ElementSpan("Map");
		for (Element mapElem : elemList)
		{
			_mapper.add(mapElem);			
		}
		
		setAnimate(true);
		
        TeaboyJob job2 = new TeaboyJob(_parentJob, null) {
            public void run() {
                Image img = (Image) getResult();
                setImage(this, img, _overage);
            }
        };
        getKnobImage(job2);
	}

	/**
	 * A 2nd part to setParamXML that can be more async.
	 * @param _parentJob Job whose parent is finished when done.
	 * @param img Image to use.
	 * @param overage  Widget size relative to the image.
	 * Set this to 1.0 for standard knobs.
	 */
	private void setImage(final TeaboyJob _parentJob, Image img, double overage)
	{
		// An earlier step already failed, so the parent is finished without building any images.
		if (_parentJob.getError() != null)
		{
			_parentJob.finishParent();
			return;
		}
		
		if (img == null)
		{
			// A missing image marks the job as failed but still finishes the parent, so waiters
			// are released.
			_parentJob.setError("Can not locate image for knob " + getKnobName());
			_parentJob.finishParent();
			return;
		}
		
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		int widgetWidth = (int) (width * overage);
		int widgetHeight = (int) (height * overage);
		
		setSize(widgetWidth, widgetHeight);
		// The outset is half the extra widget size on each side. For example, a 100x100 image with
		// overage 1.2 gives a 120x120 widget and an outset of 10.
		_outsetX = (widgetWidth - width) / 2;
		_outsetY = (widgetHeight - height) / 2;

		// Moving up and left by the outset keeps the image where the unscaled knob sat, with the
		// margin spread around it.
		setLocation(getX() - _outsetX, getY() - _outsetY);
		
		_sourceBI = new BufferedImage(widgetWidth, widgetHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) _sourceBI.getGraphics();
		
		g2.drawImage(img, _outsetX, _outsetY, null);

		// Here we look for knob readout elements.
		for (Element roElem : getDoc().ElementSpan("Readout"))
		{
			Log.println("Found readout!");
			Point point = Misc.str2point(roElem.getAttribute("location"));
			Dimension size = Misc.str2dimension(roElem.getAttribute("size"));
			Color fgColor = Misc.str2Color(roElem.getAttribute("fgColor"));
			Color bgColor = Misc.str2Color(roElem.getAttribute("bgColor"));
			
			// A missing size falls back to 20x20 pixels, and a missing location to the corner.
			if (size == null)
				size = new Dimension(20,20);
			if (point == null)
				point = new Point(0,0);
			setReadout(point.x, point.y, size, fgColor, bgColor);
		}
		
        // Signals completion only after the source image and all readouts exist.
        _parentJob.finishParent();	
	}
	
	/**
	 * Defines a new readout that will be associated with the Dial.
	 * @param x Position in pixels.
	 * @param y Position in pixels.
	 * @param size Dimension of readout in pixels.
	 */
	public void setReadout(int x, int y, Dimension size, Color fgColor, Color bgColor)
	{
		Log.println("Found readout! size=" + size);
		_readout = new JLabel();
		if (fgColor != null)
			_readout.setForeground(fgColor);
		if (bgColor != null)
		{
			Log.println("color=" + bgColor);
			_readout.setBackground(bgColor);
			_readout.setOpaque(true);
		}
		else
			_readout.setOpaque(false);
		
		_readout.setVerticalAlignment(SwingConstants.CENTER);
		_readout.setHorizontalAlignment(SwingConstants.CENTER);
		// Readout bounds are stored relative to the current widget size so that doLayout can
		// rescale them. The parent size must be set before setAbs.
		_roCoord = new RelativeCoords();
		_roCoord.setParentSize(getSize());
		_roCoord.setAbs(x, y, x+size.width, y+size.height);
		Log.println("Found readout! " + _readout.getSize() + " @ " + _readout.getLocation());
		add(_readout);
	}
	
	public String getValueView()
	{
		double d = getRotation();
		String str = _mapper.mapDomain(d);
		if (str == null)
			str = getValueDoc();
		return str;
	}
	
	public boolean setValueView(String _valLabel)
	{
		Element valElem = getValueElem();
		
		// A stored "rot" attribute is left by the last click; it stands in only when no label is
		// passed, since a label set from the knob list, Undo or a preset must win over it.
		if (_valLabel == null && valElem.hasAttribute("rot"))
		{
			String dStr = valElem.getAttribute("rot");
			Double rotValue = Misc.str2Double(dStr);
			Log.println("Rot=" + rotValue);
			if (rotValue != null)
			{
				dStr = _mapper.mapDomain(rotValue);	
				Log.println("rStr=[" + dStr + "]");
				if (dStr != null)
					_valLabel = dStr;
			}
		}
		
		// A label with no mapping leaves the rotation unchanged, but the readout still shows the
		// label.
		Double mapped = _mapper.mapRange(_valLabel);
		if (mapped != null)
			setRotation(mapped.doubleValue());
		
		if (_readout != null)
			_readout.setText(_valLabel);
		
		return true;
	}
	
	boolean setValueDocRot(double rot)
	{
		// Update the range value with the current rot equiv.
		// It will prettyify the label later.
		Element valElem = getValueElem();
		// The exact angle is kept in the document so setValueView can recover it later.
		String dStr = Misc.double2str(rot);
		if (dStr != null)
			valElem.setAttribute("rot", dStr);
		
		String val = degreesToValue(rot);
		Log.println("val=[" + val + "] rot=" + rot);
		if (val != null)
			setValueDoc(val);
	
		return true;
	}

	protected void turn(int notches)
	{
		// convert rotation to label
		// then step label
		// then check bounds
		// then set rotation
		String R2 = _mapper.stepDomain(_rotation, notches);
		// No label at the current rotation, or no next step, means nothing changes.
		if (R2 == null)
			return;
		Double D2 = _mapper.mapRange(R2);
		Log.println("R2=[" + R2 + "] D2=[" + D2 + "]");

		setValueDocRot(D2);
	}

	public double getRotation()
	{
		return _rotation;
	}
	
	public void setRotation(double _newRot)
	{
		// Clamps to the limits, which are -360 to 360 unless changed.
		if (_newRot < _minRot)
			_newRot = _minRot;
		if (_newRot > _maxRot)
			_newRot = _maxRot;
		_rotation = _newRot;
		updateRotation();
	}

	/**
	 * Rotate the dial.
	 */
	protected void updateRotation()
	{
		// Instantly clamp _displayRot to _rotation if not animating.
		double delta = _rotation - _displayRot;
		// Differences under 5 degrees snap straight to the target. Larger ones move 5, 10 or 20
		// degrees per tick depending on distance. For example, a difference of 200 moves 20
		// degrees.
		if (_animate == false || Math.abs(delta) < 5.0)
			_displayRot = _rotation;
		else
		{
			int step = 5;
			if (Math.abs(delta) > 90.0)
				step = 10;
			if (Math.abs(delta) > 180.0)
				step = 20;
			
			if (delta < 0.0)
				_displayRot -= step;
			else
				_displayRot += step;

			Timer tim = new Timer(10, new ActionListener() {
			    public void actionPerformed(ActionEvent evt) {
			    	Log.println("Well... at least the timer worked!");
			    	updateRotation();
			    }
			});
			// Each single-shot 10 ms tick schedules the next one. The chain ends once the
			// remaining difference drops under 5 degrees.
			tim.setRepeats(false);
			tim.start();
		}
		// The rotated image is rebuilt lazily in paintComponent.
		invalidateImage();
		repaint();
	}

	private void invalidateImage()
	{
		if (_destBI != null)
			_destBI.flush();
		_destBI = null;

	}
	public boolean isAnimate()
	{
		return _animate;
	}
	
	public void setAnimate(boolean _newState)
	{
		_animate = false;
	}

	@Override
	protected Point mapScreen2Location(Point screenPoint)
	{
		Point point = new Point(screenPoint.x, screenPoint.y);
		// Offset is half of the widget size minus the image size. For example, width 120 with
		// overage 1.2 gives (120 - 100) / 2 = 10.
		int deltaW = (int) ((getWidth() - getWidth() / _overage) / 2.0);
		int deltaH = (int) ((getHeight() - getHeight() / _overage) / 2.0);
		Log.println("deltaW=" + deltaW);
		point.x += deltaW;
		point.y += deltaH;

		return point;
	}
	
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		paintComponent(g);
		
		paintChildren(g);
		paintBorder(g);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Requires setImage to have run, since _sourceBI is only assigned there.
		int width = _sourceBI.getWidth();
		int height = _sourceBI.getHeight();

		int compWidth = getWidth();
		int compHeight = getHeight();
		
		if (_destBI == null)
		{
			// Transforms concatenate, so the image is first rotated about its own center and then
			// scaled to the component size.
			AffineTransform at = new AffineTransform();
			at.scale(compWidth / (double)width, compHeight / (double)height);
			at.rotate(_displayRot * Math.PI / 180.0, width / 2.0, height / 2.0);
			BufferedImageOp bio = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
			
			_destBI = bio.filter(_sourceBI, null);
		}
		
		g.drawImage(_destBI, 0, 0, this);
	}

	/**
	 * Overides JComponent::doLayout.
	 * Called when the element needs to redraw itself after parent
	 * resize code.
	 */
	public void doLayout()
	{
		super.doLayout();
		// The cached image depends on the component size, so any layout discards it.
		invalidateImage();
		
		if (_readout != null)
			_roCoord.doLayout(getSize(), _readout);
		
		if (_readout != null)
			Log.println("Found readout! " + _readout.getSize() + " @ " + _readout.getLocation());
	}
	
	private void setBorder(JComponent comp, boolean enable)
	{
		if (enable)
		{
			comp.setBorder(new LineBorder(Color.green, 1));
		}
		else
			comp.setBorder(null);		
	}
	
	public void setHighlighted(boolean _newState)
	{
		super.setHighlighted(_newState);
		if (_readout != null)
			setBorder(_readout, _newState);
	}
	
	public String getDebugStatus()
	{
		return super.getDebugStatus() +
			" : GenDial rot=" + _rotation;
	}
	
	public boolean contains(int x, int y)
	{
		int width = getWidth();
		int height = getHeight();
		
		// Hit area is a circle whose diameter is the widget width, centered in the widget. Height
		// only places the center. For example, width 100 accepts points within 50 pixels.
		int dx = width / 2  - x;
		int dy = height / 2 - y;
		int radius2 = dx * dx + dy * dy;
		int width2 = (width * width) / 4;
		if (radius2 <= width2)
			return true;
		return false;
	}

	public String degreesToValue(double _rotation)
	{
		// Also tries the angle shifted by plus and minus 360 degrees, so a map defined over 0..360
		// still matches. For example, -90 is tried as 270.
		String label = _mapper.mapDomain(_rotation);
		// If in a null zone, try another location
		if (label == null)
			label = _mapper.mapDomain(_rotation + 360.0);
		if (label == null)
			label = _mapper.mapDomain(_rotation - 360.0);
		
		if (label == null)
			return null;
		return label;
	}
	
    public void pointAt(MouseEvent me)
    {
    	int x = me.getX();
    	int y = me.getY();
    	
    	int width = getWidth();
		int height = getHeight();
		
    	// The angle is measured clockwise from straight up. dy is negated because screen y grows
    	// downward.
    	double dx = x - width / 2;
    	double dy = -(y - height / 2);
    	double radians;
    	// Avoids dividing by zero. A point level with the center is exactly 90 or -90 degrees.
    	if (dy == 0)
    	{
    		if (dx >= 0)
    			radians = Math.PI / 2.0;
    		else
    			radians = -Math.PI / 2.0;
    	}
    	else
    		radians = Math.atan(dx / dy);
		// Truncates to whole degrees.
		int rot = (int) (radians * 180.0 / Math.PI);
		// atan covers only the upper half, so lower points are moved into the range -180..180. For
		// example, dx=1, dy=-1 gives 135, and dx=-1, dy=-1 gives -135.
		if (dy < 0)
		{
			if (dx > 0)
				rot += 180;
			else
				rot = -90 - (90 - rot);
		}
		Log.println("degrees: (" + dx + "," + dy + ") " + rot );
		
		setValueDocRot((double)rot);
    }


    public void mouseWheelMoved(MouseWheelEvent mwe)
    {
    	int notches = mwe.getWheelRotation();
    	// Unit scrolls use getUnitsToScroll, which includes the platform scroll amount, rather
    	// than the raw notch count.
    	if (mwe.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
  	        notches = mwe.getUnitsToScroll();
    	
    	// Scroll in opposite directions on left and right side of knob.
    	if (mwe.getX() > getWidth() / 2)
    		notches = -notches;
    	
    	// Scrolling up (negative wheel rotation) steps forward on the left half of the knob and
    	// backward on the right half.
    	turn(-notches);
    }

	@Override
	public void keyTyped(KeyEvent ke)
	{
		Log.println("typed");
	}

	@Override
	public void keyPressed(KeyEvent ke)
	{
		Log.println("pressed");			
	}

	@Override
	public void keyReleased(KeyEvent ke)
	{
		Log.println("released");
	}

	/**
	 * Create an editor for this GenDial Knob.
	 * @param knobDoc Document to use.
	 * @return KnobEditDefault or KnobEditCombo.
	 */
	public static KnobViewEdit createEditor(KnobDoc knobDoc)
	{
		Vector v = new Vector<String>();
		boolean needTextEdit = false;
		
		for (Element mapElem : knobDoc.ElementSpan("Map"))
		{
			// Any map whose type is not "sequence", including one with no type attribute, requires
			// free text entry in the combo editor.
			if (!mapElem.getAttribute("type").equals("sequence"))
				needTextEdit = true;

			for (Element nodeElem :TeaDoc.elementSpan(mapElem, "Node") )
			{
				if (nodeElem.hasAttribute("label"))
				{
					String name = nodeElem.getAttribute("label");
					v.add(name);
				}
			}
		}
		
		KnobViewEdit editor;
		// With no labeled nodes, the default editor is used.
		if (v.size() == 0)
			editor = new KnobEditDefault(knobDoc);	
		else
			editor = new KnobEditCombo(knobDoc, v, needTextEdit);
		
		return editor;
	}
}
