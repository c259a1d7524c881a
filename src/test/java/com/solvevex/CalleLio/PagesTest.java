/*
 * Exercises the song editor's tabbed pages through menus, popups, dialogs and synthetic mouse
 * events. It checks each result in the song, in table models wrapping its console data, or in the
 * stored preferences. FrameTest supplies the _frame, _edit and _song fields used here. The tab and
 * console helpers switch pages by title before a test looks up widgets under _edit. rowHeader and
 * rowMenu find the console's one-column row header and open its popup over a given row. Widget
 * reads and writes go through Ui.edt, and menu-driven changes are awaited with Ui.await.
 */
package com.solvevex.CalleLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.facade.EFTableModel;
import com.solvevex.song.InfoEdit;
import com.solvevex.song.Song;
import com.solvevex.teaboy.TeaboyVersion;
import com.solvevex.util.FieldEdit;
import com.solvevex.util.ImageDropWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.JEditorPane;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.Test;

/** Jobs 13 to 18: the song's pages, the sheet chooser, Song Info and Preferences. */
public class PagesTest extends FrameTest {
    /**
     * Ui.find takes the first JTabbedPane under the editor and selects the tab whose title
     * matches.
     */
    void tab(String title) throws Exception {
        Ui.edt(() -> {
            JTabbedPane tabs = Ui.find(_edit, JTabbedPane.class);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
        });
    }

    /** Types into a text field and presses Enter. */
    static void type(JTextField field, String text) {
        // postActionEvent fires the field's action listeners as Enter would, so code that commits
        // on Enter sees the new text.
        field.setText(text);
        field.postActionEvent();
    }

    @Test
    void infoPageEditsFieldsAndNotesIntoTheSong() throws Exception {
        tab("Info");
        Ui.edt(() -> {
            // Among the InfoEdit widgets, this picks the one whose data key is Artist.
            InfoEdit artist = Ui.find(_edit, InfoEdit.class, f -> f.getData().getKey().equals("Artist"));
            type(Ui.find(artist, JTextField.class), "The Band");
            // The notes pane only gets setText, with no Enter. The Comment assertion shows that
            // this alone reaches the song.
            Ui.find(Ui.find(_edit, InfoPagePane.class), JEditorPane.class).setText("Warm tubes");
        });
        assertEquals("The Band", Ui.edt(() -> _song.getInfo("Artist")));
        assertEquals("Warm tubes", Ui.edt(() -> _song.getInfo("Comment")));
        // The written XML must carry the value as an Artist attribute.
        assertTrue(Ui.edt(() -> _song.getValueXML().writeString()).contains("Artist=\"The Band\""));
    }

    @Test
    void patchesPageAddsEditsAndRemovesSheets() throws Exception {
        tab("Patches");
        // Add Sheet adds two patch entries and Remove Sheet takes both away again. The count is
        // therefore awaited at before + 2, then back at before.
        int before = Ui.edt(() -> _song.patchesCount());
        Ui.menu(_frame, "Add Sheet");
        Ui.await(() -> _song.patchesCount() == before + 2);
        Ui.edt(() -> {
            // An edit to the first FieldEdit cell must show up in the song's written XML.
            FieldEdit cell = Ui.all(_edit, FieldEdit.class).get(0);
            type(Ui.find(cell, JTextField.class), "Kick In");
        });
        assertTrue(Ui.edt(() -> _song.getValueXML().writeString()).contains("Kick In"));
        Ui.menu(_frame, "Remove Sheet");
        Ui.await(() -> _song.patchesCount() == before);
    }

    ConsoleView console() throws Exception {
        tab("Console");
        return Ui.edt(() -> Ui.find(_edit, ConsoleView.class));
    }

    static JTable rowHeader(ConsoleView view) {
        // The row header is told apart from the channel grid by its single column; the grid is
        // looked up as the table with more than one column.
        return Ui.find(view, JTable.class, t -> t.getColumnCount() == 1);
    }

