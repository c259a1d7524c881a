/*
 * Exercises gear in the main window of a freshly logged-in user, set up by FrameTest. It covers
 * adding units through the Gear Chooser, each knob kind and a port, rack tree folders, moves and
 * drops, enabling and copy/paste, comments, presets, zoom, view mode and skin, gear info and
 * links, cache flushing, undo and redo, and the gear editor. Every Swing call goes through Ui on
 * the event thread. Results are polled with Ui.await because many actions finish later. addUnit
 * and shownUnit are the usual way in: the library offers one gear, so the chooser lists a single
 * row.
 */
package com.solvevex.CalleLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.gear.GenDial;
import com.solvevex.gear.GenLedToggle;
import com.solvevex.gear.GenSlider;
import com.solvevex.gear.KnobViewPanel;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitView;
import com.solvevex.song.Song;
import com.solvevex.teaboy.TeaboyVersion;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** Jobs 12 and 19 to 28: gear from the service's library, units, rack, presets, gear editor. */
public class GearTest extends FrameTest {
    /** Gear > Add: the chooser lists the library; Add makes a unit of the chosen gear. */
    UnitView addUnit() throws Exception {
        // The count is read before the dialog opens, so the await after Add can tell that a new
        // unit arrived. The chooser's table fills later, which is why the test waits for its
        // single row before selecting it.
        int before = Ui.edt(() -> _song.getUnitCount());
        Ui.menu(_frame, "Add Unit...");
        JDialog d = Ui.dialog("Gear Chooser");
        GearChooser chooser = Ui.find(d.getContentPane(), GearChooser.class);
        Ui.await(() -> chooser._table.getRowCount() == 1);
        Ui.edt(() -> chooser._table.setRowSelectionInterval(0, 0));
        Ui.press(d, "Add");
        Ui.await(() -> _song.getUnitCount() == before + 1);
        // The chooser is still open after Add, so it is found again and closed with Done.
        Ui.press(Ui.dialog("Gear Chooser"), "Done");
        return shownUnit();
    }

    /**
     * Polls until the song editor shows a unit view with all three knob panels built, then returns
     * that view. Views appear some time after the unit is added to the song.
     */
    UnitView shownUnit() throws Exception {
        UnitView[] uv = new UnitView[1];
        Ui.await(() -> {
            uv[0] = Ui.find(_edit, UnitView.class);
            return uv[0] != null && Ui.all(uv[0], KnobViewPanel.class).size() == 3;
        });
        return uv[0];
    }

