/*
 * Checks console tables built from the demo song, cell cargo, and the decoding of gear attributes
 * from the service. Songs are loaded from SongFileTest.DEMO, sometimes with one piece of text
 * replaced. Each test then works on an EFTableModel over the console or its rows, or on a bare
 * TeaDoc element.
 */
package com.solvevex.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.repository.GearDescription;
import com.solvevex.song.Song;
import com.solvevex.song.SongFileTest;

import java.awt.Dimension;
import java.nio.charset.StandardCharsets;

import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The song's console tables, cell cargo and the service's descriptions, as jobs 6, 16 and 19 read them. */
public class DocumentTest {

    /**
     * Replaces every occurrence of the given text in the demo song before loading it, so each test
     * can change one element.
     */
    static Song demo(String replace, String with) {
        return SongFileTest.load(SongFileTest.DEMO.replace(replace, with).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void cellCargoBuildsPlainValuesOnly() {
        String label = "&lt;?xml version=\"1.0\"?&gt;&lt;java&gt;&lt;object class=\"javax.swing.JLabel\"&gt;"
            + "&lt;string&gt;x&lt;/string&gt;&lt;/object&gt;&lt;/java&gt;";
        // The entry's cargo is escaped XML that names a JLabel. Its first cell is expected to read
        // back as null rather than as a built object.
        Song song = demo("<Entry index=\"0\">SM57", "<Entry index=\"0\" class=\"javax.swing.JLabel\">" + label);
        assertNull(new EFTableModel(song.getConsole()).getValueAt(0, 0));
        // what setCargo writes still reads back
        Element cell = new TeaDoc("Entry").getRoot();
        TeaDoc.setCargo(cell, new Dimension(800, 500));
        assertEquals(new Dimension(800, 500), TeaDoc.getCargo(cell));
    }

    @Test
    void consoleColumnsAreFoundByHeaderAndRenumberedOnRemove() {
        EFTableModel cells = new EFTableModel(SongFileTest.load(SongFileTest.DEMO.getBytes(StandardCharsets.UTF_8)).getConsole());
        assertEquals(0, cells.getColumnIndex("CH 1"));
        cells.addColumn(new TableColumn());
        cells.addColumn(new TableColumn());
        cells.setValueAt("Snare", 0, 2);
        // The demo console has one column, so after two are added there are three. Removing index
        // 1 moves the Snare cell from index 2 to index 1.
        cells.removeColumn(cells.getColumn(1));
        assertEquals(2, cells.getColumnCount());
        assertEquals("Snare", cells.getValueAt(0, 1));
        cells.addColumn(new TableColumn());
        // A column added after the removal starts with an empty string, not with a value left over
        // from before.
        assertEquals("", cells.getValueAt(0, 2));
    }

    @Test
    void deletingARowWithNoHeightSetCutsItsCells() {
        // three rows; only row 2 has a Row element with a height
        EFTableModel rows = new EFTableModel(demo("<Row index=\"1\" height=\"60\"/>",
                                                  "<Row index=\"2\" height=\"40\"/>").getConsoleRows());
        // After the replacement, row 1 has no Row element and row 2 has height 40. Deleting row 1
        // must move both Bus and the 40 height up to index 1.
        rows.setRowCount(3);
        rows.setValueAt("Bus", 2, 0);
        assertTrue(rows.rowDelete(1));
        assertEquals(2, rows.getRowCount());
        assertEquals("Bus", rows.getValueAt(1, 0));
        assertEquals(40, rows.getRowHeight(1));
        assertTrue(rows.rowShiftUp(0));
    }

    @Test
    void serviceAttributesAreDecodedOnce() {
        Element gear = new TeaDoc("Gear").getRoot();
        // Decoding once turns %25 into a percent sign and + into a space, so the description reads
        // 50% wet. The tags value holds a bare percent sign, which the constructor must accept.
        gear.setAttribute("description", "50%25+wet");
        gear.setAttribute("manufacturer", "A%2BB");
        gear.setAttribute("model", "TC1");
        gear.setAttribute("tags", "100%");
        GearDescription desc = new GearDescription(gear, null, "rack/A+B/TC1");
        assertEquals("50% wet", desc.getDescription());
        // The ID joins the decoded manufacturer and the model with a dot.
        assertEquals("A+B.TC1", desc.getID());
        assertEquals("TC1", desc.getModel());
    }
}
