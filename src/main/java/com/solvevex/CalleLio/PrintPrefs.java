/*
 * Gathers print options for callers to query: a style combo whose items are three JLabel objects,
 * four section check boxes seeded from the same TeaboyPreferences keys PrefsPrinting writes, and
 * channels-per-line and lines-per-page counts kept only in fields. Nothing here writes preferences
 * back; getStyle and the print getters report the controls' state at the moment they are called.
 * The inner renderer draws each combo entry by returning the stored label itself, recoloured for
 * selection.
 */
package com.solvevex.CalleLio;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;

public class PrintPrefs extends JPanel
{
    private JComboBox _styleCombo;
    private JLabel asisLabel;
    private JLabel mechLabel;
    private JLabel photoLabel;

    private JCheckBox _gearCheck;
    private JCheckBox _consoleCheck;
    private JCheckBox _infoCheck;
    private JCheckBox _patchesCheck;

    /**
     * Defaults of 8 channels per line and 3 lines per page; the setters store any value as given,
     * including zero or negative.
     */
    private int _chansPerLine = 8;
    private int _linesPerPage = 3;

    public PrintPrefs()
    {
        asisLabel = new JLabel("<As-Is>");
        mechLabel = new JLabel("Mechanical");
        photoLabel = new JLabel("Photo");

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        asisLabel.setToolTipText("Print gear using styles choosen in document");
        mechLabel.setToolTipText("Print gear using Mechanical style");
        photoLabel.setToolTipText("Print gear using Photo style");

        _styleCombo = new JComboBox();

        ComboBoxRenderer renderer = new ComboBoxRenderer();
        _styleCombo.setRenderer(renderer);

        _styleCombo.setMaximumSize(new Dimension(50, 30));
        _styleCombo.addItem(asisLabel);
        _styleCombo.addItem(mechLabel);
        _styleCombo.addItem(photoLabel);

        // There is no branch for Photo: a stored false selects As-Is, so Photo is only chosen by
        // the user.
        if (TeaboyPreferences.getMechPrintEnabled())
            _styleCombo.setSelectedItem(mechLabel);
        else
            _styleCombo.setSelectedItem(asisLabel);

        // style panel

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("style:"));
        panel.add(_styleCombo);
        add(panel);

        // sections panel

        panel = new JPanel();
        panel.setBorder(new TitledBorder("sections:"));
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(_gearCheck = new JCheckBox("gear", TeaboyPreferences.getBoolean("PrintGear")));
        panel.add(_consoleCheck = new JCheckBox("console", TeaboyPreferences.getBoolean("PrintConsole")));
        panel.add(_infoCheck = new JCheckBox("info", TeaboyPreferences.getBoolean("PrintInfo")));
        panel.add(_patchesCheck = new JCheckBox("patches", TeaboyPreferences.getBoolean("PrintPatches")));
        add(panel);
    }

    /**
     * Matches the selected item by identity against the label fields; e.g. picking the Photo label
     * returns "Photo", while As-Is matches neither test and returns null.
     */
    public String getStyle()
    {
        String style = null;

        if (_styleCombo.getSelectedItem() == mechLabel)
            style = "Mechanical";

        if (_styleCombo.getSelectedItem() == photoLabel)
            style = "Photo";

        return style;
    }

    public boolean printGear()
    {
        return _gearCheck.isSelected();
    }

    public boolean printConsole()
    {
        return _consoleCheck.isSelected();
    }

    public boolean printInfo()
    {
        return _infoCheck.isSelected();
    }

    public boolean printPatches()
    {
        return _patchesCheck.isSelected();
    }

    public int getChansPerLine()
    {
        return _chansPerLine;
    }

    public void setChansPerLine(int cpl)
    {
        _chansPerLine = cpl;
    }

    public int getLinesPerPage()
    {
        return _linesPerPage;
    }

    public void setLinesPerPage(int lpp)
    {
        _linesPerPage = lpp;
    }

    class ComboBoxRenderer extends JLabel implements ListCellRenderer
    {
        public ComboBoxRenderer()
        {
            setOpaque(true);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        public Component getListCellRendererComponent(JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            // The cast holds because only JLabels are added to the combo; returning the item
            // itself means the same label object paints both the list row and the closed box, so
            // its colours are reset on every call.
            JComponent comp = (JComponent)value;

            if (isSelected)
            {
                comp.setOpaque(true);
                // Selected rows use Teaboy.AQUAMAC as background with the list's selection
                // foreground; other rows become transparent over the list's own colours.
                comp.setBackground(Teaboy.AQUAMAC);
                comp.setForeground(list.getSelectionForeground());
            }
            else
            {
                comp.setOpaque(false);
                comp.setBackground(list.getBackground());
                comp.setForeground(list.getForeground());
            }

            return comp;
        }
    }
}
