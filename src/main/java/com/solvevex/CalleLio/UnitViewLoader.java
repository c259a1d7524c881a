/*
 * Abstract job that carries the unit view and unit name a load works on; subclasses supply run,
 * and finish logs before handing completion on to TeaboyJob.
 */
package com.solvevex.CalleLio;

import com.solvevex.gear.UnitView;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;

/**
 * Represent a unit load job.
 */
abstract class UnitViewLoader extends TeaboyJob {
	protected UnitView _uv=null;
	private String _unitName;

	public UnitViewLoader(TeaboyJob parent, UnitView unitView, 
		String unitName) {
		super(parent, null);
		_uv = unitView;
		_unitName = unitName;
	}
	
	protected String getName() {return _unitName;}
	protected UnitView getUnitView() {return _uv;} 

	/**
	 * We are done.  Close up shop.
	 */
	public void finish() {
		Log.println("finishing...");
		super.finish();
	}
	public abstract void run();
}
