/*
 * Lays out a printable sheet for one unit. It holds an optional title component across the top,
 * the unit view inside a UnitViewHolder, one FieldEdit per input, other and output port, and an
 * optional PostIt comment kept on top. doLayout places everything by hand and skips the work when
 * the size is unchanged since the last pass; forceLayout clears that cache after zoom or preview
 * changes. In preview mode the sheet shrinks to a letter-page aspect ratio, and its outline is
 * drawn when painting or printing.
 */
package com.solvevex.gear;

import com.solvevex.util.FieldEdit;
import com.solvevex.util.Log;
import com.solvevex.util.PostIt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Element;

public class RecallSheet extends JPanel {
  /**
   * s_undestroyed counts sheets not yet destroyed, and s_unfinalized counts sheets not yet
   * finalized. Their difference shows destroyed sheets that are still reachable.
   */
  private static int s_undestroyed=0;
  private static int s_unfinalized=0;
  private UnitView _unitView = null;
  private JComponent _tb;
	UnitViewHolder _holder;
  private JComponent _extraBox;
  private PostIt _comment = null;
  private ArrayList<FieldEdit> _portBoxIn = new ArrayList<FieldEdit>();
  private ArrayList<FieldEdit> _portBoxOther = new ArrayList<FieldEdit>();
  private ArrayList<FieldEdit> _portBoxOut = new ArrayList<FieldEdit>();
  /**
   * Sheet width and height can be smaller than the panel in preview mode; painting draws the
   * outline at this size.
   */
  private int _sheetWidth;
  private int _sheetHeight;
  /**
   * Size at the last layout; null forces the next doLayout to run in full.
   */
  private Dimension _lastSize = null;
  private boolean _previewMode;
  
  public RecallSheet(UnitView uv, JComponent tb) {
    s_undestroyed++;
    s_unfinalized++;
    Log.println("========================"+s_undestroyed+"===="+s_unfinalized);
    // create children
    setLayout(null);
    _tb = tb;
    if (_tb != null) {
      add(_tb);
    }
		_holder = new UnitViewHolder(uv);
    add(_holder);
    
		setMinimumSize(new Dimension(200,200));

		setPreferredSize(new Dimension(400,400));
    _unitView = uv;

    // Ports are added in three groups, each tracked in its own list and given a label prefix, so
    // doLayout can place the groups apart.
    for (Port port : _unitView.getDoc().getPortsIn()) {
      addPort(port, "In ", _portBoxIn);
    }
    
    for (Port port : _unitView.getDoc().getPortsOther()) {
      addPort(port, "", _portBoxOther);
    }
    
    for (Port port : _unitView.getDoc().getPortsOut()) {
      addPort(port, "Out ", _portBoxOut);
    }

    noticeComment();
  }

  public void destroy() {
    s_undestroyed--;
    Log.println("========================"+s_undestroyed+"===="+s_unfinalized);
    // Children are removed and the unit view is destroyed. Fields are nulled, so destroy must be
    // the last call on a sheet: layout or comment refresh would dereference them.
    removeAll();
    _holder = null;
    _unitView.destroy();
    _unitView = null;
    _tb = null;
    _extraBox = null;
    _portBoxIn = null;
    _portBoxOther = null;
    _portBoxOut = null;
    _comment = null;
  }

  public void finalize() {
    s_unfinalized--;
    Log.println("========================"+s_undestroyed+"===="+s_unfinalized);
  }

  /**
   * Puts the holder into preview, fixes the size, and lays out at once instead of waiting for
   * validation; this sheet's own _previewMode flag is left as it was.
   */
  public void setPrintable(Dimension size) {
    _holder.setPreviewMode(true);
    setBackground(Color.white);
    setOpaque(true);
    setSize(size);
    setMinimumSize(size);
    setPreferredSize(size);
    doLayout();
  }

  private void addPort(Port port, String prefix, ArrayList<FieldEdit> cont) {
    FieldEdit fe = new FieldEdit(prefix+port.getName(), port);
    fe.setValueColor(Color.black);
    cont.add(fe);
    add(fe);
  }
  
