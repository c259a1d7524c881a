/*
 * Shows two check boxes in a vertical stack, each seeded from TeaboyPreferences when the panel is
 * built and writing its new selected state back on every click, so the stored setting changes
 * immediately with no separate apply step.
 */
package com.solvevex.CalleLio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * "general" PrefPage panel.
 */

// Enable debugging
// Enable Tool Tips

class PrefsGeneral extends JPanel
{
    private JCheckBox _debugCheck;
    private JCheckBox _ttCheck;

    public PrefsGeneral()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The initial state is read only here; Preferences builds a fresh panel each time General
        // is pressed, and that panel rereads the stored values.
        _ttCheck = new JCheckBox("Enable Tool Tips", TeaboyPreferences.getToolTipsEnabled());
        _ttCheck.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    TeaboyPreferences.setToolTipsEnabled(_ttCheck.isSelected());
                }
            });
        add(_ttCheck);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        _debugCheck = new JCheckBox("Enable Debugging", TeaboyPreferences.getDebugEnabled());
        _debugCheck.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    TeaboyPreferences.setDebugEnabled(_debugCheck.isSelected());
                }
            });
        add(_debugCheck);
    }
}
