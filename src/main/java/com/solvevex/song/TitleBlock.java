/*
 * Swing header panel for a song, made of a bold heading label, four info fields bound to song info
 * keys, and a logo image, all positioned by hand in doLayout. The constructor registers the panel
 * as an observer of the song's info, and update swaps in a new logo when the notification carries
 * a BufferedImage. destroy releases the four fields.
 */
package com.solvevex.song;

import com.solvevex.teaboy.SongInfoXML;
import com.solvevex.util.Scalabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class TitleBlock extends JComponent implements Observer
{
	protected JLabel _header;
	protected InfoEdit _artist;
	protected InfoEdit _title;
	protected InfoEdit _date;
	protected InfoEdit _client;
	protected Scalabel _logo;

    protected boolean _editable;

	public TitleBlock(Song song, boolean editable)
	{
        _editable = editable;
        // With no layout manager, doLayout sets every child's bounds itself.
        setLayout(null);
		_header = new JLabel("");
		_header.setHorizontalAlignment(SwingConstants.LEFT);
		// This size only holds until the first doLayout, which sizes the font from the panel
		// height.
		_header.setFont(new Font("Arial", Font.BOLD, 20));
		_header.setForeground(Color.decode("0x4600A5"));
        _artist = addTextField(song,"Artist", SongInfoXML.ARTIST);
		_title = addTextField(song,"Title", SongInfoXML.TITLE);
		add(_header);
		add(_artist);
		add(_title);
		_date = addTextField(song,"Date", SongInfoXML.DATE);
	    // The field captioned Studio is bound to the STUDIO key but is stored in _client.
	    _client = addTextField(song,"Studio", SongInfoXML.STUDIO);
		add(_date);
		add(_client);
		_logo = new Scalabel(song.getLogo());
		add(_logo);

		song.addInfoObserver(this);
	}

    public void destroy()
	{
        _artist.destroy();
        _title.destroy();
        _date.destroy();
        _client.destroy();
	}

    private InfoEdit addTextField(Song song, String title, String key)
    {
        InfoEdit fe = new InfoEdit(song, title, key);
        fe.setEditable(_editable);
        // Read-only blocks also take their fields out of the focus cycle.
        fe.setFocusable(_editable);
        return fe;
    }

	public void setHeader(String name)
	{
		_header.setText(name);
	}

	public void update(Observable source, Object arg)
	{
		if (arg == null)
			return;
		// Any other notification argument is ignored, so only logo changes reach this panel.
		if (! (arg instanceof BufferedImage))
			return;
		BufferedImage bi = (BufferedImage) arg;
		if (bi == null)
			return;
		_logo.setImage(bi);
	}

	public void doLayout()
	{
		int w = getWidth();
		int h = getHeight();
		// A zero height would give zero-sized fonts and rows, so layout waits until the panel has
		// a height.
		if (h == 0)
			return;
		// Example for a 500x100 panel: the header gets 250x40 with a 20pt font, the artist and
		// title rows are 24 and 36 high, the right column starts at x=260 and is 130 wide, and the
		// logo is a 100x100 square at x=400.
		int h2 = (int) (0.4 * h);
		int w1 = w/2;
		// w2 leaves room for the square logo of side h and for a 10-pixel gap on each side of the
		// right column.
		int w2 = w - w1 - h - 20;
		_header.setSize(w1,h2);
		Font unitFont = new Font("Arial",Font.BOLD,(int)(0.5*h2));
		_header.setFont(unitFont);

		int h3 = h - h2;
		int hArtist = 2*h3/5;
		int hTitle = h3 - hArtist;
		_artist.setLocation(0,h2);
		_artist.setSize(w1,hArtist);
		_title.setLocation(0,_artist.getY()+_artist.getHeight());
		_title.setSize(_artist.getWidth(),hTitle);

		_date.setLocation(w1 + 10, _artist.getY());
		_date.setSize(w2,_artist.getHeight());
		_client.setLocation(_date.getX(), _title.getY());
		_client.setSize(_date.getWidth(), _title.getHeight());

		_logo.setLocation(w-h,0);
		_logo.setSize(h,h);
	}
	
}
