package com.solvevex.util;

import java.awt.AWTError;
import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;

/**
 * A label that paints an image stretched to its bounds with an alpha level, can draw it rotated,
 * and can fire ActionEvents on mouse clicks.
 */
public class Scalabel extends JLabel
{
   Image _image = null;

   private EventListenerList _listeners = new EventListenerList();

   private MouseListener _mouseListener = null;

   int _w = 0; // unscaled width in pixels

   int _h = 0; // unscaled height in pixels

   double _rot = 0; // rotation in radians

   AffineTransform _at;

   float _alpha = 1;

   public Scalabel()
   {
      setOpaque(false);
   }

   public Scalabel(Image image)
   {
      _image = image;
      if (_image != null)
      {
         // These are -1 while the image's size is not yet known.
         _w = _image.getWidth(null);
         _h = _image.getHeight(null);
      }
   }

   public Scalabel(final String fn)
   {
      Log.println("Loading: " + fn);

      try
      {
         URL url = getClass().getResource(fn);

         // The toolkit may load the image in the background, so the width and height below can
         // still be -1.
         _image = Toolkit.getDefaultToolkit().getImage(url);
      }
      catch (AWTError | NullPointerException e)
      {
         // a missing resource gives a null url, and the label stays without an image
         Log.println("Error loading image" + fn);
         return;
      }

      _w = _image.getWidth(null);
      _h = _image.getHeight(null);

   }

   public Scalabel(final String fn, float alpha)
   {
      this(fn);
      setAlpha(alpha);
   }

   public void setImage(Image image)
   {
      _image = image;
      repaint();
   }

   public Image getImage()
   {
      return _image;
   }

   public void setAlpha(float alpha)
   {
      _alpha = alpha;
   }

   public void setClickable(boolean enable)
   {
      if (enable)
      {
         // Disabling removes only the listener added by the most recent enable.
         addMouseListener(_mouseListener = new MouseInputAdapter()
         {
            public void mouseClicked(MouseEvent e)
            {
               Log.println("clicked");
               fireActionEvent("clicked");
            }
         });
      }
      else
      {
         if (_mouseListener != null)
            removeMouseListener(_mouseListener);
         _mouseListener = null;
      }
   }

   public void rotate(double rot)
   {
      _rot += rot;
      // Turns add up. The rotation pivots about (16,16) in image coordinates.
      _at = AffineTransform.getRotateInstance(_rot, 16, 16);
      repaint();
      Thread.yield();
   }

   /**
    * Draws the image scaled to the component bounds, or with the current rotation if one
    * is set.
    */
   public void paintComponent(Graphics g)
   {
      if (_image == null)
         return;

      Graphics2D g2  = (Graphics2D) g;

      // scale to current bounds of this component
      int w = getWidth();
      int h = getHeight();

    // The alpha applies to everything drawn afterwards, including what the label itself paints.
    Composite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, _alpha);
    g2.setComposite(alphaComp);

      // Any total rotation but zero uses the transform. That path draws at the image's own size
      // instead of scaling it to the bounds.
      if (_rot != 0)
      {
        g2.drawImage(_image, _at, null);
      }
      else
      {
        g2.drawImage(_image, 0, 0, w, h, this);
      }

      // The label's text and icon are painted over the image.
      super.paintComponent(g2);
   }

   /**
    * Adds an ActionListener to this component. An ActionListener receives events on
    * mouseclicks.
    */
   public void addActionListener(ActionListener l)
   {
      _listeners.add(ActionListener.class, l);
   }

   /**
    * Removes an ActionListener from the component.
    */
   public void removeActionListener(ActionListener l)
   {
      _listeners.remove(ActionListener.class, l);
   }

   private void fireActionEvent(String cmd)
   {
      Object[] list;
      ActionEvent ae = new ActionEvent(this, 0, cmd);
      list = _listeners.getListenerList();
      // The listener list holds (class, listener) pairs, so it steps by 2. Walking backwards
      // notifies the most recently added listener first.
      for (int i = list.length - 2; i >= 0; i -= 2)
      {
         if (list[i] == ActionListener.class)
         {
            ((ActionListener) list[i + 1]).actionPerformed(ae);
         }
      }
   }

   /**
    * Implement java.awt.image.ImageObserver interface.
    */
   public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
   {
    // check how image has been loaded
      if ((flags & FRAMEBITS) != 0)
      {
         // FRAMEBITS signals a new animation frame and ALLBITS a complete image. Both are
         // repainted.
         repaint();
      }
      if ((flags & ALLBITS) != 0)
      {
         repaint();
      }

      // Always returning true keeps the updates coming, even after the image is complete.
      return true; // repeat call for more info
   }

}
