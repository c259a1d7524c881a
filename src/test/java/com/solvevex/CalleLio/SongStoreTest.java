/*
 * Drives the File menu of the main window against the stub store: new, open with filtering,
 * delete, save, save as, import, export, print, the progress dialog and Quit. The version is set
 * once for the class, each test logs in a fresh stub user, and close disposes the frame
 * afterwards. store puts songs into the store by loading the demo song under a new title and
 * artist, then writing its config and a logo through Repository. Results are checked in the
 * editor's current song, in files under the user's folder in StubService.DATA, or through
 * Repository. The dialog flows share chooser, openChosen, saveNew and chooseFile, which open a
 * dialog from a menu and fill it in.
 */
package com.solvevex.CalleLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.solvevex.facade.EFTableModel;
import com.solvevex.facade.TeaDoc;
import com.solvevex.repository.Paid;
import com.solvevex.repository.Repository;
import com.solvevex.repository.SongSource;
import com.solvevex.song.Song;
import com.solvevex.song.SongFileTest;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.teaboy.TeaboyVersion;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 5 to 11 and 30: songs in the store, through the File menu of the main window. */
public class SongStoreTest {
    /**
     * Set by login and null until then, so close disposes a frame only when a test logged in.
     */
    CalleLio _frame;
    /**
     * Username of the stub profile; stored uses it to build paths under the user's songs folder.
     */
    String _user;

    @BeforeAll
    static void version() {
        TeaboyVersion.setVersion(Teaboy.getLanguage("appVersion"));
    }

    @AfterEach
    void close() throws Exception {
        if (_frame != null) Ui.edt(() -> _frame.dispose());
    }

    /** Logs in a new user and opens the main window, as loginLoop does. */
    void login(boolean paid) throws Exception {
        Profile profile = StubService.newUser();
        _user = profile._getUsername();
        // Paid access is granted after the user exists and before the window opens.
        if (paid) Paid.grant();
        _frame = Ui.open(profile);
    }

    Song current() throws Exception {
        // The current song is whatever the SongEdit in the content pane holds. It is read afresh
        // on each call, so a newly loaded song shows up as a different object.
        return Ui.edt(() -> Ui.find(_frame.getContentPane(), SongEdit.class).getSong());
    }

    void onSong(java.util.function.Consumer<Song> edit) throws Exception {
        Song song = current();
        // The song is fetched first, and the edit then runs inside Ui.edt.
        Ui.edt(() -> edit.accept(song));
    }

    File stored(String song, String file) {
        return new File(StubService.DATA, "users/" + _user + "/songs/" + song + "/" + file);
    }

