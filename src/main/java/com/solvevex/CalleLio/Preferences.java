package com.solvevex.CalleLio;

import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Top level widget for user settings.
 * The Preferences widget is made up of three parts:
 *   A Topbar, the "center piece", and the preferences itself.
 *   The "center piece" changes depending on the selection in the Topbar.
 */

public class Preferences extends JFrame
{
    JPanel _topbar;                  // topbar
    JComponent _center = null;        // center piece  (changing)

    // top bar buttons:

    JButton _genButton;              // "General"
    JButton _printButton;            // "printing"
    JButton _logoButton;             // "Logo"

    public Preferences()
    {
        setLayout(new BorderLayout());
        // The frame stays above the main windows while it is open.
        setAlwaysOnTop(true);

        // Topbar
        _topbar = new JPanel();
        _topbar.setLayout(new BoxLayout(_topbar, BoxLayout.X_AXIS));
        add(_topbar, BorderLayout.PAGE_START);
        _genButton = addButton(_topbar, "General", "Gen.png");
        _printButton = addButton(_topbar, "Printing", "ico3.png");
        _logoButton = addButton(_topbar, "Logo", "ico4.png");

        // initial center piece:
        setCenter(new PrefsGeneral());

        setResizable(true);
        setVisible(true);
        setSize(new Dimension(245, 400));

        // abstract events to handle 'go away' actions.
        AbstractAction goAwayAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    Log.println("############### bye bye! #############");
                    // Hides rather than disposes, so the frame and its current center piece
                    // survive for reuse.
                    setVisible(false);
                }
            };

        // add key event for go away
        _topbar.getActionMap().put("goAway", goAwayAction);

        // set command-key mask (also automatically works on other platforms)
        int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // bind go away key events
        _topbar.getInputMap(2).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "goAway");
        _topbar.getInputMap(2).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcut), "goAway");
    }

    // add a TopBar button:

    private JButton addButton(Container cont, String title, String iconPath)
    {
        // Icons are looked up from the classpath root under /images/.
        URL path = getClass().getResource("/images/" + iconPath);
        ImageIcon icon = null;

        // a missing image resource fails here and is reported

        try
        {
            icon = new ImageIcon(path);
            Log.println("#################### path=" + iconPath);
            Log.println("#################### icon=" + icon);
        }
        catch(Exception e)
        {
            // The failure is rethrown unchecked, so the constructor aborts instead of showing a
            // button without an icon.
            Misc.reportException(e, "While loading [" + iconPath + "]");
            RuntimeException e_ = new RuntimeException("Oh poop!  Can't load \"" + path + "\"");
            throw e_;
        }

        IcoButton butt = new IcoButton(title, icon);
        butt.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    doTopbar(newEvent);
                }
            });
        cont.add(butt);
        return butt;
    }

    // Topbar button was pushed:

    void doTopbar(ActionEvent ae)
    {
        JButton butt;
        // An event whose source is not a JButton is ignored.
        try
        {
            butt = (JButton)ae.getSource();
        }
        catch(Exception e)
        {
            return;
        }

        // Each press builds a fresh panel, so its controls re-read the current preferences.
        if (butt == _genButton)
        {
            setCenter(new PrefsGeneral());
        }
        if (butt == _printButton)
        {
            setCenter(new PrefsPrinting());
        }
        if (butt == _logoButton)
        {
            setCenter(new PrefsLogo());
        }
    }

    // change the center piece, pack() component in but don't resize:

    void setCenter(JComponent comp)
    {
        // The size is captured before pack(), because pack() resizes the frame to the new center's
        // preferred size.
        Dimension oldDim = getSize();

        // remove old center piece (if any)

        if (_center != null)
            getContentPane().remove(_center);

        // Clearing first means a null comp leaves the frame with no center piece.
        _center = null;

        // add new

        if (comp != null)
        {
            _center = comp;
            getContentPane().add(comp, BorderLayout.CENTER);
        }

        pack();
        setSize(oldDim);
    }
}
