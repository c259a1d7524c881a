package com.solvevex.gear;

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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

// GearEditor is the panel that is displayed when you are editing plugin
// gear. It is really a fancy unit container.  It doesn't know about the
// contents of the UnitView, it just displays it.
public class GearEditor extends JPanel
    implements     
    MouseListener, MouseMotionListener, MouseWheelListener {
    private UnitView    _unit = null;
    private Glass    _glass;
    DataKey            _statusDataKey;
    private KnobViewPanel _currentKnob = null;
    private int        _savedGlassX = 0, _savedGlassY = 0;
    private int        _editMask = InputEvent.ALT_DOWN_MASK;
    private boolean    _editing = false;    //can edit contents?
    private boolean    _actualSizeMode = false;    //use actual sizing of unitView?
    private Component  _capturedComponent = null;
    private Cursor     _grabCursor;
    protected Timer      _debugTimer = null;
    protected boolean    _debugFlag = false;
    
    // The glass sits on the top of the component space to intercept all
    // mouse events and redirect them to components in the layered space
    // below it.
    private class Glass extends JLabel {
        public Glass() {
        }
    }//Glass

    //Constructor
    public GearEditor() {
        _statusDataKey = new DefaultDataKey("status");
            
        // With no layout manager, positions and sizes come only from doLayout().
        setLayout(null);

        //place the glass on top
        _glass = new Glass();
        _glass.setLocation(0, 0);
        _glass.setVisible(true);

        // Index 0 is the top of the z-order, so the glass is hit first by the mouse and painted
        // over the unit.
        add(_glass, 0);

        //listen to the glass
        _glass.addMouseListener(this);
        _glass.addMouseMotionListener(this);
        _glass.addMouseWheelListener(this);

        setActualSizeMode(_actualSizeMode);
        setVisible(true);

        // Alt+F4 toggles a timer that repeatedly relayouts and repaints.
        AbstractAction debugAction = new AbstractAction() {
                public void actionPerformed(ActionEvent ae) {
                    Log.println("############### DEBUG!!! #############");
                    if(_debugTimer == null) {
                        // The first Alt+F4 starts a 500 ms relayout and repaint loop; the next one
                        // stops and drops it.
                        _debugTimer =
                            new Timer(500,
                                                  new ActionListener() {
                                                      public void actionPerformed(ActionEvent ae) {
                                                          Log.println("Teaboy is Debugging!!! ");
                                                          invalidate();
                                                          revalidate();
                                                          repaint();
                                                          _debugFlag = !_debugFlag;
                                                      }
                                                  });
                        _debugTimer.start();
                    }
                    else {
                        _debugTimer.stop();
                        _debugTimer = null;
                    }
                }//end actionPerformed
                      };
        
        getActionMap().put("debug", debugAction);
        // WHEN_IN_FOCUSED_WINDOW lets the key work while any component in the window has focus,
        // not only this panel.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                                                           KeyStroke.getKeyStroke(KeyEvent.VK_F4,
                                                                                  InputEvent.ALT_MASK), "debug");
        final URL path =
            this.getClass().getResource("/images/df_cursor_grab2.png");
        ImageIcon icon;
        // new ImageIcon(null) throws when the resource is missing; that is rethrown so
        // construction fails at once.
        try {
            Log.println("#################### path=" + path);
            icon = new ImageIcon(path);
            Log.println("#################### icon=" + icon);
        } catch(Exception ex) {
            RuntimeException err =
                new RuntimeException("Oh poop!  Can't load \"" + path + "\"");
            throw err;
        }
        // The hot spot is the image's top-left pixel.
        Point hotSpot = new Point(0, 0);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        _grabCursor = toolkit.createCustomCursor(icon.getImage(), hotSpot,
                                                 "grabber");
    }//end constructor

    //Call the destructor when you're through with the class so that the
    //memory will be released and events won't reference freed objects.
    public void destroy() {
        // removeAll() also removes the glass; a later setUnit() adds it back.
        _glass.removeMouseListener(this);
        _glass.removeMouseMotionListener(this);
        _glass.removeMouseWheelListener(this);
        removeAll();
        if(_debugTimer != null) _debugTimer.stop();
    }//end destroy()
    
    public void finalize() {
    }
    
    /*********************** Unit Manipulation ********************/
    
    //Set the unit that will be edited by the GearEditor.
    //The state of this GearEditor is reset.  If "unit" is null, then
    //the editor will be emptied.
    public void setUnit(UnitView unit)  {
        // removeAll() removes the glass as well; for a null unit the panel is left with no
        // children at all.
        removeAll();
        _currentKnob = null;
        _unit = unit;
        if(_unit == null)
            return;
        add(_unit);
        setActualSizeMode(_actualSizeMode);
        // The glass is re-added after the unit, at index 0, to stay above it and keep receiving
        // mouse events.
        add(_glass, 0);
        doLayout();
    }//end setUnit()
    
    //Size and place the unit and the glass.
    public void doLayout(){
        if(_unit == null)
            return;
        //resize the unit to the preferred size
        Dimension size = this.getPreferredSize();
        // In actual size mode the unit goes to its stored locationHint; otherwise it is pinned to
        // the top-left corner.
        _unit.setSize(size);
        if(_actualSizeMode)
            _unit.setLocation(getActualLocation());
        else
            _unit.setLocation(new Point(0, 0));
        
        //cover the whole panel with the glass.
        _glass.setSize(getSize());
    }//end doLayout()
    
    // The preferred size is used by doLayout() to size the unit: the
    // unit's actual size in actual size mode, otherwise the unit scaled
    // to fit this panel.
    public Dimension getPreferredSize() {
        if(_unit == null)
            return super.getPreferredSize();
        // In fit mode the smaller scale wins, e.g. unit 400x200 in an 800x300 panel: scaleX 2.0,
        // scaleY 1.5, so 600x300.
        Dimension unitSize = _unit.getActualSize();
        if(_actualSizeMode)
            return unitSize;
        
        // When _actualSizeMode is false, we have to compute
        // a size that preserves the aspect ratio of _unit but
        // is as large as possible within this panel.
        // "scale" is the scale factor.
        int unitW = unitSize.width;
        int unitH = unitSize.height;
        int sheetW = getWidth();
        int sheetH = getHeight();
        double scaleX = ((double)sheetW)/((double)unitW);
        double scaleY = ((double)sheetH)/((double)unitH);
        double scale = scaleX;
        if(scaleY < scale)
            scale = scaleY;
        // The cast truncates, so the fitted size can be up to one pixel short of the panel.
        int w = (int)(scale*unitW);
        int h = (int)(scale*unitH);
        return new Dimension(w, h);
    }//end getPreferredSize()
    
    //Get the location of the unit within the sheet.
    private Point getActualLocation() {
        // A missing or unparsable locationHint places the unit at the origin.
        String s = _unit.getDoc().getValueAttr("locationHint");
        if(s != null) {
            Point p = Misc.str2point(s);
            if(p!=null)
                return p;
        }
        return new Point(0, 0);
    }

    private void setActualLocation(Point p) {
        String s = Misc.point2str(p);
        _unit.getDoc().setValueAttr("locationHint", s);
    }
    
    /***************************** Status ***********************************/
    public DataKey getStatusData() {
        return _statusDataKey;
    }

    /****************************** Painting *************************************/
    //Over ride this method to add heads-up-displays, etc.
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        if(_unit == null)
            return;
        // Red guide lines are drawn one pixel outside each edge of the current knob and span the
        // whole unit, in edit mode only.
        if(_editing && _currentKnob != null) {
            int x = _currentKnob.getX() + _unit.getX();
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
    }//end paintComponent()
    
    /**
     * Alerted red overrides editing green. Children are painted before paintComponent() so the
     * guide lines lie over the knobs.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        if(_unit == null)
            return;
        Color background = Color.white;
        if(_editing)
            background = Color.green;
        if(_unit.getDoc().isAlerted())
            background = Color.red;
        g.setColor(background);
        g.fillRect(0, 0,getWidth(), getHeight());

        //paintChildren() will paint the unit and the glass.
        paintChildren(g2);
        paintComponent(g2); //do the heads-up-display, etc.
        paintBorder(g2);    //for completeness mostly
    }//end paint()

    
    //False for viewing the unit, which is the default.
    //True for editing the unit, which means to enter the edit state,
    //which can intercept mouse events and move knobs.
    public void setEditable(boolean enable) {
        _editing = enable;
        // Leaving edit mode ends the hover highlight and the green background.
        if(!enable && _currentKnob != null) _currentKnob.setHighlighted(false);
        repaint();
    }

    //The actual size mode will cause the editor to display the _unit
    //at its actual size.
    //If actualMode == false, then the size of "_unit" must be set by
    //the the doLayout() and getPreferredSize() methods to make it fill
    //the entire sheet.
    public void setActualSizeMode(boolean doActual) {
        _actualSizeMode = doActual;
        invalidate();
        revalidate();
        repaint();
    }//end setActualSizeMode()
    
    /********************* MouseEvent Handling ************************/
    public void mouseMoved(MouseEvent me) {
        redirectMouseEvent(me);
    }
    
    public void mouseDragged(MouseEvent me) {
        // Deltas are measured from the previous event and the saved position is updated every
        // time, so each drag event moves by its own increment.
        int deltaX = me.getX() - _savedGlassX;
        int deltaY = me.getY() - _savedGlassY;
        _savedGlassX = me.getX();
        _savedGlassY = me.getY();
        
        // An Alt-drag in edit mode moves the current knob and is not forwarded to the components
        // below.
        if(_editing && (me.getModifiersEx() & _editMask) != 0) {
            Log.println("!!!!!! Intercepted mouse drag at " + me.getPoint());
            if(_currentKnob != null) {
                Log.println("******* moved " + deltaX + "," +deltaY);
                _currentKnob.relocate(_currentKnob.getX() + deltaX,
                                      _currentKnob.getY() + deltaY);
                // Called again after the move to refresh the status text and cursor.
                setCurrentKnob(_currentKnob);
                repaint();
            }
            return;
        }

        // The unit itself is captured when the press landed on it outside any child; dragging then
        // pans the unit.
        if(_capturedComponent == _unit && _unit != null) {
            int oldX = _unit.getX();
            int oldY = _unit.getY();
            int newX = oldX + deltaX;
            int newY = oldY + deltaY;
            // Clamped so no gap opens at the right or bottom edge, e.g. panel 500 wide and unit
            // 800: x stays in -300..0. A unit smaller than the panel stays at 0.
            newX = Math.max(newX, getWidth() - _unit.getWidth());
            newY = Math.max(newY, getHeight() - _unit.getHeight());
            newX = Math.min(newX, 0);
            newY = Math.min(newY, 0);
            Point p = new Point(newX, newY);

            // Stored as locationHint so doLayout() puts the unit back in the same place.
            setActualLocation(p);
            _unit.setLocation(newX, newY);
            invalidate();
            revalidate();
            repaint();
        }
        redirectMouseEvent(me);
    }
    
    public void mouseEntered(MouseEvent me) {
        redirectMouseEvent(me);
    }
    
    public void mouseExited(MouseEvent me) {
        redirectMouseEvent(me);
    }
    
    public void mousePressed(MouseEvent me) {
        _savedGlassX = me.getX();
        _savedGlassY = me.getY();
        // An Alt-press captures nothing, so the drag that follows is handled by the Alt branch
        // alone.
        if((me.getModifiersEx() & _editMask) != 0) {
            Log.println("!!!!!! Intercepted mouse press at " + me.getPoint());
            return;
        }
        // The component under the press gets all later events until release, even after the
        // pointer leaves it.
        _capturedComponent = redirectMouseEvent(me);
    }
    
    public void mouseReleased(MouseEvent me) {
        redirectMouseEvent(me);
        // The release is forwarded before the capture is cleared so the captured component still
        // receives it.
        _capturedComponent = null;
    }
    
    public void mouseClicked(MouseEvent me) {
        redirectMouseEvent(me);
    }
    
    public void mouseWheelMoved(MouseWheelEvent mwe) {
        redirectMouseWheelEvent(mwe);
    }

    //Redirect the MouseEvent to under the glass, as if someone is
    //clicking on the stuff under it.
    //Return the deepest component receiving the event.
    public Component redirectMouseEvent(MouseEvent me) {
        Point pIn =  me.getPoint();
        Point pOut = new Point();
        Component comp = mapToComponent(pIn, pOut);
        if(comp != null) {
            // Only the target and coordinates change; time, modifiers and click count are copied
            // from the glass event.
            MouseEvent redirected = new MouseEvent(
                                                   comp,
                                                   me.getID(),
                                                   me.getWhen(),
                                                   me.getModifiers(),
                                                   pOut.x,
                                                   pOut.y,
                                                   me.getClickCount(),
                                                   me.isPopupTrigger());
            comp.dispatchEvent(redirected);
        }
        return comp;
    }

    //Redirect the mouse wheel event
    public void redirectMouseWheelEvent(MouseWheelEvent mwe) {
        Point pIn =  mwe.getPoint();
        Point pOut = new Point();
        Component comp = mapToComponent(pIn, pOut);
        if(comp != null) {
            MouseWheelEvent redirected = new MouseWheelEvent(
                                                             comp,
                                                             mwe.getID(),
                                                             mwe.getWhen(),
                                                             mwe.getModifiers(),
                                                             pOut.x,
                                                             pOut.y,
                                                             mwe.getClickCount(),
                                                             mwe.isPopupTrigger(),
                                                             mwe.getScrollType(),
                                                             mwe.getScrollAmount(),
                                                             mwe.getWheelRotation());
            comp.dispatchEvent(redirected);
        }
    }

    //Preprocess the mouse = (x,y) to find the destination component and
    //the redirected mouse location.  null is returned if no component
    //is found.  The point (pIn) and (pOut) must be different instances.
    //The knob under the point becomes the current knob.
    public Component mapToComponent(Point pIn, Point pOut) {
        Component comp = null;

        if(_unit == null)
            return null;
        
        //If we are capturing a component, then the events go to it
        //directly.
        if(_capturedComponent == null) {
            //Find the knob under the point.
            Point pUnit = SwingUtilities.convertPoint(this, pIn, _unit);
            Component compKnob =  _unit.getComponentAt(pUnit.x, pUnit.y);
            if(compKnob == null)
                return null;
            //If the component is a knob then set the current knob.
            if(compKnob instanceof KnobViewPanel) {
                KnobViewPanel knob = (KnobViewPanel)compKnob;
                setCurrentKnob(knob);
            }
            else
                setCurrentKnob(null);
            //deep-dive to get the control being drawn on the knob.
            Point pKnob = SwingUtilities.convertPoint(this, pIn, compKnob);
            comp = SwingUtilities.getDeepestComponentAt(
                                                        compKnob,
                                                        pKnob.x,
                                                        pKnob.y);
            if(comp == null)
                return null;
        }
        else
            comp = _capturedComponent;
        
        //redirect the point to the destination component.
        Point pComp = SwingUtilities.convertPoint(this, pIn, comp);
        pOut.x = pComp.x;
        pOut.y = pComp.y;
        return comp;
    }//end mapToComponent()

    //Set the current knob and its highlight.
    private void setCurrentKnob(KnobViewPanel knob) {
        // Highlights change only in edit mode; a repaint happens on any change so the guide lines
        // follow the knob.
        if(knob != _currentKnob) {
            if(_editing) {
                if(_currentKnob != null)
                    _currentKnob.setHighlighted(false);
                if(knob != null)
                    knob.setHighlighted(true);
            }
            repaint();
        }
        _currentKnob = knob;
        // With no knob, the status shows "No knob" and the grab cursor is set on this panel.
        if(_currentKnob == null) {
            _statusDataKey.setValue("No knob");
            this.setCursor(_grabCursor);
            return;
        }
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        String s = knob.getDebugStatus();
        // The knob's debug status is published only while editing.
        if(_editing)
            _statusDataKey.setValue(s);
    }
}//end class