    @Test
    void consoleAddsRowsAndChannelsAndEditsCells() throws Exception {
        console();
        // Both models are made before the menu actions and polled afterwards, so the assertions
        // rely on them reading the song's live console data.
        EFTableModel rows = Ui.edt(() -> new EFTableModel(_song.getConsoleRows()));
        EFTableModel cells = Ui.edt(() -> new EFTableModel(_song.getConsole()));
        int rowCount = Ui.edt(() -> rows.getRowCount());
        Ui.menu(_frame, "Add Row");
        Ui.await(() -> rows.getRowCount() == rowCount + 1);
        // A new row is named from its index. With 5 rows before, the added row sits at index 5 and
        // reads row 5.
        assertEquals("row " + rowCount, Ui.edt(() -> rows.getValueAt(rowCount, 0)));

        int channels = Ui.edt(() -> cells.getColumnCount());
        Ui.menu(_frame, "Add Channel");
        JDialog ask = Ui.dialog("Input");
        Ui.edt(() -> Ui.find(ask.getContentPane(), JTextField.class).setText("2"));
        Ui.press(ask, "OK");
        // Adding 2 channels and then removing 1 leaves channels + 1 columns. Each count is typed
        // into its Input dialog before OK.
        Ui.await(() -> cells.getColumnCount() == channels + 2);
        Ui.menu(_frame, "Remove Channel");
        JDialog ask2 = Ui.dialog("Input");
        Ui.edt(() -> Ui.find(ask2.getContentPane(), JTextField.class).setText("1"));
        Ui.press(ask2, "OK");
        Ui.await(() -> cells.getColumnCount() == channels + 1);

        ConsoleView view = console();
        // The edits go straight to the view's tables through setValueAt: grid cell (0, 1) and row
        // header cell (0, 0). Both must reach the models.
        Ui.edt(() -> {
            JTable data = Ui.find(view, JTable.class, t -> t.getColumnCount() > 1);
            data.setValueAt("SM57", 0, 1);
            rowHeader(view).setValueAt("Mics", 0, 0);
        });
        assertEquals("SM57", Ui.edt(() -> cells.getValueAt(0, 1)));
        assertEquals("Mics", Ui.edt(() -> rows.getValueAt(0, 0)));

        // Console Info sets the channels per line, so 25 channels need more sheets
        ConsolePage page = Ui.edt(() -> Ui.find(_edit, ConsolePage.class));
        int sheets = Ui.edt(() -> page.getSheetCount());
        Ui.menu(_frame, "Console Info");
        JDialog info = Ui.dialog("Console Info: ");
        Ui.edt(() -> Ui.find(info.getContentPane(), javax.swing.JFormattedTextField.class).setText("4"));
        Ui.press(info, "Okay");
        // Only growth is checked here, not an exact sheet count.
        Ui.await(() -> page.getSheetCount() > sheets);
        // 0 channels per line is not taken
        int four = Ui.edt(() -> page.getSheetCount());
        Ui.menu(_frame, "Console Info");
        JDialog zero = Ui.dialog("Console Info: ");
        Ui.edt(() -> Ui.find(zero.getContentPane(), javax.swing.JFormattedTextField.class).setText("0"));
        Ui.press(zero, "Okay");
        // The dialog closing is the sign that Okay was handled, so the count is compared only
        // after that.
        Ui.await(() -> !zero.isShowing());
        assertEquals(four, (int) Ui.edt(() -> page.getSheetCount()));
    }

    static JPopupMenu rowMenu(ConsoleView view, int row) throws Exception {
        JTable header = rowHeader(view);
        Rectangle cell = Ui.edt(() -> header.getCellRect(row, 0, true));
        // The popup opens 5 pixels inside the cell's top-left corner, so the click lands on the
        // wanted row.
        return Ui.popup(header, cell.x + 5, cell.y + 5);
    }

