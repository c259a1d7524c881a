/*
 * A Swing layout manager that splits a container into four cells. The left column is as wide as
 * the left margin and the top row as tall as the top margin, while the right column and bottom row
 * take the rest. Components are registered into cells by constraint name and placed without regard
 * to their own size hints. Those hints only feed the minimum and preferred size calculations.
 */
package com.solvevex.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

public class SquareLayout implements LayoutManager
{
   private int _topMargin = 16;

   private int _leftMargin = 16;

   private Component _ul = null;

   private Component _ur = null;

   private Component _ll = null;

   private Component _lr = null;

   public static final String UPPER_LEFT = "UpperLeft";

   public static final String UPPER_RIGHT = "UpperRight";

   public static final String LOWER_LEFT = "LowerLeft";

   public static final String LOWER_RIGHT = "LowerRight";

   public static final String CENTER = LOWER_RIGHT;

   public SquareLayout()
   {

   }

   /**
    * Names are compared by reference, so a string built at runtime with equal text matches no cell
    * and its component is never laid out. A null name, or CENTER, selects the lower-right cell,
    * and a second component for a cell replaces the first.
    */
   public void addLayoutComponent(String name, Component comp)
   {
      if (name == UPPER_LEFT)
         _ul = comp;
      if (name == UPPER_RIGHT)
         _ur = comp;
      if (name == LOWER_LEFT)
         _ll = comp;
      if (name == LOWER_RIGHT)
         _lr = comp;
      if (name == null)
         _lr = comp;
   }

   public void removeLayoutComponent(Component comp)
   {
      if (_ul == comp)
         _ul = null;
      if (_ur == comp)
         _ur = null;
      if (_ll == comp)
         _ll = null;
      if (_lr == comp)
         _lr = null;
   }

   public void layoutContainer(Container parent)
   {
       int w = parent.getWidth();
       int h = parent.getHeight();

       // Margins are clamped to the container size. Example: 200x100 with margins of 16 gives
       // cells of 16x16, 184x16, 16x84 and 184x84, while a 10-pixel-wide container makes the right
       // column 0 wide.
       int w1 = Math.min(_leftMargin, w);
       int w2 = w - w1;
       int h1 = Math.min(_topMargin, h);
       int h2 = h - h1;


      if (_ul != null)
      {
         _ul.setSize(new Dimension(w1, h1));
         _ul.setLocation(new Point(0, 0));
         // Each placed cell lays out its own children at once.
         _ul.doLayout();
      }
      if (_ur != null)
      {
         _ur.setSize(new Dimension(w2, h1));
         _ur.setLocation(new Point(w1, 0));
         _ur.doLayout();
      }
      if (_ll != null)
      {
         _ll.setSize(new Dimension(w1, h2));
         _ll.setLocation(new Point(0, h1));
         _ll.doLayout();
      }
      if (_lr != null)
      {
         _lr.setSize(new Dimension(w2, h2));
         _lr.setLocation(new Point(w1, h1));
         _lr.doLayout();
      }
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      int wL0 = _ul == null ? 0 : _ul.getMinimumSize().width;
      int wL1 = _ll == null ? 0 : _ll.getMinimumSize().width;
      // Each column's width is the larger of its two cells' widths, and each row's height is the
      // larger of its two cells' heights. The margins play no part here.
      int wL = Math.max(wL0, wL1);

      int wR0 = _ur == null ? 0 : _ur.getMinimumSize().width;
      int wR1 = _lr == null ? 0 : _lr.getMinimumSize().width;
      int wR = Math.max(wR0, wR1);

      int hT0 = _ul == null ? 0 : _ul.getMinimumSize().height;
      int hT1 = _ur == null ? 0 : _ur.getMinimumSize().height;
      int hT = Math.max(hT0, hT1);

      int hB0 = _ll == null ? 0 : _ll.getMinimumSize().height;
      int hB1 = _lr == null ? 0 : _lr.getMinimumSize().height;
      int hB = Math.max(hB0, hB1);

      return new Dimension(wL+wR,hT+hB);
   }

   public Dimension preferredLayoutSize(Container parent)
   {
      int wL0 = _ul == null ? 0 : _ul.getPreferredSize().width;
      int wL1 = _ll == null ? 0 : _ll.getPreferredSize().width;
      int wL = Math.max(wL0, wL1);

      int wR0 = _ur == null ? 0 : _ur.getPreferredSize().width;
      int wR1 = _lr == null ? 0 : _lr.getPreferredSize().width;
      int wR = Math.max(wR0, wR1);

      int hT0 = _ul == null ? 0 : _ul.getPreferredSize().height;
      int hT1 = _ur == null ? 0 : _ur.getPreferredSize().height;
      int hT = Math.max(hT0, hT1);

      int hB0 = _ll == null ? 0 : _ll.getPreferredSize().height;
      int hB1 = _lr == null ? 0 : _lr.getPreferredSize().height;
      int hB = Math.max(hB0, hB1);

      return new Dimension(wL+wR,hT+hB);
   }

   public void setTopMargin(int h)
   {
      _topMargin = h;
   }

   public void setLeftMargin(int w)
   {
      _leftMargin = w;
   }

}
