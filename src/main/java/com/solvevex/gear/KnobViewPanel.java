/*
 * Abstract knob panel that places itself from its document's "location" and "size" params, writes
 * moves back to "location", and offers a right-click menu. create picks the concrete subclass by
 * reflection from the document's "type" param. init then hands a child job to the subclass's
 * setParamXML_async; when that job runs, it refreshes the view and finishes with the caller's job.
 * The popup menu is rebuilt for each trigger, and destroy unhooks the mouse listener before the
 * base class tears down.
 */
package com.solvevex.gear;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

/**
 * panel that shows a knob.
 */
public abstract class KnobViewPanel extends KnobView implements KnobListener {
  /**
   * Built lazily on a popup trigger and dropped again right after it is shown.
   */
  private JPopupMenu _popup = null;
	private RelativeCoords _relCoords = new RelativeCoords();
  private MouseListener _mouseListener;
	private String _style = "";
  /**
   * Holds this panel's own copy of the last size read from the "size" param, and stays 1x1 until
   * one is set.
   */
  private Dimension _knobSize = new Dimension(1,1);

	public KnobViewPanel(KnobDoc knobDoc) {
		super(knobDoc);
    // Both press and release are checked because platforms differ in which of the two reports
    // isPopupTrigger. The listener is kept in a field so destroy can remove it.
    addMouseListener(_mouseListener = new MouseAdapter() {
			public void mousePressed(MouseEvent me) { maybeShowPopup(me); }
			public void mouseReleased(MouseEvent me) { maybeShowPopup(me); }
		});
	}

  /**
   * Initialize the view of the knob.
   * @param style gear style
   */
 	public void init(final TeaboyJob job, String style) {
    // Stored before loading starts because getImage passes this style to the gear when fetching
    // images.
    _style = style;
    // The subclass runs this child job once its params are loaded, so updateView sees them; the
    // job then reports completion to the parent job.
    TeaboyJob con_job = new TeaboyJob(job,null) {
				public void run() {
          updateView();
          getParent().finish(this);
        }
      };

    setParamXML_async(con_job);
  }

  public void destroy() {
    removeMouseListener(_mouseListener);
    _mouseListener = null;
    _popup = null;
    super.destroy();
  }
  
  public void mouseExited2(MouseEvent me) {
    Log.println(getKnobName());
  }

  public void mouseEntered2(MouseEvent me) {
    Log.println(getKnobName());
    Log.println(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)+"");
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
    
	static KnobViewPanel create(KnobDoc knobDoc) {
    // The type names a class in this package, so a type X loads com.solvevex.gear.X.
    String knobType = knobDoc.getParamReverse("type");
    KnobViewPanel knob = null;
    try {
      // Any failure in these steps lands in the catch and is reported there: an unknown class, no
      // public constructor taking a KnobDoc, a constructor that throws, or a class that is not a
      // KnobViewPanel.
      Class cls = Class.forName("com.solvevex.gear."+knobType);
      Constructor<KnobViewPanel> con = cls.getConstructor(new Class[]{KnobDoc.class});
      knob = con.newInstance(knobDoc);
    } catch(Exception e) {
      Misc.reportException(e, "Can not load knob!"+
        " gear=["+knobDoc.getUnit().getGearName()+"]"+
        " name="+knobDoc.getKnobName()+
        " type=[" + knobType + "]");
    }
    // Null when loading failed, so callers must check the result.
    return knob;
  }

	/**
		Initialize knob params.
	*/
  public abstract void setParamXML_async(TeaboyJob con_job);