    @Test
    void consoleRowsAreColouredResizedAndDeleted() throws Exception {
        ConsoleView view = console();
        EFTableModel rows = Ui.edt(() -> new EFTableModel(_song.getConsoleRows()));
        JTable header = rowHeader(view);

        // Row 2 is coloured through its popup and the colour chooser. The model's row colour is
        // polled, because the change arrives only after OK.
        Ui.choose(rowMenu(view, 2), "Color");
        JDialog pick = Ui.dialog("Pick color");
        Ui.edt(() -> Ui.find(pick.getContentPane(), JColorChooser.class).setColor(Color.orange));
        Ui.press(pick, "OK");
        Ui.await(() -> Color.orange.equals(rows.getRowColor(2)));
        Component shown = Ui.edt(() -> {
            // prepareRenderer returns the component as it will be painted, so its background is
            // what the header draws for row 2.
            TableCellRenderer r = header.getCellRenderer(2, 0);
            return header.prepareRenderer(r, 2, 0);
        });
        assertEquals(Color.orange, shown.getBackground());
        Component stripe = Ui.edt(() -> header.prepareRenderer(header.getCellRenderer(3, 0), 3, 0));
        // Row 3 has no colour of its own and must keep the stripe background.
        assertEquals(new Color(0xEF, 0xF3, 0xFE), stripe.getBackground());

        // drag the lower edge of row 0 down by 30 pixels
        int height = Ui.edt(() -> rows.getRowHeight(0));
        Ui.edt(() -> {
            Rectangle cell = header.getCellRect(0, 0, true);
            // Press, drag 30 pixels and release on the last pixel row of cell 0. The model's
            // height for row 0 must then grow by exactly 30, so the drag distance counts one to
            // one.
            int edge = cell.y + cell.height - 1;
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                                5, edge, 1, false, MouseEvent.BUTTON1));
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
                                                5, edge + 30, 0, false, MouseEvent.NOBUTTON));
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0,
                                                5, edge + 30, 1, false, MouseEvent.BUTTON1));
        });
        assertEquals(height + 30, Ui.edt(() -> rows.getRowHeight(0)));

        int count = Ui.edt(() -> rows.getRowCount());
        // The name at index 2 is kept: after row 1 is deleted, that name must be found at index 1.
        String second = (String) Ui.edt(() -> rows.getValueAt(2, 0));
        Ui.choose(rowMenu(view, 1), "Delete");
        Ui.press(Ui.dialog("Confirmation"), "Yes");
        Ui.await(() -> rows.getRowCount() == count - 1);
        assertEquals(second, Ui.edt(() -> rows.getValueAt(1, 0)));
        // the channel grid loses the same row, and the colour moves up with its row
        EFTableModel cells = Ui.edt(() -> new EFTableModel(_song.getConsole()));
        // A fresh model and the view's grid are both checked, so the deletion must reach the
        // song's data and the shown table alike.
        assertEquals(count - 1, Ui.edt(() -> cells.getRowCount()));
        assertEquals(Color.orange, Ui.edt(() -> cells.getRowColor(1)));
        assertEquals(count - 1, Ui.edt(() -> Ui.find(view, JTable.class, t -> t.getColumnCount() > 1).getRowCount()));
    }

    @Test
    void sheetChooserShowsThePickedSheet() throws Exception {
        ConsolePage page = Ui.edt(() -> Ui.find(_edit, ConsolePage.class));
        // The chooser picked is one holding more than one entry. Choosing index 1 must switch the
        // tabs to Console and set the console page to sheet 1.
        DefaultSheetChooser chooser = Ui.edt(() -> Ui.find(_edit, DefaultSheetChooser.class,
                                                           c -> c.getModel().getSize() > 1));
        Ui.edt(() -> chooser.setSelectedIndex(1));
        JTabbedPane tabs = Ui.find(_edit, JTabbedPane.class);
        assertEquals("Console", Ui.edt(() -> tabs.getTitleAt(tabs.getSelectedIndex())));
        assertEquals(1, page.getSheetNum());

        // the open box's fold triangle sits in its 18-pixel header, not over its list
        ShrinkBox box = Ui.edt(() -> (ShrinkBox) SwingUtilities.getAncestorOfClass(ShrinkBox.class, chooser));
        // The box is painted over a white fill, so a pixel that reads 0 after masking was drawn
        // black by the box itself.
        BufferedImage shot = Ui.edt(() -> {
            BufferedImage i = new BufferedImage(box.getWidth(), box.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = i.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, i.getWidth(), i.getHeight());
            box.paint(g);
            return i;
        });
        int h = box.getHeight();
        // Pixel (27, 8) lies in the 18-pixel header and must be black. The point 1.5 h across and
        // h/2 down must not be black; for a box 100 high that is (150, 50).
        assertEquals(0, shot.getRGB(27, 8) & 0xFFFFFF);
        assertTrue((shot.getRGB(3 * h / 2, h / 2) & 0xFFFFFF) != 0);
    }

    @Test
    void songInfoTakesADroppedLogo() throws Exception {
        Ui.menu(_frame, "Song Info");
        JDialog d = Ui.dialog("Song Info");
        BufferedImage logo = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        ImageDropWidget widget = Ui.edt(() -> Ui.find(d.getContentPane(), ImageDropWidget.class));
        // where the popup trigger comes with the release, it opens the file dialog too
        Ui.later(() -> widget.dispatchEvent(new MouseEvent(widget, MouseEvent.MOUSE_RELEASED, 0,
                                                           0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        // The file dialog opened by that release is cancelled, and the logo is then set directly
        // on the widget.
        Ui.press(Ui.dialog("Select logo image"), "Cancel");
        Ui.edt(() -> widget.setLogoImage(logo));
        Ui.press(d, "OK");
        // OK must copy the widget's 64-pixel-wide logo into the song.
        assertEquals(64, ((BufferedImage) _song.getLogo()).getWidth());
    }

    @Test
    void preferencesAreStoredAndReadBack() throws Exception {
        // Mech printing starts off, so the Printing page must show Photo as selected.
        TeaboyPreferences.setMechPrintEnabled(false);
        Ui.menu(_frame, "Preferences...");
        // The preferences window is read from the frame's _prefs field once it shows.
        Ui.await(() -> _frame._prefs != null && _frame._prefs.isShowing());
        JFrame prefs = _frame._prefs;
        Ui.edt(() -> Ui.button(prefs.getContentPane(), "Printing").doClick());
        JRadioButton photo = Ui.edt(() -> Ui.find(prefs.getContentPane(), JRadioButton.class,
                                                  b -> b.getText().equals("Photo")));
        assertNotNull(photo);
        assertTrue(photo.isSelected());
        Ui.edt(() -> Ui.button(prefs.getContentPane(), "Mech").doClick());
        // Mech turns the stored flag on, and a newly made PrintPrefs reads the style as
        // Mechanical.
        assertTrue(TeaboyPreferences.getMechPrintEnabled());
        assertEquals("Mechanical", new PrintPrefs().getStyle());

        Ui.edt(() -> Ui.button(prefs.getContentPane(), "General").doClick());
        boolean tips = TeaboyPreferences.getToolTipsEnabled();
        Ui.edt(() -> Ui.button(prefs.getContentPane(), "Enable Tool Tips").doClick());
        // Tool tips are toggled from whatever state they were in, so this check holds either way.
        assertEquals(!tips, TeaboyPreferences.getToolTipsEnabled());

        Ui.edt(() -> Ui.button(prefs.getContentPane(), "Logo").doClick());
        ImageDropWidget widget = Ui.edt(() -> Ui.find(prefs.getContentPane(), ImageDropWidget.class));
        JButton clear = (JButton) Ui.button(prefs.getContentPane(), "Clear");
        // These are the preferred sizes the Logo page gives its drop area and its Clear button.
        assertEquals(new Dimension(200, 200), widget.getPreferredSize());
        assertEquals(new Dimension(50, 30), clear.getPreferredSize());
        BufferedImage logo = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Ui.edt(() -> widget.setLogoImage(logo));
        // Setting a 40-pixel logo stores it as the default at once. Reset then brings back a
        // 200-pixel-wide default.
        assertEquals(40, TeaboyPreferences.getDefaultLogo().getWidth());
        Ui.edt(() -> Ui.button(prefs.getContentPane(), "Reset").doClick());
        assertEquals(200, TeaboyPreferences.getDefaultLogo().getWidth());
        Ui.edt(() -> prefs.dispose());
    }
}
