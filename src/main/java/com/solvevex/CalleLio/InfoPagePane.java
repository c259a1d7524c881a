/*
 * Builds a form page for one song's info. It lays out a two-column grid of InfoEdit fields, each
 * bound to one song info key, then a notes label and an editable comment area. Every insert,
 * remove or attribute change in the comment is written back to the song's "Comment" info.
 * updateSong copies the comment from the song into the pane. destroy releases the fields and
 * references, and setPrintable sizes and lays out the pane for a given page size.
 */
package com.solvevex.CalleLio;

import com.solvevex.song.InfoEdit;
import com.solvevex.song.Song;
import com.solvevex.song.TitleBlock;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class InfoPagePane extends JPanel {
	/**
	 * Cycles 0 to 3 in addTextField, so the first two fields of every group of four are tinted;
	 * with two grid columns, that tints every other row.
	 */
	private int _fieldCount = 0;

	private Song _song;
	private ArrayList<InfoEdit> _fieldList = new ArrayList<InfoEdit>();
	private JEditorPane _comment = new JEditorPane();

	TitleBlock _tb;
	Box _box;
	LayoutManager _layout;

	public InfoPagePane(Song song) {
		 _song = song;

		setLayout(_layout = new BorderLayout());

		setPreferredSize(new Dimension(800, 1440));
		setMinimumSize(new Dimension(800, 500));

		_box = Box.createVerticalBox();
		add(_box, BorderLayout.CENTER);

		// Zero rows with two columns lets rows grow as fields are added, two fields per row with
		// 2-pixel gaps.
		GridLayout layout = new GridLayout(0,2,2,2);
		JPanel contents = new JPanel(layout);

		// The first string is the song info key and the second is a UI-language key for the label;
		// call order is grid order, left to right, then down.
		addTextField(_song, contents, "Song", "infoSong");
		addTextField(_song, contents, "Artist", "infoArtist");
		addTextField(_song, contents, "Client", "infoClient");
		addTextField(_song, contents, "Label", "infoLabel");
		addTextField(_song, contents, "Engineer", "infoEngineer");
		addTextField(_song, contents, "Engineer2", "infoEngineer2");
		addTextField(_song, contents, "Producer", "infoProducer");
		addTextField(_song, contents, "Tempo", "infoTempo");
		addTextField(_song, contents, "Console", "infoConsole");
		addTextField(_song, contents, "Tape_Machine", "infoTapeMach");
		addTextField(_song, contents, "Studio", "infoStudio");
		addTextField(_song, contents, "Date", "infoDate");
		addTextField(_song, contents, "Project", "infoProject");
		addTextField(_song, contents, "TimeCode", "infoTimeCode");
		addTextField(_song, contents, "Contact", "infoContact");
		addTextField(_song, contents, "Cal", "infoCal");

		_box.add(contents);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();


		JLabel label = new JLabel(Teaboy.getUiLanguage("itemNotes"));
		label.setFont(new Font("Arial", Font.BOLD, 12));
		_box.add(label);

		// The text is loaded before the listener below is attached, so this initial setText is not
		// written back to the song.
		String cText = song.getInfo("Comment");

		_comment.setText(cText);
		_comment.setBackground(Color.decode("#EFF3FE"));
		_comment.setVisible(true);

		JScrollPane js = new JScrollPane(_comment);
		js.setBorder(new LineBorder(Color.darkGray, 1, true));

		js.setPreferredSize(new Dimension(400, screenSize.height));
		js.setMaximumSize(new Dimension(screenSize.width, screenSize.height));

		_box.add(js);

		// Each handler pushes the whole comment text, not just the changed part, into the song.
		_comment.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent de) {
				Log.println("changedUpdate");
				_song.setInfo("Comment", _comment.getText());
			}
			public void insertUpdate(DocumentEvent de) {
				Log.println("insertUpdate");
				_song.setInfo("Comment", _comment.getText());
			}
			public void removeUpdate(DocumentEvent de) {
				Log.println("removeUpdate");
				_song.setInfo("Comment", _comment.getText());
			}
		});
	}

	/**
	 * Must not be followed by updateSong or further comment edits, because _comment and _song are
	 * nulled here.
	 */
	public void destroy() {
		removeAll();
		_comment = null;
		for(InfoEdit ie : _fieldList) {
			ie.destroy();
		}
		_fieldList = null;
		_song = null;
	}


	private InfoEdit addTextField(Song song, Container cont, String name, String title) {
		// The caller passes the language key as title; it is translated here before the field is
		// built.
		title = Teaboy.getUiLanguage(title);

		InfoEdit fe = new InfoEdit(song, title, name);
		
		// only let it grow horizontally
		fe.setMaximumSize(new Dimension(2000, 10));
		fe.setKeyWidth(100);
		fe.setValueColor(Color.blue);

		// Worked example: Song (count 0) and Artist (1) are tinted, Client (2) and Label (3) are
		// not, and the count resets so Engineer (0) is tinted again.
		if(_fieldCount == 0 || _fieldCount == 1)
			fe.setBackground(Misc.str2Color("#EFF3FE"));

		_fieldCount++;
		if(_fieldCount > 3) _fieldCount = 0;

		_fieldList.add(fe);
		cont.add(fe);
		
		return fe;
	}


	// the "InfoBag" that the Song maintains has changed.  Update this pane
	public void updateSong() {
		// Setting the text fires the document listener, which writes the same text back into the
		// song.
		String cText = _song.getInfo("Comment");
		_comment.setText(cText);
	}

	public void doLayout() {
		super.doLayout();
	}

	/**
	 * The background goes first, then children over it, then the border on top.
	 */
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		paintComponent(g2);
		paintChildren(g2);
		paintBorder(g2);
	}

	/**
	 * Does nothing when enable is false. The direct doLayout and layoutContainer calls lay out
	 * children at once at the given size, so a print pass sees positioned fields; revalidate and
	 * repaint only queue work.
	 */
	public void setPrintable(boolean enable, Dimension size) {
		if(enable) {

			setVisible(true);
			setOpaque(true);
			setSize(size);
			_box.setSize(getSize());

			_box.doLayout();

			revalidate();
			repaint();

			_box.revalidate();
			_layout.layoutContainer(this);
			Log.println("--------------------------");
		}
	}
}
