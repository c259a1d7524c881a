/*
 * A white panel for one page of a song: a TitleBlock headed with the page title sits at the top,
 * and the page's content sits 10 pixels below it, both in a vertical box pinned to the top of a
 * BorderLayout. setContent rebuilds that box each time, so the title block is reused while the
 * content is swapped. As a Scrollable it follows the viewport's width but not its height,
 * scrolling vertically in 20-pixel steps.
 */
package com.solvevex.CalleLio;

import com.solvevex.song.Song;
import com.solvevex.song.TitleBlock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * The content of one "page" of a song.
 * <p>
 * Includes the title block.
 */
public class Sheet
    extends JPanel implements Scrollable
{
    TitleBlock _tb;
    String     _title;
    int        _sheetNum;
    boolean    _isLandscape = false;

    public Sheet(Song song, String title, int sheetNum)
    {
        super();
        setLayout(new BorderLayout());
        _title = title;
        _sheetNum = sheetNum;
        // Built once and reused by every setContent call.
        _tb = new TitleBlock(song, true);
        _tb.setMinimumSize  (new Dimension(200,20));
        _tb.setPreferredSize(new Dimension(800,100));
        _tb.setHeader(_title);
        setBackground(Color.white);
        // Placeholder until a caller supplies real content.
        setContent(new JLabel("center"));
    }

    /**
     * Leaves _tb null, so setContent must not be called afterwards.
     */
    public void destroy() {
        removeAll();
        _tb = null;
    }

    public void setLandscape(boolean isLandscape) {
    	_isLandscape = isLandscape;
    }

    public boolean isLandscape() {
    	return _isLandscape;
    }
    
    /**
     * Sheet 1 keeps the plain title and later sheets get a suffix, e.g. "Verse" on sheet 3 gives
     * "Verse - 3".
     */
    public String getSheetName() {
    	String name = _title;
    	if (_sheetNum > 1)
    		name += " - " + _sheetNum;
    	return name;
    }
    
    public void setContent(JComponent jcomp)
    {
        // Clearing first means only the latest content is shown.
        removeAll();
        Box box = Box.createVerticalBox();
        box.add(_tb);
        box.add(Box.createVerticalStrut(10));
        box.add(jcomp, BorderLayout.CENTER);
        add(box, BorderLayout.PAGE_START);
    }

    @Override // Scrollable
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override // Scrollable
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Unit and block scrolling both move 20 pixels.
        return 20;
    }

    @Override // Scrollable
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 20;
    }

    @Override // Scrollable
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    @Override // Scrollable
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
}
