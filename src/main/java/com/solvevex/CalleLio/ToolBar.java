package com.solvevex.CalleLio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * One shared panel holding two toolbars: "General" on the left, every other section on the right,
 * with glue between them.
 */
public class ToolBar extends JPanel
{
	private static ToolBar _toolbar = null;
    private static JToolBar _toolbarGeneral = null;
    private static JToolBar _toolbarExtra = null;

	static {
		// Builds the shared instance when the class loads, so the static add methods find both
		// bars ready.
		getToolBar();
	}
	
	public static ToolBar getToolBar()
	{
		if (_toolbar == null)
			_toolbar = new ToolBar();
		
		return _toolbar;
	}
	
	/**
	 * Assigns the static bar fields, so building another ToolBar redirects all static adds to that
	 * instance's bars.
	 */
	public ToolBar()
	{
        // This is the toolbar, we keep adding to it
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        
        // This is the entire toolbar area, at left we have
        // the general toolbar, and at right we have
        // the extra toolbar
        _toolbarGeneral = new JToolBar();
        _toolbarGeneral.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        _toolbarGeneral.setFloatable(false);
        add(_toolbarGeneral);
        
        // Use glue to separate the toolbars:
        add(Box.createGlue());

        _toolbarExtra = new JToolBar();
        _toolbarExtra.setLayout(new FlowLayout(FlowLayout.LEFT));
        _toolbarExtra.setFloatable(false);
        add(_toolbarExtra);        
	}


	/**
	 * We override this and provide extra code
	 * to put the _toolbarGeneral at far left of the toolbar
	 */
	public void add(Component comp, Object constraints)
	{
		//  This is where we make sure the _toolbarGeneral is
		//  placed at far left
		if (comp == _toolbarGeneral)
		{
			// When the general bar is added through this form, it is placed at index 0; everything
			// else is appended.
			super.add(comp, constraints, 0);
		}
		else
		{
			super.add(comp, constraints);
		}
	}
    
	
	
	
    /**
     * 
     * @param comp the item to be added
     * @return component is added again, for convenience in caller
     */
    public static JComponent add(String section, JComponent comp)
    {
    	JToolBar bar = _toolbarGeneral;
    	
    	// Only the exact, case-sensitive name "General" picks the left bar; a null section throws
    	// NullPointerException.
    	if (section.equals("General") == false)
    		bar = _toolbarExtra;
    	
    	// The tag is what removeSection matches on later.
    	comp.putClientProperty("section", section);
        bar.add(comp);
        bar.invalidate();
    	return comp;
    }
    
    /**
     * Creates a button for the action and adds it to the section's toolbar
     * @param action the action behind the button
     * @return the action, for convenience in caller
     */
    public static Action add(String section, Action action)
	{
    	JToolBar bar = _toolbarGeneral;
    	
    	if (section.equals("General") == false)
    		bar = _toolbarExtra;

    	JButton button = new JButton(action);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);
		button.setFont(new Font("Arial", Font.BOLD, 11));
		button.setMinimumSize(new Dimension(60, 50));
		button.setPreferredSize(new Dimension(60, 50));
		button.putClientProperty("section", section);
		button.setBorder( new LineBorder(Color.LIGHT_GRAY, 0, true) );
		bar.add(button);
		// Every added button resets the bar's preferred size to 600 by 75.
		bar.setPreferredSize(new Dimension(600, 75));
		bar.invalidate();
		return action;
    }
    
    public static void removeSection(String section)
    {
    	JToolBar bar = _toolbarGeneral;

    	if (section.equals("General") == false)
    		bar = _toolbarExtra;

    	// getComponents returns an array copy, so removing inside the loop skips no entries.
    	// Untagged components are left in place.
    	for (Component comp : bar.getComponents())
    	{
    		if (comp instanceof JComponent == false)
    			continue;

    		JComponent jcomp = (JComponent)comp;
    		String s = (String)jcomp.getClientProperty("section");
    		if ((s == null)  ||  s.equals(section) == false)
    			continue;

    		//remove it!
    		bar.remove(jcomp);
    		bar.repaint();
    	}
    }
}
