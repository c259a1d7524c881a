/*
 * A collapsible panel: a full-width toggle button forms an 18-pixel header, and a vertical content
 * panel sits beneath it. Pressing the button calls setOpen, which shows or hides the contents,
 * adds or drops the border and triggers relayout. paint draws a triangle over the header, pointing
 * down when open and right when closed. Components given to add go into the content panel, and the
 * preferred height comes from the header plus the open contents.
 */
package com.solvevex.CalleLio;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

public class ShrinkBox extends JPanel 
{
	protected JComponent _contents;
	protected JToggleButton _button;
	
	private int      headerHeight = 18;
    boolean _isOpen = true;
    Color _color = Color.BLACK;

    public ShrinkBox(final String name)
    {
        super();
        setName(name);
        setOpaque(false);
        setLayout(new BorderLayout());
        
        // The button paints a 20% tint of _color over its normal look.
        _button = new JToggleButton(name) {
            @Override
            public void paint(Graphics g) {
            	Graphics2D g2 = (Graphics2D) g;
                super.paint(g2);
                Composite oldComp = g2.getComposite();
                AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
                g2.setComposite(ac);
                g2.setColor(_color);
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.setComposite(oldComp);
            }
        };
        _button.setSelected(true);
        _button.setFocusable(false);
        
        _button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                setOpen(_button.isSelected());
            }
        });

        // super.add bypasses the overridden add, which would otherwise put the header inside the
        // content panel.
        super.add(_button, BorderLayout.PAGE_START);
        
        _contents = new JPanel();
        _contents.setLayout(new BoxLayout(_contents, BoxLayout.Y_AXIS));
        _contents.setOpaque(false);
        super.add(_contents, BorderLayout.CENTER);
        setOpen(_button.isSelected());
    }

    public void setColor(Color color) {
        _color = color;
        // Only invalidates, so the new tint shows on the next repaint.
        invalidate();
    }
    
    public void setOpen(boolean enable)
    {
        _isOpen = enable;
        _button.setSelected(_isOpen);
        _contents.setVisible(_isOpen);
        if (_isOpen) {
            setBorder( new LineBorder(Color.darkGray, 1, true));
        } else {
            setBorder(null);
        }
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        // Width comes from the parent, so a parent is required; height is 18 plus the contents
        // plus 3 when open, or 21 when closed.
        Dimension size = getParent().getSize();
        if (_isOpen) {
            size.height = headerHeight + _contents.getPreferredSize().height + 3;
        } else {
            size.height = headerHeight + 3;
        }
        // Also moves the contents just below the header as a side effect.
        _contents.setLocation(0, headerHeight);
        return size;
    }

    public void doLayout()
    {
        getSize();
        _button.setSize(getWidth(), headerHeight);
        _button.doLayout();
        _contents.setSize(getWidth(), getHeight() - headerHeight);
        _contents.doLayout();
    }

    /**
     * Redirects every ordinary child add into the content panel.
     */
    public Component add(Component comp)
    {
        return _contents.add(comp);
    }

    public void paint(Graphics g) {
	    super.paint(g);

	    int h = headerHeight;
	    getWidth();

	    Graphics2D g2 = (Graphics2D) g;
	    g2.setColor(Color.black);

	    int x[] = new int[4];
	    int y[] = new int[4];

	    // With h = 18, y0, y1 and y2 are 4, 9 and 13; open gives points (18,4), (36,4), (27,13), a
	    // downward triangle, and closed gives (18,4), (36,9), (18,13), pointing right.
	    int y0 = (int) (0.25 * h);
	    int y1 = (int) (0.5 * h);
	    int y2 = (int) (0.75 * h);
	    if (_isOpen) {
	        x[0] = h;     y[0] = y0;
	        x[1] = 2 * h; y[1] = y0;
	        x[2] = 3 * h/2; y[2] = y2;
	        x[3] = h;     y[3] = y0;
	    }
	    else {
	        x[0] = h;       y[0] = y0;
	        x[1] = 2 * h;   y[1] = y1;
	        x[2] = h;       y[2] = y2;
	        x[3] = h;       y[3] = y0;
	    }
	    Polygon poly = new Polygon(x, y, 4);
	    g2.fill(poly);
	}
}
