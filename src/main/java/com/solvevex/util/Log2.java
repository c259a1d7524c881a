/*
 * Writes lines to a file opened by init or, while no file is open, passes them to Log.println
 * instead. println adds a timestamp prefix; printDirect writes the line as given.
 */
package com.solvevex.util;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log2
{
	static PrintStream _os = null;
	
	static File _file = null;

	public static void init( String logFileName)
	{
		// Create log file, if possible
			
		try
		{
			_os = new PrintStream( logFileName);
		}
		catch ( Exception e)
		{
			// A failed open leaves _os null, so later output from both print methods falls back to
			// Log.
			Log.println( "Log2::init FileNotFoundException ["+logFileName+"]");
		}
	}

	public static void println( String s)
	{
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat ("ddMMMyy kk:mm:ss.SSS");

		String now = df.format( date);

		if ( _os == null)
		{
			// No file open
			Log.println( "["+now+"] "+s);
		}
		else
		{
			_os.println( "["+now+"] "+s);
		}
	}

	public static void printDirect( String s)
	{
		if ( _os == null)
		{
			// No file open
			Log.println( s);
		}
		else
		{
			_os.println( s);
		}
	}
}
