/*
 * Lists the sheet names of a SongEditPage and reports the chosen sheet to ActionListeners. Both a
 * selection change and a mouse press call update, which fires an ActionEvent whose command is the
 * selected index as text, so one press can notify listeners more than once with the same index.
 */
package com.solvevex.CalleLio;

import com.solvevex.util.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.Scrollable;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class DefaultSheetChooser extends JList implements
    SheetChooser, Scrollable,ListSelectionListener{
  /**
   * Holds ActionListeners, which JList itself does not support.
   */
  private EventListenerList _listeners = new EventListenerList();

    public DefaultSheetChooser(SongEditPage page) {
      refresh(page);
      addListSelectionListener(this);
      setCellRenderer(new MyCellRenderer());
  	addMouseListener(new MouseAdapter() {
		public void mousePressed(MouseEvent me) {
			pressed(me);
		}
	});
    }
    public void pressed(MouseEvent me) {
    	// The press is mapped to the nearest item; -1 means the list is empty, and then nothing is
    	// fired.
    	int index = locationToIndex(me.getPoint());
    	Log.println("index="+index);
    	if (index<0) {
    		return;
    	}
    	setSelectedIndex(index);
    	update();
    }

    /**
     * Replaces the model with a new one over the page, so the list rereads the sheet count and
     * names.
     */
    public void refresh(SongEditPage page) {
      DefaultSheetChooserModel model = new DefaultSheetChooserModel(page);
      setModel(model);
    }
    public void update() {
    	// The command is the index as text, or "-1" when nothing is selected.
    	int index = getSelectedIndex();
    	Log.println(""+index);
    	fireActionEvent(""+index);
    }
    public void valueChanged(ListSelectionEvent lse) {
    	update();
    }

    public void addActionListener(ActionListener l) {
      _listeners.add(ActionListener.class, l);
    }
    public void removeActionListener(ActionListener l) {
      _listeners.remove(ActionListener.class, l);
    }
    private void fireActionEvent(String cmd) {
      ActionEvent ae;
      ae = new ActionEvent(this,0,cmd);
      Object[] list = _listeners.getListenerList();
      // Pairs of class and listener, walked from the end so the last listener added is told first.
      for (int i = list.length - 2; i >= 0; i -= 2) {
        if (list[i] == ActionListener.class) {
          ((ActionListener) list[i + 1]).actionPerformed(ae);
        }
      }
    }

    /**
     * Draws each sheet name with the list's selection colours.
     */
    class MyCellRenderer extends JLabel implements ListCellRenderer {
      public MyCellRenderer() {
        setOpaque(true);
      }
      public Component getListCellRendererComponent(JList list, Object value,
          int index, boolean isSelected, boolean cellHasFocus) {
        setText(String.valueOf(value));
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
      }
    }
  }