    /** Puts a song with a console entry and a logo into the store, through the site's own upload. */
    static void store(String title, String artist) throws Exception {
        // Plain text replacement on the demo XML: every Demo becomes the title and every Band the
        // artist.
        Song song = SongFileTest.load(SongFileTest.DEMO.replace("Demo", title).replace("Band", artist)
                                      .getBytes(StandardCharsets.UTF_8));
        SongSource src = Repository.createSong(title);
        src.writeConfig(song.getValueXML(), null);
        src.writeImage("logo.png", new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB));
    }

    JDialog chooser(String menuItem, String title) throws Exception {
        Ui.menu(_frame, menuItem);
        return Ui.dialog(title);
    }

    /** File > Open with the store holding one song, chosen in the list. */
    JDialog openChosen() throws Exception {
        JDialog d = chooser("Open...", "Open Song");
        SongChooser chooser = Ui.find(d.getContentPane(), SongChooser.class);
        // The wait is for exactly one row, so the store must hold a single song whenever this is
        // used.
        waitForRows(chooser, 1);
        Ui.edt(() -> chooser._table.setRowSelectionInterval(0, 0));
        return d;
    }

    static void waitForRows(SongChooser chooser, int rows) throws Exception {
        Ui.await(() -> chooser._table.getRowCount() == rows);
    }

    @Test
    void newSongAsksForEachFieldAndMayStartFromATemplate() throws Exception {
        login(false);
        store("Template", "Band");
        JDialog d = chooser("New", "New Song");
        SongChooser chooser = Ui.find(d.getContentPane(), SongChooser.class);
        // An empty title must bring a warning, after which the New Song dialog comes back for a
        // second try.
        Ui.edt(() -> chooser.setTitle(""));
        Ui.press(d, "Create");
        Ui.press(Ui.dialog("Teaboy Warning"), "OK");
        d = Ui.dialog("New Song");
        Ui.edt(() -> { chooser.setTitle("Plain"); chooser.setArtist("Band"); });
        Ui.press(d, "Create");
        Ui.await(() -> "Plain".equals(current().getInfo("Song")));
        // Without a template, the first console cell is empty.
        assertEquals("", Ui.edt(() -> new EFTableModel(current().getConsole()).getValueAt(0, 0)));

        d = chooser("New", "New Song");
        SongChooser chooser2 = Ui.find(d.getContentPane(), SongChooser.class);
        waitForRows(chooser2, 1);
        Ui.edt(() -> {
            // Selecting the stored Template row makes it the starting point, while the title and
            // artist are typed anew.
            chooser2._table.setRowSelectionInterval(0, 0);
            chooser2.setTitle("Fresh");
            chooser2.setArtist("Other");
        });
        Ui.press(d, "Create");
        Ui.await(() -> "Fresh".equals(current().getInfo("Song")));
        Song song = current();
        assertEquals("Other", Ui.edt(() -> song.getInfo("Artist")));
        // A date is filled in, though none was typed.
        assertFalse(Ui.edt(() -> song.getInfo("Date")).isEmpty());
        // the template's console came along
        assertEquals("SM57", Ui.edt(() -> new EFTableModel(song.getConsole()).getValueAt(0, 0)));
    }

    @Test
    void openListsFiltersAndLoadsTheChosenSongWithItsLogo() throws Exception {
        login(false);
        store("Alpha", "Band");
        store("Beta", "Solo");
        JDialog d = chooser("Open...", "Open Song");
        SongChooser chooser = Ui.find(d.getContentPane(), SongChooser.class);
        waitForRows(chooser, 2);
        // the first filter is the artist's
        Ui.edt(() -> Ui.find(chooser, JComboBox.class).getEditor().setItem("Solo"));
        // Only Beta, by Solo, must remain, and its 30-pixel logo must load with it.
        waitForRows(chooser, 1);
        Ui.edt(() -> chooser._table.setRowSelectionInterval(0, 0));
        Ui.press(d, "Open");
        Ui.await(() -> "Beta".equals(current().getInfo("Song")));
        assertEquals(30, ((BufferedImage) current().getLogo()).getWidth());
    }

    @Test
    void openKeepsTheEditorWhenTheLoadFailsOrNothingIsChosen() throws Exception {
        login(false);
        store("Broken", "Band");
        // The stored song file is overwritten with broken XML, so the open fails after the dialog
        // closes.
        Files.write(stored("Broken", "Broken.tboy").toPath(), "<Song".getBytes());
        Song before = current();
        JDialog d = openChosen();
        Ui.press(d, "Open");
        JDialog open = d;
        Ui.await(() -> !open.isShowing());
        // The fixed sleeps give a failing load time to act. Afterwards the editor must still hold
        // the very same song object.
        Thread.sleep(500);
        assertSame(before, current());

        d = chooser("Open...", "Open Song");
        // Open with no row selected must warn and change nothing.
        Ui.press(d, "Open");
        Ui.press(Ui.dialog("Teaboy Warning"), "OK");
        Thread.sleep(300);
        assertSame(before, current());
    }

    @Test
    void deleteAsksThenRemovesTheSongFromStoreAndList() throws Exception {
        login(false);
        store("Gone", "Band");
        JDialog d = openChosen();
        Ui.press(d, "Delete");
        Ui.press(Ui.dialog("Confirmation"), "Yes");
        // The song must leave the list and its file the store. Cancel then closes the dialog, and
        // Repository must no longer find the song.
        waitForRows(Ui.find(d.getContentPane(), SongChooser.class), 0);
        assertFalse(stored("Gone", "Gone.tboy").exists());
        Ui.press(Ui.dialog("Open Song"), "Cancel");
        assertEquals(null, Repository.findSong("Gone"));
    }

    /** File > Save of a song with no store entry yet: Save As's chooser names it. */
    void saveNew(String title) throws Exception {
        Ui.menu(_frame, "Save");
        JDialog d = Ui.dialog("Save Song");
        SongChooser chooser = Ui.find(d.getContentPane(), SongChooser.class);
        Ui.edt(() -> { chooser.setTitle(title); chooser.setArtist("Band"); });
        Ui.press(d, "Save");
    }

    @Test
    void saveStoresTheSongAndSaveAsMakesANumberedCopy() throws Exception {
        login(true);
        saveNew("Blue");
        // The save counts as done once the logo file exists and the song is no longer marked
        // modified.
        Ui.await(() -> stored("Blue", "logo.png").exists() && !current().isModified());
        assertEquals("Blue", new TeaDoc(stored("Blue", "Blue.tboy")).findElement("Info").getAttribute("Song"));

        onSong(s -> s.setInfo("Artist", "Changed"));
        Ui.menu(_frame, "Save As...");
        // Save As keeps the name Blue, and New in the question makes a numbered copy, Blue-2. The
        // copy carries the changed artist, while Blue keeps Band.
        Ui.press(Ui.dialog("Save Song"), "Save");
        Ui.press(Ui.dialog("Teaboy!"), "New");
        Ui.await(() -> stored("Blue-2", "Blue-2.tboy").exists() && !current().isModified());
        TeaDoc copy = new TeaDoc(stored("Blue-2", "Blue-2.tboy"));
        assertEquals("Blue-2", copy.findElement("Info").getAttribute("Song"));
        assertEquals("Changed", copy.findElement("Info").getAttribute("Artist"));
        TeaDoc original = new TeaDoc(stored("Blue", "Blue.tboy"));
        assertEquals("Band", original.findElement("Info").getAttribute("Artist"));
        assertNotNull(Repository.findSong("Blue-2"));

        // renamed on its Info page, the song goes on under the name it was stored under, logo too
        onSong(s -> s.setInfo("Song", "Blue Live"));
        Ui.menu(_frame, "Save");
        // The save is checked through the logo file in the folder named Blue Live.
        Ui.await(() -> stored("Blue Live", "logo.png").exists() && !current().isModified());
    }

    @Test
    void aFailedUploadReachesSaveAndOffersSaveAsAgain() throws Exception {
        login(true);
        // The song is marked modified first, so the test can see that the failed save leaves it
        // that way.
        onSong(s -> s.setModified(true));
        // the service refuses a file outside the song's folder
        saveNew("../Escape");
        // The upload error brings a warning, then the Save Song chooser again. Cancelling it
        // leaves the song unsaved.
        Ui.press(Ui.dialog("Teaboy Warning"), "OK");
        Ui.press(Ui.dialog("Save Song"), "Cancel");
        Thread.sleep(300);
        assertTrue(current().isModified());
    }

    File chooseFile(String title, File file) throws Exception {
        JDialog d = Ui.dialog(title);
        JFileChooser fc = Ui.find(d.getContentPane(), JFileChooser.class);
        // Selection and approval are queued with Ui.later, and the caller awaits the outcome
        // itself. The same file is returned for convenience.
        Ui.later(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
        return file;
    }

    @Test
    void importMakesTheFileTheCurrentSongAndSaveAsksForANewName() throws Exception {
        login(true);
        store("Stored", "Band");
        JDialog d = openChosen();
        Ui.press(d, "Open");
        Ui.await(() -> "Stored".equals(current().getInfo("Song")));

        // The imported file is a temporary copy of the demo song.
        File file = File.createTempFile("import", ".tboy");
        Files.write(file.toPath(), SongFileTest.DEMO.getBytes(StandardCharsets.UTF_8));
        Ui.menu(_frame, "Import...");
        chooseFile("Import", file);
        Ui.await(() -> "Demo".equals(current().getInfo("Song")));

        Ui.menu(_frame, "Save");
        // Save on an imported song asks for a new name. Cancelling must leave the stored song
        // Stored unchanged on disk.
        Ui.press(Ui.dialog("Save Song"), "Cancel");
        assertEquals("Stored", new TeaDoc(stored("Stored", "Stored.tboy")).findElement("Info").getAttribute("Song"));
    }

    @Test
    void exportWritesAFileThatImportsBackEqual() throws Exception {
        login(true);
        onSong(s -> s.setInfo("Song", "Exported"));
        File file = new File(Files.createTempDirectory("export").toFile(), "out");
        Ui.menu(_frame, "Export...");
        chooseFile("Export", file);
        // Export appends .tboy to the chosen name out, giving out.tboy in the same folder.
        File written = new File(file.getParentFile(), "out.tboy");
        Ui.await(() -> written.exists() && !current().isModified());
        byte[] bytes = Files.readAllBytes(written.toPath());
        Song back = SongFileTest.load(bytes);
        // The file is loaded back and its XML written again. That XML must match the current
        // song's XML exactly.
        assertEquals(Ui.edt(() -> current().getValueXML().writeString()), back.getValueXML().writeString());

        // closing the overwrite question keeps the file as it was
        onSong(s -> s.setInfo("Artist", "Changed"));
        Ui.menu(_frame, "Export...");
        chooseFile("Export", written);
        JDialog ask = Ui.dialog("choose one");
        // Closing the question window instead of answering must not overwrite, so the bytes must
        // still match the first export.
        Ui.later(() -> ask.dispatchEvent(new java.awt.event.WindowEvent(ask, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        Ui.await(() -> !ask.isShowing());
        Thread.sleep(300);
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(written.toPath())));
    }

    int printPages(boolean gear, boolean console, boolean info, boolean patches) throws Exception {
        File file = new File(Files.createTempDirectory("print").toFile(), "song.pdf");
        Ui.menu(_frame, "Print...");
        JDialog d = Ui.dialog("Print to a PDF File");
        JFileChooser fc = Ui.find(d.getContentPane(), JFileChooser.class);
        Ui.edt(() -> {
            // Each accessory check box is set by its label: gear, console and info by name, and
            // any other box takes the patches value.
            for (JCheckBox box : Ui.all(fc.getAccessory(), JCheckBox.class)) {
                String t = box.getText();
                box.setSelected(t.equals("gear") ? gear : t.equals("console") ? console
                                : t.equals("info") ? info : patches);
            }
        });
        chooseFile("Print to a PDF File", file);
        // Polls up to 200 times, 100 ms apart (about 20 seconds), until PdfReader opens the file.
        // A missing or half-written file throws and is retried.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(100);
            try {
                PdfReader reader = new PdfReader(file.getPath());
                int pages = reader.getNumberOfPages();
                reader.close();
                return pages;
            } catch (Exception notYet) {
            }
        }
        throw new AssertionError("no PDF written");
    }

    @Test
    void printWritesAPdfWithTheChosenSections() throws Exception {
        login(true);
        File file = File.createTempFile("import", ".tboy");
        Files.write(file.toPath(), SongFileTest.DEMO.getBytes(StandardCharsets.UTF_8));
        Ui.menu(_frame, "Import...");
        chooseFile("Import", file);
        Ui.await(() -> "Demo".equals(current().getInfo("Song")));

        // Each print goes to a new temporary folder and is counted by its pages.
        int infoOnly = printPages(false, false, true, false);
        int withPatches = printPages(false, false, true, true);
        int all = printPages(true, true, true, true);
        // a page for the info, one for the patch lists, one for the console; no units, no gear
        assertEquals(1, infoOnly);
        assertEquals(2, withPatches);
        assertEquals(3, all);
    }

    @Test
    void closingTheProgressDialogCancelsTheJob() throws Exception {
        login(false);
        // An anonymous JobMonitor with an empty run is enough to bring up the Progress dialog.
        JobMonitor job = Ui.edt(() -> new JobMonitor(_frame.getContentPane(), "Working", null) {
            public void run() {}
        });
        JDialog d = Ui.dialog("Progress");
        // Closing the dialog window must mark the job cancelled.
        Ui.later(() -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        Ui.await(() -> job.isCancelled());
    }

    @Test
    void quitAsksAPaidUserToSaveAndCancelKeepsTheProgramOpen() throws Exception {
        login(true);
        onSong(s -> s.setModified(true));
        Ui.menu(_frame, "Quit");
        // Cancel on the save question must keep the window showing.
        Ui.press(Ui.dialog("Select an Option"), "Cancel");
        Thread.sleep(300);
        assertTrue(Ui.edt(() -> _frame.isShowing()));

        onSong(s -> s.setModified(false));
        SecurityManager old = System.getSecurityManager();
        // This SecurityManager allows everything except exit, which it turns into an exception
        // carrying the status. With the song unmodified, doQuit must reach exit with status 0, and
        // finally restores the previous manager.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class, () -> _frame.doQuit());
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }
}
