/*
 * Stand-in for a browser's applet plug-in, which can't be had: a plain host that shows the
 * RecallApplet in a frame. Its AppletStub gives the applet the "path" parameter from the command
 * line (a gear folder's URL ending in "/"), then the host calls init() and start().
 *
 *     java -cp target/classes:<dependencies> stubs/AppletHost.java file:///.../rack/Acme/TC1/
 */
import com.solvevex.RecallApplet.RecallApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost {
    public static void main(String[] args) throws Exception {
        final String path = args[0];
        final URL base = new URL(path);
        SwingUtilities.invokeAndWait(() -> {
            RecallApplet applet = new RecallApplet();
            JFrame frame = new JFrame("Recall applet: " + path);
            applet.setStub(new AppletStub() {
                public boolean isActive() { return true; }
                public URL getDocumentBase() { return base; }
                public URL getCodeBase() { return base; }
                public String getParameter(String name) { return name.equals("path") ? path : null; }
                public AppletContext getAppletContext() { return null; }
                public void appletResize(int width, int height) { frame.setSize(width, height); }
            });
            frame.add(applet);
            frame.setSize(800, 400);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            applet.init();
            frame.setVisible(true);
            applet.start();
        });
    }
}
