/*
 * Base for Swing actions whose label, icon and tooltip all come from the action bundle. Each is
 * looked up as the action name plus "Item", "Icon" or "Tip". The three-argument constructor also
 * adds a keyboard accelerator that combines the given modifiers with the platform menu-shortcut
 * modifier.
 */
package com.solvevex.CalleLio;

import java.awt.Toolkit;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

abstract class TeaboyAction extends AbstractAction
{
    public TeaboyAction( String actionName )
    {
    	super( Teaboy.getActionLanguage(actionName + "Item"),
					makeIcon(Teaboy.getActionLanguage(actionName + "Icon")));

		putValue("ShortDescription", Teaboy.getActionLanguage(actionName + "Tip"));
    }

    public TeaboyAction( String actionName, int key, int mask )
    {
        this(actionName);
        
        // For example, a mask holding Shift on a platform whose menu shortcut is Ctrl gives
        // Ctrl+Shift+key.
        int shortcutKeyMask = mask | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        KeyStroke shortcut = KeyStroke.getKeyStroke(key, shortcutKeyMask);

        putValue("AcceleratorKey", shortcut);
    }

    private static Icon makeIcon( String imageFileName )
    {
    	// A null or empty icon name means the action has no icon. Any other name must exist under
    	// "/images/Toolbar2/".
    	if (imageFileName == null)
    		return null;

    	if (imageFileName.equals(""))
    		return null;
    	
        URL path = TeaboyAction.class.getResource("/images/Toolbar2/" + imageFileName);
    	
        Icon icon = null;
        // Any failure building the icon is rethrown as a RuntimeException naming the path, so the
        // action's constructor fails.
        try
        {
	        icon = new ImageIcon(path);
        } catch (Exception e)
        {
        	RuntimeException e2 = new RuntimeException("Oh poop!  Can't load \"" + path + "\"");
        	throw e2;
        }
        
        return icon;
    }
}
