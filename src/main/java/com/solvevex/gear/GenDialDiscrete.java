package com.solvevex.gear;

import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Misc;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A dial knob with a 2D generated rendering, but with only discrete
 * (click / detent) steps.
 */
public class GenDialDiscrete extends GenDial
{
	/**
	 * One detent: its label and its angle in degrees.
	 */
	class DialMark
	{
		public String label = null;
		public int rotation = 0;
	}

	/** The collection of dial marks. */
	private ArrayList<DialMark> _marks = new ArrayList<DialMark>();
	
	/**
	 * Constructor.
	 * @param _newDoc Document to use.
	 */
	public GenDialDiscrete(KnobDoc _newDoc)
	{
		super(_newDoc);
	}

    public void addMark(String label, int rotation)
	{
		DialMark mark = new DialMark();
		mark.label = label;
		mark.rotation = rotation;
		_marks.add(mark);
	}

	public void setParamXML_async(final TeaboyJob _parentJob)
	{
        // job2 is handed to the superclass as the parent job. When the image step finishes it, the
        // coda runs.
        TeaboyJob job2 = new TeaboyJob(_parentJob, null) {
            public void run() {
                setParamXML_asyncCoda(this);
            }
        };

		super.setParamXML_async(job2);
		
		// The remainder of the async coda will happen in the
		// method setParamXML_asyncCoda, called when this job
		// is run.
	}
	
	public void setParamXML_asyncCoda(TeaboyJob _parentJob)
	{
			
		for (Element markElem : getDoc().ElementSpan("Mark"))
		{
			String label = markElem.getAttribute("label");
			Integer rot = Misc.str2Integer(markElem.getAttribute("rotation"));
			// Marks with a missing or unparsable rotation are skipped. List order follows the
			// document and sets the order used for stepping.
			if (rot != null)
				addMark(label, rot.intValue());
		}
		// _parentJob here is job2, so its parent is the caller's job.
		_parentJob.getParent().finish();
	}
	

	public String getValueView()
	{
		return degreesToValue(getRotation());
	}
	
	public boolean setValueView(String _valLabel)
	{
		// A null or unknown label is rejected and leaves the rotation unchanged.
		if (_valLabel==null)
			return false;
			
		DialMark mark = findMarkLabel(_valLabel);		
		if (mark == null)
			return false;
		
		setRotation(mark.rotation);
		return true;
	}

	/**
	 * Rotate the dial.
	 */
	protected void turn(int _notches)
	{
		int index = 0;
		DialMark mark = findMarkLabel(getValueDoc());
		// With no marks, get(0) throws. The exception is caught below and the value is left
		// unchanged.
		try
		{
			// An unknown current label starts at index 0 without applying notches.
			if (mark != null)
				index = _marks.indexOf(mark) + _notches;
			
			// Stepping stops at the ends and does not wrap.
			if (index > _marks.size() - 1)
				index = _marks.size() - 1;
			if (index < 0)
				index = 0;
			
			mark = _marks.get(index);
			if (mark == null)
				mark = _marks.get(0);
			
			if (mark == null)
				return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		setValueDoc(mark.label);
	}

	public String degreesToValue(double _rotation)
	{
		// With no marks, the result is the empty string. Ties keep the earlier mark.
		String label = "";
		double distBest = 360.0;
		for (DialMark mark : _marks)
		{
			// The distance goes the short way round the circle: 175 and -180 are 5 apart.
			double dist = Math.abs(_rotation - mark.rotation) % 360;
			dist = Math.min(dist, 360 - dist);
			
			if (dist < distBest)
			{
				distBest = dist;
				label = mark.label;
			}
		}
		return label;
	}
	
	public String getDebugStatus()
	{
		return super.getDebugStatus() +
			" : Discrete label=" + getValueView();
	}
	
	private DialMark findMarkLabel(String _label)
	{
		for (DialMark mark : _marks)
		{
			if (_label.equals(mark.label))
				return mark;
		}
		return null;
	}

	/**
	 * Create an editor for this GenDialDiscrete Knob.
	 * @param knobDoc Document to use.
	 * @return KnobEditCombo with the mark labels.
	 */
	public static KnobViewEdit createEditor(KnobDoc knobDoc)
	{
		Vector v = new Vector<String>();

		for (Element markElem : knobDoc.ElementSpan("Mark") )
		{
			String name = markElem.getAttribute("label");
			v.add(name);
		}
		
		KnobViewEdit editor;
		editor = new KnobEditCombo(knobDoc, v);
		
		return editor;
	}
}
