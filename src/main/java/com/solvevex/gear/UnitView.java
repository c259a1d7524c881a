package com.solvevex.gear;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;
import com.solvevex.util.Scalabel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

/**
 * Shows a unit's panel image with its knobs laid out on top.
 * Sizes are set in pixels; positions of the panel and knobs are
 * kept as relative coordinates so they follow the component size.
 */
public class UnitView
extends JComponent
implements UnitListener
{
	/** the unit shown */
	UnitDoc _unitDoc = null;
	
	/** the panel image */
	private Scalabel _panel = null;
	
	/** relative coordinates of the panel */
	private RelativeCoords _relCoord = new RelativeCoords();

	/** panel's natural size */
	private Dimension _actualSize = new Dimension(1, 1);

	/** so I know what skin this panel is under */
	private String _style = "";
	
	/** my knobs */
	private ArrayList<KnobViewPanel> _knobList = new ArrayList<KnobViewPanel>();
	
	/** for blinking the unit as an alert */
	private Timer _alertTimer = null;
	
	/** for blinking the unit as an alert */
	private boolean _blink = false;

	/**
	 * ctor
	 */
	public UnitView(UnitDoc unit)
	{
		// The view does nothing until init; the doc listener is only added once loading has
		// finished.
		_unitDoc = unit;
		Log.println("unitDoc = " + _unitDoc);
	}

	/**
	 * async init
	 */
	public void init(TeaboyJob completion, String style)
	{
		Log.println("style = [" + style + "]");
		// The style is stored first because the panel image and every knob are loaded under
		// getStyle().
		setStyle(style);

		// make my job
		TeaboyJob job2 = new TeaboyJob(completion, null) {
			public void run() { // job2
				initFinished(this);
			}}; // job2
		// This load reports progress within 10..90 of the caller's job; initFinished then sets 90
		// and finishes it.
		job2.setWindow(10, 90);
		setParamXML(job2);
	}
	private void initFinished(TeaboyJob job2)
	{
		Log.println("");
		
		// job2 was created with the caller's completion job as its parent.
		TeaboyJob completion = job2.getParent();
		completion.setProgress(90);
		
		// listen to the unitDoc
		_unitDoc.addUnitListener(this);

		// check for modification
		String modifications = _unitDoc.getGear().getModifications();
		if (modifications != null)
		{
			Misc.reportString("Gear modifications:\n" + modifications);
		}
		
		// done!
		completion.setError(job2.getError());
		completion.finish();
	}

	/**
	 * destroy -- opposite of init
	 */
	public void destroy()
	{
		// knobs
		for(KnobViewPanel knob : _knobList)
		{
			knob.destroy();
		}
		_knobList.clear();
		removeAll();
		
		// forget panel coordinates
		_relCoord = null;

		// listener
		_unitDoc.removeUnitListener(this);
		
		// alert timer
		if (_alertTimer != null)
		{
			_alertTimer.stop();
		}
		_alertTimer = null;
	}
	
	public String getStyle() { return _style; }
	public void setStyle(String style) { _style = style; }

	/**
	 * UnitListener
	 */
	public void unitEnabled(UnitEvent ue, boolean isEnabled)
	{
		Log.println(ue.getUnitName());
	}
	public void unitAlerted(UnitEvent ue, boolean isAlerted)
	{
		Log.println(ue.getUnitName());
	}
	public void unitModified(UnitEvent ue)
	{
		Log.println(ue.getUnitName());
		repaint();
	}
	public void unitValue(UnitEvent ue, String knobName, String oldValue, String newValue)
	{
		Log.println(ue.getUnitName());
		repaint();
	}
	public void unitSaved(UnitEvent ue)
	{
		repaint();
	}
	
	public UnitDoc getDoc() { return _unitDoc; }
	public String getUnitName() { return _unitDoc.getUnitName(); }
	public String toString() { return "UnitView::" + _unitDoc.getUnitName(); }
	
	/**
	 * get landscape mode
	 */
	public boolean isLandscape()
	{
		// A square panel counts as portrait.
		if (_actualSize.width > _actualSize.height)
			return true;
		else
			return false;
	}

	/** 
	 * load the panel image, then the knobs
	 * 
	 * see setParamXML2
	 */
	private void setParamXML(TeaboyJob job2)
	{
		// set size explicitly
		Log.println("unitDoc = " + _unitDoc);
		// The gear's declared size is used first; a loaded panel image replaces it with the
		// image's own size.
		Dimension size = _unitDoc.getGear().getParamSize();
		if (size != null)
		{
			setActualSize(size);
		}

		// load panel image
		{
			Log.println("loading panel...");
			job2.setNote("loading panel...");

			// make my job
			job2.setWindow(0, 70);
			TeaboyJob job3 = new TeaboyJob(job2, null) {
				public void run() { // job3
					setParamXML2(this);
				}}; // job3
			_unitDoc.getGear().getPanelImage(job3, getStyle());
		}
	}
	/**
	 * setParamXML stage 2 (load knobs)
	 */
	private void setParamXML2(TeaboyJob job3)
	{
		Log.println("got image?");
		
		// unpack job2 from job3
		TeaboyJob job2 = job3.getParent();
		
		// cancelled?
		if (job3.isCancelled())
		{
			job3.setNote("cancelled!");
			job2.finish(job3);
			return;
		}
		
		// unpack result
		Image img = (Image) job3.getResult();
		Log.println("got image = " + img);

		// got an image?
		if (img != null)
		{
			try
			{
				// init panel
				if (img != null)
				{
					_panel = new Scalabel(img);
						
					// set size explicitly
					Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
					setActualSize(size);
				}
			}
			catch (Exception e)
			{
				job2.setError("loading panel for " + _unitDoc.getUnitName());
				Misc.reportException(e, job2.getError());
				job2.finish();
				return;
			}
		} 
		job2.setNote("loading knobs...");

		// make my job
		job2.setWindow(70, 100);
		TeaboyJob job4 = new TeaboyJob(job2, null) {
			public void run() { // job4
				setParamXML3(this);
			}}; // job4
		// A copy, because loadKnobs empties the list it is given as it goes.
		LinkedList<KnobDoc> knobList = new LinkedList<KnobDoc>();
		for(KnobDoc knobDoc : _unitDoc.getKnobs())
		{
			knobList.add(knobDoc);
		}
		loadKnobs(job4, knobList);
	}
	/**
	 * Knobs load one after another. Each knob's job calls back into loadKnobs with the rest of the
	 * list, and an empty list finishes job4.
	 */
	private void loadKnobs(TeaboyJob job4, final LinkedList<KnobDoc> knobList)
	{
		if (knobList.isEmpty())
		{
			job4.finish();
			return;
		}
		
		KnobDoc knobDoc = knobList.remove();
		KnobViewPanel knobView = KnobViewPanel.create(knobDoc);
		
		// make my job
		TeaboyJob job5 = new TeaboyJob(job4, knobList, knobView) {
			public void run() { // job5
				loadKnobsFinish(this, (LinkedList<KnobDoc>) getContext(), (KnobViewPanel) getContext2());
			}}; // job5
		// When no view is created for a KnobDoc, that knob is skipped and loading moves on to the
		// next.
		if (knobView == null)
			job5.finish();
		else
			knobView.init(job5, getStyle());
	}
	private void loadKnobsFinish(TeaboyJob job5, LinkedList<KnobDoc> knobList, KnobViewPanel knobView)
	{
		// error?
		if (job5.getError() != null)
		{
			job5.finishParent();
			return;
		}

		// set the knobs
		if (knobView != null)
		{			
			addKnob(knobView);
		}
		
		// job5's parent is job4, which is shared by the whole chain.
		loadKnobs(job5.getParent(), knobList);
	}
	private void setParamXML3(TeaboyJob job4)
	{
		// unpack job2 from job4
		TeaboyJob job2 = job4.getParent();
		job2.finish(job4);
	}

	public Dimension getActualSize() { return _actualSize; }
	public void setActualSize(Dimension size)
	{
		_actualSize = size;
		// The panel spans the whole natural size, from 0,0 to width,height, measured against that
		// same size.
		_relCoord.setParentSize(size);
		_relCoord.setAbs(0, 0, size.width, size.height);
		this.setSize(size);
	}
	public void setSize(Dimension size)
	{
		super.setSize(size);
	}
	
	/**
	 * add a knob
	 */
	protected void addKnob(KnobViewPanel knobView)
	{
		// set the relative coords from the component
		Dimension size = getSize();
		RelativeCoords rc = knobView.getRelCoords();
		rc.setParentSize(size);
		int x = knobView.getLocation().x;
		int y = knobView.getLocation().y;
		rc.setAbs(x, y, x + knobView.getSize().width, y + knobView.getSize().height);

		// add the knob at index 0 (painted on top)
		add(knobView, 0);
		_knobList.add(knobView);
	}
	
	/**
	 * autoLayout the knobs
	 */
	public void doLayout()
	{
		int w = this.getWidth();
		int h = this.getHeight();
		
		super.doLayout();
		
		// With no size yet, nothing is laid out, since relative positions would collapse to zero.
		if (w == 0 || h == 0)
		{
			return;
		}
		
		// the panel...
		if (_panel != null)
		{
			_relCoord.doLayout(getSize(), _panel);
		}

		// the knobs
		for(KnobViewPanel knobView : _knobList)
		{
			RelativeCoords rc = knobView.getRelCoords();
			rc.setParentSize(getSize());
			knobView.setLocation(rc.getLocation());
			knobView.setSize(rc.getSize());
			knobView.doLayout();
		}
	}

	// parameter drawing callback
	public void paintComponent(Graphics g)
	{
		// the panel image...
		if (_panel != null)
		{
			_panel.paint(g);
		} 
	}

	public void paint(Graphics g)
	{
	    // Children are painted here so the disabled overlay below covers the knobs as well as the
	    // panel.
	    paintComponent(g);
	    paintChildren(g);

		// disabled?
		if (_unitDoc.isDisabled())
		{
		    Graphics2D g2 = (Graphics2D )g;
            int x = 0;
            int y = 0;
            int w = this.getWidth();
            int h = this.getHeight();
		    
		    // gray overlay
			Composite oldComp = g2.getComposite();
			// Gray at 70% opacity over panel and knobs, with the old composite restored so the red
			// X is fully opaque.
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
			g2.setComposite(ac);
            g2.setColor(Color.gray);
		    g2.fillRect(x, y, w, h);
		    g2.setComposite(oldComp);

		    // red X
            g2.setColor(Color.red);
		    g2.setStroke(new BasicStroke(2f));
		    g2.drawLine(x, y, x + w, y + h);
		    g2.drawLine(x + w, y, x, y + h);
		} 
		
		// border, if any
		paintBorder(g);
	} 
	
	public KnobViewPanel getKnobAt(Point p)
	{
		// my knobs...
		if (!contains(p.x, p.y))
			return null;
		
		for(KnobViewPanel knob : _knobList)
		{
			Point knobPoint = SwingUtilities.convertPoint(this, p, knob);
			if (knob.contains(knobPoint.x, knobPoint.y))
			{
				return knob;
			}
		}
		
		return null;
	}
	
	/**
	 * set alerted
	 * 
	 * this implements blinking as a red border
	 * @param enable true to start blinking, false to stop
	 */
	public void setAlerted(boolean enable)
	{
		if (enable)
		{
			Log.println("UnitView::setAlerted " + enable);
			// A blink already running is stopped, so only one timer flips the border.
			if (_alertTimer != null)
				_alertTimer.stop();
			// Each tick flips the red border, so a full on/off cycle takes 400 ms.
			_alertTimer = new Timer(200, new ActionListener() {
				public void actionPerformed(ActionEvent ae)
				{
					_blink = !_blink;
					if (_blink)
						UnitView.this.setBorder(new LineBorder(Color.red, 3));
					else
						UnitView.this.setBorder(null);
					
					UnitView.this.repaint();
				}});
			_alertTimer.start();
		}
		else
		{
			if (_alertTimer != null)
			{
				_alertTimer.stop();
			}
			_alertTimer = null;
			// A border left on by the last tick is cleared.
			UnitView.this.setBorder(null);
		}
		
		repaint();
	}
}
