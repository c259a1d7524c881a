package com.solvevex.util;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user drag the lower edge of a row in a row header table to change that row's height,
 * in the header and in the data table beside it (which may be null). Listeners hear of each
 * change while dragging and on release. Right clicks are left to other listeners.
 */
public class RowHeightResizer extends MouseInputAdapter
{
	private static final int EDGE = 3;
	private static final int MIN_HEIGHT = 2;

	private JTable _rowHeader;
	private JTable _data;
	private ArrayList<ActionListener> _listeners = new ArrayList<ActionListener>();
	private int _row = -1;
	private int _startY;
	private int _startHeight;
	private Cursor _oldCursor;

	public RowHeightResizer( JTable rowHeader, JTable data)
	{
		_rowHeader = rowHeader;
		_data = data;
		rowHeader.addMouseListener( this);
		rowHeader.addMouseMotionListener( this);
	}

	public void addActionListener( ActionListener al)
	{
		_listeners.add( al);
	}

	/** The row whose lower edge is at the point, or -1. */
	private int edgeRow( Point p)
	{
		int row = _rowHeader.rowAtPoint( new Point( p.x, p.y - EDGE));
		if ( row == -1)
			return -1;
		int bottom = _rowHeader.getCellRect( row, 0, true).y + _rowHeader.getRowHeight( row);
		return Math.abs( p.y - bottom) <= EDGE ? row : -1;
	}

	public void mouseMoved( MouseEvent me)
	{
		boolean onEdge = edgeRow( me.getPoint()) != -1;
		if ( onEdge && _oldCursor == null)
		{
			_oldCursor = _rowHeader.getCursor();
			_rowHeader.setCursor( Cursor.getPredefinedCursor( Cursor.S_RESIZE_CURSOR));
		}
		else if ( !onEdge && _oldCursor != null)
		{
			_rowHeader.setCursor( _oldCursor);
			_oldCursor = null;
		}
	}

	public void mousePressed( MouseEvent me)
	{
		if ( !SwingUtilities.isLeftMouseButton( me))
			return;
		_row = edgeRow( me.getPoint());
		if ( _row != -1)
		{
			_startY = me.getY();
			_startHeight = _rowHeader.getRowHeight( _row);
		}
	}

	public void mouseDragged( MouseEvent me)
	{
		if ( _row == -1)
			return;
		int height = Math.max( MIN_HEIGHT, _startHeight + me.getY() - _startY);
		_rowHeader.setRowHeight( _row, height);
		if ( _data != null)
			_data.setRowHeight( _row, height);
		fire();
	}

	public void mouseReleased( MouseEvent me)
	{
		if ( _row == -1)
			return;
		_row = -1;
		fire();
	}

	private void fire()
	{
		ActionEvent ae = new ActionEvent( _rowHeader, ActionEvent.ACTION_PERFORMED, "rowHeight");
		for ( ActionListener al : _listeners)
		{
			al.actionPerformed( ae);
		}
	}
}
