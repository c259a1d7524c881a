package com.solvevex.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Static helpers: string conversions for the XML attributes (points, sizes, colours, numbers),
 * and the common ways of telling the user or the log about a problem. None of the conversions
 * throws: bad text gives null and the callers test for it.
 */
public class Misc
{
	public static Integer str2Integer( String s)
	{
		if ( s == null)
			return null;
		try
		{
			return Integer.valueOf( s.trim());
		}
		catch ( NumberFormatException e)
		{
			return null;
		}
	}

	public static Double str2Double( String s)
	{
		if ( s == null)
			return null;
		try
		{
			return Double.valueOf( s.trim());
		}
		catch ( NumberFormatException e)
		{
			return null;
		}
	}

	public static String double2str( double d)
	{
		return Double.toString( d);
	}

	public static Boolean str2boolean( String s)
	{
		return Boolean.valueOf( s != null && s.trim().equalsIgnoreCase( "true"));
	}

	public static Color str2Color( String s)
	{
		if ( s == null)
			return null;
		s = s.trim();
		if ( s.length() != 7 || s.charAt( 0) != '#')
			return null;
		try
		{
			return new Color( Integer.parseInt( s.substring( 1), 16));
		}
		catch ( NumberFormatException e)
		{
			return null;
		}
	}

	public static String color2str( Color color)
	{
		if ( color == null)
			return null;
		return String.format( "#%06X", color.getRGB() & 0xFFFFFF);
	}

	/** "x,y" or "w,h" as two integers, or null. */
	private static int[] str2pair( String s)
	{
		if ( s == null)
			return null;
		String[] parts = s.split( ",");
		if ( parts.length != 2)
			return null;
		Integer a = str2Integer( parts[ 0]);
		Integer b = str2Integer( parts[ 1]);
		if ( a == null || b == null)
			return null;
		return new int[] { a, b };
	}

	public static Point str2point( String s)
	{
		int[] pair = str2pair( s);
		return pair == null ? null : new Point( pair[ 0], pair[ 1]);
	}

	public static String point2str( Point p)
	{
		return p.x + "," + p.y;
	}

	public static Dimension str2dimension( String s)
	{
		int[] pair = str2pair( s);
		return pair == null ? null : new Dimension( pair[ 0], pair[ 1]);
	}

	/**
	 * A right-button press or a popup trigger. Only the press counts, so a listener that sees
	 * every event type gets true once per click.
	 */
	public static boolean isRightClick( MouseEvent me)
	{
		if ( me.getID() != MouseEvent.MOUSE_PRESSED)
			return false;
		return SwingUtilities.isRightMouseButton( me) || me.isPopupTrigger();
	}

	public static String convertToHex( byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for ( byte b : data)
		{
			sb.append( String.format( "%02x", b & 0xFF));
		}
		return sb.toString();
	}

	public static void alert( final String msg)
	{
		Log.println( "ALERT: " + msg);
		Runnable show = new Runnable()
		{
			public void run()
			{
				JOptionPane.showMessageDialog( null, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		};
		if ( SwingUtilities.isEventDispatchThread())
			show.run();
		else
			SwingUtilities.invokeLater( show);
	}

	public static void reportException( Throwable e, String context)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace( new PrintWriter( sw));
		Log.println( context + "\n" + sw);
	}

	public static void reportString( String s)
	{
		JTextArea text = new JTextArea( s, 20, 60);
		text.setEditable( false);
		JOptionPane.showMessageDialog( null, new JScrollPane( text));
	}

	public static void debug( String s)
	{
		if ( Debug.isEnabled())
			Log.println( s);
	}

	public static void fixme( String s)
	{
		Log.println( "FIXME: " + s);
	}

	public static void showStack()
	{
		StringWriter sw = new StringWriter();
		new Throwable( "stack").printStackTrace( new PrintWriter( sw));
		Log.println( sw.toString());
	}
}
