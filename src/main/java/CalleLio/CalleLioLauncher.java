/*
 * Starts the desktop program and hands it over to the login loop. It first starts file logging and
 * applies the platform look and feel. It then records the version string and shows the splash
 * window, which blocks for up to three seconds. Next it prepares the local directory, and finally
 * it runs CalleLio.loginLoop on the Swing event thread.
 */
package CalleLio;

import com.solvevex.CalleLio.Teaboy;
import com.solvevex.CalleLio.CalleLio;
import com.solvevex.teaboy.TeaboyVersion;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.util.Enumeration;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CalleLioLauncher {
    public static void main(String[] args) {


        Properties p = System.getProperties( );
        Enumeration keys = p.keys( );
        String key;
        String value;
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            value = (String) p.get(key);
        }

        // Logging starts before the splash and the init steps, so their messages can be written to
        // it.
        Log.init("TeaboyLog2.txt");

        try {
            // If the system look and feel can't be set, the exception is dropped and Swing keeps
            // its default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
        }
        TeaboyVersion.setVersion(Teaboy.getLanguage("appVersion"));
        // showSplash runs on the main thread and returns only after the delay or a click, so
        // initialization waits for it.
        new Splasher().showSplash(3000);

        int retries = 10;
        try {
            // If init throws, the user gets an alert and main returns without ever reaching the
            // login loop.
            Teaboy.init(null);
            retries = 10;
        } catch (Exception e) {
            Teaboy.alert("Could not initialize Teaboy local directory!");
            return;
        }

        // Only an InterruptedException runs the login again; any other exception or a normal
        // return leaves the loop.
        while (retries > 0) {
            try {
                // invokeAndWait blocks main until loginLoop has finished on the event thread, and
                // exceptions thrown inside it arrive here wrapped.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        CalleLio.loginLoop();
                    }});
            }
            catch (InterruptedException e) {
                Misc.reportException(e, "Interrupted");
                // Interrupted; keep going.
                continue;
            }
            catch (Exception e) {
                Misc.reportException(e, "trying to login");
                // Blew up somehow.  It's over.
                break;
            }
            // All done
            break;
        }
    }
}
