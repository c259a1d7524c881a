/*
 * Drives the account flow through Profile and the Swing dialogs. It covers registration at free
 * and paid levels, the login dialog's register round trip, logging in to the main window with its
 * message of the day, wrong passwords, and a stored profile's preferences. StubService is started
 * once for the whole class, so every test shares the service's users, and each test registers a
 * user name of its own. Window steps go through the Ui helpers. The local find and textOf walk
 * component trees for the main window's button and the message dialog.
 */
package com.solvevex.CalleLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.repository.Repository;
import com.solvevex.teaboy.TeaboyException;
import com.solvevex.teaboy.TeaboyVersion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2, 3 and 4: register, log in, message of the day, against the stand-in service. */
public class AccountTest {

    /**
     * Runs once before any test, so the service is up before the first Profile call. The
     * application version is also set here, before any window opens.
     */
    @BeforeAll
    static void service() throws Exception {
        StubService.start();
        TeaboyVersion.setVersion(Teaboy.getLanguage("appVersion"));
    }

    /**
     * Searches the container's descendants depth first, in component order, and returns the first
     * one of the type whose textOf equals text. A null text matches any component of the type. A
     * child is tested before its own children, so an outer match wins over a nested one. Gives
     * null when nothing matches.
     */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(textOf(child)))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only buttons and editor panes have a text here; any other component gives null, so find with
     * a non-null text never matches them.
     */
    static String textOf(Component c) {
        if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
        if (c instanceof JEditorPane) return ((JEditorPane) c).getText();
        return null;
    }

    @Test
    void registerListsLevelsAndCreatesOnlyFreeAccounts() throws Exception {
        // Level 0 gives a free registration form. The test expects masked password fields, between
        // 2 and 10 levels, and "0.0" as the first level's id.
        RegisterUser free = StubService.signUp("ann", "pw", 0);
        assertTrue(free._userPwd instanceof JPasswordField && free._ccCVV instanceof JPasswordField);
        assertTrue(free.subcnt >= 2 && free.subcnt <= 10);
        assertEquals("0.0", free.subs[0]._id);
        assertEquals("Successful", Profile.doRegister(free));
        // the same name again is refused by the service
        RuntimeException taken = assertThrows(RuntimeException.class,
                                              () -> Profile.doRegister(StubService.signUp("ann", "pw", 0)));
        // The exception text is passed as the assertion message, so a failure shows what was
        // actually said.
        assertTrue(taken.getMessage().contains("not available"), taken.getMessage());

        // Level 1 needs card details. With them filled the service still refuses, and no account
        // is left behind, so logging in as bob gives a bad-password error.
        RegisterUser paid = StubService.signUp("bob", "pw", 1);
        paid._ccName.setText("Bob Smith");
        paid._ccNumber.setText("4111111111111111");
        paid._ccCVV.setText("123");
        RuntimeException declined = assertThrows(RuntimeException.class, () -> Profile.doRegister(paid));
        assertTrue(declined.getMessage().contains("unpaid"), declined.getMessage());
        assertThrows(TeaboyBadPassword.class, () -> Profile.doLogin("bob", "pw"));

        // An empty user name is refused by Profile.doRegister with a TeaboyException that carries
        // this exact message.
        RegisterUser empty = StubService.signUp("", "pw", 0);
        TeaboyException refused = assertThrows(TeaboyException.class, () -> Profile.doRegister(empty));
        assertEquals("Username cannot be empty", refused.getMessage());
    }

    @Test
    void registeringFromTheLoginDialogEndsOnceTheAccountIsMadeAndComesBack() throws Exception {
        // The Login is built on the event thread. showDialog blocks until the dialog closes, so it
        // runs through Ui.later. result starts true, so the last await can only pass once
        // showDialog has returned false.
        Login login = Ui.edt(() -> new Login());
        boolean[] result = { true };
        Ui.later(() -> result[0] = login.showDialog("Please login to Teaboy"));
        Ui.press(Ui.dialog("SolveVex Login"), "Register");
        JDialog d = Ui.dialog("SolveVex User Registration");
        RegisterUser form = Ui.find(d.getContentPane(), RegisterUser.class);
        Ui.edt(() -> {
            form._userName.setText("fay");
            form._userPwd.setText("pw");
            form._userPwd2.setText("pw");
            form._userEmail.setText("fay@mail.example");
        });
        Ui.press(d, "Okay");
        // Okay must close the registration dialog and show the login dialog again; the new account
        // must then accept a login.
        Ui.await(() -> !d.isShowing() && login._dialog.isShowing());
        assertNotNull(Profile.doLogin("fay", "pw"));
        // a cancelled registration comes back too, and the login's Cancel ends it
        Ui.press(Ui.dialog("SolveVex Login"), "Register");
        Ui.press(Ui.dialog("SolveVex User Registration"), "Cancel");
        Ui.press(Ui.dialog("SolveVex Login"), "Cancel");
        // The login's Cancel makes showDialog return false, which ends the Ui.later task started
        // above.
        Ui.await(() -> !result[0]);
    }

    @Test
    void paidLevelNeedsTheCardFieldsBeforeAnythingIsSent() {
        // Level 1 with all card fields blank. Of the missing fields, the card number is the one
        // reported.
        RegisterUser paid = StubService.signUp("carl", "pw", 1);
        TeaboyException e = assertThrows(TeaboyException.class, () -> Profile.doRegister(paid));
        assertEquals("Missing Credit Card Number", e.getMessage());
    }

    @Test
    void loginOpensTheMainWindowUnpaidAndShowsTheMessageOfTheDay() throws Exception {
        // The message of the day is read from motd.txt in the service's data directory. The
        // finally block deletes the file so that later tests start without one.
        Files.write(new File(StubService.DATA, "motd.txt").toPath(), "Studio closed on Friday".getBytes());
        Profile.doRegister(StubService.signUp("dora", "pw", 0));
        Profile profile = Profile.doLogin("dora", "pw");
        assertEquals("Studio closed on Friday", Repository.getMOTD());
        // A free account's login leaves getRegUser false. The menu loop below then expects the
        // paid-only File items to be disabled.
        assertFalse(Repository.getRegUser());

        CalleLio[] frame = { Ui.open(profile) };
        try {
            String title = frame[0].getTitle();
            assertTrue(title.contains("[dora]") && title.contains("Free") && title.contains("[Version:2.0]"), title);
            JMenu file = frame[0].getJMenuBar().getMenu(0);
            // getItem gives null for separators, which are skipped. Every other item must be
            // enabled exactly when its text does not start with Save, Print or Export.
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i) == null) continue;
                String item = file.getItem(i).getText();
                boolean paidOnly = item.startsWith("Save") || item.startsWith("Print") || item.startsWith("Export");
                assertEquals(!paidOnly, file.getItem(i).isEnabled(), item);
            }

            AbstractButton special = find(frame[0].getContentPane(), AbstractButton.class, "Special Message");
            assertNotNull(special);
            // doClick runs on the event thread, and the message dialog may show after it returns.
            // The loop therefore polls every 50 ms, at most 100 times (about five seconds), for a
            // showing dialog that holds an editor pane, and disposes the dialog once it is found.
            SwingUtilities.invokeAndWait(special::doClick);
            JEditorPane shown = null;
            for (int i = 0; i < 100 && shown == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        shown = find((JDialog) w, JEditorPane.class, null);
                        if (shown != null) w.dispose();
                    }
                }
            }
            assertNotNull(shown);
            assertTrue(shown.getText().contains("Studio closed on Friday"));
        } finally {
            new File(StubService.DATA, "motd.txt").delete();
            frame[0].dispose();
        }
    }

    @Test
    void wrongPasswordGivesTheLoginDialogsMessage() throws Exception {
        // The wrong password must give the login dialog's message. A later login with the right
        // password must still work and allow redoLogin.
        Profile.doRegister(StubService.signUp("eve", "right", 0));
        TeaboyBadPassword e = assertThrows(TeaboyBadPassword.class, () -> Profile.doLogin("eve", "wrong"));
        assertTrue(e.getMessage().startsWith("Incorrect username or password"));
        // the profile stored by that try keeps the right password for a later login again
        Profile.doLogin("eve", "right").redoLogin();
    }

    @Test
    void aStoredProfileKeepsItsSerializedPreferences() throws Exception {
        Profile.doRegister(StubService.signUp("gus", "pw", 0));
        // A Dimension is serialized with Java serialization, and each byte is written as %XX.
        // Login must decode that Preference text back into the saved size.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(bytes).writeObject(new java.awt.Dimension(640, 480));
        StringBuilder encoded = new StringBuilder();
        for (byte b : bytes.toByteArray()) encoded.append(String.format("%%%02X", b & 0xFF));
        // The profile file goes under the repository directory at profiles/gus/profile.xml. It is
        // written after registration and before the login that reads it.
        File dir = new File(TeaboyPreferences.getRepositoryDir(), "profiles/gus");
        dir.mkdirs();
        Files.write(new File(dir, "profile.xml").toPath(), ("<Profile username=\"gus\"><Preferences>"
            + "<Preference name=\"savedSize\">" + encoded + "</Preference></Preferences></Profile>").getBytes());
        Profile.doLogin("gus", "pw");
        assertEquals(new java.awt.Dimension(640, 480), TeaboyPreferences.getSavedSize());
    }
}
