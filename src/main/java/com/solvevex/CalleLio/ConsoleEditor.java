/*
 * Lays out a range of console channels as a vertical stack of ConsoleView tables over one row
 * model and one channel model. The constructor walks the channel columns from a start index,
 * adding a strut and a table per line, and stops when the columns run out or the set number of
 * lines is reached; getNextChannel then reports where it stopped. With a positive lines-per-page
 * the stack is added directly, otherwise it sits in a scroll pane whose viewport width the inner
 * Holder adopts.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.EFTableModel;
import com.solvevex.teaboy.TeaboyException;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.table.TableColumn;

public class ConsoleEditor extends JPanel {	
	EFTableModel _rowModel;
	EFTableModel _model;
	JPanel _content;
	int _columnWidth = 150;
	
	private	int	_startChan = 1;
	private int	_chansPerLine = 8;
	private int	_linesPerPage = 0;
	
	private int	_nextChannel = 0;
	
	private Holder _holder;
	
	private JScrollPane _jsp = null;
	
	//	channels starts at first channel to be seen, and wraps every "chansPerLine"
	public ConsoleEditor(
		EFTableModel rowModel, EFTableModel model,
		int startChan, int chansPerLine, int linesPerPage)
		throws TeaboyException {
		_rowModel = rowModel;
		_model = model;
		_startChan = startChan;
		_chansPerLine = chansPerLine;
		_linesPerPage = linesPerPage;

		setLayout(new BorderLayout());
		setBackground(Color.white);
		
		add(Box.createHorizontalStrut(20), BorderLayout.BEFORE_LINE_BEGINS);
		add(Box.createHorizontalStrut(20), BorderLayout.AFTER_LINE_ENDS);

		_holder = new Holder();
		_holder.setBackground(Color.white);
		_holder.setLayout(new BoxLayout(_holder, BoxLayout.Y_AXIS));
		int lineCount = 0;
		int colCount = _model.getColumnCount();
		// Channel indexes are zero-based and remaining counts the columns from startChan on. If
		// none remain, the constructor returns before the holder is added and the next channel
		// stays 0.
		int remaining = colCount - startChan;
		if(remaining <= 0) return;
		
		while(remaining > 0) {
			int nChans = Math.min(remaining, _chansPerLine);
			
			ConsoleView table =
				new ConsoleView(_rowModel, _model, startChan, _chansPerLine);
			_holder.add(Box.createVerticalStrut(30));
			_holder.add(table);
			
			remaining -= nChans;
			startChan += nChans;
			
			// Example: 20 columns, start 0, 8 per line, 2 lines per page. The lines cover 0–7 and
			// 8–15, lineCount reaches 2 and the loop breaks with startChan 16, the first channel
			// of the next page.
			if(_linesPerPage > 0) {
				++lineCount;
				if(lineCount >= _linesPerPage) break;
			}
		}
		_nextChannel = startChan;
		
		// if not fixed # of lines per page, put content in a scroll pane
		
		if(_linesPerPage > 0) {
			add(_holder);
		}
		else {
			// Scrolling is vertical only, and the scroll pane and viewport are non-opaque so this
			// panel's white background shows through.
			_jsp = new JScrollPane(_holder);
			add(_jsp);
			_jsp.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			_jsp.setOpaque(false);
			JViewport	vp = _jsp.getViewport();
			vp.setOpaque(false);
		}
		Log.println("_holder=" + _holder);

	}
	public void destroy() {
		removeAll();
	}
	public int	getNextChannel() { return _nextChannel; }
	public void	doLayoutOld() {
		Log.println("+++++++++++++++++++++++");
		Log.println("size="+getSize());
		Log.println("_holder="+_holder);
		super.doLayout();
		_holder.setSize(new Dimension(getWidth(), _holder.getHeight()));
		Log.println("------------------------");
	}
	/**
	 * Removes the last channel column; returns false, changing nothing, when getColumn yields
	 * null.
	 */
	boolean doRemoveChannel() {
		TableColumn tc = _model.getColumn(_model.getColumnCount() - 1);
		if(tc == null) return false;
		_model.removeColumn(tc);
		return true;
	}
	/**
	 * A cancelled or empty answer, or a null from Misc.str2Integer, removes nothing; the result of
	 * each single removal is ignored.
	 */
	public void doRemoveChannels() {
		String s = JOptionPane.showInputDialog(this, "remove how many channels?");
		if(s == null || s.equals("")) return;
		Integer count = Misc.str2Integer(s);
		if(count == null) return;
		
		for(int i = 0; i < count.intValue(); ++i) doRemoveChannel();
	}

	/**
	 * Inside the scroll pane it stretches to the viewport width but keeps its own height, so only
	 * vertical scrolling happens; unit and block steps are both 20 pixels.
	 */
	class Holder extends JPanel implements Scrollable {
		public Holder() { super(); }
		
		public void     	doLayout() {
			Log.println("size="+getSize());
			super.doLayout();
			}
		
		// Scrollable methods
		public Dimension	getPreferredScrollableViewportSize()
		{ return getPreferredSize(); }
	
		public int	getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
			return 20;
		}
		public boolean  getScrollableTracksViewportHeight() {
			return false;
			}
		public boolean  getScrollableTracksViewportWidth() {
			return true;
			}
		public int  getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
			return 20;
			}
		public Dimension    getPreferredSize() {
			Dimension  prefSize = super.getPreferredSize();
			// Outside a scroll pane _jsp is null and the layout's own preferred width is kept.
			if(_jsp != null) {
				JViewport	vp = _jsp.getViewport();
				prefSize.width = vp.getWidth();
				}
			return prefSize;
			}
	};	// class ConsoleEditor.Holder
	
};	// class ConsoleEditor
