/*
 * Applet that loads one gear unit from a web source named by its "path" parameter and then shows a
 * recall sheet for it. init builds the gear, the unit document and the unit view. It then starts
 * loading with a LoadMonitor job, whose progress and notes drive the progress bar. The job's run
 * method calls setViewCoda, which puts the sheet and a title block filled with fixed sample song
 * details in place of the bar. The start, stop and destroy lifecycle methods only log.
 */
package com.solvevex.RecallApplet;

import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Gear;
import com.solvevex.gear.RecallSheet;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitValues;
import com.solvevex.gear.UnitView;
import com.solvevex.song.Song;
import com.solvevex.song.TitleBlock;
import com.solvevex.teaboy.GearSrcWeb;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.teaboy.TeaboyVersion;
import com.solvevex.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JApplet;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;

public class RecallApplet extends JApplet {
	private Font font = new Font("serif", Font.BOLD | Font.ITALIC, 36);

	private RecallSheet _sheet;
	private Song _song;
    private JProgressBar _pbar = new JProgressBar(0, 100);

	public RecallApplet() {

    }

	public void init() {
        String laf = UIManager.getSystemLookAndFeelClassName();
        try {
            UIManager.setLookAndFeel(laf);
        } catch (UnsupportedLookAndFeelException exc) {
            System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
        } catch (Exception exc) {
            System.err.println("Error loading " + laf + ": " + exc);
        }

        getContentPane().setLayout(new BorderLayout());
        // "Center" is the BorderLayout.CENTER constraint, so the progress bar fills the applet
        // until it is replaced.
        add(_pbar, "Center");

		String path = getParameter("path");

		GearSrcWeb src = new GearSrcWeb(path);
		Gear gear = new Gear(src);
		TeaDoc doc = new TeaDoc("Unit");
		UnitValues uValues = new UnitValues(doc.getRoot());
		// The unit is named after the gear with "-edit" appended, and it records the gear name and
		// source name.
		uValues.setName(gear.getGearName() + "-edit");
		uValues.setGear(gear.getGearName());
		uValues.setSite(gear.getSourceName());
		UnitDoc unitDoc = new UnitDoc(gear, uValues);
		UnitView unitView = new UnitView(unitDoc);

        // An empty style string is passed to the view's init.
        String style = "";

        // The view is handed to the job as its context; run passes the job itself on, so
        // setViewCoda can read the view back through getContext.
        TeaboyJob job = new LoadMonitor(unitView) {
                public void run() {
                    setViewCoda(this);
                }
            };
        unitView.init(job, style);
	}

    /**
     * Build the recall sheet once the unit view has loaded.
     */
    private void setViewCoda(TeaboyJob job) {
        UnitView uv = (UnitView)job.getContext();
        Gear gear = uv.getDoc().getGear();

        // On cancel or error the view is destroyed, and the applet keeps showing the progress bar.
        if (job.isCancelled() || job.getError() != null) {
            uv.destroy();
            return;
        }

        _song = new Song(TeaboyVersion.getVersion(), null);
        _song.setInfo("Artist", "Lenny and the Luddites");
        _song.setInfo("Song", "Shake Your Teapot (dance mix)");
        Date date = new Date();
        // The pattern gives the day, the abbreviated month and a two-digit year.
        SimpleDateFormat df = new SimpleDateFormat("ddMMMyy");
        _song.setInfo("Date", df.format(date));
        _song.setInfo("Studio", "Teaboy Productions");

        TitleBlock tb = new TitleBlock(_song, false);
        // The header starts with three spaces, followed by the manufacturer and the gear name.
        tb.setHeader("   " + gear.getManufacturer() + " " + gear.getGearName());
        _sheet = new RecallSheet(uv, tb);
        _sheet.setPreviewMode(false);
        _sheet.setBorder(new LineBorder(Color.blue, 1));
        // Clearing the content pane removes the progress bar before the sheet is added.
        getContentPane().removeAll();
        getContentPane().add(_sheet);
        // The applet is laid out first, then the sheet is forced through layout, then the unit
        // view, and only then is it repainted.
        doLayout();
        _sheet.forceLayout();
        uv.doLayout();
        repaint();
    }

    public void start() {
        Log.println("################################ START #############################");
    }

    public void stop() {
        Log.println("################################ STOP #############################");
    }

    public void destroy() {
        Log.println("################################ DESTROY #############################");
    }

    public void update() {
        // _sheet stays null until setViewCoda succeeds, so a call before then throws a
        // NullPointerException.
        _sheet.invalidate();
        _sheet.doLayout();
        Log.println("################################ UPDATE #############################");
    }

    /**
     * A loading job that mirrors its progress and notes onto the applet's progress bar; the
     * constructor turns on the bar's text, sets a first note and starts progress at 1.
     */
    abstract class LoadMonitor extends TeaboyJob {
        public LoadMonitor(Object context) {
            super(null, context);
            Log.println("stamp");
            _pbar.setStringPainted(true);
            setNote("Starting...");
            setProgress(1);
        }
        protected void progressSet(int percent) {
            Log.println("************************** prog=" + percent);
            // Each value goes on to TeaboyJob first and is then shown on the bar.
            super.progressSet(percent);
            _pbar.setValue(percent);
            _pbar.repaint();
        }
        protected void noteSet(String note) {
            Log.println("************************** note=" + note);
            super.noteSet(note);
            _pbar.setString(note);
            _pbar.repaint();
        }
        /**
         * Each concrete monitor supplies run, which holds what happens when the job runs.
         */
        public abstract void run();
    }
}
