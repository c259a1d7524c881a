/*
 * Toggle button drawn as a filled ellipse, in the on colour while selected and the off colour
 * otherwise. An optional Swing timer flips a blink flag every 200 ms, so a selected LED alternates
 * between the two colours.
 */
package com.solvevex.gear;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Ellipse2D;

import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LED extends JToggleButton implements ActionListener, ItemListener, ChangeListener {
  Color _onColor;
  /**
   * Defaults to three darker() steps of the on colour; setOffColor overrides it until the next
   * setColor.
   */
  Color _offColor;
  private boolean _blink = false;
  private boolean _doBlink = false;
  private Timer _timer = null;

  public LED() {
    setBorder(null);
    setOpaque(false);
    setMargin(new Insets(0,0,0,0));
    addActionListener(this);
    addItemListener(this);
    addChangeListener(this);
    // Green is the default on colour; setColor also derives the off colour from it.
    setColor(Color.green);
  }

  public LED(Color c) {
    this();
    setColor(c);
  }

  public void setColor(Color c) {
    _onColor = c;
    _offColor = _onColor.darker().darker().darker();
  }

  public void setOffColor(Color c) {
    _offColor = c;
  }

  public void setBlink(boolean enable) {
    _doBlink = enable;
    // The timer is created on the first call and reused for every later start or stop.
    if (_timer==null) {
      _timer = new Timer(200, new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            _blink = !_blink;
            repaint();
          }
        });
    }
    if (enable) {
      _timer.start();
    } else {
      _timer.stop();
      // Resetting the flag after stopping leaves a selected LED steadily on.
      _blink = false;
    }
  }
  
  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    if (isSelected() && !_blink) {
      g2.setColor(_onColor);
    } else {
      g2.setColor(_offColor);
    }
    // The ellipse is 2 pixels smaller than the button in each dimension.
    Ellipse2D el = new Ellipse2D.Double(0,0,getWidth()-2,getHeight()-2);
    g2.fill(el);
  }

  /**
   * These handlers are registered by the constructor but do nothing.
   */
  public void actionPerformed(ActionEvent ae) {}
  public void itemStateChanged(ItemEvent ie) {}
  public void stateChanged(ChangeEvent ce) {}
}
