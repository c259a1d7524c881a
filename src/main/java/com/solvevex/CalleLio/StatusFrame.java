/*
 * Status panel with a lock icon, a rotating busy indicator, a second message label and a status
 * label. Both labels and the indicator are static, so the static setters update the most recently
 * built panel. The constructor starts a thread that calls spinWheel every 20 ms for the life of
 * the program; flashLED counts busy requests in _blink, and the indicator turns faster as the
 * count grows.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Log;
import com.solvevex.util.Scalabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class StatusFrame extends JPanel
	{
	
	private static JLabel _label = new JLabel();
	private static JLabel _msg2  = new JLabel();
	/**
	 * Stays false until a panel is built; flashLED does nothing before then.
	 */
	static boolean _statusInit = false;
	static Scalabel _activeLED = null;
	/**
	 * Number of outstanding busy requests; volatile because the spinner thread reads it.
	 */
	static volatile int  _blink = 0;
	static long _spintick = 0;
	
	/**
	 * Returns only the status label, not the panel.
	 */
	public static Component getComponent()
		{
		return _label;
		}
	
	public StatusFrame()
		{
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		setBorder(new LineBorder(Color.BLACK, 1, true));

		Scalabel imageWidget = new Scalabel("/images/LockClosed-32x32.png");
		imageWidget.setPreferredSize(new Dimension(24, 32));
		
		add(imageWidget);
		imageWidget.setVisible(true);
		imageWidget.setToolTipText("Encrypted Server Link");
		
        _activeLED = new Scalabel("/images/test.png");
        _activeLED.setPreferredSize(new Dimension(32, 32));
        _activeLED.setToolTipText("Client Busy Indicator");
        add(_activeLED);
        
		add(_msg2);
		add(_label);
		
		// background thread that keeps rotating the busy indicator
		Thread t = new Thread("Thread - Spinner")
			{
			public void run()
				{
				Log.println("Start Spinner");
				while (true)
					{
					spinWheel();
					try
						{
						Thread.sleep(20);
						}
					catch (InterruptedException e)
						{
						e.printStackTrace();
						}
					}
				}
			};
			t.setPriority(Thread.NORM_PRIORITY + 2);
			t.start();
			
		_statusInit = true;
		setVisible(true);
		}

	public static String getStatus()
		{
		return _label.getText();
		}

	
	public static void setStatus(String text)
		{
		_label.setText(text);		
		}

	public static void setMsg2(String text)
		{
		_msg2.setForeground(Color.black);
		_msg2.setText(text);
		}

	public static void setMsg2Alert(String text)
		{
		_msg2.setForeground(Color.red);
		_msg2.setText(text);
		}

	public static void clearMsg2Alert()
		{
		_msg2.setForeground(Color.black);
		}

	/**
	 * Posted with invokeLater, so the label is changed on the Swing event thread.
	 */
	public static void clearStatus()
		{
        SwingUtilities.invokeLater(new Runnable()
        	{

			public void run()
				{
				_label.setText("");		
				}
        	
			});

		}
	
	/**
	 * Each true adds one and each false removes one; at zero or below the count is reset to 0 and
	 * the status cleared. Two enables then one disable leave 1.
	 */
	public static void flashLED(boolean enable)
		{
		if (_statusInit)
			{
			if (enable == true)
				_blink++;
			else
				_blink--;
				if (_blink <= 0)
					{
					_blink = 0;
					StatusFrame.setStatus("");
					}
			}
		}
	
	public static void flashLED(boolean enable, String msg)
		{
		StatusFrame.setStatus(msg);
		flashLED(enable);
		}
	/**
	 * Idle, it turns 1 degree on every fourth tick; with one request 1 degree every tick, and with
	 * n above one 3n degrees, so 3 requests give 9.
	 */
	public static void spinWheel()
		{
		int rate = 1;
		_spintick += 1;
		if (_blink == 0 && (_spintick % 4) != 0)
			return;
		if (_blink > 1)	rate *= _blink*3;
        _activeLED.rotate(Math.toRadians(rate)); 
		}
	
	/**
	 * Draws five lines down from the top and five up from the bottom edge, each starting at
	 * 156,154,140 and brightening by 2 per line.
	 */
	public void paintComponent(Graphics g)
		{
		super.paintComponent(g);
		int h = this.getHeight();
		int colr = 156;
		int colg = 154;
		int colb = 140;
		int i;
		int shadebars = 5;
		for (i = 0; i < shadebars; i++)
			{
			g.setColor(new Color(colr, colg, colb));
			g.drawLine(0, i, this.getWidth(), i);
			colr += 2;
			colg += 2;
			colb += 2;
			}
		colr = 156;
		colg = 154;
		colb = 140;
		for (i = h; i > h - shadebars; i--)
			{
			g.setColor(new Color(colr, colg, colb));
			g.drawLine(0, i, this.getWidth(), i);
			colr += 2;
			colg += 2;
			colb += 2;
			}
		} // public void paintComponent(Graphics g)

	} // public class StatusFrame
