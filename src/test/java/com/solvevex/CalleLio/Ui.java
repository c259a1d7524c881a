package com.solvevex.CalleLio;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows the way a user does: starts an action on the Swing thread, then
 * answers the dialogs it opens by pressing their buttons, so no test waits on a modal dialog.
 */
public class Ui {

    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    public static void edt(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeAndWait(r);
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        Object[] out = new Object[1];
        Exception[] err = new Exception[1];
        edt(() -> {
            try { out[0] = c.call(); } catch (Exception e) { err[0] = e; }
        });
        if (err[0] != null) throw err[0];
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }

    /** Waits until the condition holds on the Swing thread. */
    public static void await(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(edt(c))) return;
            Thread.sleep(50);
        }
        fail("condition never held");
    }

    /** The showing dialog with this title, once it appears. */
    public static JDialog dialog(String title) throws Exception {
        JDialog[] found = new JDialog[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            if (type.isInstance(child)) out.add(type.cast(child));
            if (child instanceof Container) out.addAll(all((Container) child, type));
        }
        return out;
    }

    public static <T extends Component> T find(Container c, Class<T> type) {
        return find(c, type, x -> true);
    }

    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (T t : all(c, type)) if (p.test(t)) return t;
        return null;
    }

    public static AbstractButton button(Container c, String text) {
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
        assertNotNull(b, text);
        return b;
    }

    /** Presses a button of a dialog; the dialog's own code goes on from there. */
    public static void press(Container c, String text) throws Exception {
        AbstractButton b = edt(() -> button(c, text));
        later(b::doClick);
    }

    /**
     * Opens the main window for a logged-in profile, as loginLoop does. The program makes one
     * window a run; tests make several, so the menu registry's help menu of the last one is
     * forgotten first.
     */
    public static CalleLio open(Profile profile) throws Exception {
        java.lang.reflect.Field help = Menus.class.getDeclaredField("s_helpMenu");
        help.setAccessible(true);
        help.set(null, null);
        return edt(() -> new CalleLio(profile));
    }

    /** Right-clicks the component at a point and returns the popup menu that opens. */
    public static javax.swing.JPopupMenu popup(Component c, int x, int y) throws Exception {
        edt(() -> c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, 0,
                java.awt.event.InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, java.awt.event.MouseEvent.BUTTON3)));
        javax.swing.JPopupMenu[] found = new javax.swing.JPopupMenu[1];
        await(() -> {
            for (Window w : Window.getWindows()) {
                javax.swing.JPopupMenu p = w.isShowing() ? find(w, javax.swing.JPopupMenu.class, m -> m.isShowing()) : null;
                if (p != null) found[0] = p;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Chooses the popup menu's item whose text starts so. */
    public static void choose(javax.swing.JPopupMenu menu, String prefix) throws Exception {
        JMenuItem item = edt(() -> find(menu, JMenuItem.class, i -> i.getText().startsWith(prefix)));
        assertNotNull(item, prefix);
        later(() -> { item.doClick(); menu.setVisible(false); });
    }

    /** The URLs handed to the browser so far (src/test/bin/xdg-open records them). */
    public static List<String> browsed() throws Exception {
        java.io.File log = new java.io.File(System.getenv("TEABOY_BROWSER_LOG"));
        return log.exists() ? java.nio.file.Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    /** Waits for the browser to be handed this URL. */
    public static void awaitBrowsed(String url) throws Exception {
        for (int i = 0; i < 100 && !browsed().contains(url); i++) Thread.sleep(50);
        org.junit.jupiter.api.Assertions.assertTrue(browsed().contains(url), url + " not in " + browsed());
    }

    /** Starts a menu item of the frame, like choosing it in the menu bar. */
    public static void menu(javax.swing.JFrame frame, String text) throws Exception {
        JMenuItem item = edt(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenuItem m = find(frame.getJMenuBar().getMenu(i), JMenuItem.class, x -> text.equals(x.getText()));
                if (m != null) return m;
            }
            return null;
        });
        assertNotNull(item, text);
        later(item::doClick);
    }
}
