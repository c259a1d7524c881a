/*
 * Shows one UnitView under a transparent Glass layer that takes all mouse input and re-dispatches
 * it to the deepest component under the pointer. setUnit installs the unit and puts the glass back
 * on top, and doLayout sizes the unit from getPreferredSize: either scaled to fit the panel, or at
 * actual size and placed from the document's "locationHint". A press records its target in
 * _capturedComponent, so drags and the release go to that same component. A drag whose target is
 * the unit itself pans the unit. While editing, Alt-drags move the current knob instead, and the
 * current knob is highlighted, framed by red guide lines and reported through the status DataKey.
 */
package com.solvevex.CalleLio;

import com.solvevex.gear.KnobViewPanel;
import com.solvevex.gear.UnitView;
import com.solvevex.util.DataKey;
import com.solvevex.util.DefaultDataKey;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class GearEditorOld extends JPanel implements MouseListener,
    MouseMotionListener,
    MouseWheelListener
{
    /**
     * Null until setUnit installs a unit; most methods return early while it is null.
     */
    private UnitView _unit =null;
    private Glass _glass;
    DataKey _statusDataKey = new DefaultDataKey("status");
    private KnobViewPanel _currentKnob = null;
    /**
     * Last pointer position on the glass, used to turn successive drag events into deltas.
     */
    private int _savedGlassX = 0, _savedGlassY=0;
    /**
     * Alt held while editing marks a press or drag as an edit gesture rather than a normal event.
     */
    private int _editMask = MouseEvent.ALT_DOWN_MASK;
    private boolean _editing = false;
    private boolean _actualSizeMode = false;
    /**
     * Set on press and cleared on release; while non-null, mapToComponent skips hit-testing and
     * sends every event here.
     */
    private Component _capturedComponent = null;
    private Cursor _grabCursor;

    public GearEditorOld() {
        // Null layout, so doLayout alone positions the unit and the glass.
        setLayout(null);
        _glass = new Glass();
        _glass.setLocation(0,0);
        _glass.setVisible(true);
        // Index 0 is the top of the z-order, so the glass receives mouse events before the unit
        // under it.
        add(_glass, 0);
        _glass.addMouseListener(this);
        _glass.addMouseMotionListener(this);
        _glass.addMouseWheelListener(this);
        setActualSizeMode(false);
        setVisible(true);

        // Alt+F4 toggles a periodic debug repaint
        
        AbstractAction debugAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                Log.println("############### DEBUG!!! #############");
                // The same shortcut starts the 500 ms repaint timer or, if it is running, stops
                // and drops it.
                if (_debugTimer == null) {
                    _debugTimer = new Timer(500, new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            Log.println("Teaboy is Debugging!!! ");
                            invalidate(); 
                            revalidate();
                            repaint();
                            _debugFlag = !_debugFlag;
                        }
                    });
                    _debugTimer.start();
                } else {
                    _debugTimer.stop();
                    _debugTimer = null;
                }
            }
        };
        getActionMap().put("debug",debugAction);        
        // WHEN_IN_FOCUSED_WINDOW lets the shortcut fire while any component in the window has
        // focus.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4,KeyEvent.ALT_MASK), "debug");

        // load a cursor

        URL path = getClass().getResource("/images/df_cursor_grab2.png");
        ImageIcon icon;
        // Any exception while building the icon becomes a RuntimeException naming the path, so
        // construction fails instead of leaving the cursor unset.
        try {
            Log.println("#################### path=" + path);
            icon = new ImageIcon(path);
            Log.println("#################### icon=" + icon);
        } catch (Exception e) {
            RuntimeException e2 = new RuntimeException("Oh poop!  Can't load \"" + path + "\"");
            throw e2;
        }
        Point hotSpot = new Point(0,0);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        _grabCursor = toolkit.createCustomCursor(icon.getImage(), hotSpot, "grabber");
    }

    /**
     * Detaches the listeners, removes the children and stops the debug timer if it is running.
     */
    public void destroy() {
        _glass.removeMouseListener(this);
        _glass.removeMouseMotionListener(this);
        _glass.removeMouseWheelListener(this);
        removeAll();
        if (_debugTimer != null) _debugTimer.stop();
    }

    public void setUnit(UnitView unit) {
        // removeAll also removes the glass, which is why it is re-added at index 0 after the unit;
        // with a null unit the panel stays empty.
        removeAll();
        // Cleared so a knob from the previous unit is not kept as current.
        _currentKnob = null;
        _unit = unit;
        if (_unit==null)
            return;
        add(_unit);
        setActualSizeMode(_actualSizeMode);
        add(_glass, 0);
        doLayout();
    }

    public void doLayout() {        
        if (_unit == null)
            return;
        // The unit is sized to the preferred size, not the panel size, so in fit mode it keeps its
        // aspect ratio.
        Dimension size = getPreferredSize();
        _unit.setSize(size);
        if (_actualSizeMode) {
            _unit.setLocation( getActualLocation() );
        } else {
            _unit.setLocation(new Point(0, 0));
        }
        // The glass covers the whole panel, so it also catches points outside the unit.
        _glass.setSize(getSize());
    }

    public Dimension getPreferredSize() {
        // Fit size to parent (and scale up if necessary)
        if (_unit == null) {
            return super.getPreferredSize();
        }

        // Real size
        Dimension unitSize = _unit.getActualSize();
        if (_actualSizeMode)
            return unitSize;

        int unitW = unitSize.width;
        int unitH = unitSize.height;

        // Fit to surroundings
        int sheetW = getWidth();
        int sheetH = getHeight();

        // How much do we have to scale it?
        double scaleX = (double) sheetW/unitW;
        // Taking the smaller ratio keeps the whole unit visible. Example: panel 800x400, unit
        // 400x400 gives scaleX 2 and scaleY 1, so scale 1 and a 400x400 result.
        double scaleY = (double) sheetH/unitH;
        double scale = scaleX;
        if (scaleY<scale)
            scale = scaleY;

        int w = (int)(scale*unitW);
        int h = (int)(scale*unitH);
        return new Dimension(w,h);
    }

    private Point getActualLocation() {
        // Falls back to the origin when the hint is missing or Misc.str2point cannot parse it.
        String s = _unit.getDoc().getValueAttr("locationHint");
        if (s != null) {
            Point loc = Misc.str2point(s);
            if (loc != null) {
                return loc;
            }
        }
        return new Point(0,0);
    }

    /**
     * Stores the pan position in the unit's document so the next doLayout in actual-size mode
     * restores it.
     */
    private void setActualLocation(Point loc) {
        String s = Misc.point2str(loc);
        _unit.getDoc().setValueAttr("locationHint", s);
    }

    public DataKey getStatusData() {
        return _statusDataKey;
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (_unit==null)
            return;        
        // Knob coordinates are relative to the unit, so the unit offset is added. Four red lines
        // span the unit's full width and height just outside the knob's edges.
        if (_editing && _currentKnob != null) {
            int x =_currentKnob.getX() + _unit.getX();
            int y = _currentKnob.getY() + _unit.getY();
            int w = _currentKnob.getWidth();
            int h = _currentKnob.getHeight();
            int x1 = _unit.getX();
            int x2 = _unit.getX() + _unit.getWidth();
            int y1 = _unit.getY();
            int y2 = _unit.getY() + _unit.getHeight();
            g2.setColor(Color.red);
            g2.drawLine(x-1,y1,x-1,y2);
            g2.drawLine(x+w,y1,x+w,y2);
            g2.drawLine(x1,y-1,x2,y-1);
            g2.drawLine(x1,y+h,x2,y+h);
        }
    }

    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (_unit==null)
            return;
        // Precedence: an alerted document paints red, else editing paints green, else white.
        Color background = Color.white;
        if (_editing)
            background = Color.green;
        if (_unit.getDoc().isAlerted() )
            background = Color.red;
        g.setColor(background);
        g.fillRect(0,0,getWidth(),getHeight());
        // Children are painted before paintComponent so the knob guide lines land on top of the
        // unit.
        paintChildren(g2);
        paintComponent(g2);
        paintBorder(g2);
    }

    /**
     * Only sets the flag; highlight and background change on the next setCurrentKnob or repaint.
     */
    public void setEditable(boolean enable) {
        _editing = enable;
    }

    public void setActualSizeMode(boolean doActual) {
        _actualSizeMode= doActual;
        invalidate();
        revalidate();
        repaint();
    }


    //
    // MouseMotionListener interface
    //

    public void mouseMoved(MouseEvent me) {
        redirectMouseEvent(me);
    }


    public void mouseDragged(MouseEvent me) {

        // Delta
        int deltaX = me.getX() - _savedGlassX;
        int deltaY = me.getY() - _savedGlassY;
        _savedGlassX = me.getX();
        _savedGlassY = me.getY();
        // Edit gestures move the knob and are never forwarded to the unit.
        if (_editing && (me.getModifiersEx() & _editMask) != 0) {
            Log.println("!!!!!! Intercepted mouse drag at " + me.getPoint());
            if (_currentKnob != null) {
                Log.println("******* moved " + deltaX + "," + deltaY);
                _currentKnob.relocate(deltaX, deltaY);
                // Re-running setCurrentKnob refreshes the status text after the move.
                setCurrentKnob(_currentKnob);                
                repaint();
            }
            return;
        }

        if (_capturedComponent == _unit && _unit != null) {
            int oldX = _unit.getX();
            int oldY = _unit.getY();
            int newX = oldX+deltaX;
            int newY = oldY+deltaY;
            // Clamps so the unit edge never comes inside the panel. Example: panel 500 wide and
            // unit 800 allows newX from -300 to 0; a unit narrower than the panel always ends at
            // 0.
            newX = Math.max( newX, getWidth()-_unit.getWidth() );
            newY = Math.max( newY, getHeight()-_unit.getHeight() );
            newX =Math.min(newX,0);
            newY =Math.min(newY,0);
            Point loc = new Point(newX,newY);
            setActualLocation(loc);
            _unit.setLocation(newX,newY);
            invalidate();
            revalidate();
            repaint();
        }
        // The drag is still forwarded after a pan.
        redirectMouseEvent(me);
    }


    //
    // MouseListener interface
    //

    public void mouseEntered(MouseEvent me) {
        redirectMouseEvent(me);
    }


    public void mouseExited(MouseEvent me) {
        redirectMouseEvent(me);
    }


    public void mousePressed(MouseEvent me) {
        // Saved even for an intercepted Alt press, so the first edit drag's delta starts from the
        // press point.
        _savedGlassX = me.getX();
        _savedGlassY = me.getY();
        // While editing, an Alt press is neither forwarded nor captured.
        if (_editing && (me.getModifiersEx() & _editMask) != 0) {
            Log.println("!!!!!! Intercepted mouse press at " + me.getPoint());
            return;
        }
        // Null when nothing lies under the point, in which case later drags are hit-tested again.
        _capturedComponent = redirectMouseEvent(me);
    }


    public void mouseReleased(MouseEvent me) {
        // Forwarded before the capture is cleared, so the release reaches the component that got
        // the press.
        redirectMouseEvent(me);
        _capturedComponent = null;
    }


    public void mouseClicked(MouseEvent me) {
        redirectMouseEvent(me);
    }

    public void mouseWheelMoved(MouseWheelEvent mwe) {
        redirectMouseWheelEvent(mwe);
    }


    /** Convert this event into a mouse event targeted at the deepest
     *  component.
     */

    public Component redirectMouseEvent(MouseEvent me)  {

        // Get the target component
        Point pIn = me.getPoint();
        Point pOut = new Point();
        Component comp = mapToComponent(pIn, pOut);
        if (comp != null) {
            // The copy keeps the id, time, modifiers and click count but uses the target as source
            // and coordinates converted to it. The target is returned so mousePressed can capture
            // it.
            MouseEvent me2 = new MouseEvent( comp, me.getID(), me.getWhen(),
                  me.getModifiers(), pOut.x, pOut.y, me.getClickCount(), me.isPopupTrigger());
    	
            comp.dispatchEvent(me2);
        }
        return comp;
    }


    /** Redirect the wheel event
     */
    public void redirectMouseWheelEvent(MouseWheelEvent mwe) {

        // Get the target component
        Point pIn = mwe.getPoint();
        Point pOut = new Point();
        Component comp = mapToComponent(pIn, pOut);
        if (comp != null) {
            // Same routing as redirectMouseEvent, with the scroll type, amount and rotation
            // copied.
            MouseWheelEvent mwe2 = new MouseWheelEvent( comp, mwe.getID(), mwe.getWhen(), mwe.getModifiers(), pOut.x, pOut.y, mwe.getClickCount(),mwe.isPopupTrigger(),mwe.getScrollType(), mwe.getScrollAmount(), mwe.getWheelRotation());
            comp.dispatchEvent(mwe2);
        }
    }


    /**
     * pOut is an output parameter that receives the point in the returned component's coordinates.
     */
    public Component mapToComponent(Point pIn, Point pOut) {

        Component comp = null;

        if (_unit==null)
            return null;

        // Hit-testing also updates the current knob, so plain mouse moves change the highlight and
        // status.
        if (_capturedComponent == null) {

            // Get the knob component for current point
            Point p2 = SwingUtilities.convertPoint(this,pIn,_unit);
            // Null here means the point is outside the unit, so the event is dropped.
            Component compKnob = _unit.getComponentAt(p2.x, p2.y);
            if (compKnob==null)
                return null;                
            if (compKnob instanceof KnobViewPanel) {
                KnobViewPanel knob = (KnobViewPanel) compKnob;
                setCurrentKnob(knob);
            } else {
                setCurrentKnob(null);
            }

            // The target component despite the glass layer
            Point p3 = SwingUtilities.convertPoint( this,pIn,compKnob);
            // Looks inside the knob so its inner controls, not the knob panel, get the event.
            comp = SwingUtilities.getDeepestComponentAt( compKnob, p3.x, p3.y);
            if (comp == null)
                return null;
        } else {
            // While captured, events keep going to the pressed component even after the pointer
            // leaves it.
            comp = _capturedComponent;
        }

        // Coords of point in that comp
        Point p4 = SwingUtilities.convertPoint(this, pIn, comp);

        pOut.x = p4.x;
        pOut.y = p4.y;

        // Done
        return comp;
    }

    private void setCurrentKnob(KnobViewPanel knob) {
        // Highlight changes and the repaint happen only when the knob actually changes, and
        // highlights change only while editing.
        if (knob != _currentKnob) {
            if (_editing) {
                if (_currentKnob != null)
                    _currentKnob.setHighlighted(false);
                if (knob != null)
                    knob.setHighlighted(true);
            }
            repaint();
        }
        _currentKnob = knob;
		    
        // Set status
        if (_currentKnob==null) {
            _statusDataKey.setValue("No knob");
            setCursor(_grabCursor);
            return;            
        }
        setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
            
        String s = knob.getDebugStatus();
        // Outside edit mode the status keeps its previous text when a knob is hovered.
        if (_editing) {
            _statusDataKey.setValue(s);
        }
    }

    /**
     * Non-null only while the Alt+F4 periodic repaint is running.
     */
    protected Timer _debugTimer = null;
    protected boolean _debugFlag = false;
}
