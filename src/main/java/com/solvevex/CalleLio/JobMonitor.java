/*
 * Runs a background job with a progress dialog that has a single Cancel button, leaving run to
 * subclasses. A one-second Swing timer delays the dialog, so it only opens if the job has not
 * finished by then. Progress and note updates go to the superclass and to the bar. finishInSwing
 * reports any error, stops the timer and disposes the dialog.
 */
package com.solvevex.CalleLio;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

abstract class JobMonitor extends TeaboyJob {
	protected JProgressBar _pbar = new JProgressBar(0, 100);
	private JOptionPane _pane;
	private JDialog _dialog;
	private Timer _timer;
	Window _win = null;


	public JobMonitor(Component parent, String msg, Object context) {
		super(null, context);

		Box msgBox = new Box(BoxLayout.PAGE_AXIS);
		msgBox.add(new JLabel(msg));
		msgBox.add(_pbar);
		_pbar.setStringPainted(true);

		Object canceloption[] = { "Cancel", };

		_pane = new JOptionPane(msgBox,
								JOptionPane.QUESTION_MESSAGE,
								JOptionPane.DEFAULT_OPTION,
								null,
								canceloption,
								canceloption[0]);
		// Preset to an Integer so that when finishInSwing disposes the dialog, the value is
		// neither null nor "Cancel" and showDialog does not cancel the job.
		_pane.setValue(new Integer(JOptionPane.OK_OPTION));

		if(parent != null)
			_win = SwingUtilities.getWindowAncestor(parent);

        _dialog = _pane.createDialog(_win, "Progress");

		_dialog.setMinimumSize(new Dimension(500,200));
		_dialog.setPreferredSize(new Dimension(500,200));
		_dialog.setSize(new Dimension(500,200));

		// only show the progress dialog if the job takes longer than a second
		_timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				showDialog();
			}
		});
		_timer.start();
		setNote("Starting...");
		setProgress(1);
	}

	private void showDialog() {
		Log.println("showing...");

		_timer.stop();
		// The dialog from createDialog is modal, so this blocks until the user closes it or
		// finishInSwing disposes it.
		_dialog.setVisible(true);

		Object obj = _pane.getValue();
		Log.println("obj is [" + obj + "]");

		try {
			// The button value is the String "Cancel", and closing the dialog leaves null; both
			// cancel. Otherwise the pane still holds the initial Integer.
			if(obj == null || obj.toString().equals("Cancel")) {
				Log.println("!!!!!!!!!!!!!!!!!!!!!!!! Cancel !!!!!!!!!!!!!!!!!!!!!!!");
				cancel();
			}
		}
		catch(Exception e) {
		}

		Log.println("done");
		if(_win != null)
			_win.repaint();
	}

	protected void progressSet(int percent) {
		super.progressSet(percent);
		_pbar.setValue(percent);
	}

	protected void noteSet(String note) {
		super.noteSet(note);
		_pbar.setString(note);
	}

	public void finishInSwing() {
		super.finishInSwing();
		String err = getError();
		if(err != null)
			Teaboy.alertError(_dialog, err);
		// Stopping the timer here keeps a job that ends within the first second from ever opening
		// the dialog.
		_timer.stop();
		_dialog.dispose();
	}

	public void finish() {
		Log.println("finishing...");
		super.finish();
	}

	public abstract void run();
}
