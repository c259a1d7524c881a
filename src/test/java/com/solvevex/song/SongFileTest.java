/*
 * Round-trip test: parses the fixed XML document DEMO into a Song, writes it back through
 * getValueXML, then parses that output again. It checks that info attributes, a console cell, the
 * console-rows row count and the second patch list's label and field all survive. load is the
 * shared parse step for both reads.
 */
package com.solvevex.song;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.CalleLio.DefaultGearFinder;
import com.solvevex.facade.EFTableModel;
import com.solvevex.facade.InfoRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Job 9 and 10's file format: a .tboy file read in and written out again keeps its parts. */
public class SongFileTest {

    /**
     * DEMO has two Patches elements under one PatchGroup, so patchesCount is expected to be 2
     * after the round trip.
     */
    public static final String DEMO = "<Song version=\"2.0\">"
        + "<Info Song=\"Demo\" Artist=\"Band\"/>"
        + "<Rack><Folder name=\"Root\"/></Rack>"
        + "<ConsoleRows name=\"ConsoleRows\" nCols=\"1\" nRows=\"2\">"
        + "<Column name=\"placeholder\" index=\"0\"><Entry index=\"0\">Mic Lines</Entry><Entry index=\"1\">Insert</Entry></Column>"
        + "<Row index=\"0\" height=\"20\"/><Row index=\"1\" height=\"60\"/></ConsoleRows>"
        + "<Console name=\"Console\" nCols=\"1\" nRows=\"2\">"
        + "<Column name=\"placeholder\" index=\"0\" headerObject=\"string:CH 1\"><Entry index=\"0\">SM57</Entry></Column></Console>"
        + "<PatchGroup name=\"Patchlist\">"
        + "<Patches name=\"Patchlist\"><Row><Label>1</Label><Field>Kick</Field><FieldL/></Row></Patches>"
        + "<Patches name=\"Patchlist\"><Row><Label>25</Label><Field>Snare</Field><FieldL/></Row></Patches>"
        + "</PatchGroup></Song>";

    /**
     * setValueXML's boolean result is asserted, so a rejected document fails the calling test here
     * instead of returning a partly read Song.
     */
    public static Song load(byte[] xml) {
        Song song = new Song("2.0", new DefaultGearFinder());
        assertTrue(song.setValueXML(new ByteArrayInputStream(xml)));
        return song;
    }

    @Test
    void importThenExportKeepsInfoConsoleAndPatches() {
        Song song = load(DEMO.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The write result is asserted so that a failed export stops the test before the output
        // bytes are parsed.
        assertTrue(song.getValueXML().write(out));

        Song back = load(out.toByteArray());
        assertEquals("Demo", back.getInfo("Song"));
        assertEquals("Band", back.getInfo("Artist"));
        EFTableModel console = new EFTableModel(back.getConsole());
        assertEquals("SM57", console.getValueAt(0, 0));
        assertEquals(2, new EFTableModel(back.getConsoleRows()).getRowCount());
        assertEquals(2, back.patchesCount());
        // Index 1 is expected to give the second Patches element, whose first row has label "25"
        // and field "Snare".
        InfoRow row = back.getPatches(1).iterator().next();
        assertEquals("25", row.getLabelText());
        assertEquals("Snare", row.getText("Field"));
    }
}
