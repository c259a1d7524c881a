/*
 * Holds one shared label whose text is the status; static methods read and set it and hand out the
 * label.
 */
package com.solvevex.CalleLio;

import java.awt.Component;

import javax.swing.JLabel;

public class StatusBar
	{

	private static JLabel _label = new JLabel();

	public static Component getComponent()
		{
		return _label;
		}

	public static String getStatus()
		{
		return _label.getText();
		}

	public static void setStatus(String text)
		{
		_label.setText(text);
		}

	} // public class StatusBar