    @Test
    void addsAUnitFromTheLibraryWithItsSheet() throws Exception {
        UnitView uv = addUnit();
        UnitDoc unit = uv.getDoc();
        // A single unit of the gear is named TC1. When a second one is added, they become TC1-1
        // and TC1-2, as the rack test shows.
        assertEquals("TC1", unit.getUnitName());
        assertEquals("TestComp", unit.getGearName());
        assertTrue(Ui.edt(() -> _song.getValueXML().writeString()).contains("gear=\"TestComp\""));
        JTabbedPane tabs = Ui.find(_edit, JTabbedPane.class);
        // Adding a unit must leave the editor's selected tab on Gear.
        assertEquals("Gear", Ui.edt(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
    }

    /**
     * Builds the event with click count 1 and dispatches it straight to the component, bypassing
     * the event queue. Callers run it inside Ui.edt.
     */
    static void mouse(java.awt.Component c, int id, int x, int y, int mods, int button) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
    }

    /** Two wheel notches up on the left half of a dial. */
    static void turn(GenDial dial) throws Exception {
        // The event is at (2,2), with block scrolling, a scroll amount of 1 and a wheel rotation
        // of -2. The dial's own wheel handling picks the new value, so callers only check that it
        // changed.
        Ui.edt(() -> dial.dispatchEvent(new MouseWheelEvent(dial, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 2, 2, 0, false,
                                                              MouseWheelEvent.WHEEL_BLOCK_SCROLL, 1, -2)));
    }

    /**
     * Gives the state string of the unit's knob with that name, or null when the unit has none.
     */
    static String value(UnitDoc unit, String knob) {
        for (com.solvevex.gear.KnobDoc k : unit.getKnobs()) if (k.getKnobName().equals(knob)) return k.getState();
        return null;
    }

    @Test
    void eachKnobKindAndAPortChangeTheUnitsValues() throws Exception {
        UnitView uv = addUnit();
        UnitDoc unit = uv.getDoc();
        // A new unit's Gain reads "5"; the wheel turn must change it.
        assertEquals("5", Ui.edt(() -> value(unit, "Gain")));
        turn(Ui.find(uv, GenDial.class));
        assertNotEquals("5", Ui.edt(() -> value(unit, "Gain")));

        GenSlider slider = Ui.find(uv, GenSlider.class);
        String level = Ui.edt(() -> value(unit, "Level"));
        // A left press at mid-width, 5 pixels from the top, is enough to change Level; no drag is
        // needed.
        Ui.edt(() -> mouse(slider, MouseEvent.MOUSE_PRESSED, slider.getWidth() / 2, 5, InputEvent.BUTTON1_DOWN_MASK, 1));
        assertNotEquals(level, Ui.edt(() -> value(unit, "Level")));
        // a value set from elsewhere moves the clicked slider back
        Ui.edt(() -> unit.setKnobValue("Level", level));
        // The slider's shown value must follow a value set through the unit document, not only the
        // user's clicks.
        assertEquals(level, Ui.edt(() -> slider.getValueView()));

        GenLedToggle led = Ui.find(uv, GenLedToggle.class);
        String bypass = Ui.edt(() -> value(unit, "Bypass"));
        // The LED toggle's inner button is clicked to flip Bypass.
        Ui.edt(() -> Ui.find(led, javax.swing.AbstractButton.class).doClick());
        assertNotEquals(bypass, Ui.edt(() -> value(unit, "Bypass")));

        // Setting port In of type "in" must appear in the song XML as a value attribute. Bypass is
        // stored as the text of its Knob element.
        Ui.edt(() -> unit.findPortByName("In", "in").setValue("Mic 1"));
        String xml = Ui.edt(() -> _song.getValueXML().writeString());
        assertTrue(xml.contains("value=\"Mic 1\""), xml);
        assertTrue(xml.contains("<Knob name=\"Bypass\">" + Ui.edt(() -> value(unit, "Bypass")) + "</Knob>"), xml);
    }

    UnitChooserTree tree() throws Exception {
        return Ui.edt(() -> Ui.find(_edit, UnitChooserTree.class));
    }

    /**
     * Lists the labels of the visible tree rows, top to bottom, using each node's toString.
     * Children of collapsed folders are absent, so tests expand a folder before looking for rows
     * inside it.
     */
    java.util.List<String> rows() throws Exception {
        UnitChooserTree tree = tree();
        return Ui.edt(() -> {
            java.util.List<String> out = new java.util.ArrayList<String>();
            for (int i = 0; i < tree.getRowCount(); i++) out.add(tree.getPathForRow(i).getLastPathComponent().toString());
            return out;
        });
    }

    /**
     * Opens the row's context popup at 5 pixels in and half-way down its bounds. The row must be
     * visible, since it is located through rows().
     */
    javax.swing.JPopupMenu rowPopup(String row) throws Exception {
        UnitChooserTree tree = tree();
        int index = rows().indexOf(row);
        java.awt.Rectangle r = Ui.edt(() -> tree.getRowBounds(index));
        return Ui.popup(tree, r.x + 5, r.y + r.height / 2);
    }

    /**
     * Fills in and confirms the text prompt that the folder commands show.
     */
    void answerInput(String text) throws Exception {
        JDialog d = Ui.dialog("Teaboy!");
        Ui.edt(() -> Ui.find(d.getContentPane(), javax.swing.JTextField.class).setText(text));
        Ui.press(d, "OK");
    }

    /** Drops the node on the row through the tree's own drop handler; true when it took. */
    boolean drop(Object node, String row) throws Exception {
        // The Transferable offers the tree's own flavors and returns the node for any flavor. The
        // event subclass ignores acceptDrop and records the flag passed to dropComplete. drop runs
        // within the event-thread task, so done holds the tree's answer before it is returned.
        UnitChooserTree tree = tree();
        java.awt.Rectangle r = Ui.edt(() -> tree.getRowBounds(rows().indexOf(row)));
        boolean[] done = new boolean[1];
        java.awt.datatransfer.Transferable data = new java.awt.datatransfer.Transferable() {
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() { return UnitChooserTree.supportedFlavors; }
            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor f) { return true; }
            public Object getTransferData(java.awt.datatransfer.DataFlavor f) { return node; }
        };
        int move = java.awt.dnd.DnDConstants.ACTION_MOVE;
        Ui.edt(() -> tree.drop(new java.awt.dnd.DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(),
                                                                    new java.awt.Point(r.x + 5, r.y + r.height / 2), move, move) {
            public java.awt.datatransfer.Transferable getTransferable() { return data; }
            public void acceptDrop(int action) {}
            public void dropComplete(boolean success) { done[0] = success; }
        }));
        return done[0];
    }

    @Test
    void rackFoldersUnitsAndSettings() throws Exception {
        addUnit();
        addUnit();
        // The second add renames the first unit to TC1-1 and names the new one TC1-2; both rows
        // show under Root.
        assertEquals(java.util.Arrays.asList("[Root]", "[TC1-1]", "[TC1-2]"), rows());
        // delete the shown unit from the Gear menu: its row goes too
        Ui.menu(_frame, "Delete Unit");
        Ui.await(() -> _song.getUnitCount() == 1);
        Ui.await(() -> rows().equals(java.util.Arrays.asList("[Root]", "[TC1-1]")));
        // One unit is left after the delete; the add brings TC1-2 back for the move, enable and
        // copy steps below.
        addUnit();

        Ui.choose(rowPopup("[Root]"), "Add Subfolder");
        answerInput("Drums");
        Ui.await(() -> rows().contains("[Drums]"));
        Ui.choose(rowPopup("[Drums]"), "Rename Folder");
        answerInput("Perc");
        Ui.await(() -> rows().contains("[Perc]"));

        // a drop of TC1-1 on the folder, as the tree's drop handler does it
        UnitChooserTree tree = tree();
        int folderRow = rows().indexOf("[Perc]");
        Ui.edt(() -> {
            RackTreeModel model = (RackTreeModel) tree.getModel();
            Object unit = model.findUnit("TC1-1");
            Object folder = tree.getPathForRow(folderRow).getLastPathComponent();
            model.removeNode(unit);
            assertTrue(model.insertNode(unit, folder));
        });
        // The move must reach the song itself: TC1-1's rack element now sits inside the folder
        // element named Perc.
        assertEquals("Perc", ((org.w3c.dom.Element) _song.rackFind("TC1-1").getParentNode()).getAttribute("name"));

        // The folder is expanded so that TC1-1, now inside it, has a visible row for the Copy step
        // below.
        Ui.edt(() -> tree.expandRow(folderRow));
        // the Gear menu's item reads Enable for the shown unit once it is disabled
        Ui.menu(_frame, "Disable Unit");
        Ui.await(() -> _song.getUnit("TC1-2").isDisabled());
        Ui.menu(_frame, "Enable Unit");
        Ui.await(() -> !_song.getUnit("TC1-2").isDisabled());
        Ui.choose(rowPopup("[TC1-2]"), "Disable");
        Ui.await(() -> _song.getUnit("TC1-2").isDisabled());
        Ui.choose(rowPopup("[TC1-2]"), "Enable");
        Ui.await(() -> !_song.getUnit("TC1-2").isDisabled());

        UnitDoc first = _song.getUnit("TC1-1");
        // Gain is set to 9 on TC1-1 and copied onto TC1-2 through the popups; the await shows that
        // Paste carried the knob value.
        Ui.edt(() -> first.setKnobValue("Gain", "9"));
        Ui.choose(rowPopup("[TC1-1]"), "Copy");
        Ui.choose(rowPopup("[TC1-2]"), "Paste");
        Ui.await(() -> "9".equals(value(_song.getUnit("TC1-2"), "Gain")));

        // a folder dropped into its own subfolder stays where it was
        Ui.choose(rowPopup("[Perc]"), "Add Subfolder");
        answerInput("Inner");
        Ui.await(() -> { tree.expandRow(rows().indexOf("[Perc]")); return rows().contains("[Inner]"); });
        // The tree's drop handler reports failure for this drop, and Perc's row is still present
        // afterwards.
        assertFalse(drop(Ui.edt(() -> tree.getPathForRow(rows().indexOf("[Perc]")).getLastPathComponent()), "[Inner]"));
        assertTrue(rows().contains("[Perc]"));
        // Removing the folder asks for confirmation; the row goes once Yes is pressed.
        Ui.choose(rowPopup("[Perc]"), "Remove Folder");
        Ui.press(Ui.dialog("Confirmation"), "Yes");
        Ui.await(() -> !rows().contains("[Perc]"));
    }

    @Test
    void commentsArePlacedOnTheSheetAndStoredInTheSong() throws Exception {
        addUnit();
        Ui.menu(_frame, "Add Comment");
        // Add Comment puts a Comment element into the song XML and a PostIt on the sheet. Delete
        // Comment takes the element out again.
        Ui.await(() -> _song.getValueXML().writeString().contains("<Comment"));
        Ui.await(() -> Ui.find(_edit, com.solvevex.util.PostIt.class) != null);
        Ui.menu(_frame, "Delete Comment");
        Ui.await(() -> !_song.getValueXML().writeString().contains("<Comment"));
    }

    /**
     * Gives the menu bar's menu titled Presets, or null. It is looked up on every call because the
     * later await allows for the menu being absent for a while after a save.
     */
    javax.swing.JMenu presetsMenu() throws Exception {
        return Ui.edt(() -> {
            javax.swing.JMenuBar bar = _frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) if (bar.getMenu(i).getText().equals("Presets")) return bar.getMenu(i);
            return null;
        });
    }

    /**
     * Follows a slash-separated path of submenu titles down from the menu and returns the last
     * item, then clicks it through Ui.later. A dialog that the item opens therefore cannot block
     * the test thread.
     */
    void pick(javax.swing.JMenu menu, String path) throws Exception {
        javax.swing.JMenuItem item = Ui.edt(() -> {
            javax.swing.JMenu m = menu;
            String[] parts = path.split("/");
            for (int i = 0; i < parts.length - 1; i++) {
                String name = parts[i];
                m = Ui.find(m, javax.swing.JMenu.class, x -> x.getText().equals(name));
            }
            String last = parts[parts.length - 1];
            return Ui.find(m, javax.swing.JMenuItem.class, x -> x.getText().equals(last));
        });
        assertNotNull(item, path);
        Ui.later(item::doClick);
    }

    @Test
    void standardPresetsLoadAndCustomPresetsAreSavedAndLoadedBack() throws Exception {
        UnitDoc unit = addUnit().getDoc();
        pick(presetsMenu(), "Vocal");
        // The standard preset Vocal sets Gain to 7 and Level to 3.
        Ui.await(() -> "7".equals(value(unit, "Gain")) && "3".equals(value(unit, "Level")));

        // Saving asks for a name. The archive file then appears under the service's data directory
        // for the current user, and the Presets menu gains a Custom submenu.
        Ui.edt(() -> unit.setKnobValue("Gain", "2"));
        Ui.menu(_frame, "Save Preset...");
        JDialog ask = Ui.dialog("Input");
        Ui.edt(() -> Ui.find(ask.getContentPane(), javax.swing.JTextField.class).setText("Mine"));
        Ui.press(ask, "OK");
        java.io.File archive = new java.io.File(StubService.DATA, "users/" + com.solvevex.CalleLio.Profile.getUsername()
                                                + "/presetsArchive.xml");
        Ui.await(() -> archive.exists());
        Ui.await(() -> presetsMenu() != null && Ui.find(presetsMenu(), javax.swing.JMenu.class,
                                                         m -> m.getText().equals("Custom")) != null);
        // Gain is moved away from the saved 2, so loading Custom/Mine must bring it back.
        Ui.edt(() -> unit.setKnobValue("Gain", "8"));
        pick(presetsMenu(), "Custom/Mine");
        Ui.await(() -> "2".equals(value(unit, "Gain")));
    }

    @Test
    void viewModeZoomAndSkinChangeTheSheet() throws Exception {
        addUnit();
        com.solvevex.gear.RecallSheet sheet = Ui.edt(() -> Ui.find(_edit, com.solvevex.gear.RecallSheet.class));
        Ui.edt(() -> Ui.button(_frame.getContentPane(), "Zoom In").doClick());
        // One Zoom In from the starting zoom gives 1.1, and Zoom Normal returns it to 1.0.
        assertEquals(1.1, sheet.getZoom(), 1e-9);
        Ui.edt(() -> Ui.button(_frame.getContentPane(), "Zoom Normal").doClick());
        assertEquals(1.0, sheet.getZoom(), 1e-9);

        UnitEditor editor = Ui.edt(() -> Ui.find(_edit, UnitEditor.class));
        javax.swing.JSplitPane split = Ui.edt(() -> Ui.find(editor, javax.swing.JSplitPane.class));
        // The test waits until the unit editor's split pane has been laid out. Each combo box is
        // identified by its first item; choosing Full in the view-mode box must put the divider at
        // 0.
        Ui.await(() -> split.getDividerLocation() > 0);
        javax.swing.JComboBox<?> mode = Ui.edt(() -> Ui.find(_frame.getContentPane(), javax.swing.JComboBox.class,
                                                             c -> "Actual".equals(c.getItemAt(0))));
        Ui.edt(() -> mode.setSelectedItem("Full"));
        assertEquals(0, (int) Ui.edt(() -> split.getDividerLocation()));

        javax.swing.JComboBox<?> skin = Ui.edt(() -> Ui.find(_frame.getContentPane(), javax.swing.JComboBox.class,
                                                             c -> "Photo".equals(c.getItemAt(0))));
        // The skin choice is stored in the rack as the unit's style attribute, and the shown unit
        // view then reports the Night style.
        Ui.edt(() -> skin.setSelectedItem("Night"));
        assertEquals("Night", Ui.edt(() -> _song.rackGetUnitAttribute("TC1", "style")));
        Ui.await(() -> { UnitView u = Ui.find(_edit, UnitView.class); return u != null && "Night".equals(u.getStyle()); });
    }

    @Test
    void unitInfoGearSourceAndGearLinks() throws Exception {
        addUnit();
        Ui.menu(_frame, "Unit Info");
        // The info dialog's title carries the unit's name.
        JDialog info = Ui.dialog("Unit Info: TC1");
        Ui.edt(() -> info.dispose());

        Ui.menu(_frame, "Show Gear Source");
        JDialog source = Ui.dialog("Message");
        // Show Gear Source opens a message dialog whose text area holds the gear XML, including
        // its name attribute.
        javax.swing.JTextArea text = Ui.edt(() -> Ui.find(source.getContentPane(), javax.swing.JTextArea.class));
        assertTrue(text.getText().contains("name=\"TestComp\""));
        Ui.press(source, "OK");

        // the gear's pages: buttons on the toolbar and entries in the Help menu
        Ui.edt(() -> Ui.button(_frame.getContentPane(), "Gear Manual").doClick());
        // The manual button and the Help menu entry each take their page from the gear;
        // awaitBrowsed waits until that page is requested.
        Ui.awaitBrowsed("http://acme.example/tc1/manual");
        Ui.menu(_frame, "Manufacturer Website");
        Ui.awaitBrowsed("http://acme.example/");
    }

    java.io.File cached(String file) {
        // Location of a gear file in the Web cache, under the gear's rack path.
        return new java.io.File(com.solvevex.repository.Repository.getCacheDir("Web"), "rack/Acme/TC1/" + file);
    }

    @Test
    void flushDropsTheCacheAndTheGearIsFetchedAgain() throws Exception {
        addUnit();
        addUnit();
        // After the adds the gear file is in the cache, and Flush Cache must delete it.
        assertTrue(cached("Gear.xml").exists());
        Ui.menu(_frame, "Flush Cache");
        Ui.await(() -> !cached("Gear.xml").exists());
        // a second pick cancels the first one's image loads: no progress dialog stays up
        UnitChooserTree tree = tree();
        java.util.List<String> shown = rows();
        // Both unit rows are pressed in a single event-thread task, so the second selection starts
        // while the first may still be loading. After 1.5 seconds no Progress dialog may be
        // showing.
        Ui.edt(() -> {
            for (String unit : new String[] { "[TC1-1]", "[TC1-2]" }) {
                java.awt.Rectangle r = tree.getRowBounds(shown.indexOf(unit));
                mouse(tree, MouseEvent.MOUSE_PRESSED, r.x + 5, r.y + r.height / 2, InputEvent.BUTTON1_DOWN_MASK, 1);
            }
        });
        Thread.sleep(1500);
        assertFalse(Ui.edt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
            .anyMatch(w -> w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().equals("Progress"))));
        // After a Redraw, a new add must fetch the gear into the cache again.
        Ui.menu(_frame, "Redraw");
        addUnit();
        assertTrue(cached("Gear.xml").exists());
    }

    /** Chooses the Edit menu item until the condition holds, a few times at most. */
    void repeat(String item, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked on the event thread. While it is false, the menu item is chosen
        // again, at most four times with 300 ms pauses, because a single action such as an add may
        // take several steps to undo. The final assert reports the item's name if the condition
        // never held.
        for (int i = 0; i < 4 && !Ui.edt(done); i++) {
            Ui.menu(_frame, item);
            Thread.sleep(300);
        }
        assertTrue(Ui.edt(done), item);
    }

    @Test
    void undoAndRedoUnitAddRenameAndKnobChanges() throws Exception {
        UnitView uv = addUnit();
        turn(Ui.find(uv, GenDial.class));
        String turned = Ui.edt(() -> value(uv.getDoc(), "Gain"));
        assertNotEquals("5", turned);
        Ui.menu(_frame, "Undo");
        Ui.await(() -> "5".equals(value(_song.getUnit("TC1"), "Gain")));
        // Undo must also reset the dial's shown value, which is read from the unit view shown at
        // that point.
        assertEquals("5", Ui.edt(() -> Ui.find(shownUnit(), GenDial.class).getValueView()));
        Ui.menu(_frame, "Redo");
        Ui.await(() -> turned.equals(value(_song.getUnit("TC1"), "Gain")));

        // adding the same gear again renames the first unit, adds and selects: each step undoes
        addUnit();
        // The second add left several undoable steps. Undo until one unit remains, still named
        // TC1-1, then until the rename is undone back to TC1. Redo until both TC1-1 and TC1-2 are
        // back.
        repeat("Undo", () -> _song.getUnitCount() == 1);
        assertNotNull(_song.getUnit("TC1-1"));
        repeat("Undo", () -> _song.getUnit("TC1") != null);
        repeat("Redo", () -> _song.getUnitCount() == 2);
        assertNotNull(_song.getUnit("TC1-1"));
        assertNotNull(_song.getUnit("TC1-2"));

        // an undo that takes the selected unit away records no selection of its own
        int[] edits = { 0 };
        Ui.edt(() -> {
            _song.selectUnit("TC1-2");
            _song.addSongListener(new com.solvevex.song.SongAdapter() {
                public void songEdited(javax.swing.undo.UndoableEdit edit) { edits[0]++; }
            });
            // The selected TC1-2 is removed with false. The songEdited listener added just before
            // must count no edit.
            _song.removeUnitInternal("TC1-2", false);
        });
        assertEquals(0, edits[0]);
    }

    static void glassEvent(Glass glass, int id, java.awt.Point p, int mods) {
        // Mouse events for the gear editor's glass pane. Moves and exits carry no button; every
        // other event carries button 1.
        glass.dispatchEvent(new MouseEvent(glass, id, System.currentTimeMillis(), mods, p.x, p.y, 1, false,
                                           id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_EXITED ? 0 : 1));
    }

    /** The showing gear editor other than the given one, once its dial shows. */
    static GearEditor editorOtherThan(GearEditor other) throws Exception {
        // Polls all windows for a showing GearEditor other than the one given (null accepts any)
        // and waits until its dial is showing.
        GearEditor[] editor = new GearEditor[1];
        Ui.await(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof GearEditor && w != other && w.isShowing()) editor[0] = (GearEditor) w;
            return editor[0] != null && Ui.find(editor[0], GenDial.class) != null
                && Ui.find(editor[0], GenDial.class).isShowing();
        });
        return editor[0];
    }

    /** Alt-drags the knob under the glass point by 10 and 5 pixels. */
    static void moveKnob(Glass glass, java.awt.Point at) throws Exception {
        // Move, press, drag by 10 and 5 pixels, and release run as one event-thread task. The
        // release keeps Alt held but drops the button mask.
        int alt = InputEvent.ALT_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
        Ui.edt(() -> {
            glassEvent(glass, MouseEvent.MOUSE_MOVED, at, 0);
            glassEvent(glass, MouseEvent.MOUSE_PRESSED, at, alt);
            glassEvent(glass, MouseEvent.MOUSE_DRAGGED, new java.awt.Point(at.x + 10, at.y + 5), alt);
            glassEvent(glass, MouseEvent.MOUSE_RELEASED, new java.awt.Point(at.x + 10, at.y + 5), InputEvent.ALT_DOWN_MASK);
        });
    }

    @Test
    void gearEditorMovesAKnobAndSaveStoresTheGearInTheLibrary() throws Exception {
        addUnit();
        Ui.menu(_frame, "Edit Gear");
        GearEditor ed = editorOtherThan(null);
        Glass glass = Ui.find(ed.getContentPane().getParent().getParent(), Glass.class);
        GenDial dial = Ui.edt(() -> Ui.find(ed, GenDial.class));
        // The point 20,20 inside the dial, in the glass pane's coordinates.
        java.awt.Point at = Ui.edt(() -> javax.swing.SwingUtilities.convertPoint(dial, 20, 20, glass));
        moveKnob(glass, at);
        java.awt.Point stored = Ui.edt(() -> dial.getLocation());
        UnitView shown = shownUnit();
        // The dial's location is kept for the revert check later. After the drag, the unit's gear
        // XML must record the knob at 50,35.
        assertTrue(Ui.edt(() -> shown.getDoc().getGear().getXmlString()).contains("location=\"50,35\""));

        // once the mouse has left the knob, Knob Info has no knob to show
        Ui.edt(() -> glassEvent(glass, MouseEvent.MOUSE_EXITED, new java.awt.Point(-1, -1), 0));
        // With no knob under the mouse, Knob Info must open no dialog; half a second is allowed
        // for one to appear.
        Ui.menu(ed, "Knob Info");
        Thread.sleep(500);
        assertFalse(Ui.edt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
            .anyMatch(w -> w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Knob Info"))));

        // Once confirmed, Save Gear writes the gear to the service's library file, which is read
        // repeatedly until it holds the new location.
        Ui.menu(ed, "Save Gear");
        Ui.press(Ui.dialog("Select an Option"), "Yes");
        java.io.File library = new java.io.File(StubService.DATA, "library/rack/Acme/TC1/Gear.xml");
        try {
            Ui.await(() -> new String(java.nio.file.Files.readAllBytes(library.toPath())).contains("location=\"50,35\""));

            // a second move is reverted: the editor opens again on the gear stored in the library
            moveKnob(glass, new java.awt.Point(at.x + 10, at.y + 5));
            assertTrue(Ui.edt(() -> shown.getDoc().getGear().getXmlString()).contains("location=\"60,40\""));
            Ui.menu(ed, "Revert Gear");
            Ui.press(Ui.dialog("Select an Option"), "Yes");
            GearEditor again = editorOtherThan(ed);
            assertFalse(Ui.edt(() -> ed.isShowing()));
            assertTrue(Ui.edt(() -> shown.getDoc().getGear().getXmlString()).contains("location=\"50,35\""));
            assertEquals(stored, Ui.edt(() -> Ui.find(again, GenDial.class).getLocation()));
            Ui.edt(() -> again.dispose());
        } finally {
            // The library file is restored from the stubs copy whether or not the checks passed,
            // so later tests see the original gear.
            java.nio.file.Files.copy(new java.io.File("stubs/library/rack/Acme/TC1/Gear.xml").toPath(), library.toPath(),
                                     java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
