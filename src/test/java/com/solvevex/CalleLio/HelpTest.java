/*
 * Drives the main window's help entries and a hosted recall applet through the Ui helpers. The
 * first test sets the program version, opens a window for a new stub user and clicks each help
 * menu item and the Online Help button, waiting for the address each one browses. It then finds
 * the showing About box among all windows and reads its labels. The second test gives the applet a
 * stub whose path parameter points at a stub rack folder, runs init and start in a host frame and
 * waits for the sheet to appear. Each test disposes what it opened in a finally block.
 */
package com.solvevex.CalleLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.RecallApplet.RecallApplet;
import com.solvevex.gear.KnobViewPanel;
import com.solvevex.gear.RecallSheet;
import com.solvevex.teaboy.TeaboyVersion;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

/** Jobs 29 and 31: the Help menu and button, the About box, and the recall applet in a host. */
public class HelpTest {

    @Test
    void helpItemsOpenTheirPagesAndAboutShowsTheProgram() throws Exception {
        // The version is set before the window opens; the About check below expects a label
        // reading 2.0.
        TeaboyVersion.setVersion(Teaboy.getLanguage("appVersion"));
        CalleLio frame = Ui.open(StubService.newUser());
        try {
            // Each pair is a menu item label and the form value expected at the end of the browsed
            // address. The loop awaits each address before it clicks the next item.
            String[][] items = { { "Help Contents", "general" }, { "Forum", "forum" }, { "Report a Bug", "bugs" },
                                 { "Request a Feature", "request" }, { "Subscribe", "subscribe" } };
            for (String[] item : items) {
                Ui.menu(frame, item[0]);
                Ui.awaitBrowsed("http://help-site.example/?form=" + item[1]);
            }
            Ui.edt(() -> Ui.button(frame.getContentPane(), "Online Help").doClick());
            Ui.awaitBrowsed("http://help-site.example/?form=help");

            Ui.menu(frame, "About Teaboy");
            // A one-element array lets the lambda store the box it finds. The await keeps polling
            // until a showing AboutBox turns up.
            AboutBox[] about = new AboutBox[1];
            Ui.await(() -> {
                for (Window w : Window.getWindows()) if (w instanceof AboutBox && w.isShowing()) about[0] = (AboutBox) w;
                return about[0] != null;
            });
            List<String> texts = Ui.edt(() -> Ui.all(about[0], JLabel.class).stream().map(JLabel::getText)
                                                .collect(Collectors.toList()));
            // containsAll ignores order and extra labels. The full label list is passed as the
            // failure message.
            assertTrue(texts.containsAll(List.of("Teaboy", "2.0", "http://help-site.example/",
                                                 Teaboy.getLanguage("copyright"))), texts.toString());
            Ui.edt(() -> about[0].dispose());
        } finally {
            Ui.edt(() -> frame.dispose());
        }
    }

    @Test
    void theAppletShowsAGearsRecallSheetFromItsPath() throws Exception {
        // A directory URL with a trailing slash serves as document base, code base and the path
        // parameter. Every other parameter name gets null.
        URL path = new File("stubs/library/rack/Acme/TC1/").toURI().toURL();
        RecallApplet applet = Ui.edt(() -> new RecallApplet());
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return path; }
            public URL getCodeBase() { return path; }
            public String getParameter(String name) { return name.equals("path") ? path.toString() : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) {}
        });
        JFrame host = Ui.edt(() -> new JFrame("host"));
        try {
            // The host follows the applet lifecycle in one step: add to a container, init, show,
            // then start.
            Ui.edt(() -> { host.add(applet); host.setSize(800, 400); applet.init(); host.setVisible(true); applet.start(); });
            // The sheet may appear only after start returns, so the test polls for it. Once it is
            // there, no progress bar may remain, and three knob panels must show for the stub
            // gear.
            Ui.await(() -> Ui.find(applet, RecallSheet.class) != null);
            assertNull(Ui.edt(() -> Ui.find(applet, JProgressBar.class)));
            assertEquals(3, (int) Ui.edt(() -> Ui.all(applet, KnobViewPanel.class).size()));
        } finally {
            Ui.edt(() -> host.dispose());
        }
    }
}