  public void setParamXML() {
		// The location is applied unconditionally; the size is applied only when the param is
		// present and parses to a non-null Dimension.
		Point point = Misc.str2point(getDoc().getParam("location"));
    setLocation(point);
		String sizeText = getDoc().getParam("size");
		if (sizeText!=null) {
			Dimension size = Misc.str2dimension(sizeText);
			if (size!=null) {
				setSize(size);
        setKnobSize(size);
      }
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
 	}

	public RelativeCoords getRelCoords() {
		return _relCoords;
	}

  private void createPopup() {
    _popup = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("Get Info");
    menuItem.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ae) {doKnobInfo(ae);}});
    _popup.add(menuItem);
    menuItem = new JMenuItem("Edit");
    menuItem.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ae) {doKnobEdit(ae);}});
    _popup.add(menuItem);
  }

  public void maybeShowPopup(MouseEvent me) {
    if (me.isPopupTrigger()) {
      if (_popup==null) {
        createPopup();
      }
      _popup.show(me.getComponent(), me.getX(), me.getY());
      // Clearing the reference makes the next trigger build a fresh menu.
      _popup = null;
    }
  }
  
  // The event comes from the popup's menu item; the knob is this panel.
  private void doKnobInfo(ActionEvent ae) {
    Log.println(ae.getSource()+"");
    JOptionPane.showMessageDialog(this,
      "If you don't know what this knob does, then YOU are the the teaboy!",
      "Really?", JOptionPane.WARNING_MESSAGE);
  }
    
  private void doKnobEdit(ActionEvent ae) {
    JOptionPane.showMessageDialog(this,
      "Use the mouse for now!",
      "Really?", JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Retrieve an image associated with this gear.
   * @param relPath relative path to image
   */
  public void getImage(TeaboyJob job, String relPath) {
    // The wrapper appends the knob name to any error from the gear's image load, so the message
    // says which knob failed, and then finishes with the parent job.
    TeaboyJob con_job = new TeaboyJob(job,null) {
				public void run() {
          String err = getError();
          if (err != null) {
            setError(err + " knob="+getKnobName());
          }
          getParent().finish(this);
        }
      };
    // Images are resolved through the owning gear using the style stored by init.
    getDoc().getUnit().getGear().getImage(con_job, relPath, _style);
  }
  
  public void getKnobImage(TeaboyJob job) {
    String relPath = getParam("image");
    getImage(job, relPath);
  }

  public Dimension getKnobSize() {
    return _knobSize;
  }

  public void setKnobSize(Dimension size) {
    // Cloned so that later changes to the caller's Dimension leave the stored size alone.
    _knobSize = (Dimension)size.clone();
  }

  /**
   * The border is painted after the children, so a highlight border from setHighlighted stays on
   * top of child components.
   */
  public void paint(Graphics g) {
    paintComponent(g);
    paintChildren(g);
    paintBorder(g);
  }

  public String getDebugStatus() {
    String locStr = getParam("location");
    String sizeStr = getParam("size");
    return "Knob "+
      "\""+getKnobName()+"\" "+
      "at "+locStr+" size("+sizeStr+")";
  }

  /**
   * Identity mapping here; subclasses can override it to turn panel coordinates into the stored
   * location.
   */
  protected Point mapScreen2Location(Point screenPoint) {
    return new Point(screenPoint.x, screenPoint.y);
  }
    
  /**
   * Clamps to the parent's bounds. With a parent 300 wide, x=350 becomes 298 and x=-5 becomes 0; y
   * is clamped the same way against the parent height.
   */
  public void relocate(int x, int y) {
    x = Math.max(x, 0);
    x = Math.min(x, getParent().getWidth()-2);

    y = Math.max(y, 0);
    y = Math.min(y, getParent().getHeight()-2);

    _relCoords.setX(x);
    _relCoords.setY(y);
    revalidate();
    Point point = mapScreen2Location(new Point(x,y));
    // The mapped point is saved as the "location" param, the same one setParamXML reads back.
    setParam("location", Misc.point2str(point));
  }
  
  /**
   * A 1-pixel green border when enabled; null removes it.
   */
  public void setHighlighted(boolean enable) {
    if (enable) {
      setBorder(new LineBorder(Color.green, 1));
    } else {
      setBorder(null);
    }
  }
}
