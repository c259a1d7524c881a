/*
 * Hosts a UnitView in a scroll pane whose viewport has no layout manager, so the view's size comes
 * only from shrinkWrap and its position from dragging. In preview mode the view is scaled to fit
 * the given area with its aspect ratio kept and scrollbars hidden; otherwise it is scaled by the
 * zoom factor and scrollbars show as needed. A mouse press on the viewport records the pointer,
 * and each drag then pans the view by how far the pointer moved, kept within the view's bounds.
 */
package com.solvevex.gear;

import com.solvevex.util.Log;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * hosts a UnitView
 */
class UnitViewHolder
extends JScrollPane
{
	UnitView _uv = null;
	JViewport _viewport = null;
	JScrollPane _jsp = null;
	
	private boolean _previewMode = false;

	private double _zoom = 1.0;
	
	/**
	 * ctor
	 */
	public UnitViewHolder(UnitView uv)
	{
		super(uv);
		_uv = uv;
		// A fresh viewport replaces the one made by super(uv); its null layout leaves the view at
		// whatever size shrinkWrap gives it.
		_viewport = new JViewport();
		_viewport.setLayout(null);
		_viewport.setView(_uv);
		setViewport(_viewport);

		_viewport.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me)
			{
				uvPressed(me);
			}});
		
		_viewport.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent me)
			{
				uvDragged(me);
			}});
	}
	
	/**
	 * preview mode
	 */
	public void setPreviewMode(boolean enable)
	{		
		_previewMode = enable;
		if (enable)
		{
			_uv.setLocation(0, 0);
			getViewport().setViewPosition(new Point(0, 0));
			setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		}
		else
		{
			setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
	}
	
	public double getZoom() { return _zoom; }
	public void setZoom(double zoom)
	{
		// Zoom is held to 0.1..3.0, so 5.0 becomes 3.0; it only changes the view's size on the
		// next shrinkWrap call.
		zoom = Math.max(zoom, 0.1);
		zoom = Math.min(zoom, 3.0);
		_zoom = zoom;
	}
	
	/**
	 * scale unitView to maximum shrinkWrap size and re-place
	 */
	protected Dimension shrinkWrap(int gearW, int gearH)
	{
		Dimension unitSize = _uv.getActualSize();
		int needW = gearW;
		int needH = gearH;
		
		// preview mode?
		if (_previewMode)
		{
			// scaleToFit, keeping aspect ratio
			int unitW = unitSize.width;
			int unitH = unitSize.height;
			// Four pixels are kept as a margin, and the smaller scale wins so both sides fit: a
			// 800x400 unit in 404x304 gives 0.5 and 0.75, so 400x200.
			double scaleX = (double) (gearW - 4) / unitW;
			double scaleY = (double) (gearH - 4) / unitH;
			double scale = scaleX;
			if (scaleY < scale) scale = scaleY;
			unitSize = new Dimension((int) (scale * unitW), (int) (scale * unitH));
			needW = unitSize.width;
			needH = unitSize.height;
		}
		
		// now just size it
		else
		{
			unitSize = new Dimension((int) (_zoom * unitSize.width), (int) (_zoom * unitSize.height));
			needW = unitSize.width;
			needH = unitSize.height;
		}
		_uv.setSize(unitSize);
		
		// fit in gear
		gearW = Math.min(needW + 4, gearW);
		gearH = Math.min(needH + 4, gearH);
		
		return new Dimension(gearW, gearH);
	}
	
	private int _dragX, _dragY;
	private void uvPressed(MouseEvent me)
	{
		_dragX = me.getX();
		_dragY = me.getY();
		Log.println("+++ pressed = " + _dragX + "," + _dragY);
	}

	private void uvDragged(MouseEvent me)
	{
		int deltaX = me.getX() - _dragX;
		int deltaY = me.getY() - _dragY;
		
		// get viewport
		JViewport vp = getViewport();
		int vpW = vp.getSize().width;
		int vpH = vp.getSize().height;
		Point p1 = vp.getViewPosition();
		Point p2 = new Point(p1.x - deltaX, p1.y - deltaY);
		
		// clamp
		p2.x = Math.min(p2.x, _uv.getWidth() - vpW);
		p2.y = Math.min(p2.y, _uv.getHeight() - vpH);
		p2.x = Math.max(0, p2.x);
		p2.y = Math.max(0, p2.y);
		vp.setViewPosition(p2);
		
		// recalc delta
		deltaX = p2.x - p1.x;
		deltaY = p2.y - p1.y;

		// new position
		_dragX = me.getX();
		_dragY = me.getY();
	}
}