  public void noticeComment() {
    if (_comment!=null) {
      // Any previous PostIt is removed before the unit's current comment element is read, so at
      // most one is shown.
      remove(_comment);
    }
    _comment = null;
    
    UnitDoc unit = _unitView.getDoc();
    Element elem = unit.getCommentElem();

    if (elem!=null) {
      _comment = new PostIt(elem);
      add(_comment);
      // Swing paints z-order 0 last, so the comment sits above the ports and holder; doLayout
      // repeats this after every layout.
      setComponentZOrder(_comment,0);
    }
    revalidate();
    repaint();
  }
      

  public void setPreviewMode(boolean enable) {
    _previewMode = enable;
    _holder.setPreviewMode(enable);
    forceLayout();
  }  

  public double getZoom() { return _holder.getZoom(); }

  public void setZoom(double zoom) {
    _holder.setZoom(zoom);
    forceLayout();
  }

  public void forceLayout() {
    _lastSize = null;
    revalidate();
    repaint();
  }

  public void doLayout() {

    Log.println("pre Sheet layout!  "+_lastSize+" "+getSize());
    // The first pass records the size and carries on; later passes return early when the size has
    // not changed.
    if (_lastSize==null) {
      _lastSize = new Dimension(getSize());
    } else if (_lastSize.equals(getSize())) {
      return;
    }

    _lastSize = getSize();

    boolean landscape;

    landscape = _unitView.isLandscape();

    int width = getWidth();
    int height = getHeight();
    _sheetWidth = width;
    _sheetHeight = height;

    // Example: at 800x600 in landscape the target aspect is 11/8.5, about 1.294. The current 1.333
    // is wider, so the sheet width becomes (int)(600*1.294)=776 and the height stays 600.
    if (_previewMode) {
      //shrink to be a "printable" size
      double aspectRatio;
      if (landscape) {
        aspectRatio = 11. / 8.5;
      } else {
        aspectRatio = 8.5 / 11.;
      }
      double currentRatio = (double)width / height;
      if (currentRatio > aspectRatio) {
        //outline is wider than desired...
        _sheetWidth = (int)(_sheetHeight * aspectRatio);
      } else {
        _sheetHeight = (int)(_sheetWidth / aspectRatio);
      }
    }
    
    // With a 600-high sheet: gap 6, title height 75, and fields 24 high and a third of the sheet
    // wide, with 72-pixel key labels.
    int gap = _sheetHeight / 100;

    int titleX = 0;
    int titleY = 0;
    int titleW = _sheetWidth;
    int titleH = _sheetHeight / 8;

    if (_tb != null) {
      _tb.setLocation(titleX,titleY);
      _tb.setSize(titleW, titleH);
    } else {
      // Without a title bar, the port and gear areas measure from the top edge.
      titleW = 0;
      titleH = 0;
    }
    
    int fieldH = _sheetHeight / 25;
    int fieldW = _sheetWidth / 3;

    Dimension fieldSize = new Dimension(fieldW,fieldH);
    for (FieldEdit fe : _portBoxIn) {
      fe.setSize(fieldSize);
      fe.setKeyWidth(fieldH * 3);
    }
    for (FieldEdit fe : _portBoxOther) {
      fe.setSize(fieldSize);
      fe.setKeyWidth(fieldH * 3);
    }
    for (FieldEdit fe : _portBoxOut) {
      fe.setSize(fieldSize);
      fe.setKeyWidth(fieldH * 3);
    }

    //layout port fields

    int portH;
    int portW;
    if (landscape) {             //LANDSCAPE

      //place in left column, other middle column, out right column
      int maxColumn = max(new int[]{_portBoxIn.size(), 
                                    _portBoxOther.size(), 
                                    _portBoxOut.size()}); //maximum column height

      portH = Math.min(maxColumn * fieldH, _sheetHeight - (titleH + gap));
      int portX = 0;
      int portY = _sheetHeight - portH;
      portW = _sheetWidth;

      int i=0;
      for (FieldEdit fe : _portBoxIn) {
        fe.setLocation(portX, portY+fieldH*i++);
      }
      i=0;
      portX = portW / 3;
      for (FieldEdit fe : _portBoxOther) {
        // The middle column is narrowed and shifted by a gap on each side so it clears its
        // neighbours.
        fe.setSize(fieldW-(2*gap),fieldH);
        fe.setLocation(portX+gap, portY+fieldH*i++);
      }
      i=0;
      portX = 2 * portW / 3;
      for (FieldEdit fe : _portBoxOut) {
        fe.setLocation(portX, portY+fieldH*i++);
      }
    } else {                    //PORTRAIT
      //place in right column.  in, other, out, stacked from top to bottom
      int maxColumn = 2 + _portBoxIn.size() + _portBoxOther.size() + _portBoxOut.size();

      // When the fields need more than the cap, the column still starts at the capped top, and the
      // later fields run past the bottom edge.
      portH = Math.min(maxColumn * fieldH, _sheetHeight - (titleH + gap));
      int portX = 2 * _sheetWidth / 3;
      int portY = _sheetHeight - portH;
      portW = _sheetWidth / 3;
      
      int i=0;
      for (FieldEdit fe : _portBoxIn) {
        fe.setLocation(portX, portY+fieldH*i++);
      }
      i++;
      for (FieldEdit fe : _portBoxOther) {
        fe.setLocation(portX, portY+fieldH*i++);
      }
      i++;
      for (FieldEdit fe : _portBoxOut) {
        fe.setLocation(portX, portY+fieldH*i++);
      }
    }

    //place knob panel
    int gearX = 0;
    int gearY = titleH + gap;
    int gearW = 1;
    int gearH = 1;
    if (landscape) {
      // The landscape gear area spans the full width above the ports: 600 - 96 - 81 - 12 = 411
      // high in the example.
      gearH = _sheetHeight - portH - gearY - 2*gap;
      gearW = _sheetWidth - gearX;
    } else {
      gearH = _sheetHeight - gearY - gap;
      // The portrait gear area takes the width left of the port column and the full height below
      // the title.
      gearW = _sheetWidth - portW - gearX;
    }
    _holder.setLocation(gearX, gearY);
    // The holder may return a smaller size than it was offered; that returned size is the one
    // applied.
    Dimension hSize = _holder.shrinkWrap(gearW,gearH);
    _holder.setSize(hSize);
    Log.println("holder size = "+hSize);
    gearW = hSize.width;
    gearH = hSize.height;
    
    if (_comment != null) {
      setComponentZOrder(_comment, 0);
      _comment.doLayout();
    }
  }
  

  public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
    super.paintComponent(g);
    // Outlines the sheet area, which in preview is the page-shaped region at the top left.
    g2.drawRect(0,0,_sheetWidth-1,_sheetHeight-1);
  }

  public void printComponent(Graphics g) {
 		Log.println("&&&&&&&&&&&&&&&&&&& Printing recall sheet");
		Graphics2D g2 = (Graphics2D) g;
    // Printing draws the same outline after the inherited printing, so it appears on paper too.
    super.printComponent(g2);
    g2.drawRect(0,0,_sheetWidth-1,_sheetHeight-1);
  }

  public void print(Graphics g) {
 		Log.println("&&&&&&&&&&&&&&&&&&& Printing recall sheet");
		Graphics2D g2 = (Graphics2D) g;
    super.print(g2);
    g2.drawRect(0,0,_sheetWidth-1,_sheetHeight-1);
  }

  /**
   * Returns Integer.MIN_VALUE for an empty array; here it is always given the three group counts.
   */
  private Integer max(int[] values) {
    Integer max = Integer.MIN_VALUE;
    for (int i=0; i<values.length; i++) {
      max = Math.max(max, values[i]);
    }
    return max;
  }
}
