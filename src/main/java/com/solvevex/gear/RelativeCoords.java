/*
 * Stores a rectangle as fractions of a parent size, so a component keeps its proportions when the
 * parent is resized. The int setters divide by the current parent size and the getters multiply by
 * it, so the parent size must be set first for pixel values to mean anything. doLayout applies the
 * stored fractions to a component. parse and toString read and write the same "x0,y0,x1,y1" corner
 * form.
 */
package com.solvevex.gear;

import com.solvevex.util.Misc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class RelativeCoords {
	/**
	 * Starts as 1x1 so that pixel setters used before setParentSize store the raw number, e.g.
	 * setX(5) gives 5.0; a zero width or height would give infinity or NaN, not an exception.
	 */
	private Dimension _parentSize = new Dimension(1,1);
	private double _relX = 0.0;
	private double _relY = 0.0;
	private double _relWidth = 1.0;
	private double _relHeight = 1.0;
	@SuppressWarnings("unused")
	private boolean _doLocation = true;

	/**
	 * Example: with a parent width of 200, setX(50) stores 50/200 = 0.25.
	 */
	public void setX(int x) { _relX = (double)x / (double)_parentSize.width; }
	public void setY(int y) { _relY = (double)y / (double)_parentSize.height; }
	public void setWidth(int w) { _relWidth = (double)w / (double)_parentSize.width; }
	public void setHeight(int h) { _relHeight = (double)h / (double)_parentSize.height; }

	public void setParentSize(Dimension size) {
		_parentSize = size;
	}
	/**
	 * Takes two corners and keeps the origin plus the extent, e.g. (0.1,0.2,0.6,0.7) stores width
	 * 0.5 and height 0.5; x1 below x0 gives a negative width.
	 */
	public void setRel(double x0, double y0, double x1, double y1) {
		_relX = x0;
		_relY = y0;
		_relWidth = x1 - x0;
		_relHeight = y1 - y0;
	}
	/**
	 * Converted against the current parent size, so call setParentSize first.
	 */
	public void setAbs(int x0, int y0, int x1, int y1) {
		setX(x0);
		setY(y0);
		setWidth(x1 - x0);
		setHeight(y1 - y0);
	}

	/**
	 * The cast truncates, e.g. 0.25 of a width of 199 is 49.75 and yields 49.
	 */
	public int getX() { return (int)(_relX * (double)_parentSize.width); }
	public int getY() { return (int)(_relY * (double)_parentSize.height); }
	public Point getLocation() { return new Point(getX(), getY()); }
	public int getWidth() { return (int)(_relWidth * (double)_parentSize.width); }
	public int getHeight() { return (int)(_relHeight * (double)_parentSize.height); }
	public Dimension getSize() { return new Dimension(getWidth(), getHeight()); }

	/**
	 * The parent size is stored before the location and size are read, so both use the new size.
	 */
	public void doLayout(Dimension parentSize, Component comp) {
		setParentSize(parentSize);
		comp.setLocation(getLocation());
		comp.setSize(getSize());
	}
	/**
	 * Returns null unless there are exactly four comma-separated parts and Misc.str2Double yields
	 * a non-null value for each part.
	 */
	static public RelativeCoords parse(String s) {
		String[] doubles = s.split(",");
		if (doubles.length != 4)
			return null;
		Double x0 = Misc.str2Double(doubles[0]);
		Double y0 = Misc.str2Double(doubles[1]);
		Double x1 = Misc.str2Double(doubles[2]);
		Double y1 = Misc.str2Double(doubles[3]);
		if  (x0 == null || y0 == null || x1 == null || y1 == null)
			return null;
		RelativeCoords rc = new RelativeCoords();
		rc.setRel(x0, y0, x1, y1);
		return rc;
	}
	public String toString() {
		// A dot whatever the locale, since parse splits on commas.
		DecimalFormat formatter = new DecimalFormat("#######.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
		String s = new String();
		s += formatter.format(_relX) + ",";
		s += formatter.format(_relY) + ",";
		// Writes the far corner as origin plus extent, the inverse of setRel, so parse can read
		// the string back.
		s += formatter.format(_relX + _relWidth) + ",";
		s += formatter.format(_relY + _relHeight);
		return s;
	}
}
