/*
 * Opens an editing window for a gear: a UnitView inside a scroll pane, a strip of status boxes
 * below it, and File and Edit menus. A Glass component is placed over the scroll pane's viewport
 * and is the only mouse target, so every mouse event arrives here first. Each event is rebuilt in
 * the coordinates of the component under the pointer and dispatched to it, unless a press has
 * captured a component, in which case that component keeps receiving events until release. Along
 * the way, setCurrentKnob tracks the hovered knob, and an Alt-drag moves that knob instead of
 * forwarding the drag.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Gear;
import com.solvevex.gear.KnobDoc;
import com.solvevex.gear.KnobView;
import com.solvevex.gear.KnobViewPanel;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitValues;
import com.solvevex.gear.UnitView;
import com.solvevex.util.DataKey;
import com.solvevex.util.DataKeyLabel;
import com.solvevex.util.DefaultDataKey;
import com.solvevex.util.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
This class supports unit (gear) editing.
*/

public class GearEditor extends JFrame implements MouseMotionListener, MouseListener, MouseWheelListener {
    /**
     * Taken from the view's document; save, revert and the info dialog all act on it.
     */
    private Gear _gear;
    /**
     * Receives all mouse input; doLayout keeps its bounds equal to the viewport's.
     */
    private Glass _glass;
    private JPanel _panel;
    private JToolBar _tools;
    /**
     * The edited view; mapToComponent sends events to it when the pointer is over it but not over
     * a knob.
     */
    UnitView _uv;
    EditorPane _editPane;
    private JScrollPane _jsp;
    private Container _bottom;
    private JLabel _botCoords;
    private JLabel _botKnobCoords;
    /**
     * Titled box holding the current knob's value editor; setCurrentKnob swaps its contents
     * whenever the knob changes.
     */
    private Container _botValueBox;
    /**
     * Value shown by the status label; setCurrentKnob writes the hovered knob's debug status into
     * it.
     */
    DataKey _statusDataKey = new DefaultDataKey("status");
    private DataKeyLabel _botStatus = new DataKeyLabel(_statusDataKey);
    /**
     * Set by a plain press to the component that received it and cleared on release; while set,
     * mapToComponent sends every event there, so a drag keeps reaching the component it started
     * on.
     */
    private Component _capturedComponent = null;

    Action _actionSave;
    Action _actionRevert;
    Action _actionQuit;
    Action _actionInfo;
    Action _actionKnobInfo;

    Component _lastComp = null;
    
    /**
     * Knob last found under the pointer, kept by setCurrentKnob; null when the pointer is over no
     * knob.
     */
    KnobViewPanel _currentKnob = null;
    
// dragging state
    
    private int _savedGlassX = 0;
    /**
     * Together with _savedGlassX, the last glass position seen on press or drag; each drag
     * subtracts it to get the step, e.g. moving from 100,40 to 104,37 gives 4,-3.
     */
    private int _savedGlassY = 0;
    /**
     * Modifier bits that turn a press or drag into knob editing; such presses are neither
     * forwarded nor captured.
     */
    private int _editMask = InputEvent.ALT_DOWN_MASK;

    /**
     * Builds a new Unit document named after the gear plus "-edit", pointing at the gear and its
     * source, and wraps it in a UnitDoc and a UnitView; the window itself is made later by
     * createEditorCoda, called from the job's run.
     */
    static void createEditor(Gear gear, String style) {
        TeaDoc doc = new TeaDoc("Unit");
        UnitValues uValues = new UnitValues(doc.getRoot());
        uValues.setName(gear.getGearName() + "-edit");
        uValues.setGear(gear.getGearName());
        uValues.setSite(gear.getSourceName());
        UnitDoc unitDoc = new UnitDoc(gear, uValues);
        UnitView unitView = new UnitView(unitDoc);
                    
        // The view is passed as the job's context so createEditorCoda can take it back.
        JobMonitor job = new JobMonitor(null, "loading " + uValues.getGear(), unitView) {
                
                public void run() {
                    createEditorCoda(this);
                }};
        unitView.init(job, style);
    }
    
