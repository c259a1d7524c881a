/*
 * Edits print settings in TeaboyPreferences: a Mech/Photo radio pair sharing a ButtonGroup maps to
 * one boolean, four section check boxes map to the keys PrintGear, PrintConsole, PrintInfo and
 * PrintPatches, and a fifth box controls disabled-gear printing. Each control is seeded from the
 * stored value when the panel is built and writes back on every click. The four section boxes
 * share this class's own actionPerformed, while the radio buttons and the disabled-gear box each
 * have a listener that writes only their own setting.
 */
package com.solvevex.CalleLio;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Printing prefs panel
 */

class PrefsPrinting extends JPanel implements ActionListener
{
    private JCheckBox _gearCheck;
    private JCheckBox _consoleCheck;
    private JCheckBox _infoCheck;
    private JCheckBox _patchesCheck;
    private JCheckBox _dgpCheck;
    private JRadioButton _mechButton;
    private JRadioButton _photoButton;

    public PrefsPrinting()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // radio button

        ButtonGroup group = new ButtonGroup();
        JPanel mechBox = new JPanel();
        // Left alignment and a 300x40 maximum keep this row from being stretched or centred by the
        // vertical BoxLayout.
        mechBox.setAlignmentX(LEFT_ALIGNMENT);
        mechBox.setMaximumSize(new Dimension(300, 40));
        mechBox.add(new JLabel("Printing Style:"));
        _mechButton = new JRadioButton("Mech");
        group.add(_mechButton);
        mechBox.add(_mechButton);
        _photoButton = new JRadioButton("Photo");
        group.add(_photoButton);
        mechBox.add(_photoButton);

        // Exactly one button starts selected: a stored true picks Mech, false picks Photo.
        if (TeaboyPreferences.getMechPrintEnabled())
            _mechButton.setSelected(true);
        else
            _photoButton.setSelected(true);

        // Clicking a radio button that is already selected still fires an action, which just
        // writes the same value again.
        _mechButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    TeaboyPreferences.setMechPrintEnabled(true);
                }
            });

        _photoButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    TeaboyPreferences.setMechPrintEnabled(false);
                }
            });

        // checkboxes
        // Gear
        // Console
        // Info
        // Patches

        _gearCheck = new JCheckBox("Gear", TeaboyPreferences.getBoolean("PrintGear"));
        // These keys are the same strings PrintPrefs reads, so both panels show the same stored
        // section choices.
        _gearCheck.addActionListener(this);

        _consoleCheck = new JCheckBox("Console", TeaboyPreferences.getBoolean("PrintConsole"));
        _consoleCheck.addActionListener(this);

        _infoCheck = new JCheckBox("Info", TeaboyPreferences.getBoolean("PrintInfo"));
        _infoCheck.addActionListener(this);

        _patchesCheck = new JCheckBox("Patches", TeaboyPreferences.getBoolean("PrintPatches"));
        _patchesCheck.addActionListener(this);

        // Print Disabled Gear

        _dgpCheck = new JCheckBox("Print Disabled Gear", TeaboyPreferences.getDisabledGearPrintingEnabled());
        _dgpCheck.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    TeaboyPreferences.setDisabledGearPrintingEnabled(_dgpCheck.isSelected());
                }
            });

        // add in bottom

        add(mechBox);
        add(new JLabel("Print Items:"));
        add(_gearCheck);
        add(_consoleCheck);
        add(_infoCheck);
        add(_patchesCheck);
        add(_dgpCheck);
    }

    // DO ACTION

    public void actionPerformed(ActionEvent newEvent)
    {
        // All four keys are rewritten on any click, whichever box fired; e.g. clicking Gear also
        // rewrites PrintConsole with the Console box's state as it stands here.
        TeaboyPreferences.setBoolean("PrintGear", _gearCheck.isSelected());
        TeaboyPreferences.setBoolean("PrintConsole", _consoleCheck.isSelected());
        TeaboyPreferences.setBoolean("PrintInfo", _infoCheck.isSelected());
        TeaboyPreferences.setBoolean("PrintPatches", _patchesCheck.isSelected());
    }
}
