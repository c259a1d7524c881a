/*
 * Small corner handle of a PostIt that resizes the note by dragging. mousePressed saves the
 * pointer position and the note's size, and each drag adds the pointer's movement to that saved
 * size.
 */
package com.solvevex.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class PostItResizer extends JLabel
{
   public PostItResizer()
   {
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

   private Dimension _clickSize;

   void clicked(MouseEvent me)
   {
      // event points are relative to this resizer, so convert to parent coordinates
      Component parent = getParent();
      if (parent == null)
         return;
      _clickPoint = SwingUtilities.convertPoint(this, me.getPoint(), parent);
      _clickSize = parent.getSize();

      Log.println("p=" + _clickPoint);
      Log.println("s=" + _clickSize);
   }

   void dragged(MouseEvent me)
   {
      Component parent = getParent();
      if (parent == null)
         return;
      // Relies on clicked having run for this gesture, since _clickPoint and _clickSize are read
      // without null checks.
      Point p2 = SwingUtilities.convertPoint(this, me.getPoint(), parent);

      int dx = p2.x - _clickPoint.x;
      int dy = p2.y - _clickPoint.y;

      Log.println("d = " + dx + " , " + dy);

      // Example: size 100x80, a press at (95,75) and a drag to (125,70) give dx 30 and dy -5, so
      // the new size is 130x75.
      int newW = _clickSize.width + dx;
      int newH = _clickSize.height + dy;

      Dimension min = parent.getMinimumSize();
      if (newW < min.width)
         newW = min.width;
      if (newH < min.height)
         newH = min.height;

      Dimension newSize = new Dimension(newW, newH);
      Log.println(newSize + "");
      // This reaches PostIt.setSize, which stores the size as fractions of the note's container.
      parent.setSize(newSize);
      parent.setMaximumSize(newSize);
      parent.invalidate();
      parent.repaint();
      this.revalidate();
   }

}
