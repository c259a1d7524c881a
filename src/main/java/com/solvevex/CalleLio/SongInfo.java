/*
 * Builds the panel shown in the song info dialog: a logo widget beside labels for the song's
 * title, artist, id and version. Each time the logo widget fires an action, its current image is
 * written straight back to the song as the new logo, so the change applies while the dialog is
 * still open and not only when it closes.
 */
package com.solvevex.CalleLio;

import com.solvevex.song.Song;
import com.solvevex.util.ImageDropWidget;
import com.solvevex.util.Log;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

//container for the song logo and song information
@SuppressWarnings("serial")
class SongInfo extends JPanel
{
	Song _song;
	private ImageDropWidget _logo;
	
	
	static void showDialog(Song song, JComponent parent) {
		Object msg = new SongInfo(song);
		// The panel itself is the message, so JOptionPane shows it as a component, and this call
		// blocks until the user closes the dialog.
		JOptionPane.showMessageDialog(parent, msg, "Song Info", JOptionPane.INFORMATION_MESSAGE);
	}
	
	
	public SongInfo(Song song)
	{
		_song=song;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		Box box = Box.createVerticalBox();
	
		//logo box
		box.setBorder(new TitledBorder("Logo"));
		
		// The cast needs getLogo to return a BufferedImage or null; any other Image type throws
		// ClassCastException here.
		BufferedImage bi = (BufferedImage)_song.getLogo();
		_logo = new ImageDropWidget(bi);
		_logo.setPreferredSize(new Dimension(100,100));
		_logo.setMinimumSize(new Dimension(50,50));
		_logo.setMaximumSize(new Dimension(100,100));
		
		_logo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent newEvent) {
				updateLogo();
			}
		});
		
		GridBagLayout gl = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gl.setConstraints(_logo,gc);
		box.add(_logo);
		
		add(box);
		
		//song info box
		Box infoBox = Box.createVerticalBox();
		infoBox.setBorder(new TitledBorder("Song Information"));
		infoBox.setPreferredSize(new Dimension(300,100));
		
		// "Song" is the same info key that SongEdit.setModified reads as the title.
		JLabel titleLabel = new JLabel("Title:"+_song.getInfo("Song"));
		JLabel artistLabel = new JLabel("Artist:"+_song.getInfo("Artist"));
		JLabel songIdLabel = new JLabel("SongId:"+_song.getSongId());
		JLabel versionLabel = new JLabel("Version:"+_song.getSongVersion());

		
		infoBox.add(titleLabel);
		infoBox.add(artistLabel);
		infoBox.add(songIdLabel);
		infoBox.add(versionLabel);
		
		
		add(infoBox);
	}
	
	private void updateLogo() {
		Log.println("logo updated!");
		BufferedImage bi = _logo.getImage();
		// A null image is only logged, then still passed to setLogo.
		if (bi == null) Log.println("no image");
		else Log.println("size = "+bi.getWidth()+"x"+bi.getHeight());
		_song.setLogo(bi);
	}
}
