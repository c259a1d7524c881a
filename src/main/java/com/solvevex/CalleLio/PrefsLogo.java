/*
 * Edits the default logo used for new songs: an image-drop widget seeded with
 * TeaboyPreferences.getDefaultLogo() sits in a titled box above Clear and Reset buttons. When the
 * widget fires an action, updateLogo reads its current image and stores it as the default. Reset
 * goes the other way, resetting the stored logo first and then loading the result into the widget.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.ImageDropWidget;
import com.solvevex.util.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * "Logo" prefs pane
 */

class PrefsLogo extends JPanel
{
    private ImageDropWidget _imageWidget;

    public PrefsLogo()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // default logo preferences
        BufferedImage bi = TeaboyPreferences.getDefaultLogo();
        _imageWidget = new ImageDropWidget(bi);
        // Equal preferred, minimum and maximum sizes pin the widget at 200x200 so the vertical
        // BoxLayout neither stretches nor squeezes it.
        Dimension size = new Dimension(200, 200);
        _imageWidget.setPreferredSize(size);
        _imageWidget.setMinimumSize(size);
        _imageWidget.setMaximumSize(size);
        _imageWidget.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    updateLogo();
                }
            });

        // clear button

        JButton clearButton = new JButton("Clear");
        clearButton.setPreferredSize(new Dimension(50, 30));
        clearButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    // Clear only empties the widget; nothing in this listener writes the
                    // preference directly.
                    _imageWidget.clearImage();
                }
            });

        // reset logo button

        JButton resetButton = new JButton("Reset");
        resetButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent newEvent)
                {
                    // The reset must run before the read so the widget shows the restored default
                    // rather than the old one.
                    TeaboyPreferences.resetDefaultLogo();
                    BufferedImage bi = TeaboyPreferences.getDefaultLogo();
                    _imageWidget.setLogoImage(bi);
                }
            });

        // fancy Default logo box

        JPanel tbox = new JPanel();
        tbox.setLayout(new BorderLayout());
        tbox.setBorder(new TitledBorder("Default Logo"));
        tbox.add(_imageWidget, BorderLayout.CENTER);

        JPanel flow = new JPanel();
        flow.add(clearButton);
        flow.add(resetButton);
        tbox.add(flow, BorderLayout.SOUTH);

        tbox.setToolTipText("Use this logo for new songs.");
        add(tbox);
    }

    private void updateLogo()
    {
        Log.println("logo updated!");
        BufferedImage bi = _imageWidget.getImage();

        if (bi == null)
        {
            Log.println("no image");
        }
        else
        {
            Log.println("size = " + bi.getWidth() + "x" + bi.getHeight());
        }

        // The image is stored even when null; the check above only chooses which line is logged.
        TeaboyPreferences.setDefaultLogo(bi);
    }
}
