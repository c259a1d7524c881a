package com.solvevex.CalleLio;

import com.solvevex.util.Scalabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AboutBox extends JFrame implements ActionListener {

    protected JLabel titleLabel;
    protected JLabel[] aboutLabel;
    /**
     * This count sets both the size of the label array and the number of grid rows, so a new label
     * needs the count raised and the new slot filled, or the loop below meets a null entry.
     */
    protected static int labelCount = 8;
    protected static int aboutWidth = 400;
    protected static int aboutHeight = 300;
    protected static int aboutTop = 200;
    protected static int aboutLeft = 350;
    protected Font titleFont;
    protected Font bodyFont;
    protected Font crFont;

    public AboutBox() {
        // The window is created with an empty title.
        super("");
        setResizable(false);
        // The window listener turns the close button into a hide.
        SymWindow aSymWindow = new SymWindow();
        addWindowListener(aSymWindow);

        titleFont = new Font("Lucida Grande", Font.BOLD, 20);
        if (titleFont == null)
            titleFont = new Font("SansSerif", Font.BOLD, 16);

        bodyFont = new Font("Lucida Grande", Font.PLAIN, 12);
        if (bodyFont == null)
            bodyFont = new Font("SansSerif", Font.PLAIN, 10);

        crFont = new Font("Lucida Grande", Font.PLAIN, 8);

        getContentPane().setLayout(new BorderLayout(15, 15));
        // The GridLayout given here is replaced by the GridBagLayout set three lines below.
        Panel textPanel = new Panel(new GridLayout(1, 2));
        GridBagLayout gl = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        textPanel.setLayout(gl);

        BufferedImage bi = TeaboyPreferences.getDefaultLogo();

        Scalabel imageWidget = new Scalabel(bi);
        Dimension size = new Dimension(100, 100);
        imageWidget.setPreferredSize(size);
        // The same constraints object serves both children; gridx keeps its default RELATIVE
        // value, so the logo and the text column sit side by side, both anchored top-left.
        gc.anchor = GridBagConstraints.NORTHWEST;
        gl.setConstraints(imageWidget, gc);

        // Index 0 makes sure the logo comes before the text column.
        textPanel.add(imageWidget,0);

        // Slots 0, 3 and 4 get empty labels that act as blank rows between the groups of text.
        aboutLabel = new JLabel[labelCount];
        aboutLabel[0] = new JLabel("");
        aboutLabel[1] = new JLabel(Teaboy.getLanguage("frameConstructor"));
        aboutLabel[1].setFont(titleFont);
        aboutLabel[2] = new JLabel(Teaboy.getLanguage("appVersion"));
        aboutLabel[2].setFont(bodyFont);
        aboutLabel[3] = new JLabel("");
        aboutLabel[4] = new JLabel("");
        // The java.version system property reports the runtime the program is running on.
        aboutLabel[5] = new JLabel("JDK "+System.getProperty("java.version"));
        aboutLabel[5].setFont(bodyFont);
        aboutLabel[6] = new JLabel(Teaboy.getLanguage("teaboyHttp"));
        aboutLabel[6].setFont(bodyFont);
        aboutLabel[7] = new JLabel(Teaboy.getLanguage("copyright"));
        aboutLabel[7].setFont(crFont);

        // There is one column and labelCount equal-height rows, filled in array order.
        Panel textPanel2 = new Panel(new GridLayout(labelCount ,1));
        for (int i=0; i<labelCount; i++) {
            aboutLabel[i].setHorizontalAlignment(SwingConstants.CENTER);
            textPanel2.add(aboutLabel[i]);
        }
        gl.setConstraints(textPanel2, gc);

        textPanel.add(textPanel2);
        getContentPane().add(textPanel, BorderLayout.CENTER);

        // pack sizes the window from the children's preferred sizes, then its top-left corner goes
        // to (350,200) whatever the screen size.
        pack();
        setLocation(aboutLeft, aboutTop);
        setVisible(true);
    }

    /**
     * Handles the window's close request by hiding the frame.
     */
    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            setVisible(false);
        }
    }

    /**
     * Any action event this frame receives hides it.
     */
    public void actionPerformed(ActionEvent newEvent) {
        setVisible(false);
    }
}
