package com.solvevex.CalleLio;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A button showing its title under its icon (the Preferences window's tab buttons).
 */
@SuppressWarnings("serial")
public class IcoButton extends JButton {

    public IcoButton(String title, ImageIcon icon) {
        super(title, icon);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
    }
}
