/*
 * A sticky-note Swing component that edits one XML element through an ElementFacade. The cargo
 * string holds the note text, and attributes hold position and size as fractions of the parent's
 * size, so the note rescales with its container. doLayout turns those fractions into pixels. The
 * overridden setLocation and setSize turn pixels back into fractions, which is how drags by
 * PostItHeader and PostItResizer are saved. Each text edit is copied into the element by the
 * DocumentListener callbacks.
 */
package com.solvevex.util;

import com.solvevex.facade.ElementFacade;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Element;

public class PostIt extends JComponent implements DocumentListener
{
   static final Color HEADER_COLOR = Color.decode("#FEEA3D");
   static final Color SHEET_COLOR = Color.decode("#FEF49C");
   static final int titleHeight = 20;
   private static final String LOCATION = "loc";
   private static final String LOCATIONX = "locX";
   private static final String LOCATIONY = "locY";
   private static final String SIZEW = "sizeW";
   private static final String SIZEH = "sizeH";
   private PostItHeader _header;
   private JTextPane _editor;
   private PostItResizer _resize;
   private ElementFacade _comment;
   public PostIt(Element elem)
   {
      _comment = new ElementFacade(elem, null);

      setLayout(null);

      setBackground(SHEET_COLOR);

      _header = new PostItHeader("Comments");
      _header.setBackground(HEADER_COLOR);
      _header.setOpaque(true);
      add(_header);

      _editor = new JTextPane();
      _editor.setBackground(SHEET_COLOR);
      add(_editor);

      String text = _comment.getCargoString();
      _editor.setText(text);

      _resize = new PostItResizer();
      _resize.setBackground(HEADER_COLOR);
      _resize.setOpaque(true);
      add(_resize);
      // Z-order 0 paints the resizer above the editor, which it overlaps in the bottom-right
      // corner.
      setComponentZOrder(_resize, 0);

      // The listener is added after setText, so loading the initial text does not write it
      // straight back into the element.
      _editor.getDocument().addDocumentListener(this);

   }

   public void doLayout()
   {
      Log.println("size=" + getSize());

      Component parent = getParent();
      if (parent != null)
      {
         Dimension pSize = parent.getSize();

         if (pSize.width > 0 && pSize.height > 0)
         {
            Log.println("pSize=" + pSize);

            // location and size are stored as fractions of the parent size
            String sX = _comment.get(LOCATIONX);
            if (sX == null)
               sX = "0.0";
            String sY = _comment.get(LOCATIONY);
            if (sY == null)
               sY = "0.0";
            Double pX = Misc.str2Double(sX);
            Double pY = Misc.str2Double(sY);
            // Example: a locX of 0.25 with an 800-wide parent gives x = 200, and the cast
            // truncates toward zero. The call goes through the overridden setLocation, which
            // rewrites the stored fractions from the truncated pixels.
            int lX = (int) (pX * pSize.width);
            int lY = (int) (pY * pSize.height);
            setLocation(lX, lY);

            String sW = _comment.get(SIZEW);
            // A note with no stored size takes a tenth of each parent dimension, for example 80 x
            // 60 in an 800 x 600 parent.
            if (sW == null)
               sW = "0.1";
            String sH = _comment.get(SIZEH);
            if (sH == null)
               sH = "0.1";
            Double pW = Misc.str2Double(sW);
            Double pH = Misc.str2Double(sH);
            int lW = (int) (pW * pSize.width);
            int lH = (int) (pH * pSize.height);

            // check min size
            if (lW < titleHeight)
               lW = titleHeight;
            if (lH < titleHeight)
               lH = titleHeight;

            // super.setSize bypasses the override, so laying out does not write the size fractions
            // back.
            super.setSize(lW, lH);
         }
      }

      _header.setLocation(new Point(0, 0));
      _header.setSize(new Dimension(getWidth(), titleHeight));

      _editor.setLocation(new Point(0, titleHeight));
      _editor.setSize(new Dimension(getWidth(), getHeight() - titleHeight));

      _resize.setSize(new Dimension(10, 10));
      _resize.setLocation(new Point(getWidth() - _resize.getWidth(), getHeight() - _resize
            .getHeight()));
   }

   /**
    * Stores the new position as fractions of the parent size; without a parent only the component
    * moves. Example: x = 200 in an 800-wide parent stores 0.25.
    */
   public void setLocation(int x, int y)
   {
      super.setLocation(x, y);

      Component parent = getParent();
      if (parent == null)
         return;
      Dimension pSize = parent.getSize();

      double pX = x / pSize.getWidth();
      double pY = y / pSize.getHeight();

      _comment.set(LOCATIONX, Misc.double2str(pX));
      _comment.set(LOCATIONY, Misc.double2str(pY));
   }

   public void setLocation(Point point)
   {
      setLocation(point.x, point.y);
   }

   public void setSize(int w, int h)
   {
      super.setSize(w, h);

      Component parent = getParent();
      if (parent == null)
         return;
      Dimension pSize = parent.getSize();

      double pW = w / pSize.getWidth();
      double pH = h / pSize.getHeight();

      _comment.set(SIZEW, Misc.double2str(pW));
      _comment.set(SIZEH, Misc.double2str(pH));

   }

   public void setSize(Dimension size)
   {
      setSize(size.width, size.height);
   }

   // -----------------------------------------------
   // DocumentListener
   // -----------------------------------------------
   private void updateXML()
   {
      String s = _editor.getText();

      _comment.setCargoString(s);
   }

   public void changedUpdate(DocumentEvent de)
   {
      updateXML();
   }

   public void insertUpdate(DocumentEvent de)
   {
      updateXML();
   }

   public void removeUpdate(DocumentEvent de)
   {
      updateXML();
   }

}
