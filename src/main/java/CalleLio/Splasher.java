/*
 * Shows a borderless splash window for a set time and hides it early if clicked. The window holds
 * the logo image as a centred button, a large red title and a red caption, all placed by hand on a
 * panel with no layout manager. showSplash blocks the thread that calls it. A mouse handler on the
 * event thread sets a flag, which the waiting loop reads once a second.
 */
package CalleLio;

import com.solvevex.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

class Splasher extends JWindow {

    /**
     * Volatile because the mouse handler writes it on the event thread while the thread sleeping
     * in showSplash reads it.
     */
    private volatile boolean _dying = false;

    public Splasher() {
    }

    public void showSplash(int delayMS) {
        Log.println("bar");
        int timeLeft;

        JPanel content = (JPanel)getContentPane();
        content.setBackground(Color.white);

        Color myRed = new Color(156, 20, 20, 255);
        content.setBorder(BorderFactory.createLineBorder(myRed, 12));

        String imageFile = "images/test.png";

        // A relative resource name is resolved against this class's package.
        URL path = getClass().getResource(imageFile);
        System.err.println("path " + path);
        ImageIcon icon = new ImageIcon(path);
        JButton label = new JButton(icon);
        label.setText("TeaBoy!  Fetch me a towel!");
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();

        label.setSize(width, height);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The window takes the image's size and is centred; a 400x300 image on a 1920x1080 screen
        // gives x=760, y=390.
        int x = (screen.width - width) / 2;
        int y = (screen.height - height) / 2;
        setBounds(x, y, width, height);

        JLabel text1 = new JLabel("TeaBoy!");
        text1.setFont(new Font("Sans-Serif", Font.BOLD, 48));
        JLabel text2 = new JLabel("Fetch me a towel!");
        text2.setFont(new Font("Sans-Serif", Font.BOLD, 36));


        JPanel panel = new JPanel();
        // With a null layout nothing is sized for the children, so each one needs the explicit
        // location and size set below.
        panel.setLayout(null);
        panel.add(text1);
        panel.add(text2);
        panel.add(label);

        content.add(panel, BorderLayout.CENTER);

        text1.setLocation(20, 10);
        text1.setSize(200, 50);
        text1.setForeground(myRed);

        // The caption is placed by fractions of the image; for 400x300 it sits at (160,255) and is
        // 240x30.
        text2.setLocation((int)(0.4 * width), (int)(0.85 * height));
        text2.setSize((int)(0.6 * width), 30);
        text2.setForeground(myRed);
        text2.setBackground(Color.white);
        text2.setOpaque(true);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                Splasher.this._dying = true;
            }
        });
        // The image button covers the window and takes its clicks, so it hands them on too.
        label.addMouseListener(getMouseListeners()[0]);

        setVisible(true);

        // Sleep for up to the given ms, or until clicked

        for (timeLeft = delayMS; timeLeft > 0; timeLeft -= 1000) {
            // The flag is checked only after each full second of sleep, so a click takes effect at
            // the next second, and the delay rounds up: 2500 ms gives passes at 2500, 1500 and
            // 500, which is three sleeps.
            Log.println("Time left: "+timeLeft+" "+_dying);
            try {
                // An interrupted sleep is ignored and does not end the wait early.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            if (_dying) {
                break;
            }
        }

        // The window is only hidden here, once time runs out or after a click.
        setVisible(false);

    }
}
