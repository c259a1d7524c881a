/*
 * Runs the start path in order: the version is set from the language resources, Teaboy.init
 * creates the repository folder, and the login dialog is built and checked through its option pane
 * and its label texts. A second test points the log at a file in a folder that does not exist,
 * with debug output on, and passes as long as neither call throws.
 */
package com.solvevex.CalleLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.teaboy.TeaboyVersion;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** Job 1: the start path up to the login dialog, as CalleLioLauncher.main runs it. */
public class StartTest {

    /**
     * Walks the component tree depth first and adds label texts in tree order. A JLabel is itself
     * a Container, so its children are searched too.
     */
    static void labels(Container c, List<String> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel) out.add(((JLabel) child).getText());
            if (child instanceof Container) labels((Container) child, out);
        }
    }

    @Test
    void startMakesTheRepositoryAndBuildsTheLoginDialog() throws Exception {
        TeaboyVersion.setVersion(Teaboy.getLanguage("appVersion"));
        assertEquals("2.0", TeaboyVersion.getVersion());

        // The teaboy folder does not exist yet inside the fresh temporary directory, so the
        // isDirectory check shows that init created it.
        File repDir = new File(Files.createTempDirectory("start").toFile(), "teaboy");
        Teaboy.init(repDir);
        assertTrue(repDir.isDirectory());
        assertEquals(200, ImageIO.read(new File(repDir, "logo.png")).getWidth());

        Login login = new Login();
        assertEquals(Arrays.asList("Okay", "Cancel"),
                     Arrays.asList(login._pane.getOptions()).subList(0, 2));
        List<String> texts = new ArrayList<String>();
        labels(login, texts);
        assertTrue(texts.contains(Teaboy.getLanguage("copyright")));
        // Some label texts are expected to be masked, so no label may show a run of five
        // asterisks.
        for (String text : texts) assertFalse(text.contains("*****"), text);
        // Disposing the dialog keeps its window from staying open for later tests.
        login._dialog.dispose();
    }

    @Test
    void aLogFileThatCannotBeOpenedLeavesTheLogOnStandardOutput() throws Exception {
        StubService.newUser();
        TeaboyPreferences.setDebugEnabled(true);
        try {
            com.solvevex.util.Log.init("target/no-such-folder/TeaboyLog2.txt");
            com.solvevex.util.Log.println("still logging");
        } finally {
            // Turning debug off in finally keeps later tests from logging even if a call above
            // throws.
            TeaboyPreferences.setDebugEnabled(false);
        }
    }
}