    /**
     * On cancel or error the view is destroyed and no window appears; otherwise the frame is
     * packed and clamped to the screen.
     */
    private static void createEditorCoda(JobMonitor job) {
        UnitView uv = (UnitView)job.getContext();
        if (job.isCancelled() || job.getError() != null) {
           uv.destroy();
           return;
        }
        GearEditor editor = new GearEditor(uv);
        editor.setResizable(true);
        editor.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = editor.getSize();
        // Height gets 25 extra before clamping: packed 600 on a 768-high screen gives 625, while
        // packed 760 gives 768.
        size.width = Math.min (size.width, screenSize.width);
        size.height = Math.min (size.height + 25, screenSize.height);
        editor.setSize(size);
        editor.setVisible(true);
    }
    
    
    /**
     * Layout is built first, then listeners are attached to the glass, Escape and shortcut+W are
     * bound to close, and actions and menus are created last.
     */
    public GearEditor(UnitView uv) {
        _uv = uv;
        _gear = uv.getDoc().getGear();
        setTitle(_gear.getGearName());
        _glass = new Glass();
        _glass.setVisible(true);
        add(_glass);
        _panel = new EditorPanel();
        _panel.setLayout(new BorderLayout());
        add(_panel);
        
        _editPane = new EditorPane(uv);
        _jsp = new JScrollPane(_editPane);
        _panel.add(_jsp, BorderLayout.CENTER);

        // Preferred width follows the panel's current width; height is fixed at 50.
        _bottom = new JPanel() {
            public Dimension getPreferredSize() {
                return new Dimension(_panel.getWidth(), 50);
            }
        };
        
        
        _panel.add(_bottom, BorderLayout.PAGE_END);
        _botCoords = new JLabel();
        addBottom(_botCoords, "mouse");
        _botKnobCoords = new JLabel();
        addBottom(_botKnobCoords, "knob");
        JLabel value = new JLabel();
        _botValueBox = addBottom(value, "values");
        addBottom(_botStatus, "status");
        
        // Listeners sit on the glass only; the components beneath it see mouse input only through
        // the redirect methods.
        _glass.addMouseListener(this);
        _glass.addMouseMotionListener(this);
        _glass.addMouseWheelListener(this);
        
        AbstractAction goAwayAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                Log.println("############### bye bye! #############");
                doQuit();
            }};
        _panel.getActionMap().put("goAway", goAwayAction);
        // The platform's menu modifier, so shortcut+W uses the usual close-window key on each
        // system.
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        // WHEN_IN_FOCUSED_WINDOW makes these keys work whichever component inside the frame has
        // focus.
        _panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "goAway");
        _panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcut), "goAway");
        initActions();
    }

    /**
     * Returns the titled wrapper, not comp, so the caller can later replace what the box shows, as
     * the values box does.
     */
    private JPanel addBottom(Component comp, String title) {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(title));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(comp);
        _bottom.add(panel);
        return panel;
    }
    
    /**
     * addMenus reads the action fields, so it must run after they are assigned or the menus would
     * get null actions.
     */
    private void initActions() {
            _actionSave = new TeaboyAction("gearSave") {
                public void actionPerformed(ActionEvent ae) {
                    doSave();
                }};

            _actionRevert = new TeaboyAction("gearRevert") {
                public void actionPerformed(ActionEvent ae) {
                    doRevert();
                }};

            _actionQuit = new TeaboyAction("quit", KeyEvent.VK_Q, 0) {
                public void actionPerformed(ActionEvent ae) {
                    doQuit();
                }};

            _actionInfo = new TeaboyAction("gearInfo", KeyEvent.VK_I, 0) {
                public void actionPerformed(ActionEvent ae) {
                    doInfo();
                }};

            _actionKnobInfo = new TeaboyAction("gearKnobInfo", KeyEvent.VK_I, InputEvent.SHIFT_MASK) {
                public void actionPerformed(ActionEvent ae) {
                    doKnobInfo();
                }};

        addMenus();
    }

    private void addMenus() {
                JMenuBar mainMenuBar = new JMenuBar();
            JMenu fileMenu = new JMenu(Teaboy.getActionLanguage("fileMenu"));
            fileMenu.add(_actionSave);
            fileMenu.add(_actionRevert);
            fileMenu.addSeparator();
            fileMenu.add(_actionQuit);
            mainMenuBar.add (fileMenu);
            JMenu editMenu = new JMenu(Teaboy.getActionLanguage("editMenu"));
            editMenu.add(_actionInfo);
            editMenu.add(_actionKnobInfo);
            mainMenuBar.add (editMenu);
            setJMenuBar(mainMenuBar);
    }

    private void doSave() {
        // OK_OPTION equals YES_OPTION, so only Yes saves; No, Cancel or closing the dialog leave
        // the gear untouched.
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to overwrite the original gear definition?") == JOptionPane.OK_OPTION) {
            _gear.save();
        }
    }

    private void doRevert() {
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to discard any changes?") != JOptionPane.OK_OPTION) {
            return;
        }
        _gear.revert();
        // The editor is built again on the stored definition.
        createEditor(_gear, _uv.getStyle());
        // The replacement window comes from createEditorCoda, so if its load is cancelled or fails
        // no editor remains open.
        dispose();
    }

    private void doQuit() {
        dispose();
    }

    private void doInfo() {
        GearInfo gi = new GearInfo(_gear);
        gi.showDialog(this, "Gear Info: " + _gear.getManufacturer() + " " + _gear.getModel(), false);
    }

    /**
     * Does nothing when no knob is hovered.
     */
    private void doKnobInfo() {
        if (_currentKnob == null) {
            return;
        }
        
        KnobDoc knob = _currentKnob.getDoc();
        KnobInfo ki = new KnobInfo(knob);
        ki.showDialog(this, "Knob Info: " + knob.getKnobName(), false);
    }

    
    /**
     * Converts the glass point into viewport coordinates, asks mapToComponent for the target and
     * its local point, and dispatches a copy of the event carrying the same id, time, modifiers,
     * click count and popup flag. Returns the target, or null when nothing lies under the point;
     * mousePressed stores that value as the capture.
     */
    public Component redirectMouseEvent(MouseEvent me) {
        Point pGlass = me.getPoint();
        Container contentPane = _jsp.getViewport();
        Point pContent = SwingUtilities.convertPoint(_glass, pGlass, contentPane);
        Point pOut = new Point();
        Component comp = mapToComponent(contentPane, pContent, pOut);
        if (comp != null) {
            MouseEvent compEvent = new MouseEvent(comp,
                me.getID(),
                me.getWhen(),
                me.getModifiers(),
                pOut.x,
                pOut.y,
                me.getClickCount(),
                me.isPopupTrigger());
            comp.dispatchEvent(compEvent);
        }
        // mapToComponent may just have changed the current knob, so the knob-relative coordinates
        // are computed afterward.
        if (_currentKnob != null) {
            Point pKnob = SwingUtilities.convertPoint(_glass, pGlass, _currentKnob);
            displayKnobCoords(pKnob);
        } else {
            _botKnobCoords.setText("");
        }
        return comp;

    }

    // rebuilds the wheel event for the component under the point
    
    public void redirectMouseWheelEvent(MouseWheelEvent mwe) {
        Point pGlass = mwe.getPoint();
        Container contentPane = _jsp.getViewport();
        Point pContent = SwingUtilities.convertPoint(_glass, pGlass, contentPane);
        Point pOut = new Point();
        Component comp = mapToComponent(contentPane, pContent, pOut);
        if (comp != null) {
                Log.println("!!! New home at " + pOut + " in " + comp);
            // Scroll type, amount and rotation are copied too, so the target scrolls exactly as
            // the original event asked.
            MouseWheelEvent compWheelEvent = new MouseWheelEvent(comp,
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
                comp.dispatchEvent(compWheelEvent);
        }
    }

    // maps the point to the captured component, the unit view or the deepest component there
    
    public Component mapToComponent(Container cont, Point pIn, Point pOut) {
        Component comp = null;
        if (_capturedComponent == null) {
                Point pUv = SwingUtilities.convertPoint(cont, pIn, _uv);
                if (_uv.contains(pUv.x, pUv.y)) {
                    KnobViewPanel compKnob = _uv.getKnobAt(pUv);
                        setCurrentKnob(compKnob);
                    if (compKnob == null) {
                        comp = _uv;
                }
            }
            if (comp == null) {
                comp = SwingUtilities.getDeepestComponentAt(cont, pIn.x, pIn.y);
            }
            if (comp == null) {
                return null;
            }
        } else {
            comp = _capturedComponent;
        }
        Point pComp = SwingUtilities.convertPoint(cont, pIn, comp);
        pOut.x = pComp.x;
        pOut.y = pComp.y;
        return comp;
    }

    /**
     * A non-null knob that differs from the current one takes over the highlight. Null clears all
     * knob state and restores the default cursor. Every non-null call, even for the same knob,
     * sets the hand cursor and refreshes the status text, which mouseDragged relies on after
     * moving a knob.
     */
    private void setCurrentKnob(KnobViewPanel knob) {
        if (knob != _currentKnob) {
            
        if (knob != null) {
            if (_currentKnob != null) {
                _currentKnob.setHighlighted(false);
            }
            knob.setHighlighted(true);
        }
        repaint();
        }
        
        if (knob == null) {
            // Leaving a knob ends its highlight, and Knob Info and Alt-drag no longer act on it.
            if (_currentKnob != null) _currentKnob.setHighlighted(false);
            _currentKnob = null;
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        if (knob != _currentKnob) {
                KnobDoc kDoc = knob.getDoc();
                KnobView editor = kDoc.createEditor();
                // change the knob value display
                _botValueBox.removeAll();
                if (editor != null) {
                    _botValueBox.add(editor);
                }
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        String s = knob.getDebugStatus();
        _statusDataKey.setValue(s);
        _currentKnob = knob;
    }
    
    private void displayCoords(Point p) {
        Point pUv = SwingUtilities.convertPoint(_glass, p, _uv);
        _botCoords.setText(pUv.x + "," + pUv.y);
    }

    private void displayKnobCoords(Point p) {
        _botKnobCoords.setText(p.x + "," + p.y);
    }
    
    /**
     * The step is computed and the position saved on every drag, before the modifier test, so the
     * first step after a press is measured from the press point. With the edit mask held, the
     * current knob is moved by the step and the drag is not forwarded.
     */
    public void mouseDragged(MouseEvent me) {
        displayCoords(me.getPoint());
        int deltaX = me.getX() - _savedGlassX;
        int deltaY = me.getY() - _savedGlassY;
        _savedGlassX = me.getX();
        _savedGlassY = me.getY();
        if ((me.getModifiersEx() & _editMask) != 0) {
            Log.println ("!!!!!! Intercepted mouse drag at " + me.getPoint());
            if (_currentKnob != null) {
                Log.println ("******* moved " + deltaX +"," + deltaY);
                Point loc = _currentKnob.getLocation();
                _currentKnob.relocate (loc.x + deltaX, loc.y + deltaY);
                setCurrentKnob(_currentKnob);
                repaint();
            }
            return;
        }
        
        // dragging the unit view scrolls the viewport
        if (_capturedComponent == _uv && _uv != null) {
                _uv.getX();
                _uv.getY();
                JViewport vp = _jsp.getViewport();
                Point p = vp.getViewPosition();
                // The view moves opposite to the drag, clamped at zero: at 50,0 a rightward drag
                // of 20 gives 30,0, and one of 80 gives 0,0.
                p.x = Math.max(0, p.x - deltaX);
                p.y = Math.max(0, p.y - deltaY);
                vp.setViewPosition(p);
            }
        
        redirectMouseEvent(me);
    }

    public void mouseMoved(MouseEvent me) {
        displayCoords(me.getPoint());
        redirectMouseEvent(me);
    }

    /**
     * Leaving the glass clears the knob and both coordinate labels.
     */
    public void mouseExited(MouseEvent me) {
        Log.println("me " + me.getX() + "," + me.getY());
        setCurrentKnob(null);
        _botCoords.setText("");
        _botKnobCoords.setText("");
    }

    public void mouseEntered(MouseEvent me) {
        Log.println("me " + me.getX() + "," + me.getY());
        displayCoords(me.getPoint());
    }

    /**
     * An edit-mask press only records the start point and leaves any capture unchanged.
     */
    public void mousePressed(MouseEvent me) {
        Log.println("me " + me.getX() + "," + me.getY());
        displayCoords(me.getPoint());
        _savedGlassX = me.getX();
        _savedGlassY = me.getY();
        if ((me.getModifiersEx() & _editMask) != 0) {
            Log.println ("!!!!!! Intercepted mouse press at " + me.getPoint());
            return;
        }
        _capturedComponent = redirectMouseEvent(me);
    }

    /**
     * The release still reaches the captured component, because the capture is cleared only
     * afterward.
     */
    public void mouseReleased(MouseEvent me) {
        Log.println("me " + me.getX() + "," + me.getY());
        displayCoords(me.getPoint());
        redirectMouseEvent(me);
        _capturedComponent = null;
    }

    public void mouseClicked(MouseEvent me) {
        Log.println("me " + me.getX() + "," + me.getY());
        displayCoords(me.getPoint());
        redirectMouseEvent(me);
    }

    public void mouseWheelMoved(MouseWheelEvent mwe) {
        redirectMouseWheelEvent(mwe);
    }
    
    class EditorPanel extends JPanel {
    }
    
    
    /**
     * Its only child is the view; its preferred size is the view's actual size, so the scroll
     * pane's scroll range follows the unit's size.
     */
    class EditorPane extends JComponent {
        UnitView _uv;
        
        public EditorPane(UnitView uv) {
            _uv = uv;
            add(uv);
        }

        public Dimension getPreferredSize() {
            return _uv.getActualSize();
        }
    }
    


    /**
     * After the normal layout, the glass is moved and sized to the viewport's bounds in
     * content-pane coordinates, so it covers the visible unit area but not the scrollbars or the
     * bottom strip.
     */
    public void doLayout() {
        super.doLayout();
        JViewport vp = _jsp.getViewport();
        Point vpLocation = vp.getLocation();
        // vpLocation is in the scroll pane's coordinates, the viewport's parent
        Point glassLocation = SwingUtilities.convertPoint(vp.getParent(), vpLocation, getContentPane());
        _glass.setLocation(glassLocation);
        _glass.setSize(vp.getSize());
        Log.println ("_glass: p=" + _glass.getLocation() + " size=" + _glass.getSize());
    }
    
}
