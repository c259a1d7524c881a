package com.solvevex.util;

import com.solvevex.CalleLio.Profile;
import com.solvevex.CalleLio.TeaboyPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Very simple logging. Prepends a timestamp, the elapsed time, the
 * thread name and the calling location to each line and writes it
 * to stdout. The big advantage over the Java Logger is that it is a
 * single line of code:
 * -- Log.println(...);
 * 
 * This class also controls a secondary log (Log2) in case output
 * should additionally go to a dedicated file.
 */

public class Log
{
	static long _lastTime = 0;
	static boolean _doLog2 = false;
	
	public static void init( String logFileName)
	{
		if ( logFileName != null)
		{
			Log2.init( logFileName);
			// Without an open file, Log2 would hand each line back to Log.
			_doLog2 = Log2._os != null;
		}
	}

	public static void println( String s)
	{
		// Prints nothing until a profile exists and debug output is on in the preferences.
		if (Profile.haveProfile() == false || TeaboyPreferences.getDebugEnabled() == false)
		{
			return;
		}

		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat ("ddMMMyy kk:mm:ss.SSS");

		String when = df.format( date);
		long time = date.getTime();
		long deltaTime = time - _lastTime;
		_lastTime = time;
		
		// A gap over 1 s draws a separator and a gap over 2 s a heavier one; shorter gaps appear
		// as "+ms" after the time, e.g. "+350". The first call always shows a separator.
		if (deltaTime > 1000)
		{
			doPrint( "--------------------------------------");
			if (deltaTime > 2000)
			{
				doPrint( "||||||||||||||||||||||||||||||||||||||");
				doPrint( "--------------------------------------");
			}
		}
		else
		{
			when += " +"+deltaTime;
		}
		
		String where = "<somewhere>";
		Throwable t = new Throwable();
		StackTraceElement[] elements = t.getStackTrace();
		
		// Element 0 is println itself and element 1 is its caller.
		if ( elements.length >= 2)
		{
			where = elements[ 1].getClassName()+"::"+elements[ 1].getMethodName()+"("+elements[ 1].getLineNumber()+")";
		}
		
		where = where.replace("com.solvevex.", "");

		
		String extra = Thread.currentThread().getName() + " ";
		
		doPrint( "["+when+"] "+extra+"<"+where+">\t"+s);
	}
	
	private static void doPrint( String s)
	{
		System.out.println( s);
		// Lines are also copied to the secondary log once init was given a file name.
		if ( _doLog2)
		{
			Log2.printDirect( s);
		}
	}
}
