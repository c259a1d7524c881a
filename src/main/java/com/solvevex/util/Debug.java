/*
 * Keeps a static debug level that setEnabled sets to 10 or 0 and that isEnabled reports when it is
 * positive. It starts at 1, so debugging is on by default.
 */
package com.solvevex.util;

import javax.swing.JOptionPane;

public class Debug
{
	private static int s_debugLevel = 1;

	static public void setEnabled( boolean enable)
	{
		if ( enable)
			s_debugLevel = 10;
		else
			s_debugLevel = 0;
	}		

	static public boolean isEnabled()
	{
		if ( s_debugLevel > 0)
			return true;
		return false;
	}

	static public void showInfoMsg( String msg)
	{
		JOptionPane.showMessageDialog( null, msg, "Debug", JOptionPane.INFORMATION_MESSAGE);
	}
}
