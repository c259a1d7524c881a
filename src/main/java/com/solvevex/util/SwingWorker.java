package com.solvevex.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the Swing thread, also when
 * construct threw. get() waits for construct's value.
 */
public abstract class SwingWorker
{
	private Object _value;
	private Thread _thread;

	public abstract Object construct();

	public void finished()
	{
	}

	public void start()
	{
		_thread = new Thread( new Runnable()
		{
			public void run()
			{
				try
				{
					_value = construct();
				}
				catch ( RuntimeException e)
				{
					Misc.reportException( e, "SwingWorker.construct");
				}
				finally
				{
					SwingUtilities.invokeLater( new Runnable()
					{
						public void run()
						{
							finished();
						}
					});
				}
			}
		});
		_thread.start();
	}

	public Object get()
	{
		try
		{
			_thread.join();
		}
		catch ( InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
		return _value;
	}
}
