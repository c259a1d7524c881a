/*
 * Builds a two-column GridBagLayout table from an InfoBag: a "Patches" header spanning both
 * columns, then one row per InfoRow with a label cell and a field cell. Each cell wraps a
 * ClickEdit whose action writes the edited text back into the row's DOM element through
 * TeaDoc.setCargo. Every added cell is kept in _comps so paint can outline it. Right-clicks on the
 * panel or on a label cell are converted to panel coordinates and hit-tested for a row label.
 * reset rebuilds everything from the bag, as doDeleteLabel does after removing a row.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.InfoBag;
import com.solvevex.facade.InfoRow;
import com.solvevex.facade.TeaDoc;
import com.solvevex.util.ClickEdit;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.w3c.dom.Element;

class GridThing extends JComponent 
{
    static final Color TITLE_FG = Color.black;
    static final Color TITLE_BG = Color.decode("#3F94ED");
    static final Color NOTES_FG = Color.black;
    static final Color NOTES_BG = Color.darkGray;

    boolean useNotes = false;
    InfoBag _bag;
    GridBagLayout _layout;
    /**
     * Next free grid row; the header takes row 0, so the first data row is 1.
     */
    int rowNum = 0;
    
    public GridThing(InfoBag bag) {
	_bag = bag;
	reset();
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                processMouseEvent(me);
            }
        });
    }

    /**
     * Every cell added through addField or addTagField, in order, for outlining in paint.
     */
    ArrayList<JComponent> _comps = new ArrayList<JComponent>();
    /**
     * Rebuilds from scratch with a fresh layout, so it also serves after the bag changes.
     */
    private void reset() {
	rowNum = 0;
	_comps.clear();
	removeAll();
	_layout = new GridBagLayout();
	setLayout( _layout );

	// Always add header
	Widget widget = new Widget("Patches");
	widget.setBackground(TITLE_BG);
	widget.setForeground(TITLE_FG);
	widget.setBorder(new LineBorder(Color.black,1,true));
	// Header at column 0, row 0, two columns wide.
	addField(widget,0,0,2,1);
	rowNum ++;

	// Add rows
	for (InfoRow row : _bag) {
	    addSingleRow(row.getLabelText(), row);
	}

	revalidate();
	repaint();
    }

    public void addSingleRow(String label, InfoRow row) {
	ElementWidget ewidget = new ElementWidget(row.getLabelElem());
	addTagField(ewidget, 0,rowNum,1,1);
	ewidget.setName("tag:[" + label + "]");
	// processClick identifies a row by this client property.
	ewidget.putClientProperty("label", label);
	ewidget.setBackground(Color.lightGray);
	ewidget.setForeground(Color.black);
	ewidget = new ElementWidget(row.getFieldElem());
	// Odd rows are tinted: data row 1 is tinted, row 2 white, and so on.
	if ( (rowNum%2) > 0)
	    ewidget.setBackground(Color.decode("#EFF3FE"));
	else
	    ewidget.setBackground(Color.white);
	addField( ewidget, 1, rowNum, 1, 1);
	rowNum ++;
    }

    class Widget extends JLabel {
	public Widget(String text) {
	    super(text);
	    // Opaque so the header background colour is actually painted.
	    setOpaque(true);
	}
    }
    
    class ElementWidget extends JComponent
	implements ActionListener
    {
	ClickEdit _editor;
	Element _elem;
	public ElementWidget(Element elem) {
	    setLayout( new BorderLayout() );
	    // The element's cargo is expected to be a String; a different type fails the cast.
	    _editor = new ClickEdit( (String)TeaDoc.getCargo(elem));
	    _elem = elem;
	    _editor.setOpaque(true);
	    _editor.addActionListener(this);
	    add(_editor);
	}

	/**
	 * On an edit action the text goes back into the element, and the parent repaints so the
	 * outlines are redrawn.
	 */
	public void actionPerformed(ActionEvent ae) {
	    Log.println("*");
	    String s = _editor.getText();
	    TeaDoc.setCargo(_elem, s);
	    repaint();
	    Component parent = getParent();
	    if (parent != null)
		parent.repaint();
	}

	/**
	 * Colour and border go to the inner editor because it fills the whole widget.
	 */
	public void setBackground(Color c) {
	    _editor.setBackground(c);
	}
	public void setForeground(Color c) {
	    _editor.setForeground(c);
	}
	public void setBorder(LineBorder l) {
	    _editor.setBorder(l);
	}
    }

    void addTagField(JComponent widget, int x, int y, int w, int h) {
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.gridx = x;
	c.gridy = y;
	c.gridwidth = w;
	c.gridheight = h;
	// With weightx 0.1 here and 0.9 in addField, spare width is split 1 to 9 between the label and
	// field columns.
	c.weightx = 0.1;
	add( widget, c );
	_comps.add(widget);
	// Label cells get their own click listener, whose points are converted to panel coordinates in
	// processMouseEventWidget.
	widget.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent me) {
		    Log.println("!!!!!!!!!!!!!!! click !!!!!!!!!!!!");
		    processMouseEventWidget(me);
		}
	    });

    }

    void addField(JComponent widget, int x, int y, int w, int h) {
	GridBagConstraints c = new GridBagConstraints();
	c.fill = GridBagConstraints.BOTH;
	c.gridx = x;
	c.gridy = y;
	c.gridwidth = w;
	c.gridheight = h;
	c.weightx = 0.9;
	add( widget, c );
	_comps.add(widget);
    }


    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
	super.paint(g);
	paintChildren(g2);
	paintComponent(g2);
	paintBorder(g2);	
	// Outlines are drawn last, in the graphics' current colour, so they lie over every cell.
	BasicStroke bs = new BasicStroke(1.0f);
	g2.setStroke(bs);
	for (JComponent comp:_comps) {
	    int x = comp.getX();
	    int y = comp.getY();
	    g2.drawRect(x,y,comp.getWidth(),comp.getHeight());
	}
    }

    public void processMouseEvent(MouseEvent me) {
	// Only right-clicks are handled.
	if (! Misc.isRightClick(me))
	    return;
	processClick( me.getPoint() );
    }


    public void processMouseEventWidget(MouseEvent me) {
	if (! Misc.isRightClick(me))
	    return;
	Point p = me.getPoint();
	// Converts from the widget's coordinates to this panel's, as processClick expects.
	p = SwingUtilities.convertPoint(me.getComponent(),
					p,
					this);
	processClick( p );
    }

    
    public void processClick(Point point) {
	// Finds the deepest component under the point; only one carrying a "label" client property
	// gets past the checks.
	Component comp = SwingUtilities.getDeepestComponentAt(this, 
							      (int)point.getX(), 
							      (int)point.getY());

        // Find clicked info row
        if (comp == null) 
            return;
	if ( ! (comp instanceof JComponent) )
	    return;
	JComponent jcomp = (JComponent) comp;


	String label = (String) jcomp.getClientProperty("label");
	Log.println("" + jcomp.getClientProperty("label"));
	if (label == null) 
	    return;
    }

    void doDeleteLabel(String label) {
	// Rows are placed by position, so after removal the whole grid is rebuilt from the bag.
	_bag.removeRowByLabel(label);
	reset();
    }


}
