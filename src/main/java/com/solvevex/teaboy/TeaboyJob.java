/*
 * Callback job that work routines fill in with a result or error and then hand back to the Swing
 * event thread through finish, which runs the job body there. Progress and notes from setProgress
 * and setNote are also posted to the event thread and passed up the parent chain, with each level
 * mapping the percent into its own window. Cancelling any ancestor makes this job report itself
 * cancelled as well.
 */
package com.solvevex.teaboy;

import com.solvevex.util.Log;

import javax.swing.SwingUtilities;

/**
 *  code blocks called from teaboy gui core functions.
 *
 *  progress and notes are passed on to the optional parent job,
 *  scaled into the window set with setWindow().
 */
public abstract class TeaboyJob implements Runnable
{
    private TeaboyJob _parent;
    private Object _context;
    private Object _context2;
    private Object _result = null;
    private String _error = null;
    private boolean _cancelled = false;

    private int _windowStart = 0;
    /**
     * The window defaults to the full 0 to 100 range, so an unwindowed child reports its percent
     * unchanged.
     */
    private int _windowEnd = 100;

    /**
     *  parent:  optional parent object
     *  context: useful to keep track of what the job is about
     */
    public TeaboyJob(TeaboyJob parent, Object context, Object context2)
    {
        _parent = parent;
        _context = context;
        _context2 = context2;
    }
    public TeaboyJob(TeaboyJob parent, Object context)
    {
        this(parent,context,null);
    }

    /** the job body; finish() invokes it on the Swing event thread.
     */
    public abstract void run();

    public TeaboyJob getParent()
    {
        return _parent;
    }
    public Object getContext()
    {
        return _context;
    }
    public Object getContext2()
    {
        return _context2;
    }
    public Object getResult()
    {
        return _result;
    }
    public void setResult(Object result)
    {
        _result = result;
    }
    public void setError(String errorMessage)
    {
		_error = errorMessage;
		if (_error != null)
			Log.println(_error);
    }
    public String getError()
    {
        return _error;
    }

    public void cancel()
    {
		_cancelled = true;
		Log.println("!!!!!!!!!!!!!!!!!!!!!!! cancelled !!!!!!!!!!!!!!!!!!!!");
    }

	public boolean isCancelled()
	{
		// Cancellation is checked up the whole parent chain, not just on this job.
		if (getParent() != null && getParent().isCancelled() == true)
			return true;
		return _cancelled;
	}

    /**
     * Lets the anonymous tasks below receive their argument through the constructor rather than as
     * a captured variable.
     */
    abstract class Updater<Type> implements Runnable 
    {
        Type value;

		public Updater(Type arg)
		{
			value = arg;
		}

        public abstract void run();
    }

	protected void progressSet(final int percent)
	{
		// A job without a parent drops progress, so a root job shows progress only if its subclass
		// overrides progressSet.
		if (_parent == null)
			return;
		int delta = _windowEnd - _windowStart;
		// Example: with a window of 20 to 60, 50 percent gives 20 + 0.5*40 = 40 in the parent,
		// which then maps it again by its own window.
		int nv = _windowStart + (int) (percent/100.0 * delta);
		_parent.progressSet(nv);
	}

	protected void noteSet(final String note)
	{
		if (_parent == null)
			return;
		_parent.noteSet(note);
	}

	/**
	 * Subclasses can override this to change what finish does on the event thread; by default it
	 * just runs the body.
	 */
	protected void finishInSwing()
	{
		run();
	}

	public void setWindow(int start, int end)
	{
		_windowStart = start;
		_windowEnd = end;
	}

    public void setProgress(final int percent)
    {
        // The update is posted to the event thread, so progressSet and noteSet, and any overrides
        // of them, run there.
        SwingUtilities.invokeLater(
			new Updater<Integer>(percent) 
			{
                public void run()
                {
                    progressSet(value);
                }
            }
		);
    }
    public void setNote(final String note)
    {
        SwingUtilities.invokeLater(
			new Updater<String>(note) 
			{
                public void run()
                {
                    noteSet(value);
                }
            }
		);
    }

	public void finish()
	{
		// finish returns at once, and run happens later on the event thread, after any work queued
		// before it, such as earlier setProgress calls.
		SwingUtilities.invokeLater(new Runnable()
			{
                public void run()
                {
					finishInSwing();
                }
            }
		);
	}

	public void finish(String errorMsg)
	{
		setError(errorMsg);
		finish();
	}

	public void finish(TeaboyJob child)
	{
		// Copies the child's result and error, replacing any already set here (including with
		// null), then finishes this job.
		setResult(child.getResult());
		setError(child.getError());
		finish();
	}

	public void finishParent()
	{
		// Hands this job's outcome to its parent, which then finishes; for a root job this does
		// nothing.
		if (getParent() != null)
			getParent().finish(this);
	}

}
