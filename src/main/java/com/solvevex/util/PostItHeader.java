/*
 * Title bar label of a PostIt that moves the note when dragged. mousePressed records where the
 * pointer grabbed it, and each mouseDragged sets the note's location in its container so that the
 * grab point follows the pointer.
 */
package com.solvevex.util;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class PostItHeader extends JLabel
{
   public PostItHeader(String title)
   {
      super(title);

      addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent me)
         {
            clicked(me);
         }
      });

      addMouseMotionListener(new MouseMotionAdapter()
      {
         public void mouseDragged(MouseEvent me)
         {
            dragged(me);
         }
      });
   }

   private Point _clickPoint;
   private int _offsetX;
   private int _offsetY;

   void clicked(MouseEvent me)
   {
      _clickPoint = me.getPoint();

      // The header sits at (0,0) in the note, so this offset is the grab point relative to the
      // note's top-left corner.
      _offsetX = getX() + (int) _clickPoint.getX();
      _offsetY = getY() + (int) _clickPoint.getY();

      Log.println("offset = " + _offsetX + " , " + _offsetY);
   }

   void dragged(MouseEvent me)
   {
      Point newPoint = me.getPoint();

      Component parent = getParent();
      if (parent == null)
         return;

      Component parent2 = parent.getParent();
      if (parent2 == null)
         return;

      // move the post-it (our parent) within its own container
      Point p2 = SwingUtilities.convertPoint(this, newPoint, parent2);
      Log.println("p2 = " + (int) p2.getX() + " , " + (int) p2.getY());

      // Example: a grab at (30,5) with the pointer at (230,105) in the container moves the note to
      // (200,100). Negative results are clamped to 0.
      int newX = (int) p2.getX() - _offsetX;
      int newY = (int) p2.getY() - _offsetY;
      if (newX < 0)
         newX = 0;
      if (newY < 0)
         newY = 0;

      parent.setLocation(new Point(newX, newY));
   }
}
