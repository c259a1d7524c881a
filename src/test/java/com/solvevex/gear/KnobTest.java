/*
 * Builds one unit from a gear description that holds a discrete dial, a slider and a table. It
 * then checks that these knobs load, lay out, take values, and open dialogs from their popup menu.
 * load writes the gear XML and a knob image into a temporary folder and reads them through
 * GearSrcWeb from the folder's file URL. It creates and initialises the UnitView on the Swing
 * thread and waits for the init job's callback. Each test loads its own unit.
 */
package com.solvevex.gear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.CalleLio.Ui;
import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.GearSrcWeb;
import com.solvevex.teaboy.TeaboyJob;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** Knob kinds of job 20 on a unit loaded the way the recall applet loads one (job 31). */
public class KnobTest {

    /**
     * The dial's readout has a size but no location. The slider names gone.png, which is never
     * copied into the folder, so both knobs load without their usual data.
     */
    static final String GEAR = "<Gear name=\"Knobs\" manufacturer=\"Acme\" model=\"K1\" stage=\"Final\" tags=\"x\" size=\"400,120\">"
        + "<Knob name=\"Mode\" type=\"GenDialDiscrete\" location=\"10,10\" image=\"knob.png\" default=\"Low\">"
        + "<Mark label=\"Low\" rotation=\"-90\"/><Mark label=\"High\" rotation=\"180\"/><Readout size=\"20,10\"/></Knob>"
        + "<Knob name=\"Fader\" type=\"GenSlider\" location=\"100,10\" size=\"30,100\" vertical=\"true\" image=\"gone.png\""
        + " minVal=\"0\" stepVal=\"1\" maxVal=\"10\" default=\"3\"/>"
        + "<Knob name=\"Sends\" type=\"GenTable2\" location=\"200,10\" size=\"150,60\" rows=\"1\" columns=\"1\">"
        + "<Row name=\"R\"/><Column name=\"C\"/></Knob></Gear>";

    /** A unit of the gear above, loaded from its folder; the load's error, if any, fails the test. */
    static UnitView load() throws Exception {
        File dir = Files.createTempDirectory("gear").toFile();
        Files.write(new File(dir, "Gear.xml").toPath(), GEAR.getBytes());
        Files.copy(new File("stubs/library/rack/Acme/TC1/knob.png").toPath(), new File(dir, "knob.png").toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        Gear gear = new Gear(new GearSrcWeb(dir.toURI().toURL().toString()));
        UnitValues values = new UnitValues(new TeaDoc("Unit").getRoot());
        values.setName("K1-1");
        // The unit's values refer to the gear by the name read from the gear XML.
        values.setGear(gear.getGearName());
        UnitView uv = Ui.edt(() -> new UnitView(new UnitDoc(gear, values)));
        CompletableFuture<String> done = new CompletableFuture<String>();
        // The job's run turns getError into a string, so a load without an error completes the
        // future with "null". The get below waits at most ten seconds.
        Ui.edt(() -> uv.init(new TeaboyJob(null, uv) {
            public void run() { done.complete("" + getError()); }
        }, ""));
        assertEquals("null", done.get(10, TimeUnit.SECONDS));
        return uv;
    }

    @Test
    void knobsLoadLayOutAndShowTheirValues() throws Exception {
        UnitView uv = load();
        // a readout without a location and a slider whose image is missing still load and lay out
        GenSlider fader = Ui.find(uv, GenSlider.class);
        Ui.edt(() -> { fader.setSize(30, 100); fader.doLayout(); });

        // a mark at 180 degrees is found again from its rotation
        GenDialDiscrete mode = Ui.find(uv, GenDialDiscrete.class);
        Ui.edt(() -> mode.setValueView("High"));
        assertEquals("High", Ui.edt(() -> mode.getValueView()));

        // cells set from a stored value reach the table
        JTable table = Ui.edt(() -> Ui.find(Ui.find(uv, GenTable2.class), JTable.class));
        int[] changes = { 0 };
        // The listener counts model events, so the assertion can tell that setKnobValue reached
        // the table.
        Ui.edt(() -> table.getModel().addTableModelListener(e -> changes[0]++));
        Ui.edt(() -> uv.getDoc().setKnobValue("Sends", "<Value><ParamVal param=\"Aux\" value=\"7\" r=\"0\" c=\"1\"/></Value>"));
        assertTrue(changes[0] > 0);
    }

    @Test
    void theKnobPopupsInfoAndEditOpenTheirDialogs() throws Exception {
        UnitView uv = load();
        JFrame frame = Ui.edt(() -> new JFrame("sheet"));
        try {
            // The unit is shown in a visible frame so that its popup menu can appear on screen.
            Ui.edt(() -> { frame.add(uv); frame.setSize(450, 200); frame.setVisible(true); });
            GenDialDiscrete mode = Ui.find(uv, GenDialDiscrete.class);
            for (String item : new String[] { "Get Info", "Edit" }) {
                // Right-clicks the dial at 5,5 and picks the item. Each item is expected to lead
                // to a dialog titled Really?, which is closed with OK.
                Ui.choose(Ui.popup(mode, 5, 5), item);
                JDialog d = Ui.dialog("Really?");
                Ui.press(d, "OK");
                // Waiting for the dialog to close lets the next item start with no Really? dialog
                // showing, so Ui.dialog cannot find the old one.
                Ui.await(() -> !d.isShowing());
            }
        } finally {
            // Disposing the frame in finally releases its window even when an assertion fails.
            Ui.edt(() -> frame.dispose());
        }
    }
}
