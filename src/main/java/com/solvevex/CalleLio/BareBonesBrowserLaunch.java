/*
 * Tries the desktop browse action first and falls back to a command picked from the os.name
 * prefix; every error ends in one alert.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the desktop's browser: java.awt.Desktop where it can browse, else the
 * platform's opener command. Never throws; alerts on failure.
 */
public class BareBonesBrowserLaunch {

    public static void openURL(String url) {
        Log.println("opening " + url);
        try {
            if (Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                // Returning here skips the fallback, so only one opener is tried.
                return;
            }
            // Lowercased prefix match: "Mac OS X" picks open; "Linux" picks xdg-open.
            String os = System.getProperty("os.name").toLowerCase();
            String[] cmd;
            if (os.startsWith("windows")) {
                cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
            } else if (os.startsWith("mac")) {
                cmd = new String[] {"open", url};
            } else {
                cmd = new String[] {"xdg-open", url};
            }
            // The process is started but not waited on, so a command that runs and then fails
            // raises no alert.
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            Misc.alert("Could not open the browser on " + url + ":\n" + e);
        }
    }
}
