/*
 * Runnable that moves a viewport to a fixed point whenever it is run, so the scroll can be
 * deferred.
 */
package com.solvevex.CalleLio;

import java.awt.Point;

import javax.swing.JViewport;

class ViewPositionSetter implements Runnable {
	JViewport _vp;
	Point _p;
	public ViewPositionSetter(JViewport vp, Point p) {
		_vp = vp;
		_p = p;
	}
	public void run() {
		_vp.setViewPosition(_p);
	}
}
